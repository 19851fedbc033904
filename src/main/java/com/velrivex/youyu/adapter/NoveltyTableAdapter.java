/*
 * Feeds a grid with one thumbnail cell per post, from a list the host sets. Neither setItems nor
 * clear calls notifyDataSetChanged, so the host must refresh the view itself after either one.
 * getView reuses the recycled cell and loads the post's first image from the network, resized to
 * 400 by 400 and center-cropped. A post without images gets a placeholder instead, and the content
 * type decides whether the video mark shows.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

/**
 * Grid of post thumbnails (posts under someone's tag): the first picture of each post, with the
 * video mark on video posts. The host handles item clicks by position.
 */
public class NoveltyTableAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null until setItems and again after clear. getCount treats null as empty, while getItem and
     * getView index it directly, so they are only reached while it holds items.
     */
    private List<NoveltyTableBean> items;

    public NoveltyTableAdapter(Context context) {
        this.context = context;
    }

    public List<NoveltyTableBean> getItems() {
        return items;
    }

    public void setItems(List<NoveltyTableBean> items) {
        this.items = items;
    }

    public void clear() {
        items = null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever a different list is set.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for its layout params, but not attached, because the
            // grid attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.user_home_item, parent, false);
        }
        // No view holder is kept, so both views are looked up on every bind; a recycled cell keeps
        // its old picture and mark until both are set below.
        MImageView image = (MImageView) convertView.findViewById(R.id.showSelectImage);
        ImageView videoTip = (ImageView) convertView.findViewById(R.id.videoTip);
        NoveltyTableBean bean = items.get(position);
        List<NoveltyImageBean> images = bean.getImageBeanList();
        if (images != null && images.size() > 0) {
            String url = ImageUrlSuffix.appendShowSuffix(images.get(0).getInternetImageUrl(), "0");
            ImageLoader.builder().loadResized(image, url, 400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
        } else {
            // Setting the placeholder explicitly stops a recycled cell from keeping the picture of
            // the post it showed before.
            image.setImageResource(R.drawable.user_default_image_shape);
        }
        // Only content type "2" shows the mark; any other value, including null, hides it, and
        // calling equals on the literal avoids a null check.
        videoTip.setVisibility("2".equals(bean.getContentType()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
