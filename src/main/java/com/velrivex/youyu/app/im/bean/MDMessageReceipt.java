/*
 * Holds a receipt that pairs a session id with a time and can be passed through a Parcel as a
 * string followed by a long. Only the constructor sets the fields, so a receipt cannot change
 * after it is built.
 */
package com.velrivex.youyu.app.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MDMessageReceipt implements Parcelable {
    public static final Creator<MDMessageReceipt> CREATOR = new Creator<MDMessageReceipt>() {
        @Override
        public MDMessageReceipt createFromParcel(Parcel in) {
            // Reads the string and then the long, the order writeToParcel uses, and builds the
            // receipt through the public constructor.
            String sessionId = in.readString();
            long time = in.readLong();
            return new MDMessageReceipt(sessionId, time);
        }

        @Override
        public MDMessageReceipt[] newArray(int size) {
            return new MDMessageReceipt[size];
        }
    };
    private String sessionId;
    private long time;

    public MDMessageReceipt(String sessionId, long time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeLong(time);
    }
}
