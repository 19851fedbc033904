/*
 * Parcelable set of five strings: userId, contentType, platType, userType and id. The Parcel
 * constructor and writeToParcel use the same field order, and that order is what a parcel holds.
 */
package com.velrivex.youyu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfoBean implements Parcelable {
    private String userId;
    private String contentType;
    private String platType;
    private String userType;
    private String id;

    public ShareInfoBean() {
    }

    /**
     * Must read in the order writeToParcel writes: userId, contentType, platType, userType, id.
     * Swapping two lines here would silently exchange values, because all five are strings.
     */
    protected ShareInfoBean(Parcel in) {
        userId = in.readString();
        contentType = in.readString();
        platType = in.readString();
        userType = in.readString();
        id = in.readString();
    }

    /**
     * Builds instances only through the protected Parcel constructor, so reading logic lives in
     * one place.
     */
    public static final Creator<ShareInfoBean> CREATOR = new Creator<ShareInfoBean>() {
        @Override
        public ShareInfoBean createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public ShareInfoBean[] newArray(int size) {
            return newBeanArray(size);
        }

        public ShareInfoBean readBean(Parcel parcel) {
            return new ShareInfoBean(parcel);
        }

        public ShareInfoBean[] newBeanArray(int size) {
            return new ShareInfoBean[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPlatType() {
        return platType;
    }

    public void setPlatType(String platType) {
        this.platType = platType;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Prints all five fields quoted, which makes a null show as 'null'.
        return "ShareInfoBean{" +
                "userId='" + userId + '\'' +
                ", contentType='" + contentType + '\'' +
                ", platType='" + platType + '\'' +
                ", userType='" + userType + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added here and in the Parcel constructor at the same position.
        dest.writeString(this.userId);
        dest.writeString(this.contentType);
        dest.writeString(this.platType);
        dest.writeString(this.userType);
        dest.writeString(this.id);
    }
}
