/*
 * Connects the NIM SDK's message events to the app's dispatcher. Three observers are built once,
 * lazily, and kept in static fields, so registering and unregistering hand the SDK the very same
 * instances. Incoming message batches go to ImMessageDispatcher, notify the optional load listener
 * and raise a broadcast limited to this package. Status changes and read receipts reach the
 * dispatcher through filters. registerObservers also installs the custom attachment parser, which
 * unregisterObservers leaves in place.
 */
package com.velrivex.youyu.app.im.service;

import android.content.Context;
import android.content.Intent;

import com.velrivex.youyu.app.im.notice.ImListenerHolder;
import com.velrivex.youyu.app.im.view.express.sticker.AttachmentParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.List;

public class ImObserverRegistry {

    private static Observer<List<IMMessage>> messageObserver;

    private static Observer<IMMessage> statusObserver;

    private static Observer<List<MessageReceipt>> receiptObserver;

    /**
     * The Context given on the first call is captured by the message observer and kept in its
     * static field. Later calls that pass another Context do not replace it, because
     * initialization is skipped once all three fields are set.
     */
    private static void initObservers(final Context context) {

        messageObserver = new Observer<List<IMMessage>>() {

            @Override
            public void onEvent(List<IMMessage> imMessages) {
                //分发新消息
                ImMessageDispatcher.getInstance().dispatchMessages(imMessages);

                if (ImListenerHolder.getInstance().getLoadListener() != null) {
                    ImListenerHolder.getInstance().getLoadListener().onLoadComplete();
                }

                // Only the first message of a batch goes into the broadcast: a batch of three
                // yields one Intent carrying imMessages.get(0). setPackage limits delivery to
                // receivers inside this app.
                if (imMessages != null && imMessages.size() > 0) {
                    context.sendBroadcast(new Intent("RECEIVER_NEW_MESSAGE")
                            .setPackage(context.getPackageName())
                            .putExtra("message", imMessages.get(0)));
                }
            }
        };

        statusObserver = new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage imMessage) {
                //分发消息状态改变
                if (imMessage.getMsgType() == MsgTypeEnum.audio) {
                    if (imMessage.getAttachStatus() == AttachStatusEnum.transferred) {
                        ImMessageDispatcher.getInstance().dispatchMessage(imMessage);
                    }
                } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
                    if (imMessage.getAttachStatus() == AttachStatusEnum.transferred) {
                        ImMessageDispatcher.getInstance().dispatchMessage(imMessage);
                    }
                } else {
                    ImMessageDispatcher.getInstance().dispatchMessage(imMessage);
                }
            }
        };

        receiptObserver = new Observer<List<MessageReceipt>>() {
            @Override
            public void onEvent(List<MessageReceipt> messageReceipts) {

                if (messageReceipts != null && messageReceipts.size() > 0) {
                    ImMessageDispatcher.getInstance().dispatchReceipts(messageReceipts);
                }
            }
        };
    }

    public static void registerObservers(Context context) {
        // Creates all three observers if any is missing and otherwise reuses them, so the SDK sees
        // the same objects on every call.
        if (messageObserver == null || statusObserver == null || receiptObserver == null) {
            initObservers(context);
        }

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);

        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);

        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(receiptObserver, true);

        // A new AttachmentParser instance is registered on each call.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new AttachmentParser());
    }

    public static void unregisterObservers(Context context) {
        // Builds the observers even when unregister runs first, so the three SDK calls below never
        // receive null.
        if (messageObserver == null || statusObserver == null || receiptObserver == null) {
            initObservers(context);
        }
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);

        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);

        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(receiptObserver, false);
    }
}
