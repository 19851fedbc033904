/*
 * Stores one recommended user for the friend-finding lists as a plain mutable bean: every field
 * starts as null (or 0 for userType), changes only through its setter, and is returned as is by
 * its getter. Callers must therefore allow for null in anything the response did not fill.
 */
package com.velrivex.youyu.bean;

import java.util.List;

/**
 * A recommended user (/api/1.2/user/recommendUser, /api/1.1/user/recommendHotUser).
 */
public class FindNewFriendBean {
    /**
     * Compared as text, not as a number; a missing value stays null rather than falling back to
     * any type.
     */
    private String listType; // "1" interest, "3" super user ...
    private String userId;
    private String nickName;
    private String imgName;
    /**
     * Unlike the other fields this is a primitive int, so an absent value reads as 0 rather than
     * null.
     */
    private int userType;
    private String signature;
    private String relation;
    private String recommendNickname;
    /**
     * A count kept as text, so it can be shown directly but must be parsed before any arithmetic.
     */
    private String totalLikeNum;
    private String classifyName;
    /**
     * The list reference is stored and returned without copying, so changes made through the
     * getter are seen by every holder of this bean; it stays null until setFreshList is called.
     */
    private List<FindNewFriendFreshBean> freshList; // a few of the user's posts

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRecommendNickname() {
        return recommendNickname;
    }

    public void setRecommendNickname(String recommendNickname) {
        this.recommendNickname = recommendNickname;
    }

    public String getTotalLikeNum() {
        return totalLikeNum;
    }

    public void setTotalLikeNum(String totalLikeNum) {
        this.totalLikeNum = totalLikeNum;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public List<FindNewFriendFreshBean> getFreshList() {
        return freshList;
    }

    public void setFreshList(List<FindNewFriendFreshBean> freshList) {
        this.freshList = freshList;
    }
}
