/*
 * Shifts every item one position down to make room for a single header row, which exists even when
 * dataList is empty.
 */
package com.velrivex.youyu.lib.view.BaseAdapter;

import android.content.Context;

/**
 * Adapter with one header row at position 0 (view type 1) before the items (view type 2); item
 * i of dataList is at position i + 1.
 */
public abstract class BaseHeaderRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T>
{
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;

    public BaseHeaderRecyclerViewAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getItemViewType(int position)
    {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount()
    {
        // One extra row for the header: three items give a count of 4, and position 2 shows
        // dataList.get(1).
        return dataList.size() + 1;
    }
}
