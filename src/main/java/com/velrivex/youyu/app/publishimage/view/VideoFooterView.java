/*
 * Album footer row that inflates album_bean_item into itself and exposes its image and album-name
 * views as public fields for callers to fill. release nulls both fields and calls clear on
 * ImageLoader.builder(), so the fields must not be used after it.
 */
package com.velrivex.youyu.app.publishimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

/**
 * 视频底部相簿书写
 */

public class VideoFooterView extends RelativeLayout{

    /**
     * Set during construction from the inflated layout; null after release.
     */
    public MImageView firstImage;
    public TextView albumName;

    /**
     * 初始化View
     * @param context
     */
    private void initView(Context context) {

        View.inflate(context, R.layout.album_bean_item, this);

        firstImage = (MImageView) this.findViewById(R.id.showFirstImage);
        albumName = (TextView) this.findViewById(R.id.showAlbumName);
    }

    public VideoFooterView(Context context) {
        super(context);
        initView(context);
    }

    public VideoFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void release(){
        firstImage = null;
        ImageLoader.builder().clear();
        albumName = null;
    }
}
