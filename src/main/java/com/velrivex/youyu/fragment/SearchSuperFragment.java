/*
 * Shows keyword search results as a two-column staggered grid of NoveltyTableBean items and opens
 * a detail page or a user page when one is tapped. A host calls setKeyword, which filters out null
 * and unchanged keywords and passes the rest to loadSearchResults. That method reads login state
 * from preferences on an IO thread, calls SearchManager.searchNovelty, and hands the list back on
 * the main thread, where it refills the adapter or shows the no-data text. Each search
 * subscription is held in disposables, which onDestroy clears before releaseViews nulls the views,
 * adapter and context. A keyword set before onCreateView is only stored, and onActivityCreated
 * does not load it, so the host has to call setKeyword again with reload true.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.SearchManager;
import com.velrivex.youyu.adapter.TopicRecyclerViewAdapter;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.List;

/**
 * 综合搜索-精彩时刻
 */
public class SearchSuperFragment extends Fragment {
    private RecyclerView recyclerView;
    private TopicRecyclerViewAdapter adapter;
    private Context context;
    private String keyword;

    private TextView noDataView;
    private ProgressBar progressBar;
    /**
     * Holds every search subscription so that onDestroy can dispose them together; clear()
     * disposes them but leaves the container usable for later additions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated with a null root, so the layout is not attached here; the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_search_super, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvSuper);
        noDataView = (TextView) view.findViewById(R.id.tvNoData);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the background preference reads in loadSearchResults; releaseViews sets it back
        // to null.
        context = getContext();
        adapter = new TopicRecyclerViewAdapter(context);
        // Two vertical columns; StaggeredGridLayoutManager places each item in whichever column is
        // currently shorter, so items of different heights pack tightly.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new TopicRecyclerViewAdapter.OnTopicActionListener() {
            @Override
            public void onItemClick(NoveltyTableBean topic) {
                // A null topic is ignored; otherwise the detail screen receives the novelty id as
                // freshId and the fixed type 1.
                if (topic != null) {
                    ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                            .withString("freshId", topic.getNoveltyId())
                            .withInt("type",1)
                            .navigation();
                }
            }

            @Override
            public void onUserClick(String userId) {
                if (AppUtil.allNotEmpty(new String[]{userId})) {
                    ARouter.getInstance().build("/main/UserHomeActivity")
                            .withString("otherId", userId)
                            .navigation();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending searches from delivering results after releaseViews has
        // nulled the views they update.
        disposables.clear();
        releaseViews();
    }

    private void loadSearchResults(final String keyword) {
        // A null or empty keyword leaves the current grid and spinner untouched.
        if (keyword == null || keyword.length() == 0) {
            return;
        }
        // Returns before onCreateView or after releaseViews, as there is no spinner to show.
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        disposables.add(Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                // A logged-out user is searched with an empty userId, even when an id is still
                // stored.
                String userId = PreferenceUtils.getString3(context,"userId");
                boolean isLogin = PreferenceUtils.getBoolean2(context,"checkIsLogin");
                if(!isLogin){
                    userId = "";
                }
                // Runs on an IO thread because of subscribeOn below; in RxJava 2, passing a null
                // list to onNext becomes a NullPointerException delivered to the error consumer.
                List<NoveltyTableBean> validSearch = SearchManager.searchNovelty(userId, keyword);
                emitter.onNext(validSearch);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> results) throws Exception {
                        // Only a non-empty list replaces the rows: the old items are cleared, the
                        // grid is made visible and the new list is set. An empty list hides the
                        // grid behind the no-data text.
                        if (results != null && results.size() > 0) {
                            if (adapter != null && adapter.getItems() != null) {
                                adapter.getItems().clear();
                            }
                            showContent(true);
                            adapter.setItems(results);
                            adapter.notifyDataSetChanged();
                        } else {
                            showContent(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error only hides the spinner, so the previous results or the no-data
                        // state stay on screen.
                        throwable.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion follows the result callback, so the spinner is hidden after
                        // the grid has been updated.
                        progressBar.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Swaps between the grid and the no-data text, and does nothing once the views have been
     * released.
     */
    private void showContent(boolean show){
        if(recyclerView == null || noDataView == null){
            return;
        }
        if(show){
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        else{
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches the layout manager and adapter and drops the click listener, so the released
     * RecyclerView and adapter keep no references to each other or to this fragment.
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
        if (adapter != null) {
            adapter.setListener(null);
            adapter = null;
        }
    }

    /**
     * Null is ignored. With reload false an unchanged keyword is skipped, so setKeyword("cat",
     * false) twice searches once, while reload true always searches again. An empty keyword is
     * stored but not searched, which leaves the last results on screen.
     */
    public void setKeyword(String keyword, boolean reload) {
        if (keyword == null) {
            return;
        }
        if (reload) {
            this.keyword = keyword;
        } else {
            if (keyword.equals(this.keyword)) {
                return;
            }
            this.keyword = keyword;
        }
        if (this.keyword.length() == 0) {
            return;
        }
        loadSearchResults(this.keyword);
    }
}
