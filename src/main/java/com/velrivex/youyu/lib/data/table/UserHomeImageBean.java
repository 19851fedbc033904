/*
 * Plain holder of one post's listing data: a nullable Long key, eight Strings and two ints, with
 * getters and setters and no logic or validation. It implements neither Parcelable nor
 * Serializable, so unlike some sibling beans it cannot go into an Intent or Bundle as it is.
 */
package com.velrivex.youyu.lib.data.table;

/**
 * One post thumbnail of a user's home page grid.
 */
public class UserHomeImageBean {

    /**
     * Boxed Long, null after the no-argument constructor until a key is assigned through setId.
     */
    private Long id;

    private String userId;

    private String noveltyId;

    private String priType;

    /**
     * Held as one String; the class does no splitting or joining of its content.
     */
    private String priUserIds;

    private String publishType;

    /**
     * Stored as text, not a number or date; any parsing or comparison as a time is up to the
     * caller.
     */
    private String publishTime;

    private String remark;

    /**
     * Primitive int, 0 after the no-argument constructor; the class attaches no meaning to
     * particular values.
     */
    private int status;

    /**
     * Not tied to imageUrl in any way; setting one never updates the other, so the two can
     * disagree.
     */
    private int imageNum;

    private String imageUrl;

    /**
     * Takes every field in declaration order; several adjacent arguments are Strings, so a swapped
     * pair compiles without complaint and stores values in the wrong fields.
     */
    public UserHomeImageBean(Long id, String userId, String noveltyId, String priType, String priUserIds,
            String publishType, String publishTime, String remark, int status, int imageNum,
            String imageUrl) {
        this.id = id;
        this.userId = userId;
        this.noveltyId = noveltyId;
        this.priType = priType;
        this.priUserIds = priUserIds;
        this.publishType = publishType;
        this.publishTime = publishTime;
        this.remark = remark;
        this.status = status;
        this.imageNum = imageNum;
        this.imageUrl = imageUrl;
    }

    public UserHomeImageBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNoveltyId() {
        return noveltyId;
    }

    public void setNoveltyId(String noveltyId) {
        this.noveltyId = noveltyId;
    }

    public String getPriType() {
        return priType;
    }

    public void setPriType(String priType) {
        this.priType = priType;
    }

    public String getPriUserIds() {
        return priUserIds;
    }

    public void setPriUserIds(String priUserIds) {
        this.priUserIds = priUserIds;
    }

    public String getPublishType() {
        return publishType;
    }

    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
