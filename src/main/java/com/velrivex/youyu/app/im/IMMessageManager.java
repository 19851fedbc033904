/*
 * Each public request becomes an android.os.Message whose what code picks the service action: 1
 * text, 2 image path, 6 sticker, 4 history, 30 open chat, 7 voice control. send binds to the
 * service lazily on the first request that finds it unbound and queues requests until
 * onServiceConnected. Once connected, the queue is flushed in order through deliver. Notice
 * queries bypass the service and read the NoticeMessageProvider database, found through ARouter,
 * on the calling thread.
 */
package com.velrivex.youyu.app.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.im.service.SendIMConnectService;
import com.velrivex.youyu.lib.data.provider.NoticeMessageProvider;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of SendIMConnectService: every IM request goes to the bound service as a Message (its
 * "what" codes), with replyTo set; a reply of type 1 (a message just sent) is handed to the
 * registered MessageCallback on the main thread. Requests made before the service is connected
 * are queued and sent on connection. Also reads the stored notices for the message tab.
 */
public class IMMessageManager {

    private static IMMessageManager instance = null;

    /**
     * Null until the service connects and again after it disconnects; read and written under the
     * instance lock, like binding and pending.
     */
    private Messenger serviceMessenger;
    /**
     * True from the bind request until onServiceConnected, so requests made meanwhile only queue
     * instead of binding a second time.
     */
    private boolean binding = false;
    /**
     * Requests made while unbound, sent in the order they were added once the connection arrives.
     */
    private final List<Message> pending = new ArrayList<>();

    /**
     * Built on the main looper, so the callbacks run on the UI thread whichever thread delivers
     * the reply.
     */
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Replies without a type read as -1; only type 1 is handled, every other reply is
            // ignored here.
            if (data != null && data.getInt("type", -1) == 1) {
                IMMessage message = (IMMessage) data.getSerializable("replyMessage");
                MessageCallback callback = IMCallbackHub.getInstance().getMessageCallback();
                if (message != null && callback != null) {
                    // A message whose status is fail goes to onMessageFailed; every other status
                    // goes to onMessageReceived.
                    if (message.getStatus() == MsgStatusEnum.fail) {
                        callback.onMessageFailed(message);
                    } else {
                        callback.onMessageReceived(message);
                    }
                }
            }
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            List<Message> queued;
            synchronized (IMMessageManager.this) {
                binding = false;
                // A null binder leaves serviceMessenger null, so deliver drops every queued
                // message.
                serviceMessenger = service != null ? new Messenger(service) : null;
                // The queue is copied and emptied under the lock but sent after leaving it, so new
                // requests are not held up while the queued ones go out.
                queued = new ArrayList<>(pending);
                pending.clear();
            }
            for (Message message : queued) {
                deliver(message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (IMMessageManager.this) {
                // binding is already false at this point, so the next send queues its request and
                // calls bindService again.
                serviceMessenger = null;
            }
        }
    };

    private IMMessageManager() {
    }

    public static IMMessageManager getInstance() {
        if (instance == null) {
            synchronized (IMMessageManager.class) {
                if (instance == null) {
                    instance = new IMMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * 发送文本消息
     */
    public void sendTextMessage(String otherYxId, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("otherYxId", otherYxId);
        bundle.putString("textMessage", text);
        send(1, bundle);
    }

    /**
     * 发送图片消息（本地图片路径）
     */
    public void sendCustomMessage(String otherYxId, String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putString("otherYxId", otherYxId);
        bundle.putString("imagePath", imagePath);
        send(2, bundle);
    }

    /**
     * 发送贴纸消息：stickerPath 为 "sticker/<catalog>/<chartlet>.png"
     */
    public void sendImageMessage(String otherYxId, String stickerPath) {
        if (stickerPath == null) {
            return;
        }
        // "sticker/c/x1.png" splits into [sticker, c, x1.png], giving catalog "c" and chartlet
        // "x1"; a path with fewer than two segments sends nothing.
        String[] parts = stickerPath.split("/");
        if (parts.length < 2) {
            return;
        }
        String chartlet = parts[parts.length - 1];
        // Only a ".png" ending is stripped; any other extension stays part of the chartlet name.
        if (chartlet.endsWith(".png")) {
            chartlet = chartlet.substring(0, chartlet.length() - 4);
        }
        Bundle bundle = new Bundle();
        bundle.putString("otherYxId", otherYxId);
        bundle.putString("catalog", parts[parts.length - 2]);
        bundle.putString("chartLet", chartlet);
        send(6, bundle);
    }

    /**
     * 查询本地历史消息（direction 0 更早的，其他更新的）；结果经 MessageCallback 返回
     */
    public void updateMessageState(IMMessage anchor, int direction, int limit, boolean includeBound) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("imMessage", anchor);
        bundle.putInt("type", direction);
        bundle.putInt("limit", limit);
        bundle.putBoolean("flag", includeBound);
        send(4, bundle);
    }

    /**
     * 打开与某人的单聊（先查最近会话中的最后一条消息）
     */
    public void sendCardMessage(String otherId, String otherYxId, String otherName, String otherImage, String otherType,
                                String myUserId, String myHeadUrl, String myType, String myYunXinId) {
        Bundle bundle = new Bundle();
        bundle.putString("otherId", otherId);
        bundle.putString("otherYxId", otherYxId);
        bundle.putString("otherName", otherName);
        bundle.putString("otherImage", otherImage);
        bundle.putString("otherType", otherType);
        bundle.putString("myUserId", myUserId);
        bundle.putString("myHeadUrl", myHeadUrl);
        bundle.putString("myType", myType);
        bundle.putString("myYunXinId", myYunXinId);
        send(30, bundle);
    }

    /**
     * 录音控制：status 0 开始，2 松开发送，1 取消
     */
    public void markSessionRead(String otherYxId, int status) {
        Bundle bundle = new Bundle();
        bundle.putString("otherYxId", otherYxId);
        bundle.putInt("type", status);
        send(7, bundle);
    }

    /**
     * 通知消息（除点赞、评论、回复、关注外的类型；type 为 "1" 时只取点赞），每页 20 条。阻塞调用。
     */
    public List<NoticeMessageBean> loadNotices(Context context, String type, int page) {
        NoticeMessageProvider provider = openNotices(context);
        // Null when the context is null or nothing is registered under the route, so callers must
        // handle null as well as an empty list.
        return provider == null ? null : provider.queryPage(receiveId(context), type, page);
    }

    /**
     * 某一类型的通知消息，每页 20 条。阻塞调用。
     */
    public List<NoticeMessageBean> loadMoreNotices(Context context, String type, int page) {
        NoticeMessageProvider provider = openNotices(context);
        return provider == null ? null : provider.queryPageByType(receiveId(context), type, page);
    }

    /**
     * The account the notices are filed under, as CustomNotificationReceiver stores them.
     */
    private String receiveId(Context context) {
        // A logged-in user's notices are filed under their userId; otherwise under the fixed key
        // "circle_t".
        if (PreferenceUtils.getBoolean2(context, "checkIsLogin")) {
            return PreferenceUtils.getString3(context, "userId");
        }
        return "circle_t";
    }

    private NoticeMessageProvider openNotices(Context context) {
        if (context == null) {
            return null;
        }
        NoticeMessageProvider provider = (NoticeMessageProvider) ARouter.getInstance()
                .build("/data/NoticeMessageBeanService").navigation();
        if (provider != null) {
            // The database is reopened on every query, keyed by the same receive id the query then
            // uses.
            provider.openDatabase(context, receiveId(context));
        }
        return provider;
    }

    private void send(int what, Bundle data) {
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = replyMessenger;
        Context context = null;
        synchronized (this) {
            if (serviceMessenger == null) {
                // The request is queued before the binding check, so even the request that starts
                // the bind is sent only from onServiceConnected.
                pending.add(message);
                if (binding) {
                    return;
                }
                context = ActivityTracker.getContext();
                // Without a tracked context the request stays queued with binding false; a later
                // send that finds a context binds and flushes it too.
                if (context == null) {
                    LogUtils.log(null, "IM服务尚未绑定");
                    return;
                }
                binding = true;
            }
        }
        if (context != null) {
            // Binds through the application context, so the binding does not depend on the
            // activity that made the request.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // When bindService returns false, binding is reset but the request stays in pending
            // until a later send binds successfully.
            if (!app.bindService(new Intent(app, SendIMConnectService.class), connection, Context.BIND_AUTO_CREATE)) {
                synchronized (this) {
                    binding = false;
                }
            }
            return;
        }
        // Reached only when serviceMessenger was set inside the lock above.
        deliver(message);
    }

    private void deliver(Message message) {
        Messenger messenger;
        synchronized (this) {
            messenger = serviceMessenger;
        }
        // Covers a disconnect between the check in send and this read; the message is then
        // dropped.
        if (messenger == null) {
            return;
        }
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
