/*
 * Records one reward topic the user joined, placing the user's rank and share beside the topic's
 * totals. Every field is a plain value stored by its setter and returned unchanged by its getter.
 */
package com.velrivex.youyu.bean;

/**
 * A reward topic the user took part in (/api/1.0/fresh/RewardFresh/getUserRewardFreshRecord).
 */
public class RewardRecordBean {
    private String rewardId;
    private String topicName;
    private String startTime; // rewardTopicCreateTime
    private String perNun; // freshNum
    private String message; // introduce
    /**
     * Unlike startTime, which is text, endTime is a long, so only it can be subtracted without
     * parsing; it reads 0 when unset.
     */
    private long endTime; // timeRemaining
    /**
     * A primitive int rank, 0 until set.
     */
    private int pmNum; // the user's ranking
    /**
     * Both perMoney and allMoney are text, so comparing the user's share with the topic total
     * means parsing both first.
     */
    private String perMoney; // userRewardMoney
    private String allMoney; // money
    /**
     * Both flags are strings that stay null until set, so test them with equals on the literal
     * rather than as booleans.
     */
    private String isMarch;
    private String isSuccess; // isSucceed

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPerNun() {
        return perNun;
    }

    public void setPerNun(String perNun) {
        this.perNun = perNun;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPmNum() {
        return pmNum;
    }

    public void setPmNum(int pmNum) {
        this.pmNum = pmNum;
    }

    public String getPerMoney() {
        return perMoney;
    }

    public void setPerMoney(String perMoney) {
        this.perMoney = perMoney;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

    public String getIsMarch() {
        return isMarch;
    }

    public void setIsMarch(String isMarch) {
        this.isMarch = isMarch;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }
}
