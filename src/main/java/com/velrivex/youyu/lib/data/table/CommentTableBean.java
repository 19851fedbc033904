/*
 * Holds one comment row together with its reply details, and lets it cross Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor form a pair that must write
 * and read the same fields in the same order, because a Parcel carries no field names. The id uses
 * a marker byte because a null Long cannot be written as a plain long, while the strings may be
 * null as they are.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment of a post as stored locally; freshId is the post, otherId the comment id on the server.
 */
public class CommentTableBean implements Parcelable {

    /**
     * Nullable key; null means no row has been assigned yet, and the parcel form keeps that
     * distinction.
     */
    private Long id;

    private String freshId;

    private String otherId;

    private String userId;

    private String niceName;

    private String message;

    private String time;

    private String replyId;

    private String replyUserId;

    private String repUserNickName;

    private String replyContent;

    private String headUrl;

    private String replyHeadUrl;

    /**
     * commentType and userType are ints, so an unset value is 0 rather than null, both in the bean
     * and after parcelling.
     */
    private int commentType;

    private int userType;

    public CommentTableBean(Long id, String freshId, String otherId, String userId, String niceName,
            String message, String time, String replyId, String replyUserId, String repUserNickName,
            String replyContent, String headUrl, String replyHeadUrl, int commentType, int userType) {
        this.id = id;
        this.freshId = freshId;
        this.otherId = otherId;
        this.userId = userId;
        this.niceName = niceName;
        this.message = message;
        this.time = time;
        this.replyId = replyId;
        this.replyUserId = replyUserId;
        this.repUserNickName = repUserNickName;
        this.replyContent = replyContent;
        this.headUrl = headUrl;
        this.replyHeadUrl = replyHeadUrl;
        this.commentType = commentType;
        this.userType = userType;
    }

    public CommentTableBean() {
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

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNiceName() {
        return niceName;
    }

    public void setNiceName(String niceName) {
        this.niceName = niceName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getRepUserNickName() {
        return repUserNickName;
    }

    public void setRepUserNickName(String repUserNickName) {
        this.repUserNickName = repUserNickName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getReplyHeadUrl() {
        return replyHeadUrl;
    }

    public void setReplyHeadUrl(String replyHeadUrl) {
        this.replyHeadUrl = replyHeadUrl;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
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
        // From here every field is written in declaration order; the Parcel constructor must read
        // them back in exactly this sequence, or each later field picks up its neighbour's value.
        dest.writeString(this.freshId);
        dest.writeString(this.otherId);
        dest.writeString(this.userId);
        dest.writeString(this.niceName);
        dest.writeString(this.message);
        dest.writeString(this.time);
        dest.writeString(this.replyId);
        dest.writeString(this.replyUserId);
        dest.writeString(this.repUserNickName);
        dest.writeString(this.replyContent);
        dest.writeString(this.headUrl);
        dest.writeString(this.replyHeadUrl);
        // The ints come after all the strings; moving one of them on only this side would shift
        // every read after it.
        dest.writeInt(this.commentType);
        dest.writeInt(this.userType);
    }

    protected CommentTableBean(Parcel in) {
        // Any nonzero marker means a long follows: for id 42 the reader sees 1 and then 42, and
        // for a null id just 0.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.freshId = in.readString();
        this.otherId = in.readString();
        this.userId = in.readString();
        this.niceName = in.readString();
        this.message = in.readString();
        this.time = in.readString();
        this.replyId = in.readString();
        this.replyUserId = in.readString();
        this.repUserNickName = in.readString();
        this.replyContent = in.readString();
        this.headUrl = in.readString();
        this.replyHeadUrl = in.readString();
        this.commentType = in.readInt();
        this.userType = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild beans from a Parcel;
     * newArray provides typed arrays of them.
     */
    public static final Parcelable.Creator<CommentTableBean> CREATOR = new Parcelable.Creator<CommentTableBean>() {
        @Override
        public CommentTableBean createFromParcel(Parcel source) {
            return new CommentTableBean(source);
        }

        @Override
        public CommentTableBean[] newArray(int size) {
            return new CommentTableBean[size];
        }
    };
}
