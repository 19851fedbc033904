/*
 * Carries one chosen picture between Android components as a Parcelable: its path, a point number,
 * a sort number, a processed-image URL, a type, a name and where it came from. CREATOR reads
 * fields in the same order writeToParcel writes them, and filterNum is left out of that format. A
 * bean rebuilt from a parcel keeps every other field but has filterNum 0.
 */
package com.velrivex.youyu.app.publishimage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectImageBean implements Parcelable {
    /**
     * Unlike ImageBean, this builds the bean with the no-arg constructor and setters, so the read
     * order alone must mirror writeToParcel.
     */
    public static final Creator<SelectImageBean> CREATOR = new Creator<SelectImageBean>() {
        @Override
        public SelectImageBean createFromParcel(Parcel in) {

            // Read order is imageUrl, pointNum, sorNum, processImageUrl, type, myName, fromType,
            // fromBumName, matching writeToParcel; moving one read shifts every later field.
            String imageUrl = in.readString();
            int pointNum = in.readInt();
            int sorNum = in.readInt();
            String processImageUrl = in.readString();
            int type = in.readInt();
            String myName = in.readString();
            int fromType = in.readInt();
            String fromBumName = in.readString();

            SelectImageBean selectImageBean = new SelectImageBean();
            selectImageBean.setPointNum(pointNum);
            selectImageBean.setSorNum(sorNum);
            selectImageBean.setImageUrl(imageUrl);
            selectImageBean.setProcessImageUrl(processImageUrl);
            selectImageBean.setType(type);
            selectImageBean.setMyName(myName);
            selectImageBean.setFromType(fromType);
            selectImageBean.setFromBumName(fromBumName);
            return selectImageBean;
        }

        @Override
        public SelectImageBean[] newArray(int size) {
            return new SelectImageBean[size];
        }
    };
    /**
     * 照片路径
     */
    private String imageUrl;
    private int pointNum;
    /**
     * 排序号
     */
    private int sorNum;

    /**
     * Not written to the parcel and not read back, so it is 0 on the receiving side.
     */
    private int filterNum;


    private String processImageUrl;
    /**
     * Starts at 0 and is carried through the parcel.
     */
    private int type = 0;

    private String myName;
    private int fromType;
    private String fromBumName;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public String getProcessImageUrl() {
        return processImageUrl;
    }

    public void setProcessImageUrl(String processImageUrl) {
        this.processImageUrl = processImageUrl;
    }


    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public int getSorNum() {
        return sorNum;
    }

    public void setSorNum(int sorNum) {
        this.sorNum = sorNum;
    }

    public int getFilterNum() {
        return filterNum;
    }

    public void setFilterNum(int filterNum) {
        this.filterNum = filterNum;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getFromBumName() {
        return fromBumName;
    }

    public void setFromBumName(String fromBumName) {
        this.fromBumName = fromBumName;
    }

    /**
     * Includes filterNum even though the parcel does not carry it, so a logged bean that came
     * through a parcel shows filterNum=0.
     */
    @Override
    public String toString() {
        return "SelectImageBean{" +
                "imageUrl='" + imageUrl + '\'' +
                ", pointNum=" + pointNum +
                ", sorNum=" + sorNum +
                ", processImageUrl='" + processImageUrl + '\'' +
                ", type=" + type +
                ", myName='" + myName + '\'' +
                ", filterNum=" + filterNum +
                ", fromType=" + fromType +
                ", fromBumName='" + fromBumName + '\'' +
                '}';
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field sequence is the wire format CREATOR reads; filterNum is the one field left out of
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeInt(pointNum);
        dest.writeInt(sorNum);
        dest.writeString(processImageUrl);
        dest.writeInt(type);
        dest.writeString(myName);
        dest.writeInt(fromType);
        dest.writeString(fromBumName);
    }
}
