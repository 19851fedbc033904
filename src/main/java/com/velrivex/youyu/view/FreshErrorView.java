/*
 * An empty RelativeLayout with the three standard view constructors; it inflates no layout and
 * adds no children or behaviour of its own.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FreshErrorView extends RelativeLayout{
    public FreshErrorView(Context context) {
        super(context);
    }

    public FreshErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreshErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
