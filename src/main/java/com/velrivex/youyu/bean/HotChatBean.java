/*
 * Keeps one hot-chat topic. Its text, cover image and post count can be read back, while topicId,
 * cityId and provinceId can only be set through this class.
 */
package com.velrivex.youyu.bean;

/**
 * A hot-chat topic of the Find tab (/api/1.0/topic/hotChatTopic).
 */
public class HotChatBean {
    private String content;
    private String topicId;
    private String cityId;
    private String provinceId;
    private String coverImage;
    /**
     * A primitive int, so a topic whose count was never set shows 0 posts.
     */
    private int freshCount;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getFreshCount() {
        return freshCount;
    }

    public void setFreshCount(int freshCount) {
        this.freshCount = freshCount;
    }
}
