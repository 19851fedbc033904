/*
 * Swings pages about their top edge, with pivotY fixed at 0 and rotation equal to -maxRotation ×
 * position. Pages left of centre tilt clockwise and pages to the right tilt anticlockwise, capped
 * at 15 degrees past one page.
 */
package com.velrivex.youyu.bannertra;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class RotateUpPageTransformer extends BasePageTransformer{

    private float maxRotation=15.0f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformView(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            view.setRotation(maxRotation);
            view.setPivotX(view.getWidth());
            view.setPivotY(0);
        } else if (position <= 1) { // [-1,1]
            if (position < 0) {
                view.setPivotX(view.getWidth() * (0.5f - position * 0.5f));
                view.setPivotY(0);
                // Example: position -0.5 gives pivotX 0.75 × width and rotation +7.5 degrees; at
                // 0.5 the other branch gives 0.25 × width and -7.5.
                view.setRotation(-maxRotation * position);
            } else {
                view.setPivotX(view.getWidth() * 0.5f * (1 - position));
                view.setPivotY(0);
                view.setRotation(-maxRotation * position);
            }
        } else { // (1,+Infinity]
            view.setRotation(-maxRotation);
            view.setPivotX(0);
            view.setPivotY(0);
        }
    }
}
