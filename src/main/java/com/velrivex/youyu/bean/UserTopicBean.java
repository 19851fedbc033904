/*
 * Plain data holder for one user's topic entry: an id and type as strings, counts split between
 * int and String fields, a praised int, a weekOut flag, an image URL and an int user type. None of
 * the setters validates its input.
 */
package com.velrivex.youyu.bean;

public class UserTopicBean {
    private String freshId;
    private String freshType;
    private int myNum;
    private String myMoney;
    private String loveNum;
    /**
     * Starts at 0, and weekOut starts at false, until their setters run.
     */
    private int praised;
    private boolean weekOut; // is a week out
    private String imageUrl;
    /**
     * An int here, while LikeBean and ShareInfoBean hold userType as a String.
     */
    private int userType;

    public String getFreshId() {
        return freshId;
    }

    public void setFreshId(String freshId) {
        this.freshId = freshId;
    }

    public String getFreshType() {
        return freshType;
    }

    public void setFreshType(String freshType) {
        this.freshType = freshType;
    }

    public int getMyNum() {
        return myNum;
    }

    public void setMyNum(int myNum) {
        this.myNum = myNum;
    }

    public String getMyMoney() {
        return myMoney;
    }

    public void setMyMoney(String myMoney) {
        this.myMoney = myMoney;
    }

    public String getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(String loveNum) {
        this.loveNum = loveNum;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public boolean isWeekOut() {
        return weekOut;
    }

    public void setWeekOut(boolean weekOut) {
        this.weekOut = weekOut;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Strings are printed in quotes and numbers and the flag are not, so a null string prints
        // as 'null' while 0 and false print bare.
        return "UserTopicBean{" +
                "freshId='" + freshId + '\'' +
                ", freshType='" + freshType + '\'' +
                ", myNum=" + myNum +
                ", myMoney='" + myMoney + '\'' +
                ", loveNum='" + loveNum + '\'' +
                ", praised=" + praised +
                ", weekOut=" + weekOut +
                ", imageUrl='" + imageUrl + '\'' +
                ", userType=" + userType +
                '}';
    }
}
