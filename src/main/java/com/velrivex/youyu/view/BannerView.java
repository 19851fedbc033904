/*
 * Shows a list of banner records as an auto-advancing pager that appears endless. initView sizes
 * the pager from the screen width. setData installs an adapter that folds a huge position range
 * back onto the list, posts the first 4-second advance message and attaches a page listener. The
 * listener cancels a pending advance while the user drags and posts a new one once scrolling goes
 * idle. The canScroll flag is shared by setData, the listener and scrollHandler, so a new advance
 * message is posted only when none is marked as queued.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.view.ViewLayoutUtil;
import com.velrivex.youyu.bannertra.ScaleInTransformer;
import com.velrivex.youyu.lib.data.table.BannerDataBean;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

/**
 * 轮播图
 */
public class BannerView extends FrameLayout {

    private ViewPager viewPager;
    private Context context;
    /**
     * True when no advance message is marked as queued, so setData or an idle scroll may post one;
     * false while one waits.
     */
    private boolean canScroll = true;

    public BannerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Kept so the adapter can build page views later, when setData runs.
        this.context = context;
        inflate(context, R.layout.banner_view, this);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // Subtracts 5dp from each side and keeps a 3:1 shape; for a 1080px screen where dpToPx
        // gives 15, the width is 1050 and the height 350.
        int width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 5.0F) * 2;
        int height = width / 3;
        ViewLayoutUtil.setExactSize(viewPager, width, height);
    }

    public void setData(final List<BannerDataBean> banners) {

        // Keeps three pages on each side of the current one attached, so up to seven item views
        // exist at once.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // A near-endless count lets the pager keep scrolling, and getRealPosition folds
                // each position back onto the list. No banners give no pages.
                return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The modulo makes the same banner appear every list-size positions, so scrolling
                // never reaches a visible end.
                int realPosition = getRealPosition(position);
                BannerItemView itemView;
                // A fresh item view is built for every instantiation; the branch without data adds
                // an empty view when the index is past the list.
                if (null != banners && banners.size() > realPosition) {
                    BannerDataBean banner = banners.get(realPosition);
                    itemView = new BannerItemView(context);
                    itemView.setData(banner);
                    container.addView(itemView);
                } else {
                    itemView = new BannerItemView(context);
                    container.addView(itemView);
                }
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Without this removal the pager's children would keep piling up as pages scroll
                // away.
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Marks every page as changed, so notifyDataSetChanged rebuilds all pages instead
                // of reusing stale ones.
                return POSITION_NONE;
            }

            @Override
            public void startUpdate(ViewGroup container) {
                super.startUpdate(container);
                ViewPager viewPager = (ViewPager) container;
                int position = viewPager.getCurrentItem();
                if (position == 0) {
                    position = getFirstPosition();
                } else if (position == getCount() - 1) {
                    position = getLastPosition();
                }
                viewPager.setCurrentItem(position, false);
            }

            private int getRealCount() {
                return null == banners ? 0 : banners.size();
            }

            //获取真实的位置
            private int getRealPosition(int position) {
                // With 4 banners, position 1073741825 gives index 1; with no banners the position
                // comes back unchanged.
                return getRealCount() == 0 ? position : position % getRealCount();
            }


            //获取第一个item的位置
            private int getFirstPosition() {
                // Integer.MAX_VALUE >> 1 is 1073741823; with 4 banners this rounds down to
                // 1073741820, which maps to index 0, like position 0 does.
                return getRealCount() == 0 ? Integer.MAX_VALUE >> 1 : (Integer.MAX_VALUE >> 1) / getRealCount() * getRealCount();
            }


            //获取最后一个item的位置
            private int getLastPosition() {
                // One below the first position, so with 4 banners it is 1073741819, which maps to
                // index 3, the last banner.
                return getRealCount() == 0 ? (Integer.MAX_VALUE >> 1) - 1 : (Integer.MAX_VALUE >> 1) / getRealCount() * getRealCount() - 1;
            }
        });
        // A later setData call while an advance is still queued posts no second message.
        if (canScroll) {
            canScroll = false;
            scrollHandler.sendEmptyMessageDelayed(1, 4000);
        }
        viewPager.setPageTransformer(true, new ScaleInTransformer());
        // One listener per pager: a repeated setData replaces the earlier one.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (scrollHandler != null) {
                            if (canScroll) {
                                canScroll = false;
                                scrollHandler.sendEmptyMessageDelayed(1, 4000);
                            }
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (scrollHandler != null) {
                            // Drops the queued advance so the pager does not jump while under the
                            // user's finger; canScroll goes true so the next idle state posts
                            // again.
                            scrollHandler.removeMessages(1);
                        }
                        canScroll = true;
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so advances
     * run on that thread.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (viewPager != null) {
                        // Drops any other queued advance so only one move happens per message.
                        removeMessages(1);
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    // Set after the animated move starts, so the idle state that follows it posts
                    // the next advance and the 4-second cycle keeps going.
                    canScroll = true;
                    break;
            }
        }
    };
}
