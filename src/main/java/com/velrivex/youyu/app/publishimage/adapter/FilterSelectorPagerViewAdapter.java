/*
 * Supplies one FilterItemView page per FilterBean and reports taps as the filter's sort number. It
 * uses the older PagerAdapter overloads that take the container as a View and casts it to
 * ViewPager or ViewGroup. Each page is tagged with its filter name, which getItemPosition uses to
 * find where that page belongs after the filter list changes. State saving and the update hooks do
 * nothing.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.youyu.app.publishimage.bean.FilterBean;
import com.velrivex.youyu.app.publishimage.nineview.FilterItemView;

import java.util.List;

/**
 *
 * 滤镜选择器
 */
public class FilterSelectorPagerViewAdapter extends PagerAdapter {
    private List<FilterBean> filters;
    private OnFilterSelectedListener listener;
    private Context context;

    /**
     * Leaves context and filters null, so getCount returns 0.
     */
    public FilterSelectorPagerViewAdapter() {
    }

    public FilterSelectorPagerViewAdapter(Context context, List<FilterBean> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public int getCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning 0 tells the pager the page now sits at position 0, not that it is unchanged or
        // removed.
        if (object == null || filters == null)
            return 0;

        // Matches by the filter-name tag set in instantiateItem; the first filter with an equal
        // name gives the page's new position, e.g. a name now found at index 3 returns 3.
        FilterItemView childView = (FilterItemView) object;
        String filterName = (String) childView.getTag();
        if (filterName != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (filterName.equals(filters.get(i).getFilterName())) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        if (filters == null || position >= filters.size())
            return null;
        final FilterBean filter = filters.get(position);
        final String filterName = filter.getFilterName();
        // A filter without a name gets no page, since the name is what later identifies the page.
        if (filterName == null || filterName.length() <= 0)
            return null;
        FilterItemView itemView = new FilterItemView(context);
        itemView.setData(filter);
        itemView.setTag(filterName);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the filter's sort number, not the page position, so the two only
                    // line up when sort numbers equal list indexes.
                    listener.onFilterSelected(filter.getSortNum());
                }
            }
        });
        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (object == null)
            return;
        final ViewGroup vg = (ViewGroup) container;
        final int num = vg.getChildCount();
        // Removes only the child identical to the given object, stopping at the first match; a
        // page no longer in the container is ignored.
        for (int i = 0; i < num; i++) {
            final View mView = vg.getChildAt(i);
            if (mView == object) {
                vg.removeView(mView);
                return;
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so nothing is restored after recreation.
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

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int index);
    }
}
