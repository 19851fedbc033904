/*
 * Holds one user's profile as a nullable Long key plus twenty-five Strings, and moves it between
 * Android components as a Parcelable. writeToParcel writes a presence byte, the id when there is
 * one, and then every String in declaration order. The protected Parcel constructor reads the same
 * sequence back, and CREATOR exposes that constructor to the platform. Because all fields after
 * the id share one type, a mismatch between the two methods' order raises no error and only shows
 * up as values in the wrong fields. The class stores whatever it is given and checks nothing.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile of a user as cached locally.
 */
public class UserInfoTableBean implements Parcelable {

    /**
     * The only boxed numeric field, and the only one that needs the 0 or 1 marker byte in the
     * parcel; every other field is a String.
     */
    private Long id;

    private String userId;

    private String yxId;

    private String userName;

    private String bigHeadUrl;

    /**
     * Separate from bigHeadUrl; the class never derives one from the other, so each must be set on
     * its own.
     */
    private String smallHeadUrl;

    private String sex;

    /**
     * Independent of birthYear: neither setter touches the other field, so the two can hold
     * conflicting values.
     */
    private String year;

    private String signMessage;

    private String birthYear;

    private String country;

    private String province;

    private String address;

    private String userEmail;

    /**
     * A String, not an enum, so any text is accepted here.
     */
    private String userType;

    /**
     * This count and the four after it are Strings, so null and non-numeric text are both
     * possible, and arithmetic on them needs parsing first.
     */
    private String tabNum;

    private String attentionNum;

    private String faceNum;

    private String loveNum;

    private String noveltyNum;

    /**
     * Stored apart from classifyName; setting one does not update the other.
     */
    private String classify;

    private String classifyName;

    private String attentionType;

    /**
     * weibo, weiboName and weiboId are three independent Strings, and no consistency between them
     * is checked.
     */
    private String weibo;

    private String weiboName;

    private String weiboId;

    /**
     * Takes the id and then twenty-five Strings in field order. Since the compiler cannot tell the
     * String arguments apart, a caller that swaps two of them gets no error, only wrong data.
     */
    public UserInfoTableBean(Long id, String userId, String yxId, String userName, String bigHeadUrl,
            String smallHeadUrl, String sex, String year, String signMessage, String birthYear,
            String country, String province, String address, String userEmail, String userType,
            String tabNum, String attentionNum, String faceNum, String loveNum, String noveltyNum,
            String classify, String classifyName, String attentionType, String weibo, String weiboName,
            String weiboId) {
        this.id = id;
        this.userId = userId;
        this.yxId = yxId;
        this.userName = userName;
        this.bigHeadUrl = bigHeadUrl;
        this.smallHeadUrl = smallHeadUrl;
        this.sex = sex;
        this.year = year;
        this.signMessage = signMessage;
        this.birthYear = birthYear;
        this.country = country;
        this.province = province;
        this.address = address;
        this.userEmail = userEmail;
        this.userType = userType;
        this.tabNum = tabNum;
        this.attentionNum = attentionNum;
        this.faceNum = faceNum;
        this.loveNum = loveNum;
        this.noveltyNum = noveltyNum;
        this.classify = classify;
        this.classifyName = classifyName;
        this.attentionType = attentionType;
        this.weibo = weibo;
        this.weiboName = weiboName;
        this.weiboId = weiboId;
    }

    /**
     * Leaves every field null, the id included, so a later writeToParcel on a fresh instance
     * writes marker 0 and then twenty-five null strings.
     */
    public UserInfoTableBean() {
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

    public String getYxId() {
        return yxId;
    }

    public void setYxId(String yxId) {
        this.yxId = yxId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBigHeadUrl() {
        return bigHeadUrl;
    }

    public void setBigHeadUrl(String bigHeadUrl) {
        this.bigHeadUrl = bigHeadUrl;
    }

    public String getSmallHeadUrl() {
        return smallHeadUrl;
    }

    public void setSmallHeadUrl(String smallHeadUrl) {
        this.smallHeadUrl = smallHeadUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSignMessage() {
        return signMessage;
    }

    public void setSignMessage(String signMessage) {
        this.signMessage = signMessage;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTabNum() {
        return tabNum;
    }

    public void setTabNum(String tabNum) {
        this.tabNum = tabNum;
    }

    public String getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(String attentionNum) {
        this.attentionNum = attentionNum;
    }

    public String getFaceNum() {
        return faceNum;
    }

    public void setFaceNum(String faceNum) {
        this.faceNum = faceNum;
    }

    public String getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(String loveNum) {
        this.loveNum = loveNum;
    }

    public String getNoveltyNum() {
        return noveltyNum;
    }

    public void setNoveltyNum(String noveltyNum) {
        this.noveltyNum = noveltyNum;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getAttentionType() {
        return attentionType;
    }

    public void setAttentionType(String attentionType) {
        this.attentionType = attentionType;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getWeiboName() {
        return weiboName;
    }

    public void setWeiboName(String weiboName) {
        this.weiboName = weiboName;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    /**
     * Returns 0 because no field is a file descriptor; only the id byte, a long and strings are
     * written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null id is written as the byte 0 alone, a present one as 1 followed by the long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // Strings from here on go in declaration order, from userId to weiboId. With id 42 the
        // parcel begins byte 1, long 42, then userId; with a null id it begins byte 0 and userId
        // comes straight after.
        dest.writeString(this.userId);
        dest.writeString(this.yxId);
        dest.writeString(this.userName);
        dest.writeString(this.bigHeadUrl);
        dest.writeString(this.smallHeadUrl);
        dest.writeString(this.sex);
        dest.writeString(this.year);
        dest.writeString(this.signMessage);
        dest.writeString(this.birthYear);
        dest.writeString(this.country);
        dest.writeString(this.province);
        dest.writeString(this.address);
        dest.writeString(this.userEmail);
        dest.writeString(this.userType);
        dest.writeString(this.tabNum);
        dest.writeString(this.attentionNum);
        dest.writeString(this.faceNum);
        dest.writeString(this.loveNum);
        dest.writeString(this.noveltyNum);
        dest.writeString(this.classify);
        dest.writeString(this.classifyName);
        dest.writeString(this.attentionType);
        dest.writeString(this.weibo);
        dest.writeString(this.weiboName);
        dest.writeString(this.weiboId);
    }

    /**
     * Reads the marker first. On 0 it sets id to null without reading a long; on anything else it
     * reads the long, and then reads the twenty-five strings in the same order writeToParcel used.
     * Any change to one method's order must be made in the other as well, or later fields receive
     * their neighbours' values.
     */
    protected UserInfoTableBean(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.userId = in.readString();
        this.yxId = in.readString();
        this.userName = in.readString();
        this.bigHeadUrl = in.readString();
        this.smallHeadUrl = in.readString();
        this.sex = in.readString();
        this.year = in.readString();
        this.signMessage = in.readString();
        this.birthYear = in.readString();
        this.country = in.readString();
        this.province = in.readString();
        this.address = in.readString();
        this.userEmail = in.readString();
        this.userType = in.readString();
        this.tabNum = in.readString();
        this.attentionNum = in.readString();
        this.faceNum = in.readString();
        this.loveNum = in.readString();
        this.noveltyNum = in.readString();
        this.classify = in.readString();
        this.classifyName = in.readString();
        this.attentionType = in.readString();
        this.weibo = in.readString();
        this.weiboName = in.readString();
        this.weiboId = in.readString();
    }

    /**
     * The platform rebuilds instances through this public static field named CREATOR;
     * createFromParcel calls the protected constructor above.
     */
    public static final Parcelable.Creator<UserInfoTableBean> CREATOR = new Parcelable.Creator<UserInfoTableBean>() {
        @Override
        public UserInfoTableBean createFromParcel(Parcel source) {
            return new UserInfoTableBean(source);
        }

        @Override
        public UserInfoTableBean[] newArray(int size) {
            return new UserInfoTableBean[size];
        }
    };
}
