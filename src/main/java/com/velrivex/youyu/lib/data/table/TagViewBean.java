/*
 * Holds one tag's placement data and moves it between Android components as a Parcelable.
 * writeToParcel emits a marker for the nullable id and then twelve fields in declaration order;
 * the protected Parcel constructor reads them back in that exact order, and CREATOR lets the
 * platform call it. Several neighbouring fields share a type (five ints, two floats, five
 * strings). Swapping two of them in only one of the methods would raise no error, but values would
 * silently land in the wrong fields.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag placed on one picture of a post: position, text, direction and the picture it belongs to.
 */
public class TagViewBean implements Parcelable {

    /**
     * Boxed so it can be null; only this field needs the presence byte in the parcel, since the
     * primitives always have a value.
     */
    private Long id;

    private String freshId;

    private String noveltyBeanType;

    /**
     * Primitive int: 0 after the no-argument constructor, and the class never checks it against
     * any picture count.
     */
    private int picIndex;

    private String tabId;

    private String tabMessage;

    /**
     * Stored as a float and parcelled with writeFloat and readFloat, so a fractional value such as
     * 0.25 comes through the copy unchanged; yFloat is handled the same way.
     */
    private float xFloat;

    private float yFloat;

    private int direction;

    /**
     * Like height and the other int fields, this stays 0 when the no-argument constructor is used
     * and nothing sets it; no range check is made.
     */
    private int width;

    private int height;

    private String imagePath;

    private int tagViewFlag;

    /**
     * Arguments follow field order; with many adjacent Strings and ints, a swapped pair compiles
     * without complaint and stores values in the wrong fields.
     */
    public TagViewBean(Long id, String freshId, String noveltyBeanType, int picIndex, String tabId,
            String tabMessage, float xFloat, float yFloat, int direction, int width, int height,
            String imagePath, int tagViewFlag) {
        this.id = id;
        this.freshId = freshId;
        this.noveltyBeanType = noveltyBeanType;
        this.picIndex = picIndex;
        this.tabId = tabId;
        this.tabMessage = tabMessage;
        this.xFloat = xFloat;
        this.yFloat = yFloat;
        this.direction = direction;
        this.width = width;
        this.height = height;
        this.imagePath = imagePath;
        this.tagViewFlag = tagViewFlag;
    }

    public TagViewBean() {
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

    public String getNoveltyBeanType() {
        return noveltyBeanType;
    }

    public void setNoveltyBeanType(String noveltyBeanType) {
        this.noveltyBeanType = noveltyBeanType;
    }

    public int getPicIndex() {
        return picIndex;
    }

    public void setPicIndex(int picIndex) {
        this.picIndex = picIndex;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabMessage() {
        return tabMessage;
    }

    public void setTabMessage(String tabMessage) {
        this.tabMessage = tabMessage;
    }

    public float getXFloat() {
        return xFloat;
    }

    public void setXFloat(float xFloat) {
        this.xFloat = xFloat;
    }

    public float getYFloat() {
        return yFloat;
    }

    public void setYFloat(float yFloat) {
        this.yFloat = yFloat;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getTagViewFlag() {
        return tagViewFlag;
    }

    public void setTagViewFlag(int tagViewFlag) {
        this.tagViewFlag = tagViewFlag;
    }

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
        // Any of the string fields may be null; Parcel.writeString records the null, so readString
        // returns null again on the reading side.
        dest.writeString(this.freshId);
        dest.writeString(this.noveltyBeanType);
        dest.writeInt(this.picIndex);
        dest.writeString(this.tabId);
        dest.writeString(this.tabMessage);
        dest.writeFloat(this.xFloat);
        dest.writeFloat(this.yFloat);
        dest.writeInt(this.direction);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.imagePath);
        dest.writeInt(this.tagViewFlag);
    }

    /**
     * Mirrors writeToParcel step for step. A parcel that starts with byte 0 has no id long, so the
     * next read is freshId. With byte 1, the long is read first, and then the same twelve reads
     * follow.
     */
    protected TagViewBean(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.freshId = in.readString();
        this.noveltyBeanType = in.readString();
        this.picIndex = in.readInt();
        this.tabId = in.readString();
        this.tabMessage = in.readString();
        this.xFloat = in.readFloat();
        this.yFloat = in.readFloat();
        this.direction = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.imagePath = in.readString();
        this.tagViewFlag = in.readInt();
    }

    /**
     * Public static CREATOR field that the platform looks up by name; createFromParcel hands off
     * to the protected constructor.
     */
    public static final Parcelable.Creator<TagViewBean> CREATOR = new Parcelable.Creator<TagViewBean>() {
        @Override
        public TagViewBean createFromParcel(Parcel source) {
            return new TagViewBean(source);
        }

        @Override
        public TagViewBean[] newArray(int size) {
            return new TagViewBean[size];
        }
    };
}
