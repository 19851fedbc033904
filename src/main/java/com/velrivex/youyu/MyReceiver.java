/*
 * Reacts to three broadcast actions. A crash message is logged and then pushed to the error
 * reporter on a pool thread. A new incoming instant message may raise a notification, and
 * cancelAll clears all notifications. For messages, a stored timestamp decides whether the
 * notification is marked first, and preference flags plus the sender choose whether it opens the
 * one-to-one chat screen or the navigation screen.
 */
package com.velrivex.youyu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrivex.youyu.api.ErrorReporter;
import com.velrivex.youyu.app.im.activity.P2PChatActivity;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ThreadPoolUtil;
import com.velrivex.youyu.lib.util.notification.NotificationSender;
import com.velrivex.youyu.main.NavigationActivity;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("Crash_App_Message".equals(action)) {
            String message = intent.getStringExtra("message");
            LogUtils.log(null, message);
            // Reporting is handed to the thread pool so onReceive does not wait on it.
            ThreadPoolUtil.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ErrorReporter.pushErrorMsg(message);
                }
            });
        } else if ("RECEIVER_NEW_MESSAGE".equals(action)) {

            IMMessage message = (IMMessage) intent.getSerializableExtra("message");

            boolean isFirst = false;
            long firstTime;
            // isFirst is true only when more than 2000 ms have passed since the stored time, and
            // the time is rewritten only then. Messages at 0, 1500 and 2500 ms mark the first and
            // the third, because the window runs from the last stored time. This check runs before
            // the null check, so a broadcast without a message still refreshes the time.
            firstTime = PreferenceUtils.getLong2(context, "firstTime_time");
            //距上次记录超过2秒时才更新记录时间
            if (System.currentTimeMillis() - firstTime > 2000) {
                isFirst = true;
                PreferenceUtils.putLong2(context, "firstTime_time", System.currentTimeMillis());
            }

            if (message == null) {
                return;
            }

            //只在开启通知时提醒收到的消息
            if (!PreferenceUtils.getBoolean2(context, "is_show_notice") || message.getDirect() != MsgDirectionEnum.In) {
                return;
            }

            // The chat screen is targeted only when the chat flag is set and the sender matches
            // the stored chat partner id; every other case opens NavigationActivity. Audio
            // messages show a fixed voice label instead of their content.
            if (PreferenceUtils.getBoolean2(context, "isP2PChat")) {
                if (message.getFromAccount().equals(PreferenceUtils.getString3(context, "ChatUserId"))) {//判断当前收到消息是否是单聊中的好友发来的
                    if (message.getMsgType() == MsgTypeEnum.audio) {
                        NotificationSender.showNotification(context, "超赞", "[语音]", "您收到了一条新消息", R.mipmap.fab_icon, P2PChatActivity.class, isFirst);
                    } else {
                        NotificationSender.showNotification(context, "超赞", message.getContent(), "您收到了一条新消息", R.mipmap.fab_icon, P2PChatActivity.class, isFirst);
                    }
                } else {
                    if (message.getMsgType() == MsgTypeEnum.audio) {
                        NotificationSender.showNotification(context, "超赞", "[语音]", "您收到了一条新消息", R.mipmap.fab_icon, NavigationActivity.class, isFirst);
                    } else {
                        NotificationSender.showNotification(context, "超赞", message.getContent(), "您收到了一条新消息", R.mipmap.fab_icon, NavigationActivity.class, isFirst);
                    }
                }
            } else {
                if (message.getMsgType() == MsgTypeEnum.audio) {
                    NotificationSender.showNotification(context, "超赞", "[语音]", "您收到了一条新消息", R.mipmap.fab_icon, NavigationActivity.class, isFirst);
                } else {
                    NotificationSender.showNotification(context, "超赞", message.getContent(), "您收到了一条新消息", R.mipmap.fab_icon, NavigationActivity.class, isFirst);
                }
            }

        } else if ("cancelAll".equals(action)) {
            NotificationSender.cancelAll();
        }
    }
}
