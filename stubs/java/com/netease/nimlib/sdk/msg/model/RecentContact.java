package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/**
 * Stand-in for the NetEase IM SDK's recent contact: one chat of the logged-in account with its
 * latest message and unread count, as a snapshot taken when it was handed out.
 */
public interface RecentContact {
    String getContactId();

    String getRecentMessageId();

    int getUnreadCount();

    MsgTypeEnum getMsgType();

    String getContent();

    MsgAttachment getAttachment();

    long getTime();
}
