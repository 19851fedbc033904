/*
 * Gives each grid cell an equal inset on all four sides, converting the 3dp size to pixels once in
 * the constructor. RecyclerView then asks getItemOffsets for every child during layout.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.velrivex.youyu.lib.util.DisplayUtil;

/**
 * Even gaps around the cells of the two-column post grids. A cell spanning the full width (a
 * header or footer of the grid) gets no gap, so it lines up with the screen edges.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpace;

    public DividerGridItemDecoration(Context context) {
        // Two neighbouring cells each add this half gap, so the space between cells is 6dp while
        // the outer edges get 3dp.
        halfSpace = DisplayUtil.dpToPx(context, 3);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast is guarded by instanceof, so under a layout manager with other LayoutParams
        // every cell gets the even inset.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams
                && ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).isFullSpan()) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
