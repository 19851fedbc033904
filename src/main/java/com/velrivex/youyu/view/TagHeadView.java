/*
 * Header for a tag list: it inflates the header layout into itself and keeps references to four
 * text views, for the tag content, the tag count and the hot and new labels. Each constructor runs
 * initView after super.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;

/**
 * 标签列表容器头部view
 */

public class TagHeadView extends RelativeLayout {

    private void initView(Context context) {

        inflate(context, R.layout.tag_head_view, this);
        tagContent = (TextView) findViewById(R.id.tagContent);
        tagNum = (TextView) findViewById(R.id.tagNum);
        hotText = (TextView) findViewById(R.id.textHot);
        newText = (TextView) findViewById(R.id.textNew);

    }

    public TagHeadView(Context context) {
        super(context);
        initView(context);
    }

    public TagHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public TagHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }


    /**
     * Assigned by initView during construction. They have no initializers, so the values looked up
     * there are kept.
     */
    private TextView tagContent;
    private TextView tagNum;
    private TextView hotText;
    private TextView newText;


}
