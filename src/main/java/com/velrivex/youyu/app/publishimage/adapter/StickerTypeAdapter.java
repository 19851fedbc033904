/*
 * Shows a fixed row of five sticker categories in a RecyclerView, reusing the filter item layout.
 * Each row has an icon from iconIds and a label from names at the same index. Tapping an icon
 * sends its position to the StickerTypeClickListener.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;

public class StickerTypeAdapter extends RecyclerView.Adapter {

    private int[] iconIds;
    private String[] names;
    private Context context;
    private StickerTypeAdapter.StickerTypeClickListener clickListener;//全局监听事件

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindHolder((StickerTypeAdapter.StickerTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StickerTypeAdapter.StickerTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates through the context field, so it must be non-null before the first holder is
        // created.
        View view = LayoutInflater.from(context).inflate(R.layout.show_filter_view_item, null);
        StickerTypeAdapter.StickerTypeViewHolder holder=new StickerTypeAdapter.StickerTypeViewHolder(view);
        return holder;
    }

    public void bindHolder(final StickerTypeAdapter.StickerTypeViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Both arrays must hold at least five entries, since getItemCount always returns 5 and
        // position runs from 0 to 4 here.
        holder.iconView.setImageResource(iconIds[position]);
        holder.nameText.setText(names[position]);

        // The position is the one captured at bind time, and the listener is read when the tap
        // happens.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (clickListener != null) {
                    clickListener.onTypeClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is fixed and does not follow the arrays' lengths.
        return 5;
    }

    class StickerTypeViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameText;
        ImageView selectTip;

        public StickerTypeViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.showFilterIM);
            selectTip = (ImageView) view.findViewById(R.id.selectTipIM);
            nameText = (TextView) view.findViewById(R.id.showFilterNameTV);
        }
    }

    public interface StickerTypeClickListener{
        public abstract void onTypeClick(int position);
    }

}
