/*
 * Single-method listener kept in IMCallbackHub's messagesListener slot, so each batch reaches one
 * receiver only.
 */
package com.velrivex.youyu.app.im;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Receives each batch of newly arrived IM messages (ImMessageDispatcher.dispatchMessages).
 */
public interface MessagesListener {
    void onMessagesReceived(List<IMMessage> messages);
}
