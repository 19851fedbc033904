/*
 * SwipeRefreshLayout that leaves a gesture to its children once it turns clearly horizontal, and
 * lets the parent class decide for everything else. DOWN records the start point, MOVE compares
 * the distances from it, and UP or CANCEL reset the flag. While isDragging is true, every later
 * MOVE of that gesture returns false.
 */
package com.velrivex.youyu.lib.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downY;
    private float downX;
    private boolean isDragging;
    private int touchSlop;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop in pixels for this device, the smallest movement that counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // A new gesture clears the horizontal lock and stores its start point before the
            // parent sees the DOWN.
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                downY = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向拖动中不拦截
                if (isDragging) {
                    return false;
                }
                float currentY = ev.getY();
                float currentX = ev.getX();
                float yDiff = Math.abs(currentY - downY);
                float xDiff = Math.abs(currentX - downX);

                // Example with a slop of 16: moving 20 across and 5 down locks the gesture as
                // horizontal and does not intercept it. Moving 20 across and 30 down passes the
                // event to the parent.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }

        // getAction is not masked, so events from a secondary pointer match no case and go
        // straight here.
        boolean isEvent = super.onInterceptTouchEvent(ev);
        return isEvent;
    }
}
