/*
 * Lists the users who liked one post, loads more rows when the list stops at the bottom, and lets
 * the user follow or unfollow each of them. Both loads call NoveltyDataManager.fetchLikers on an
 * io thread and deliver on the main thread. canLoadMore is cleared while a load runs and set again
 * by its result, error or completion callback. A follow change marks the row with a pending
 * relation, calls NoveltyInfoDataManager.updateAttention and, on success, broadcasts
 * ATTENTION_CHANGED, which this screen's own receiver uses to update the matching row. A follow
 * tap made while logged out is kept and replayed when a login_To_Main broadcast arrives.
 */
package com.velrivex.youyu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.TextUtils;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.LikeAdapter;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.LikeBean;
import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

import java.util.List;

/**
 * 赞过的人页面
 */

@Route(path = "/main/LikePersonActivity")
public class LikePersonActivity extends MainBaseActivity {
    private MyToolbar toolbar;

    /**
     * Gates the scroll-triggered loadMore. It is false until the first load ends and while any
     * load runs, and it is saved under the key "flag".
     */
    private boolean canLoadMore = false;
    private ListView likeList;
    private LikeAdapter adapter;
    private String freshId;


    /**
     * Handles ATTENTION_CHANGED and login_To_Main; it is created in onCreate and unregistered and
     * nulled in onDestroy.
     */
    private AttentionReceiver receiver;

    //标志是否该点击"关注"按钮
    private boolean pendingLogin = false;
    /**
     * The row whose follow button was tapped while logged out. It is saved with pendingLogin, so
     * the pending tap survives recreation and can be replayed after login.
     */
    private int pendingPos = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the load gate, post id and pending follow come from the Bundle; a
        // fresh start reads only freshId from the Intent.
        if (savedInstanceState != null) {
            canLoadMore = savedInstanceState.getBoolean("flag");
            freshId = savedInstanceState.getString("freshId");
            pendingPos = savedInstanceState.getInt("pos");
            pendingLogin = savedInstanceState.getBoolean("pendingLogin");
        } else {
            freshId = getIntent().getStringExtra("freshId");
        }
        setContentView(R.layout.activity_like_person);
        StatusBarHelper.setStatusBar(this);
        receiver = new AttentionReceiver();
        registerReceiver2();
        initToolbar();
        initList();
        initListeners();
        // Runs on every create, so the first page is fetched again after recreation too, unless
        // freshId is null or empty.
        loadData(freshId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", canLoadMore);
        outState.putString("freshId", freshId);
        outState.putInt("pos", pendingPos);
        outState.putBoolean("pendingLogin", pendingLogin);
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setupToolbar(this, "赞过的人", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().removeActivity(LikePersonActivity.this);
                LikePersonActivity.this.finish();
            }
        });
    }

    /**
     * 初始化list和adapter
     */
    private void initList() {
        likeList = (ListView) findViewById(R.id.likeList);
        adapter = new LikeAdapter(this);
        likeList.setAdapter(adapter);
    }

    private void initListeners() {
        likeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<LikeBean> data = adapter.getLikes();
                // Opens the liker's home page through ARouter with the otherId extra; rows with an
                // empty user id do nothing.
                if (!TextUtils.isEmpty(data.get(position).getUserId())) {
                    ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", data.get(position).getUserId()).navigation();
                }
            }
        });

        likeList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滚动且已到最底部时加载更多
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore) {
                    // Besides the idle, at-bottom and canLoadMore checks, a network is required;
                    // without one the scroll is ignored silently.
                    if (NetworkUtils.isNetworkAvailable(LikePersonActivity.this)) {
                        loadMore(freshId);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapter.setAttentionListener(new LikeAdapter.AttentionClickListener() {
            @Override
            public void onAttentionClick(int position) {
                // Without a network a toast is shown, and when logged out the position is stored
                // for replay. When logged in, relation "1" or "3" asks for confirmation and then
                // sends "2", and any other relation sends "1" at once.
                if (NetworkUtils.isNetworkAvailable(LikePersonActivity.this)) {
                    if (LoginHelper.isLoggedIn(LikePersonActivity.this)) {
                        if (adapter != null) {
                            List<LikeBean> data = adapter.getLikes();
                            if (data != null && data.size() > 0) {
                                String relation = data.get(position).getRelation();
                                // This path reads the user id and token from preferences, while
                                // the login replay takes them from the broadcast's LoginBean.
                                String userId = PreferenceUtils.getString3(LikePersonActivity.this, "userId");
                                String token = PreferenceUtils.getString3(LikePersonActivity.this, "access_token");
                                if ("1".equals(relation) || "3".equals(relation)) {
                                    showUnfollowDialog(LikePersonActivity.this, position, userId, token);
                                } else {
                                    updateRelation(position, "1", userId, token);
                                }
                            }
                        }
                    } else {
                        pendingLogin = true;
                        pendingPos = position;
                    }
                } else {
                    ToastUtil.showNoNetwork(LikePersonActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver2();
        releaseViews();
    }

    private void releaseViews() {
        toolbar = null;
        if (likeList != null) {
            // The list drops its adapter, and the adapter its listener, before the field is
            // nulled. Callbacks that arrive later see adapter as null and skip their updates.
            likeList.setAdapter(null);
            likeList = null;
        }
        if (adapter != null) {
            adapter.setAttentionListener(null);
            adapter.clear();
            adapter = null;
        }
        System.gc();
    }

    /**
     * 加载某条动态赞过的人列表
     */
    private void loadMore(final String freshId) {
        // A null or empty id returns without subscribing, so canLoadMore is left as it was.
        if (null == freshId || freshId.length() == 0) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<LikeBean>>() {

            @Override
            public void subscribe(FlowableEmitter<List<LikeBean>> emitter) throws Exception {
                // Cleared when the subscription starts on the io thread; one of the three
                // callbacks below always sets it back to true.
                canLoadMore = false;
                String userId = AppUtil.sanitizeUserId(PreferenceUtils.getString3(LikePersonActivity.this, "userId"));
                // The value cached under userId + freshId + "like_person" is passed to
                // fetchLikers. When it is missing or empty, nothing is emitted and onComplete
                // alone re-enables loading.
                String value = CacheUtil.getInstance().getString(userId + freshId + "like_person");
                List<LikeBean> likes;
                if (value != null && value.length() > 0) {
                    likes = NoveltyDataManager.fetchLikers(userId, freshId, value);
                    emitter.onNext(likes);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<LikeBean>>() {

            @Override
            public void accept(List<LikeBean> likeBeens) throws Exception {
                if (likeBeens != null && likeBeens.size() > 0) {
                    if (adapter != null) {
                        // New rows are appended to the adapter's own list, so existing rows and
                        // their relation states are kept.
                        List<LikeBean> data = adapter.getLikes();
                        if (data != null) {
                            data.addAll(likeBeens);
                            adapter.setLikes(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Set here, in onError and in onComplete, so loading is re-enabled whatever the
                // outcome.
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

    private void loadData(final String freshId) {
        if (null == freshId || freshId.length() == 0) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<LikeBean>>() {

            @Override
            public void subscribe(FlowableEmitter<List<LikeBean>> emitter) throws Exception {
                canLoadMore = false;
                String userId = AppUtil.sanitizeUserId(PreferenceUtils.getString3(LikePersonActivity.this, "userId"));
                // The first load passes an empty string where loadMore passes the cached value.
                List<LikeBean> likes = NoveltyDataManager.fetchLikers(userId, freshId, "");
                emitter.onNext(likes);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<LikeBean>>() {

            @Override
            public void accept(List<LikeBean> likeBeens) throws Exception {
                // A null or empty result keeps what the adapter already shows; otherwise the list
                // is replaced, not appended to.
                if (likeBeens != null && likeBeens.size() > 0) {
                    if (adapter != null) {
                        adapter.setLikes(likeBeens);
                        adapter.notifyDataSetChanged();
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

    /**
     * 关注或取消关注
     *
     * @param position
     * @param relation
     */
    private void updateRelation(int position, final String relation, final String userId, final String accessToken) {
        if (adapter != null) {
            List<LikeBean> likes = adapter.getLikes();
            if (likes != null && likes.size() > 0) {
                // The bean is captured as final so the async callbacks update this same row
                // object.
                final LikeBean likeBean = likes.get(position);
                likeBean.setRelation("-20");//-20代表正在请求中数据
                adapter.notifyDataSetChanged();
                Flowable.create(new FlowableOnSubscribe<String[]>() {

                    @Override
                    public void subscribe(FlowableEmitter<String[]> emitter) throws Exception {
                        String[] values = NoveltyInfoDataManager.updateAttention(userId, likeBean.getUserId(), accessToken, relation);
                        emitter.onNext(values);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<String[]>() {

                    @Override
                    public void accept(String[] strings) throws Exception {
                        // Only a three-element array is handled: strings[0] is compared as a
                        // status and strings[1] is sent on as the relation.
                        if (strings == null || strings.length != 3) {
                            return;
                        }

                        // For example, status "0" with relation "1" broadcasts type 1 and relation
                        // "1", and AttentionReceiver then sets that row to "1". Relations "0" or
                        // "2" broadcast type 0, and any other relation sends nothing.
                        if ("0".equals(strings[0])) {
                            if ("1".equals(strings[1]) || "3".equals(strings[1])) {
                                sendBroadcast(new Intent("ATTENTION_CHANGED").putExtra("type", 1).putExtra("userId", likeBean.getUserId()).putExtra("relation", strings[1]));
                            } else if ("0".equals(strings[1]) || "2".equals(strings[1])) {
                                sendBroadcast(new Intent("ATTENTION_CHANGED").putExtra("type", 0).putExtra("userId", likeBean.getUserId()).putExtra("relation", strings[1]));
                            }
                        } else if ("1019".equals(strings[0])) {
                            ToastUtil.showShort(LikePersonActivity.this, "对方已设置黑名单,无法关注");
                            if (adapter != null) {
                                likeBean.setRelation("-21");//-21代表请求未解锁可以再次请求
                                adapter.notifyDataSetChanged();
                            }
                        } else if ("1018".equals(strings[0])) {
                            ToastUtil.showShort(LikePersonActivity.this, "你已设置黑名单,无法关注");
                            if (adapter != null) {
                                likeBean.setRelation("-21");// -21代表请求未解锁可以再次请求
                                adapter.notifyDataSetChanged();
                            }
                        } else if ("1020".equals(strings[0])) {
                            ToastUtil.showShort(LikePersonActivity.this, "你已设置黑名单,无法关注");
                            if (adapter != null) {
                                likeBean.setRelation("-21");// -21代表请求未解锁可以再次请求
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.showShort(LikePersonActivity.this, "请求失败");
                            if (adapter != null) {
                                likeBean.setRelation("-21");// -21代表请求未解锁可以再次请求
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // A thrown error also unlocks the row so the button can be pressed again.
                        if (adapter != null) {
                            likeBean.setRelation("-21");// -21代表请求未解锁可以再次请求
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Action() {

                    @Override
                    public void run() throws Exception {

                    }
                });
            }
        }
    }

    private void showUnfollowDialog(Activity context, final int position, final String userId, final String accessToken) {
        final MaterialDialog dialog = new MaterialDialog(context);
        // Confirming dismisses the dialog and sends relation "2"; cancelling only dismisses it.
        dialog.setTitle("取消关注").setMessage("确定不再关注Ta吗?").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateRelation(position, "2", userId, accessToken);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    private void registerReceiver2() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ATTENTION_CHANGED");
            filter.addAction("login_To_Main");
            // Uses the same AppUtil.BROADCAST_PERMISSION restriction on senders as the comment
            // receiver in the detail screen.
            registerReceiver(receiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    private void unregisterReceiver2() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class AttentionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ATTENTION_CHANGED".equals(action)) {
                String userId = intent.getStringExtra("userId");
                String relation = intent.getStringExtra("relation");
                if (adapter != null) {
                    List<LikeBean> data = adapter.getLikes();
                    if (data != null && data.size() > 0) {
                        // Only the first row whose user id matches is updated before the loop
                        // stops. This also applies the result of this screen's own updateRelation
                        // calls.
                        for (LikeBean bean : data) {
                            if (bean.getUserId().equals(userId)) {
                                bean.setRelation(relation);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } else if ("login_To_Main".equals(action)) {
                // The stored tap is replayed at most once, because the flag is cleared first. The
                // follow is sent with the LoginBean's id and token only if the row is still
                // unfollowed, with relation "0" or "2".
                if (pendingLogin) {
                    pendingLogin = false;
                    LoginBean loginBean = intent.getParcelableExtra("bean");
                    if (adapter != null && loginBean != null) {
                        List<LikeBean> data = adapter.getLikes();
                        if (data != null && data.size() > 0) {
                            // If the list changed since the tap, pendingPos may be out of range;
                            // the resulting exception is caught and the replay is dropped.
                            try {
                                LikeBean likeBean = data.get(pendingPos);
                                String relation = likeBean.getRelation();
                                if ("0".equals(relation) || "2".equals(relation)) {
                                    updateRelation(pendingPos, "1", loginBean.getUserId(), loginBean.getAccess_token());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
