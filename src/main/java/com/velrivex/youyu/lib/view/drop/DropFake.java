/*
 * A TextView preset as a small count badge: every constructor runs init, which fixes the text
 * style, minimum size and padding, and adds a rounded fill only when no background came from XML
 * or a style.
 */
package com.velrivex.youyu.lib.view.drop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread-count badge: white text on a red round background.
 */
public class DropFake extends TextView
{
    public DropFake(Context context)
    {
        super(context);
        init();
    }

    public DropFake(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DropFake(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        float density = getResources().getDisplayMetrics().density;
        if (getBackground() == null)
        {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#FF3D55"));
            // A 9 dp radius is half the 18 dp minimum height, so a one-digit count draws as a
            // circle and longer text as a pill; at density 3 that is a 27 px radius against a 54
            // px height.
            background.setCornerRadius(9 * density);
            setBackground(background);
        }
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
    }
}
