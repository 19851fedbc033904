/*
 * Loads an image from a URL or path into an ImageView with Glide, using the view's context.
 */
package com.velrivex.youyu.app.im.service;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * GlideImLoader功能类
 */
public class GlideImageLoader {

    public static void loadImage(ImageView img, String url) {

        Glide.with(img.getContext()).load(url).into(img);
    }
}
