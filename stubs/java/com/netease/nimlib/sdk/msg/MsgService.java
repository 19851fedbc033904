package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Stand-in for the NetEase IM SDK's message service, served by the in-process replacement
 * (com.netease.nimlib.NimCloud) for the logged-in account. Histories are returned oldest first.
 */
public interface MsgService {
    /** Sends (or sends again) a message built by MessageBuilder; fails with 1000 when logged out. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Tells the chat partner that every message up to this one has been read. */
    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message);

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                                         boolean includeAnchor);

    /** Older messages of the anchor's chat as the cloud keeps them, the anchor excluded. */
    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    void deleteRecentContact(RecentContact recent);
}
