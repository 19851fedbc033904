/*
 * A GridView that measures tall enough to lay out all its items and does not pass on move
 * gestures, so it can sit inside a scrolling parent without scrolling itself.
 */
package com.velrivex.youyu.app.im.view.express;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class AllNumGridView extends GridView {


    public AllNumGridView(Context context) {
        super(context);
    }

    public AllNumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllNumGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // ACTION_MOVE is reported as handled without being dispatched, so the grid never scrolls;
        // every other event goes through normally.
        return ev.getAction() == MotionEvent.ACTION_MOVE || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, and AT_MOST with that size
        // lets the grid take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
