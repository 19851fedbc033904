package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK's attachment transfer status: def before the file was carried,
 * transferred once the in-process cloud has carried it.
 */
public enum AttachStatusEnum {
    def, transferred
}
