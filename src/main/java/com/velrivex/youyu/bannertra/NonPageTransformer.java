/*
 * Leaves page placement untouched and only sets scaleX to 0.999 on each page. One shared instance
 * is kept in noOp.
 */
package com.velrivex.youyu.bannertra;

import android.support.v4.view.ViewPager;
import android.view.View;

public class NonPageTransformer implements ViewPager.PageTransformer {

    public static final ViewPager.PageTransformer noOp = new NonPageTransformer();

    @Override
    public void transformPage(View view, float position) {
        view.setScaleX(0.999f);//hack
    }
}
