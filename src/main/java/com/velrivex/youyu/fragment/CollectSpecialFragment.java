/*
 * Shows the signed-in user's collected special items in a vertical list with pull-to-refresh and
 * scroll-to-end paging. onActivityCreated wires the scroll and refresh listeners and then runs
 * loadData. loadData, refreshData and loadMoreData each read userId and access_token from
 * preferences on the io scheduler, call CollectRepository.fetchGatheringPlaceList and apply the
 * result to the adapter and the empty layout on the main thread. canLoadMore and canRefresh are
 * shared guards: a request clears its flag when its subscribe body starts, and its error or
 * completion handler sets the flag back. removeItem and removeAndCancel edit the adapter's list in
 * place, and removeAndCancel also sends a cancel request through cancelCollect.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.CollectSpecialAdapter;
import com.velrivex.youyu.api.CollectRepository;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.PageQuery;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.util.Iterator;
import java.util.List;

/**精品专场收藏数据
 */

public class CollectSpecialFragment extends MainBaseFragment {


    /**
     * Set to the host activity in onActivityCreated and used for preference reads, network checks
     * and toasts; releaseViews clears it, so any code that reads it after onDestroy gets null.
     */
    private Context context;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CollectSpecialAdapter adapter;

    private LinearLayout emptyLayout;   //无数据

    /**
     * Paging guard: the scroll listener starts loadMoreData only while this is true. loadMoreData
     * clears it inside its io-thread subscribe body, and both its error and completion handlers
     * set it back.
     */
    private boolean canLoadMore = true;
    /**
     * Refresh guard: onRefresh ignores the gesture while a refreshData call is between the start
     * of its subscribe body and its terminal event. The public refresh() does not consult it.
     */
    private boolean canRefresh = true;

    /**
     * Sets no argument bundle; everything the fragment shows comes from preferences once the view
     * is ready.
     */
    public static CollectSpecialFragment newInstance() {
        CollectSpecialFragment fragment = new CollectSpecialFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs here, before onActivityCreated, so recyclerView, swipeRefreshLayout and
        // adapter already exist when setListeners checks them for null.
        View view = inflater.inflate(R.layout.fragment_collect_special, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keys "flag" and "newFlag" written in onSaveInstanceState describe requests of the
        // previous instance. None of them runs in this instance, so the guard flags start enabled.
        if (savedInstanceState != null) {
            canLoadMore = true;
            canRefresh = true;
        }

        // context has to be set before loadData, because the io-thread body reads preferences
        // through it.
        context = getActivity();

        setListeners();

        // The first load neither reads nor changes canLoadMore or canRefresh.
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
        // After releaseViews, loadMoreData's result handler skips its work because adapter is
        // null, and refreshData's terminal handlers skip the spinner because swipeRefreshLayout is
        // null.
        releaseViews();
    }

    private void releaseViews() {
        swipeRefreshLayout = null;
        recyclerView = null;
        emptyLayout = null;
        adapter = null;
        context = null;
    }


    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.rvSpecial);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        emptyLayout = view.findViewById(R.id.layout_empty);

        adapter = new CollectSpecialAdapter(getActivity());
        // The manager has to stay a LinearLayoutManager: the scroll listener pages only when the
        // layout manager is an instance of that class.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }

    private void setListeners() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // The end-of-list test runs only when scrolling settles, not on every scroll
                    // frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                            // Index of the last adapter position. For example, with 20 items this
                            // is 19, so a settle with item 19 visible calls loadMoreData. With no
                            // items both sides are -1, because findLastVisibleItemPosition returns
                            // RecyclerView.NO_POSITION, so an empty list passes this test too.
                            int itemTotalCount = linearLayoutManager.getItemCount() - 1;
                            if (lastVisibleItemPosition == itemTotalCount && canLoadMore) {
                                // Without a network only a toast is shown and canLoadMore stays
                                // true, so the next settle at the end tries again.
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    loadMoreData();
                                } else {
                                    ToastUtil.showNoNetwork(context);
                                }
                            }
                        }

                    }
                }
            });
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // While a refresh is already running, the gesture is ignored and that
                    // refresh's terminal handler stops the spinner.
                    if (canRefresh) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            refreshData();
                        } else {
                            ToastUtil.showNoNetwork(context);
                            // No request is started on this branch, so nothing else would stop the
                            // spinner that the gesture started.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            });
        }

    }


    private void loadData() {
        // The fetch runs on Schedulers.io and the result is delivered on the main thread. If
        // userId or access_token fails AppUtil.allNotEmpty, nothing is emitted and the stream only
        // completes, so the list and the empty layout stay as they were. The error handler is
        // empty but still needed: without one, RxJava routes the error to RxJavaPlugins.onError.
        Flowable.create(new FlowableOnSubscribe<List<PageQuery>>() {
            @Override
            public void subscribe(FlowableEmitter<List<PageQuery>> emitter) throws Exception {
                String userId = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");


                if (AppUtil.allNotEmpty(userId, accessToken)) {
                    // loadData and refreshData pass "" as the last argument, while loadMoreData
                    // passes the cursor it reads from CacheUtil.
                    List<PageQuery> list = CollectRepository.fetchGatheringPlaceList(userId, accessToken, "");

                    emitter.onNext(list);
                }

                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PageQuery>>() {
                    @Override
                    public void accept(List<PageQuery> list) throws Exception {
                        if (adapter != null && list != null) {
                            // A non-null empty result shows the empty layout but leaves any items
                            // already in the adapter.
                            if (list.size() > 0) {
                                adapter.setSpecials(list);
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
     * Makes the same call as loadData, but it clears the adapter's current list before setting the
     * new one. Both of its terminal handlers reset canRefresh and stop the swipe spinner, whether
     * or not a list was emitted.
     */
    private void refreshData() {
        Flowable.create(new FlowableOnSubscribe<List<PageQuery>>() {
            @Override
            public void subscribe(FlowableEmitter<List<PageQuery>> emitter) throws Exception {
                canRefresh = false;

                String userId = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");


                if (AppUtil.allNotEmpty(userId, accessToken)) {
                    List<PageQuery> list = CollectRepository.fetchGatheringPlaceList(userId, accessToken, "");

                    emitter.onNext(list);
                }

                emitter.onComplete();

            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PageQuery>>() {
                    @Override
                    public void accept(List<PageQuery> list) throws Exception {
                        // Old items are cleared only in the non-empty branch, so a refresh that
                        // returns an empty list shows the empty layout while the previous items
                        // stay in the adapter.
                        if (adapter != null && list != null) {
                            if (list.size() > 0) {
                                if (adapter.getSpecials() != null) {
                                    adapter.getSpecials().clear();
                                }
                                adapter.setSpecials(list);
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
     * Requests the next page with the cursor cached under userId followed by "collect_special" and
     * appends it. When userId, access_token or that cursor fails AppUtil.allNotEmpty, nothing is
     * fetched; onComplete still resets canLoadMore, so settling at the end again retries.
     */
    private void loadMoreData() {
        Flowable.create(new FlowableOnSubscribe<List<PageQuery>>() {
            @Override
            public void subscribe(FlowableEmitter<List<PageQuery>> emitter) throws Exception {
                canLoadMore = false;

                String userId = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");


                //下一页的游标
                String cursorToken = CacheUtil.getInstance().getString(userId + "collect_special");

                if (AppUtil.allNotEmpty(userId, accessToken, cursorToken)) {
                    List<PageQuery> list = CollectRepository.fetchGatheringPlaceList(userId, accessToken, cursorToken);
                    emitter.onNext(list);
                }

                emitter.onComplete();

            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PageQuery>>() {
                    @Override
                    public void accept(List<PageQuery> list) throws Exception {
                        if (adapter != null && list != null) {
                            if (list.size() > 0) {
                                // Appends to the adapter's own list, which relies on getSpecials
                                // returning a non-null, mutable list at this point; an empty page
                                // changes nothing.
                                adapter.getSpecials().addAll(list);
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


    //刷新自己

    public void refresh() {
        // Skips both the canRefresh guard and the network check that onRefresh applies, and does
        // not start the spinner, although the terminal handlers still call setRefreshing(false).
        refreshData();
    }


    /**
     * Removes the first item whose getCursorToken equals collectId and shows the empty layout when
     * the adapter then reports zero items. A null id, a missing adapter or an empty list makes it
     * do nothing, and no request is sent.
     */
    public void removeItem(String collectId) {

        if (collectId != null) {
            if (adapter != null && adapter.getSpecials() != null && adapter.getSpecials().size() > 0) {
                // Removing through the iterator lets the walk delete without
                // ConcurrentModificationException; the break stops after the first match, so
                // duplicates remain.
                Iterator<PageQuery> iterator = adapter.getSpecials().iterator();
                while (iterator.hasNext()) {
                    if (collectId.equals(iterator.next().getCursorToken())) {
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
     * Performs the same removal as removeItem and then sends the cancel request for the same id;
     * cancelCollect runs only when a matching item was found and removed.
     */
    public void removeAndCancel(String noveltyId) {
        if (noveltyId != null) {
            if (adapter != null && adapter.getSpecials() != null && adapter.getSpecials().size() > 0) {
                Iterator<PageQuery> iterator = adapter.getSpecials().iterator();
                while (iterator.hasNext()) {
                    if (noveltyId.equals(iterator.next().getCursorToken())) {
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
    private void cancelCollect(final String specialId) {
        // Sends ContentApi.addCollection with the fixed arguments "3" and "2" on the io thread and
        // ignores the returned string and any error, so the local removal is not undone if the
        // call fails. Nothing is sent when userId or access_token fails AppUtil.allNotEmpty.
        if (specialId != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    String userId = PreferenceUtils.getString3(context, "userId");
                    String accessToken = PreferenceUtils.getString3(context, "access_token");

                    if (AppUtil.allNotEmpty(userId, accessToken)) {
                        String result = ContentApi.addCollection(userId, accessToken, specialId, "3", "2");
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




}
