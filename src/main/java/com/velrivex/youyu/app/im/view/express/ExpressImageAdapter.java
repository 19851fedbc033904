/*
 * Grid adapter that shows a list of ExpressImageBean as images loaded from assets with Glide and
 * reports taps through AdapterClickListener. Mode 0 reports emoji clicks; any other mode reports
 * sticker clicks, and mode 1 also resizes each image cell.
 */
package com.velrivex.youyu.app.im.view.express;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.view.ViewLayoutUtil;

import java.util.List;

public class ExpressImageAdapter extends BaseAdapter {

    public interface AdapterClickListener {
        void onStickerClick(String ImagePath, String name);

        void onEmojiClick(String ImagePath, String name);
    }

    private AdapterClickListener listener;

    private Context context;

    private List<ExpressImageBean> items;
    /**
     * 0 means emoji; 1 means sticker and turns on cell resizing.
     */
    private int mode;

    public ExpressImageAdapter(Context context, List<ExpressImageBean> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty. getView reads items without a null check, relying on
        // being called only for positions below this count.
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return null == items ? 0 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExpressImageBean bean = items.get(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.express_image_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.expressImageItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The click listener is replaced on every bind, so a recycled view reports its current
        // position rather than the one it was first created for.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    if (0 == mode) {
                        listener.onEmojiClick(items.get(position).getImagePath(), items.get(position).getName());
                    } else {
                        listener.onStickerClick(items.get(position).getImagePath(), items.get(position).getName());
                    }

                }
            }
        });
        if (mode == 1) {
            // Casts the context to Activity, so sticker mode needs an adapter built with an
            // Activity context.
            ViewLayoutUtil.setRatioSize((Activity) context, viewHolder.imageView, 4, 2);
        }
        Glide.with(context).load("file:///android_asset/" + bean.getImagePath()).into(viewHolder.imageView);
        return convertView;
    }

    public void setListener(AdapterClickListener listener) {
        this.listener = listener;
    }


    private class ViewHolder {
        ImageView imageView;
    }
}
