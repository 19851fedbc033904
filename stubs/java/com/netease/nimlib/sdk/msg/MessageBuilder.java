package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.NimCloud;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Stand-in for the NetEase IM SDK's MessageBuilder: builds outgoing messages (status sending) of
 * the logged-in account for the in-process replacement to send.
 */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return NimCloud.newOutgoingMessage(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    /**
     * In this stub displayName is ignored; the NIM SDK keeps it with the image attachment as its
     * display name.
     */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               String displayName) {
        return NimCloud.newOutgoingMessage(sessionId, sessionType, MsgTypeEnum.image, "", new ImageAttachment(file));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               long duration) {
        return NimCloud.newOutgoingMessage(sessionId, sessionType, MsgTypeEnum.audio, "",
                new AudioAttachment(file, duration));
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType,
                                                MsgAttachment attachment) {
        return NimCloud.newOutgoingMessage(sessionId, sessionType, MsgTypeEnum.custom, "", attachment);
    }
}
