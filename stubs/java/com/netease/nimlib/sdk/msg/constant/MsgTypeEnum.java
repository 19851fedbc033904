package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK's message types (the ones this app builds and reads).
 */
public enum MsgTypeEnum {
    text, image, audio, custom
}
