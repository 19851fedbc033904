/*
 * Shows a vertical list of banner images whose row height follows each image's aspect ratio. Each
 * PageQuery item is read field by field: pageNum and pageSize as the image width and height,
 * sortField as the image URL, and cursorToken and keyword as the note id and page URL. A
 * ViewHolder, created once per inflated row, sizes the image, loads it, and sets a tap handler.
 * The tap opens "/main/SpecialActivity" through ARouter with those values as extras.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.PageQuery;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;

import java.util.List;

public class SuperGoodAdapter extends BaseAdapter{

    private List<PageQuery> items;
    /**
     * Must be an Activity, since bind casts it to read the screen width.
     */
    private Context context;

    public SuperGoodAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<PageQuery> items) {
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.super_good_item_view, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(position);

        return convertView;
    }

    /**
     * Looks the image view up once per inflated row. bind reads the outer items list directly, so
     * the position must be valid.
     */
    private class ViewHolder {

        private MImageView itemImage;

        public ViewHolder(View convertView) {

            itemImage = convertView.findViewById(R.id.superGoodItemView);
        }

        void bind(int position) {

            final PageQuery pageQuery = items.get(position);

            int tempWidth = pageQuery.getPageNum();
            int tempHeight = pageQuery.getPageSize();

            // fall back to a 750x250 ratio when the size is unknown
            if (0 != tempWidth && 0 != tempHeight) {

                // The width is the screen width times 718/750, and the height scales that width by
                // height/width. Each multiplication comes before its division. With a 1080 px
                // screen the width is 1080*718/750 = 1033, an item of 750x300 gets 1033*300/750 =
                // 413, and the fallback gives 1033*250/750 = 344.
                ViewSizeUtil.setSize(itemImage, ViewSizeUtil.getScreenWidth((Activity) context) * (750 - 32) / 750,
                        ViewSizeUtil.getScreenWidth((Activity) context) * (750 - 32) / 750 * tempHeight / tempWidth);

            } else {

                ViewSizeUtil.setSize(itemImage, ViewSizeUtil.getScreenWidth((Activity) context) * (750 - 32) / 750,
                        ViewSizeUtil.getScreenWidth((Activity) context) * (750 - 32) / 750 * 250 / 750);
            }

            // The image is loaded with FIT_CENTER, so it sits whole inside the box sized above.
            ImageLoader.builder()
                    .loadResized(itemImage, pageQuery.getSortField(), 800, 800)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.FIT_CENTER).apply();

            final String noteId = pageQuery.getCursorToken();
            final String url = pageQuery.getKeyword();

            // Reset on every bind, so a recycled row opens the item it now shows. The image URL is
            // read from pageQuery at tap time.
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ARouter
                            .getInstance()
                            .build("/main/SpecialActivity")
                            .withString("noteId", noteId)
                            .withString("url", url)
                            .withString("imageUrl", pageQuery.getSortField())
                            .navigation();
                }
            });
        }
    }
}
