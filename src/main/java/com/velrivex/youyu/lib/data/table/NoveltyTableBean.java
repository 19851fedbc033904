/*
 * Holds one feed post with its author, privacy, publish, counter, topic and two sets of location
 * fields, plus its image list. equals and hashCode identify a post by uuid when one is present and
 * by noveltyId otherwise, so hash sets and list lookups treat two beans as the same post on those
 * ids alone, whatever their other fields. The bean crosses component boundaries as a Parcelable,
 * and writeToParcel and the Parcel constructor must list the fields in the same order, with the
 * image list travelling last.
 */
package com.velrivex.youyu.lib.data.table;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A post (novelty) as shown in the feeds and cached per user; its images travel in imageBeanList,
 * which is kept in its own table (NoveltyImageBean) and is not a column here.
 */
public class NoveltyTableBean implements Parcelable {

    /**
     * The local table key plays no part in equals, so two rows with different keys can still be
     * the same post.
     */
    private Long id;

    /**
     * Used by equals and hashCode only when neither bean has a non-empty uuid.
     */
    private String noveltyId;

    private String beanType;

    private String sendState;

    /**
     * Decides equality and the hash whenever it is non-empty; an empty string counts as absent,
     * just like null.
     */
    private String uuid;

    private String userId;

    private String userNickName;

    private String userHeadUrl;

    private String userType;

    private String userRemarkName;

    private String userClassify;

    private String priType;

    private String priUserIds;

    private String publishType;

    private String publishTime;

    private String publishMessage;

    private String freshContent;

    private String contentType;

    private String noveltyFlag;

    /**
     * The counters are held as text, so arithmetic on them needs parsing first, and a null or
     * non-numeric value has to be handled at that point.
     */
    private String fabulousNum;

    private String commentNum;

    private String hotTip;

    private String viewNumber;

    private String choiceness;

    private String printFoot;

    private String rewardTopicName;

    private String rewardTopicId;

    /**
     * Two sets of coordinates and place names are kept as text: longitude, latitude and
     * geographic, and the U-suffixed trio; they are parcelled in that order.
     */
    private String longitude;

    private String latitude;

    private String geographic;

    private String longitudeU;

    private String latitudeU;

    private String geographicU;

    private String isTopicRecommend;

    /**
     * collectionFlag and collectNum are ints, so they default to 0 and never read back as null.
     */
    private int collectionFlag;

    private int collectNum;

    /**
     * Not a column: the images are stored by NoveltyRepository in their own table and set back on load.
     */
    private List<NoveltyImageBean> imageBeanList;

    /**
     * Takes every column but not imageBeanList, which therefore starts null and has to be set
     * separately.
     */
    public NoveltyTableBean(Long id, String noveltyId, String beanType, String sendState, String uuid,
            String userId, String userNickName, String userHeadUrl, String userType, String userRemarkName,
            String userClassify, String priType, String priUserIds, String publishType, String publishTime,
            String publishMessage, String freshContent, String contentType, String noveltyFlag,
            String fabulousNum, String commentNum, String hotTip, String viewNumber, String choiceness,
            String printFoot, String rewardTopicName, String rewardTopicId, String longitude,
            String latitude, String geographic, String longitudeU, String latitudeU, String geographicU,
            String isTopicRecommend, int collectionFlag, int collectNum) {
        this.id = id;
        this.noveltyId = noveltyId;
        this.beanType = beanType;
        this.sendState = sendState;
        this.uuid = uuid;
        this.userId = userId;
        this.userNickName = userNickName;
        this.userHeadUrl = userHeadUrl;
        this.userType = userType;
        this.userRemarkName = userRemarkName;
        this.userClassify = userClassify;
        this.priType = priType;
        this.priUserIds = priUserIds;
        this.publishType = publishType;
        this.publishTime = publishTime;
        this.publishMessage = publishMessage;
        this.freshContent = freshContent;
        this.contentType = contentType;
        this.noveltyFlag = noveltyFlag;
        this.fabulousNum = fabulousNum;
        this.commentNum = commentNum;
        this.hotTip = hotTip;
        this.viewNumber = viewNumber;
        this.choiceness = choiceness;
        this.printFoot = printFoot;
        this.rewardTopicName = rewardTopicName;
        this.rewardTopicId = rewardTopicId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.geographic = geographic;
        this.longitudeU = longitudeU;
        this.latitudeU = latitudeU;
        this.geographicU = geographicU;
        this.isTopicRecommend = isTopicRecommend;
        this.collectionFlag = collectionFlag;
        this.collectNum = collectNum;
    }

    /**
     * Used when the fields are filled by setters; all references start null and both ints start at
     * 0.
     */
    public NoveltyTableBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNoveltyId() {
        return noveltyId;
    }

    public void setNoveltyId(String noveltyId) {
        this.noveltyId = noveltyId;
    }

    public String getBeanType() {
        return beanType;
    }

    public void setBeanType(String beanType) {
        this.beanType = beanType;
    }

    public String getSendState() {
        return sendState;
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserRemarkName() {
        return userRemarkName;
    }

    public void setUserRemarkName(String userRemarkName) {
        this.userRemarkName = userRemarkName;
    }

    public String getUserClassify() {
        return userClassify;
    }

    public void setUserClassify(String userClassify) {
        this.userClassify = userClassify;
    }

    public String getPriType() {
        return priType;
    }

    public void setPriType(String priType) {
        this.priType = priType;
    }

    public String getPriUserIds() {
        return priUserIds;
    }

    public void setPriUserIds(String priUserIds) {
        this.priUserIds = priUserIds;
    }

    public String getPublishType() {
        return publishType;
    }

    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getPublishMessage() {
        return publishMessage;
    }

    public void setPublishMessage(String publishMessage) {
        this.publishMessage = publishMessage;
    }

    public String getFreshContent() {
        return freshContent;
    }

    public void setFreshContent(String freshContent) {
        this.freshContent = freshContent;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getNoveltyFlag() {
        return noveltyFlag;
    }

    public void setNoveltyFlag(String noveltyFlag) {
        this.noveltyFlag = noveltyFlag;
    }

    public String getFabulousNum() {
        return fabulousNum;
    }

    public void setFabulousNum(String fabulousNum) {
        this.fabulousNum = fabulousNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getHotTip() {
        return hotTip;
    }

    public void setHotTip(String hotTip) {
        this.hotTip = hotTip;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public String getChoiceness() {
        return choiceness;
    }

    public void setChoiceness(String choiceness) {
        this.choiceness = choiceness;
    }

    public String getPrintFoot() {
        return printFoot;
    }

    public void setPrintFoot(String printFoot) {
        this.printFoot = printFoot;
    }

    public String getRewardTopicName() {
        return rewardTopicName;
    }

    public void setRewardTopicName(String rewardTopicName) {
        this.rewardTopicName = rewardTopicName;
    }

    public String getRewardTopicId() {
        return rewardTopicId;
    }

    public void setRewardTopicId(String rewardTopicId) {
        this.rewardTopicId = rewardTopicId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getGeographic() {
        return geographic;
    }

    public void setGeographic(String geographic) {
        this.geographic = geographic;
    }

    public String getLongitudeU() {
        return longitudeU;
    }

    public void setLongitudeU(String longitudeU) {
        this.longitudeU = longitudeU;
    }

    public String getLatitudeU() {
        return latitudeU;
    }

    public void setLatitudeU(String latitudeU) {
        this.latitudeU = latitudeU;
    }

    public String getGeographicU() {
        return geographicU;
    }

    public void setGeographicU(String geographicU) {
        this.geographicU = geographicU;
    }

    public String getIsTopicRecommend() {
        return isTopicRecommend;
    }

    public void setIsTopicRecommend(String isTopicRecommend) {
        this.isTopicRecommend = isTopicRecommend;
    }

    public int getCollectionFlag() {
        return collectionFlag;
    }

    public void setCollectionFlag(int collectionFlag) {
        this.collectionFlag = collectionFlag;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    /**
     * Returns the field itself, not a copy, so changes made through the returned list affect this
     * bean.
     */
    public List<NoveltyImageBean> getImageBeanList() {
        return imageBeanList;
    }

    /**
     * Keeps the caller's list reference; null is allowed and is parcelled as null.
     */
    public void setImageBeanList(List<NoveltyImageBean> imageBeanList) {
        this.imageBeanList = imageBeanList;
    }

    /**
     * Two beans are the same post when both carry a uuid and the uuids match (so a post sent from
     * this device matches its copy from the server), or, when neither carries one, when their
     * novelty ids match.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference is always equal, even when no ids are set.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, and it lets a subclass instance compare equal to a plain
        // one.
        if (!(o instanceof NoveltyTableBean)) {
            return false;
        }
        NoveltyTableBean other = (NoveltyTableBean) o;
        // An empty uuid counts as missing, like null.
        boolean hasUuid = uuid != null && uuid.length() > 0;
        boolean otherHasUuid = other.uuid != null && other.uuid.length() > 0;
        // If only one side has a uuid the beans differ even when their noveltyIds match: uuid "a"
        // with noveltyId "7", compared with no uuid and noveltyId "7", gives false.
        if (hasUuid || otherHasUuid) {
            return hasUuid && otherHasUuid && uuid.equals(other.uuid);
        }
        // With no uuid on either side, two null noveltyIds count as equal, so two beans lacking
        // both ids match each other.
        return noveltyId == null ? other.noveltyId == null : noveltyId.equals(other.noveltyId);
    }

    @Override
    public int hashCode() {
        // Hashing follows equals: a bean with a non-empty uuid hashes by it, and only beans
        // without one hash by noveltyId, so equal beans always share a hash.
        if (uuid != null && uuid.length() > 0) {
            return uuid.hashCode();
        }
        // A null noveltyId hashes to 0, which matches the case where two null ids are equal.
        return noveltyId == null ? 0 : noveltyId.hashCode();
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
        // Fields follow the declaration order, and the Parcel constructor reads the same sequence,
        // so a new field has to be added at the same place in both methods.
        dest.writeString(this.noveltyId);
        dest.writeString(this.beanType);
        dest.writeString(this.sendState);
        dest.writeString(this.uuid);
        dest.writeString(this.userId);
        dest.writeString(this.userNickName);
        dest.writeString(this.userHeadUrl);
        dest.writeString(this.userType);
        dest.writeString(this.userRemarkName);
        dest.writeString(this.userClassify);
        dest.writeString(this.priType);
        dest.writeString(this.priUserIds);
        dest.writeString(this.publishType);
        dest.writeString(this.publishTime);
        dest.writeString(this.publishMessage);
        dest.writeString(this.freshContent);
        dest.writeString(this.contentType);
        dest.writeString(this.noveltyFlag);
        dest.writeString(this.fabulousNum);
        dest.writeString(this.commentNum);
        dest.writeString(this.hotTip);
        dest.writeString(this.viewNumber);
        dest.writeString(this.choiceness);
        dest.writeString(this.printFoot);
        dest.writeString(this.rewardTopicName);
        dest.writeString(this.rewardTopicId);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.geographic);
        dest.writeString(this.longitudeU);
        dest.writeString(this.latitudeU);
        dest.writeString(this.geographicU);
        dest.writeString(this.isTopicRecommend);
        // The two ints go after the strings and before the image list, matching the reads below.
        dest.writeInt(this.collectionFlag);
        dest.writeInt(this.collectNum);
        // writeTypedList writes the count and then each image through its own writeToParcel; a
        // null list is written as a marker and is read back as null, not as an empty list.
        dest.writeTypedList(this.imageBeanList);
    }

    protected NoveltyTableBean(Parcel in) {
        // Byte 0 means a null id with no long after it; for id 42 the stream holds 1 and then 42.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.noveltyId = in.readString();
        this.beanType = in.readString();
        this.sendState = in.readString();
        this.uuid = in.readString();
        this.userId = in.readString();
        this.userNickName = in.readString();
        this.userHeadUrl = in.readString();
        this.userType = in.readString();
        this.userRemarkName = in.readString();
        this.userClassify = in.readString();
        this.priType = in.readString();
        this.priUserIds = in.readString();
        this.publishType = in.readString();
        this.publishTime = in.readString();
        this.publishMessage = in.readString();
        this.freshContent = in.readString();
        this.contentType = in.readString();
        this.noveltyFlag = in.readString();
        this.fabulousNum = in.readString();
        this.commentNum = in.readString();
        this.hotTip = in.readString();
        this.viewNumber = in.readString();
        this.choiceness = in.readString();
        this.printFoot = in.readString();
        this.rewardTopicName = in.readString();
        this.rewardTopicId = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.geographic = in.readString();
        this.longitudeU = in.readString();
        this.latitudeU = in.readString();
        this.geographicU = in.readString();
        this.isTopicRecommend = in.readString();
        this.collectionFlag = in.readInt();
        this.collectNum = in.readInt();
        // createTypedArrayList rebuilds each image through NoveltyImageBean.CREATOR, so
        // NoveltyImageBean has to stay Parcelable with that creator.
        this.imageBeanList = in.createTypedArrayList(NoveltyImageBean.CREATOR);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild beans from a Parcel,
     * including beans inside typed lists and bundles.
     */
    public static final Parcelable.Creator<NoveltyTableBean> CREATOR = new Parcelable.Creator<NoveltyTableBean>() {
        @Override
        public NoveltyTableBean createFromParcel(Parcel source) {
            return new NoveltyTableBean(source);
        }

        @Override
        public NoveltyTableBean[] newArray(int size) {
            return new NoveltyTableBean[size];
        }
    };
}
