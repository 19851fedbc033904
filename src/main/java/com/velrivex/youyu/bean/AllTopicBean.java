/*
 * Holds one topic entry: id, name, image URL, counts, remaining time and a numeric id. Equality
 * and hashing depend only on topicId, so hashed collections treat two entries for the same topic
 * as one.
 */
package com.velrivex.youyu.bean;

public class AllTopicBean {
    private String topicId;
    private String topicName;
    private String imageUrl;
    private long freshNum;
    private long timeRemaining;
    private int numId;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(long timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public void setNumId(int numId) {
        this.numId = numId;
    }

    public long getFreshNum() {
        return freshNum;
    }

    public void setFreshNum(long freshNum) {
        this.freshNum = freshNum;
    }

    @Override
    public String toString() {
        // Numeric fields are wrapped in quotes the same way as the strings, so the output does not
        // show which values are numbers.
        return "AllTopicBean{" +
                "topicId='" + topicId + '\'' +
                ", topicName='" + topicName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", freshNum='" + freshNum + '\'' +
                ", timeRemaining='" + timeRemaining + '\'' +
                ", numId='" + numId + '\'' +
                '}';
    }

    /**
     * Two beans with the same topicId are equal whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        // Objects.equals lets two null topicIds compare equal without a NullPointerException; a
        // null argument or any other type returns false.
        if (o instanceof AllTopicBean && java.util.Objects.equals(((AllTopicBean) o).getTopicId(), this.getTopicId())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: it depends only on topicId, and a null topicId hashes to 0,
        // so every bean with a null id lands in the same bucket.
        return topicId != null ? topicId.hashCode() : 0;
    }
}
