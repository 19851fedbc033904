/*
 * Screens put their listeners here, and the IM dispatching code reads the slot each time it fires.
 * A screen that goes away has to set its slot back to null itself, or events keep reaching it.
 * Each setter overwrites a single field with no other state involved.
 */
package com.velrivex.youyu.app.im;

import com.velrivex.youyu.app.im.notice.NoticeListener;

/**
 * Process-wide holder of the IM listeners, one slot each; setting a slot replaces the previous
 * listener and null clears it. Getters can return null.
 */
public class IMCallbackHub {

    private static IMCallbackHub instance = null;
    private MessagesListener messagesListener;
    private MessageCallback messageCallback;
    private NoticeListener statusListener;

    private IMCallbackHub() {
    }

    /**
     * Takes the class lock only while the instance is still null; calls after creation return the
     * field without locking.
     */
    public static IMCallbackHub getInstance() {
        if (instance == null) {
            synchronized (IMCallbackHub.class) {
                if (instance == null) {
                    instance = new IMCallbackHub();
                }
            }
        }
        return instance;
    }

    public MessagesListener getMessagesListener() {
        return messagesListener;
    }

    public void setMessagesListener(MessagesListener messagesListener) {
        this.messagesListener = messagesListener;
    }

    public MessageCallback getMessageCallback() {
        return messageCallback;
    }

    public void setMessageCallback(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public NoticeListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(NoticeListener statusListener) {
        this.statusListener = statusListener;
    }
}
