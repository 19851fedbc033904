/*
 * Pages through a list of image URLs in a ViewPager, using one ShowBigImageView per page. Each
 * page is created with its URL as its tag, and getItemPosition looks that tag up in the current
 * list to place the page. destroyItem clears the matching child and removes it. A tap on a page,
 * whether from the view's click or the image view's own callback, goes to a single
 * OnClickImageListener.
 */
package com.velrivex.youyu.app.im.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.youyu.app.im.view.ShowBigImageView;

import java.util.List;

public class ShowBigAdapter extends PagerAdapter {

    private List<String> images;
    private Context context;
    private OnClickImageListener clickListener;

    public ShowBigAdapter(Context context, List<String> imgs) {
        this.context = context;
        this.images = imgs;
    }

    public int getCount() {
        return (this.images == null) ? 0 : this.images.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Finds the page's index by matching its tag against the list. For example, a page tagged
        // b in [a, b, c] returns 1. On duplicates the first match wins, and no match, a null tag
        // or a null list all return 0.
        if (object != null) {
            if (this.images != null) {
                String urlPath = (String) ((ShowBigImageView) object).getTag();
                if (urlPath != null) {
                    for (int i = 0; i < images.size(); i++) {
                        String url = images.get(i);
                        if (urlPath.equals(url)) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * A null list, an out-of-range position or a null or empty URL adds no page and returns null.
     */
    public Object instantiateItem(View collection, int position) {
        if (images != null) {
            if (position < images.size()) {
                String url = images.get(position);
                if (url != null && url.length() > 0) {
                    ShowBigImageView img = new ShowBigImageView(context);
                    img.setData(url);
                    img.setTag(url);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onImageClick();
                            }
                        }
                    });

                    // Both click paths forward to the same listener, which is checked for null
                    // only when the click fires, so it can be set after pages exist.
                    img.setOnImageClick(new ShowBigImageView.ImageClickListener() {
                        @Override
                        public void onImageClick() {
                            if (clickListener != null) {
                                clickListener.onImageClick();
                            }
                        }
                    });

                    ( (ViewPager) collection ).addView(img);
                    return img;
                }
            }
        }
        return null;
    }

    /*
     *设置监听
     */
    public void setOnClickImageListener(OnClickImageListener listener) {
        clickListener = listener;
    }

    /*
     * 点击监听
     */
    public interface OnClickImageListener {
        public abstract void onImageClick();
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        // Removes only the child identical to the given object, first clearing its image and
        // callback, and stops at the first match.
        if (view != null) {
            ViewGroup vp = (ViewGroup) collection;
            int count = vp.getChildCount();
            for (int i = 0 ; i < count ; i++) {
                View child = vp.getChildAt(i);
                if (child == view) {
                    if (child instanceof ShowBigImageView) {
                        ShowBigImageView iv = (ShowBigImageView) child;
                        iv.clearImage();
                        iv.setOnImageClick(null);
                    }
                    vp.removeView(child);
                    break;
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page object is the view itself, so identity decides the match.
        return arg0 == arg1;
    }

    @Override
    public Parcelable saveState() {
        // Returns nothing, so no page state is saved or restored.
        return null;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public void startUpdate(View arg0) {

    }

    @Override
    public void finishUpdate(View arg0) {

    }

    /**
     * Drops the list so getCount returns 0; the pager is not notified here.
     */
    public void clear () {
        images = null;
    }

}
