package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK's message direction, seen from the account holding the message.
 */
public enum MsgDirectionEnum {
    Out, In
}
