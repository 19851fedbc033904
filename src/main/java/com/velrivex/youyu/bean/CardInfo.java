/*
 * Holds four strings that are written through setters only; the class has no getters, and every
 * field stays null until its setter is called.
 */
package com.velrivex.youyu.bean;

/**
 * The comment just added to a gathering note (/api/1.0/gathering/addGatheringComment).
 */
public class CardInfo {
    private String imageUrl; // the comment id
    private String title; // imgName
    private String subtitle; // time
    private String linkUrl; // commentType

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
