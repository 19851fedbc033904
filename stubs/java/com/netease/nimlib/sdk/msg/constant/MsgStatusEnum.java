package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK's message status: sending until the in-process cloud has taken
 * the message, then success, or fail when it could not be sent.
 */
public enum MsgStatusEnum {
    sending, success, fail
}
