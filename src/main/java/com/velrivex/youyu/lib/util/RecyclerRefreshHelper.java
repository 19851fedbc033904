package com.velrivex.youyu.lib.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerRefreshHelper {

    public interface OnRefreshLoadListener{
        void onRefresh2();
        void onLoadMore();
        void onScrolled2();
    }

    /**
     * Either view may be null to skip its setup, but the scroll listener also reads refreshLayout
     * and the adapter, so refreshLayout and adapter must be non-null when recyclerView is given,
     * listener must be non-null, and the layout manager must be a LinearLayoutManager for the cast
     * below.
     */
    public static void setupRefreshAndLoadMore(final SwipeRefreshLayout refreshLayout, RecyclerView recyclerView,
                                               final RecyclerView.Adapter adapter, final OnRefreshLoadListener listener) {
        if(refreshLayout != null){
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    listener.onRefresh2();
                }
            });
        }

        if(recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // setupLoadMore
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Subtracting 1 on both sides leaves: last fully visible position equals
                    // itemCount - 1, i.e. the final item is fully on screen when scrolling stops;
                    // with 10 items that is position 9.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() - 1 ==
                            adapter.getItemCount() - 2 && !refreshLayout.isRefreshing() ){
                        listener.onLoadMore();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Forwarded on every scroll callback, with no filtering by direction or
                    // distance.
                    listener.onScrolled2();
                }
            });
        }
    }
}
