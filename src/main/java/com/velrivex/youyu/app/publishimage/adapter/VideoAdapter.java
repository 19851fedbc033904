/*
 * Backs a three-column grid of local videos with an extra first cell that acts as an add tile, so
 * adapter positions run one ahead of list indexes. setVideos installs the list; clear drops it and
 * also calls clear on the ImageLoader builder. selectMode is a public flag read in getView that
 * decides whether video cells show an overlay and are clickable. After the list or the flag
 * changes, the grid has to be told to refresh before the cells update.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.VideoBean;
import com.velrivex.youyu.app.publishimage.duration.DurationFormatter;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
    /**
     * Read only while cells are bound, so a change takes effect when cells are rebound.
     */
    public boolean selectMode = false;
    public Context context;
    private List<VideoBean> videos;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        // Position 0 is the add tile and has no item; position n maps to list index n - 1, so
        // position 3 returns the video at index 2.
        return position == 0 ? null : getVideo(position - 1);
    }

    public VideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setVideos(List<VideoBean> videos){
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // Adds one for the add tile, so even with no list the grid has a single cell, and 5 videos
        // give 6 cells.
        return videos == null ? 1 : videos.size() + 1;
    }

    public VideoBean getVideo(int item) {
        // Takes a list index, not an adapter position, and reads the list without a null check.
        // getView calls it only for positions above 0, and those exist only when a list is set.
        return videos.get(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder videoViewHolder;
        if (convertView == null) {
            videoViewHolder = new VideoViewHolder();
            convertView = inflater.inflate(R.layout.video_bean_item, null);
            videoViewHolder.flagView = (ImageView) convertView.findViewById(R.id.ivVideoFlag);
            videoViewHolder.image = (MImageView) convertView.findViewById(R.id.showOneImage);
            videoViewHolder.durationView = (TextView) convertView.findViewById(R.id.tvDuration);
            videoViewHolder.coverView = convertView.findViewById(R.id.viewCover);
            // The image and the overlay are both sized to one third of the screen width when a
            // cell is inflated, so a 1080-pixel screen gives 360 by 360. The cast requires context
            // to be an Activity.
            ViewSizeUtil.setSizeByScreenRatio((Activity) context, videoViewHolder.image, 3);
            ViewSizeUtil.setSizeByScreenRatio((Activity) context, videoViewHolder.coverView, 3);
            convertView.setTag(videoViewHolder);
        } else {
            videoViewHolder = (VideoViewHolder) convertView.getTag();
        }
        // The add tile hides the flag, duration and overlay, is not clickable, and shows a
        // centered icon on black. Because cells are recycled, the video branch shows the flag and
        // duration again and sets the overlay state each time.
        if (position == 0) {
            videoViewHolder.flagView.setVisibility(View.GONE);
            videoViewHolder.durationView.setVisibility(View.GONE);
            videoViewHolder.coverView.setVisibility(View.GONE);
            convertView.setClickable(false);
            videoViewHolder.image.setBackgroundColor(0xff000000);
            videoViewHolder.image.setImageResource(R.mipmap.ic_add_a_photo_black_48dp);
            videoViewHolder.image.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            VideoBean videoBean = getVideo(position - 1);
            ImageLoader
                    .builder()
                    .loadResized(videoViewHolder.image,videoBean.getPath(),400,400)
                    .setSourceType(ImageLoader.SourceType.LocalUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .setFailureImage2(R.mipmap.video_bad)
                    .apply();
            videoViewHolder.flagView.setVisibility(View.VISIBLE);
            videoViewHolder.durationView.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 with the remainder dropped before formatting, so
            // 65400 becomes 65.
            videoViewHolder.durationView.setText(DurationFormatter.formatDuration((int) (videoBean.getDuration() / 1000)));

            // In select mode each video cell is clickable and shows the overlay view; otherwise
            // both are turned off.
            if (selectMode) {
                convertView.setClickable(true);
                videoViewHolder.coverView.setVisibility(View.VISIBLE);
            } else {
                convertView.setClickable(false);
                videoViewHolder.coverView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class VideoViewHolder {
        ImageView flagView;
        MImageView image;
        TextView durationView;
        View coverView;
    }

    /**
     * Dropping the list leaves only the add tile to count.
     */
    public void clear(){
        videos = null;
        ImageLoader.builder().clear();
    }
}
