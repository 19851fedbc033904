/*
 * A plain spacer: every constructor chains to the three-argument one, which inflates the spacing
 * layout into this view once.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velrivex.youyu.R;

public class SpaceItemView extends RelativeLayout{

    public SpaceItemView(Context context) {
        this(context, null);
    }

    public SpaceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_space_view, this);

    }

}
