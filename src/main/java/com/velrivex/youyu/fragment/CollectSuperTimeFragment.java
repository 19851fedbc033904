/*
 * Shows the signed-in user's collected fresh items in a two-column staggered grid, with
 * pull-to-refresh, scroll-to-end paging and in-place edits made from outside the fragment.
 * onActivityCreated attaches the adapter's click listener, the scroll listener and the refresh
 * listener, then runs loadData. loadData, refreshData and loadMoreData each call
 * CollectRepository.fetchFreshList on the io scheduler and apply the list on the main thread.
 * canLoadMore and canRefresh guard paging and refresh: each is cleared when its request's
 * subscribe body starts and restored by that request's error or completion handler. addItem,
 * removeItem, removeAndCancel and incrementFabulous change the adapter's list directly without
 * fetching it again.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.TopicRecyclerViewAdapter;
import com.velrivex.youyu.api.CollectRepository;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectSuperTimeFragment extends MainBaseFragment {

    /**
     * Set to the host activity in onActivityCreated and used for preference reads, network checks,
     * toasts and click handling; releaseViews clears it.
     */
    private Context context;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TopicRecyclerViewAdapter adapter;

    private LinearLayout emptyLayout;   //无数据
    /**
     * Its text is set once in initViews from a string resource specific to this screen.
     */
    private TextView emptyText;

    /**
     * Cleared by loadMoreData's subscribe body and set back by its error or completion handler;
     * the scroll listener pages only while it is true.
     */
    private boolean canLoadMore = true;
    /**
     * Cleared by refreshData's subscribe body and set back by either terminal handler; onRefresh
     * does nothing while it is false.
     */
    private boolean canRefresh = true;

    public static CollectSuperTimeFragment newInstance() {
        CollectSuperTimeFragment fragment = new CollectSuperTimeFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews has to run here, before setListeners in onActivityCreated, because
        // setListeners attaches listeners only to an adapter and views that already exist.
        View view = inflater.inflate(R.layout.fragment_collect_super_time, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A recreated fragment has no request in flight, so both flags start enabled again.
        if (savedInstanceState != null) {
            canLoadMore = true;
            canRefresh = true;

        }

        context = getActivity();

        setListeners();

        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", canLoadMore);
        outState.putBoolean("newFlag", canRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    /**
     * The adapter is kept, but its listener is detached so that the anonymous listener, which
     * holds this fragment, is no longer reachable through it. Result handlers of loadData and
     * refreshData that run later see emptyLayout as null and return, while loadMoreData's handler
     * does not check it and still appends to the kept adapter.
     */
    private void releaseViews() {
        swipeRefreshLayout = null;
        recyclerView = null;
        emptyLayout = null;

        if (adapter != null) {
            adapter.setListener(null);
        }

        context = null;
    }

    private void initViews(View view) {

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.rvSuperTime);
        emptyLayout = view.findViewById(R.id.layout_empty);
        emptyText = view.findViewById(R.id.tv_empty);

        emptyText.setText(R.string.no_collect_super_time);

        adapter = new TopicRecyclerViewAdapter(getContext());
        // Seeding an empty list gives addItem and loadMoreData's append a list to work on before
        // the first load, as long as getItems returns the list stored by setItems.
        adapter.setItems(new ArrayList<NoveltyTableBean>());
        adapter.setUseFreshContent(true);
        // Two vertical spans. The scroll listener casts to StaggeredGridLayoutManager without
        // checking the type, so a different manager here would need that listener changed as well.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(adapter);

    }

    private void setListeners() {

        if (adapter != null) {
            adapter.setListener(new TopicRecyclerViewAdapter.OnTopicActionListener() {
                @Override
                public void onItemClick(NoveltyTableBean item) {

                    if (item != null) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // Items whose getSendState is "1" are not opened. Every other item
                            // opens, including one whose state is null, because "1".equals(null)
                            // is false.
                            if (!"1".equals(item.getSendState())) {

                                //跳转到精彩瞬间
                                ARouter.getInstance()
                                        .build("/main/AwesomeMomentsActivity")
                                        .withString("freshId", item.getNoveltyId())
                                        .withInt("type", 1)
                                        .navigation();
                            }

                        } else {
                            ToastUtil.showNoNetwork(context);
                        }
                    }
                }

                @Override
                public void onUserClick(String uid) {
                    // A null or blank uid, as judged by AppUtil.allNotEmpty, does nothing, and the
                    // network check is never reached.
                    if (AppUtil.allNotEmpty(uid)) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            //跳到个人中心
                            ARouter.getInstance()
                                    .build("/main/UserHomeActivity")
                                    .withString("otherId", uid)
                                    .navigation();
                        } else {
                            ToastUtil.showNoNetwork(context);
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

                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // One entry per span. For example, with 2 spans, a 10-item list and
                        // per-span positions {9, 8}, loadMoreData fires only when the value
                        // AppUtil.maxOf derives from them equals 9, the last index.
                        int[] mLastVisibleItemPositions = new int[manager.getSpanCount()];
                        int maxPosition = AppUtil.maxOf(manager.findLastVisibleItemPositions(mLastVisibleItemPositions));
                        if (maxPosition == manager.getItemCount() - 1 && canLoadMore) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                loadMoreData();
                            } else {
                                ToastUtil.showNoNetwork(context);
                            }
                        }

                        //回到顶部时重新分配各列的条目
                        int[] mFirstVisitemItems = new int[manager.getSpanCount()];
                        // Runs on every settle, whether or not paging fired, and checks only span
                        // 0. invalidateSpanAssignments makes the manager drop the column it
                        // remembered for each item, so the next layout places the items again.
                        manager.findFirstVisibleItemPositions(mFirstVisitemItems);
                        if (mFirstVisitemItems != null && mFirstVisitemItems[0] == 0) {
                            manager.invalidateSpanAssignments();
                        }


                    }
                }
            });
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A second pull during a running refresh is ignored, and that refresh's
                    // terminal handler stops the spinner.
                    if (canRefresh) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            refreshData();
                        } else {
                            ToastUtil.showNoNetwork(context);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls fetchFreshList with 15 and "" for the first load; refreshData uses the same arguments,
     * and loadMoreData passes the cached cursor instead of "". The emptyLayout check in the result
     * handler drops a result that arrives after releaseViews. When credentials fail
     * AppUtil.allNotEmpty, nothing is emitted, and the empty error and completion handlers leave
     * the screen as it was.
     */
    private void loadData() {
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                String userId = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");


                if (AppUtil.allNotEmpty(userId, accessToken)) {
                    List<NoveltyTableBean> list = CollectRepository.fetchFreshList(userId, accessToken, 15, "");
                    emitter.onNext(list);
                }

                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> list) throws Exception {
                        if (emptyLayout == null) {
                            return;
                        }
                        if (adapter != null && list != null) {
                            // A non-null empty result shows the empty layout while any items
                            // already in the adapter stay.
                            if (list.size() > 0) {
                                adapter.setItems(list);
                                adapter.notifyDataSetChanged();

                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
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
    }

    /**
     * Both the error and the completion handler restore canRefresh and stop the swipe spinner, so
     * the spinner stops whichever terminal event arrives, including when nothing was emitted
     * because credentials were missing.
     */
    private void refreshData() {
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                canRefresh = false;

                String userId = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");


                if (AppUtil.allNotEmpty(userId, accessToken)) {
                    List<NoveltyTableBean> list = CollectRepository.fetchFreshList(userId, accessToken, 15, "");
                    emitter.onNext(list);
                }

                emitter.onComplete();

            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> list) throws Exception {
                        if (emptyLayout == null) {
                            return;
                        }
                        if (adapter != null && list != null) {
                            if (list.size() > 0) {
                                // Clearing happens only for a non-empty result, so a refresh that
                                // returns nothing keeps the old items and also shows the empty
                                // layout.
                                if (adapter.getItems() != null) {
                                    adapter.getItems().clear();
                                }

                                adapter.setItems(list);
                                adapter.notifyDataSetChanged();

                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        canRefresh = true;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        canRefresh = true;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Reads the cursor cached under userId followed by "collect_super_time". If userId,
     * access_token or that cursor fails AppUtil.allNotEmpty, nothing is fetched, and onComplete
     * still sets canLoadMore back, so the next settle at the end retries.
     */
    private void loadMoreData() {
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                canLoadMore = false;

                String userId = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");

                //下一页的游标
                String cursorToken = CacheUtil.getInstance().getString(userId + "collect_super_time");

                if (AppUtil.allNotEmpty(userId, accessToken, cursorToken)) {
                    List<NoveltyTableBean> list = CollectRepository.fetchFreshList(userId, accessToken, 15, cursorToken);
                    emitter.onNext(list);
                }

                emitter.onComplete();

            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> list) throws Exception {
                        if (adapter != null && list != null) {
                            if (list.size() > 0) {
                                // Appends after the current items, relying on getItems returning a
                                // non-null, mutable list; an empty page leaves the grid unchanged.
                                adapter.getItems().addAll(list);
                                adapter.notifyDataSetChanged();
                            }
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


    /**
     * Inserts at the top without any request and hides the empty layout.
     */
    public void addItem(NoveltyTableBean item) {
        // The new item becomes position 0 and every existing item moves down by one. A null item,
        // or an adapter without a list, is ignored.
        if (item != null) {
            if (adapter != null && adapter.getItems() != null) {
                adapter.getItems().add(0, item);
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches on getNoveltyId. Because of the break, only the first match is removed, and the
     * empty layout appears when the adapter's count reaches zero. No request is sent.
     */
    public void removeItem(String noveltyId) {

        if (noveltyId != null) {
            if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
                Iterator<NoveltyTableBean> iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    if (noveltyId.equals(iterator.next().getNoveltyId())) {
                        iterator.remove();
                        adapter.notifyDataSetChanged();

                        if (adapter.getItemCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                }
            }
        }

    }


    /**
     * Does the same as removeItem and then calls cancelCollect for the same id, but only when a
     * matching item was found and removed.
     */
    public void removeAndCancel(String noveltyId) {
        if (noveltyId != null) {
            if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
                Iterator<NoveltyTableBean> iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    if (noveltyId.equals(iterator.next().getNoveltyId())) {
                        iterator.remove();
                        adapter.notifyDataSetChanged();

                        cancelCollect(noveltyId);

                        if (adapter.getItemCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                }
            }
        }
    }

    //取消收藏
    private void cancelCollect(final String noveltyId) {
        // Calls ContentApi.addCollection with the fixed arguments "1" and "2", where
        // CollectSpecialFragment passes "3" in the first of these places. The returned string and
        // any error are dropped, so the local removal stays even if the call fails.
        if (noveltyId != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    String userId = PreferenceUtils.getString3(context, "userId");
                    String accessToken = PreferenceUtils.getString3(context, "access_token");

                    if (AppUtil.allNotEmpty(userId, accessToken)) {
                        String result = ContentApi.addCollection(userId, accessToken, noveltyId, "1", "2");
                        emitter.onNext(result);
                    }

                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {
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
     * Finds the first item with this noveltyId, sets its noveltyFlag to "1", adds one to its
     * fabulousNum string, refreshes the grid and returns. For example, "12" becomes "13". If the
     * count cannot be parsed, the flag is still set and the loop continues to any later item with
     * the same id. At Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
     */
    public void incrementFabulous(String noveltyId) {
        if (noveltyId != null) {
            if (adapter != null && adapter.getItems() != null) {
                for (NoveltyTableBean item : adapter.getItems()) {
                    if (noveltyId.equals(item.getNoveltyId())) {
                        item.setNoveltyFlag("1");
                        String fabulousNumString = item.getFabulousNum();

                        try {
                            // Integer.parseInt throws NumberFormatException for null as well as
                            // for non-numeric text, so both cases end in the catch, where no
                            // notifyDataSetChanged is issued.
                            int fabulousNum = Integer.parseInt(fabulousNumString);
                            fabulousNum++;
                            item.setFabulousNum(String.valueOf(fabulousNum));
                            adapter.notifyDataSetChanged();
                            return;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
