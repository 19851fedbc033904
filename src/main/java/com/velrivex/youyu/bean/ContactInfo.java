/*
 * Holds one topic row for the topic lists, with seven text fields, each written by a setter and
 * read by its getter; all of them start as null.
 */
package com.velrivex.youyu.bean;

/**
 * One topic of the hot-topic and my-topic lists (/api/1.0/topic/hotPointTopic, myTopicList).
 */
public class ContactInfo {
    private String topicId;
    private String content; // the topic text
    private String viewNumber; // personViewNumber
    /**
     * Counts are kept as text as received; parse them before doing arithmetic.
     */
    private String attentionNum;
    /**
     * A three-state flag rather than a boolean, so code reading it must handle "2" as well as "0"
     * and "1".
     */
    private String attentionFlag; // "0"/"1"/"2" follow state
    private String updateTag;
    private String isPublisher;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public String getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(String attentionNum) {
        this.attentionNum = attentionNum;
    }

    public String getAttentionFlag() {
        return attentionFlag;
    }

    public void setAttentionFlag(String attentionFlag) {
        this.attentionFlag = attentionFlag;
    }

    public String getUpdateTag() {
        return updateTag;
    }

    public void setUpdateTag(String updateTag) {
        this.updateTag = updateTag;
    }

    public String getIsPublisher() {
        return isPublisher;
    }

    public void setIsPublisher(String isPublisher) {
        this.isPublisher = isPublisher;
    }
}
