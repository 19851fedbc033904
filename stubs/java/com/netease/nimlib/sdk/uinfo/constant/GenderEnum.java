package com.netease.nimlib.sdk.uinfo.constant;

/**
 * Stand-in for the NetEase IM SDK's gender of a profile; the in-process cloud records none.
 */
public enum GenderEnum {
    UNKNOWN
}
