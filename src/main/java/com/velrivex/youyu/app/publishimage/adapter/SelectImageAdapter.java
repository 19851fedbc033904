/*
 * Shows the images picked for publishing as a grid of square cells, with the first cell labelled
 * as the cover. The constructor stores the list reference it is given and no copy is made. Each
 * image is loaded from a local path, resized to 400 by 400, center-cropped and drawn as a circle.
 * The cell size comes from ViewSizeUtil.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;

import java.util.List;

public class SelectImageAdapter extends BaseAdapter {

    private Context context;
    private List<SelectImageBean> images;

    public SelectImageAdapter(Context context, List<SelectImageBean> images) {
        this.images = images;
        this.context = context;
    }


    @Override
    public int getCount() {
        // A null list yields no cells, so getView and getItem are not reached without one.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this does no null check; it relies on callers passing only positions
        // below getCount.
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Ids are the positions themselves.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SelectImageViewHolder viewHolder;
        // A new cell is inflated and its views are looked up once; a recycled cell gets them back
        // from its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_publish_image, null);
            viewHolder = new SelectImageViewHolder();
            viewHolder.image = (MImageView) view.findViewById(R.id.ivShowImage);
            viewHolder.coverText = (TextView) view.findViewById(R.id.tvCover);
            // Sized once, when the cell is inflated, and recycled cells keep that size: a quarter of
            // the screen width, one of the publish grid's four columns. The cast requires context
            // to be an Activity.
            ViewSizeUtil.setSizeByScreenRatio((Activity) context, viewHolder.image, 4);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SelectImageViewHolder) view.getTag();
        }
        SelectImageBean imageBean = images.get(i);
        // A null bean, or a null or empty URL, skips the load step, while the cover label below is
        // still set.
        if (imageBean != null) {
            String imageUrl = imageBean.getImageUrl();
            if (imageUrl != null && imageUrl.length() > 0) {
                // The 400 by 400 request is the decode size passed to the loader, separate from
                // the cell's on-screen size set at inflation.
                ImageLoader
                        .builder()
                        .loadResized(viewHolder.image,imageUrl,400,400)
                        .setSourceType(ImageLoader.SourceType.LocalUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .apply();
            }
        }
        // Only position 0 shows the cover label. The explicit GONE on other positions is needed
        // because a recycled cell may have been at position 0 before.
        if (i == 0) {
            viewHolder.coverText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.coverText.setVisibility(View.GONE);
        }
        return view;
    }

    class SelectImageViewHolder {
        private MImageView image;
        private TextView coverText;
    }

}
