/*
 * Subclasses ViewPager only to make both touch hooks depend on the shared ImageConfig.enabled
 * flag.
 */
package com.velrivex.youyu.lib.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the pictures being edited. It does not page while a tag or sticker on the page is
 * being dragged ({@link ImageConfig#enabled}, set by the tag and sticker views from the press
 * that hits one until it is released).
 */
public class EditViewPager extends ViewPager
{
    public EditViewPager(Context context)
    {
        super(context);
    }

    public EditViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ImageConfig.enabled)
        {
            // By not intercepting, the pager leaves the gesture with the child under the finger,
            // so the page stays put while that child is dragged.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ImageConfig.enabled)
        {
            // Returning false declines the event, so no paging drag starts from the pager itself
            // either.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
