/*
 * Horizontal filter picker built on a ViewPager whose pages come from a
 * FilterSelectorPagerViewAdapter. setData sizes the pager, attaches the adapter and wires two
 * paths that both end in OnFilterSelectedListener: swiping to a page and tapping an item inside
 * the adapter. Page positions are offset by one from filter indices, and both paths clamp to
 * filter indices 0 to 17.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.FilterSelectorPagerViewAdapter;

/**
 * 滤镜选择控件
 */
public class FilterSelectorImage extends RelativeLayout {
    private Context context;
    private ViewPager viewPager;
    private RelativeLayout container;
    private OnFilterSelectedListener filterListener;
    /**
     * Package-private and used by setData, so it must hold an adapter before setData is called.
     */
    FilterSelectorPagerViewAdapter pagerAdapter;

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.filter_selector_image_view, this);
        viewPager = (ViewPager) findViewById(R.id.viewPageSelector);
        container = (RelativeLayout) findViewById(R.id.container);
    }

    public FilterSelectorImage(Context context) {
        super(context);
        initView(context);
    }

    public FilterSelectorImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterSelectorImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressLint("NewApi")
    public FilterSelectorImage(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    /**
     * The width applies only to the pager; the surrounding container keeps its own size, which is
     * why touches on it are forwarded below.
     */
    public void setData(int width) {
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

        viewPager.setLayoutParams(layoutParams);
        // Keeps up to 10 pages on each side of the current one built, so nearby filter previews
        // are ready when the user swipes.
        viewPager.setOffscreenPageLimit(10);//这里就是预加载

        viewPager.setAdapter(pagerAdapter);
        // Opens on page 1, which maps to filter 0.
        viewPager.setCurrentItem(1);
        // Sends every touch on the wider container to the pager, so a drag that starts outside the
        // pager's narrower bounds still scrolls it.
        container.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return viewPager.dispatchTouchEvent(event);
                }
            });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Pages 1 to 18 map to filters 0 to 17 as position - 1; for example page 5 reports
            // filter 4. A page past 18 snaps back to 18 and reports 17, and page 0 snaps to 1 and
            // reports 0.
            @Override
            public void onPageSelected(int position) {
                //超出有效范围时复位到首尾的有效位置
                if (position > 18) {
                    viewPager.setCurrentItem(18);
                    if (null != filterListener) {
                        filterListener.onFilterSelected(17);
                    }
                } else if (position < 1) {
                    viewPager.setCurrentItem(1);
                    if (null != filterListener) {
                        filterListener.onFilterSelected(0);
                    }
                } else {
                    if (null != filterListener) {
                        filterListener.onFilterSelected(position - 1);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Taps inside the adapter report an item position that is offset differently from pager
        // pages, so it is converted here to both a page and a filter index.
        pagerAdapter.setListener(new FilterSelectorPagerViewAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int pos) {
                // Positions 0 to 3 all go to the first filter: page 1, filter 0.
                if (pos <= 3) {
                    viewPager.setCurrentItem(1);
                    if (null != filterListener) {
                        filterListener.onFilterSelected(0);
                    }
                } else if (pos <= 20) {
                    // Positions 4 to 20 go to page pos - 2 and filter pos - 3; for example 10
                    // gives page 8 and filter 7, the same filter the page rule (page - 1) gives
                    // for page 8.
                    viewPager.setCurrentItem(pos - 2);
                    if (null != filterListener) {
                        filterListener.onFilterSelected(pos - 3);
                    }
                } else {
                    // Positions above 20 report the last filter, 17.
                    viewPager.setCurrentItem(20);
                    if (null != filterListener) {
                        filterListener.onFilterSelected(17);
                    }
                }
            }
        });
    }

    public void setPos(int pos) {

    }

    /**
     * The listener receives filter indices from 0 to 17 from both paths; with no listener set,
     * selections only move the pager.
     */
    public void setOnFilterSelector(OnFilterSelectedListener listener) {
        this.filterListener = listener;
    }

    public FilterSelectorPagerViewAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Receives a 0-based filter index.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(int pos);
    }
}
