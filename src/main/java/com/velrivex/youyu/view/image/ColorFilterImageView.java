/*
 * Tints the image gray while it is pressed. The view registers itself as its own touch listener,
 * multiplies the drawable by Color.GRAY on DOWN and resets the filter on UP or CANCEL. It returns
 * false so taps still reach an OnClickListener.
 */
package com.velrivex.youyu.view.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivex.youyu.lib.image.MImageView;

/**
 * @description 按下 ImageView 设置滤镜效果的图片视图
 */
public class ColorFilterImageView extends MImageView implements View.OnTouchListener {

    public ColorFilterImageView(Context context) {
        this(context, null, 0);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // MULTIPLY with gray scales each channel by about 136/255, so a channel value of
                // 200 drops to roughly 106.
                setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The int overload tints with color 0, which is fully transparent and so leaves
                // the image unchanged.
                setColorFilter(0);
                break;
        }
        return false;
    }
}
