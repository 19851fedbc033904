/*
 * Shows a two-column staggered grid of hot items for a search string, fetching the first page on a
 * background thread and appending further pages when the user scrolls down to the bottom.
 * onActivityCreated builds the list, runs loadData and then attaches the click and scroll
 * listeners. The scroll listener calls loadMoreData, which shares the canLoadMore flag with its
 * own completion and error handlers to hold off new appends while one is in flight. The content
 * field, set by setContent or restored from saved state, feeds both loads. The host activity can
 * receive callbacks for the fresh-item count and the end of the first load, and can change like
 * and comment counts of shown items in place.
 */
package com.velrivex.youyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.velrivex.youyu.activity.TagActivity;
import com.velrivex.youyu.adapter.TagDetailRecycleViewAdapter;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 热门
 */

public class HotTagFragment extends MainBaseFragment {
    /**
     * Cast from getActivity in onCreateView and null before that; both loads return early while it
     * is null.
     */
    private TagActivity activity;

    private RecyclerView recyclerView;  //列表
    private TagDetailRecycleViewAdapter adapter;
    private StaggeredGridLayoutManager layoutManager; //瀑布流的布局管理器

    /**
     * Set by the host through setFreshNumListener; may stay null, and every use checks for that.
     */
    private OnFreshNumListener freshNumListener; //新鲜事条数更新回调接口
    /**
     * Set through setOnGetDataEndListener; may stay null, and its single use checks for that.
     */
    private OnGetDataEndListener dataEndListener; //数据拉取结束回调接口

    /**
     * Cleared inside loadMoreData's background work and set back to true by both its error handler
     * and its completion handler.
     */
    private boolean canLoadMore = true; //是否允许加载更多
    /**
     * Both loads skip the network request when AppUtil.allNotEmpty rejects this value, so nothing
     * is fetched until it is set.
     */
    private String content; //检索的内容

    public static HotTagFragment newInstance() {
        return new HotTagFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout attributes are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_hot_tag, null);

        recyclerView = view.findViewById(R.id.hotListView);
        // Assumes the host is a TagActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (TagActivity) getActivity();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "content" key must match the one written in onSaveInstanceState. No load-more of
        // this instance is running yet, so canLoadMore starts true.
        if (savedInstanceState != null) {
            //有保存的状态
            canLoadMore = true;
            content = savedInstanceState.getString("content");
        }
        // initRecyclerView must come before initListeners, which only attaches listeners to a
        // non-null adapter and view; loadData's result reaches the main thread later, so the
        // listeners are in place by then.
        initRecyclerView();
        loadData();
        initListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", content);
        outState.putBoolean("flag", canLoadMore);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Each step checks for null, so calling this more than once is harmless; the adapter is
     * detached from the view and its click listener cleared before the reference is dropped.
     */
    public void release() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter.setOnItemClickListener(null);
            adapter = null;
        }
        layoutManager = null;
    }

    //初始化列表
    private void initRecyclerView() {
        adapter = new TagDetailRecycleViewAdapter(activity);

        // Two vertical spans; the span count also sizes the position array in the scroll listener.
        // GAP_HANDLING_NONE keeps items in place instead of moving them to fill gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(adapter);
    }

    //列表item点击与滚动监听
    private void initListeners() {
        if (adapter != null) {
            adapter.setOnItemClickListener(new TagDetailRecycleViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(NoveltyTableBean bean) {
                    if (bean != null) {
                        ARouter.getInstance()
                                .build("/main/AwesomeMomentsActivity")
                                .withString("freshId", bean.getNoveltyId())
                                .withInt("type", 1)
                                .navigation();
                    }
                }

                @Override
                public void onUserClick(String userId) {
                    ARouter.getInstance()
                            .build("/main/UserHomeActivity")
                            .withString("otherId", userId)
                            .navigation();
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Overwritten on every onScrolled call, so only the last scroll step's direction
                // counts when the list settles.
                boolean isScrollingDown = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个可见的位置
                        int[] lastVisibleItemPosition = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);

                        // Bottom test: the greatest per-span position (via AppUtil.maxOf) equals
                        // the last adapter index; with 15 items and columns ending at 13 and 14,
                        // the max 14 equals 15 - 1, so the end has been reached.
                        if (AppUtil.maxOf(lastVisibleItemPosition) == layoutManager.getItemCount() - 1) {
                            //已经拉到底部
                            if (isScrollingDown && canLoadMore) {
                                if (NetworkUtils.isNetworkAvailable(activity)) {
                                    loadMoreData();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A positive dy means the content moved toward its end.
                    isScrollingDown = dy > 0;
                }
            });
        }
    }

    /**
     * 设置要检索的内容
     *
     * @param content 要检索的内容
     */
    public void setContent(String content) {
        // Only stores the value; the list changes when loadData is called afterwards.
        this.content = content;
    }

    /**
     * 初始加载数据
     */
    public void loadData() {
        if (activity == null) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                // Without a network nothing is emitted and the stream just completes, so only the
                // completion handler runs and dataEndListener still fires.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    String userId = PreferenceUtils.getString3(activity, "userId");
                    boolean isLogin = PreferenceUtils.getBoolean2(activity, "checkIsLogin");
                    // When not logged in, an empty user id goes to ContentApi.
                    if (!isLogin) {
                        userId = "";
                    }
                    if (AppUtil.allNotEmpty(new String[]{content})) {
                        // Requests a page of 15 with an empty last argument, where loadMoreData
                        // passes the cached string instead.
                        List<NoveltyTableBean> list = ContentApi.loadHotFreshList(userId, content, 15, "");
                        emitter.onNext(list);
                    }
                }
                // Reached whether or not onNext ran; if loadHotFreshList throws, the error handler
                // runs instead and dataEndListener is not called.
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> resultList) throws Exception {
                        // Covers the case where release ran before the result arrived.
                        if (adapter == null) {
                            adapter = new TagDetailRecycleViewAdapter(activity);
                        }
                        // A null or empty result leaves the shown items untouched; otherwise
                        // setItems replaces the whole list.
                        if (resultList != null && resultList.size() > 0) {
                            adapter.setItems(resultList);
                            adapter.notifyDataSetChanged();
                        }
                        if (freshNumListener != null) { //新鲜事条数回调
                            // The count passed on is read from preferences under "freshNum", not
                            // taken from the result.
                            freshNumListener.onFreshNumChanged(PreferenceUtils.getInt2(activity, "freshNum"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the main thread after a normal completion, including when
                        // nothing was fetched.
                        if (dataEndListener != null) {
                            dataEndListener.onDataEnd();
                        }
                    }
                });
    }

    //加载更多
    private void loadMoreData() {
        if (activity == null) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    String userId = PreferenceUtils.getString3(activity, "userId");
                    // Clearing the flag stops further bottom hits from starting another load until
                    // the completion or error handler sets it back to true.
                    canLoadMore = false;
                    boolean isLogin = PreferenceUtils.getBoolean2(activity, "checkIsLogin");
                    if (!isLogin) {
                        userId = "";
                    }
                    // The key joins user id, content and a suffix: user "u1" and content "cat"
                    // give "u1cathot_tag"; a logged-out user has an empty prefix. If no string is
                    // cached, no request is made.
                    String json = CacheUtil.getInstance().getString(userId + content + "hot_tag");
                    if (AppUtil.allNotEmpty(new String[]{content, json})) {
                        List<NoveltyTableBean> list = ContentApi.loadHotFreshList(userId, content, 15, json);
                        emitter.onNext(list);
                    }
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> resultList) throws Exception {
                        // If release has dropped the adapter, the fetched page is discarded.
                        if (resultList != null && resultList.size() > 0 && adapter != null) {
                            List<NoveltyTableBean> adapterList = adapter.getItems();
                            // With no list yet, the page becomes the adapter's list; otherwise it
                            // is appended to the adapter's own list and only the new range is
                            // announced.
                            if (adapterList == null) {
                                adapter.setItems(resultList);
                                adapter.notifyDataSetChanged();
                            } else {
                                int count = adapterList.size();
                                adapterList.addAll(resultList);
                                // With 15 items held and 15 arriving, count is 15 and the call is
                                // notifyItemRangeInserted(15, 15).
                                adapter.notifyItemRangeInserted(count, adapterList.size() - count);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Resetting here lets a later bottom hit retry after a failed load.
                        canLoadMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Also runs when nothing was emitted, so an empty cache or missing network
                        // does not block later attempts.
                        canLoadMore = true;
                    }
                });
    }

    public void setFreshNumListener(OnFreshNumListener freshNumListener) {
        this.freshNumListener = freshNumListener;
    }

    /**
     * 增加赞的数量
     *
     * @param freshId 新鲜事标识
     */
    public void incrementFabulousNum(String freshId) {
        // freshId must be non-null because equals is called on it; only the first item with a
        // matching id is changed.
        if (adapter == null) {
            return;
        }
        List<NoveltyTableBean> list = adapter.getItems();
        if (list != null && list.size() > 0) {
            for (NoveltyTableBean bean : list) {
                if (freshId.equals(bean.getNoveltyId())) {
                    // The like flag is set before the count is parsed, so it changes even when the
                    // count is not numeric.
                    bean.setNoveltyFlag("1");
                    String tempText = bean.getFabulousNum();
                    try {
                        // A count of "7" becomes "8"; a non-numeric count is left as it was, but
                        // the list is still refreshed.
                        bean.setFabulousNum(String.valueOf(Integer.parseInt(tempText) + 1));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();

                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 增加评论的数量
     *
     * @param freshId 新鲜事标识
     */
    public void incrementCommentNum(String freshId) {
        if (adapter == null) {
            return;
        }
        List<NoveltyTableBean> list = adapter.getItems();
        if (list != null && list.size() > 0) {
            for (NoveltyTableBean bean : list) {
                if (freshId.equals(bean.getNoveltyId())) {
                    String tempText = bean.getCommentNum();
                    try {
                        // Same parse-and-add as the like count: "3" becomes "4", and a non-numeric
                        // value is kept while the list still refreshes.
                        bean.setCommentNum(String.valueOf(Integer.parseInt(tempText) + 1));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * 减少评论的数量
     *
     * @param freshId 新鲜事标识
     */
    public void decrementCommentNum(String freshId) {
        if (adapter == null) {
            return;
        }
        List<NoveltyTableBean> list = adapter.getItems();
        if (list != null && list.size() > 0) {
            for (NoveltyTableBean bean : list) {
                if (freshId.equals(bean.getNoveltyId())) {
                    try {
                        int tempText = Integer.parseInt(bean.getCommentNum());
                        // The count never drops below zero; at "0" nothing changes and the list is
                        // not refreshed.
                        if (tempText > 0) {
                            bean.setCommentNum(String.valueOf(tempText - 1));
                            adapter.notifyDataSetChanged();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 直接更新Noveltyid对应的评论数和赞数
     *
     * @param freshId    新鲜事Id
     * @param fabulousNum 赞数
     * @param commentNum  评论数
     */
    public void updateNoveltyCounts(String freshId, String fabulousNum, String commentNum) {
        if (adapter == null) {
            return;
        }
        List<NoveltyTableBean> list = adapter.getItems();
        if (list != null && list.size() > 0) {
            for (NoveltyTableBean bean : list) {
                if (freshId.equals(bean.getNoveltyId())) {
                    // Both values are stored as given, with no parsing or range check.
                    bean.setCommentNum(commentNum);
                    bean.setFabulousNum(fabulousNum);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    //新鲜事条数更新的接口
    public interface OnFreshNumListener {
        /**
         * Receives the value read from preferences under "freshNum" after each non-empty-or-empty
         * first-page result.
         */
        void onFreshNumChanged(int freshNum);
    }

    //数据拉取结束的接口
    public interface OnGetDataEndListener {
        /**
         * Called once the first load completes without an error.
         */
        void onDataEnd();
    }

    public void setOnGetDataEndListener(OnGetDataEndListener dataEndListener) {
        this.dataEndListener = dataEndListener;
    }
}
