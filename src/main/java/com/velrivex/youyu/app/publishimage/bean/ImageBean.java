/*
 * Carries one local picture between Android components as a Parcelable, with its URL, a selection
 * marker, a selection order number, a sort tag and an album name. The Parcel constructor and
 * writeToParcel must list the fields in the same order, and identity for equals and hashCode rests
 * on the URL alone.
 */
package com.velrivex.youyu.app.publishimage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable {
    /**
     * Android uses this to rebuild beans from a Parcel, handing each one to the Parcel
     * constructor.
     */
    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
    //图片的地址
    private String imageUrl = "";
    /**
     * The selection marker is kept as a String, not a boolean, and defaults to "".
     */
    private String isSelect = "";

    /**
     * 用于保存照片选择序号
     */
    private int imageNum = 0;
    /**
     * 用于排序
     */
    private String sortTag = "";
    /**
     * 用于保存相册的名称
     */
    private String bumName = "";

    public ImageBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (url, marker, number, tag, album
     * name); reordering either side alone shifts every later value into the wrong field.
     */
    protected ImageBean(Parcel in) {
        imageUrl = in.readString();
        isSelect = in.readString();
        imageNum = in.readInt();
        sortTag = in.readString();
        bumName = in.readString();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public String getSortTag() {
        return sortTag;
    }

    public void setSortTag(String sortTag) {
        this.sortTag = sortTag;
    }

    public String getBumName() {
        return bumName;
    }

    public void setBumName(String bumName) {
        this.bumName = bumName;
    }

    @Override
    public String toString() {
        return "ImageBean{" +
                "imageUrl='" + imageUrl + '\'' +
                ", isSelect='" + isSelect + '\'' +
                ", imageNum=" + imageNum +
                ", sortTag='" + sortTag + '\'' +
                ", bumName='" + bumName + '\'' +
                '}';
    }

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the format the Parcel constructor reads back, so both must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(isSelect);
        dest.writeInt(imageNum);
        dest.writeString(sortTag);
        dest.writeString(bumName);
    }

    /**
     * Two beans are equal when their image URLs match, whatever their selection number or album,
     * so list lookups such as contains or remove match a picture by URL alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageBean) {
            ImageBean data = (ImageBean) o;
            return getImageUrl().equals(data.getImageUrl());
        }
        return false;
    }

    /**
     * Hashes only imageUrl to stay consistent with equals, so beans equal by URL land in the same
     * hash bucket.
     */
    @Override
    public int hashCode() {
        return imageUrl != null ? imageUrl.hashCode() : 0;
    }
}
