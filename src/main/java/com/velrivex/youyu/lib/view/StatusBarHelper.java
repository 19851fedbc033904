/*
 * Sets the status bar colour and status text shade through StatusBarCompat. For devices whose
 * Build.BRAND contains either of two listed brand strings, a fixed colour replaces the requested
 * one. setStatusBar is the public entry point and always asks for white with dark text.
 */
package com.velrivex.youyu.lib.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;

import com.githang.statusbar.StatusBarCompat;

/**
 * 状态栏
 */

public class StatusBarHelper {
    /**
     * 设置状态栏 背景白色，深色文字
     *
     * @param activity
     */
    public static void setStatusBar(Activity activity) {
        // Dark text is needed because the requested background is white.
        setStatusBarColor(activity, Color.WHITE, true);
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity
     * @param color     颜色
     * @param isTextDrk 状态文字颜色， true(深色) 或者 false(浅色)
     */
    private static void setStatusBarColor(Activity activity, @ColorInt int color, boolean isTextDrk) {
        if (null != activity) {
            // 解决vivo特殊型号适配
            // 解决华为特殊型号适配
            String bran = getBrand();
            // Both capitalisations are checked because contains is case-sensitive. Any other
            // casing falls through to the requested colour.
            if (bran.contains("vivo")||bran.contains("Vivo")) {
                StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#99000000"), isTextDrk);
            } else if (bran.contains("HUAWEI")||bran.contains("Huawei")) {
                StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#1B2243"), isTextDrk);
            } else {
                // This branch keeps the caller's colour. The text shade is passed on unchanged in
                // every branch.
                StatusBarCompat.setStatusBarColor(activity, color, isTextDrk);
            }
        }
    }

    /**
     * 手机厂商标识
     *
     * @return
     */
    public static String getBrand() {
        return Build.BRAND;
    }
}
