/*
 * Shows tags as rows, each with the tag text, a post count and up to three preview thumbnails.
 * getView reads the tag's NoveltyTableBean list and fills slots according to its size. Each shown
 * entry's first image is loaded at 400x400 with a center crop, and video entries also get a
 * marker. Every size case sets the visibility of all three images and all three markers, so a
 * recycled row never keeps thumbnails from its previous tag.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.TaTagBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

public class TaTagAdapter extends BaseAdapter {

    /**
     * Held by reference, and getView indexes it without a null check, so it must be set before the
     * list shows any rows.
     */
    private List<TaTagBean> items;
    private Context context;

    public TaTagAdapter(Context context) {
        this.context = context;
    }

    public List<TaTagBean> getItems() {
        return items;
    }

    public void setItems(List<TaTagBean> items) {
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.ta_tag_list_item, null);

            viewHolder.tagContent = convertView.findViewById(R.id.tagContent);
            viewHolder.tagNum = convertView.findViewById(R.id.tagNum);
            viewHolder.tagImage1 = convertView.findViewById(R.id.tagImage1);
            viewHolder.tagImage2 = convertView.findViewById(R.id.tagImage2);
            viewHolder.tagImage3 = convertView.findViewById(R.id.tagImage3);
            viewHolder.videoTip1 = convertView.findViewById(R.id.videoTip1);
            viewHolder.videoTip2 = convertView.findViewById(R.id.videoTip2);
            viewHolder.videoTip3 = convertView.findViewById(R.id.videoTip3);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        TaTagBean taTagBean = items.get(position);
        viewHolder.tagContent.setText(taTagBean.getContent());
        // The count text comes from getFreshCount, independent of the list size below, so it can
        // differ from the number of thumbnails shown.
        viewHolder.tagNum.setText(taTagBean.getFreshCount() + "条超赞时刻");

        List<NoveltyTableBean> list = taTagBean.getNoveltyTableBeanList();

        // Each entry must hold at least one image, and only the first image of each entry is
        // shown. An empty or missing list hides all three slots.
        int rawFreshCount = list == null ? 0 : list.size();

        // images fill the slots from the right; content type "2" marks a video
        viewHolder.tagImage3.setVisibility(rawFreshCount == 0 ? View.GONE : View.VISIBLE);
        // With 0 entries everything is hidden. One entry goes to slot 3, and two entries go to
        // slots 2 and 3. Three or more fill slots 1 to 3 with the first three entries and ignore
        // the rest.
        if (rawFreshCount == 0) {
            viewHolder.tagImage1.setVisibility(View.GONE);
            viewHolder.tagImage2.setVisibility(View.GONE);
            viewHolder.videoTip1.setVisibility(View.GONE);
            viewHolder.videoTip2.setVisibility(View.GONE);
            viewHolder.videoTip3.setVisibility(View.GONE);
        } else if (rawFreshCount == 1) {

            viewHolder.tagImage1.setVisibility(View.GONE);
            viewHolder.videoTip1.setVisibility(View.GONE);

            viewHolder.tagImage2.setVisibility(View.GONE);
            viewHolder.videoTip2.setVisibility(View.GONE);

            // Only the first image's URL is used. It goes through appendShowSuffix before loading.
            String contentPath = ImageUrlSuffix.appendShowSuffix(list.get(0).getImageBeanList().get(0).getInternetImageUrl(), "0");

            ImageLoader.builder().loadResized(viewHolder.tagImage3, contentPath ,400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
            // Only a content type of exactly "2" shows the marker. Null or any other value hides
            // it.
            if (("2").equals(list.get(0).getContentType())) {
                viewHolder.videoTip3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoTip3.setVisibility(View.GONE);
            }

        } else if (rawFreshCount == 2) {

            // With two entries slot 1 collapses, so entry 0 lands in slot 2 and entry 1 lands in
            // slot 3.
            viewHolder.tagImage1.setVisibility(View.GONE);
            viewHolder.videoTip1.setVisibility(View.GONE);

            viewHolder.tagImage2.setVisibility(View.VISIBLE);
            String contentPath = ImageUrlSuffix.appendShowSuffix(list.get(0).getImageBeanList().get(0).getInternetImageUrl(), "0");
            ImageLoader.builder().loadResized(viewHolder.tagImage2, contentPath ,400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();

            if (("2").equals(list.get(0).getContentType())) {
                viewHolder.videoTip2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoTip2.setVisibility(View.GONE);
            }

            String contentPath2 = ImageUrlSuffix.appendShowSuffix(list.get(1).getImageBeanList().get(0).getInternetImageUrl(), "0");
            ImageLoader.builder().loadResized(viewHolder.tagImage3, contentPath2 ,400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
            if (("2").equals(list.get(1).getContentType())) {
                viewHolder.videoTip3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoTip3.setVisibility(View.GONE);
            }

        } else {

            // With five entries, for example, entries 0, 1 and 2 fill slots 1, 2 and 3, and
            // entries 3 and 4 are not shown.
            viewHolder.tagImage1.setVisibility(View.VISIBLE);
            viewHolder.tagImage2.setVisibility(View.VISIBLE);

            String contentPath = ImageUrlSuffix.appendShowSuffix(list.get(0).getImageBeanList().get(0).getInternetImageUrl(), "0");
            ImageLoader.builder().loadResized(viewHolder.tagImage1, contentPath ,400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
            if (("2").equals(list.get(0).getContentType())) {
                viewHolder.videoTip1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoTip1.setVisibility(View.GONE);
            }

            String contentPath2 = ImageUrlSuffix.appendShowSuffix(list.get(1).getImageBeanList().get(0).getInternetImageUrl(), "0");
            ImageLoader.builder().loadResized(viewHolder.tagImage2, contentPath2 ,400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
            if (("2").equals(list.get(1).getContentType())) {
                viewHolder.videoTip2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoTip2.setVisibility(View.GONE);
            }

            String contentPath3 = ImageUrlSuffix.appendShowSuffix(list.get(2).getImageBeanList().get(0).getInternetImageUrl(), "0");
            ImageLoader.builder().loadResized(viewHolder.tagImage3, contentPath3 ,400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
            if (("2").equals(list.get(2).getContentType())) {
                viewHolder.videoTip3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoTip3.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Drops the list so getCount returns 0. The adapter does not notify its list view itself.
     */
    public void clear() {
        this.items = null;
        ImageLoader.builder().clear();
    }

    /**
     * Image slot n pairs with video marker n, and each branch of getView sets each pair together.
     */
    private class ViewHolder {
        TextView tagContent;
        TextView tagNum;
        MImageView tagImage1;
        MImageView tagImage2;
        MImageView tagImage3;
        ImageView videoTip1;
        ImageView videoTip2;
        ImageView videoTip3;
    }
}
