package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK's custom notification: a content string sent to an account
 * outside any chat. The in-process replacement hands it to the app as the broadcast
 * "&lt;package&gt;.ACTION.RECEIVE_CUSTOM_NOTIFICATION" (extra "com.netease.nim.EXTRA.BROADCAST_MSG").
 */
public class CustomNotification implements Serializable {

    private String sessionId;
    private String content;

    /** The sender's account. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
