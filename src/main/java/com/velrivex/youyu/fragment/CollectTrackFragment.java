/*
 * Shows the signed-in user's footprint list in a RecyclerView, with pull-to-refresh, paging when
 * scrolled to the end, and public methods that other code calls to insert, remove, or
 * remove-and-uncollect one entry. Each load builds a Flowable that reads the user id and access
 * token from preferences on the io scheduler, calls CollectRepository.fetchPrintFootList and
 * delivers the result on the main thread, where the adapter's list and the empty view are updated.
 * The flags loadMoreEnabled and refreshEnabled gate the scroll and refresh triggers. Refresh and
 * load-more clear their flag when their request is subscribed and set it back on completion or
 * error. Views are found in onCreateView, but the first load and the listeners start only in
 * onActivityCreated, after context has been set.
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
import com.velrivex.youyu.api.CollectRepository;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.adapter.CollectTrackAdapter;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 收藏夹-足迹
 */

public class CollectTrackFragment extends MainBaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private CollectTrackAdapter adapter;
    /**
     * Set in onActivityCreated and used for preference reads, network checks and toasts. onDestroy
     * clears it back to null.
     */
    private Context context;
    /**
     * Checked by the scroll listener before paging. loadMoreTracks sets it false when its request
     * starts, and its onError and onComplete set it back to true, so only one page request runs at
     * a time.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Checked by the refresh listener. refreshTracks clears it while a refresh request runs and
     * sets it again on completion or error.
     */
    private boolean refreshEnabled = true;

    public static CollectTrackFragment newInstance() {
        return new CollectTrackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the XML root are not applied to a parent's
        // layout params, and the view is not attached here.
        View view = inflater.inflate(R.layout.fragment_collect_track, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onSaveInstanceState writes true under both keys, so a restored instance reads true for
        // each flag.
        if (savedInstanceState != null) {
            loadMoreEnabled = savedInstanceState.getBoolean("flag");
            refreshEnabled = savedInstanceState.getBoolean("newFlag");
        }
        // context must be set before loadTracks, because that request's subscribe reads
        // preferences through it.
        this.context = getContext();
        loadTracks();
        initListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A request still running does not outlive recreation, so a restored instance starts
        // with both enabled.
        outState.putBoolean("flag", true);
        outState.putBoolean("newFlag", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callbacks check adapter for null, so a result that arrives after this falls into
        // their else branches.
        clearViews();
    }

    private void clearViews() {
        this.swipeRefreshLayout = null;
        this.recyclerView = null;
        this.emptyView = null;
        this.adapter = null;
        this.context = null;
    }

    /**
     * 获取控件
     */
    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCollectTrack);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        emptyView = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        // The adapter starts with an empty ArrayList, so getTracks() is non-null for the add and
        // addAll calls in addTrack and load-more even before the first load finishes.
        adapter = new CollectTrackAdapter(getActivity());
        adapter.setTracks(new ArrayList<TrackBean>());
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 监听事件
     */
    private void initListeners() {
        //滑动监听
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scrolled = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                    // Paging is checked only when scrolling stops, not on every scroll frame.
                    // Example: with 20 items and item 19 visible, 19 == 20 - 1 triggers a load.
                    // With no items, findLastVisibleItemPosition returns NO_POSITION (-1) and the
                    // count is 0, so -1 == -1 also triggers.
                    if (state == RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                            int lastPosition = linearManager.findLastVisibleItemPosition();
                            int totalCount = linearManager.getItemCount();
                            if (lastPosition == (totalCount - 1)) {
                                if (loadMoreEnabled) {
                                    if (NetworkUtils.isNetworkAvailable(context)) {
                                        loadMoreTracks();
                                    } else {
                                        ToastUtil.showNoNetwork(context);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrolled = dy > 0;
                }
            });
        }
        //下拉刷新
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // While refreshEnabled is false a refresh is already in flight, and that
                    // request's onComplete or onError stops the spinner. A second pull therefore
                    // starts nothing.
                    if (refreshEnabled) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            refreshTracks();
                        } else {
                            ToastUtil.showNoNetwork(context);
                            // No request will run on this path, so the spinner must be stopped
                            // here or it stays visible.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载足迹列表
     */
    private void loadTracks() {
        // Fetches the first page, passing an empty string as the cursor. If the id or token is
        // rejected by AppUtil.allNotEmpty, the stream completes without emitting, so onNext never
        // runs and the empty view keeps its layout state.
        Flowable<List<TrackBean>> flowable = Flowable.create(new FlowableOnSubscribe<List<TrackBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<TrackBean>> e) throws Exception {
                String uid = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");
                if (AppUtil.allNotEmpty(uid, accessToken)) {
                    //获取足迹列表
                    List<TrackBean> tracks = CollectRepository.fetchPrintFootList(uid, accessToken, "");
                    e.onNext(tracks);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        Consumer<List<TrackBean>> onNext = new Consumer<List<TrackBean>>() {
            @Override
            public void accept(List<TrackBean> tracks) throws Exception {
                // A non-empty result replaces the adapter's list and hides the empty view. An
                // empty or null result shows the empty view instead.
                if (adapter != null && tracks != null) {
                    if (tracks.size() > 0) {
                        adapter.setTracks(tracks);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Errors on the first load are discarded, and no flag depends on this request.
        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        };
        Action onComplete = new Action() {
            @Override
            public void run() throws Exception {
            }
        };
        flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError, onComplete);
    }

    /**
     * 下拉刷新
     */
    private void refreshTracks() {
        Flowable<List<TrackBean>> flowable = Flowable.create(new FlowableOnSubscribe<List<TrackBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<TrackBean>> e) throws Exception {
                // Runs when the Flowable is subscribed, so it executes on the io scheduler.
                refreshEnabled = false;
                String uid = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");
                if (AppUtil.allNotEmpty(uid, accessToken)) {
                    List<TrackBean> tracks = CollectRepository.fetchPrintFootList(uid, accessToken, "");
                    e.onNext(tracks);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        Consumer<List<TrackBean>> onNext = new Consumer<List<TrackBean>>() {
            @Override
            public void accept(List<TrackBean> tracks) throws Exception {
                if (adapter != null && tracks != null) {
                    if (tracks.size() > 0) {
                        // The current list is cleared before the new one is installed. An empty
                        // result skips this, so earlier items stay in the adapter while the empty
                        // view is shown.
                        if (adapter.getTracks() != null) {
                            adapter.getTracks().clear();
                        }
                        adapter.setTracks(tracks);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                refreshEnabled = true;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        Action onComplete = new Action() {
            @Override
            public void run() throws Exception {
                // The spinner is stopped here and on an error, after the flag is re-enabled.
                refreshEnabled = true;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError, onComplete);
    }

    /**
     * 加载更多
     */
    private void loadMoreTracks() {
        Flowable<List<TrackBean>> flowable = Flowable.create(new FlowableOnSubscribe<List<TrackBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<TrackBean>> e) throws Exception {
                // The paging cursor comes from CacheUtil under the uid followed by
                // "collect_track". Example: uid "42" gives the key "42collect_track". Without a
                // stored cursor no request is made, and onComplete re-enables paging.
                loadMoreEnabled = false;
                String uid = PreferenceUtils.getString3(context, "userId");
                String accessToken = PreferenceUtils.getString3(context, "access_token");
                String lastId = CacheUtil.getInstance().getString(uid + "collect_track");
                if (AppUtil.allNotEmpty(uid, accessToken, lastId)) {
                    List<TrackBean> tracks = CollectRepository.fetchPrintFootList(uid, accessToken, lastId);
                    e.onNext(tracks);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        Consumer<List<TrackBean>> onNext = new Consumer<List<TrackBean>>() {
            @Override
            public void accept(List<TrackBean> tracks) throws Exception {
                if (adapter != null && tracks != null) {
                    if (tracks.size() > 0) {
                        // The page is appended to the existing list rather than replacing it. An
                        // empty page leaves the list and the empty view unchanged.
                        adapter.getTracks().addAll(tracks);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadMoreEnabled = true;
            }
        };
        Action onComplete = new Action() {
            @Override
            public void run() throws Exception {
                loadMoreEnabled = true;
            }
        };
        flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError, onComplete);
    }

    /**
     * 新增足迹数据
     */
    public void addTrack(TrackBean trackBean) {
        if (trackBean != null && adapter != null) {
            // Inserting at index 0 puts the new entry at the top of the list.
            adapter.getTracks().add(0, trackBean);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 删除足迹数据
     */
    public void removeTrack(String trackId) {
        // Only the first entry whose trackId matches is removed, and the loop then stops. Removing
        // through the iterator avoids the ConcurrentModificationException that removing from the
        // list during iteration would throw. The empty view appears once the adapter count reaches
        // 0.
        if (trackId != null && adapter != null && adapter.getTracks() != null && adapter.getTracks().size() > 0) {
            Iterator<TrackBean> trackIterator = adapter.getTracks().iterator();
            while (trackIterator.hasNext()) {
                TrackBean trackBean = trackIterator.next();
                if (trackId.equals(trackBean.getTrackId())) {
                    trackIterator.remove();
                    adapter.notifyDataSetChanged();
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 删除足迹，并取消收藏
     */
    public void removeTrackAndUncollect(String trackId) {
        if (trackId != null && adapter != null && adapter.getTracks() != null && adapter.getTracks().size() > 0) {
            Iterator<TrackBean> trackIterator = adapter.getTracks().iterator();
            while (trackIterator.hasNext()) {
                TrackBean trackBean = trackIterator.next();
                if (trackId.equals(trackBean.getTrackId())) {
                    trackIterator.remove();
                    adapter.notifyDataSetChanged();
                    // The server request is sent only when a matching entry was found locally, and
                    // the entry has already left the list before the call is made.
                    uncollectTrack(trackId);
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 取消收藏
     */
    private void uncollectTrack(final String trackId) {
        // The request is fire-and-forget: it calls ContentApi.addCollection with the trackId and
        // the two arguments shown, and the response and any error are both ignored. The local list
        // is not restored if the call fails.
        if (trackId != null) {
            Flowable<String> flowable = Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    String uid = PreferenceUtils.getString3(context, "userId");
                    String accessToken = PreferenceUtils.getString3(context, "access_token");
                    if (AppUtil.allNotEmpty(uid, accessToken)) {
                        String jsonString = ContentApi.addCollection(uid, accessToken, trackId, "2", "2");
                        e.onNext(jsonString);
                    }
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER);
            Consumer<String> onNext = new Consumer<String>() {
                @Override
                public void accept(String jsonString) throws Exception {
                }
            };
            Consumer<Throwable> onError = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            };
            Action onComplete = new Action() {
                @Override
                public void run() throws Exception {
                }
            };
            flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError, onComplete);
        }
    }
}
