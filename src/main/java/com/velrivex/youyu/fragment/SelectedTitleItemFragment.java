/*
 * Shows a vertically scrolling feed of novelty items for one title category. The feed is fetched
 * on the io thread with RxJava, and each list is handed to the adapter on the main thread.
 * onActivityCreated wires the listeners and runs loadData, which may first show the cached list
 * when the title is "0" and then fetches 15 items. Pull-to-refresh runs refreshData, which puts
 * new items ahead of at most 100 old ones. Scrolling to the last item runs loadMore, which appends
 * items fetched after a stored last id. The canLoadMore, canRefresh and canFollow flags keep
 * requests of the same kind from overlapping, and a recommended-friend header is shown when a user
 * bean is cached.
 */
package com.velrivex.youyu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import cn.hy.CustomVideoPlayer;
import cn.hy.PlayStateListener;
import cn.hy.VideoPlayerManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.ImagesAndVideoNewAdapter;
import com.velrivex.youyu.api.NoveltyCache;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.CommentTitleBean;
import com.velrivex.youyu.lib.data.dao.NoticeMessageDao;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheManager;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.lib.view.loadview.LoadingView;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.view.RecommendOneFriendView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The list shown is the adapter's own list. loadData, refreshData and loadMore replace it through
 * showNovelties, while the public update methods edit it in place and then call
 * notifyDataSetChanged.
 */
public class SelectedTitleItemFragment extends MainBaseFragment {

    private Context context;
    /**
     * Set by casting the fragment's context, so the host must be a NavigationActivity. Its
     * homeFragment shows the short tips used for no-network and refresh results.
     */
    private NavigationActivity activity;

    /**
     * Owns the displayed list and the optional header view. Adapter positions include the header,
     * so toDataPosition and isHeaderPosition are needed to index the list.
     */
    private ImagesAndVideoNewAdapter adapter;

    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private LinearLayout loadLayout;
    private SwipeRefreshLayout refreshLayout;
    private ImageView noDataView;

    /**
     * Only the scroll listener reads this before calling loadMore. loadMore clears it inside its
     * background work, and its result consumer, error consumer and completion action all set it
     * back to true.
     */
    private boolean canLoadMore = true;
    /**
     * Only the swipe listener reads this. refreshData, reloadData and pullToRefresh do not check
     * it. refreshData clears it on the io thread and its three callbacks restore it.
     */
    private boolean canRefresh = true;

    /**
     * 播放状态
     */
    private int playState = 0;
    /**
     * Last URL reported by the VideoPlayerManager listener. On scroll idle it is compared with the
     * video URLs of the visible items, and it is saved and restored with the instance state.
     */
    private String playUrl = "";

    private RecommendOneFriendView friendView;
    /**
     * Static, so every instance of this fragment shares one value. It is reset to false each time
     * the friend header is rebuilt and set from the status returned by followUser. It decides
     * whether the follow button opens the unfollow dialog or sends a follow.
     */
    private static boolean followedFlag = false;

    //关注 防止重复点击
    private boolean canFollow = true; //是否可以点击关注 true 可以， false 不可以
    /**
     * The starting value is replaced in onViewCreated, so the header actually sits at adapter
     * position 0 or 1.
     */
    private int friendIndex = 1; //推荐好友视图出现的位置

    /**
     * Assigned directly by newInstance rather than through fragment arguments. After the fragment
     * is recreated it comes back only from the saved "titleType" parcelable. Its title is sent as
     * the category of every fetch, and the value "0" also enables the cached first pass in
     * loadData.
     */
    private CommentTitleBean titleBean;

    /**
     * The bean is put on the field without a Bundle. onSaveInstanceState and onActivityCreated are
     * what carry it across recreation.
     */
    public static SelectedTitleItemFragment newInstance(CommentTitleBean titleBean){
        SelectedTitleItemFragment fragment = new SelectedTitleItemFragment();
        fragment.titleBean = titleBean;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the root passed is null, the layout's root is not given layout parameters from
        // the container.
        return inflater.inflate(R.layout.fragment_selected_item_title, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // nextInt(2) returns 0 or 1. That value becomes the adapter header position in loadData
        // and refreshData.
        friendIndex = new Random().nextInt(2); //随机数
        context = getContext();
        // Any host other than NavigationActivity fails here with a ClassCastException.
        activity = (NavigationActivity)context;

        recyclerView = view.findViewById(R.id.noveltyListView);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        noDataView = view.findViewById(R.id.commentNoData);
        loadLayout = view.findViewById(R.id.llLoad);
        loadingView = view.findViewById(R.id.loadView);
        // Created early but attached to the adapter only after a load finds a cached user bean.
        // The load callbacks create it again if releaseViews has set it to null.
        friendView = new RecommendOneFriendView(context);
        adapter = new ImagesAndVideoNewAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated. playUrl and playState restore the player mirror, and
        // "titleType" restores the category bean that newInstance had set directly.
        outState.putBoolean("flag", canLoadMore);
        outState.putBoolean("newFlag", canRefresh);
        outState.putParcelable("titleType", titleBean);
        outState.putString("playUrl", playUrl);
        outState.putInt("playState", playState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null on first creation, and then the fields keep the values given
        // by newInstance and the initializers.
        if (savedInstanceState != null){
            // No request of the previous instance runs in this one, so both guards start true.
            canLoadMore = true;
            canRefresh = true;
            playUrl = savedInstanceState.getString("playUrl");
            playState = savedInstanceState.getInt("playState");
            // Restored before loadData runs, so the first fetch uses the same category as before
            // recreation.
            titleBean = savedInstanceState.getParcelable("titleType");
        }
        // Listeners go on first, so the adapter click handler and the player state listener exist
        // before the first load result arrives.
        setListeners();
        loadData();
    }

    /**
     * Nulls the view references so that async callbacks arriving later pass their null checks and
     * skip UI work. It runs from both onDestroyView and onDestroy, so each step must tolerate a
     * second call. recyclerView and adapter are kept.
     */
    public void releaseViews(){
        if (refreshLayout != null){
            refreshLayout = null;
        }
        noDataView = null;
        if (loadingView != null){
            loadingView.release();
            loadingView = null;
        }
        loadLayout = null;

        if (friendView != null){
            // The listener is cleared before release, so the friend view no longer holds a
            // callback into this fragment.
            friendView.setOnItemClickListener(null);
            friendView.release();
            friendView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops all playback when the fragment leaves the foreground. Any exception from the
            // player is printed and swallowed so that onPause still completes.
            CustomVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // context is set in onViewCreated. Without it no listener is wired, and the scroll,
        // refresh and player hooks stay off.
        if (context == null) {
            return;
        }
        if (adapter != null) {
            adapter.setListener(new ImagesAndVideoNewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(NoveltyTableBean noveltyTableBean) {
                    if (noveltyTableBean != null) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // A sendState of "1" means the item is still being posted, so a toast
                            // is shown instead of opening the item.
                            if (!"1".equals(noveltyTableBean.getSendState())) {
                                List<NoveltyTableBean> newestNoveltyList = adapter.getNoveltyList();
                                ArrayList<String> listIds = new ArrayList<String>();
                                String noveltyId = noveltyTableBean.getNoveltyId();
                                // The index stays 0 if the id is not found. For example, if the
                                // ids are [a, b, c] and b is clicked, the index is 1 and [a, b, c]
                                // is stored for the next screen.
                                int index = 0;
                                for (int i = 0; i < newestNoveltyList.size(); ++i) {
                                    if (newestNoveltyList.get(i).getNoveltyId().equals(noveltyId)) {
                                        index = i;
                                        break;
                                    }
                                }
                                for (NoveltyTableBean noveltyBean : newestNoveltyList) {
                                    listIds.add(noveltyBean.getNoveltyId());
                                }
                                // The whole id list goes into the NoveltyCache singleton before
                                // navigating, so the opened screen can page through the same order
                                // starting at current.
                                NoveltyCache.getInstance().setNoveltyIds(listIds);

                                // Opens the detail route with the clicked id, type 2 and the list
                                // index, using the bottom_in and in_from_right animations.
                                ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                                        .withString("freshId", noveltyId)
                                        .withInt("type", 2)
                                        .withInt("current", index)
                                        .withTransition(R.anim.bottom_in, R.anim.in_from_right)
                                        .navigation();
                            }else {
                                ToastUtil.showShort(context, "正在努力发布中....");
                            }
                        } else {
                            if (activity != null && activity.homeFragment != null){
                                activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                activity.homeFragment.setTip("没有网络连接,请稍后再试");
                            }
                        }
                    }
                }

                @Override
                public void onUserClick(String userId) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId",userId)
                                .navigation();
                    } else {
                        if (activity != null && activity.homeFragment != null){
                            activity.homeFragment.setTip("没有网络连接,请稍后再试");
                            activity.homeFragment.setTip("没有网络连接,请稍后再试");
                        }
                    }
                }

                @Override
                public void onNoLike(final String noveltyId) {
                    if (noveltyId != null) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // When logged in, deleteNovelty reports the dislike to the server and
                            // to the local repository. Otherwise only the first item with that id
                            // is removed from the adapter's list, in place.
                            if (PreferenceUtils.getBoolean3(context, "checkIsLogin", false)) {
                                deleteNovelty(noveltyId);
                            } else {
                                if (adapter != null && adapter.getNoveltyList() != null) {
                                    List<NoveltyTableBean> list = adapter.getNoveltyList();
                                    Iterator<NoveltyTableBean> iterator = list.iterator();
                                    while (iterator.hasNext()) {
                                        NoveltyTableBean bean = iterator.next();
                                        if (noveltyId.equals(bean.getNoveltyId())) {
                                            iterator.remove();
                                            adapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            activity.homeFragment.setTip("没有网络连接,请稍后再试");
                            activity.homeFragment.setTip("没有网络连接,请稍后再试");
                        }
                    }

                }
            });
        }

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Work is done only when scrolling stops, not on every scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        if (manager instanceof LinearLayoutManager) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                            int lastPosition = layoutManager.findLastVisibleItemPosition();
                            int firstPosition = layoutManager.findFirstVisibleItemPosition();
                            // This is true when the last item is visible. For example, with 20
                            // items the last visible position 19 gives 18 == 18. With no items,
                            // NO_POSITION (-1) and a count of 0 give -2 == -2, so the test also
                            // passes.
                            if (lastPosition - 1 == layoutManager.getItemCount() - 2) { //加载更多
                                // canLoadMore keeps a second loadMore from starting while one is
                                // running. With no network nothing is requested.
                                if (canLoadMore) {
                                    if (NetworkUtils.isNetworkAvailable(context)) {
                                        loadMore();
                                    }
                                }
                            }

                            List<NoveltyTableBean> list = adapter.getNoveltyList();
                            // Checks that the last visible adapter position maps to an index
                            // inside the list before the loop indexes it.
                            if (list != null && list.size() > adapter.toDataPosition(lastPosition)) {
                                // 只看第一个可见的正在播放地址的视频，状态为 1 时不暂停
                                boolean pausePlayer = false;
                                // Each visible position is walked from first to last, skipping the
                                // header, and mapped to a list index. Only the first visible video
                                // whose URL equals playUrl is considered.
                                for (int i = firstPosition; i <= lastPosition; ++i) {
                                    if (adapter.isHeaderPosition(i)) continue;
                                    NoveltyTableBean bean = list.get(adapter.toDataPosition(i));
                                    // Items with contentType "2" carry their video URL in the tag
                                    // message of the first tag of their first image bean.
                                    if ("2".equals(bean.getContentType())) {
                                        String videoUrl = ((TagViewBean) ((NoveltyImageBean) bean.getImageBeanList().get(0)).getTagViewBeanList().get(0)).getTabMessage();
                                        if (videoUrl.equals(playUrl)) {
                                            // For example, if a visible video matches playUrl and
                                            // playState is 1, playback continues. If it matches in
                                            // any other state, or if no visible video matches, all
                                            // players are released.
                                            pausePlayer = playState == 1;
                                            break;
                                        }
                                    }
                                }
                                if (!pausePlayer) {
                                    CustomVideoPlayer.releaseAllVideos();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int ct, int dy) {
                    super.onScrolled(recyclerView, ct, dy);
                }
            });

            if (refreshLayout != null){
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // When canRefresh is false nothing happens here, and the spinner stays
                        // until the running refresh's callbacks clear it.
                        if (canRefresh){
                            if (NetworkUtils.isNetworkAvailable(context)){
                                refreshData();
                            } else {
                                activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                // Without a network the spinner is stopped at once, because
                                // refreshData is not called and would not reset it.
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }

            // This registers the fragment with VideoPlayerManager, so the fields above mirror the
            // player's current URL and state.
            VideoPlayerManager.getInstance().setPlayStateListener(new PlayStateListener() {
                @Override
                public void onPlayStateChanged(String playUrl, int playState) {
                    // Updated from the player manager. The scroll-idle check reads these fields,
                    // and onSaveInstanceState stores them.
                    SelectedTitleItemFragment.this.playState = playState;
                    SelectedTitleItemFragment.this.playUrl = playUrl;
                }
            });
        }
    }

    /**
     * Emits up to two tags, "localSuccess" from the cache pass and then "internetSuccess" or
     * "NoIntent". The consumer runs once per tag, so the header setup can run twice in one load.
     */
    private void loadData(){
        if (context == null){
            return;
        }
        // The loading layout shows until a consumer callback or the error consumer switches to the
        // list or the no-network view.
        showState(0);
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {

                // Only category "0" shows the cached list first. An empty or null cache emits
                // nothing here, and loading then waits for the network step.
                if(titleBean != null && "0".equals(titleBean.getTitle())) {
                    List<NoveltyTableBean> list = NoveltyManager.getCachedNovelties();
                    if (list != null && list.size() > 0) {
                        if (adapter != null) {
                            // Called from the io thread, so showNovelties posts the adapter update
                            // to the main looper.
                            showNovelties(list);
                        }
                        emitter.onNext("localSuccess");
                    }
                }
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String userId = PreferenceUtils.getString3(context, "userId");
                    String accessToken = PreferenceUtils.getString3(context, "access_token");
                    boolean isLogin = PreferenceUtils.getBoolean2(context, "checkIsLogin");
                    // Logged-out users fetch with an empty user id and token.
                    if (!isLogin) {
                        userId = "";
                        accessToken = "";
                    }
                    // The notice store is set up for the current user id, which is empty when
                    // logged out, before the feed request.
                    NoticeMessageDao.getInstance().init(context.getApplicationContext(), userId);
                    // Arguments: no last id, 15 items, mode 0 for the newest page, and the title
                    // as category.
                    List<NoveltyTableBean> list = NoveltyManager.fetchNoveltyList(userId, "", 15, accessToken, 0, titleBean.getTitle()); //请求服务端数据
                    if (list != null && list.size() > 0) {
                        // Only a non-empty server result replaces the cache and the adapter list.
                        // An empty result leaves the list as it is but still ends the loading state.
                        NoveltyManager.setCachedNovelties(list);
                        if (adapter != null) {
                            showNovelties(list);
                        }
                    }
                    // Emitted even when the server list is empty, so the loading view is replaced
                    // by the list view.
                    emitter.onNext("internetSuccess");
                }else {
                    // Signals that there is no network. The consumer then shows the no-network
                    // view only when nothing is listed.
                    emitter.onNext("NoIntent");
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String aBoolean) throws Exception {
                // Both success tags refresh the adapter and switch to the list view. With a
                // non-empty cache for category "0" this runs for the cached list first and again
                // after the network result.
                if ("localSuccess".equals(aBoolean)){
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showState(1);
                }else if ("internetSuccess".equals(aBoolean)) {
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    showState(1);
                } else if ("NoIntent".equals(aBoolean)) {
                    // When the adapter already holds items the view is left as it is, so cached
                    // content stays visible offline.
                    if (adapter != null) {
                        List<NoveltyTableBean> list = adapter.getNoveltyList();
                        if (list == null){
                            showState(2);
                        } else if (list.size() == 0) {
                            showState(2);
                        }
                    }

                }

                // The friend header appears only when CacheManager holds a UserInfoTableBean under
                // "USER_BEAN". Otherwise any existing header is removed in the else branch.
                Object object = CacheManager.getInstance().get("USER_BEAN");
                if (object instanceof UserInfoTableBean) {
                    UserInfoTableBean bean = (UserInfoTableBean) object;
                    if (friendView == null) {
                        friendView = new RecommendOneFriendView(context);
                    }
                    // New header data starts as not followed, so the first tap sends a follow with
                    // status "1".
                    followedFlag = false;
                    friendView.setData(bean); //重新设置数据
                    // The position is set before the header view, so the adapter places the view
                    // at the random index chosen in onViewCreated.
                    adapter.setHeaderPosition(friendIndex); //设置推荐好友视图出现的位置
                    adapter.setHeaderView(friendView);
                    friendView.setOnItemClickListener(new RecommendOneFriendView.OnFriendActionListener() {
                        @Override
                        public void onAttentionClick(String userId) {
                            if (userId != null) {
                                // canFollow blocks a second tap while followUser is running. A
                                // logged-out user's tap does nothing.
                                if (canFollow && NetworkUtils.isNetworkAvailable(context)){
                                    if (LoginHelper.isLoggedIn(context)){
                                        // When already followed, a confirmation dialog leads to
                                        // followUser with status "2". Otherwise a follow with
                                        // status "1" is sent at once.
                                        if (followedFlag){
                                            showUnfollowDialog((Activity)context, userId);
                                        } else {
                                            followUser(userId, "1");
                                        }
                                    }
                                } else {
                                    if (activity != null && activity.homeFragment != null){
                                        activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                        activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemClick(String userId) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                ARouter.getInstance().build("/main/UserHomeActivity")
                                        .withString("otherId",userId)
                                        .navigation();
                            } else {
                                if (activity != null && activity.homeFragment != null){
                                    activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                    activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                }
                            }
                        }

                        @Override
                        public void onMoreClick() {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                // Logged-out users get no navigation and no message.
                                if (LoginHelper.isLoggedIn(context)) {
                                    ARouter.getInstance().build("/main/FindNewFriendActivity").navigation();
                                }
                            } else {
                                if (activity != null && activity.homeFragment != null){
                                    activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                    activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                }
                            }
                        }
                    });
                } else {
                    // With no cached user bean the header is cleared, so the list starts at
                    // adapter position 0.
                    adapter.setHeaderView((View)null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // Any failure still leaves the loading view, so the list view is shown even if it
                // is empty.
                showState(1);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    private void loadMore() {  //加载更多
        // Without a context or a category no paging request is made, and canLoadMore stays true.
        if (context == null || titleBean == null) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // The guard is cleared inside the background work and set back by the result
                // consumer, the error consumer and the completion action.
                canLoadMore = false;
                String userId = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");
                boolean isLogin = PreferenceUtils.getBoolean2(context, "checkIsLogin");
                if (!isLogin) {
                    userId = "";
                    accessToken = "";
                }
                if (titleBean != null) {
                    // The paging cursor key joins userId, title and "comment". For example, a
                    // logged-out user with title "0" reads "0comment". A missing or empty value
                    // leads to "fail" without any request.
                    String lastNoveltyId = CacheUtil.getInstance().getString(userId+titleBean.getTitle()+"comment");
                    List<NoveltyTableBean> list = null;
                    if (lastNoveltyId != null && lastNoveltyId.length() > 0) {
                        // Mode 1 asks for 15 items after lastNoveltyId.
                        list = NoveltyManager.fetchNoveltyList(userId, lastNoveltyId, 15, accessToken, 1, titleBean.getTitle());
                    }
                    if (list != null && list.size() > 0) {
                        if (adapter != null) {
                            List<NoveltyTableBean> noveltyList = adapter.getNoveltyList();
                            if (noveltyList != null) {
                                // Removes from the new page every item whose id is already listed,
                                // comparing each pair. A page made up only of duplicates still
                                // takes the success path, with nothing added.
                                Iterator<NoveltyTableBean> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    NoveltyTableBean newBean = iterator.next();
                                    for (NoveltyTableBean bean : noveltyList) {
                                        if (newBean.getNoveltyId().equals(bean.getNoveltyId())) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }

                                // A new list is built instead of appending to the adapter's list,
                                // so the list the adapter is drawing is never changed on the io
                                // thread.
                                noveltyList = new ArrayList<>(noveltyList);
                                noveltyList.addAll(list);
                                showNovelties(noveltyList);
                                // The cache holds the full combined list, so a later cached first
                                // pass shows the paged items too.
                                NoveltyManager.setCachedNovelties(noveltyList);
                            }
                            // Reported as success whenever the page was non-empty and the adapter
                            // exists, even if the adapter had no list to merge into.
                            emitter.onNext("success");
                        } else {
                            emitter.onNext("fail");
                        }
                    } else {
                        emitter.onNext("fail");
                    }
                } else {
                    emitter.onNext("fail");
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String str) throws Exception {
                // Only "success" refreshes the view. "fail" simply frees the guard.
                if ("success".equals(str)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showState(1);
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

    public void refreshData() {
        // While AppUtil reports a recent load in progress, the spinner is stopped and no request
        // is made.
        if (AppUtil.isLoadingRecent()) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        if (context == null || titleBean == null) {
            return;
        }

        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // Stores the current time in milliseconds, as a string under "loading_time",
                // before the request starts.
                CacheUtil.getInstance().put("loading_time", String.valueOf(System.currentTimeMillis())); //本地缓存加载时间
                // Cleared on the io thread. All three subscriber callbacks set it back to true.
                canRefresh = false;
                String userId = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");
                boolean isLogin = PreferenceUtils.getBoolean2(context, "checkIsLogin");
                if (!isLogin) {
                    userId = "";
                    accessToken = "";
                }
                NoticeMessageDao.getInstance().init(context.getApplicationContext(), userId);
                // A refresh asks for 20 newest items with mode 0, which is more than the 15 of the
                // first load.
                List<NoveltyTableBean> list = NoveltyManager.fetchNoveltyList(userId, "", 20, accessToken, 0, titleBean.getTitle()); //请求服务端数据
                if (list != null && list.size() > 0) {
                    if (adapter != null) {
                        List<NoveltyTableBean> noveltyList = adapter.getNoveltyList();
                        // If items are already shown, new items go first. Each is tested with
                        // contains, which relies on NoveltyTableBean's equals.
                        if (noveltyList != null && noveltyList.size() > 0) {
                            // 新内容排在前面，原有列表最多保留100条
                            List<NoveltyTableBean> mList = new ArrayList<>();
                            // For example, if 20 are fetched and 5 are already listed, the count
                            // is 15. With 130 old items, mList becomes 15 new items plus the first
                            // 100 old ones, 115 in all.
                            int count = 0;
                            for (NoveltyTableBean bean : list) {
                                if (!noveltyList.contains(bean)) {
                                    mList.add(bean);
                                    count++;
                                }
                            }

                            // The count goes out before "success", so the consumer first shows the
                            // count tip and then refreshes the adapter.
                            emitter.onNext(String.valueOf(count));
                            // The old items kept are min(size, 100), taken from the start of the
                            // current list.
                            int noveltyCount = 100;
                            if (noveltyList.size() <= 100) {
                                noveltyCount = noveltyList.size();
                            }
                            for (int i = 0; i < noveltyCount; ++i) {
                                mList.add(noveltyList.get(i));
                            }
                            showNovelties(mList);
                            NoveltyManager.setCachedNovelties(mList);
                            emitter.onNext("success");
                            // The merged list is synced to the repository with "0" after success
                            // is emitted, still on the io thread.
                            NoveltyRepository.getInstance().syncNoveltyList(mList, "0");
                            emitter.onComplete();
                        } else {
                            // With nothing listed yet, the fetched list is used as it is and no
                            // count tip is emitted.
                            showNovelties(list);
                            NoveltyManager.setCachedNovelties(list);
                            emitter.onNext("success");
                            NoveltyRepository.getInstance().syncNoveltyList(list, "0");
                            emitter.onComplete();
                        }
                    }
                } else {
                    // An empty or null server result emits "fail". The consumer then shows no tip
                    // but still resets the guard and the spinner.
                    emitter.onNext("fail");
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // This runs once per emitted value, for a count, "success" or "fail". Each time it
                // rebuilds the header and resets the view state, canRefresh and the spinner.
                if ("success".equals(s)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (!"fail".equals(s)){
                    // A count of "0" gets the tip that there is no new content. Any other number
                    // is put into the recommended-count tip.
                    if ("0".equals(s)){
                        if (activity != null && activity.homeFragment != null){
                            activity.homeFragment.setTip("没最新内容啦，歇会儿再试试");
                            activity.homeFragment.setTip("没最新内容啦，歇会儿再试试");
                        }
                    }else {
                        if (activity != null && activity.homeFragment != null) {
                            activity.homeFragment.setTip("为你推荐" + s + "条超赞时刻");
                            activity.homeFragment.setTip("为你推荐" + s + "条超赞时刻");
                        }
                    }
                }
                // Same header setup as in loadData, repeated after each refresh emission.
                Object object = CacheManager.getInstance().get("USER_BEAN");
                if (object instanceof UserInfoTableBean) {
                    UserInfoTableBean bean = (UserInfoTableBean) object;
                    if (friendView == null) {
                        friendView = new RecommendOneFriendView(context);
                    }
                    followedFlag = false;
                    friendView.setData(bean); //重新设置数据
                    adapter.setHeaderPosition(friendIndex); //设置推荐好友视图出现的位置
                    adapter.setHeaderView(friendView);
                    friendView.setOnItemClickListener(new RecommendOneFriendView.OnFriendActionListener() {
                        @Override
                        public void onAttentionClick(String userId) {
                            if (userId != null) {
                                if (canFollow && NetworkUtils.isNetworkAvailable(context)){
                                    if (LoginHelper.isLoggedIn(context)){
                                        if (followedFlag){
                                            showUnfollowDialog((Activity)context, userId);
                                        } else {
                                            followUser(userId, "1");
                                        }
                                    }
                                } else {
                                    if (activity != null && activity.homeFragment != null){
                                        activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                        activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemClick(String userId) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                ARouter.getInstance().build("/main/UserHomeActivity")
                                        .withString("otherId",userId)
                                        .navigation();
                            } else {
                                if (activity != null && activity.homeFragment != null){
                                    activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                    activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                }
                            }
                        }

                        @Override
                        public void onMoreClick() {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (LoginHelper.isLoggedIn(context)) {
                                    ARouter.getInstance().build("/main/FindNewFriendActivity").navigation();
                                }
                            } else {
                                if (activity != null && activity.homeFragment != null){
                                    activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                    activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                }
                            }
                        }
                    });
                } else {
                    adapter.setHeaderView((View)null);
                }
                // Moves from the loading view to the list view, in case the refresh finished
                // before the first load did.
                showState(1);
                canRefresh = true;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // Errors leave no tip, but the guard and spinner are reset so the user can pull
                // again.
                canRefresh = true;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                canRefresh = true;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Same as pullToRefresh: it runs refreshData without checking canRefresh.
     */
    public void reloadData(){
        refreshData();
    }

    /**
     * Parses the JSON into a user bean and copies a non-empty name and head URL onto every item by
     * that user. Empty fields keep the old values, and the adapter is notified whenever the user
     * id is non-empty.
     */
    public void updateUserInfo(String userJson) { //修改个人信息
        if (adapter != null) {
            List<NoveltyTableBean> list = adapter.getNoveltyList();
            if (list != null && list.size() > 0) {
                UserInfoTableBean userInfoBean = JsonUtil.fromJson(userJson, UserInfoTableBean.class);
                if (userInfoBean != null) {
                    String userId = userInfoBean.getUserId();
                    String nickName = userInfoBean.getUserName();
                    String icon = userInfoBean.getBigHeadUrl();
                    if (userId != null && userId.length() > 0) {
                        for (NoveltyTableBean bean : list) {
                            if (userId.equals(bean.getUserId())) {
                                if (nickName != null && nickName.length() > 0) {
                                    bean.setUserNickName(nickName);
                                }
                                if (icon != null && icon.length() > 0) {
                                    bean.setUserHeadUrl(icon);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Only the first item with the id is changed. For example, with type 0 a commentNum of "7"
     * becomes "8". Any other type raises the like count and sets noveltyFlag to "1". A count that
     * is not a number is printed and left unchanged.
     */
    public void increaseCount(String noveltyId, int type) { //type 0 评论数量+1  1 点赞数量+1
        if (adapter != null) {
            List<NoveltyTableBean> list = adapter.getNoveltyList();
            if (list != null && list.size() > 0) {
                for (NoveltyTableBean bean : list) {
                    if (bean.getNoveltyId().equals(noveltyId)) {
                        String count = type == 0 ? bean.getCommentNum() : bean.getFabulousNum();
                        try {
                            int num = Integer.parseInt(count) + 1;
                            if (type == 0) {
                                bean.setCommentNum("" + num);
                            } else {
                                bean.setFabulousNum("" + num);
                                bean.setNoveltyFlag("1");
                            }
                            adapter.notifyDataSetChanged();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Nothing happens once releaseViews has nulled loadLayout, so late callbacks after destroy do
     * not touch views.
     */
    private void showState(int flag){ //0是显示加载中  1新闻列表显示  2显示没有网络的界面
        if (loadLayout != null && recyclerView != null){
            if (flag == 0){
                loadLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }else if (flag == 1){
                loadLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else {
                loadLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                // The image is set each time this state is shown, because the same view serves as
                // the no-network page.
                noDataView.setImageResource(R.mipmap.no_net_work_image);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands a list to the adapter on the main thread. The loaders run on the io thread and call
     * this, so the shown list never changes under a layout pass.
     */
    private void showNovelties(final List<NoveltyTableBean> list) {
        // The post captures the list reference. If several posts queue up, the last one decides
        // what is shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setNoveltyList(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The item is removed from the local repository first, under the stored user id. The dislike
     * is then sent to the server with the credentials cleared when logged out. The result string
     * is not checked: the item leaves the adapter's list whatever the server returns, and errors
     * are ignored.
     */
    private void deleteNovelty(final String noveltyId) {
        if (noveltyId != null && noveltyId.length() != 0) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // getString2 with an empty default gives "" when no id or token is stored.
                    String userId = PreferenceUtils.getString2(context, "userId", "");
                    String userToken = PreferenceUtils.getString2(context, "access_token", "");
                    NoveltyRepository.getInstance().removeNovelty(userId, noveltyId);
                    boolean isLogin = PreferenceUtils.getBoolean2(context, "checkIsLogin");
                    if (!isLogin) {
                        userId = "";
                        userToken = "";
                    }
                    String result = NoveltyManager.markNotLike(userId, userToken, noveltyId);
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    if (adapter != null && adapter.getNoveltyList() != null) {
                        List<NoveltyTableBean> list = adapter.getNoveltyList();
                        Iterator<NoveltyTableBean> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            NoveltyTableBean bean = iterator.next();
                            if (noveltyId.equals(bean.getNoveltyId())) {
                                iterator.remove();
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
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
        } else {
            // An empty or null id only shows a toast and makes no request.
            ToastUtil.showShort(context, "新鲜事id为空");
        }
    }

    /**
     * The broadcast with +1 for status "1", or -1 for any other status, is sent before the
     * request, so it goes out whatever the server answers.
     */
    private void followUser(final String userId, final String status) {
        if ("1".equals(status)) {
            activity.sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED").putExtra("follows", 1));
        } else{
            activity.sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED").putExtra("follows", -1));
        }
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> emitter) throws Exception {
                // Cleared on the io thread so that taps on the header are ignored until one of the
                // three callbacks sets it back.
                canFollow = false;
                // The value stored under "userId" is passed as the first argument of
                // updateAttention.
                String userToken = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");
                String[] resultArray = NoveltyInfoDataManager.updateAttention(userToken, userId, accessToken, status);
                emitter.onNext(resultArray);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] strings) throws Exception {
                // Only a three-element result is read: index 0 is the code and index 1 the status.
                // Any other shape changes nothing except freeing canFollow.
                if (strings != null && strings.length == 3) {
                    int code_position = 0; //code
                    int status_position = 1; //status
                    if ("0".equals(strings[code_position])) {
                        String attentionType = strings[status_position];
                        // A status of "1" or "3" marks the user as followed and "0" or "2" as not
                        // followed. Any other status leaves the flag and the button as they are.
                        if ("1".equals(strings[status_position]) || "3".equals(strings[status_position])) {
                            EmptyHelper.doNothing(context, "关注");
                            followedFlag = true;
                            if (friendView != null){
                                friendView.setAttentionButton(true);
                            }
                        } else if ("0".equals(strings[status_position]) || "2".equals(strings[status_position])){
                            followedFlag = false;
                            if (friendView != null){
                                friendView.setAttentionButton(false);
                            }
                        }
                        // The status is also written into the cached user info and saved, so other
                        // screens read the new value.
                        UserInfoTableBean bean = NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                        if (bean != null) {
                            bean.setAttentionType(attentionType);
                            UserInfoRepository.getInstance().saveUserInfo(bean);
                        }
                    } else if ("1019".equals(strings[code_position])) {
                        ToastUtil.showShort(context, "对方已设置黑名单,无法关注");
                    } else if("1018".equals(strings[code_position])) {
                        ToastUtil.showShort(context, "你已设置黑名单,无法关注");
                    } else if("1020".equals(strings[code_position])) {
                        ToastUtil.showShort(context, "你已设置黑名单,无法关注");
                    } else if ("1013".equals(strings[code_position])) {
                        ToastUtil.showShort(context, "您的账号已被封停");
                    } else if ("2001".equals(strings[code_position])) {
                        ToastUtil.showShort(context, "您的账号已被封停");
                    } else if ("1031".equals(strings[code_position])) {
                        ToastUtil.showShort(context, "关注的人数达到上限");
                    } else {
                        ToastUtil.showShort(context, "请求失败");
                    }
                }
                canFollow = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                canFollow = true;
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                canFollow = true;
            }
        });
    }

    /**
     * The confirm button dismisses the dialog and sends an unfollow with status "2". The cancel
     * button only dismisses.
     */
    private void showUnfollowDialog(Activity activity, final String userId) {
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle("取消关注")
                .setMessage("确定不再关注Ta吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        followUser(userId, "2");
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();

    }

    //删除新鲜事
    public void removeNovelty(String noveltyId) {
        // Removes only the first matching item from the adapter's list in place, with no server or
        // repository call, unlike deleteNovelty.
        if (noveltyId != null && noveltyId.length() != 0 && adapter != null) {
            List<NoveltyTableBean> list = adapter.getNoveltyList();
            if (list != null && list.size() > 0) {
                Iterator<NoveltyTableBean> iterator = list.iterator();
                while (iterator.hasNext()) {
                    NoveltyTableBean bean = iterator.next();
                    if (noveltyId.equals(bean.getNoveltyId())) {
                        iterator.remove();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    //评论减1
    public void decreaseCommentCount(String noveltyId) {
        if (adapter != null) {
            List<NoveltyTableBean> list = adapter.getNoveltyList();
            if (list != null && list.size() > 0) {
                try {
                    Iterator<NoveltyTableBean> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        NoveltyTableBean bean = iterator.next();
                        if (noveltyId.equals(bean.getNoveltyId())) {
                            // The count never goes below zero. For example, "3" becomes "2", while
                            // "0" stays "0" and the adapter is not notified. A value that is not a
                            // number is printed and skipped.
                            int count = Integer.parseInt(bean.getCommentNum());
                            if (count > 0) {
                                --count;
                                bean.setCommentNum(count + "");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every item by that user gets the remark name, not just the first. The adapter is notified
     * whenever the list is non-empty.
     */
    public void updateRemarkName(String userId, String remarkName) {
        if (adapter != null) {
            List<NoveltyTableBean> list = adapter.getNoveltyList();
            if (list != null && list.size() > 0) {
                for (NoveltyTableBean bean : list) {
                    if (bean.getUserId().equals(userId)) {
                        bean.setUserRemarkName(remarkName);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the context passed in, not the field. With a network, an empty list shows the loading
     * view and a non-empty one the list view. Without a network, only an empty list switches to
     * the no-network view.
     */
    public void updateEmptyState(Context context){
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (adapter != null) {
                List<NoveltyTableBean> list = adapter.getNoveltyList();
                if (list == null){
                    showState(0);
                } else if (list.size() == 0) {
                    showState(0);
                }else {
                    showState(1);
                }
            }
        } else {
            if (adapter != null) {
                List<NoveltyTableBean> list = adapter.getNoveltyList();
                if (list == null){
                    showState(2);
                } else if (list.size() == 0) {
                    showState(2);
                }
            }
        }
    }

    /**
     * Sets both counts to the given strings on every item with that id. The strings are not
     * parsed.
     */
    public void updateNoveltyCounts(String noveltyId, String fabulousNum, String commentNum){
        if (adapter != null){
            List<NoveltyTableBean> list = adapter.getNoveltyList();
            if (list != null && list.size() > 0) {
                for (NoveltyTableBean bean : list) {
                    if (bean.getNoveltyId().equals(noveltyId)) {
                        bean.setCommentNum(commentNum);
                        bean.setFabulousNum(fabulousNum);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void pullToRefresh() {
        refreshData();
    }

    /**
     * Only shows the spinner. Loading starts through refreshData or pullToRefresh.
     */
    public void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }
}
