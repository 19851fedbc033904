/*
 * Fades ViewPager pages by their distance from the centre. The centred page is fully opaque, alpha
 * falls linearly to minAlpha at one page away, and it stays there beyond that.
 */
package com.velrivex.youyu.bannertra;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class AlphaPageTransformer extends BasePageTransformer {

    /**
     * Lowest alpha any page gets; pages at |position| ≥ 1 always sit at this value.
     */
    private float minAlpha = 0.5f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformView(View view, float position) {
        view.setScaleX(0.999f);//hack

        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(minAlpha);
        } else if (position <= 1) { // [-1,1]
            if (position < 0) {
                // Example: position -0.4 gives 0.5 + 0.5 × 0.6 = 0.8, and position 0.4 on the
                // other branch gives the same 0.8.
                float factor = minAlpha + (1 - minAlpha) * (1 + position);
                view.setAlpha(factor);
            } else {
                float factor = minAlpha + (1 - minAlpha) * (1 - position);
                view.setAlpha(factor);
            }
        } else { // (1,+Infinity]
            view.setAlpha(minAlpha);
        }
    }
}
