/*
 * Pages through image paths using a fixed pool of five ShowAllBigImageView instances, where
 * position p is always drawn by slot p % 5. boundPositions records which position each slot
 * currently shows, so destroyItem can tell when a slot was taken over by a newer page before the
 * pager destroyed the old one.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.youyu.app.publishimage.nineview.ShowAllBigImageView;

import java.util.ArrayList;
import java.util.List;

public class IntruderViewPagerAdapter extends PagerAdapter {
    private List<String> paths;

    /**
     * Position last bound to each pool slot, indexed by position % 5; every slot starts at 0.
     */
    private int[] boundPositions = new int[5];

    private List<ShowAllBigImageView> views;

    public IntruderViewPagerAdapter(Context context, List<String> paths) {
        this.paths = paths;
        views = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ShowAllBigImageView item = new ShowAllBigImageView(context);
            views.add(item);
        }
    }

    @Override
    public int getCount() {
        return this.paths == null ? 0 : this.paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: position 7 uses slot 2, the same view that serves positions 2 and 12.
        int index = position % 5;
        String php = paths.get(position);
        ShowAllBigImageView imageItem = views.get(index);
        // The view is rebound and, if still attached elsewhere, detached before being added, since
        // a view can have only one parent.
        imageItem.setData(php);
        if (imageItem.getParent() != null) {
            ((ViewGroup) imageItem.getParent()).removeView(imageItem);
        }
        boundPositions[index] = position;
        container.addView(imageItem);
        return imageItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the pooled view for this position, unless it has since been reused for another page.
        int index = position % 5;
        // E.g. slot 2 rebound to position 7 while position 2 awaits destruction: boundPositions[2]
        // is 7, so destroying position 2 leaves the view in place.
        if (boundPositions[index] == position) {
            container.removeView(views.get(index));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(View arg0) {

    }

    @Override
    public void finishUpdate(View arg0) {

    }
}
