/*
 * Shows one category of novelty items, chosen by a CommentTitleBean, in a two-column staggered
 * list with pull-to-refresh and load-more when the user scrolls to the end. Three loaders,
 * loadData, refreshData and loadMore, each fetch through NoveltyManager inside an RxJava Flowable
 * on the io thread. Each hands its new list to the adapter through showItems on the main thread,
 * then sends a string flag to a main-thread subscriber that switches between the loading, list and
 * no-network views with showState. For the category titled "0", fetched lists are also written to
 * NoveltyManager's cache, which loadData reads before going to the network. The public methods let
 * other screens patch items the adapter already holds, in place, and then redraw.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.TopicRecyclerViewAdapter;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.CommentTitleBean;
import com.velrivex.youyu.lib.data.dao.NoticeMessageDao;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.loadview.LoadingView;
import com.velrivex.youyu.main.NavigationActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectedTitleItemRecyclerFragment extends MainBaseFragment{

    private RecyclerView recyclerView;
    private TopicRecyclerViewAdapter adapter;

    /**
     * Guard for loadMore: it is cleared while a load-more request runs and set back by the
     * subscriber, and the scroll listener checks it before starting another.
     */
    private boolean isLoadMoreAllowed = true;
    /**
     * Guard for pull-to-refresh: refreshData clears it before its request and the subscriber sets
     * it back on each outcome, and onRefresh ignores swipes while it is false.
     */
    private boolean isRefreshAllowed = true;

    private LoadingView loadingView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private NavigationActivity activity;

    private Context context;

    private ImageView noDataImage;
    private LinearLayout loadLayout;

    /**
     * Category being shown. Its title is sent with every fetch, and the title "0" turns on the
     * novelty cache. newInstance sets it directly, and after recreation it comes back only from
     * the "titleType" entry of the saved state.
     */
    private CommentTitleBean titleBean;

    private StaggeredGridLayoutManager layoutManager;

    /**
     * Stores the bean on the instance rather than in fragment arguments, so after recreation the
     * field is filled only by onActivityCreated reading the saved state.
     */
    public static SelectedTitleItemRecyclerFragment newInstance(CommentTitleBean titleBean) {
        SelectedTitleItemRecyclerFragment fragment = new SelectedTitleItemRecyclerFragment();
        fragment.titleBean = titleBean;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.velrivex.youyu.R.layout.fragment_selected_item_title, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // The cast requires the host to be a NavigationActivity. Its homeFragment shows the tips
        // for a missing network and for refresh results.
        activity = (NavigationActivity) context;

        recyclerView = (RecyclerView) view.findViewById(com.velrivex.youyu.R.id.noveltyListView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(com.velrivex.youyu.R.id.swipeRefresh);

        noDataImage = (ImageView) view.findViewById(com.velrivex.youyu.R.id.commentNoData);

        loadLayout = (LinearLayout) view.findViewById(com.velrivex.youyu.R.id.llLoad);

        loadingView = (LoadingView) view.findViewById(com.velrivex.youyu.R.id.loadView);

        adapter = new TopicRecyclerViewAdapter(context);
        adapter.setUseFreshContent(false);

        // Two vertical columns. With GAP_HANDLING_NONE the manager does not move items to close
        // gaps on its own, which is why the scroll listener calls invalidateSpanAssignments when
        // the top is reached.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        setListeners();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", isLoadMoreAllowed);
        outState.putBoolean("newFlag", isRefreshAllowed);

        // The bean must be Parcelable, and this entry is what onActivityCreated reads back after
        // recreation.
        outState.putParcelable("titleType", titleBean);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // No request of the previous instance runs in this one, so both guards start true.
            isLoadMoreAllowed = true;
            isRefreshAllowed = true;
            titleBean = (CommentTitleBean) savedInstanceState.getParcelable("titleType");
        }
        // Runs on both first creation and recreation, after onViewCreated has found the views and
        // attached the adapter.
        loadData();
    }

    /**
     * Drops references to three views so late Rx callbacks find them null. showState returns early
     * once loadLayout is null, and the refresh subscriber skips the spinner. recyclerView and the
     * adapter are kept. The method is called from both onDestroyView and onDestroy, and the second
     * call finds the fields already null and does nothing.
     */
    public void releaseViews() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }

        if (noDataImage != null) {
            noDataImage = null;
        }

        if (loadLayout != null) {
            loadLayout = null;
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

    /**
     * Must run after onViewCreated has set context, adapter, recyclerView and swipeRefreshLayout.
     * With a null context, no listener is attached.
     */
    private void setListeners() {
        if (context == null) {
            return;
        }

        if (adapter != null) {
            adapter.setListener(new TopicRecyclerViewAdapter.OnTopicActionListener() {

                @Override
                public void onItemClick(NoveltyTableBean bean) {
                    if (bean == null) {
                        return;
                    }

                    // Opens the detail screen through ARouter with the item id and type 1 only
                    // when online. Otherwise it shows a tip through the host's homeFragment, if
                    // there is one.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                                .withString("freshId", bean.getNoveltyId())
                                .withInt("type", 1)
                                .withTransition(R.anim.bottom_in, R.anim.in_from_right)
                                .navigation();
                    } else if (activity != null && activity.homeFragment != null) {
                        activity.homeFragment.setTip("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5,\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    }

                }

                @Override
                public void onUserClick(String userId) {
                    // Uses the same network check as onItemClick and opens the user's home page,
                    // passing userId as "otherId".
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId)
                                .navigation();
                    } else if (activity != null && activity.homeFragment != null) {
                        activity.homeFragment.setTip("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5,\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    }

                }
            });
        }

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Records the direction of the last onScrolled call. Load-more fires only when the
                // list comes to rest after a downward scroll, so reaching the end while scrolling
                // up does not trigger it.
                boolean isScrollingDown = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Holds one last-visible position per column, sized by the span count.
                        int[] lastItems = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);

                        //加载更多数据
                        if (AppUtil.maxOf(lastItems) == layoutManager.getItemCount() - 1 && isScrollingDown) {
                            // Example: with 30 items and last visible positions {28, 29}, the
                            // largest is 29, which equals 30 - 1. loadMore then runs if no
                            // load-more is in flight and the activity reports a network.
                            if (isLoadMoreAllowed && NetworkUtils.isNetworkAvailable(activity)) {
                                loadMore();
                            }
                        }

                        // Once the first column shows position 0, the manager recomputes which
                        // column each item goes to, so the layout can rebalance the top after
                        // items were loaded or changed.
                        int[] firstItems = layoutManager.findFirstVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                        if (firstItems != null) {
                            if (firstItems[0] == 0) {
                                layoutManager.invalidateSpanAssignments();
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A zero or negative dy counts as not downward.
                    isScrollingDown = dy > 0;
                }
            });

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A swipe during a running refresh is ignored. Offline, the spinner is
                        // stopped here because refreshData is not called, so nothing else would
                        // stop it.
                        if (isRefreshAllowed) {

                            if (NetworkUtils.isNetworkAvailable(context)) {
                                refreshData();
                            } else {
                                activity.homeFragment.setTip("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5,\u8bf7\u7a0d\u540e\u518d\u8bd5");
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the loading state, then loads on the io thread and delivers results on the main
     * thread. A fetch that returns an empty list still ends the loading state.
     */
    private void loadData() {
        // Without a context nothing below can read preferences or check the network, so the view
        // is left untouched, not even switched to loading.
        if (context == null) {
            return;
        }

        // Shows the loading view first. The flag handlers below replace it with the list or the
        // no-network image.
        showState(0);

        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {

                // Only the "0" category has a local cache. When the cache holds items, they are
                // shown at once and flagged "localSuccess", so the list is visible before the
                // network request returns. A later network result then replaces it.
                if ("0".equals(titleBean.getTitle())) {
                    List<NoveltyTableBean> localCache = NoveltyManager.getCachedNovelties();
                    if (localCache != null && localCache.size() > 0) {
                        if (adapter != null) {
                            showItems(localCache);
                        }

                        emitter.onNext("localSuccess");
                    }
                }

                if (NetworkUtils.isNetworkAvailable(context)) {
                    String userId = PreferenceUtils.getString3(context, "userId");
                    String access_token = PreferenceUtils.getString3(context, "access_token");

                    // When the login flag is not set, the request goes out with an empty user id
                    // and token instead of the stored ones.
                    if (!PreferenceUtils.getBoolean2(context, "checkIsLogin")) {
                        userId = "";
                        access_token = "";
                    }

                    // Prepares NoticeMessageDao with the same user id that the request below uses.
                    NoticeMessageDao.getInstance().init(context.getApplicationContext(), userId);

                    // Fetches the first page: no cursor id, 15 items, mode 0. For "0", a non-empty
                    // result also overwrites the cache that the next loadData shows first.
                    List<NoveltyTableBean> dataList = NoveltyManager.fetchNoveltyList(userId, "", 15, access_token, 0, titleBean.getTitle());
                    if (dataList != null && dataList.size() > 0) {
                        if ("0".equals(titleBean.getTitle())) {
                            NoveltyManager.setCachedNovelties(dataList);
                        }

                        if (adapter != null) {
                            showItems(dataList);
                        }
                    }
                    // An empty result leaves the list as it is but still ends the loading state.
                    emitter.onNext("internetSuccess");
                } else {
                    // Offline, the subscriber shows the no-network image only when the adapter has
                    // no items, so a list already shown from the cache stays.
                    emitter.onNext("NoIntent");
                }

                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String dataFlag) throws Exception {
                        // Both "localSuccess" and "internetSuccess" can arrive in one run, and
                        // each makes the list visible.
                        if ("localSuccess".equals(dataFlag)) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            showState(1);


                        } else if ("internetSuccess".equals(dataFlag)) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            showState(1);

                        } else if ("NoIntent".equals(dataFlag)) {
                            if (adapter != null) {
                                List<NoveltyTableBean> beanList = adapter.getItems();
                                if (beanList == null) {
                                    showState(2);
                                } else if (beanList.size() == 0) {
                                    showState(2);
                                }
                            }
                        }

                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // A failed fetch still swaps the loading view for the list view, even if
                        // the list is empty.
                        showState(1);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    private void loadMore() {
        // Unlike loadData, this does not change the view state; it only appends to the list.
        if (context == null || titleBean == null) {
            return;
        }

        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // Set on the io thread before the request and reset on the main thread in onNext,
                // on error and on completion. The scroll listener checks it, so overlapping
                // load-more requests are not started.
                isLoadMoreAllowed = false;
                List<NoveltyTableBean> dataList = null;

                String userId = PreferenceUtils.getString3(context, "userId");
                String access_token = PreferenceUtils.getString3(context, "access_token");

                if (!PreferenceUtils.getBoolean2(context, "checkIsLogin")) {
                    userId = "";
                    access_token = "";
                }

                // Reads the cursor for the next page from CacheUtil under userId + title +
                // "comment". For example, user "u1" on title "0" reads key "u10comment". With no
                // stored cursor, no request is made and "fail" is emitted.
                String noveltyId = CacheUtil.getInstance().getString(userId + titleBean.getTitle() + "comment");

                // Requests the next page: 15 items after the cursor id, mode 1.
                if (noveltyId != null && noveltyId.length() > 0) {
                    dataList = NoveltyManager.fetchNoveltyList(userId, noveltyId, 15, access_token, 1, titleBean.getTitle());
                }

                if (dataList != null && dataList.size() > 0) {
                    if (adapter != null) {
                        List<NoveltyTableBean> existedData = adapter.getItems();
                        if (existedData != null) {
                            // drop new items that are already shown
                            Iterator<NoveltyTableBean> newItemIt = dataList.iterator();

                            // Removes from the fetched page each item whose novelty id is already
                            // in the adapter, comparing ids rather than objects. Example: with A,
                            // B, C shown and B, D fetched, only D is left, so the list becomes A,
                            // B, C, D.
                            while (newItemIt.hasNext()) {
                                NoveltyTableBean newItem = newItemIt.next();
                                for (NoveltyTableBean existedItem : existedData) {
                                    if (newItem.getNoveltyId().equals(existedItem.getNoveltyId())) {
                                        newItemIt.remove();
                                        break;
                                    }
                                }
                            }

                            // Copies the adapter's list before appending, so the list the adapter
                            // holds is not changed on the io thread. showItems swaps in the copy
                            // on the main thread.
                            existedData = new ArrayList<>(existedData);
                            existedData.addAll(dataList);

                            showItems(existedData);

                            // For "0", the whole grown list, not just the new page, becomes the
                            // cached list.
                            if ("0".equals(titleBean.getTitle())) {
                                NoveltyManager.setCachedNovelties(existedData);
                            }
                        }

                        // "success" only makes the list visible and redraws, because showItems has
                        // already set the items.
                        emitter.onNext("success");
                    } else {
                        emitter.onNext("fail");
                    }
                } else {
                    // An empty or missing page emits "fail", which only clears the guard.
                    emitter.onNext("fail");
                }

                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String dataFlag) throws Exception {
                        if ("success".equals(dataFlag)) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            showState(1);
                        }

                        // The guard is reset on every flag, on error and on completion, so a
                        // failed page does not block later scrolls to the end.
                        isLoadMoreAllowed = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        isLoadMoreAllowed = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        isLoadMoreAllowed = true;
                    }
                });
    }

    /**
     * Fetches from the top of the list and puts new items ahead of those already shown. The
     * subscriber turns a count of new items into a tip.
     */
    public void refreshData() {
        // Returns at once, stopping the spinner, while AppUtil.isLoadingRecent() is true.
        if (AppUtil.isLoadingRecent()) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        if (context == null || titleBean == null) {
            return;
        }

        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(final FlowableEmitter<String> emitter) throws Exception {
                // Records the start time of each refresh request under "loading_time" in
                // CacheUtil.
                CacheUtil.getInstance().put("loading_time", String.valueOf(System.currentTimeMillis()));

                // Cleared on the io thread. The main-thread subscriber sets it back.
                isRefreshAllowed = false;

                String userId = PreferenceUtils.getString3(context, "userId");
                String access_token = PreferenceUtils.getString3(context, "access_token");

                if (!PreferenceUtils.getBoolean2(context, "checkIsLogin")) {
                    userId = "";
                    access_token = "";
                }

                NoticeMessageDao.getInstance().init(context.getApplicationContext(), userId);

                // Requests 20 items from the top with no cursor, more than the 15 that loadData
                // requests.
                List<NoveltyTableBean> newDataList = NoveltyManager.fetchNoveltyList(userId, "", 20, access_token, 0, titleBean.getTitle());

                if (newDataList != null && newDataList.size() > 0) {
                    if (adapter != null) {
                        List<NoveltyTableBean> existedDataList = adapter.getItems();

                        if (existedDataList != null && existedDataList.size() > 0) {
                            List<NoveltyTableBean> finalList = new ArrayList<>();

                            int newFreshCount = 0;
                            for (NoveltyTableBean bean : newDataList) {
                                // Keeps fetched items that the adapter's list does not already
                                // contain. This uses List.contains, and so the bean's equals,
                                // where loadMore compares ids.
                                if (!existedDataList.contains(bean)) {
                                    finalList.add(bean);
                                    newFreshCount++;
                                }
                            }

                            // Sends the count of new items first, as a string, so the subscriber
                            // can show it in a tip before "success" arrives. Example: if 20 are
                            // fetched and 5 are not yet shown, "5" is emitted and finalList starts
                            // with those 5.
                            emitter.onNext(String.valueOf(newFreshCount));

                            // keep at most 100 of the existing items after the new ones
                            int maxCount = existedDataList.size() > 100 ? 100 : existedDataList.size();

                            // With 150 existing items only the first 100 follow the new ones,
                            // giving 105 in all. With 40 existing items, all 40 follow, giving 45.
                            for (int index = 0; index < maxCount; index++) {
                                finalList.add(existedDataList.get(index));
                            }

                            showItems(finalList);

                            if ("0".equals(titleBean.getTitle())) {
                                NoveltyManager.setCachedNovelties(finalList);
                            }

                            emitter.onNext("success");

                            if ("0".equals(titleBean.getTitle())) {
                                // For "0", the merged list is also passed to NoveltyRepository
                                // with "0" after "success" has been emitted.
                                NoveltyRepository.getInstance().syncNoveltyList(finalList, "0");
                            }
                            emitter.onComplete();
                        } else {
                            // With nothing shown yet, the fetched list is used as it is. No count
                            // is emitted, so no tip appears.
                            showItems(newDataList);

                            if ("0".equals(titleBean.getTitle())) {
                                NoveltyManager.setCachedNovelties(newDataList);
                            }

                            emitter.onNext("success");
                            if ("0".equals(titleBean.getTitle())) {
                                NoveltyRepository.getInstance().syncNoveltyList(newDataList, "0");
                            }
                            emitter.onComplete();
                        }
                    }
                } else {
                    // An empty or missing result emits "fail". There is no tip, but the subscriber
                    // still shows the list view and stops the spinner.
                    emitter.onNext("fail");
                    emitter.onComplete();
                }

            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String dataFlag) throws Exception {
                        // The flag is "success", "fail", or a decimal count of new items from the
                        // merge branch.
                        if ("success".equals(dataFlag)) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (!"fail".equals(dataFlag)) {
                            // A count of "0" and a non-zero count show different tips through the
                            // host's homeFragment, and the non-zero count is placed inside its
                            // tip.
                            if ("0".equals(dataFlag)) {
                                if (activity != null && activity.homeFragment != null) {
                                    activity.homeFragment.setTip("\u6ca1\u6700\u65b0\u5185\u5bb9\u5566\uff0c\u6b47\u4f1a\u513f\u518d\u8bd5\u8bd5");
                                }

                            } else {
                                if (activity != null && activity.homeFragment != null) {
                                    activity.homeFragment.setTip("\u4e3a\u4f60\u63a8\u8350" + dataFlag + "\u6761\u8d85\u8d5e\u65f6\u523b");
                                }
                            }
                        }

                        // Every flag, including the count, makes the list visible, clears the
                        // guard and stops the spinner.
                        showState(1);
                        isRefreshAllowed = true;

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Errors and completion also clear the guard and stop the spinner, so a
                        // swipe is accepted again after a failure.
                        isRefreshAllowed = true;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        isRefreshAllowed = true;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    public void reload() {
        // Same as refreshData, including its early returns.
        refreshData();
    }

    /**
     * Hands a list to the adapter on the main thread. The loaders run on the io thread and call
     * this, so the shown list never changes under a layout pass.
     */
    private void showItems(final List<NoveltyTableBean> items) {
        // Creates a new main-looper Handler on each call. The adapter is checked again inside
        // because the post runs later, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Applies a JSON user record to every item by that user. The name and head url replace the
     * item's fields only when they are non-empty. Nothing changes for an empty list, JSON that
     * does not parse, or an empty user id.
     */
    public void updateUserInfo(String data) {
        if (adapter != null) {
            List<NoveltyTableBean> itemList = adapter.getItems();
            if (itemList != null && itemList.size() > 0) {
                UserInfoTableBean userInfo = JsonUtil.fromJson(data, UserInfoTableBean.class);
                if (userInfo != null) {
                    String userId = userInfo.getUserId();
                    String userName = userInfo.getUserName();
                    String userHeadUrl = userInfo.getBigHeadUrl();

                    if (userId != null && userId.length() > 0) {
                        for (NoveltyTableBean item : itemList) {
                            if (userId.equals(item.getUserId())) {
                                if (userName != null && userName.length() > 0) {
                                    item.setUserNickName(userName);
                                }

                                if (userHeadUrl != null && userHeadUrl.length() > 0) {
                                    item.setUserHeadUrl(userHeadUrl);
                                }
                            }
                        }

                        // Redraws once after the loop, even if no item matched.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Marks one item as liked locally by raising its count by one, without any request.
     */
    public void likeItem(String freshId) {
        if (adapter != null) {
            List<NoveltyTableBean> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                for (NoveltyTableBean item : items) {
                    if (item.getNoveltyId().equals(freshId)) {
                        String fabulousNum = item.getFabulousNum();
                        try {
                            // Example: "12" becomes "13" and the flag is set to "1". A count that
                            // is not a number is logged, and the item is left unchanged.
                            int fabulousNumInt = Integer.parseInt(fabulousNum);
                            item.setFabulousNum(fabulousNumInt + 1 + "");
                            item.setNoveltyFlag("1");

                            adapter.notifyDataSetChanged();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // Only the first item with the id is changed.
                        return;
                    }
                }
            }
        }
    }

    // 0: loading, 1: list, otherwise: no network image
    private void showState(int type) {
        // After releaseViews, loadLayout is null, so late callbacks return here without touching
        // the views.
        if (loadLayout == null || recyclerView == null) {
            return;
        }

        if (type == 0) {
            loadLayout.setVisibility(View.VISIBLE);
            noDataImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (type == 1) {
            loadLayout.setVisibility(View.GONE);
            noDataImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            loadLayout.setVisibility(View.GONE);
            noDataImage.setVisibility(View.VISIBLE);
            // Any type other than 0 or 1 shows the no-network image.
            noDataImage.setImageResource(com.velrivex.youyu.R.mipmap.no_net_work_image);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes only the first item with the given id, directly from the adapter's list, then
     * redraws.
     */
    public void removeItem(String noveltyId) {
        if (noveltyId == null || noveltyId.length() == 0) {
            return;
        }

        if (adapter == null) {
            return;
        }

        List<NoveltyTableBean> itemList = adapter.getItems();
        if (itemList != null && itemList.size() > 0) {
            Iterator<NoveltyTableBean> it = itemList.iterator();

            while (it.hasNext()) {
                NoveltyTableBean bean = it.next();
                if (noveltyId.equals(bean.getNoveltyId())) {
                    it.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Sets the remark name on every item whose user id equals the given one, then redraws once.
     */
    public void updateRemarkName(String userId, String curRemark) {
        if (adapter == null) {
            return;
        }

        List<NoveltyTableBean> itemList = adapter.getItems();

        if (itemList == null || itemList.size() == 0) {
            return;
        }

        for (NoveltyTableBean bean : itemList) {
            if (bean.getUserId().equals(userId)) {
                bean.setUserRemarkName(curRemark);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Online, an empty or null adapter list shows the loading view; otherwise the list is shown.
     * Offline, only an empty list switches to the no-network image, and a filled list is left as
     * it is.
     */
    public void updateEmptyState(Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {

            if (adapter != null) {
                List<NoveltyTableBean> itemList = adapter.getItems();

                if (itemList == null) {
                    showState(0);
                } else if (itemList.size() == 0) {
                    showState(0);
                } else {
                    showState(1);
                }
            }
        } else {
            if (adapter != null) {
                List<NoveltyTableBean> itemList = adapter.getItems();

                if (itemList == null) {
                    showState(2);
                } else if (itemList.size() == 0) {
                    showState(2);
                }
            }
        }
    }

    /**
     * Sets the given count string on every item with that id without parsing it, unlike likeItem,
     * then redraws once.
     */
    public void setFabulousNum(String noveltyId, String fabulousNum) {
        if (adapter == null) {
            return;
        }

        List<NoveltyTableBean> itemList = adapter.getItems();

        if (itemList == null || itemList.size() == 0) {
            return;
        }

        for (NoveltyTableBean bean : itemList) {
            if (bean.getNoveltyId().equals(noveltyId)) {
                bean.setFabulousNum(fabulousNum);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Same as refreshData, including its early returns.
     */
    public void retryRefresh() {
        refreshData();
    }

    /**
     * Only turns the spinner on; no load starts here.
     */
    public void showRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

}
