package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK's message attachment. toJson(true) is the form the in-process
 * cloud carries to the receiver of a custom message, where the registered MsgAttachmentParser
 * turns it back into an attachment; toJson(false) is the form kept on the sender's side.
 */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
