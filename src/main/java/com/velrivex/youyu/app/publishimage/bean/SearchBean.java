/*
 * Carries one place between screens: fields are filled through setters, flattened into a Parcel by
 * writeToParcel and rebuilt through CREATOR and the Parcel constructor when an Intent or Bundle
 * delivers it. The two parcel methods must handle the ten strings in the same order, placeId first
 * and latitude last. A new field has to go in at the same position in both, or every later field
 * lands in the wrong slot.
 */
package com.velrivex.youyu.app.publishimage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place (printfoot) found by the place search, a map POI or one the user just created; it goes
 * back to the publish screen as the "bean" extra. All fields are strings, as the backend sends them.
 */
public class SearchBean implements Parcelable {
    /** 打卡地id */
    private String placeId = "";
    private String name = "";
    private String address = "";
    private String city = "";
    private String county = "";
    /** 分类 */
    private String classify = "";
    /** 人均消费 */
    private String cost = "";
    /**
     * Longitude and latitude are kept as text, so they have to be parsed before use as numbers.
     */
    private String coverImgUrl = "";
    private String longitude = "";
    private String latitude = "";

    /**
     * Leaves every field at its empty-string default, so a bean built this way never returns null;
     * a null passed to a setter is kept, and it is written and read back as null.
     */
    public SearchBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; parcelled strings carry no
     * names, so position alone decides which field a value fills.
     */
    protected SearchBean(Parcel in) {
        placeId = in.readString();
        name = in.readString();
        address = in.readString();
        city = in.readString();
        county = in.readString();
        classify = in.readString();
        cost = in.readString();
        coverImgUrl = in.readString();
        longitude = in.readString();
        latitude = in.readString();
    }

    /**
     * Parcelable requires this static field; the platform calls createFromParcel to rebuild a bean
     * and newArray when it needs a typed array of them.
     */
    public static final Creator<SearchBean> CREATOR = new Creator<SearchBean>() {
        @Override
        public SearchBean createFromParcel(Parcel in) {
            return new SearchBean(in);
        }

        @Override
        public SearchBean[] newArray(int size) {
            return new SearchBean[size];
        }
    };

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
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

    @Override
    public int describeContents() {
        // 0 because the bean holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeString(classify);
        dest.writeString(cost);
        dest.writeString(coverImgUrl);
        dest.writeString(longitude);
        dest.writeString(latitude);
    }
}
