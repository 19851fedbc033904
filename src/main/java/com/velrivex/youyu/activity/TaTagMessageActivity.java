/*
 * Shows one user's tags, the users they follow, or their followers in a single list, chosen by the
 * integer "type" extra of the launching intent. onCreate registers a broadcast receiver, binds the
 * views and picks an adapter, and initTool then sets the titles and starts the first page load.
 * Scrolling to the end fetches further pages using a cursor read from CacheUtil, and
 * pull-to-refresh reloads the first page. Every request runs on the RxJava io scheduler and
 * delivers to the main thread. The canLoadMore field keeps list loads from overlapping, and flag
 * does the same for follow and unfollow requests, whose results are broadcast back to this
 * screen's own receiver.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.AttentionUserAdapter;
import com.velrivex.youyu.adapter.TaTagAdapter;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.TagRemoteFetcher;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.bean.TaTagBean;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.lib.view.loadview.LoadingView;

import java.util.List;

/**
 * ARouter resolves this screen by this exact path string, so navigation calls that build this path
 * reach it.
 */
@Route(path = "/main/TaTagMessageActivity")

public class TaTagMessageActivity extends MainBaseActivity {
    /**
     * Holds -1 when the intent carries no "type" extra. In that case bindViews still installs the
     * user adapter and initTool loads nothing. Load-more passes type - 1 as the server flag, so 1
     * becomes 0 (following) and 2 becomes 1 (fans), the same values reloadData uses.
     */
    private int type = -1;//0-标签  1-关注 2-粉丝
    /**
     * Id of the user whose list is shown. initTool compares it with the logged-in id to choose the
     * "my" or "Ta" texts. Each loader does nothing when this is null or empty.
     */
    private String otherId = "";
    private Toolbar tool;
    /**
     * Empty-state layout. The loaders show it when a page comes back empty, and the receiver shows
     * it in place of the list while offline.
     */
    private LinearLayout linearLayout;
    private TextView tvEmpty;
    private ListView listView;
    private TaTagAdapter tagAdapter;
    private AttentionUserAdapter attentionUserAdapter;
    private LoadingView loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The loaders clear it when they start and their next, error and complete callbacks set it
     * back. Pull-to-refresh and the scroll trigger both check it first.
     */
    private boolean canLoadMore = true;//是否可以加载
    /**
     * Cleared on the io thread when a follow change starts and set back in each callback of
     * changeAttention. The row click handler ignores taps while it is false.
     */
    private boolean flag = true;//关注和取消关注是否可以进行
    /**
     * Set to null after unregistering, so a second unregister call is skipped.
     */
    private AttentionReceiver receiver3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            otherId = savedInstanceState.getString("otherId");
            // The saved key differs from the field name: "flag" holds canLoadMore. It must stay
            // in step with onSaveInstanceState.
            canLoadMore = savedInstanceState.getBoolean("flag");
        }
        // The layout must be inflated before bindViews looks up the views.
        setContentView(R.layout.activity_tag_att_face);
        StatusBarHelper.setStatusBar(this);
        // Intent extras are read after the saved-state restore, so type and otherId from the
        // launching intent always win over the restored values. Only canLoadMore actually
        // survives recreation.
        type = getIntent().getIntExtra("type", -1);
        otherId = getIntent().getStringExtra("otherId");
        // Created before registerReceiver3, which registers nothing while this is null.
        receiver3 = new AttentionReceiver();
        registerReceiver3();
        // bindViews must run before initTool and initListener, because both use the views and
        // adapters it assigns, and initTool may start a load that fills an adapter.
        bindViews();
        initTool();
        initListener();
    }

    /**
     * Handles the three actions added in registerReceiver3. Delivery happens on the main thread,
     * so it can touch the adapter and views directly.
     */
    private class AttentionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Follow changes, including those this screen sends from changeAttention. Each row
            // whose id matches takes the relation from the extra as an int. This is how a row
            // marked -2 while pending gets its final state.
            if ("ATTENTION_CHANGED".equals(action)) {
                String userId = intent.getStringExtra("userId");
                String relation = intent.getStringExtra("relation");
                if (attentionUserAdapter != null) {
                    final List<PersonAttentionBean> list = attentionUserAdapter.getUsers();
                    if (list != null && list.size() > 0) {
                        for (PersonAttentionBean bean : list) {
                            if (bean.getUserId().equals(userId)) {
                                try {
                                    // A relation extra that is missing or not a number makes
                                    // parseInt throw. The exception is printed and that row is
                                    // left unchanged.
                                    bean.setRelation(Integer.parseInt(relation));
                                    attentionUserAdapter.notifyDataSetChanged();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtils.isNetworkAvailable(TaTagMessageActivity.this)) {
                    // Only the offline branch sets the list INVISIBLE; the loaders switch the
                    // empty layout with GONE and VISIBLE. So this restores the list only after a
                    // disconnect.
                    if (listView != null && listView.getVisibility() == View.INVISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    listView.setVisibility(View.INVISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            } else if ("login_To_Main".equals(action)) {
                if (type == 1) {
                    //关注 我的关注 type=0, Ta的关注 type=0
                    if (NetworkUtils.isNetworkAvailable(TaTagMessageActivity.this)) {
                        loadAttentions(otherId, 0);
                    } else ToastUtil.showNoNetwork(TaTagMessageActivity.this);
                } else if (type == 2) {
                    //粉丝  我的粉丝 type=1, Ta的粉丝 type=1
                    if (NetworkUtils.isNetworkAvailable(TaTagMessageActivity.this)) {
                        loadAttentions(otherId, 1);
                    } else ToastUtil.showNoNetwork(TaTagMessageActivity.this);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putString("otherId", otherId);
        outState.putBoolean("flag", canLoadMore);
    }
    @Override
    protected void onDestroy() {
        // The receiver is unregistered before release() nulls the views it touches, so no later
        // broadcast reaches them.
        super.onDestroy();
        unregisterReceiver3();
        release();
    }

    /**
     * Drops view and adapter references, empties the adapters and detaches the click listener.
     * Load callbacks that arrive later check these fields for null and skip their UI work.
     */
    private void release() {
        tool = null;
        linearLayout = null;
        tvEmpty = null;
        if(listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        swipeRefreshLayout = null;
        if(tagAdapter != null) {
            tagAdapter.clear();
            tagAdapter = null;
        }
        if(attentionUserAdapter != null) {
            attentionUserAdapter.clear();
            attentionUserAdapter.setOnAttentionClickListener(null);
            attentionUserAdapter = null;
        }
        if(loadingView != null) {
            loadingView.release();
            loadingView = null;
        }
        // Only asks the runtime for a collection; it does not force one.
        System.gc();
    }

    /**
     * Looks up the views and installs an adapter. Type 0 gets the tag adapter; every other value,
     * -1 included, gets the user adapter with its follow-button listener.
     */
    private void bindViews() {
        tool = (Toolbar) findViewById(R.id.toolbar);
        tvEmpty = (TextView) findViewById(R.id.tvBlackMessage);
        linearLayout = (LinearLayout) findViewById(R.id.layout_empty);
        listView = (ListView) findViewById(R.id.lisViewTagAF);
        loadingView = (LoadingView) findViewById(R.id.loadView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        if (type == 0) {
            tagAdapter = new TaTagAdapter(TaTagMessageActivity.this);
            listView.setAdapter(tagAdapter);
        } else {
            attentionUserAdapter = new AttentionUserAdapter(TaTagMessageActivity.this);
            listView.setAdapter(attentionUserAdapter);
            //监听 Adapter 的点击
            attentionUserAdapter.setOnAttentionClickListener(new AttentionUserAdapter.AttentionClickListener() {
                @Override
                public void onClick(PersonAttentionBean bean, int position) {
                    // A tap does nothing while logged out or while flag shows a follow request
                    // still in flight.
                    if (LoginHelper.isLoggedIn(TaTagMessageActivity.this) && flag) {
                        if (NetworkUtils.isNetworkAvailable(TaTagMessageActivity.this)) {
                            int relation = bean.getRelation();
                            // Relation 1 or 3 means the viewer already follows this user, so a
                            // confirmation dialog leads to unfollowing with "2". Any other value,
                            // including the -2 and -3 markers set by changeAttention, leads to a
                            // follow with "1".
                            if (relation == 1 || relation == 3) { //取消关注
                                showCancelAttentionDialog(TaTagMessageActivity.this, bean.getUserId(), position);
                            } else { //加关注
                                // The follow-count broadcast below goes out as soon as the request
                                // starts, before its result is known.
                                changeAttention(bean.getUserId(), position, "1");
                                //刷新数据
                                sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED").putExtra("follows", 1));
                            }
                        } else ToastUtil.showNoNetwork(TaTagMessageActivity.this);
                    }
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    private void initTool() {
        // Logged-in user's id. Equality with otherId selects the "my" title and empty text,
        // otherwise the "Ta" ones.
        final String mine = PreferenceUtils.getString3(this, "userId");
        if (type == 0) {
            if (mine.equals(otherId)) {
                tool.setTitle("我的标签");
                tvEmpty.setText("我还没有贴标签");
            } else {
                tool.setTitle("Ta的标签");
                tvEmpty.setText("ta还没有贴标签");
            }
            //获取数据
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadTags(otherId);
            } else ToastUtil.showNoNetwork(this);
        } else if (type == 1) {
            if (mine.equals(otherId)) {
                tool.setTitle("我的关注");
                tvEmpty.setText("我还没有关注的人");
            } else {
                tool.setTitle("Ta的关注");
                tvEmpty.setText("ta还没有关注的人");
            }
            //获取数据
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadAttentions(otherId, 0);
            } else ToastUtil.showNoNetwork(this);
        } else if (type == 2) {
            if (mine.equals(otherId)) {
                tool.setTitle("我的粉丝");
                tvEmpty.setText("还没有人关注我");
            } else {
                tool.setTitle("Ta的粉丝");
                tvEmpty.setText("还没有人关注ta");
            }
            //获取数据
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadAttentions(otherId, 1);
            } else ToastUtil.showNoNetwork(this);
        }
        // The toolbar becomes the action bar after its title is set. The up arrow is then enabled
        // on it.
        setSupportActionBar(tool);
        if (getSupportActionBar() != null) {
            //显示返回键
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tool.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is removed from the app's ActivityStack before it finishes, so the
                // stack no longer holds it.
                ActivityStack.getInstance().removeActivity(TaTagMessageActivity.this);
                finish();
            }
        });
    }


    //ListView 点击、下拉刷新和滚动回调
    private void initListener() {
        // The position indexes the adapter's list directly. Tag rows open the tag detail screen
        // with the bean and otherId, and user rows open that user's home screen with their id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 0) {
                    if (tagAdapter != null) {
                        final List<TaTagBean> list = tagAdapter.getItems();
                        if (list != null && list.size() > 0) {
                            TaTagBean bean = list.get(position);
                            if (bean != null) {
                               ARouter.getInstance().build("/main/TagDetailMessageActivity")
                                       .withParcelable("bean", bean)
                                       .withString("otherId", otherId)
                                       .navigation();
                            }
                        }
                    }
                } else {
                    if (attentionUserAdapter != null) {
                        final List<PersonAttentionBean> list = attentionUserAdapter.getUsers();
                        // Unlike the tag branch, this reads the list without a null or size check.
                        final PersonAttentionBean bean = list.get(position);
                        String userId = bean.getUserId();
                        ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", userId).navigation();
                    }
                }
            }
        });
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While another load holds canLoadMore false, the pull is ignored and the indicator
                // is switched off. Without a network, the indicator is switched off here, because
                // no load will reset it.
                if (canLoadMore) {
                    if (NetworkUtils.isNetworkAvailable(TaTagMessageActivity.this)) reloadData();
                    else {
                        ToastUtil.showNoNetwork(TaTagMessageActivity.this);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else swipeRefreshLayout.setRefreshing(false);
            }
        });
        // A load is triggered only when scrolling stops with the last row visible. With 20 rows
        // that is last visible position 19 == getCount() - 1.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑到底部时加载更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    //加载数据
                    if (canLoadMore) {
                        // Pages are fetched only while canLoadMore is true and the device is
                        // online; offline shows a toast instead.
                        if (NetworkUtils.isNetworkAvailable(TaTagMessageActivity.this))
                            if (type == 0) loadMoreTags(otherId);
                            else loadMoreAttentions(otherId, type - 1);
                        else ToastUtil.showNoNetwork(TaTagMessageActivity.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Fetches only the first page for the current type. Type -1 fetches nothing, so the refresh
     * indicator stays on.
     */
    private void reloadData() {
        if (type == 0) loadTags(otherId);
        else if (type == 1) loadAttentions(otherId, 0);
        else if (type == 2) loadAttentions(otherId, 1);
    }

    //获取数据 Ta的标签
    private void loadTags(String userId) {
        // With a null or empty id no request starts and canLoadMore keeps its value.
        if (userId != null && userId.length() > 0) {
            // Cleared on the main thread before subscribing, so refresh and scroll triggers are
            // ignored until a callback sets it back.
            canLoadMore = false;
            Flowable.create(new FlowableOnSubscribe<List<TaTagBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<TaTagBean>> emitter) throws Exception {
                    // An empty cursor asks for the first page of 20. loadMoreTags later pages on
                    // from the cursor it finds in CacheUtil.
                    String last = "";
                    List<TaTagBean> list = TagRemoteFetcher.fetchTaTags(userId, 20, last);
                    // RxJava 2 turns a null onNext value into an error, so a null list from the
                    // fetcher reaches the Throwable consumer.
                    emitter.onNext(list);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<TaTagBean>>() {

                @Override
                public void accept(List<TaTagBean> items) throws Exception {
                    // A null linearLayout means release() has run, and all UI updates are skipped.
                    // The flags below are still reset.
                    if (linearLayout != null) {
                        if (items != null && items.size() > 0) {
                            if(tagAdapter != null) {
                                linearLayout.setVisibility(View.GONE);
                                // A non-empty page replaces the adapter's items. An empty page
                                // only shows the empty layout and leaves the adapter as it was.
                                tagAdapter.setItems(items);
                                tagAdapter.notifyDataSetChanged();
                            } else linearLayout.setVisibility(View.VISIBLE);
                        } else linearLayout.setVisibility(View.VISIBLE);
                    }
                    // Next, error and complete callbacks each reset canLoadMore and stop the
                    // refresh indicator. After a successful page, onComplete runs right after this
                    // and repeats the same harmless reset.
                    canLoadMore = true;
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    canLoadMore = true;
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    canLoadMore = true;
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }


    //加载更多标签
    private void loadMoreTags(String userId) {
        // A null or empty id starts nothing, and canLoadMore stays untouched.
        if (userId != null && userId.length() > 0) {
            Flowable.create(new FlowableOnSubscribe<List<TaTagBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<TaTagBean>> emitter) throws Exception {
                    // Cleared here, on the io thread when the work starts, rather than before
                    // subscribing as loadTags does.
                    canLoadMore = false;
                    // Cursor key is the listed id plus "ta_tag", e.g. "42" gives "42ta_tag". When
                    // no cursor is stored, nothing is fetched; the stream only completes, which
                    // re-enables loading.
                    String lastData = CacheUtil.getInstance().getString(userId + "ta_tag");
                    if (lastData != null && lastData.length() > 0) {
                        List<TaTagBean> list = TagRemoteFetcher.fetchTaTags(userId, 20, lastData);
                        emitter.onNext(list);
                    }
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<TaTagBean>>() {

                @Override
                public void accept(List<TaTagBean> items) throws Exception {
                    // New items are appended to the list returned by getItems and the adapter is
                    // notified. The refresh indicator is not touched here.
                    if (items != null && items.size() > 0) {
                        if (tagAdapter != null) {
                            final List<TaTagBean> list = tagAdapter.getItems();
                            if(list != null)
                                list.addAll(items);
                            tagAdapter.notifyDataSetChanged();
                        }
                    }
                    canLoadMore = true;
                }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    canLoadMore = true;
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    canLoadMore = true;
                }
            });
        }
    }

    //加载关注或者粉丝的数据
    private void loadAttentions(String userId, int flag) {
        if (userId != null && userId.length() > 0) {
            // Set on the main thread before the request, so refresh and load-more wait for one of
            // the callbacks below.
            canLoadMore = false;
            Flowable.create(new FlowableOnSubscribe<List<PersonAttentionBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<PersonAttentionBean>> emitter) throws Exception {
                    String last = "";
                    // The viewer's stored id, passed through sanitizeUserId, is sent together with
                    // the listed user's id, a page size of 20 and an empty cursor for the first
                    // page.
                    String id = PreferenceUtils.getString3(TaTagMessageActivity.this, "userId");
                    id = AppUtil.sanitizeUserId(id);
                    List<PersonAttentionBean> list = TagRemoteFetcher.fetchAttentionOrFans(id, userId, 20, last, flag);
                    emitter.onNext(list);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<PersonAttentionBean>>() {

                @Override
                public void accept(List<PersonAttentionBean> items) throws Exception {
                    if (linearLayout != null) {
                        // A non-empty page replaces the adapter's users and hides the empty
                        // layout.
                        if (items != null && items.size() > 0) {
                            if(attentionUserAdapter != null) {
                                linearLayout.setVisibility(View.GONE);
                                attentionUserAdapter.setUsers(items);
                                attentionUserAdapter.notifyDataSetChanged();
                            } else linearLayout.setVisibility(View.VISIBLE);
                        } else {//没有更多数据
                            // On an empty page, rows already shown are cleared only when the
                            // stored "error_code" preference equals "0". In every empty case the
                            // empty layout is shown.
                            if ("0".equals(PreferenceUtils.getString3(TaTagMessageActivity.this, "error_code"))) {
                                //error_code 为 0 时清空已显示的列表
                                if (attentionUserAdapter != null && attentionUserAdapter.getUsers() != null) {
                                    attentionUserAdapter.getUsers().clear();
                                    attentionUserAdapter.notifyDataSetChanged();
                                }
                            }
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // All three callbacks restore canLoadMore and stop the refresh indicator, as
                    // in loadTags.
                    canLoadMore = true;
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    canLoadMore = true;
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    canLoadMore = true;
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    //加载更多 关注或者粉丝
    private void loadMoreAttentions(String userId, int type) {
        // Cleared before the id check, unlike the other loaders.
        canLoadMore = false;
        if (userId != null && userId.length() > 0) {
            Flowable.create(new FlowableOnSubscribe<List<PersonAttentionBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<PersonAttentionBean>> emitter) throws Exception {
                    String user = PreferenceUtils.getString3(TaTagMessageActivity.this, "userId");
                    user = AppUtil.sanitizeUserId(user);
                    // Cursor key joins viewer id, listed id, server flag and "att_or_fans". For
                    // example "7", "42" and 1 give "7421att_or_fans". TextUtils.isEmpty treats a
                    // missing (null) and an empty cursor alike: nothing is fetched.
                    String lastData = CacheUtil.getInstance().getString(user + userId + type + "att_or_fans");
                    if (!TextUtils.isEmpty(lastData)) {
                        List<PersonAttentionBean> list = TagRemoteFetcher.fetchAttentionOrFans(user, userId, 20, lastData, type);
                        emitter.onNext(list);
                    }
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<PersonAttentionBean>>() {

                @Override
                public void accept(List<PersonAttentionBean> items) throws Exception {
                    // Items are appended in place to the adapter's user list; an empty or null
                    // page changes nothing.
                    if (items != null && items.size() > 0) {
                        if (attentionUserAdapter != null) {
                            final List<PersonAttentionBean> list = attentionUserAdapter.getUsers();
                            if(list != null)
                                list.addAll(items);
                            attentionUserAdapter.notifyDataSetChanged();
                        }
                    }
                    canLoadMore = true;
                }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    canLoadMore = true;
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    canLoadMore = true;
                }
            });
        }
    }

    //改变关注与非关注的状态
    private void changeAttention(final String userId, final int position, final String relation) {
        //先标记为加载中，请求完成后再重新赋值
        if (attentionUserAdapter != null) {
            final List<PersonAttentionBean> list = attentionUserAdapter.getUsers();
            // The position bound check guards against a list that shrank between the tap and this
            // call.
            if (list != null && position < list.size()) {
                list.get(position).setRelation(-2);
                attentionUserAdapter.notifyDataSetChanged();
            }
        }
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> emitter) throws Exception {
                String uid = PreferenceUtils.getString3(TaTagMessageActivity.this, "userId");
                String token = PreferenceUtils.getString3(TaTagMessageActivity.this, "access_token");
                // Cleared on the io thread, so a second tap arriving before this line runs still
                // passes the check in the click handler.
                flag = false;
                // When the stored "checkIsLogin" preference is false, the request is sent with
                // empty uid and token.
                if (!PreferenceUtils.getBoolean2(TaTagMessageActivity.this, "checkIsLogin")) {
                    uid = "";
                    token = "";
                }
                // The request is made only when the allNotEmpty check on userId and relation
                // passes. Otherwise the stream just completes, and completion resets flag.
                if(AppUtil.allNotEmpty(new String[]{userId, relation})) {
                    String[] array = NoveltyInfoDataManager.updateAttention(uid, userId, token, relation);
                    emitter.onNext(array);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] array) throws Exception {
                // The result must have exactly three elements. Element 0 is the status code and
                // element 1 the new relation; element 2 is not read here.
                if(array == null || array.length != 3) {
                    flag = true;
                    return;
                }
                // Code "0" is success. Relation "1" or "3" counts as following and "0" or "2" as
                // not following. Each case broadcasts ATTENTION_CHANGED, which this screen's own
                // receiver uses to update the row.
                if ("0".equals(array[0])) {
                    if ("1".equals(array[1]) || "3".equals(array[1])) { //关注或互相关注
                        EmptyHelper.doNothing(TaTagMessageActivity.this, "关注");
                        //发送广播,更新数据
                        sendBroadcast(new Intent("ATTENTION_CHANGED").putExtra("type", 1).putExtra("userId", userId).putExtra("relation", array[1]));
                        // The extra AttentionChanged broadcast goes out only when the changed user
                        // is the logged-in user. It carries the screen's type field as
                        // attentionFlag.
                        if (PreferenceUtils.getString3(TaTagMessageActivity.this, "userId").equals(userId))
                            sendBroadcast(new Intent("AttentionChanged").putExtra("type", 1).putExtra("attentionFlag", type));
                    } else if ("0".equals(array[1]) || "2".equals(array[1])) { //取消或未关注状态
                        sendBroadcast(new Intent("ATTENTION_CHANGED").putExtra("type", 0).putExtra("userId", userId).putExtra("relation", array[1]));
                        if (PreferenceUtils.getString3(TaTagMessageActivity.this, "userId").equals(userId))
                            sendBroadcast(new Intent("AttentionChanged").putExtra("type", 0).putExtra("attentionFlag", type));
                    }
                    //本地化数据库信息更新
                    String uid = PreferenceUtils.getString3(TaTagMessageActivity.this, "userId");
                    // The repository is initialised with the logged-in id before the followed
                    // user's cached row is loaded, updated with the new relation and saved back.
                    UserInfoRepository.getInstance().init(getApplicationContext(), uid);
                    // The cached row for the followed user is loaded, given the new relation and
                    // saved back. When nothing is cached, nothing is written.
                    UserInfoTableBean table = NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                    if (table != null) {
                        table.setAttentionType(array[1]);
                        UserInfoRepository.getInstance().saveUserInfo(table);
                    }
                } else if ("1019".equals(array[0])) { //对方加入黑名单
                    ToastUtil.showShort(TaTagMessageActivity.this, "对方已设置黑名单,无法关注");
                } else if ("1018".equals(array[0])) { //自己加入黑名单
                    ToastUtil.showShort(TaTagMessageActivity.this, "你已设置黑名单,无法关注");
                } else if ("1020".equals(array[0])) {
                    ToastUtil.showShort(TaTagMessageActivity.this, "你已设置黑名单,无法关注");
                } else if ("1031".equals(array[0])) { //达到上限
                    ToastUtil.showShort(TaTagMessageActivity.this, "关注的人数达到上限");
                } else {
                    ToastUtil.showShort(TaTagMessageActivity.this, "请求失败");
                }
                // Any non-zero code marks the row -3, replacing the -2 pending marker.
                if (!"0".equals(array[0])) {
                    if (attentionUserAdapter != null) {
                        final List<PersonAttentionBean> list = attentionUserAdapter.getUsers();
                        if (list != null && position < list.size()) {
                            list.get(position).setRelation(-3);
                            attentionUserAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Re-enables follow taps whichever branch ran above.
                flag = true;
            }
        }, new Consumer<Throwable>() {
            // On error the row is marked -3 like a failed code, and taps are re-enabled.
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                flag = true;
                if (attentionUserAdapter != null) {
                    final List<PersonAttentionBean> list = attentionUserAdapter.getUsers();
                    if (list != null && position < list.size()) {
                        list.get(position).setRelation(-3);
                        attentionUserAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                flag = true;
            }
        });
    }

    //取消关注时弹出的细节性选择
    private void showCancelAttentionDialog(Activity activity, final String userId, final int position) {
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle("取消关注")
                .setMessage("确定不再关注Ta吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        changeAttention(userId, position, "2");
                        //刷新数据
                        sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED").putExtra("follows", -1));
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    //广播接收器 注册
    private void registerReceiver3() {
        // Listens for follow changes, connectivity changes and logins. The permission argument
        // means only senders holding AppUtil.BROADCAST_PERMISSION are delivered, and the null
        // handler means delivery on the main thread.
        if(receiver3 != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ATTENTION_CHANGED");
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("login_To_Main");
            this.registerReceiver(receiver3, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }
    //广播接收器 注销
    private void unregisterReceiver3() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered. Nulling the field after the first call makes any later call a no-op.
        if(receiver3 != null) {
            this.unregisterReceiver(receiver3);
            receiver3 = null;
        }
    }

}
