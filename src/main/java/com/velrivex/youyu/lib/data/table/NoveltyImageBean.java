/*
 * Describes one image attached to a fresh item: its owning fresh id, a tag number, remote and
 * local image addresses, a type, its pixel size and a list of TagViewBean objects. The list is not
 * a constructor argument, so only setTagViewBeanList or the Parcel constructor fills it. The
 * Parcelable code writes and reads the scalar fields in one fixed order and puts the list last.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 新鲜事中图片信息
 */
public class NoveltyImageBean implements Parcelable {

    /**
     * Nullable Long row id; it is not written to the parcel, so a bean rebuilt from one has id
     * null.
     */
    private Long id;

    private String freshId;

    private String noveltyBeanType;

    private int imageTag;

    private String internetImageUrl;

    private String localImageUrl;

    private String type;

    /**
     * Set by neither constructor that takes values, so it stays null until setTagViewBeanList or
     * the Parcel constructor assigns it; code reading it must allow for null.
     */
    private List<TagViewBean> tagViewBeanList;

    /**
     * Primitive pixel sizes that stay 0 unless set through the long constructor, the setters or
     * the parcel.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * Takes every field except tagViewBeanList; width and height come last, after type.
     */
    public NoveltyImageBean(Long id, String freshId, String noveltyBeanType,
            int imageTag, String internetImageUrl, String localImageUrl,
            String type, int imageWidth, int imageHeight) {
        this.id = id;
        this.freshId = freshId;
        this.noveltyBeanType = noveltyBeanType;
        this.imageTag = imageTag;
        this.internetImageUrl = internetImageUrl;
        this.localImageUrl = localImageUrl;
        this.type = type;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public NoveltyImageBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFreshId() {
        return freshId;
    }

    public void setFreshId(String freshId) {
        this.freshId = freshId;
    }

    public int getImageTag() {
        return imageTag;
    }

    public void setImageTag(int imageTag) {
        this.imageTag = imageTag;
    }

    public String getInternetImageUrl() {
        return internetImageUrl;
    }

    public void setInternetImageUrl(String internetImageUrl) {
        this.internetImageUrl = internetImageUrl;
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TagViewBean> getTagViewBeanList() {
        return tagViewBeanList;
    }

    public void setTagViewBeanList(List<TagViewBean> tagViewBeanList) {
        this.tagViewBeanList = tagViewBeanList;
    }

    @Override
    public String toString() {
        return "NoveltyImageBean{" +
                "id=" + id +
                ", freshId='" + freshId + '\'' +
                ", imageTag=" + imageTag +
                ", internetImageUrl='" + internetImageUrl + '\'' +
                ", localImageUrl='" + localImageUrl + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    public String getNoveltyBeanType() {
        return noveltyBeanType;
    }

    public void setNoveltyBeanType(String noveltyBeanType) {
        this.noveltyBeanType = noveltyBeanType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.freshId);
        dest.writeString(this.noveltyBeanType);
        dest.writeInt(this.imageTag);
        dest.writeString(this.internetImageUrl);
        dest.writeString(this.localImageUrl);
        dest.writeString(this.type);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        // Written last, after the ints; writeTypedList stores the element count (or -1 for a null
        // list) and then each TagViewBean through its own writeToParcel.
        dest.writeTypedList(this.tagViewBeanList);
    }

    protected NoveltyImageBean(Parcel in) {
        this.freshId = in.readString();
        this.noveltyBeanType = in.readString();
        this.imageTag = in.readInt();
        this.internetImageUrl = in.readString();
        this.localImageUrl = in.readString();
        this.type = in.readString();
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        // createTypedArrayList returns null when -1 was written, so a null list comes back as
        // null; it needs TagViewBean.CREATOR to rebuild each element.
        this.tagViewBeanList = in.createTypedArrayList(TagViewBean.CREATOR);
    }

    public static final Parcelable.Creator<NoveltyImageBean> CREATOR = new Parcelable.Creator<NoveltyImageBean>() {
        @Override
        public NoveltyImageBean createFromParcel(Parcel source) {
            return new NoveltyImageBean(source);
        }

        @Override
        public NoveltyImageBean[] newArray(int size) {
            return new NoveltyImageBean[size];
        }
    };

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
