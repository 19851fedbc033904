/*
 * Holds one notice message row, with sender details, the referenced fresh item, content, time and
 * several flag fields, and passes it between Android components as a Parcelable. The long
 * constructor takes its arguments in an order unlike the field declarations. writeToParcel and the
 * Parcel constructor share a third fixed order, and the two must stay in step. The nullable id is
 * carried with a one-byte presence marker, and every other field is written directly.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息实体类
 */
public class NoticeMessageBean implements Parcelable {

    private Long id;

    private String userId;

    private String userYXId;

    private String userName;

    private String headPath;

    private String freshId;

    private String freshImagePath;

    private String type;

    private String content;

    /**
     * Primitive long, so a bean made with the no-argument constructor reports 0 until setTime is
     * called.
     */
    private long time;

    private String readFlag;// 是否是已读消息

    private String shipData;

    private int pointType;

    /**
     * Separate from id: a primitive long that defaults to 0 and is always written to the parcel.
     */
    private long idFlag;

    private String receiveId;
    private String freshType;   //  新鲜事的类型

    private int userType;

    private String specialImage;

    /**
     * The argument order differs from the field order: idFlag, receiveId and freshType come right
     * after readFlag, pointType follows userType, and shipData and specialImage come last. Callers
     * must pass userType before pointType, since swapping the two ints compiles without error.
     */
    public NoticeMessageBean(Long id, String userId, String userYXId,
            String userName, String headPath, String freshId,
            String freshImagePath, String type, String content, long time,
            String readFlag, long idFlag, String receiveId, String freshType,
            int userType, int pointType, String shipData, String specialImage) {
        this.id = id;
        this.userId = userId;
        this.userYXId = userYXId;
        this.userName = userName;
        this.headPath = headPath;
        this.freshId = freshId;
        this.freshImagePath = freshImagePath;
        this.type = type;
        this.content = content;
        this.time = time;
        this.readFlag = readFlag;
        this.idFlag = idFlag;
        this.receiveId = receiveId;
        this.freshType = freshType;
        this.userType = userType;
        this.pointType = pointType;
        this.shipData = shipData;
        this.specialImage = specialImage;
    }

    public NoticeMessageBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserYXId() {
        return userYXId;
    }

    public void setUserYXId(String userYXId) {
        this.userYXId = userYXId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getFreshId() {
        return freshId;
    }

    public void setFreshId(String freshId) {
        this.freshId = freshId;
    }

    public String getFreshImagePath() {
        return freshImagePath;
    }

    public void setFreshImagePath(String freshImagePath) {
        this.freshImagePath = freshImagePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "NoticeMessageBean{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", userYXId='" + userYXId + '\'' +
                ", userName='" + userName + '\'' +
                ", headPath='" + headPath + '\'' +
                ", freshId='" + freshId + '\'' +
                ", freshImagePath='" + freshImagePath + '\'' +
                ", type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", readFlag='" + readFlag + '\'' +
                ", ShipData='" + shipData + '\'' +
                ", pointType='" + pointType + '\'' +
                ", idFlag=" + idFlag +
                '}';
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * Returns 0 because the bean carries no file descriptors in its parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Presence marker for the nullable id. A null id writes only byte 0; a set id writes byte
        // 1 and then the long, so id 42 becomes byte 1 followed by 42. The reader relies on this
        // byte to know whether a long follows.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // The remaining fields follow in a fixed order that the Parcel constructor repeats field
        // by field. Primitives are written as long or int with no marker because they cannot be
        // null, and writeString also accepts null strings.
        dest.writeString(this.userId);
        dest.writeString(this.userYXId);
        dest.writeString(this.userName);
        dest.writeString(this.headPath);
        dest.writeString(this.freshId);
        dest.writeString(this.freshImagePath);
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeLong(this.time);
        dest.writeString(this.readFlag);
        dest.writeLong(this.idFlag);
        dest.writeString(this.receiveId);
        dest.writeString(this.freshType);
        dest.writeInt(this.userType);
        dest.writeInt(this.pointType);
        dest.writeString(this.shipData);
        dest.writeString(this.specialImage);
    }

    protected NoticeMessageBean(Parcel in) {
        // Mirrors the marker from writeToParcel: 0 means no long follows and id stays null, and
        // any other value means the next long is the id.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.userId = in.readString();
        this.userYXId = in.readString();
        this.userName = in.readString();
        this.headPath = in.readString();
        this.freshId = in.readString();
        this.freshImagePath = in.readString();
        this.type = in.readString();
        this.content = in.readString();
        // Each read from here on must match the type and position of its write; reading an int
        // where a long was written would shift every later field.
        this.time = in.readLong();
        this.readFlag = in.readString();
        this.idFlag = in.readLong();
        this.receiveId = in.readString();
        this.freshType = in.readString();
        this.userType = in.readInt();
        this.pointType = in.readInt();
        this.shipData = in.readString();
        this.specialImage = in.readString();
    }

    /**
     * Called by Android's Parcelable machinery to rebuild single beans and arrays of them from a
     * Parcel.
     */
    public static final Parcelable.Creator<NoticeMessageBean> CREATOR = new Parcelable.Creator<NoticeMessageBean>() {
        @Override
        public NoticeMessageBean createFromParcel(Parcel source) {
            return new NoticeMessageBean(source);
        }

        @Override
        public NoticeMessageBean[] newArray(int size) {
            return new NoticeMessageBean[size];
        }
    };

    public long getIdFlag() {
        return idFlag;
    }

    public void setIdFlag(long idFlag) {
        this.idFlag = idFlag;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getFreshType() {
        return freshType;
    }

    public void setFreshType(String freshType) {
        this.freshType = freshType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public String getShipData() {
        return shipData;
    }

    public void setShipData(String shipData) {
        this.shipData = shipData;
    }

    public String getSpecialImage() {
        return specialImage;
    }

    public void setSpecialImage(String specialImage) {
        this.specialImage = specialImage;
    }


}
