package com.netease.nimlib.sdk.media.record;

/**
 * Stand-in for the NetEase IM SDK's recording format.
 */
public enum RecordType {
    AAC(".aac");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    String getFileSuffix() {
        return fileSuffix;
    }
}
