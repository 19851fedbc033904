/*
 * Turns pages about the vertical axis by 35 degrees per page of offset, capped at ±35 beyond one
 * page. Each page is hinged on the edge that faces the centred page.
 */
package com.velrivex.youyu.bannertra;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class RotateYTransformer extends BasePageTransformer {

    private float maxRotationY = 35.0f;  // maximum rotationY

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformView(View view, float position) {

        // Integer division happens before the float conversion, so a height of 101 gives a pivot
        // of 50.
        view.setPivotY(view.getHeight() / 2 );

        if (position < -1) { // [-Infinity,-1)
            view.setRotationY(maxRotationY * -1f);
            view.setPivotX(view.getWidth());

        } else if (position <= 1) { // [-1,1]
            // Example: position -0.5 gives rotationY -17.5 and position 1 gives 35.
            view.setRotationY(maxRotationY * position);
            if (position < 0) {
                view.setPivotX(view.getWidth() * (0.5f - position * 0.5f));
                // This later call decides the pivot that stays, which is the right edge, because
                // it follows the computed value.
                view.setPivotX(view.getWidth());
            } else {
                view.setPivotX(view.getWidth() * 0.5f * (1 - position));
                // Likewise the pivot that stays here is the left edge, x = 0.
                view.setPivotX(0);
            }
        } else { // (1,+Infinity]
            view.setRotationY(maxRotationY * 1f);
            view.setPivotX(0);
        }
    }

}
