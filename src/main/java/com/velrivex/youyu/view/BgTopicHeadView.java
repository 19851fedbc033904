/*
 * Topic header view: each constructor inflates the topic_item_head_view layout into this
 * LinearLayout, so all of its content comes from that layout.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velrivex.youyu.R;

/**
 * 话题头部视图
 */

public class BgTopicHeadView extends LinearLayout {
    /**
     * Called from every constructor after super, so the layout's children are attached directly to
     * this view.
     */
    private void initView(Context context){
        inflate(context, R.layout.topic_item_head_view,this);

    }
    public BgTopicHeadView(Context context) {
        super(context);
        initView(context);
    }

    public BgTopicHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BgTopicHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
