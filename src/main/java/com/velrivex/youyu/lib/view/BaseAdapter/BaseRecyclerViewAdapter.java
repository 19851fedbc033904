/*
 * Keeps its own item list, which setData and addData change before refreshing with
 * notifyDataSetChanged; subclasses create and bind the rows and read dataList directly.
 */
package com.velrivex.youyu.lib.view.BaseAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items; subclasses create and bind the rows.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Never null; the adapter owns this list and copies callers' items into it.
     */
    protected List<T> dataList = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the items (null: none) and refreshes.
     */
    public void setData(List<T> data)
    {
        // The caller's items are copied, so later changes to the caller's list don't reach the
        // adapter.
        dataList.clear();
        if (data != null)
        {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the items and refreshes.
     */
    public void addData(List<T> data)
    {
        // Null or empty input returns without a refresh.
        if (data != null && data.size() > 0)
        {
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * @return the adapter's own list of items
     */
    public List<T> getData()
    {
        // Changes made through this list show on screen only after a notify call.
        return dataList;
    }

    @Override
    public int getItemCount()
    {
        return dataList.size();
    }
}
