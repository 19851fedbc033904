/*
 * Feeds a ViewPager whose pages are full activities. Each page starts NewListFreshActivity inside
 * a LocalActivityManager, keyed by the novelty id, and adds that activity window's decor view to
 * the pager. The view is tagged with the id, which getItemPosition uses to find the page's current
 * index after the data changes, and isViewFromObject matches pages by identity. The page type set
 * through setPageType is passed to each activity as it is created.
 */
package com.velrivex.youyu.adapter;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velrivex.youyu.activity.NewListFreshActivity;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

import java.util.List;

/**
 * 该类负责显示动态列表
 */
public class NoveltyListViewPagerAdapter extends PagerAdapter {
    private Context context;    //上下文参数
    /**
     * Read only when a page is created, so a later change does not reach pages already shown.
     */
    private int pageType = 0;   //页面类型
    private List<NoveltyTableBean> novelties;  //数据源
    /**
     * Hosts the embedded activities; the novelty id is the key passed to startActivity for each
     * page.
     */
    private LocalActivityManager activityManager; //Activity管理

    //构造器
    public NoveltyListViewPagerAdapter(Context context, LocalActivityManager manager) {
        this.context = context;
        activityManager = manager;
    }

    /**
     * 设置页面类型
     * @param type 页面类型
     */
    public void setPageType(int type) {
        pageType = type;
    }

    /**
     * 根据子项标签中的动态id查找其在数据源中的位置，未找到时返回POSITION_NONE
     *
     * @param object 子项视图
     * @return 位置
     */
    @Override
    public int getItemPosition(Object object) {
        // Returns the index of the page's id, or POSITION_NONE when the id is gone.
        // The pager therefore drops pages whose novelty was removed and repositions the rest.
        int position = POSITION_NONE;
        if (object != null && novelties != null) {
            // Relies on the tag set in instantiateItem being a String id; the first matching index
            // wins.
            String id = (String) ((View) object).getTag();
            if (id != null) {
                for (int i = 0; i < novelties.size(); i++) {
                    if (id.equals(novelties.get(i).getNoveltyId())) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    /**
     * 实例化子项
     *
     * @param container 容器
     * @param position  位置
     * @return 子项视图
     */
    @Override
    public Object instantiateItem(View container, int position) {
        // Positions past the list, or items without an id, give no page: null is returned and
        // nothing is added to the pager.
        if (novelties == null || position >= novelties.size()) {
            return null;
        }
        String id = novelties.get(position).getNoveltyId();
        if (id == null || id.length() <= 0) {
            return null;
        }

        Intent intent = new Intent(context, NewListFreshActivity.class);
        intent.putExtra("freshId", id);
        intent.putExtra("type",pageType);
        intent.putExtra("bean",novelties.get(position));
        // Using the id as the key lets the manager tell pages apart, and the activity's decor view
        // becomes the page content.
        Window win = activityManager.startActivity(id, intent);
        View view = win.getDecorView();
        view.setTag(id);
        ((ViewPager) container).addView(view);
        return view;
    }

    /**
     * 释放子项
     *
     * @param container 容器
     * @param position  位置
     * @param object    活动对象
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        // Removes the page view from the pager; the embedded activity is not finished by this
        // method.
        if (object != null) {
            ((ViewPager) container).removeView((View) object);
            ViewGroup view = (ViewGroup) container;
            for (int i = 0, len = view.getChildCount(); i < len; i++) {
                view.getChildAt(i);
            }
        }
    }

    @Override
    public int getCount() {
        return novelties == null ? 0 : novelties.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are the decor views returned by instantiateItem, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public void startUpdate(View arg0) {

    }

    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state, and restoreState ignores whatever it receives.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
