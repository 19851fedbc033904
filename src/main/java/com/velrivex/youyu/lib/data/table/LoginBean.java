/*
 * Holds one login record, a row id plus user and token strings, and lets it travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, and CREATOR is what the system calls to rebuild the bean.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录信息
 */
public class LoginBean implements Parcelable {

    /**
     * Nullable Long; it is not written to the parcel, so a bean rebuilt from a Parcel has id null.
     */
    private Long id;

    private String userId;

    private String accessToken;

    private String accId;

    private String accToken;

    private String isWechat;

    private String isActive;

    /**
     * Every argument after id is a String, so swapping two positions compiles without error and
     * puts the value in the wrong field; the order is id, userId, accessToken, accId, accToken,
     * isWechat, isActive.
     */
    public LoginBean(Long id, String userId, String accessToken, String accId,
                     String accToken, String isWechat, String isActive) {
        this.id = id;
        this.userId = userId;
        this.accessToken = accessToken;
        this.accId = accId;
        this.accToken = accToken;
        this.isWechat = isWechat;
        this.isActive = isActive;
    }

    public LoginBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The underscored accessors map onto camelCase fields: getAccess_token reads accessToken,
     * getAcc_id reads accId and getAcc_token reads accToken.
     */
    public String getAccess_token() {
        return this.accessToken;
    }

    public void setAccess_token(String access_token) {
        this.accessToken = access_token;
    }

    public String getAcc_id() {
        return this.accId;
    }

    public void setAcc_id(String acc_id) {
        this.accId = acc_id;
    }

    public String getIsWechat() {
        return this.isWechat;
    }

    public void setIsWechat(String isWechat) {
        this.isWechat = isWechat;
    }

    public String getIsActive() {
        return this.isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getAcc_token() {
        return this.accToken;
    }

    public void setAcc_token(String acc_token) {
        this.accToken = acc_token;
    }

    @Override
    public String toString() {
        return "LoginBean{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", access_token='" + accessToken + '\'' +
                ", acc_id='" + accId + '\'' +
                ", acc_token='" + accToken + '\'' +
                ", isWechat='" + isWechat + '\'' +
                ", isActive='" + isActive + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six strings in declaration order. A new field must be added at the same position here
        // and in LoginBean(Parcel), or every later field is read shifted by one.
        dest.writeString(this.userId);
        dest.writeString(this.accessToken);
        dest.writeString(this.accId);
        dest.writeString(this.accToken);
        dest.writeString(this.isWechat);
        dest.writeString(this.isActive);
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order; id is never read and stays
     * null.
     */
    protected LoginBean(Parcel in) {
        this.userId = in.readString();
        this.accessToken = in.readString();
        this.accId = in.readString();
        this.accToken = in.readString();
        this.isWechat = in.readString();
        this.isActive = in.readString();
    }

    public static final Parcelable.Creator<LoginBean> CREATOR = new Parcelable.Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel source) {
            return new LoginBean(source);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };
}
