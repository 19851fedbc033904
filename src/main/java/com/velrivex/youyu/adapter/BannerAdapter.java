/*
 * Shows a list of posts in a ViewPager whose pages are the decor views of embedded
 * NewListFreshActivity instances, started through the LocalActivityManager. At most three page
 * views exist. With up to three posts each view holds one post; with more, the three views form a
 * sliding window over the posts around currentPosition. setBeans sizes the views with fillViews
 * and binds them through selectPage. While the user pages, onPageScrolled shifts currentPosition,
 * rebinds the window with refreshPages, and recentres on the middle page when not at either end.
 */
package com.velrivex.youyu.adapter;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.youyu.activity.NewListFreshActivity;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

import java.util.ArrayList;
import java.util.List;

// Since this Adapter is used to manage the pager view,
// it has page number info of the ViewPager compared with other Adapters.
public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    private ArrayList<View> views; //标签页视图集合
    private ViewPager viewPager;   //实现Loop功能的ViewPager
    private List<NoveltyTableBean> beans;  //装了数据的bean集合
    /**
     * Indexes beans, not pager pages: with more than three beans, page 1 shows
     * beans[currentPosition] except at the two ends, where page 0 or page 2 does.
     */
    private int currentPosition = 0;  //当前选中的页码
    /**
     * Set to 1 once the window sits at the first bean on page 0, and to bannerSize - 1 once it
     * reaches the last bean on page 2 (back to 0 when selectPage centres a middle bean). Page 1
     * uses it to know which end it came from.
     */
    private int pageState = 0;        //滚动状态
    private LocalActivityManager activityManager; //管理标签页内容的Manager

    /**
     * Clearing the pager's page-change listeners first leaves this adapter as the only one, so
     * only onPageScrolled steers the window.
     */
    public BannerAdapter(Context context, ViewPager viewPager, LocalActivityManager activityManager) {
        this.context = context;
        this.viewPager = viewPager;
        this.activityManager = activityManager;
        this.viewPager.clearOnPageChangeListeners();
        this.viewPager.addOnPageChangeListener(this);
    }

    public void setBeans(List<NoveltyTableBean> beans) {
        this.beans = beans;
        // A null or empty list is stored, but the page views and the pager are left as they were.
        if (beans != null && !beans.isEmpty()) {
            fillViews();
            notifyDataSetChanged();
            // Binds the pages at once; the host only selects a page other than the first.
            selectPage(currentPosition);
        }
    }

    /**
     * Resizes views to min(beans.size(), 3) and reuses the views already made, each slot keeping
     * its own activity id; for example, going from five beans to one removes slots 2 and 1, and
     * going from one to four adds the second and third.
     */
    private void fillViews() {
        if (views == null) {
            views = new ArrayList<>();
        }
        if (beans.size() == 1) {
            if (views.size() == 0) {
                views.add(createPageView("firstActivity"));
            } else if (views.size() == 2) {
                views.remove(1);
            } else if (views.size() == 3) {
                views.remove(2);
                views.remove(1);
            }
        } else if (beans.size() == 2) {
            if (views.size() == 0) {
                views.add(createPageView("firstActivity"));
                views.add(createPageView("secondActivity"));
            } else if (views.size() == 1) {
                views.add(createPageView("secondActivity"));
            } else if (views.size() == 3) {
                views.remove(2);
            }
        } else {
            if (views.size() == 0) {
                views.add(createPageView("firstActivity"));
                views.add(createPageView("secondActivity"));
                views.add(createPageView("threeActivity"));
            } else if (views.size() == 1) {
                views.add(createPageView("secondActivity"));
                views.add(createPageView("threeActivity"));
            } else if (views.size() == 2) {
                views.add(createPageView("threeActivity"));
            }
        }
    }

    //根据当前选择的页码选中，绑定数据，刷新界面
    public void selectPage(int index) {
        // currentPosition is clamped to the last bean, and so is the local index in each branch
        // below; for example, selectPage(9) with four beans acts as selectPage(3).
        currentPosition = Math.min(index, beans.size() - 1);
        int size = beans.size();
        if (size == 1) {
            bindPage(views.get(0), beans.get(0));
        } else if (size == 2) {
            // With two beans only index 1 moves the pager; index 0 leaves it on whatever page it
            // was showing.
            index = index > size - 1 ? size - 1 : index;
            if (index == 1) {
                viewPager.setCurrentItem(index, false);
            }
            bindPage(views.get(0), beans.get(0));
            bindPage(views.get(1), beans.get(1));
        } else if (size == 3) {
            index = index > size - 1 ? size - 1 : index;
            bindPage(views.get(0), beans.get(0));
            bindPage(views.get(1), beans.get(1));
            bindPage(views.get(2), beans.get(2));
            if (index == 1 || index == 2) {
                viewPager.setCurrentItem(index, false);
            }
        } else {
            index = index > size - 1 ? size - 1 : index;
            // With more than three beans, the first bean keeps the window at beans 0–2 and the
            // last bean binds the final three and shows page 2. Any other index is centred: five
            // beans and index 3 bind beans 2, 3 and 4 and show page 1.
            if (index == 0) {
                for (int i = 0; i < 3; i++) {
                    bindPage(views.get(i), beans.get(i));
                }
            } else if (index == size - 1) {
                if (size > 2) {
                    bindPage(views.get(0), beans.get(index - 2));
                    bindPage(views.get(1), beans.get(index - 1));
                    bindPage(views.get(2), beans.get(index));
                } else {
                    bindPage(views.get(0), beans.get(index - 1));
                    bindPage(views.get(1), beans.get(index));
                }
                viewPager.setCurrentItem(2, false);
            } else {
                bindPage(views.get(0), beans.get(index - 1));
                bindPage(views.get(1), beans.get(index));
                bindPage(views.get(2), beans.get(index + 1));
                pageState = 0;  //the window comes from neither end
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    //负责内存中新建View
    private View createPageView(String pageId) {
        Intent intent = new Intent(context, NewListFreshActivity.class);
        intent.putExtra("viewType", 1);
        // Each id names one embedded NewListFreshActivity. Its decor view is the page, and the
        // activity is kept as the page's tag (the decor view's own context is not the activity on
        // Android 7+), which bindPage and destroyItem cast back to.
        android.view.Window window = activityManager.startActivity(pageId, intent);
        window.getDecorView().setTag(window.getContext());
        return window.getDecorView();
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view objects are reused across instantiate and destroy, so a view still
        // attached to another parent is detached first, since addView rejects a child that already
        // has a parent.
        View item = views.get(position);
        if (item.getParent() != null) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's view stays in views and comes back with the next post bound to it, so its
        // activity keeps its views here; they are released when that activity is destroyed.
        container.removeView((View) object);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int page) {

    }

    @Override
    public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
        // Up to three beans map one-to-one onto the views, so no window shift is needed (none at
        // all without beans).
        int bannerSize = beans == null ? 0 : beans.size();
        if (bannerSize <= 3) {
            return;
        }
        if (0 == positionOffset) { //ViewPager状态恢复空闲时判断是否需要改变当前的页码和显示页面的内容
            // Page 0 settled. At bean 0 this only marks the start. From bean 1 it moves to bean 0
            // and rebinds beans 0–2 in place. Further in, it steps back one bean and after 500 ms
            // jumps to page 1 without animation: with six beans, bean 3 swiped left becomes bean
            // 2, and page 1's branch then binds beans 1, 2 and 3.
            if (page == 0) {
                if (currentPosition == 0) {
                    currentPosition = 0;
                    pageState = 1;
                    refreshPages();
                } else if (currentPosition < bannerSize - 1) {
                    if (currentPosition == 1) {
                        currentPosition--;
                        pageState = 1;
                        refreshPages();
                    } else {
                        currentPosition--;
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(1, false);
                            }
                        }, 500);
                    }
                }
            } else if (page == 1) {
                // Page 1 settled. Coming from the start it becomes bean 1, and coming from the end
                // it becomes the second-to-last bean: with six beans, leaving bean 5 gives bean 4
                // and the window 3, 4, 5. Otherwise currentPosition is kept and the window is only
                // rebound.
                if (pageState == 1) {
                    currentPosition = 1;
                    pageState = 2;
                } else if (pageState == bannerSize - 1) {
                    currentPosition = bannerSize - 2;
                    pageState = currentPosition;
                }
                refreshPages();
            } else if (page == 2) {
                // Page 2 settled. From the second-to-last bean it moves to the last and rebinds
                // the final three in place. Further back it steps forward one bean and recentres
                // on page 1 after 500 ms. At the last bean it only marks the end.
                if (currentPosition < bannerSize - 1) {
                    if (currentPosition == bannerSize - 2) {
                        pageState = bannerSize - 2;
                        currentPosition++;
                        pageState = currentPosition;  //当前是最大的页码也就是最后一页
                        refreshPages();
                    } else {
                        currentPosition++;
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(1, false);
                            }
                        }, 500);
                    }
                } else if (currentPosition == bannerSize - 1) {
                    pageState = bannerSize - 1;
                }
            }
        }
    }

    //重绑定当前页码附近的三个页面，保证数据一致性
    private void refreshPages() {
        // Needs at least three beans and three views, which holds because only onPageScrolled
        // calls this, and only with more than three beans; six beans with currentPosition 5 bind
        // beans 3, 4 and 5.
        if (currentPosition == 0) {
            bindPage(views.get(0), beans.get(currentPosition));
            bindPage(views.get(1), beans.get(currentPosition + 1));
            bindPage(views.get(2), beans.get(currentPosition + 2));
        } else if (currentPosition == beans.size() - 1) {
            bindPage(views.get(0), beans.get(currentPosition - 2));
            bindPage(views.get(1), beans.get(currentPosition - 1));
            bindPage(views.get(2), beans.get(currentPosition));
        } else {
            bindPage(views.get(0), beans.get(currentPosition - 1));
            bindPage(views.get(1), beans.get(currentPosition));
            bindPage(views.get(2), beans.get(currentPosition + 1));
        }
    }

    private void bindPage(View view, NoveltyTableBean bean) {
        if (view != null) {
            // The tag is the embedded activity stored by createPageView; a view without one is
            // skipped.
            NewListFreshActivity activity = (NewListFreshActivity) view.getTag();
            if (activity != null) {
                activity.setFreshInfo(bean, 0);
            }
        }
    }


}
