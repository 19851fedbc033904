/*
 * Base class for the banner transformers. transformPage runs the delegate first and then the
 * subclass's transformView, so any view property both of them set ends with the subclass's value.
 */
package com.velrivex.youyu.bannertra;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    /**
     * Starts as the shared no-op instance; if set to null, the delegate step is skipped and only
     * transformView runs.
     */
    protected ViewPager.PageTransformer delegate = NonPageTransformer.noOp;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View view, float position) {
        if (null != delegate) {
            delegate.transformPage(view, position);
        }
        transformView(view, position);
    }

    protected abstract void transformView(View view, float position);

}
