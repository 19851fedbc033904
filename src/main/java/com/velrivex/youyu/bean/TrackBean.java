/*
 * Parcelable record with id, name, address, area, description, business time, phone and reason
 * text, coordinates, a collect count and flag, two string lists, and cost and distance.
 * writeToParcel and the Parcel constructor share one order that differs from the field
 * declarations, and that shared order is the parcel format. It runs trackId, image list, strings,
 * classify list, coordinates, count, freshness, the flag as a byte, then cost and distance.
 */
package com.velrivex.youyu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TrackBean implements Parcelable {
    /**
     * createFromParcel reaches the protected Parcel constructor through readBean, and newArray
     * returns an array of nulls.
     */
    public static final Creator<TrackBean> CREATOR = new Creator<TrackBean>() {
        @Override
        public TrackBean createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public TrackBean[] newArray(int size) {
            return newBeanArray(size);
        }

        public TrackBean readBean(Parcel parcel) {
            return new TrackBean(parcel);
        }

        public TrackBean[] newBeanArray(int size) {
            return new TrackBean[size];
        }
    };

    private String coverImage;
    private String address;
    private String areaName;
    private String freshness;
    private String name;
    private String description;
    private String businessTime;
    private String contactPhone;
    private String trackId;
    private String praiseReason;
    private double latitude;
    private double longitude;
    private int collectNum;
    private boolean collect;
    private List<String> coverImgUrl;
    private List<String> classifyName;

    /**
     * cost and distance start at 0 and are written last, so a bean never given them still parcels
     * as 0.0.
     */
    private double cost = 0;

    private double distance = 0;

    public TrackBean() {
    }

    protected TrackBean(Parcel in) {
        trackId = in.readString();
        // createStringArrayList returns null when a null list was written, so a missing image list
        // stays null after the round trip.
        coverImgUrl = in.createStringArrayList();
        coverImage = in.readString();
        address = in.readString();
        areaName = in.readString();
        name = in.readString();
        description = in.readString();
        businessTime = in.readString();
        contactPhone = in.readString();
        praiseReason = in.readString();
        classifyName = in.createStringArrayList();
        latitude = in.readDouble();
        longitude = in.readDouble();
        collectNum = in.readInt();
        freshness = in.readString();
        // The flag is carried as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        collect = in.readByte() != 0;

        // These two reads come last because writeToParcel writes cost and distance last; adding a
        // field on only one side would shift every value after it.
        cost = in.readDouble();
        distance = in.readDouble();
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public List<String> getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(List<String> coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getPraiseReason() {
        return praiseReason;
    }

    public void setPraiseReason(String praiseReason) {
        this.praiseReason = praiseReason;
    }

    public List<String> getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(List<String> classifyName) {
        this.classifyName = classifyName;
    }

    /**
     * The accessor names differ from the field: getFreshNum and setFreshNum read and write the
     * freshness string.
     */
    public String getFreshNum() {
        return freshness;
    }

    public void setFreshNum(String freshness) {
        this.freshness = freshness;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trackId);
        // writeStringList pairs with createStringArrayList in the constructor, at the same
        // position in the order.
        dest.writeStringList(this.coverImgUrl);
        dest.writeString(this.coverImage);
        dest.writeString(this.address);
        dest.writeString(this.areaName);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.businessTime);
        dest.writeString(this.contactPhone);
        dest.writeString(this.praiseReason);
        dest.writeStringList(this.classifyName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.collectNum);
        dest.writeString(this.freshness);
        // Mirrors the readByte in the constructor: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (collect ? 1 : 0));

        dest.writeDouble(this.cost);
        dest.writeDouble(this.distance);
    }

}
