/*
 * Holds a tag text with an int count and a long time value, and passes them across Android
 * components as a Parcelable. The Parcel constructor undoes writeToParcel field by field in the
 * same order: id marker and id, then tagMessage, tagNum and addTime.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag text the user has used on a photo, with its use count and the time it was added.
 */
public class TagMessageBean implements Parcelable {

    private Long id;

    private String tagMessage;

    private int tagNum;

    /**
     * A plain long, so it is written and read with writeLong and readLong without a null marker;
     * the no-argument constructor leaves it 0.
     */
    private long addTime;

    public TagMessageBean(Long id, String tagMessage, int tagNum, long addTime) {
        this.id = id;
        this.tagMessage = tagMessage;
        this.tagNum = tagNum;
        this.addTime = addTime;
    }

    public TagMessageBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTagMessage() {
        return tagMessage;
    }

    public void setTagMessage(String tagMessage) {
        this.tagMessage = tagMessage;
    }

    public int getTagNum() {
        return tagNum;
    }

    public void setTagNum(int tagNum) {
        this.tagNum = tagNum;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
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
        dest.writeString(this.tagMessage);
        dest.writeInt(this.tagNum);
        dest.writeLong(this.addTime);
    }

    /**
     * A parcel written for id 7 holds byte 1, long 7, the string, the int and the long; this
     * constructor sees the 1 and reads the long before the string. For a null id it sees 0 and
     * goes straight to the string.
     */
    protected TagMessageBean(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.tagMessage = in.readString();
        this.tagNum = in.readInt();
        this.addTime = in.readLong();
    }

    /**
     * The platform finds this public static CREATOR field by name; createFromParcel delegates to
     * the protected constructor.
     */
    public static final Parcelable.Creator<TagMessageBean> CREATOR = new Parcelable.Creator<TagMessageBean>() {
        @Override
        public TagMessageBean createFromParcel(Parcel source) {
            return new TagMessageBean(source);
        }

        @Override
        public TagMessageBean[] newArray(int size) {
            return new TagMessageBean[size];
        }
    };
}
