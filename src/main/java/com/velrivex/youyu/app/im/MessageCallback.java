/*
 * Contract of the chat screen's listener, stored in IMCallbackHub's messageCallback slot, so only
 * one screen receives these calls at a time. IMMessageManager's reply handler calls only
 * onMessageReceived and onMessageFailed, for type 1 replies on the main thread; the other methods
 * are called from elsewhere.
 */
package com.velrivex.youyu.app.im;

import com.velrivex.youyu.app.im.bean.MDMessageReceipt;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks of the chat screen for its own messages, fed by ImMessageDispatcher and IMMessageManager.
 */
public interface MessageCallback {
    /**
     * A new message of mine to show (a sent text, image, sticker or voice clip).
     */
    void onMessageReceived(IMMessage message);

    void onReceiptsReceived(List<MDMessageReceipt> receipts);

    /**
     * The status (or attachment) of a message already shown has changed.
     */
    void onMessageSent(IMMessage message);

    /**
     * A page of history, oldest first.
     */
    void onMessagesReceived(ArrayList<IMMessage> messages);

    /**
     * A new message of mine that could not be sent.
     */
    void onMessageFailed(IMMessage message);

    /**
     * An error code of a failed send (7101: blacklisted by the other side).
     */
    void onUnreadCountChanged(int code);
}
