/*
 * Plain holder for one banner row: a nullable Long key plus five string fields, filled either by
 * the full constructor or by the no-argument constructor and the setters. Nothing is validated or
 * converted, so every field may be null.
 */
package com.velrivex.youyu.lib.data.table;

/**
 * Banner of the discover page (news list): text, order index, picture, web link and in-app route.
 */
public class BannerDataBean {

    /**
     * Null until the row has a key; it is the only non-String field.
     */
    private Long id;

    private String content;

    /**
     * Kept as text, not as a number, so comparing two values compares strings: "10" sorts before
     * "9".
     */
    private String index;

    private String imageUrl;

    private String linkUrl;

    /**
     * Kept as raw text; this class never parses it.
     */
    private String routeJson;

    public BannerDataBean(Long id, String content, String index, String imageUrl, String linkUrl,
            String routeJson) {
        this.id = id;
        this.content = content;
        this.index = index;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.routeJson = routeJson;
    }

    public BannerDataBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getRouteJson() {
        return routeJson;
    }

    public void setRouteJson(String routeJson) {
        this.routeJson = routeJson;
    }
}
