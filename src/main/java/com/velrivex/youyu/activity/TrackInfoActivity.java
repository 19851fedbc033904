/*
 * Shows the detail screen for one track: a collapsing header with its cover and name, a collect
 * button with a count, and a two-column staggered list of novelty items posted there. The id comes
 * from the launch extra or saved state. loadTrack and refreshFresh fetch the detail and the first
 * page on an io thread, keep them in fields, and emit string tags that the main thread uses to
 * bind them. loadMoreFresh appends pages using a cached cursor. The flags canRefresh, canLoadMore
 * and collectEnabled block overlapping requests, and a broadcast receiver reacts to login,
 * publish, delete and like events from other screens. The share panel sends the track to WeChat,
 * QQ or Weibo and stores a JSON share record in preferences.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.api.NoveltySendHelper;
import com.velrivex.youyu.adapter.TopicRecyclerViewAdapter;
import com.velrivex.youyu.app.loginandregister.ShareAppChecker;
import com.velrivex.youyu.app.loginandregister.ShareHelper;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.ShareInfoBean;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.fragment.DividerGridItemDecoration;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ShowImageView;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.ShareView;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.TopAssistTextView;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.view.TrackInfoHeaderView;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

/**
 * Other screens open this activity through this ARouter path and pass the track id as the
 * "printfootId" string extra, which onCreate reads when there is no saved state.
 */
@Route(path = "/main/TrackInfoActivity")
public class TrackInfoActivity extends MainBaseActivity implements View.OnClickListener {
    private TextView collapsedTitleView;   // AppBarLayout折叠时显示的标题view
    private TextView nameView;
    /**
     * Sized in loadTrack to the screen width at a 750:320 ratio, given the cover URLs when they
     * exist, and released in releaseViews.
     */
    private ShowImageView coverView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * Null until onCreateOptionsMenu runs, so the offset listener checks it before changing the
     * share icon for the collapsed or expanded state.
     */
    private MenuItem shareMenuItem;
    private RecyclerView recyclerView;
    /**
     * Overlay made visible when the track-deleted broadcast arrives, just before the screen closes
     * itself.
     */
    private FrameLayout deleteLayout;
    private LinearLayout loveLayout;   //收藏的布局
    private LinearLayout goLayout;    //  GO的布局
    private ImageView loveIcon;  //收藏图标
    private TextView loveNumView;
    private ShareView shareView;
    /**
     * Its TrackBean is what the collect logic reads and writes: onClick, the handler and
     * updateCollect all flip its collect flag and adjust its collect count, and the share panel
     * takes the cover URL from it.
     */
    private TrackInfoHeaderView headerHolder;
    private TopicRecyclerViewAdapter adapter;
    /**
     * Written on the io thread by loadTrack and refreshFresh, then read on the main thread after
     * the "trackInfo" tag arrives. openPublish reads it too and does nothing while it is still
     * null.
     */
    private TrackBean track;     //足迹的信息
    /**
     * Every request is keyed by this id. While it is null, loadTrack, refreshFresh and
     * loadMoreFresh return without doing anything.
     */
    private String footId;
    /**
     * Taken from the loaded track and saved across recreation. The toolbar shows it as the title
     * only when the app bar is fully collapsed and the name is not empty.
     */
    private String trackName;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Latest first page from the server, written on the io thread and handed to the adapter on the
     * main thread.
     */
    private List<NoveltyTableBean> noveltyList;
    /**
     * Set to false when a refreshFresh request starts and back to true on completion or error, so
     * a pull-to-refresh during a running refresh is ignored.
     */
    private boolean canRefresh = true;
    /**
     * Same guard for loadMoreFresh: a scroll to the end while a page is loading does not start a
     * second request.
     */
    private boolean canLoadMore = true;
    private boolean collectEnabled = true;       //是否能发送收藏请求
    /**
     * Set only by tapping the collect button while logged out. onStart clears it if the user is
     * still not logged in, and handler message 1 uses it up after the next refresh completes.
     */
    private boolean pendingLoginCollect = false; //是否登录之后执行收藏。
    private Boolean toolbarCollapsed;            //the collapsed state the toolbar is styled for (null: not yet)
    /**
     * Share record with the user id and content type filled at creation. Each share option sets
     * the platform and track id, then stores it as JSON.
     */
    private ShareInfoBean shareInfo;
    /**
     * Banner that shows publish progress, success or failure driven by the receiver's broadcasts.
     * It can be null after releaseViews, hence the checks.
     */
    private TopAssistTextView tipView;
    /**
     * Created and registered in onCreate and unregistered in releaseViews. Nulling it after
     * unregistering prevents a second unregister call.
     */
    private BroadcastReceiver receiver;

    /**
     * Runs the deferred collect on the main thread after a refresh. It holds the activity only
     * through a soft reference, so a message still queued does not keep a finished activity
     * reachable.
     */
    static class ActivityHandler extends Handler {
        private SoftReference<TrackInfoActivity> activityRef;

        private ActivityHandler(TrackInfoActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference can be cleared once the activity is collected. A message that arrives
            // after that is dropped.
            final TrackInfoActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                // Message 1 is sent only from refreshFresh's completion action, so the check below
                // runs once per finished refresh.
                case 1: {
                    if (activity.headerHolder != null) {
                        // 只有登录前点过收藏时才在刷新后执行收藏
                        if (activity.collectEnabled && activity.pendingLoginCollect) {
                            // The flag is cleared before the network check, so if the device is
                            // offline the pending collect is dropped after the toast and not
                            // retried.
                            activity.pendingLoginCollect = false;
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                // A track that is already collected is left alone, so logging in
                                // never turns a pending collect into an uncollect.
                                final boolean alreadyCollected = activity.headerHolder.getTrackBean().isCollect();
                                if (!alreadyCollected) {
                                    // The local flag flips before the request is sent, the same
                                    // order as onClick. updateCollect's error consumer restores it
                                    // if the request fails.
                                    activity.headerHolder.getTrackBean().setCollect(true);
                                    activity.updateCollect(activity.footId, "1");
                                }
                            } else {
                                ToastUtil.showNoNetwork(activity);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Created at field initialisation on the main thread, so its messages run on the main looper.
     */
    private ActivityHandler handler = new ActivityHandler(this);    //软引用的Handler

    /**
     * Content type from the last publish-state broadcast that carried one. It is kept across
     * recreation and decides which pending upload the retry dialog resends.
     */
    private String contentType;

    /**
     * Inner, non-static receiver, so it reaches the activity's fields directly. Its callbacks run
     * on the main thread because it is registered without a scheduler.
     */
    private class TrackActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // After login the track and first page are reloaded. Because the refresh's completion
            // posts handler message 1, a collect tapped while logged out is carried out at that
            // point.
            if ("login_To_Main".equals(action)) {  //登录后返回的广播
                refreshFresh();
            } else if ("fresh_save_success".equals(action)) {  //新鲜事保存成功的广播
                if (tipView != null) {
                    tipView.showText("新鲜事发布中...");
                }
            } else if ("INTENT_TRACK_IS_DELETE".equals(action)) { //足迹被删除后关闭界面
                // Shows the deleted overlay at once, then the delayed runnable closes the screen.
                deleteLayout.setVisibility(View.VISIBLE);
                // onReceive runs on the main thread, so this Handler uses the main looper. The
                // screen finishes 1500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrackInfoActivity.this.finish();
                    }
                }, 1500);
            }else if ("deleteFreshSuccess".equals(action)) {  //删除后更新界面
                // Id of the novelty item deleted elsewhere. Without it the list is left unchanged.
                String freshId = intent.getStringExtra("freshId");
                if (freshId != null) {
                    if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
                        // Removing through the iterator avoids a concurrent-modification failure
                        // while scanning. Every matching item is removed, with one
                        // notifyDataSetChanged per removal.
                        Iterator<NoveltyTableBean> it = adapter.getItems().iterator();
                        while (it.hasNext()) {
                            NoveltyTableBean noveltyInfo = it.next();
                            if (freshId.equals(noveltyInfo.getNoveltyId())) {
                                it.remove();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if ("ImageAndFreshSendState".equals(action)) {
                // "0" is treated as success. Any other value, including a missing state, takes the
                // failure branch with the retry dialog.
                final String sendState = intent.getStringExtra("state");
                final String uuid = intent.getStringExtra("uuid");
                // A broadcast without a content type keeps the earlier value, so a later failure
                // can still be retried with it.
                if (intent.getStringExtra("contentType") != null) {
                    TrackInfoActivity.this.contentType = intent.getStringExtra("contentType");
                }
                if ("0".equals(sendState)) {  //发送成功
                    if (tipView != null) {
                        tipView.showTemporarily("新鲜事发布成功");
                    }
                    // Reloads detail and first page so the newly posted item appears. The refresh
                    // also carries out any pending collect.
                    refreshFresh();
                } else {    //发送失败，给出一个提示重新发送的对话框
                    if (tipView != null) {
                        tipView.hide();
                    }
                    // Both buttons get empty labels here. Dismissing with the negative button
                    // leaves the failed upload untouched.
                    final MaterialDialog dialog = new MaterialDialog(TrackInfoActivity.this);
                    dialog.setTitle("").setMessage("由于网络等原因导致上传失败，是否再次上传?").setPositiveButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // "1" resends pending images and "2" a pending novelty for the
                            // broadcast's uuid. Any other non-empty type only shows the progress
                            // tip, and a null or empty type shows the toast instead.
                            if (TrackInfoActivity.this.contentType != null && TrackInfoActivity.this.contentType.length() > 0){
                                if(TrackInfoActivity.this.contentType.equals("1")){
                                    NoveltySendHelper.sendPendingImages(TrackInfoActivity.this, uuid);
                                }else if(TrackInfoActivity.this.contentType.equals("2")){
                                    NoveltySendHelper.sendPendingNovelty(TrackInfoActivity.this,uuid);
                                }
                                if (tipView != null) {
                                    tipView.showText("新鲜事发布中...");
                                }
                            }else{
                                ToastUtil.showShort(TrackInfoActivity.this,"");
                            }
                        }
                    }).setNegativeButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            } else if ("NoveltyFlagChanged".equals(action)) {
                // The liked item's id is read from the same "freshId" extra that the delete
                // broadcast uses.
                final String noveltyId = intent.getStringExtra("freshId");
                markFabulous(noveltyId);
            }
        }
    }

    /**
     * Views must be found before the share panel, listeners and loaders use them, so initViews
     * runs first. loadTrack's results arrive later on the main thread, after initListeners and
     * setShareListener have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreation path: footId, contentType, trackName and the pending-login collect flag come
        // from the bundle, not from the launch intent.
        if (savedInstanceState != null) {
            footId = savedInstanceState.getString("printFootId");
            contentType = savedInstanceState.getString("mContentType");
            trackName = savedInstanceState.getString("trackName");
            // No request of the previous instance runs in this one, so these guards start true.
            canRefresh = true;
            canLoadMore = true;
            collectEnabled = true;
            pendingLoginCollect = savedInstanceState.getBoolean("isLoginCollect");
        } else {
            // The launch extra key is "printfootId", while the saved-state key is "printFootId".
            // Each key must stay in step with its own counterpart in onSaveInstanceState or with
            // the screens that launch this one.
            footId = getIntent().getStringExtra("printfootId"); //足迹的id
        }

        setContentView(R.layout.activity_track_info);
        StatusBarHelper.setStatusBar(this);
        // Registered before the views exist. Receiver callbacks run on the main thread, so none
        // can run before onCreate returns.
        receiver = new TrackActionReceiver();//注册广播
        registerReceivers();

        initViews();
        initShareInfo();
        // Must follow initViews, which assigns shareView. Without that, both this call and
        // setShareListener would hit a null field.
        shareView.setState(5);//设置分享布局的显示的样式状态。
        loadTrack();
        initListeners();//设置监听器
        setShareListener();
    }

    /**
     * The keys written here must match the names onCreate reads in its restore branch, such as
     * "printFootId", "mContentType", "trackName" and "isLoginCollect".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("printFootId", footId);
        outState.putString("mContentType", contentType);
        outState.putString("trackName", trackName);
        outState.putBoolean("newFlag", canRefresh);
        outState.putBoolean("flag", canLoadMore);
        outState.putBoolean("collectFlag", collectEnabled);
        outState.putBoolean("isLoginCollect", pendingLoginCollect);
    }


    /**
     * If the user returns, for example from the login screen, without being logged in according to
     * the "checkIsLogin" preference, the pending collect is dropped, so a later refresh will not
     * collect.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!PreferenceUtils.getBoolean2(this, "checkIsLogin")) {
            pendingLoginCollect = false;
        }
    }

    /**
     * Release happens after super.onDestroy(), so the receiver stays registered until the very end
     * of the lifecycle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();//释放资源
    }

    /**
     * Releases the cover and header resources, unregisters the receiver and nulls the fields.
     * Async callbacks that arrive after destroy then meet the null checks in loadTrack,
     * refreshFresh, updateCollect and the listeners.
     */
    private void releaseViews() {
        if (coverView != null) {
            coverView.release();
            coverView = null;
        }
        collapsedTitleView = null;
        nameView = null;
        appBarLayout = null;
        toolbar = null;
        recyclerView = null;
        loveLayout = null;
        goLayout = null;
        loveIcon = null;
        loveNumView = null;
        refreshLayout = null;
        deleteLayout = null;

        // Clearing the data fields too means an in-flight consumer that checks the adapter or
        // header skips binding instead of touching a destroyed screen.
        adapter = null;
        track = null;
        noveltyList = null;
        shareInfo = null;
        footId = null;
        contentType = null;

        if (headerHolder != null) {
            headerHolder.recycle();
            headerHolder = null;
        }
        if (shareView != null) {
            shareView.release();
            shareView = null;
        }

        if (tipView != null) {
            tipView.clearAnimation();
            tipView = null;
        }
        // Unregistered here exactly once. registerReceivers runs only from onCreate, so the pair
        // stays balanced.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menus, menu);
        // The share item is stored so the offset listener can switch its icon between the white
        // and the dark version.
        shareMenuItem = menu.findItem(R.id.menusBlack);
        shareMenuItem.setVisible(true);
        toolbarCollapsed = null;    //the new menu item takes the toolbar's style at the next layout
        return true;
    }

    /**
     * toolbar分享按钮的点击事件处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here, by opening the share panel. The call still falls
        // through to super so other items keep their default handling.
        switch (item.getItemId()) {
            case R.id.menusBlack:
                shareView.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every view, sets up the toolbar as the action bar, and builds the list with its
     * header. The header must be set on the adapter before the adapter is attached to the list.
     */
    private void initViews() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        collapsedTitleView = (TextView) findViewById(R.id.changeView);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        coverView = (ShowImageView) findViewById(R.id.sivTrack);
        nameView = (TextView) findViewById(R.id.tvTrackName);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.rvTrack);
        deleteLayout = (FrameLayout) findViewById(R.id.flDelete);

        loveLayout = (LinearLayout) findViewById(R.id.llLove);
        goLayout = (LinearLayout) findViewById(R.id.llGo);
        loveIcon = (ImageView) findViewById(R.id.ivLove);
        loveNumView = (TextView) findViewById(R.id.tvLoveNum);
        shareView = (ShareView) findViewById(R.id.shareView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        tipView = (TopAssistTextView) findViewById(R.id.tv_tip_assist);

        // A single space keeps the collapsing layout from showing its own large title. The name is
        // shown through nameView and collapsedTitleView instead.
        collapsingToolbar.setTitle(" "); //折叠布局的标题设置为空

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //为使用者设置向上的操作箭头
        }
        // The toolbar's back arrow closes the screen directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {    //toolbar左上方的返回操作处理
            @Override
            public void onClick(View view) {
                TrackInfoActivity.this.finish();
            }
        });
        adapter = new TopicRecyclerViewAdapter(this);
        adapter.setUseFreshContent(false);
        // Two columns of variable-height cells laid out vertically, which is why the scroll logic
        // works with per-span position arrays.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        recyclerView.setPadding(0, 0, 0, 0);
        // The header view's TrackBean stays empty until loadTrack binds the loaded track. Code
        // that reads getTrackBean() before then sees whatever the header starts with.
        headerHolder = new TrackInfoHeaderView(this);
        adapter.setHeaderView(headerHolder.rootView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 分享数据的初始化
     */

    private void initShareInfo() {
        // Read once at creation, so a user who logs in later still shares with the id read here in
        // the JSON record. The share call itself uses the login state checked at share time.
        final String userId = PreferenceUtils.getString3(this, "userId");
        shareInfo = new ShareInfoBean();
        shareInfo.setUserId(userId);
        shareInfo.setContentType("5");
        shareInfo.setUserType("");
    }

    /**
     * Wires the collect and GO buttons, item and avatar taps, pull-to-refresh, load-more on
     * scroll, and the toolbar restyle on collapse. It must run after initViews because every
     * listener targets a view found there.
     */
    private void initListeners() {
        loveLayout.setOnClickListener(this);
        goLayout.setOnClickListener(this);

        if (adapter != null) {
            adapter.setListener(new TopicRecyclerViewAdapter.OnTopicActionListener() { //点击item 进入到新鲜事的详情界面
                @Override
                public void onItemClick(NoveltyTableBean bean) {
                    if (bean != null) {
                        if (NetworkUtils.isNetworkAvailable(TrackInfoActivity.this)) {
                            // Items whose send state is "1" are not opened. Every other item opens
                            // the novelty detail screen with its id and type 1.
                            if (!"1".equals(bean.getSendState())) {
                                ARouter.getInstance()
                                        .build("/main/AwesomeMomentsActivity")
                                        .withString("freshId", bean.getNoveltyId())
                                        .withInt("type", 1)
                                        .navigation();
                            }
                        } else {
                            ToastUtil.showNoNetwork(TrackInfoActivity.this);
                        }
                    }
                }

                @Override
                public void onUserClick(String userId) {//点击用户头像进入用户的主界面
                    // Avatar taps open the user's home screen only for a non-empty user id and
                    // only when the network is available.
                    if (AppUtil.allNotEmpty(userId)) {
                        if (NetworkUtils.isNetworkAvailable(TrackInfoActivity.this)) {
                            ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", userId).navigation();
                        } else {
                            ToastUtil.showNoNetwork(TrackInfoActivity.this);
                        }
                    }
                }
            });
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // While a refresh is running the gesture is ignored without stopping the
                    // spinner. The running refresh clears the spinner when it finishes.
                    if (canRefresh) {
                        if (NetworkUtils.isNetworkAvailable(TrackInfoActivity.this)) {
                            refreshFresh();
                        } else {
                            ToastUtil.showNoNetwork(TrackInfoActivity.this);
                            // No request started, so the spinner is stopped here, because no
                            // completion callback will do it.
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            });
        }

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    // Only checked once scrolling stops, so a fling triggers at most one load-more
                    // check when it settles.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // findLastVisibleItemPositions fills one slot per column. AppUtil.maxOf
                        // reduces these slots to the single position compared below.
                        final int lastVisibleItemPosition = AppUtil.maxOf(layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]));
                        // Load-more starts only when that position is the layout manager's last
                        // index. For example, with 21 items it fires when the position is 20.
                        if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                            if (canLoadMore) {
                                if (NetworkUtils.isNetworkAvailable(TrackInfoActivity.this)) {
                                    loadMoreFresh();
                                } else {
                                    ToastUtil.showNoNetwork(TrackInfoActivity.this);
                                }
                            }
                        }
                        // The first slot is the first column's first visible position. When it is
                        // 0 the list is back at the top, and the staggered spans are reassigned to
                        // close gaps left by items of changed height.
                        final int[] positions = layoutManager.findFirstVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                        if (positions != null && positions[0] == 0) {
                            //这里是滑倒列表顶部, need to fix layout
                            layoutManager.invalidateSpanAssignments();
                        }
                    }
                }
            });
        }

        // Keeps pull-to-refresh and the toolbar style in step with how far the app bar is
        // collapsed.
        if (appBarLayout != null) {//通过appBarLayout的滑动的高度进行对应的处理操作
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (refreshLayout != null) {
                        // The offset is 0 only when the app bar is fully expanded, so the refresh
                        // gesture cannot start while the header is partly collapsed.
                        refreshLayout.setEnabled(verticalOffset == 0);
                    }
                    // Called on every layout pass: the toolbar is restyled only when the state flips,
                    // since restyling it requests another layout.
                    final boolean collapsed = Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange();
                    // Because toolbarCollapsed starts null and is reset to null when the menu is
                    // created, the first call after either point always applies a style.
                    if (Boolean.valueOf(collapsed).equals(toolbarCollapsed)) {
                        return;
                    }
                    toolbarCollapsed = collapsed;
                    if (collapsed) {    //AppBarLayout完全折叠时显示标题
                        if (collapsedTitleView != null) {
                            collapsedTitleView.setVisibility(View.VISIBLE);
                        }

                        if (toolbar != null) {  //动态设置标题的处理
                            // An empty or missing name leaves the earlier toolbar title in place
                            // when collapsing.
                            if (AppUtil.allNotEmpty(trackName)) {
                                toolbar.setTitle(trackName);
                            }

                            if (shareMenuItem != null) {    //设置折叠时menu的样式
                                shareMenuItem.setIcon(R.mipmap.share_novelty);
                            }
                            toolbar.setNavigationIcon(R.mipmap.ic_757575_back_24dp);    //设置导航icon的样式
                        }
                    } else {
                        //不显示折叠标题
                        if (collapsedTitleView.getVisibility() == View.VISIBLE) {
                            collapsedTitleView.setVisibility(View.GONE);
                        }

                        if (toolbar != null) {
                            toolbar.setTitle("");
                            if (shareMenuItem != null) {
                                shareMenuItem.setIcon(R.mipmap.white_share);
                            }
                            toolbar.setNavigationIcon(R.mipmap.ic_white_back_24dp);
                        }
                    }
                }
            });
        }
    }

    /**
     * view的点击事件的监听处理
     */
    @Override
    public void onClick(View view) {
        // Collect toggles the TrackBean's flag and sends the matching request. GO opens the image
        // publish screen.
        switch (view.getId()) {
            case R.id.llLove: {
                // Login here is checked through LoginHelper, while the requests and the handler
                // read the "checkIsLogin" preference.
                final boolean isLoggedIn = LoginHelper.isLoggedIn(this);
                if (isLoggedIn) {
                    if (headerHolder != null) {
                        // While a collect request is running, collectEnabled is false and taps are
                        // ignored, so two requests cannot run at once.
                        if (collectEnabled) {
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                // To uncollect, the request is queued and then the flag is
                                // cleared. To collect, the flag is set first. In both cases the
                                // flag changes on the main thread before any result arrives.
                                final boolean alreadyCollected = headerHolder.getTrackBean().isCollect();
                                if (alreadyCollected) {
                                    updateCollect(footId, "2"); //取消收藏
                                    headerHolder.getTrackBean().setCollect(false);
                                } else {
                                    headerHolder.getTrackBean().setCollect(true);   //收藏
                                    updateCollect(footId, "1");
                                }
                            } else {
                                ToastUtil.showNoNetwork(this);
                            }
                        }
                    }
                } else {
                    // Nothing is sent now. The collect runs after the login broadcast triggers a
                    // refresh, and only if the track is not already collected by then.
                    pendingLoginCollect = true;
                }
                break;
            }


            case R.id.llGo: {   //GO的处理事件。
                openPublish();
                break;
            }

        }
    }

    /**
     * 加载足迹的详情
     */
    private void loadTrack() {
        // Only the first load. Its completion does not touch the spinner or the pending collect,
        // which is how it differs from refreshFresh.
        if (footId != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // A guest request sends empty user id and token, whatever is still stored in
                    // preferences.
                    String userId = PreferenceUtils.getString3(TrackInfoActivity.this, "userId");
                    String accessToken = PreferenceUtils.getString3(TrackInfoActivity.this, "access_token");
                    final boolean isLoggedIn = PreferenceUtils.getBoolean2(TrackInfoActivity.this, "checkIsLogin");
                    if (!isLoggedIn) {
                        userId = "";
                        accessToken = "";
                    }
                    final String location_Lng = PreferenceUtils.getString3(TrackInfoActivity.this, "city_lng");
                    final String location_Lat = PreferenceUtils.getString3(TrackInfoActivity.this, "city_lat");
                    // The result goes into the shared field, and only the tag crosses threads. The
                    // main-thread consumer reads track when the tag arrives.
                    track = ContentApi.loadTrackDetail(userId, accessToken, footId, location_Lng, location_Lat);
                    if (track != null) {
                        emitter.onNext("trackInfo");
                    }
                    // A null page emits no tag, so the list and the "no people go" hint stay as
                    // they are.
                    noveltyList = ContentApi.loadPrintfootFresh(footId, "1");
                    if (noveltyList != null) {
                        emitter.onNext("noveltyList");
                    }
                    // Both calls run in order on one io thread. Any exception ends the stream in
                    // the empty error consumer below, which skips anything still unsent.
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String data) throws Exception {
                    if ("trackInfo".equals(data)) {
                        if (headerHolder != null) {
                            headerHolder.bind(track);
                            final List<String> coverImgUrl = track.getCoverImgUrl();   //顶部背景图的设置处理
                            int coverWidth = ViewSizeUtil.getScreenWidth(TrackInfoActivity.this);
                            // The height is the width times 320 divided by 750, using integer
                            // division. For example, a width of 1080 gives a height of 460.
                            ViewSizeUtil.setSize(coverView, coverWidth, coverWidth * 320 / 750);
                            if (coverImgUrl != null && coverImgUrl.size() > 0) {
                                coverView.setData(coverImgUrl);
                            }
                            trackName = track.getName();
                            if (AppUtil.allNotEmpty(trackName)) {
                                nameView.setText(trackName);
                                collapsedTitleView.setText(trackName);
                            }
                        }
                    }
                    if ("noveltyList".equals(data)) {
                        // An empty page shows the header's "no people go" hint instead of list
                        // items.
                        if (noveltyList.size() > 0) {
                            headerHolder.setNoPeopleGoVisible(false);
                            if (adapter != null) {
                                adapter.setItems(noveltyList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            headerHolder.setNoPeopleGoVisible(true);
                        }
                    } //end of if ("noveltyList".equals(data))
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            }, new Action() {
                @Override
                public void run() throws Exception {

                }
            });
        }
    }

    /**
     * 根据足迹的id 刷新列表的数据fresh
     */
    private void refreshFresh() {
        // Same two requests as loadTrack, but it replaces the list and also finishes the refresh
        // gesture. Its completion then posts handler message 1 to carry out a pending collect.
        if (footId != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // Set on the io thread when the request starts. The error consumer and the
                    // completion action both set it back to true.
                    canRefresh = false;
                    String userId = PreferenceUtils.getString3(TrackInfoActivity.this, "userId");
                    String accessToken = PreferenceUtils.getString3(TrackInfoActivity.this, "access_token");
                    final boolean isLoggedIn = PreferenceUtils.getBoolean2(TrackInfoActivity.this, "checkIsLogin");
                    if (!isLoggedIn) {
                        userId = "";
                        accessToken = "";
                    }
                    final String location_Lng = PreferenceUtils.getString3(TrackInfoActivity.this, "city_lng");
                    final String location_Lat = PreferenceUtils.getString3(TrackInfoActivity.this, "city_lat");
                    track = ContentApi.loadTrackDetail(userId, accessToken, footId, location_Lng, location_Lat);
                    if (track != null) {
                        emitter.onNext("trackInfo");
                    }
                    noveltyList = ContentApi.loadPrintfootFresh(footId, "1");
                    if (noveltyList != null) {
                        emitter.onNext("noveltyList");
                    }
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String data) throws Exception {
                    if ("trackInfo".equals(data) && headerHolder != null) {
                        headerHolder.bind(track);
                    }
                    // The adapter's list is cleared before the new page is set, so a refresh never
                    // leaves earlier load-more pages behind.
                    if ("noveltyList".equals(data)) {
                        if (adapter != null) {
                            if (adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            adapter.setItems(noveltyList);
                            adapter.notifyDataSetChanged();
                        }
                        // Reads headerHolder without a check, so this branch needs the header,
                        // which exists from initViews until releaseViews.
                        if (noveltyList.size() > 0) {
                            headerHolder.setNoPeopleGoVisible(false);
                        } else {
                            headerHolder.setNoPeopleGoVisible(true);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On failure the spinner stops and refreshing is allowed again, but message 1
                    // is not sent, so a pending collect waits for the next successful refresh.
                    canRefresh = true;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    // Posted before the flags reset. The message runs later on the main looper and
                    // reads collectEnabled and pendingLoginCollect at that time.
                    handler.sendEmptyMessage(1);    //刷新后，如登录前点过收藏则进行收藏请求。
                    canRefresh = true;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * 加载更多新鲜事
     */
    private void loadMoreFresh() {
        // Appends the next page after the cursor cached for this track. Without a cached cursor it
        // completes without requesting anything.
        if (footId != null) {
            Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                    canLoadMore = false;
                    // The cursor is looked up in CacheUtil under the track id with
                    // "track_info_fresh" appended to it.
                    final String key = footId + "track_info_fresh";
                    final String freshId = CacheUtil.getInstance().getString(key);
                    if (AppUtil.allNotEmpty(freshId)) {
                        // RxJava 2 refuses null items, so a null page here ends in the error
                        // consumer, which only allows loading again.
                        emitter.onNext(ContentApi.loadPrintfootFresh(footId, freshId));
                    }
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<NoveltyTableBean>>() {
                @Override
                public void accept(List<NoveltyTableBean> resultList) throws Exception {
                    if (resultList != null && adapter != null && adapter.getItems() != null) {
                        // Inserted from the old size plus one. For example, with 10 items and 5
                        // new ones the range starts at 11 with count 5.
                        final int itemCount = adapter.getItems().size();
                        adapter.getItems().addAll(resultList);
                        adapter.notifyItemRangeInserted(itemCount + 1, resultList.size());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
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

    /**
     * 收藏更新请求
     *
     * @param collectionId 要收藏或取消的id
     * @param isCollect    1表示收藏 2表示取消收藏
     */

    private void updateCollect(final String collectionId, final String isCollect) {
        // Sends a collect ("1") or uncollect ("2") request for the given id. On the main thread it
        // updates the header bean's count, the button and a broadcast for other screens. A null id
        // or action does nothing.
        if (collectionId != null && isCollect != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // Cleared on the io thread when the request starts. onClick and the handler
                    // ignore collect actions until the error consumer or the completion action
                    // sets it back.
                    collectEnabled = false;
                    String userId = PreferenceUtils.getString3(TrackInfoActivity.this, "userId");
                    String accessToken = PreferenceUtils.getString3(TrackInfoActivity.this, "access_token");
                    final boolean isLoggedIn = PreferenceUtils.getBoolean2(TrackInfoActivity.this, "checkIsLogin");
                    if (!isLoggedIn) {
                        userId = "";
                        accessToken = "";
                    }
                    final String isCollects = "2";
                    // isCollects is always "2" in this call. The server result is emitted as is
                    // and decides which branch runs below.
                    final String result = ContentApi.addCollection(userId, accessToken, collectionId, isCollects, isCollect);
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String result) throws Exception {
                    if (result != null) {
                        // A result of "1" is treated as collected. Any other non-null result runs
                        // the uncollect branch, and a null result changes nothing.
                        if ("1".equals(result)) {
                            if (headerHolder != null) {
                                final int collectionNum = headerHolder.getTrackBean().getCollectNum();
                                headerHolder.getTrackBean().setCollectNum(collectionNum + 1);
                                setCollectCount(collectionNum + 1, true);
                                final Intent intent = new Intent("ADD_TRACK_COLLECT");//收藏后发送一个广播
                                final List<String> coverImgUrl = headerHolder.getTrackBean().getCoverImgUrl();
                                // The broadcast bean gets the first cover URL, or an empty string
                                // when there is none, plus the track id, before it is sent with
                                // ADD_TRACK_COLLECT.
                                headerHolder.getTrackBean().setCoverImage(coverImgUrl != null && coverImgUrl.size() > 0 ? coverImgUrl.get(0) : "");
                                headerHolder.getTrackBean().setTrackId(footId);
                                intent.putExtra("bean", headerHolder.getTrackBean());
                                sendBroadcast(intent);
                            }
                        } else {//取消收藏
                            if (headerHolder != null) {
                                // The bean is always decremented. A count of 0 becomes -1 in the
                                // bean, but the button still shows 0, while a count of 3 becomes 2
                                // in both places.
                                final int collectionNum = headerHolder.getTrackBean().getCollectNum();
                                headerHolder.getTrackBean().setCollectNum(collectionNum - 1);
                                if (collectionNum == 0) {
                                    setCollectCount(0, false);
                                } else {
                                    setCollectCount(collectionNum - 1, false);
                                }
                                final Intent intent = new Intent("REMOVE_TRACK_COLLECT");
                                intent.putExtra("collectionId", collectionId);
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // No answer: the state flipped before the request goes back.
                    if (headerHolder != null && headerHolder.getTrackBean() != null) {
                        // For example, a failed collect ("1") sets the flag back to false, and a
                        // failed uncollect ("2") sets it back to true.
                        headerHolder.getTrackBean().setCollect("2".equals(isCollect));
                    }
                    collectEnabled = true;
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    collectEnabled = true;
                }
            });
        }
    }

    // 点击GO跳转到图片发布的界面

    private void openPublish() {
        // Ignored until the track detail has loaded. The publish screen gets the track's id, name,
        // address and coordinates as a preselected place, plus the current login state and user
        // id.
        if (track != null) {
            ARouter.getInstance()
                    .build("/publishImage/ShowImagesActivity")
                    .withBoolean("isLogin", PreferenceUtils.getBoolean2(this, "checkIsLogin"))
                    .withString("userId", PreferenceUtils.getString3(this, "userId"))
                    .withString("track_id", footId)
                    .withString("place_user_selected", track.getName())
                    .withString("place_user_upload", track.getAddress())
                    .withDouble("place_user_selected_latitude", track.getLatitude())
                    .withDouble("place_user_selected_longitude", track.getLongitude())
                    .withBoolean("is_user_selected_place", true)
                    .withTransition(R.anim.bottom_in, R.anim.animo_no)
                    .navigation();
        }
    }

    /**
     * 设置收藏的数量和收藏图标
     *
     * @param count   要设置的收藏的数量
     * @param isLoved 是否已收藏
     */

    @SuppressLint("")
    public void setCollectCount(final int count, final boolean isLoved) {
        // Without the count label or the icon nothing changes. Both views exist from initViews
        // until releaseViews nulls them.
        if (loveNumView != null && loveIcon != null) {
            loveNumView.setText(count + "");
            if (isLoved) {  //显示收藏过的图标
                loveIcon.setImageResource(R.mipmap.ic_track_have_collect);
            } else {//显示未收藏过的图标
                loveIcon.setImageResource(R.mipmap.ic_track_no_collect);
            }

        }
    }

    /**
     * Listens for six actions. Registering with AppUtil.BROADCAST_PERMISSION means Android
     * delivers only broadcasts whose sender holds that permission.
     */
    private void registerReceivers() {
        if (receiver != null) {
            final IntentFilter filter = new IntentFilter();//接收登录页面回到主页的广播
            filter.addAction("login_To_Main");
            filter.addAction("ImageAndFreshSendState");
            filter.addAction("fresh_save_success");
            filter.addAction("NoveltyFlagChanged");
            filter.addAction("deleteFreshSuccess");
            filter.addAction("INTENT_TRACK_IS_DELETE");
            registerReceiver(receiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 标注赞过修改fabulousNum数量+1
     *
     * @param noveltyId 赞过的新鲜事id
     */

    private void markFabulous(final String noveltyId) {
        // Marks the first matching item as liked and adds one to its count. A null id or an empty
        // adapter changes nothing.
        if (noveltyId != null) {
            if (adapter != null && adapter.getItems() != null) {
                for (NoveltyTableBean bean : adapter.getItems()) {
                    if (noveltyId.equals(bean.getNoveltyId())) {
                        // The flag is set before parsing, so it stays "1" even when the count
                        // cannot be parsed.
                        bean.setNoveltyFlag("1");
                        final String count = bean.getFabulousNum();
                        try {
                            // For example, "12" becomes "13". A null or non-numeric count throws
                            // here.
                            final int num = Integer.parseInt(count);
                            bean.setFabulousNum(String.valueOf(num + 1));
                            adapter.notifyDataSetChanged();
                            // Stops at the first item that updates, so only one item is refreshed
                            // on screen.
                            return;
                        } catch (NumberFormatException e) {
                            // On a parse failure the loop goes on to later items with the same id.
                            // The list is not redrawn for this one, even though its flag changed.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Panel positions 0 to 4 map to platform types "2", "1", "3", "4" and "5" in the stored share
     * record. Each option checks the network, then checks that the app is installed, then shares.
     */
    private void setShareListener() {
        shareView.setOnItemClickListener(new ShareView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                boolean networkStatus = NetworkUtils.isNetworkAvailable(TrackInfoActivity.this);
                // The panel closes before any check, so a failed check leaves the user on the
                // detail screen with only a toast.
                shareView.hide();
                String shareInfoMessage;
                boolean isLoggedIn = PreferenceUtils.getBoolean2(TrackInfoActivity.this, "checkIsLogin");
                String loggedInUserId = "";
                if (isLoggedIn) {
                    final String userId = PreferenceUtils.getString3(TrackInfoActivity.this, "userId");
                    loggedInUserId = userId;
                }
                // The share is recorded for the logged-in user ("" for a guest).
                final String shareUserId = loggedInUserId;
                // First WeChat option: a thumbnail sent through shareImage with an empty type
                // string.
                if (position == 0) {//微信分享
                    if (networkStatus) {
                        final ShareAppChecker shareAppChecker = ShareAppChecker.getInstance();
                        final boolean wxInstalled = shareAppChecker.isWeChatInstalled(TrackInfoActivity.this);
                        if (wxInstalled) {
                            // The WeChat API is registered before the support check. The share
                            // call only happens when that check passes.
                            shareAppChecker.registerWeChat(TrackInfoActivity.this);
                            final boolean  isSupport= shareAppChecker.isWeChatSupported();
                            if (!isSupport) {
                                ToastUtil.showShort(TrackInfoActivity.this, "您手机系统不支持！");
                            } else {
                                // With a cover URL, a 60 by 60 thumbnail is loaded first. Without
                                // one, the bundled icon is used right away.
                                if (headerHolder != null && headerHolder.getTrackBean() != null
                                        && headerHolder.getTrackBean().getCoverImgUrl() != null && headerHolder.getTrackBean().getCoverImgUrl().size() > 0) {
                                    final int size = 60;
                                    final String imgUrl = headerHolder.getTrackBean().getCoverImgUrl().get(0);
                                    final String url = ImageUrlSuffix.appendShowSuffix(imgUrl, "0");
                                    ImageLoader.loadImageResized(getApplicationContext(), url, size, size, new ImageLoader.LoadCallback() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            final String type = "";
                                            final String contentId = footId;
                                            final String title = "";
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage(type, contentId, bitmap, shareUserId);
                                        }

                                        @Override
                                        public void onFail() {
                                            // If the thumbnail fails to load, the share still goes
                                            // ahead with the bundled icon.
                                            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fab_icon);
                                            final String type = "";
                                            final String contentId = footId;
                                            final String title = "";
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage(type, contentId, bitmap, shareUserId);
                                        }
                                    });
                                } else {
                                    final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fab_icon);
                                    final String type = "";
                                    final String contentId = footId;
                                    final String title = "";
                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage(type, contentId, bitmap, shareUserId);
                                }
                                // The record is stored as soon as the share has started, not after
                                // the platform confirms it, and later shares overwrite it.
                                shareInfo.setPlatType("2");    //设置分享的平台
                                shareInfo.setId(footId);
                                shareInfoMessage = JsonUtil.toJson(shareInfo);
                                PreferenceUtils.putString2(TrackInfoActivity.this, "share_info_message", shareInfoMessage);
                            }
                        } else {
                            ToastUtil.showShort(TrackInfoActivity.this, "您手机没有安装微信！");
                        }
                    } else {
                        ToastUtil.showNoNetwork(TrackInfoActivity.this);
                    }
                } else if (position == 1) { //微信分享
                    if (networkStatus) {
                        final ShareAppChecker shareAppChecker = ShareAppChecker.getInstance();
                        final boolean wxInstalled = shareAppChecker.isWeChatInstalled(TrackInfoActivity.this);//获取是否有微信
                        if (!wxInstalled) {
                            ToastUtil.showShort(TrackInfoActivity.this, "您手机没有安装微信！");
                        } else {
                            shareAppChecker.registerWeChat(TrackInfoActivity.this);
                            final boolean   isSupport= shareAppChecker.isWeChatSupported();
                            if (!isSupport) {
                                ToastUtil.showShort(TrackInfoActivity.this, "您手机系统不支持！");
                            } else {
                                if (headerHolder != null && headerHolder.getTrackBean() != null
                                        && headerHolder.getTrackBean().getCoverImgUrl() != null && headerHolder.getTrackBean().getCoverImgUrl().size() > 0) {
                                    final int size = 60;
                                    final String imgUrl = headerHolder.getTrackBean().getCoverImgUrl().get(0);
                                    final String url = ImageUrlSuffix.appendShowSuffix(imgUrl, "0");
                                    ImageLoader.loadImageResized(getApplicationContext(), url, size, size, new ImageLoader.LoadCallback() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            final String type = "5";
                                            final String contentId = footId;
                                            final String title = "";
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy(type, contentId, bitmap, shareUserId);
                                        }

                                        @Override
                                        public void onFail() {
                                            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fab_icon);
                                            final String type = "5";
                                            final String contentId = footId;
                                            final String title = "";
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy(type, contentId, bitmap, shareUserId);
                                        }
                                    });
                                } else {
                                    final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fab_icon);
                                    final String type = "5";
                                    final String contentId = footId;
                                    final String title = "";
                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy(type, contentId, bitmap, shareUserId);
                                }
                                shareInfo.setPlatType("1");    //设置分享的平台
                                shareInfo.setId(footId);
                                shareInfoMessage = JsonUtil.toJson(shareInfo);
                                PreferenceUtils.putString2(TrackInfoActivity.this, "share_info_message", shareInfoMessage);
                            }
                        }
                    } else {
                        ToastUtil.showNoNetwork(TrackInfoActivity.this);
                    }
                } else if (position == 2) {//QQ分享
                    if (networkStatus) {
                        final ShareAppChecker shareAppChecker = ShareAppChecker.getInstance();
                        final boolean  qqInstalled= shareAppChecker.isQQInstalled(TrackInfoActivity.this);   //获取是否有QQ
                        if (!qqInstalled) {
                            ToastUtil.showShort(TrackInfoActivity.this, "您手机没有安装QQ！");
                        } else {
                            ShareHelper.getInstance().init(TrackInfoActivity.this);
                            // Without a cover URL no share call is made, but the record for type
                            // "3" is still stored below.
                            if (headerHolder != null && headerHolder.getTrackBean() != null) {
                                if (headerHolder.getTrackBean().getCoverImgUrl() != null && headerHolder.getTrackBean().getCoverImgUrl().size() > 0) {
                                    final String imgUrl = headerHolder.getTrackBean().getCoverImgUrl().get(0);
                                    final String url = ImageUrlSuffix.appendShowSuffix(imgUrl, "0");
                                    final String type = "";
                                    final String contentId = footId;
                                    final String title = "";
                                    final Context context = TrackInfoActivity.this;

                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLink(context, type, contentId, url, shareUserId);
                                }
                            }
                            shareInfo.setPlatType("3");    //设置分享的平台
                            shareInfo.setId(footId);
                            shareInfoMessage = JsonUtil.toJson(shareInfo);
                            PreferenceUtils.putString2(TrackInfoActivity.this, "share_info_message", shareInfoMessage);

                        }
                    } else {
                        ToastUtil.showNoNetwork(TrackInfoActivity.this);
                    }
                } else if (position == 3) {//QQ分享
                    if (networkStatus) {
                        final ShareAppChecker shareAppChecker = ShareAppChecker.getInstance();
                        final boolean qqInstalled = shareAppChecker.isQQInstalled(TrackInfoActivity.this);
                        if (!qqInstalled) {
                            ToastUtil.showShort(TrackInfoActivity.this, "您手机没有安装QQ！");
                        } else {
                            if (headerHolder != null && headerHolder.getTrackBean() != null) {
                                if (headerHolder.getTrackBean().getCoverImgUrl() != null && headerHolder.getTrackBean().getCoverImgUrl().size() > 0) {
                                    final String imgUrl = headerHolder.getTrackBean().getCoverImgUrl().get(0);
                                    final String url = ImageUrlSuffix.appendShowSuffix(imgUrl, "0");
                                    ShareHelper.getInstance().init(TrackInfoActivity.this);
                                    final String type = "5";
                                    final String contentId = footId;
                                    final String title = "";
                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLinkCopy(TrackInfoActivity.this, type, contentId, url, shareUserId);
                                }
                            }
                            shareInfo.setPlatType("4");    //设置分享的平台
                            shareInfo.setId(footId);
                            shareInfoMessage = JsonUtil.toJson(shareInfo);
                            PreferenceUtils.putString2(TrackInfoActivity.this, "share_info_message", shareInfoMessage);

                        }
                    } else {
                        ToastUtil.showNoNetwork(TrackInfoActivity.this);
                    }
                } else if (position == 4) {//分享微博
                    if (networkStatus) {
                        final ShareAppChecker shareAppChecker = ShareAppChecker.getInstance();
                        final boolean weiboInstalled = shareAppChecker.isWeiboInstalled(TrackInfoActivity.this);
                        if (!weiboInstalled) {    //判断微博是否安装
                            ToastUtil.showShort(TrackInfoActivity.this, "您手机没有安装微博！");
                        } else {
                            // The Weibo SDK is installed again on each Weibo share, before its
                            // share helper is set up.
                            WbSdk.install(TrackInfoActivity.this, new AuthInfo(TrackInfoActivity.this, "",
                                    "https://api.weibo.com/oauth2/default.html",
                                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
                            WeiboShareHelper.getInstance().init(TrackInfoActivity.this);
                            if (headerHolder != null && headerHolder.getTrackBean() != null
                                    && headerHolder.getTrackBean().getCoverImgUrl() != null && headerHolder.getTrackBean().getCoverImgUrl().size() > 0) {
                                final int size = 60;
                                final String imgUrl = headerHolder.getTrackBean().getCoverImgUrl().get(0);
                                final String url = ImageUrlSuffix.appendShowSuffix(imgUrl, "0");
                                ImageLoader.loadImageResized(getApplicationContext(), url, size, size, new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        final String type = "5";
                                        final String contentId = footId;
                                        final String title = "";
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect(type, contentId, bitmap, shareUserId);
                                    }

                                    @Override
                                    public void onFail() {
                                        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fab_icon);
                                        final String type = "5";
                                        final String contentId = footId;
                                        final String title = "";
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect(type, contentId, bitmap, shareUserId);
                                    }
                                });
                            } else {
                                final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fab_icon);
                                final String type = "5";
                                final String contentId = footId;
                                final String title = "";
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect(type, contentId, bitmap, shareUserId);
                            }
                            // Like the other options, the record is stored before the image
                            // finishes loading, and the share may still fail after that.
                            shareInfo.setPlatType("5");    //设置分享的平台
                            shareInfo.setId(footId);
                            shareInfoMessage = JsonUtil.toJson(shareInfo);
                            PreferenceUtils.putString2(TrackInfoActivity.this, "share_info_message", shareInfoMessage);

                        }
                    } else {
                        ToastUtil.showNoNetwork(TrackInfoActivity.this);
                    }
                }
            }
        });
    }
}
