/*
 * Shrinks pages as they leave the centre. Scale falls linearly from 1 at position 0 to minScale at
 * one page away, and the pivot slides from the middle toward the edge facing the centred page.
 * Because the scaleX set here runs after the delegate, it replaces the delegate's 0.999.
 */
package com.velrivex.youyu.bannertra;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ScaleInTransformer extends BasePageTransformer {

    private float minScale = 0.85f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformView(View view, float position) {
        int pageWidth = view.getWidth();
        // Both centre pivots use integer division first, so odd sizes round down by half a pixel
        // before the branches below adjust pivotX.
        view.setPivotY(view.getHeight() / 2);
        view.setPivotX(pageWidth / 2);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setPivotX(pageWidth);

        } else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0
            if (position < 0) { // [-1,0]
                // Example: position -0.4 gives 0.85 + 0.15 × 0.6 = 0.94, with pivotX at 0.7 ×
                // width.
                float scaleFactor = minScale + (1 - minScale) * (1 + position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (0.5f - position * 0.5f));
            } else { // (0,1]
                // Example: position 0.4 also gives 0.94, with pivotX at 0.3 × width, mirroring the
                // left side.
                view.setScaleX(minScale + (1 - minScale) * (1 - position));
                view.setScaleY(minScale + (1 - minScale) * (1 - position));
                view.setPivotX(pageWidth * (0.5f * (1 - position)));
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setPivotX(0);
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }
}
