/*
 * Feeds a list view with one row per album, where each row shows a cover image loaded from a local
 * path and the album name followed by its image count. The list is handed in through setAlbums and
 * read by the standard BaseAdapter calls. A row view is reused through a holder kept in its tag.
 * clearAlbums empties the adapter and also calls the shared image loader's clear.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.AlbumBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private List<AlbumBean> albums;															//用list表在来装所有的相册
    private Context context;

    public List<AlbumBean> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumBean> albums) {
        this.albums =  albums;
    }

    public AlbumAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows until setAlbums has
        // supplied one.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        if (albums == null) {
            return null;
        }
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class AlbumViewHolder {																			//定义一个内部类，用来保存一个相册单元的控件
        MImageView coverImage;																					//相册显示的第一张图片
        TextView titleText;  																					//显示相册的名字
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only reached for positions below getCount, so albums is non-null here.
        AlbumBean bean = albums.get(position);
        AlbumViewHolder holder;
        if (convertView == null) {
            holder = new AlbumViewHolder();
            // The lookups below run once per inflated view; a recycled view skips them and reads
            // the holder back from its tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.album_bean_item, null);
            holder.coverImage = (MImageView) convertView.findViewById(R.id.showFirstImage);
            holder.titleText = (TextView) convertView.findViewById(R.id.showAlbumName);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        // The cover is requested at 100 by 100 and center-cropped to fill the cell.
        ImageLoader.builder().loadResized(holder.coverImage,bean.getImageUrl(), 100, 100)
                .setSourceType(ImageLoader.SourceType.LocalUrl)
                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                .apply();

        // A bean named Photos with 12 images shows as Photos(12).
        holder.titleText.setText(bean.getAlbumName() + "(" + bean.getImageNum() + ")");

        return convertView;
    }

    public void clearAlbums(){
        albums=null;
        ImageLoader.builder().clear();
    }
}
