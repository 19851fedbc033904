package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the NetEase IM SDK's session types: one-to-one chats and system sessions.
 */
public enum SessionTypeEnum {
    P2P, System
}
