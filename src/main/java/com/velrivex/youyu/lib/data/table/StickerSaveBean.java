/*
 * Carries one sticker's key, index, name, type, type name and url, and moves them between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, the protected
 * Parcel constructor reads them back in that same order, and CREATOR is how the platform reaches
 * that constructor. A copy comes through intact only when the write order and the read order
 * agree, so a new field must be added at the same position in both methods.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sticker the user can put on a photo, cached per user by type.
 */
public class StickerSaveBean implements Parcelable {

    /**
     * Boxed Long so that a row can have no key yet; the parcel code keeps this null apart from a
     * real value by writing a marker byte first.
     */
    private Long id;

    private String stickerId;

    /**
     * Primitive, like stickerType, so the no-argument constructor leaves it 0 rather than null and
     * a parcel copy always carries a number.
     */
    private int stickerIndex;

    private String stickerName;

    private int stickerType;

    private String stickerTypeName;

    private String stickerUrl;

    public StickerSaveBean(Long id, String stickerId, int stickerIndex, String stickerName, int stickerType,
            String stickerTypeName, String stickerUrl) {
        this.id = id;
        this.stickerId = stickerId;
        this.stickerIndex = stickerIndex;
        this.stickerName = stickerName;
        this.stickerType = stickerType;
        this.stickerTypeName = stickerTypeName;
        this.stickerUrl = stickerUrl;
    }

    public StickerSaveBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public int getStickerIndex() {
        return stickerIndex;
    }

    public void setStickerIndex(int stickerIndex) {
        this.stickerIndex = stickerIndex;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public String getStickerTypeName() {
        return stickerTypeName;
    }

    public void setStickerTypeName(String stickerTypeName) {
        this.stickerTypeName = stickerTypeName;
    }

    public String getStickerUrl() {
        return stickerUrl;
    }

    public void setStickerUrl(String stickerUrl) {
        this.stickerUrl = stickerUrl;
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
        dest.writeString(this.stickerId);
        dest.writeInt(this.stickerIndex);
        dest.writeString(this.stickerName);
        dest.writeInt(this.stickerType);
        dest.writeString(this.stickerTypeName);
        dest.writeString(this.stickerUrl);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. For a null id only the marker 0 is consumed
     * and stickerId is read next; for marker 1 the following long is read as the id first. Reading
     * any field out of turn shifts every later one.
     */
    protected StickerSaveBean(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.stickerId = in.readString();
        this.stickerIndex = in.readInt();
        this.stickerName = in.readString();
        this.stickerType = in.readInt();
        this.stickerTypeName = in.readString();
        this.stickerUrl = in.readString();
    }

    /**
     * Must be a public static field named CREATOR for the platform to rebuild instances;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<StickerSaveBean> CREATOR = new Parcelable.Creator<StickerSaveBean>() {
        @Override
        public StickerSaveBean createFromParcel(Parcel source) {
            return new StickerSaveBean(source);
        }

        @Override
        public StickerSaveBean[] newArray(int size) {
            return new StickerSaveBean[size];
        }
    };
}
