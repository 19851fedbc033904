/*
 * Carries a uuid together with the local storage path of a file so the pair can be passed through
 * a Parcel. It can be filled with setters after the no-argument constructor, or rebuilt from a
 * Parcel by CREATOR. Both strings may stay null.
 */
package com.velrivex.youyu.app.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MDGetFilePath implements Parcelable {
    private String uuid;
    /**
     * 文件的本地存储路径
     */
    private String filePath;

    public MDGetFilePath() {
    }

    /**
     * Reads uuid and then filePath, the same order writeToParcel writes them; changing the order
     * on either side swaps the two values.
     */
    protected MDGetFilePath(Parcel in) {
        uuid = in.readString();
        filePath = in.readString();
    }

    public static final Creator<MDGetFilePath> CREATOR = new Creator<MDGetFilePath>() {
        @Override
        public MDGetFilePath createFromParcel(Parcel in) {
            return new MDGetFilePath(in);
        }

        @Override
        public MDGetFilePath[] newArray(int size) {
            return new MDGetFilePath[size];
        }
    };

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(filePath);
    }
}
