/*
 * Shows one user's profile and a grid of their posts, and lets the viewer act on that user.
 * onCreate resolves otherId, sets isMine by comparing it with the stored user id, builds the
 * views, registers HomeReceiver and starts loadData. Each network call runs on an io thread
 * through RxJava, and its result is applied on the main thread. userInfo, canLoad, hasMore and
 * attentionFlag are the shared state: loadData and the receiver fill userInfo, while the flags
 * keep a second page load or follow request from starting while one is running. onDestroy
 * unregisters the receiver and detaches listeners and the adapter.
 */
package com.velrivex.youyu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.velrivex.youyu.adapter.UserHomeRecycleViewAdapter;
import com.velrivex.youyu.api.ImSessionManager;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserHomeImageBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.view.UserHomeHeadView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A user's home page (extra "otherId"; MeFragment also passes "classifyName"): profile header
 * (UserHomeHeadView), the user's posts in a 3-column grid (UserHomeRecycleViewAdapter), follow /
 * unfollow, and for someone else's page chat, remark name, blacklist and report. Cached data is
 * shown first, then the profile and the first page are fetched; scrolling to the end loads more.
 */
@Route(path = "/main/UserHomeActivity")
public class UserHomeActivity extends MainBaseActivity implements UserHomeHeadView.OnHeadClickListener {

    /**
     * Number of posts asked for per page. A reply with fewer items ends paging, so a page of 18
     * keeps scrolling enabled and a page of 17 stops it. Eighteen also fills six full rows of the
     * three-column grid.
     */
    private static final int PAGE_SIZE = 18;

    private MyToolbar toolbar;
    private CertifiedHead headImage;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout loadLayout;
    private TextView chatView;
    private UserHomeHeadView headView;
    private UserHomeRecycleViewAdapter adapter;

    private String otherId;
    private String classifyName;
    /**
     * The latest profile shown, from cache or server. It is null until one arrives; until then
     * chat and profile editing do nothing, and showAttentionState falls back to "0".
     */
    private UserInfoTableBean userInfo;
    /**
     * True when otherId equals the logged-in user's stored id. It hides chat and the menu, and it
     * gates the signature update.
     */
    private boolean isMine;

    /** True while no page load runs; a load clears it and its callbacks set it back. */
    private boolean canLoad = true;
    /** False once a page came back shorter than PAGE_SIZE. */
    private boolean hasMore = true;
    /** True while no follow request runs. */
    private boolean attentionFlag = true;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private HomeReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the ids come from saved state; otherwise they come from the launch
        // extras.
        if (savedInstanceState != null) {
            otherId = savedInstanceState.getString("otherId");
            classifyName = savedInstanceState.getString("classifyName");
        } else {
            otherId = getIntent().getStringExtra("otherId");
            classifyName = getIntent().getStringExtra("classifyName");
        }
        setContentView(R.layout.activity_user_home);
        // A null otherId makes isMine false. loadData then returns early, so the page stays empty.
        isMine = otherId != null && otherId.equals(PreferenceUtils.getString3(this, "userId"));
        initViews();
        receiver = new HomeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("deleteFreshSuccess");
        filter.addAction("UPDATE_SLOGAN_SUCCESS");
        filter.addAction("ATTENTION_CHANGED");
        // Only senders holding AppUtil.BROADCAST_PERMISSION reach this receiver.
        registerReceiver(receiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        // The first load is a refresh: cached data is shown first, then the server's.
        loadData(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("otherId", otherId);
        outState.putString("classifyName", classifyName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (headView != null) {
            // Listeners are cleared and views released so nothing keeps referring to this activity
            // after it ends.
            headView.setOnClickViewListener(null);
            headView.releaseViews();
            headView = null;
        }
        if (headImage != null) {
            headImage.release();
            headImage = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            adapter = null;
        }
        refreshLayout = null;
        loadLayout = null;
        chatView = null;
        toolbar = null;
    }

    private void initViews() {
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        headImage = (CertifiedHead) findViewById(R.id.ivUserHomeHead);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.rvUserHome);
        loadLayout = (LinearLayout) findViewById(R.id.loadLl);
        chatView = (TextView) findViewById(R.id.tvUserHomeChat);

        toolbar.setupToolbar(this, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().removeActivity(UserHomeActivity.this);
                finish();
            }
        });
        if (classifyName != null && classifyName.length() > 0) {
            toolbar.setSubtitle(classifyName);
        }

        headView = new UserHomeHeadView(this);
        headView.setOnClickViewListener(this);
        adapter = new UserHomeRecycleViewAdapter(this);
        // The header takes adapter position 0, which is why the span lookup below gives that
        // position the full row.
        adapter.setHeaderView(headView);
        // Starting with an empty list lets loadData see isEmpty() and show the loading layout on
        // first open.
        adapter.setItems(new ArrayList<UserHomeImageBean>());
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header row spans the three columns.
                return position == 0 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new UserHomeRecycleViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String novletyId) {
                ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                        .withString("freshId", novletyId)
                        .withInt("type", 1)
                        .navigation();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Loads the next page only while scrolling down, with no load running and more
                // posts expected, once the last item is visible. itemCount includes the header, so
                // with a header and 18 posts (19 items) the load starts when position 18 shows.
                if (dy > 0 && canLoad && hasMore
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    loadData(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load is already running, or without network, just stops the
                // spinner. The toast appears only for the missing network.
                if (canLoad && NetworkUtils.isNetworkAvailable(UserHomeActivity.this)) {
                    loadData(true);
                } else {
                    if (!NetworkUtils.isNetworkAvailable(UserHomeActivity.this)) {
                        ToastUtil.showNoNetwork(UserHomeActivity.this);
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // The owner gets no chat button and no menu.
        chatView.setVisibility(isMine ? View.GONE : View.VISIBLE);
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat starts only when LoginHelper.isLoggedIn returns true.
                if (LoginHelper.isLoggedIn(UserHomeActivity.this)) {
                    startChat();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The owner's page inflates no menu, so onMenuClick is reached only on other users' pages.
        if (!isMine) {
            getMenuInflater().inflate(R.menu.menu_user_home, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that onMenuClick does not recognise go to the base class.
        return onMenuClick(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    private boolean onMenuClick(int itemId) {
        if (itemId == R.id.userHomeRemark) {
            if (LoginHelper.isLoggedIn(this)) {
                showRemarkDialog();
            }
            // Each of the three items reports itself handled even when the login check fails, so
            // the base class never sees them.
            return true;
        } else if (itemId == R.id.userHomeBlack) {
            if (LoginHelper.isLoggedIn(this)) {
                showBlackListDialog();
            }
            return true;
        } else if (itemId == R.id.userHomeReport) {
            if (LoginHelper.isLoggedIn(this)) {
                ARouter.getInstance().build("/main/ReportActivity")
                        .withString("otherId", otherId)
                        .withString("ActivityType", "1")
                        .navigation();
            }
            return true;
        }
        return false;
    }

    /**
     * Loads the profile and one page of posts. A first load (refresh) shows the cached copies
     * first and replaces the grid; a later one appends the page after the stored cursor.
     */
    private void loadData(final boolean refresh) {
        // Without a user id there is nothing to fetch, and canLoad stays true.
        if (otherId == null || otherId.length() == 0) {
            return;
        }
        // Cleared before the async work starts; endLoad sets it back on completion or error. This
        // flag is what stops the scroll listener from firing a second load.
        canLoad = false;
        // The full-screen loading layout appears only for a refresh with an empty grid. Once posts
        // are shown, the swipe spinner is the only indicator.
        if (refresh && adapter != null && adapter.getItems().isEmpty() && loadLayout != null) {
            loadLayout.setVisibility(View.VISIBLE);
        }
        final String myId = PreferenceUtils.getString3(this, "userId");
        final String token = PreferenceUtils.getString3(this, "access_token");
        // Each emitted Object[] holds the profile or null at 0, a page list at 1, and a Boolean at
        // 2 that tells the subscriber to replace (TRUE) or append (FALSE). Server refreshes also
        // put the result code at 3.
        Flowable.create(new FlowableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(FlowableEmitter<Object[]> emitter) throws Exception {
                if (refresh) {
                    UserInfoRepository.getInstance().init(getApplicationContext(), myId);
                    UserInfoTableBean cached = NoveltyInfoDataManager.loadUserInfoFromCache(otherId);
                    List<UserHomeImageBean> cachedList = NoveltyInfoDataManager.loadPersonFreshFromCache(otherId);
                    // Cached data is emitted only when there is some, so a first visit with an
                    // empty cache goes straight to the network.
                    if (cached != null || (cachedList != null && cachedList.size() > 0)) {
                        emitter.onNext(new Object[]{cached, cachedList, Boolean.TRUE});
                    }
                    if (NetworkUtils.isNetworkAvailable(UserHomeActivity.this)) {
                        UserInfoTableBean remote = NoveltyInfoDataManager.fetchUserInfo(myId, otherId, token);
                        // lastResultCode is read right after fetchUserInfo and before the list
                        // call, so it holds the profile request's code.
                        String code = NoveltyInfoDataManager.lastResultCode;
                        List<UserHomeImageBean> page = NoveltyInfoDataManager.fetchPersonFreshList(myId, otherId, "", PAGE_SIZE, token);
                        // The profile carries no post count; the list answer does.
                        remote.setNoveltyNum(String.valueOf(NoveltyInfoDataManager.getFreshTotalCount()));
                        // The server profile is used only with code "0"; otherwise that slot is
                        // null and the cached header stays. The page is applied either way.
                        emitter.onNext(new Object[]{"0".equals(code) ? remote : null, page, Boolean.TRUE, code});
                    }
                } else {
                    // The paging cursor is read from CacheUtil under myId + otherId + "user_home".
                    // With none stored, nothing is emitted and the load simply completes.
                    String cursor = CacheUtil.getInstance().getString(myId + otherId + "user_home");
                    if (cursor != null && cursor.length() > 0) {
                        List<UserHomeImageBean> page = NoveltyInfoDataManager.fetchPersonFreshList(myId, otherId, cursor, PAGE_SIZE, token);
                        emitter.onNext(new Object[]{null, page, Boolean.FALSE});
                    }
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object[]>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void accept(Object[] result) throws Exception {
                        // Only server refreshes carry a fourth slot, and code "1008" shows the
                        // user-missing toast.
                        if (result.length > 3 && "1008".equals(result[3])) {
                            ToastUtil.showShort(UserHomeActivity.this, "该用户不存在");
                        }
                        if (result[0] != null) {
                            bindUserInfo((UserInfoTableBean) result[0]);
                        }
                        List<UserHomeImageBean> page = (List<UserHomeImageBean>) result[1];
                        if (page != null && adapter != null) {
                            // A refresh can emit twice, so the grid is replaced first with the
                            // cached page and then with the server page, and hasMore ends up
                            // reflecting the last one.
                            if ((Boolean) result[2]) {
                                // A copy is stored so later appends and receiver removals do not
                                // touch the emitted list.
                                adapter.setItems(new ArrayList<>(page));
                            } else {
                                adapter.getItems().addAll(page);
                            }
                            adapter.notifyDataSetChanged();
                            // A page shorter than asked for is the last one.
                            hasMore = page.size() >= PAGE_SIZE;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        endLoad();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        endLoad();
                    }
                });
    }

    /**
     * Shared end of the completion and error paths of loadData: it re-enables loading and hides
     * both indicators.
     */
    private void endLoad() {
        canLoad = true;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadLayout != null) {
            loadLayout.setVisibility(View.GONE);
        }
    }

    private void bindUserInfo(UserInfoTableBean bean) {
        // A profile missing its id gets otherId, so later saves and edits still name this user.
        if (bean.getUserId() == null) {
            bean.setUserId(otherId);
        }
        userInfo = bean;
        if (headView != null) {
            headView.setUserInfoBean(bean);
            headView.refreshView();
            String weiboName = bean.getWeiboName();
            // The row under weiboLayout shows only when the profile carries a non-empty weiboName.
            if (weiboName != null && weiboName.length() > 0) {
                headView.weiboName.setText(weiboName);
                headView.weiboLayout.setVisibility(View.VISIBLE);
            } else {
                headView.weiboLayout.setVisibility(View.GONE);
            }
        }
        if (toolbar != null) {
            toolbar.setTitle(bean.getUserName());
            // A classifyName passed in the intent wins over the one in the profile.
            String classify = classifyName != null && classifyName.length() > 0 ? classifyName : bean.getClassifyName();
            if (classify != null && classify.length() > 0) {
                toolbar.setSubtitle(classify);
            }
        }
        if (headImage != null) {
            // The small avatar is loaded at 100 by 100 and cropped into a circle, with the default
            // shape as placeholder.
            ImageLoader.builder()
                    .loadResized(headImage.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(bean.getSmallHeadUrl(), "0"), 100, 100)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .asCircle()
                    .setPlaceholder(R.drawable.user_default_image_shape)
                    .apply();
            // User types 1-3 are certified and carry the tip badge.
            String type = bean.getUserType();
            boolean certified = "1".equals(type) || "2".equals(type) || "3".equals(type);
            if (certified) {
                // The tip size is set only when the tip will show. setTipVisible then hides it for
                // any other user type, including null.
                headImage.setTipSize(DisplayUtil.dpToPx(this, 10.0F));
            }
            headImage.setTipVisible(certified);
        }
    }

    // ------------------------------ header clicks ------------------------------

    @Override
    public void onAddTipClick(String flag, String type) {
        if ("1".equals(flag)) {
            // The owner's button edits the profile.
            if (userInfo != null && LoginHelper.isLoggedIn(this)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("userInfoTableBean", userInfo);
                bundle.putString("token", PreferenceUtils.getString3(this, "access_token"));
                ARouter.getInstance().build("/SetInfo/Activity/SetInfoActivity")
                        .withBundle("data", bundle)
                        .navigation();
            }
        } else if (LoginHelper.isLoggedIn(this) && attentionFlag) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.showNoNetwork(this);
            } else if ("1".equals(type) || "3".equals(type)) {
                final MaterialDialog dialog = new MaterialDialog(this);
                dialog.setTitle("取消关注")
                        .setMessage("确定不再关注Ta吗?")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                changeAttention("2");
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                changeAttention("1");
            }
        }
    }

    @Override
    public void onSignClick() {
        openTaTagMessage(0);
    }

    @Override
    public void onAttentionClick() {
        openTaTagMessage(1);
    }

    @Override
    public void onFansClick() {
        openTaTagMessage(2);
    }

    /** type 0 tags, 1 follows, 2 fans of this user. */
    private void openTaTagMessage(int type) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ARouter.getInstance().build("/main/TaTagMessageActivity")
                    .withInt("type", type)
                    .withString("otherId", otherId)
                    .navigation();
        } else {
            ToastUtil.showNoNetwork(this);
        }
    }

    /** relation "1" follows, "2" unfollows. */
    private void changeAttention(final String relation) {
        // Cleared before the request; the success, error and completion paths each set it back.
        attentionFlag = false;
        if (headView != null && headView.getAddTip() != null) {
            // The button shows a spinner until showAttentionState redraws it from userInfo.
            headView.getAddTip().showProgress();
        }
        final String myId = PreferenceUtils.getString3(this, "userId");
        final String token = PreferenceUtils.getString3(this, "access_token");
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> emitter) throws Exception {
                // The reply array is read as [code, new attention type, new fans count]; a count
                // of "-1" is never applied.
                emitter.onNext(NoveltyInfoDataManager.updateAttention(myId, otherId, token, relation));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] result) throws Exception {
                        if ("0".equals(result[0])) {
                            if ("1".equals(relation)) {
                                EmptyHelper.doNothing(UserHomeActivity.this, "关注");
                            }
                            if (userInfo != null) {
                                userInfo.setAttentionType(result[1]);
                                if (!"-1".equals(result[2])) {
                                    userInfo.setFaceNum(result[2]);
                                }
                                UserInfoRepository.getInstance().saveUserInfo(userInfo);
                            }
                            if (headView != null && !"-1".equals(result[2])) {
                                headView.setFaceNum(result[2]);
                            }
                            // Types "1" and "3" are the followed states, matching the check in
                            // onAddTipClick. The broadcasts tell other screens the new relation
                            // and move the follow count by one in either direction.
                            boolean followed = "1".equals(result[1]) || "3".equals(result[1]);
                            sendBroadcast(new Intent("ATTENTION_CHANGED")
                                    .putExtra("type", followed ? 1 : 0)
                                    .putExtra("userId", otherId)
                                    .putExtra("relation", result[1]));
                            sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED")
                                    .putExtra("follows", followed ? 1 : -1));
                        } else if ("1019".equals(result[0])) {
                            ToastUtil.showShort(UserHomeActivity.this, "对方已设置黑名单,无法关注");
                        } else if ("1018".equals(result[0]) || "1020".equals(result[0])) {
                            ToastUtil.showShort(UserHomeActivity.this, "你已设置黑名单,无法关注");
                        } else if ("1031".equals(result[0])) {
                            ToastUtil.showShort(UserHomeActivity.this, "关注的人数达到上限");
                        } else {
                            ToastUtil.showShort(UserHomeActivity.this, "请求失败");
                        }
                        // Success or failure, the button is redrawn from userInfo, which only
                        // success changed, so a failed request shows the old state again.
                        showAttentionState();
                        attentionFlag = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showAttentionState();
                        attentionFlag = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        attentionFlag = true;
                    }
                });
    }

    private void showAttentionState() {
        if (headView != null) {
            // Without a loaded profile the button is drawn as type "0".
            headView.setAttentionType(userInfo != null ? userInfo.getAttentionType() : "0");
        }
    }

    // ------------------------------ chat, remark, blacklist ------------------------------

    private void startChat() {
        // Chat needs the profile for the other account id, so it does nothing until a profile has
        // loaded.
        if (userInfo == null) {
            return;
        }
        String otherAccId = userInfo.getYxId();
        // The account id is rejected when it is null, empty, or the text "null" in any case.
        if (otherAccId == null || otherAccId.length() == 0 || "null".equalsIgnoreCase(otherAccId)) {
            ToastUtil.showShort(this, "对方当前状态无法发起聊天");
            return;
        }
        // Opens the chat with that contact's last message, from which it loads the history.
        ImSessionManager.sendMessage(
                otherId,
                otherAccId,
                ImageUrlSuffix.appendAvatarShowSuffix(userInfo.getSmallHeadUrl(), "0"),
                userInfo.getUserType(),
                userInfo.getUserName(),
                PreferenceUtils.getString3(this, "userId"),
                PreferenceUtils.getString3(this, "user_head_url"),
                PreferenceUtils.getString3(this, "user_type"),
                PreferenceUtils.getString3(this, "acc_id"));
    }

    private void showRemarkDialog() {
        final EditText input = new EditText(this);
        input.setHint("备注名");
        input.setSingleLine(true);
        // Limits the remark to 16 characters. The field is pre-filled with the name currently
        // shown, with the cursor at its end.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        if (userInfo != null && userInfo.getUserName() != null) {
            input.setText(userInfo.getUserName());
            input.setSelection(input.getText().length());
        }
        new AlertDialog.Builder(this)
                .setTitle("修改备注")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so input of only spaces becomes an empty remark.
                        updateRemark(input.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void updateRemark(final String remark) {
        final String myId = PreferenceUtils.getString3(this, "userId");
        final String token = PreferenceUtils.getString3(this, "access_token");
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> emitter) throws Exception {
                String code = NoveltyInfoDataManager.updateRemark(myId, otherId, token, remark);
                // lastNickName is read on the same io thread right after updateRemark returns.
                emitter.onNext(new String[]{code, NoveltyInfoDataManager.lastNickName});
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] result) throws Exception {
                        if ("0".equals(result[0])) {
                            // The answer carries the name to show: the remark, or the nickname
                            // when the remark was cleared.
                            String shown = result[1] != null && result[1].length() > 0 ? result[1] : remark;
                            if (userInfo != null) {
                                userInfo.setUserName(shown);
                                UserInfoRepository.getInstance().saveUserInfo(userInfo);
                            }
                            if (headView != null) {
                                headView.setUserName(shown);
                            }
                            if (toolbar != null) {
                                toolbar.setTitle(shown);
                            }
                            // The broadcast tells other screens the name now shown for this user.
                            sendBroadcast(new Intent("RemarkUserName")
                                    .putExtra("userId", otherId)
                                    .putExtra("remark", shown));
                            ToastUtil.showShort(UserHomeActivity.this, "备注修改成功");
                        } else {
                            ToastUtil.showShort(UserHomeActivity.this, "备注修改失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void showBlackListDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("加入黑名单")
                .setMessage("加入黑名单后,你们将互相取消关注,且对方无法关注你")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        addToBlackList();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    private void addToBlackList() {
        final String myId = PreferenceUtils.getString3(this, "userId");
        final String token = PreferenceUtils.getString3(this, "access_token");
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                String body = NoveltyInfoDataManager.addToBlackList("UserHomeActivity_addBlackList", myId, token, otherId);
                // "-100" is both the request's failure reply and the default when the JSON has no
                // code, so either case ends in the failure toast. Unparsable JSON throws and
                // reaches the error consumer, which shows the same toast.
                String code = "-100";
                if (!"-100".equals(body)) {
                    JSONObject object = new JSONObject(body);
                    code = object.optString("code", "-100");
                }
                emitter.onNext(code);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String code) throws Exception {
                        if ("0".equals(code)) {
                            ToastUtil.showShort(UserHomeActivity.this, "已加入黑名单");
                            // Blacklisting ends the follow both ways.
                            if (userInfo != null) {
                                // Attention type "0" is the not-following state, and the same
                                // value goes out in the broadcast so screens showing this user can
                                // update.
                                userInfo.setAttentionType("0");
                                UserInfoRepository.getInstance().saveUserInfo(userInfo);
                            }
                            showAttentionState();
                            sendBroadcast(new Intent("ATTENTION_CHANGED")
                                    .putExtra("type", 0)
                                    .putExtra("userId", otherId)
                                    .putExtra("relation", "0"));
                        } else {
                            ToastUtil.showShort(UserHomeActivity.this, "加入黑名单失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtil.showShort(UserHomeActivity.this, "加入黑名单失败");
                    }
                });
    }

    /**
     * Keeps the page in step with changes made elsewhere: a deleted post leaves the grid, a new
     * signature shows on the owner's page, and a follow change on this user updates the button.
     */
    private class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("deleteFreshSuccess".equals(action)) {
                String freshId = intent.getStringExtra("freshId");
                if (adapter != null && freshId != null) {
                    // Only the first post with that id is removed, and the header's count drops by
                    // one for it.
                    Iterator<UserHomeImageBean> it = adapter.getItems().iterator();
                    while (it.hasNext()) {
                        if (freshId.equals(it.next().getNoveltyId())) {
                            it.remove();
                            adapter.notifyDataSetChanged();
                            if (headView != null) {
                                headView.decreaseNoveltyNum();
                            }
                            break;
                        }
                    }
                }
            } else if ("UPDATE_SLOGAN_SUCCESS".equals(action)) {
                // Applied only on the viewer's own page, and only once a profile has loaded.
                if (isMine && headView != null && userInfo != null) {
                    headView.updateSignMessage(intent.getStringExtra("slogan"));
                }
            } else if ("ATTENTION_CHANGED".equals(action)) {
                String relation = intent.getStringExtra("relation");
                // Only events about this user that carry a relation are applied.
                if (otherId != null && otherId.equals(intent.getStringExtra("userId")) && relation != null) {
                    if (userInfo != null) {
                        userInfo.setAttentionType(relation);
                    }
                    // On the owner's page only userInfo takes the relation; the header is left
                    // unchanged.
                    if (headView != null && !isMine) {
                        headView.setAttentionType(relation);
                    }
                }
            }
        }
    }
}
