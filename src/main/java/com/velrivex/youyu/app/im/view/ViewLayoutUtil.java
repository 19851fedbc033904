/*
 * Static helpers that resize a view by rewriting its layout params, either to a share of the
 * activity's screen width or to given pixel sizes. Each one returns without change on a null view
 * or a zero size or ratio, and the screen-based ones also stop when the screen width reads as 0.
 */
package com.velrivex.youyu.app.im.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewLayoutUtil {
    /**
     * Makes the view square with side screenWidth / widthRatio; for example 1080 with ratio 3
     * gives 360x360.
     */
    public static void setSquareSize(Activity activity, View view, int widthRatio) {
        if(view == null || widthRatio == 0) return;

        int screenWidth = getScreenWidth(activity);
        if(screenWidth == 0)
            return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = screenWidth / widthRatio;
        layoutParams.height = screenWidth / widthRatio;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Width as given, height three quarters of it by integer division: 400 gives 300, 401 gives
     * 300 as well.
     */
    public static void setFourThirdsSize(View view, int width) {
        if(view == null || width <= 0) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 3 / 4;
    }

    public static void setRatioSize(Activity activity, View view, int widthRatio, int heightRatio) {
        if(view == null || widthRatio == 0) return;

        int screenWidth = getScreenWidth(activity);
        if(screenWidth == 0)
            return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The extra factor of 1.5 gives a 3:2 box: 1080 with ratio 2 gives 540 wide and 1080 / 3.0
        // = 360 high.
        layoutParams.height =(int) (screenWidth / (widthRatio*1.5));
        layoutParams.width = screenWidth / widthRatio;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 精准设置view尺寸
     */
    public static void setExactSize(View view, int width, int height) {
        if(view == null || width == 0 || height == 0) return;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Activity activity) {
        if(activity != null) {
            WindowManager manager = activity.getWindowManager();
            if(manager != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(metrics);
                return metrics.widthPixels;
            }
        }
        return 0;
    }
}
