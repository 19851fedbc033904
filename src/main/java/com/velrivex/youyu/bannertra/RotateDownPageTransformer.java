/*
 * Swings pages about their bottom edge. Rotation grows linearly from 0 at the centre to
 * maxRotation degrees at one page away, clockwise for pages to the right and anticlockwise for
 * pages to the left, and holds there beyond.
 */
package com.velrivex.youyu.bannertra;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class RotateDownPageTransformer extends BasePageTransformer{

    private float maxRotation=15.0f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformView(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            view.setRotation(maxRotation * -1f);
            view.setPivotX(view.getWidth());
            view.setPivotY(view.getHeight());
        } else if (position <= 1) { // [-1,1]
            if (position < 0) {
                // Example: position -0.5 puts the pivot at 0.75 × width with rotation -7.5
                // degrees; at -1 the pivot reaches the right edge, matching the branch above.
                view.setPivotX(view.getWidth() * (0.5f - position * 0.5f));
                view.setPivotY(view.getHeight());
                view.setRotation(maxRotation * position);
            } else {
                // Example: position 0.5 gives pivot 0.25 × width with rotation 7.5 degrees; at 1
                // the pivot reaches the left edge, matching the branch below.
                view.setPivotX(view.getWidth() * 0.5f * (1 - position));
                view.setPivotY(view.getHeight());
                view.setRotation(maxRotation * position);
            }
        } else { // (1,+Infinity]
            view.setRotation(maxRotation);
            view.setPivotX(view.getWidth() * 0);
            view.setPivotY(view.getHeight());
        }
    }
}
