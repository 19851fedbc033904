/*
 * Sizes views relative to the width in pixels of an Activity's default display.
 * setSizeByScreenRatio and setSize write width and height into the view's existing layout params
 * and apply them again. Both return without changes on a null view or invalid arguments.
 */
package com.velrivex.youyu.app.publishimage.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewSizeUtil {
    //通过屏幕宽度的比例来设置 View 的宽度和高度
    public static void setSizeByScreenRatio(Activity activity, View view, int screenRatio) {
        // A ratio of zero would divide by zero below, so the method returns early. A screen width
        // of 0 also leaves the view as it is.
        if (view == null || screenRatio == 0) {
            return;
        }
        int screenWidth = getScreenWidth(activity);
        if (screenWidth == 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Both sides use the same integer quotient, which makes the view square: 1080 / 4 = 270
        // and 1080 / 3 = 360.
        layoutParams.width = screenWidth / screenRatio;
        layoutParams.height = screenWidth / screenRatio;
        view.setLayoutParams(layoutParams);
    }

    //设置 View 的宽度和高度
    public static void setSize(View view, int width, int height) {
        // Zero or negative sizes are ignored, so constants such as MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) can't be set through this method.
        if (view == null || width <= 0 || height <= 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    //获得屏幕宽度
    public static int getScreenWidth(Activity activity) {
        // Returns 0 when there is no activity or window manager; setSizeByScreenRatio takes 0 as a
        // signal to do nothing.
        int width = 0;
        if (activity == null) {
            return width;
        }
        WindowManager windowManager = activity.getWindowManager();
        if (windowManager == null) {
            return width;
        }
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        return width;
    }
}
