/*
 * Holds one photo album as plain data: its name, an image URL, a picture count and the list of
 * AlbumItemBean entries in it. Callers fill it through setters and read it back through getters,
 * and nothing here links the fields to each other.
 */
package com.velrivex.youyu.app.publishimage.bean;

import java.util.List;

public class AlbumBean {
    /**
     * 相册名
     */
    private String albumName;
    private String imageUrl;
    /**
     * 图片数
     */
    private int imageNum;
    /**
     * 图片列表
     */
    private List<AlbumItemBean> images;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageNum() {
        return imageNum;
    }

    /**
     * The count is stored as given and is not derived from images, so it stays in step with
     * getImages().size() only if the caller sets both.
     */
    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public List<AlbumItemBean> getImages() {
        return images;
    }

    public void setImages(List<AlbumItemBean> images) {
        this.images = images;
    }

    /**
     * Prints the name, URL and count but leaves out the images list, so log lines stay short
     * however many pictures the album has.
     */
    @Override
    public String toString() {
        return "AlbumBean{" +
                "albumName='" + albumName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageNum=" + imageNum +
                '}';
    }
}
