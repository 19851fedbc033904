/*
 * Forwards IM SDK results to the listeners held by IMCallbackHub. The hub is looked up on every
 * call, so a listener registered later is still reached. Each dispatch method checks its target
 * listener for null, and all but dispatchError also check their input. When a check fails the
 * method does nothing, so events raised before a listener is registered are dropped, not queued.
 * Receipts are converted to MDMessageReceipt before delivery, and history pages are copied into a
 * fresh list.
 */
package com.velrivex.youyu.app.im.service;

import android.annotation.SuppressLint;

import com.velrivex.youyu.app.im.IMCallbackHub;
import com.velrivex.youyu.app.im.bean.MDMessageReceipt;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息调度类
 */
public class ImMessageDispatcher {
    @SuppressLint("StaticFieldLeak")
    private static ImMessageDispatcher instance = null;

    private ImMessageDispatcher() {
    }

    /**
     * Lazily creates the single shared instance. The second null check inside the lock stops two
     * threads that both saw null from building two dispatchers.
     */
    public static ImMessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (ImMessageDispatcher.class) {
                if (instance == null) {
                    instance = new ImMessageDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 将获取的消息分发
     */
    public void dispatchMessages(List<IMMessage> messageList) {
        // Null and empty lists are dropped, so listeners never see an empty batch.
        if (messageList != null && messageList.size() > 0) {
            if (IMCallbackHub.getInstance().getMessagesListener() != null)
                IMCallbackHub.getInstance().getMessagesListener().onMessagesReceived(messageList);
        }
    }

    /**
     * 将单条消息分发
     */
    public void dispatchMessage(IMMessage message) {
        if (message != null) {
            if (IMCallbackHub.getInstance().getMessageCallback() != null)
                IMCallbackHub.getInstance().getMessageCallback().onMessageSent(message);
        }
    }

    /**
     * 将回执消息分发
     */
    public void dispatchReceipts(List<MessageReceipt> messageReceiptList) {
        if (messageReceiptList != null && messageReceiptList.size() > 0) {
            // Only the session id and time of each receipt are carried over. Three receipts yield
            // three MDMessageReceipt entries in the same order.
            List<MDMessageReceipt> receipts = new ArrayList<>();
            for (MessageReceipt receipt : messageReceiptList) {
                MDMessageReceipt mdMessageReceipt = new MDMessageReceipt(receipt.getSessionId(), receipt.getTime());
                receipts.add(mdMessageReceipt);
            }
            if (IMCallbackHub.getInstance().getMessageCallback() != null)
                IMCallbackHub.getInstance().getMessageCallback().onReceiptsReceived(receipts);
        }
    }

    /**
     * 将历史消息分发
     */
    public void dispatchHistory(List<IMMessage> messageList) {
        // An empty page is dropped here too, so the empty lists passed on a failed query never
        // reach the callback.
        if (messageList != null && messageList.size() > 0) {
            ArrayList<IMMessage> messagePageList = new ArrayList<>();
            for (IMMessage message : messageList) {
                messagePageList.add(message);
            }
            if (IMCallbackHub.getInstance().getMessageCallback() != null)
                IMCallbackHub.getInstance().getMessageCallback().onMessagesReceived(messagePageList);
        }
    }

    /**
     * 将状态改变消息分发
     */
    public void dispatchStatusChange(IMMessage message) {
        if (message != null) {
            if (IMCallbackHub.getInstance().getMessageCallback() != null)
                IMCallbackHub.getInstance().getMessageCallback().onMessageReceived(message);
        }
    }

    /**
     * 将错误码分发
     */
    public void dispatchError(int error) {
        // There is no input check here: every code, including zero, is passed to
        // onUnreadCountChanged of the message callback.
        if (IMCallbackHub.getInstance().getMessageCallback() != null)
            IMCallbackHub.getInstance().getMessageCallback().onUnreadCountChanged(error);
    }
}
