package com.velrivex.youyu.app.im.notice;

/**
 * Kept in the single chat slot of ImListenerHolder; setting a new one replaces it.
 */
public interface ChatListener {
    void onUnreadChanged(int unreadCount);

    void onSendingChanged(boolean isSending);
}
