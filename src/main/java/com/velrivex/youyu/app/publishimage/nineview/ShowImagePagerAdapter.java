/*
 * ViewPager adapter that shows selected images as pages, drawing views from a pool of five
 * ShowImagePagerItem instances chosen by position modulo 5. Each instantiated page is bound to its
 * bean, and a tap opens the full-size viewer route with the whole list and the tapped position. No
 * state is saved or restored.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * describe： 展示图片的ViewPager适配器
 */

public class ShowImagePagerAdapter extends PagerAdapter {

    private List<SelectImageBean> beans;
    private ArrayList<SelectImageBean> selectedBeans;
    /**
     * Pool indexed by position % 5; it must hold at least five items before any page is
     * instantiated.
     */
    private List<ShowImagePagerItem> pagerItems;
    private int viewHeight;


    @Override
    public int getCount() {
        return beans == null ? 0: beans.size();
    }

    /**
     * Returns null for an out-of-range position or a null list; isViewFromObject then never
     * matches that slot.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ShowImagePagerItem pagerItem = null;
        if (beans == null || position >= beans.size()) {
            return pagerItem;
        }

        final SelectImageBean bean = beans.get(position);
        String imageUrl;
        if (bean.getType() == 0) {
            imageUrl = bean.getImageUrl();
        }else {
            imageUrl = bean.getProcessImageUrl();
        }

        // Clearing and then refilling means selectedBeans is rebuilt as a copy of beans on every
        // call, reusing one list object.
        if (selectedBeans == null) {
            selectedBeans = new ArrayList<>();
        } else {
            selectedBeans.clear();
        }

        if (selectedBeans.size() == 0) {
            for (SelectImageBean image : beans) {
                selectedBeans.add(image);
            }
        }

        // Positions that differ by 5 share a view: position 7 uses pool index 2, the same as
        // position 2.
        int mod = position % 5;

        pagerItem = pagerItems.get(mod);

        pagerItem.bindData(bean, position);
        // The view's tag is the displayed path, chosen by the same type-0 rule as the other views.
        pagerItem.setTag(imageUrl);

        pagerItem.setOnImageClick(new ShowImagePagerItem.OnPagerImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // Opens the full-size viewer with the copied list, contentType 1, the tapped
                // position and viewHeight.
                ARouter.getInstance()
                        .build("/publishImage/LookShowBigImageActivity")
                        .withParcelableArrayList("data", selectedBeans)
                        .withInt("contentType", 1)
                        .withInt("position", position)
                        .withInt("viewHeight", viewHeight)
                        .navigation();
            }
        });
        container.addView(pagerItem);

        return pagerItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the pooled view for this position; with the same modulo, it is the view
        // instantiateItem added.
        int mod = position % 5;
        container.removeView(pagerItems.get(mod));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
