/*
 * Plain holder for one picture in an album, with a title, a URL and a local path, each set and
 * read independently.
 */
package com.velrivex.youyu.app.publishimage.bean;

public class AlbumItemBean {
    /**
     * 图片title
     */
    private String title;
    /**
     * 图片url
     */
    private String url;
    /**
     * 图片路径
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
