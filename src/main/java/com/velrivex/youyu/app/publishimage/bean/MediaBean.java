/*
 * Describes one video entry for a picker: title, whether it is selected, thumbnail, length, file
 * path and MIME type. Each is set through its own setter.
 */
package com.velrivex.youyu.app.publishimage.bean;

public class MediaBean {
    /**
     * 标题
     */
    private String title;
    /**
     * 是否被选择中
     */
    private boolean selected;
    /**
     * 缩略图
     */
    private String thumbnail;
    /**
     * 视频时间
     */
    private double duration;
    /**
     * 视频路径
     */
    private String filePath;
    /**
     * 视频类型
     */
    private String mimeType;

    /**
     * All fields start at Java defaults (null, false, 0.0) until set.
     */
    public MediaBean() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection state is stored on the bean itself, so every holder of the same instance sees the
     * change.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The length is a double, so callers pick their own rounding before showing it.
     */
    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
