/*
 * Shows a post's images in a paged ViewPager with an "n/total" counter, and sizes the pager to fit
 * each image. setData passes the bean to bindImages. bindImages scales every image against the
 * screen, stores the results in imageSizes, sizes the pager to the first image and hands both the
 * bean and the sizes to the adapter. While the user swipes, the page listener blends the pager
 * height between neighbouring images and updates the counter. releaseViews drops the pager,
 * counter, adapter and sizes, after which setData and resumeCurrentItem do nothing.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.AwesomeViewPagerAdapter;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ImageSizeUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class AwesomeMomentsHeadViewImages extends RelativeLayout
{
    private ViewPager viewPager;

    private TextView pageIndicator;

    private AwesomeViewPagerAdapter adapter;

    /**
     * The screen width and height are cached once at inflation and used as the bounds when image
     * sizes are scaled.
     */
    private int screenWidth = 0;

    private int screenHeight = 0;

    /**
     * The scaled height of the first image, used while swiping in place of any image whose scaled
     * height is zero.
     */
    private int defaultHeight = 0;

    /**
     * Holds one scaled pair per image, with index 0 as the width and index 1 as the height, in the
     * same order as the adapter's beans. It is null until bindImages runs and again after
     * releaseViews.
     */
    private List<int[]> imageSizes;

    private ViewClickListener clickListener;

    public AwesomeMomentsHeadViewImages(Context context) {
        super(context);
        initView(context);
    }

    public AwesomeMomentsHeadViewImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AwesomeMomentsHeadViewImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AwesomeMomentsHeadViewImages(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);

    }

    private void initView(Context context) {
        View.inflate(context, R.layout.head_view_awesome_moment_first, this);
        screenWidth = DisplayUtil.getScreenWidth(context);
        screenHeight = DisplayUtil.getScreenHeight(context);
        initChildViews(context);
    }

    private void initChildViews(Context context) {
        viewPager = findViewById(R.id.aswHeadImages);
        pageIndicator = findViewById(R.id.aswHeadImageNum);
        adapter = new AwesomeViewPagerAdapter(context);

        //View高度
        int mViewHeightRes = PreferenceUtils.getInt2(context, "view_height");
        adapter.setViewHeight(mViewHeightRes);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // No images are bound yet, so there are no heights to blend.
                if (imageSizes == null)
                    return;
                // The last page has no next page to blend toward, so the pager keeps its current
                // height.
                if (position == imageSizes.size() - 1)
                    return;
                //动态修改ViewPager的高度
                float currentHeight = (imageSizes.get(position)[1] == 0 ? defaultHeight : imageSizes.get(position)[1]) * (1-positionOffset);
                float nextHeight = (imageSizes.get(position+1)[1] == 0 ? defaultHeight : imageSizes.get(position+1)[1]) * (positionOffset);
                int scrollHeight = (int) (currentHeight + nextHeight);
                // Writing the height back through setLayoutParams makes the pager lay itself out
                // again at the blended height on every scroll callback.
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = scrollHeight;
                viewPager.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                if (pageIndicator == null)
                    return;
                // The counter is updated only while it is visible, which means only when there is
                // more than one image. For example, page index 1 of 3 shows "2/3".
                if (pageIndicator.getVisibility() == VISIBLE && adapter != null && adapter.getImageBeans() != null)
                {
                    int totalNumber = adapter.getImageBeans().size();

                    pageIndicator.setText((position + 1) + "/" +totalNumber);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter's added event is forwarded to the listener set through setOnViewClick.
        // Nothing happens if no listener has been set.
        adapter.setItemActionListener(new AwesomeViewPagerAdapter.ImageActionListener()
        {

            @Override
            public void onAdded()
            {
                if (clickListener != null)
                    clickListener.onClick();
            }

        });
    }

    /**
     * 视图绑定数据
     */
    public void setData(NoveltyTableBean head)
    {
        // 绑定图片
        if (head != null)
        {
            bindImages(head);
        }
    }

    /**
     * 绑定图片
     */
    private void bindImages(NoveltyTableBean head)
    {
        // A single image hides the counter. With several images it shows "1/N", because the pager
        // opens on its first page.
        if (pageIndicator != null && head.getImageBeanList()  != null && head.getImageBeanList().size() > 0)
        {
            int total = head.getImageBeanList().size();
            if (1 == total)
            {
                pageIndicator.setVisibility(View.GONE);
            } else
            {
                pageIndicator.setText(1 + "/" + head.getImageBeanList().size());
                pageIndicator.setVisibility(View.VISIBLE);
            }
        }
        if (adapter != null)
        {
            List<NoveltyImageBean> imgBeans = head.getImageBeanList();
            if (imgBeans != null && imgBeans.size() > 0) {
                //收集所有图片的宽高尺寸
                imageSizes = new ArrayList<>();
                //第一张图，初始化ViewPager高度
                NoveltyImageBean firstBean = imgBeans.get(0);
                int firstWidth = firstBean.getImageWidth();
                int firstHeight = firstBean.getImageHeight();
                // A missing width or height falls back to the screen width. An image with both
                // values at zero is therefore scaled as a square with sides equal to the screen
                // width.
                firstWidth = firstWidth == 0 ? screenWidth : firstWidth;
                firstHeight = firstHeight == 0 ? screenWidth : firstHeight;

                int[] firstSize = ImageSizeUtil.computeImageSize(screenWidth, screenHeight, firstWidth, firstHeight);
                imageSizes.add(firstSize);
                for (int i = 1; i < imgBeans.size(); i++) {
                    NoveltyImageBean imageBean = imgBeans.get(i);
                    int imgWidth = imageBean.getImageWidth();
                    int imgHeight = imageBean.getImageHeight();
                    imgWidth = imgWidth == 0 ? screenWidth : imgWidth;
                    imgHeight = imgHeight == 0 ? screenWidth : imgHeight;

                    int[] imgSize = ImageSizeUtil.computeImageSize(screenWidth, screenHeight, imgWidth, imgHeight);
                    imageSizes.add(imgSize);
                }
                // The first image's scaled size becomes both the pager's starting size and the
                // fallback height used during swipes.
                defaultHeight = imageSizes.get(0)[1];//作为默认高度
                ViewSizeUtil.setSize(viewPager, imageSizes.get(0)[0], imageSizes.get(0)[1]);
                adapter.setData(head, imageSizes);
                if (viewPager != null)
                {
                    viewPager.setAdapter(adapter);
                    int total = imgBeans.size();
                    // Setting the limit to the image count keeps every page instantiated, so a
                    // swipe never needs to rebuild a page.
                    viewPager.setOffscreenPageLimit(total);
                }
            }
        }
    }

    //点击事件
    public void setOnViewClick(ViewClickListener listener) {
        clickListener = listener;
    }

    public void resumeCurrentItem() {
        if (viewPager == null)
            return;
        if (imageSizes == null)
            return;
        // The current index is checked against imageSizes before the adapter's bean list is read
        // at that index.
        if (viewPager.getCurrentItem() > -1 && viewPager.getCurrentItem() < imageSizes.size()) {
            // Pages are found by their source tag; the pager's child order is not the page order.
            NoveltyImageBean node = adapter.getImageBeans().get(viewPager.getCurrentItem());
            // The tag is the internet URL when the bean's type is "0", and the local URL
            // otherwise.
            View itemView = viewPager.findViewWithTag("0".equals(node.getType()) ? node.getInternetImageUrl() : node.getLocalImageUrl());
            if (itemView != null && itemView instanceof ShowNoveltyInfoItem) {
                ((ShowNoveltyInfoItem)itemView).stopLikeAnimation();
            }
        }
    }

    /**
     * 释放视图资源
     */
    public void releaseViews() {
        // Each field is cleared, and the adapter's listener is detached before the adapter itself
        // is dropped.
        if (viewPager != null) {
            viewPager = null;
        }
        if (pageIndicator != null) {
            pageIndicator = null;
        }
        if (adapter != null) {
            adapter.setItemActionListener(null);
            adapter = null;
        }
        if (imageSizes != null) {
            imageSizes = null;
        }
    }

    public interface ViewClickListener {
        void onClick();
    }
}
