package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK's parser of custom attachments (see MsgService
 * registerCustomAttachmentParser).
 */
public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
