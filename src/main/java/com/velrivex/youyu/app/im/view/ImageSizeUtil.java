/*
 * Returns a {width, height} pair for showing an image at most half the screen wide and at most a
 * third of the screen tall, or null when the context is missing or either dimension is zero.
 */
package com.velrivex.youyu.app.im.view;

import android.content.Context;
import android.util.DisplayMetrics;

public class ImageSizeUtil {
    public static int[] computeImageSize(Context context, int width, int height) {
        if(context == null || width == 0 || height == 0)
            return null;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        int[] size = new int[2];
        if(width > screenWidth / 2) {
            size[0] = screenWidth / 2;
            // Scaling keeps the aspect ratio: on a 1080-pixel-wide screen, a 1200x800 image
            // becomes 540 wide and 540 / 1200 * 800 = 360 high.
            size[1] =(int) ((size[0] * 1.0f / width) * height);

            if(size[1] > screenHeight / 3) {
                size[1] = screenHeight / 3;
            }
        } else {
            size[0] = width;
            size[1] = height;
            // Only the height is capped in this branch; the width stays as passed in.
            if(height > screenHeight / 3) {
                size[1] = screenHeight / 3;
            }
        }
        return size;
    }
}
