/*
 * Shows the newest posts of one tag in a two-column staggered grid. loadData fetches the first
 * page, and loadMoreData appends further pages when the user stops scrolling at the last item
 * after scrolling down. Both loads run the ContentApi call on an io thread and apply the result on
 * the main thread. They check the adapter for null because release() may have cleared it in the
 * meantime. tagId must be known before a load, or the Flowable completes without an item. The
 * increase, decrease and update methods patch a post already in the adapter's list by its novelty
 * id and redraw the grid.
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
import com.velrivex.youyu.adapter.TagDetailRecycleViewAdapter;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.List;

/**
 * 最新: the newest posts under a tag, in the same two-column grid as the hot page
 * (HotTagFragment). Pages are fetched by time: the first page with an empty time, the next ones
 * with the time cached under userId + tag + "new_tag".
 */
public class NewTagFragment extends MainBaseFragment {

    private RecyclerView recyclerView;
    private TagDetailRecycleViewAdapter adapter;
    /**
     * Kept as a field so the scroll listener can ask for the last visible position of each column;
     * release() sets it to null.
     */
    private StaggeredGridLayoutManager layoutManager;

    private FreshNumListener freshNumListener;

    /**
     * False while a load-more request is in flight, so further idle stops at the bottom start no
     * second page until that request ends.
     */
    private boolean canLoadMore = true;
    /**
     * Null until setTagId or the saved state supplies it; while AppUtil.allNotEmpty rejects it,
     * loads emit nothing and the grid stays as it is.
     */
    private String tagId;

    /**
     * Takes no arguments; the tag is given afterwards through setTagId.
     */
    public static NewTagFragment newInstance() {
        return new NewTagFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the hot-tag layout and its hotListView id.
        View view = inflater.inflate(R.layout.fragment_hot_tag, container, false);
        recyclerView = view.findViewById(R.id.hotListView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // No request of the previous instance runs in this one, so canLoadMore starts true.
            canLoadMore = true;
            // Only tagId comes back from the bundle; freshNumListener is not saved, so the host
            // has to set it again.
            tagId = savedInstanceState.getString("tagId");
        }
        adapter = new TagDetailRecycleViewAdapter(getActivity());
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items between the two columns to
        // close gaps while scrolling.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TagDetailRecycleViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(NoveltyTableBean bean) {
                if (bean != null) {
                    ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                            .withString("freshId", bean.getNoveltyId())
                            .withInt("type", 1)
                            .navigation();
                }
            }

            @Override
            public void onUserClick(String userId) {
                ARouter.getInstance().build("/main/UserHomeActivity")
                        .withString("otherId", userId)
                        .navigation();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Direction of the last scroll step, so stopping at the bottom after an upward scroll
            // does not start a load.
            boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
                    // One position per column, and the largest is the last item shown. Example:
                    // with 15 items, {13, 14} gives a maximum of 14, which equals 15 - 1, so the
                    // bottom is reached.
                    int[] last = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                    // A page is requested only at the bottom, after scrolling down, with no load
                    // in flight and a network available; loadMoreData itself does not check the
                    // network.
                    if (AppUtil.maxOf(last) == layoutManager.getItemCount() - 1 && isScrollingDown && canLoadMore
                            && NetworkUtils.isNetworkAvailable(getContext())) {
                        loadMoreData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrollingDown = dy > 0;
            }
        });
        // The first page is requested as soon as the grid is set up.
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tagId", tagId);
        outState.putBoolean("flag", canLoadMore);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Clears the view, adapter and layout manager, so callbacks still pending see null and skip
     * their updates, and a later loadData returns at once.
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

    /**
     * The tag whose posts are listed; read when the next load runs.
     */
    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    /**
     * Without a login the user id sent to the server and used in the cache key is an empty string.
     */
    private String currentUserId() {
        return PreferenceUtils.getBoolean2(getContext(), "checkIsLogin") ? PreferenceUtils.getString3(getContext(), "userId") : "";
    }

    /**
     * Loads the first page and reports the tag's post count (pref "freshNum") to the listener.
     */
    public void loadData() {
        // Without an adapter or a context there is nothing to fill and no preferences to read.
        if (adapter == null || getContext() == null) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                // If there is no network or no tag, the Flowable completes without an item, so the
                // list keeps what it shows and no count is reported.
                if (NetworkUtils.isNetworkAvailable(getContext()) && AppUtil.allNotEmpty(tagId)) {
                    // An empty time asks for the first page.
                    emitter.onNext(ContentApi.loadNewFreshList(currentUserId(), tagId, 15, ""));
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> list) throws Exception {
                        // An empty page leaves the previous list in place instead of clearing it.
                        if (adapter != null && list != null && list.size() > 0) {
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }
                        // The count is read from the "freshNum" preference when the page arrives,
                        // on the main thread.
                        if (freshNumListener != null && getContext() != null) {
                            freshNumListener.onFreshNumChanged(PreferenceUtils.getInt2(getContext(), "freshNum"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void loadMoreData() {
        // Cleared before subscribing; onError or onComplete sets it back, and without one of them
        // the grid would never load more.
        canLoadMore = false;
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                String userId = currentUserId();
                // Time cursor of the next page, keyed by user, tag and "new_tag"; when it is
                // missing the Flowable completes empty and canLoadMore becomes true again.
                String time = CacheUtil.getInstance().getString(userId + tagId + "new_tag");
                if (AppUtil.allNotEmpty(tagId, time)) {
                    emitter.onNext(ContentApi.loadNewFreshList(userId, tagId, 15, time));
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> list) throws Exception {
                        if (adapter != null && list != null && list.size() > 0) {
                            // With no list yet the page becomes the list; otherwise it is appended
                            // to the adapter's own list and only the new range is announced.
                            List<NoveltyTableBean> items = adapter.getItems();
                            if (items == null) {
                                adapter.setItems(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Example: with 15 items shown and 15 arriving, start is 15 and
                                // positions 15 to 29 are inserted without redrawing the first 15.
                                int start = items.size();
                                items.addAll(list);
                                adapter.notifyItemRangeInserted(start, list.size());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // A failed request must also free the flag, or scrolling would never load
                        // again.
                        canLoadMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        canLoadMore = true;
                    }
                });
    }

    public void setFreshNumListener(FreshNumListener freshNumListener) {
        this.freshNumListener = freshNumListener;
    }

    /**
     * Linear search by novelty id; returns the first match, or null when the adapter was released,
     * its list is null or freshId is null.
     */
    private NoveltyTableBean find(String freshId) {
        List<NoveltyTableBean> items = adapter == null ? null : adapter.getItems();
        if (items != null && freshId != null) {
            for (NoveltyTableBean bean : items) {
                if (freshId.equals(bean.getNoveltyId())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * A like from elsewhere: one more like, marked as liked.
     */
    public void increaseFabulousNum(String freshId) {
        NoveltyTableBean bean = find(freshId);
        if (bean != null) {
            // The post is marked as liked even when the count cannot be parsed; the count then
            // stays as it is.
            bean.setNoveltyFlag("1");
            try {
                // Example: "7" becomes "8".
                bean.setFabulousNum(String.valueOf(Integer.parseInt(bean.getFabulousNum()) + 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Redraws the whole grid, since the position of the bean is not tracked.
            adapter.notifyDataSetChanged();
        }
    }

    public void increaseCommentNum(String freshId) {
        NoveltyTableBean bean = find(freshId);
        if (bean != null) {
            try {
                bean.setCommentNum(String.valueOf(Integer.parseInt(bean.getCommentNum()) + 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void decreaseCommentNum(String freshId) {
        NoveltyTableBean bean = find(freshId);
        if (bean != null) {
            try {
                int count = Integer.parseInt(bean.getCommentNum());
                // Never goes below zero: "0" stays "0", and then nothing is redrawn; a count that
                // cannot be parsed is only logged.
                if (count > 0) {
                    bean.setCommentNum(String.valueOf(count - 1));
                    adapter.notifyDataSetChanged();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateNoveltyCounts(String freshId, String fabulousNum, String commentNum) {
        NoveltyTableBean bean = find(freshId);
        if (bean != null) {
            // Both counts are stored as given, without parsing or checks.
            bean.setFabulousNum(fabulousNum);
            bean.setCommentNum(commentNum);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the tag's post count after the first page.
     */
    public interface FreshNumListener {
        void onFreshNumChanged(int num);
    }
}
