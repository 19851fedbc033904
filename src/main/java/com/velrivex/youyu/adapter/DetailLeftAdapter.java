/*
 * Backs a selectable list of names, each optionally shown with a thumbnail from a parallel list of
 * image URLs at the same index. Names come from setItems, thumbnails from setImageUrls, and
 * setSelectedPosition marks the row drawn as highlighted. Each holder's bind reads these fields on
 * every call, so changes appear when rows are bound again.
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
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

public class DetailLeftAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    private List<String> imageUrls;
    /**
     * Index of the highlighted row; it starts at the first row.
     */
    private int selectedPosition = 0;

    public DetailLeftAdapter(Context context) {
        this.context = context;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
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
        return items == null ? 0 : position;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup group) {
        DetailLeftViewHolder holder;
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.detail_left_item_view, null);
            holder = new DetailLeftViewHolder(rootView);
            rootView.setTag(holder);
        } else {
            holder = (DetailLeftViewHolder) rootView.getTag();
        }
        holder.bind(position);
        return rootView;
    }

    /**
     * Keeps one row's looked-up views and binds them from the adapter's current fields.
     */
    private class DetailLeftViewHolder {
        private TextView nameText;
        private LinearLayout container;
        private MImageView image;

        public DetailLeftViewHolder(View rootView) {
            this.container = (LinearLayout) rootView.findViewById(R.id.detailShowLl);
            this.nameText = (TextView) rootView.findViewById(R.id.detailRightShowName);
            this.image = (MImageView) rootView.findViewById(R.id.detailItemImage);
        }

        void bind(int position) {
            String name = items.get(position);
            nameText.setText(name);
            // The URL list may be missing or shorter than the names. Rows without a URL, or with
            // an empty one, hide the image; e.g. with three URLs, the row at position 5 shows no
            // picture.
            if (imageUrls != null && imageUrls.size() > 0 && imageUrls.size() > position) {
                if (imageUrls.get(position).length() > 0) {
                    image.setVisibility(View.VISIBLE);
                    ImageLoader.builder().loadResized(image, imageUrls.get(position), 200, 200)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.FIT_CENTER).apply();
                } else {
                    image.setVisibility(View.INVISIBLE);
                }
            } else {
                image.setVisibility(View.INVISIBLE);
            }
            // The selected row gets a light gray background and black text, and all other rows get
            // white with darker gray text. Both branches set the colors, so recycled rows are
            // reset.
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
