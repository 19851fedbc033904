/*
 * Parcelable tag entry holding content, a count kept as text, a label id and a list of
 * NoveltyTableBean items. The list travels in the same parcel after the three strings, through
 * writeTypedList and createTypedArrayList.
 */
package com.velrivex.youyu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

import java.util.List;

public class TaTagBean implements Parcelable {
    private String content;
    private String freshCount;
    private String labelId;
    private List<NoveltyTableBean> noveltyTableBeanList;

    public TaTagBean() {
    }

    protected TaTagBean(Parcel in) {
        content = in.readString();
        freshCount = in.readString();
        labelId = in.readString();
        // createTypedArrayList builds each element with NoveltyTableBean.CREATOR and returns null
        // when a null list was written, so a bean sent with no list arrives with null rather than
        // an empty list.
        noveltyTableBeanList = in.createTypedArrayList(NoveltyTableBean.CREATOR);
    }

    /**
     * createFromParcel and newArray only wrap the Parcel constructor and an array allocation.
     */
    public static final Creator<TaTagBean> CREATOR = new Creator<TaTagBean>() {
        @Override
        public TaTagBean createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public TaTagBean[] newArray(int size) {
            return newBeanArray(size);
        }

        public TaTagBean readBean(Parcel parcel) {
            return new TaTagBean(parcel);
        }

        public TaTagBean[] newBeanArray(int size) {
            return new TaTagBean[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFreshCount() {
        return freshCount;
    }

    public void setFreshCount(String freshCount) {
        this.freshCount = freshCount;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public List<NoveltyTableBean> getNoveltyTableBeanList() {
        return noveltyTableBeanList;
    }

    public void setNoveltyTableBeanList(List<NoveltyTableBean> noveltyTableBeanList) {
        this.noveltyTableBeanList = noveltyTableBeanList;
    }

    @Override
    public String toString() {
        // Leaves out the novelty list, so log output shows only the three strings.
        return "TaTagBean{" +
                "content='" + content + '\'' +
                ", freshCount='" + freshCount + '\'' +
                ", labelId='" + labelId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: content, freshCount, labelId, then the typed
        // list.
        dest.writeString(this.content);
        dest.writeString(this.freshCount);
        dest.writeString(this.labelId);
        dest.writeTypedList(this.noveltyTableBeanList);
    }
}
