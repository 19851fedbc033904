package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK's message. Built by MessageBuilder, carried by the in-process
 * replacement; serializable, so it can travel in Bundles and Intents.
 */
public interface IMMessage extends Serializable {
    /** The other party of a one-to-one chat, seen from the account holding the message. */
    String getSessionId();

    String getUuid();

    String getFromAccount();

    MsgDirectionEnum getDirect();

    void setDirect(MsgDirectionEnum direct);

    MsgTypeEnum getMsgType();

    MsgAttachment getAttachment();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    AttachStatusEnum getAttachStatus();

    long getTime();

    String getContent();

    void setContent(String content);

    void setPushContent(String pushContent);
}
