/*
 * Backs a selectable list of plain names, one text row each, with one row drawn as highlighted.
 * setItems supplies the names, and setSelectedPosition picks the highlighted index that bind
 * compares against on each call.
 */
package com.velrivex.youyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;

import java.util.List;

public class DetailRightAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    /**
     * Highlighted index, the first row by default; a change takes effect only when rows are bound
     * again.
     */
    private int selectedPosition = 0;

    public DetailRightAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, or 0 when there is no list.
        return items == null ? 0 : position;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup group) {
        DetailRightViewHolder holder;
        // Creates the holder once per new row and keeps it in the tag for reuse.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.detail_right_item_view, null);
            holder = new DetailRightViewHolder(rootView);
            rootView.setTag(holder);
        } else {
            holder = (DetailRightViewHolder) rootView.getTag();
        }
        holder.bind(position);
        return rootView;
    }

    private class DetailRightViewHolder {
        private TextView nameText;
        private LinearLayout container;

        public DetailRightViewHolder(View rootView) {
            this.container = (LinearLayout) rootView.findViewById(R.id.detailShowLl);
            this.nameText = (TextView) rootView.findViewById(R.id.detailRightShowName);
        }

        void bind(int position) {
            String name = items.get(position);
            nameText.setText(name);
            // Both branches set the background and text colors, so a recycled row that was
            // highlighted is reset; e.g. with selectedPosition 2, only the third row is gray.
            if (position == selectedPosition) {
                container.setBackgroundColor(Color.parseColor("#f7f7f7"));
                nameText.setTextColor(Color.BLACK);
            } else {
                container.setBackgroundColor(Color.WHITE);
                nameText.setTextColor(Color.parseColor("#5c5c5c"));
            }
        }
    }

}
