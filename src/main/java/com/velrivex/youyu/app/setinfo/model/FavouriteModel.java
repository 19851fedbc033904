/*
 * Carries one saved entry for a favourites list. It holds the owner's id, name, remark name,
 * avatar and userType, two images (the first picture and its thumbnail), a time string and an int
 * type. Every field is private with a plain getter and setter and no checks, so the model holds
 * whatever values the code that fills it sets.
 */
package com.velrivex.youyu.app.setinfo.model;

/**
 * 收藏model
 */
public class FavouriteModel {
    private String userId;//用户id
    private String userName;
    private String remarkName;//备注名
    private String headUrl;//头像
    private String firstPicUrl;//原图
    private String thumbUrl;//缩略图
    /**
     * time is kept as a String, so this class does no parsing, formatting or ordering of it.
     */
    private String time;
    private int type;
    /**
     * userType is a String and is separate from the int type field above; setting one does not
     * affect the other.
     */
    private String userType;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getFirstPicUrl() {
        return firstPicUrl;
    }

    public void setFirstPicUrl(String firstPicUrl) {
        this.firstPicUrl = firstPicUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "FavouriteModel{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", firstPicUrl='" + firstPicUrl + '\'' +
                ", time='" + time + '\'' +
                ", userType='" + userType + '\'' +
                '}';
    }
}
