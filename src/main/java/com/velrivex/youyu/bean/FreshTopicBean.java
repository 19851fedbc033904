/*
 * Plain data holder for one topic card: title, subtitle, tag, content, image URL, time text and an
 * int status. Each value is set through its own setter with no checks.
 */
package com.velrivex.youyu.bean;

public class FreshTopicBean {
    private String title;
    private String subtitle;
    private String tag;
    private String content;
    private String imageUrl;
    private String time;
    /**
     * Starts at 0 until setStatus is called.
     */
    private int status;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
