/*
 * Builds point-to-point messages through the NetEase NIM SDK and hands the outcomes to
 * ImMessageDispatcher. Each send method builds the message, starts sending and returns the same
 * IMMessage at once, before any callback runs. Only a failure code flows back, through
 * dispatchError. History queries, local or from the server, deliver their page through
 * dispatchHistory. recordAndSendAudio ties AudioRecordHelper's shared listener to sendAudioFile,
 * and queryRecentThenSend finds the latest message with a contact before opening a chat through
 * P2PChatRouter.
 */
package com.velrivex.youyu.app.im.service;

import com.velrivex.youyu.app.im.aduioplay.AudioRecordHelper;
import com.velrivex.youyu.app.im.notice.ImSessionHelper;
import com.velrivex.youyu.app.im.notice.P2PChatRouter;
import com.velrivex.youyu.app.im.view.express.sticker.StickerAttachment2;
import com.velrivex.youyu.lib.util.LogUtils;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息的类
 */
public class ImMessageSender {

    /**
     * 发送回执
     */
    public static void sendReceipt(String sessionId, IMMessage imMessage) {
        // Hands the receipt to MsgService with no callback attached, so its outcome is not
        // reported.
        NIMClient.getService(MsgService.class).sendMessageReceipt(sessionId, imMessage);
    }

    /**
     * 发送文本消息
     */
    public static IMMessage sendText(String sessionId, String message) {
        // Every builder in this class uses SessionTypeEnum.P2P, so sessionId is read as a single
        // contact's account.
        IMMessage imMessage = MessageBuilder.createTextMessage(sessionId,
                SessionTypeEnum.P2P, message);

        // Sending is asynchronous, so this method returns before any of the callbacks below run.
        NIMClient.getService(MsgService.class).sendMessage(imMessage, true)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object param) {
                        // Success is routed to the empty onSent, so nothing is dispatched. The
                        // cast to Void only fits the SDK's untyped callback.
                        onSent((Void) param);
                    }

                    public void onSent(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        // The SDK's failure code is the only outcome reported upward, through the
                        // dispatcher's error path.
                        ImMessageDispatcher.getInstance().dispatchError(code);
                    }

                    // Exceptions are swallowed, so a thrown send error produces no dispatch at
                    // all.
                    @Override
                    public void onException(Throwable exception) {
                    }
                });
        return imMessage;
    }

    /**
     * 发送图片消息
     *
     * @param message 图片文件路径
     */
    public static IMMessage sendImage(String sessionId, String message) {
        // message is a file path and is wrapped in a File; the last builder argument is left null.
        IMMessage imMessage = MessageBuilder.createImageMessage(sessionId,
                SessionTypeEnum.P2P, new File(message), null);

        NIMClient.getService(MsgService.class).sendMessage(imMessage, true)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object param) {
                        onSent((Void) param);
                    }

                    public void onSent(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        ImMessageDispatcher.getInstance().dispatchError(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
        return imMessage;
    }

    /**
     * 发送音频消息
     *
     * @param message 音频文件路径
     */
    public static IMMessage sendAudio(String sessionId, String message,int max) {
        // max is passed as the audio duration. The chat views divide it by 1000 and round up to
        // show seconds, so 4200 shows as 5.
        IMMessage imMessage = MessageBuilder.createAudioMessage(sessionId, SessionTypeEnum.P2P,
                new File(message), max);

        NIMClient.getService(MsgService.class).sendMessage(imMessage, true)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object param) {
                        onSent((Void) param);
                    }

                    public void onSent(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        ImMessageDispatcher.getInstance().dispatchError(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
        return imMessage;
    }

    /**
     * 发送音频消息
     *
     * @param message 音频文件
     */
    public static IMMessage sendAudioFile(String sessionId, File message,long max) {
        // Same as sendAudio, but takes the File directly and a long duration. recordAndSendAudio
        // feeds it the recorder's file and length.
        IMMessage imMessage = MessageBuilder.createAudioMessage(sessionId, SessionTypeEnum.P2P,
                message, max);

        NIMClient.getService(MsgService.class).sendMessage(imMessage, true)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object param) {
                        onSent((Void) param);
                    }

                    public void onSent(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        ImMessageDispatcher.getInstance().dispatchError(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
        return imMessage;
    }

    /**
     * 查询本地消息历史
     *
     * @param direction 0 查询更早的消息，其他值查询更新的消息
     */
    public static void queryHistory(IMMessage message, int direction, int max,boolean includeBound) {
        InvocationFuture<List<IMMessage>> messageFuture;
        // Direction 0 reads older messages; any other value, such as 1 or -1, reads newer ones.
        // message is the anchor in both cases.
        if (direction == 0) {
            messageFuture = NIMClient.getService(MsgService.class).queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, max, includeBound);
        } else {
            messageFuture = NIMClient.getService(MsgService.class).queryMessageListEx(message, QueryDirectionEnum.QUERY_NEW, max, includeBound);
        }
        // The null check only guards attaching the callback. When no future is returned, nothing
        // is dispatched.
        if (messageFuture != null)
            messageFuture.setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object param) {
                    // The raw list is cast, unchecked, to IMMessage entries before it is
                    // dispatched.
                    onHistory((List) param);
                }

                public void onHistory(List<IMMessage> param) {
                    // A non-empty page goes to the message callback's onMessagesReceived. An empty
                    // page is dropped by dispatchHistory, but the success log is written either
                    // way.
                    ImMessageDispatcher.getInstance().dispatchHistory(param);
                    LogUtils.log(null, "查询历史记录成功");
                }

                @Override
                public void onFailed(int code) {
                    LogUtils.log(null, "本地数据查询失败 code = " + code);
                    // An empty list is dispatched on failure, but dispatchHistory ignores empty
                    // lists, so the callback sees nothing for a failed query.
                    ImMessageDispatcher.getInstance().dispatchHistory(new ArrayList<IMMessage>());
                }

                @Override
                public void onException(Throwable exception) {
                    // Exceptions are only printed, and no dispatch follows.
                    exception.printStackTrace();
                }
            });
    }


    /**
     * 查询网络消息历史
     */
    public static void pullHistory(IMMessage message, int max, boolean desc) {
        InvocationFuture<List<IMMessage>> messageFuture;
        // Fetches from the server with message as the anchor and max as the page limit. The
        // results take the same dispatch path as local queries.
        messageFuture = NIMClient.getService(MsgService.class).pullMessageHistory(message,max, desc);
        if (messageFuture != null)
            messageFuture.setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object param) {
                    onHistory((List) param);
                }

                public void onHistory(List<IMMessage> param) {
                    ImMessageDispatcher.getInstance().dispatchHistory(param);
                }

                @Override
                public void onFailed(int code) {
                    LogUtils.log(null, "网络数据获取失败 code = " + code);
                    // As with local queries, this empty list is dropped by dispatchHistory, so a
                    // failed pull reaches no callback.
                    ImMessageDispatcher.getInstance().dispatchHistory(new ArrayList<IMMessage>());
                }

                @Override
                public void onException(Throwable exception) {
                    exception.printStackTrace();
                }
            });
    }


    /**
     * 发送贴纸消息
     */
    public static IMMessage sendSticker(String sessionId, String url, String contentType) {
        // The sticker's url and contentType travel in the custom attachment. Push text and content
        // are set to a fixed label, so the message has readable text besides the attachment.
        StickerAttachment2 attachment = new StickerAttachment2(url, contentType);

        // Built as a custom message that carries the attachment. Unlike the other senders, it is
        // sent with false as the second sendMessage argument.
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P,
                attachment);
        // 设置自定义消息推送内容
        message.setPushContent("[贴纸]");
        // 设置内容
        message.setContent("[贴纸]");
        // 发送消息，失败时分发错误码
        NIMClient.getService(MsgService.class).sendMessage(message, false)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object param) {
                        onSent((Void) param);
                    }

                    public void onSent(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        ImMessageDispatcher.getInstance().dispatchError(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
        return message;
    }

    /**
     * 设置录音监听，并按 action 开始(0)、完成(1)或取消(2)录音；录制成功后发送语音消息
     */
    public static void recordAndSendAudio(final String sessionId,int action) {
        // The listener is a static field of AudioRecordHelper, so every call replaces the previous
        // listener, even when action only cancels. The latest sessionId wins for any recording
        // still in progress.
        AudioRecordHelper.listener = new AudioRecordHelper.RecordListener() {
            @Override
            public void onRecordReady2() {
            }

            @Override
            public void onRecordStart2(File audioFile, RecordType recordType) {
            }

            @Override
            public void onRecordSuccess2(File audioFile, long audioLength, RecordType recordType) {
                if (audioFile != null) {
                    LogUtils.log(null, "录制成功");
                    // The recorded length is passed as the duration. The message is sent before
                    // its local path is set below.
                    IMMessage imMessage = sendAudioFile(sessionId, audioFile, audioLength);
                    AudioAttachment attachment = (AudioAttachment) imMessage.getAttachment();
                    if (attachment != null) {
                        // Setting the local absolute path lets the outgoing bubble play the clip
                        // from disk, because the view plays only when getPath is non-null.
                        attachment.setPath(audioFile.getAbsolutePath());
                    }
                    // The new outgoing message goes to the callback's onMessageReceived so the
                    // chat can show it.
                    ImMessageDispatcher.getInstance().dispatchStatusChange(imMessage);
                }
            }

            @Override
            public void onRecordFail2() {
                LogUtils.log(null, "录制失败");
            }

            @Override
            public void onRecordCancel2() {
                LogUtils.log(null, "取消录制");
            }

            @Override
            public void onRecordReachedMaxTime2(int maxTime) {
            }
        };
        // 0 starts recording, 1 completes it and 2 cancels it. Any other value only installs the
        // listener.
        if(action == 0)
            AudioRecordHelper.startRecord();
        else if(action == 1)
            AudioRecordHelper.completeRecord();
        else if(action == 2)
            AudioRecordHelper.cancelRecord();
    }

    /**
     * 查询最近会话中与 forwardId 的最近一条消息，然后交给 P2PChatRouter 处理
     */
    public static void queryRecentThenSend(final String sessionId, final String forwardId, final String nickname,final String avatar,final String content,final String reference,final String needJump,final String replace,final String replaceUrlImg) {
        // 查询最近联系人列表
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        // The result code and exception are ignored; only the list is used.
                        onRecentContacts(code, recents, exception);
                    }

                    public void onRecentContacts(int code, List<RecentContact> recentContactList, Throwable exception) {
                        // Stays null when no recent contact matches forwardId, in which case
                        // P2PChatRouter receives a null message.
                        IMMessage imMessage = null;
                        if (recentContactList != null && recentContactList.size() > 0) {
                            // The loop does not break, so if forwardId matched more than one
                            // entry, the last match would be used. forwardId must be non-null
                            // because equals is called on it.
                            for (RecentContact recentContact : recentContactList) {
                                if (forwardId.equals(recentContact.getContactId())) {
                                    imMessage = ImSessionHelper.queryMessageByUuid(recentContact.getRecentMessageId());
                                }
                            }
                        }

                        // The router is always called. Its argument order puts avatar and content
                        // before nickname.
                        P2PChatRouter.startP2PChat(sessionId, forwardId, avatar, content, nickname, imMessage, reference, needJump,replace,replaceUrlImg);
                    }
                });

    }
}
