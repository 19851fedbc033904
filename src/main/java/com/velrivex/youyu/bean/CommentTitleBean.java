/*
 * Parcelable holder for a single title string. writeToParcel writes only the title, and the
 * CREATOR reads it back into a new bean, so that one field is carried between components.
 */
package com.velrivex.youyu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentTitleBean implements Parcelable {
    public static final Creator<CommentTitleBean> CREATOR = new Creator<CommentTitleBean>() {
        @Override
        public CommentTitleBean createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public CommentTitleBean[] newArray(int size) {
            return newBeanArray(size);
        }

        // Reads exactly the one string that writeToParcel writes; any added field must be written
        // and read in the same order in both places.
        public CommentTitleBean readBean(Parcel parcel) {
            CommentTitleBean bean = new CommentTitleBean();
            bean.title = parcel.readString();
            return bean;
        }

        // Returns an array of nulls sized for the framework to fill.
        public CommentTitleBean[] newBeanArray(int size) {
            return new CommentTitleBean[size];
        }
    };
    /**
     * 标题
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
    }

    @Override
    public String toString() {
        return "title = " + title;
    }
}
