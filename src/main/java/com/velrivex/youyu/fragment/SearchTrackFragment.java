/*
 * Lists track search results vertically, searching by keyword together with the selected city id
 * and its coordinates read from preferences. setKeyword stores the keyword and starts loadTracks
 * only once onActivityCreated has set the context; otherwise onActivityCreated loads the stored
 * keyword itself. loadTracks runs SearchManager.searchTracks on an IO thread and, on the main
 * thread, either replaces the adapter's tracks or shows the no-data text. Subscriptions are not
 * kept, so results that arrive after releaseViews are dropped by the null checks on the adapter
 * and the spinner.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.R;
import com.velrivex.youyu.api.SearchManager;
import com.velrivex.youyu.adapter.CollectTrackAdapter;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.List;

/**
 * 综合搜索-足迹
 */
public class SearchTrackFragment extends Fragment {
    private RecyclerView recyclerView;
    private CollectTrackAdapter adapter;
    private Context context;
    private String keyword;

    private TextView noDataView;
    private ProgressBar progressBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated with a null root; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_search_track, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvTrack);
        noDataView = (TextView) view.findViewById(R.id.tvNoData);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        adapter = new CollectTrackAdapter(context);
        adapter.setCoverMode(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // A keyword set before the views existed is loaded here directly, whether or not it is
        // empty.
        if (keyword != null) {
            loadTracks(keyword);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    private void loadTracks(final String keyword) {
        // Only null is rejected; an empty keyword is still sent to the search, unlike in the other
        // search tabs.
        if (keyword == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Flowable.create(new FlowableOnSubscribe<List<TrackBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<TrackBean>> emitter) throws Exception {
                // The defaults "" and false mean that a missing preference searches as a
                // logged-out user.
                String userId = PreferenceUtils.getString2(context, "userId", "");
                boolean checkIsLogin = PreferenceUtils.getBoolean3(context, "checkIsLogin", false);
                if (!checkIsLogin) {
                    userId = "";
                }
                // Each city value defaults to "" when unset; the call below passes longitude
                // before latitude and "0" as the last argument.
                String cityId = PreferenceUtils.getString2(context, "select_city_id", "");
                String cityLat = PreferenceUtils.getString2(context, "city_lat", "");
                String cityLng = PreferenceUtils.getString2(context, "city_lng", "");
                List<TrackBean> trackBeens = SearchManager.searchTracks(userId, keyword, cityId, cityLng, cityLat, "0");
                emitter.onNext(trackBeens);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TrackBean>>() {
                    @Override
                    public void accept(List<TrackBean> results) throws Exception {
                        // Results that arrive after onDestroy are dropped here.
                        if (adapter == null) {
                            return;
                        }
                        // A non-empty list replaces the old tracks; an empty list shows the
                        // no-data text and leaves the old tracks in the hidden list.
                        if (results != null && results.size() > 0) {
                            if (adapter != null && adapter.getTracks() != null) {
                                adapter.getTracks().clear();
                            }
                            showContent(true);
                            adapter.setTracks(results);
                            adapter.notifyDataSetChanged();
                        } else {
                            showContent(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // The null check is needed because the spinner may be released before a
                        // late error or completion arrives.
                        if(null!=progressBar) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if(null!=progressBar) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void showContent(boolean show) {
        if (recyclerView == null || noDataView == null) {
            return;
        }
        if (show) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches the layout manager and adapter so that the released RecyclerView holds no reference
     * to them.
     */
    private void releaseViews() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        noDataView = null;
        progressBar = null;
        context = null;
        adapter = null;
    }

    public void setKeyword(String keyword, boolean reload) {
        if (keyword == null) {
            return;
        }
        if (reload) {
            this.keyword = keyword;
        } else {
            if (keyword.equals(this.keyword)) {
                return;
            } else {
                this.keyword = keyword;
            }
        }
        // progressBar is set in onCreateView and context in onActivityCreated, so both are
        // non-null only from onActivityCreated until releaseViews; outside that window the keyword
        // is only stored.
        if (progressBar == null || context == null) {
            return;
        }
        // Passes the argument, which equals this.keyword at this point.
        loadTracks(keyword);
    }
}
