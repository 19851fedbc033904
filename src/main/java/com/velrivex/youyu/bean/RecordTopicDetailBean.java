/*
 * Holds a reward topic's name, introduction, prize, remaining time, post count and two status
 * flags as the parser sets them. topicId and isSucceed have setters only.
 */
package com.velrivex.youyu.bean;

/**
 * A reward topic's detail (/api/1.0/rewardFresh/getRewardFromTopic).
 */
public class RecordTopicDetailBean {
    private String topicId;
    private String topicName;
    private String message; // introduce
    private String money;
    /**
     * A long rather than text, so it can be compared and subtracted without parsing; it reads 0
     * when unset.
     */
    private long time; // timeRemaining
    private String freshNum;
    /**
     * The status flags are strings that stay null until set, so test them with equals on the
     * literal rather than as booleans.
     */
    private String isMarch;
    private String isSucceed;

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFreshNum() {
        return freshNum;
    }

    public void setFreshNum(String freshNum) {
        this.freshNum = freshNum;
    }

    public String getIsMarch() {
        return isMarch;
    }

    public void setIsMarch(String isMarch) {
        this.isMarch = isMarch;
    }

    public void setIsSucceed(String isSucceed) {
        this.isSucceed = isSucceed;
    }
}
