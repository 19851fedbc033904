/*
 * Shows one picture full-size in a zoomable view. setData loads the picture from a URL, and each
 * single tap on the picture is passed to the listener set through setOnImageClick.
 */
package com.velrivex.youyu.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.ZoomableDrawView;

public class ShowBigImageView extends RelativeLayout{
    private Context context;
    private ZoomableDrawView imageView;

    private void init(Context context){
        this.context = context;
        View.inflate(context, R.layout.show_big_image_item,this);
        imageView = (ZoomableDrawView)findViewById(R.id.bigImage);
        // The listener field is read when the tap happens, not when it is registered.
        // setOnImageClick can therefore be called after construction, and taps before that are
        // ignored.
        imageView.setOnClickListener(new ZoomableDrawView.SingleTapListener() {
            @Override
            public void onClick() {
                if (imageClickListener != null){
                    imageClickListener.onImageClick();
                }
            }
        });
    }

    public ShowBigImageView(Context context){
        super(context);
        init(context);
    }
    public ShowBigImageView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }
    public ShowBigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public void setData(String url){
        // Any URL of four characters or fewer is ignored. For example, "a.jp" loads nothing, while
        // "a.jpg" is loaded.
        if (context == null || url == null || url.length() == 0 || url.length() <= 4) return;
        ImageLoader.builder()
                .loadZoomable(imageView, url, ImageLoader.ScaleType.FIT_CENTER);
    }
    public interface ImageClickListener{
        void onImageClick();
    }
    private ImageClickListener imageClickListener;

    public void setOnImageClick(ImageClickListener l){
        this.imageClickListener = l;
    }

    public void clearImage() {
        // Only drops this field's reference. The inflated child stays in the layout, and a later
        // setData passes null to the loader.
        imageView = null;
    }
}
