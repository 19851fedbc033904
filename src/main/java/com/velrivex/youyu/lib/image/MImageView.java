/*
 * A plain SimpleDraweeView subclass with the three standard view constructors, so it can be
 * inflated from XML or built in code; it adds no behaviour of its own.
 */
package com.velrivex.youyu.lib.image;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view: a Fresco drawee, filled through {@link ImageLoader}. Fresco must be
 * initialised (ImageLoader.init) before one is created.
 */
public class MImageView extends SimpleDraweeView
{
    public MImageView(Context context)
    {
        super(context);
    }

    public MImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
