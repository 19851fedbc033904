/*
 * ListView subclass whose only addition is clearListener, which unsets the scroll and item-click
 * listeners so the list no longer references whatever object supplied them.
 */
package com.velrivex.youyu.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the comment page, which drops its listeners when the page goes away.
 */
public class ChangedSizeListView extends ListView
{
    public ChangedSizeListView(Context context)
    {
        super(context);
    }

    public ChangedSizeListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChangedSizeListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes the scroll and item-click listeners, so they no longer hold the page.
     */
    public void clearListener()
    {
        // The adapter is not touched, so it stays attached after this call.
        setOnScrollListener(null);
        setOnItemClickListener(null);
    }
}
