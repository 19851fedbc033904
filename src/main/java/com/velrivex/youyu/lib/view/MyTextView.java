/*
 * Handles touches itself instead of through a movement method: a down or up that lands on a
 * ClickableSpan is consumed, and the up clicks that span; every other touch returns false so the
 * parent row receives it.
 */
package com.velrivex.youyu.lib.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for text with clickable spans (@user, #topic#) inside list rows: a touch on a span
 * clicks it, any other touch is left to the row, so the row's own click still works (it needs no
 * movement method, which would make it focusable and take the row's clicks).
 */
public class MyTextView extends TextView
{
    public MyTextView(Context context)
    {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        CharSequence text = getText();
        Layout layout = getLayout();
        int action = event.getAction();
        if (text instanceof Spanned && layout != null
                && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP))
        {
            // Subtracting the total padding and adding the scroll turns view coordinates into the
            // Layout's coordinates.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // getOffsetForHorizontal snaps to the nearest character, so without this check a touch
            // in empty space past a line's end would still hit a span ending there.
            boolean insideLine = x >= layout.getLineLeft(line) && x <= layout.getLineRight(line);
            ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
            if (insideLine && spans.length > 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    spans[0].onClick(this);
                }
                // Consuming the down lets the matching up reach this view; only the up runs the
                // click, and only for the first span found at the offset.
                return true;
            }
        }
        // Returning false without calling super also skips TextView's own touch handling.
        return false;
    }
}
