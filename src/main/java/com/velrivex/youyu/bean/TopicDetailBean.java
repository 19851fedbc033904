/*
 * Describes one ranked post of a reward topic together with its author, the author's winnings, and
 * the post's content, image and size. All values are plain fields that setters fill and getters
 * return unchanged.
 */
package com.velrivex.youyu.bean;

/**
 * A post of a reward topic (/api/1.0/rewardFresh/topFresh, getRewardFreshFromTopic).
 */
public class TopicDetailBean {
    private String freshId;
    private String userId;
    private String userName;
    private String userHeadUrl;
    /**
     * An int rather than a boolean, so check its numeric value; it reads 0 when unset.
     */
    private int praised;
    /**
     * An int user type, 0 until set.
     */
    private int userType;
    /**
     * The winnings are kept as text and shown as received, so they must be parsed before any
     * arithmetic.
     */
    private String userGetMoney;
    private String loveNum; // praisedNumber
    /**
     * The rank as a primitive int, 0 until set.
     */
    private int userRand; // ranking
    /**
     * A string code for the post kind, compared as text.
     */
    private String freshType; // contentType
    private String message; // freshContent
    /**
     * The creation time is text, so sorting or reformatting it needs parsing.
     */
    private String createTime;
    private String freshImage;
    /**
     * height and width are ints that default to 0, so a post without size data reads as 0 by 0; an
     * aspect ratio computed from them needs a zero check before dividing.
     */
    private int height;
    private int width;

    public String getFreshId() {
        return freshId;
    }

    public void setFreshId(String freshId) {
        this.freshId = freshId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserGetMoney() {
        return userGetMoney;
    }

    public void setUserGetMoney(String userGetMoney) {
        this.userGetMoney = userGetMoney;
    }

    public String getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(String loveNum) {
        this.loveNum = loveNum;
    }

    public int getUserRand() {
        return userRand;
    }

    public void setUserRand(int userRand) {
        this.userRand = userRand;
    }

    public String getFreshType() {
        return freshType;
    }

    public void setFreshType(String freshType) {
        this.freshType = freshType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFreshImage() {
        return freshImage;
    }

    public void setFreshImage(String freshImage) {
        this.freshImage = freshImage;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
