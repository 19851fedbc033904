/*
 * Holds one video entry read from the media store for the picker; every value is given once to the
 * constructor and is only read afterwards, since the class has no setters.
 */
package com.velrivex.youyu.app.publishimage.bean;

/**
 * A video of the device's media store shown in the picker: title, frame size, duration in
 * milliseconds, file size in bytes, file path and the modification date used as sort key.
 */
public class VideoBean {
    private String title;
    private int width;
    private int height;
    private long duration;
    private long size;
    private String path;
    /**
     * As a String, comparing two tags with compareTo orders them character by character, which
     * matches numeric order only while both have the same number of digits.
     */
    private String sortTag;

    public VideoBean(String title, int width, int height, long duration, long size, String path, String sortTag) {
        this.title = title;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.size = size;
        this.path = path;
        this.sortTag = sortTag;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @return the duration in milliseconds
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return the file size in bytes
     */
    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the media store's DATE_MODIFIED value, the picker's sort key
     */
    public String getSortTag() {
        return sortTag;
    }
}
