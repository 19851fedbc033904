/*
 * Carries the head of one topic page as the server returns it: the topic text and counters, the
 * user's follow and creator flags, the creator's identity and the request's result code. Each
 * value is written by a setter and read by its getter. String fields stay null until set, while
 * the int fields default to 0.
 */
package com.velrivex.youyu.bean;

/**
 * A topic's page head: /api/1.0/topic/getTopicInfo (data.topicInfo) and the answer's code.
 */
public class ActivityInfo {
    private String resultCode; // the server code of the request
    private String topicId;
    private String content; // the topic text
    /**
     * These counters and the flags below are kept as text, so they must be parsed before
     * arithmetic and compared with equals, not ==.
     */
    private String viewNumber; // personViewNumber
    private String attentionNum;
    private String attentionFlag; // "1" = the user follows the topic
    private String isPublisher; // "0" = the user did not create it
    private String description;
    private String createUser; // id of the creator
    private String createUserNickName;
    private String createUserImg;
    private int userType; // certification of the creator
    /**
     * Unlike viewNumber and attentionNum, these counts are already ints and need no parsing.
     */
    private int allFreshCount; // posts in the topic
    private int allRecommendCount; // selected posts in the topic

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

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

    public String getIsPublisher() {
        return isPublisher;
    }

    public void setIsPublisher(String isPublisher) {
        this.isPublisher = isPublisher;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateUserNickName() {
        return createUserNickName;
    }

    public void setCreateUserNickName(String createUserNickName) {
        this.createUserNickName = createUserNickName;
    }

    public String getCreateUserImg() {
        return createUserImg;
    }

    public void setCreateUserImg(String createUserImg) {
        this.createUserImg = createUserImg;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getAllFreshCount() {
        return allFreshCount;
    }

    public void setAllFreshCount(int allFreshCount) {
        this.allFreshCount = allFreshCount;
    }

    public int getAllRecommendCount() {
        return allRecommendCount;
    }

    public void setAllRecommendCount(int allRecommendCount) {
        this.allRecommendCount = allRecommendCount;
    }
}
