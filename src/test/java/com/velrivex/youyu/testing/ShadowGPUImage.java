/*
 * Replaces GPUImage's filtered render with a copy of the input. Code that applies a filter gets
 * back a new, mutable ARGB_8888 bitmap with the same pixels, and the caller's bitmap is left
 * untouched.
 */
package com.velrivex.youyu.testing;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM has no OpenGL ES (no EGL: GPUImage's off-screen PixelBuffer can't be made), so GPUImage
 * can't render a filter on this host. This plain stand-in for its renderer hands back a copy of
 * the picture, unfiltered. A test that uses it instruments package jp.co.cyberagent.android.gpuimage.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
