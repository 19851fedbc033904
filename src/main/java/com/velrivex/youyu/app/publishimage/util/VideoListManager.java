/*
 * Scans the external video MediaStore, collects MP4 entries into the singleton's list, and then
 * sorts that list by each VideoBean's sort tag, greatest first. getVideos returns that same list
 * and clearVideos empties it; loadVideos appends to whatever the list already holds.
 */
package com.velrivex.youyu.app.publishimage.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velrivex.youyu.app.publishimage.bean.VideoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListManager {
    /**
     * Created lazily by getInstance; the private constructor makes getInstance the only source of
     * instances.
     */
    private static VideoListManager instance = null;
    private List<VideoBean> videos;

    private VideoListManager(){
        videos = new ArrayList<>();
    }

    /**
     * 获得VideoListManager类实例
     *
     * @return 内存中的VideoListManager类的唯一实例
     */
    public static VideoListManager getInstance() {
        // The second check inside the lock covers a thread that created the instance while this
        // one waited.
        if (instance == null) {
            synchronized (VideoListManager.class) {
                if (instance == null) {
                    instance = new VideoListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获得视频列表
     * @return 视频列表
     */
    public List<VideoBean> getVideos() {
        // Returns the live list, so later loads and clears are visible to anyone holding it.
        return videos;
    }

    /**
     * 清空视频列表
     */
    public void clearVideos() {
        if (videos != null && videos.size() > 0) {
            videos.clear();
        }
    }

    /**
     * 加载系统中时长不少于1秒的mp4视频
     * @param context 上下文
     */
    public void loadVideos(Context context) {
        if (context != null) {
            // Queries all columns with no selection or order; filtering and ordering happen in
            // Java below.
            final Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                long duration = (long) (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                // A row is kept only if its MIME type contains "mp4", its size is above zero and
                // its duration is at least 1000 ms, so a 999 ms clip is skipped.
                if (mimeType == null || !mimeType.contains("mp4") || !(size > 0) || !(duration >= 1000)) {
                    continue;
                }
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                String modified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                VideoBean item = new VideoBean(title, width, height, duration, size, data, modified);
                // Appended without checking whether the list already holds the same video.
                videos.add(item);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // The sort runs even when context is null, reordering whatever the list already held.
        if (videos.size() > 0) {
            Collections.sort(videos, new Comparator() {
                @Override
                public int compare(Object oldObj, Object newObj) {
                    return compareSortTags((VideoBean) oldObj, (VideoBean) newObj);
                }

                public int compareSortTags(VideoBean oldObj, VideoBean newObj) {
                    // The reversed compareTo puts the greatest sort tag first.
                    return newObj.getSortTag().compareTo(oldObj.getSortTag());
                }
            });
        }
    }
}
