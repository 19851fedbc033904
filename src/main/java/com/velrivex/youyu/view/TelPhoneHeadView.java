/*
 * Header showing how many address-book friends were found. The layout is inflated in every
 * constructor, setData writes the count into the single text view, and release drops that view
 * reference.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;

/**
 * 通讯录好友数量头部view
 */

public class TelPhoneHeadView extends LinearLayout {


    private TextView telNumText;

    private void initView(Context context) {
        inflate(context, R.layout.tel_phone_head_view, this);
        telNumText = (TextView) findViewById(R.id.showTelNum);
    }


    public TelPhoneHeadView(Context context) {
        super(context);
        initView(context);
    }

    public TelPhoneHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TelPhoneHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * The count is joined with a fixed Chinese suffix, so 12 gives text starting with "12", and 0
     * or a negative number is shown as-is. It must not be called after release, because telNumText
     * is then null.
     */
    @SuppressLint("SetTextI18n")
    public void setData(int num){
        telNumText.setText(num+"位通讯录好友在超赞");
    }

    public void release(){
        telNumText = null;
    }
}
