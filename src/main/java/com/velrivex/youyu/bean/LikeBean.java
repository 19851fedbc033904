/*
 * Parcelable record of eight string fields: userId, imageName, remark, time, relation, signature,
 * userNickName and userType. The Parcel constructor reads them in exactly the order writeToParcel
 * writes them, and CREATOR builds instances through that constructor, so both lists must change
 * together.
 */
package com.velrivex.youyu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeBean implements Parcelable {
    private String userId;
    private String imageName;
    private String remark;
    private String time;
    private String relation;
    private String signature;
    private String userNickName;
    private String userType;

    /**
     * Leaves every field null; writeString and readString carry nulls through a parcel as null.
     */
    public LikeBean() {
    }

    /**
     * The read order is the parcel format. Because every field is a String, reading out of order
     * would silently put one field's value into another with no error.
     */
    protected LikeBean(Parcel in) {
        userId = in.readString();
        imageName = in.readString();
        remark = in.readString();
        time = in.readString();
        relation = in.readString();
        signature = in.readString();
        userNickName = in.readString();
        userType = in.readString();
    }

    /**
     * createFromParcel and newArray go through readBean and newBeanArray, which only wrap the
     * Parcel constructor and an array allocation.
     */
    public static final Creator<LikeBean> CREATOR = new Creator<LikeBean>() {
        @Override
        public LikeBean createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public LikeBean[] newArray(int size) {
            return newBeanArray(size);
        }

        public LikeBean readBean(Parcel parcel) {
            return new LikeBean(parcel);
        }

        public LikeBean[] newBeanArray(int size) {
            return new LikeBean[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Includes all eight fields, each quoted, so a null shows as 'null'.
        return "LikeBean{" +
                "userId='" + userId + '\'' +
                ", imageName='" + imageName + '\'' +
                ", remark='" + remark + '\'' +
                ", time='" + time + '\'' +
                ", relation='" + relation + '\'' +
                ", signature='" + signature + '\'' +
                ", userNickName='" + userNickName + '\'' +
                ", userType='" + userType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order in the Parcel constructor.
        dest.writeString(this.userId);
        dest.writeString(this.imageName);
        dest.writeString(this.remark);
        dest.writeString(this.time);
        dest.writeString(this.relation);
        dest.writeString(this.signature);
        dest.writeString(this.userNickName);
        dest.writeString(this.userType);
    }
}
