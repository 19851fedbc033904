/*
 * Shows a looping carousel of title texts using only three reusable TextViews, or one when there
 * is a single title. The middle page (item 1) always shows the current title and the outer pages
 * show its neighbours. The adapter registers itself as the pager's page listener. When a swipe
 * settles on item 0 or 2, it moves currentIndex by one with wraparound, rewrites the three texts
 * and snaps the pager back to item 1 without animation. selectPosition sets the index from outside
 * without notifying, while swipe-driven changes are reported through OnIndexChangedListener.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * DESCRIPTION：无限轮播的ViewPager适配器
 */
public class FilterBannerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener {

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 轮播的ViewPager
     */
    private ViewPager viewPager;
    /**
     * 文本标题View列表
     */
    private ArrayList<TextView> tagViews;

    /**
     * 标题数据
     */
    private List<String> titles;

    /**
     * 当前选择的标题的坐标
     */
    private int currentIndex;

    /**
     * Notified only on swipe-driven index changes, with the new title index.
     */
    private OnIndexChangedListener listener;


    /**
     * 构造方法
     *
     * @param context
     * @param viewPager
     * @param title
     */
    public FilterBannerAdapter(Context context, ViewPager viewPager,
                               List<String> title) {
        this.context = context;
        this.titles = title;
        this.viewPager = viewPager;
        // 先清除之前注册的OnPageChangeListener，再添加本类中实现的OnPageChangeListener
        viewPager.clearOnPageChangeListeners();
        // Clearing first means any listener added to this pager before, including another
        // adapter's, stops receiving page events.
        viewPager.addOnPageChangeListener(this);

        // With no titles tagViews stays null, so getCount returns 0 and the pager shows nothing.
        if (title != null && !title.isEmpty()) {
            createTagViews();
        }

    }

    private void createTagViews() {
        tagViews = new ArrayList<>();
        // One title needs a single static page; any larger count needs only three pages, because
        // only the current title and its two neighbours are ever visible.
        if (titles.size() == 1) {
            tagViews.add(createTagView());
        } else {
            for (int i = 0; i < 3; i++) {
                tagViews.add(createTagView());
            }
        }
    }

    /**
     * 设置当前广告文本的位置
     *
     * @param position
     */
    public void selectPosition(int position) {
        if (titles == null || titles.isEmpty())
            return;
        //默认为0
        if (position == titles.size()) {
            // A position one past the last title wraps to 0, e.g. 3 with three titles;
            // selectPosition never calls the listener.
            currentIndex = 0;
        } else {
            this.currentIndex = position;
        }

        if (titles.size() == 1) {
            updateView(0, 0);
        } else {
            // Rebinding also jumps the pager to the middle page, so the new selection shows at
            // once.
            refreshViews();
        }
    }

    private TextView createTagView() {
        TextView tagView = new TextView(context);
        tagView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        return tagView;
    }

    @Override
    public int getCount() {
        return tagViews == null ? 0 : tagViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A reused TextView can still have a parent, and addView throws for a child that already
        // has one, so it is detached first.
        TextView child = tagViews.get(position);
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (titles.size() == 1)
            return;
        // Acts only when a scroll has fully settled (offset 0) on an outer page; settling on item
        // 1, including the jump made by refreshViews, changes nothing, which keeps the rewind from
        // moving the index again.
        if (0.0f == positionOffset && position != 1) {
            // Settling on item 2 means the user moved forward, on item 0 backward.
            if (position > 1) {
                currentIndex++;
            } else {
                currentIndex--;
            }
            // Stepping back from 0 goes to the last title, and stepping past the last goes back to
            // 0.
            if (currentIndex == -1) {
                currentIndex = titles.size() - 1;
            } else if (currentIndex == titles.size()) {
                currentIndex = 0;
            }
            refreshViews();
            if (listener != null) {
                listener.onIndexChanged(currentIndex);
            }
        }
    }

    /**
     * Rebinds the three pages around currentIndex; e.g. titles A, B, C with currentIndex 0 give C,
     * A, B, and with currentIndex 2 give B, C, A. With two titles both outer pages show the other
     * title.
     */
    private void refreshViews() {
        if (currentIndex == 0) {
            updateView(titles.size() - 1, 0);
        } else {
            updateView(currentIndex - 1, 0);
        }
        updateView(currentIndex, 1);
        if (currentIndex == titles.size() - 1) {
            updateView(0, 2);
        } else if (currentIndex == 0 && titles.size() == 2) {
            updateView(titles.size() - 1, 2);
        } else {
            updateView(currentIndex + 1, 2);
        }
        // No animation, so the rewind to item 1 cannot be seen; the texts have already shifted to
        // match.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void onPageSelected(int position) {

    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTitleCount() {
        return titles.size();
    }

    public String getCurrentTitle() {
        // Needs a non-empty title list.
        return titles.get(currentIndex);
    }

    private void updateView(int index, int bindViewIndex) {
        // bindViewIndex is the page slot 0, 1 or 2; index is the title written into it.
        tagViews.get(bindViewIndex).setText(titles.get(index));
    }

    public void setListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }

    public interface OnIndexChangedListener {
        void onIndexChanged(int index);
    }
}
