/*
 * Stacks a ViewPager and a page-number label in a FrameLayout built by init. setData copies the
 * url list into the urls field, which the inner adapter reads for its page count and for each
 * page's picture, and the page listener keeps the label in step with swiping. The label shows only
 * when there are two or more urls. After release the pager and label are null, so setData and
 * showIndex return early.
 */
package com.velrivex.youyu.lib.image;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cover pictures of a place: one or more network pictures to swipe through, with a "2/5" page
 * mark when there is more than one.
 */
public class ShowImageView extends FrameLayout
{
    private ViewPager pager;
    private TextView indexView;
    /**
     * setData clears and refills this list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<String> urls = new ArrayList<>();

    public ShowImageView(Context context)
    {
        super(context);
        init(context);
    }

    public ShowImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ShowImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        indexView.setBackgroundColor(Color.parseColor("#66000000"));
        // 6dp in pixels; the label uses a third of it as vertical padding and twice it as its
        // bottom and right margins.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        indexView.setPadding(padding, padding / 3, padding, padding / 3);
        LayoutParams indexParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM);
        indexParams.setMargins(padding, padding, padding * 2, padding * 2);
        addView(indexView, indexParams);
        indexView.setVisibility(GONE);

        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                showIndex(position);
            }
        });
    }

    /**
     * Shows the pictures at these urls, the first one first.
     */
    public void setData(List<String> imageUrls)
    {
        if (pager == null)
        {
            return;
        }
        urls.clear();
        if (imageUrls != null)
        {
            urls.addAll(imageUrls);
        }
        // Without this, ViewPager throws once it sees a page count that differs from the one it
        // cached.
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        // Called directly because setCurrentItem does not fire onPageSelected when the pager is
        // already on page 0, e.g. on a second setData.
        showIndex(0);
    }

    private void showIndex(int position)
    {
        if (indexView == null)
        {
            return;
        }
        if (urls.size() > 1)
        {
            // Positions are zero-based, so position 1 of five urls reads "2/5".
            indexView.setText((position + 1) + "/" + urls.size());
            indexView.setVisibility(VISIBLE);
        }
        else
        {
            indexView.setVisibility(GONE);
        }
    }

    /**
     * Drops the pictures and views; the view is not used afterwards.
     */
    public void release()
    {
        urls.clear();
        if (pager != null)
        {
            pager.clearOnPageChangeListeners();
            // Removing the adapter makes the pager destroy its page views, letting go of the
            // pictures they hold.
            pager.setAdapter(null);
            pager = null;
        }
        indexView = null;
    }

    private class ImagePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so no page keeps
            // showing an url from the previous data.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A new view for every page; nothing is recycled, and destroyItem removes it when the
            // pager lets the page go.
            MImageView imageView = new MImageView(container.getContext());
            imageView.setContentDescription("封面");
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Loaded as a network url with centre crop, so the picture fills the page, and with
            // ImageLoader's default placeholders while it loads.
            ImageLoader.builder()
                    .load(imageView, urls.get(position))
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .useDefaultPlaceholders()
                    .apply();
            // The view doubles as the page key, which isViewFromObject compares by identity.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
}
