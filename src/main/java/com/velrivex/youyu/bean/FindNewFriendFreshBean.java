/*
 * Describes one post thumbnail attached to a recommended user as three text fields that start as
 * null and are only read and written through plain getters and setters.
 */
package com.velrivex.youyu.bean;

/**
 * One post shown with a recommended user.
 */
public class FindNewFriendFreshBean {
    private String freshId;
    private String freshImgName;
    /**
     * The post's kind is kept as a string code, so compare it as text.
     */
    private String freshType;

    public String getFreshId() {
        return freshId;
    }

    public void setFreshId(String freshId) {
        this.freshId = freshId;
    }

    public String getFreshImgName() {
        return freshImgName;
    }

    public void setFreshImgName(String freshImgName) {
        this.freshImgName = freshImgName;
    }

    public String getFreshType() {
        return freshType;
    }

    public void setFreshType(String freshType) {
        this.freshType = freshType;
    }
}
