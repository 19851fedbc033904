/*
 * Full-screen holder that inflates one zoomable image view and loads a given URL into it
 * fit-centred.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.image.ZoomableDrawView;
import com.velrivex.youyu.lib.image.ImageLoader;

/**
 * describe： 显示全图图片的view
 */

public class ShowAllBigImageView extends LinearLayout {

    ZoomableDrawView bigImageView;

    private void initView(Context context) {
        View.inflate(context, R.layout.show_all_big_item, this);
        bigImageView = (ZoomableDrawView)findViewById(R.id.showBigImage);
    }

    public ShowAllBigImageView(Context context) {
        super(context);
        initView(context);
    }

    public ShowAllBigImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowAllBigImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each call starts a new load for the URL; nothing else is reset.
     */
    public void setData(String url) {
        ImageLoader.builder().loadZoomable(bigImageView, url, ImageLoader.ScaleType.FIT_CENTER);
    }
}
