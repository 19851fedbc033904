/*
 * Handles custom notifications that the NetEase NIM SDK broadcasts. It parses the JSON content,
 * plays the default notification sound at most once every two seconds, and then branches on
 * contentType. For type 5 it either clears the own-change flag or rebroadcasts PSW_CHANGED. Every
 * other type becomes a NoticeMessageBean that is stored through NoticeMessageDao under the current
 * account and reported to the IMCallbackHub and ImListenerHolder listeners; if the user has
 * notices on, it is also re-sent as a send_notice broadcast inside the app, with text that depends
 * on the type. parsePreferenceFlags turns the payload's preference bitmask into the on/off flags
 * that gate three of those broadcasts.
 */
package com.velrivex.youyu.app.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.velrivex.youyu.app.im.notice.ImListenerHolder;
import com.velrivex.youyu.app.im.IMCallbackHub;
import com.velrivex.youyu.lib.data.dao.NoticeMessageDao;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制化推送
 */

public class CustomNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action built from this app's package name is parsed, and its extra holds the
        // SDK's CustomNotification object under the SDK's key.
        if ((context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION").equals(intent.getAction())) {
            CustomNotification notification = (CustomNotification) intent
                    .getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");
            try {
                // Null content returns at once, and empty content fails the length check, so
                // neither case plays a sound or stores anything.
                if (null == notification.getContent()) return;
                if (notification.getContent().length() > 0) {
                    ErrorLog.logError("notification.getContent()=" + notification.getContent());
                    String customContentString = notification.getContent();
                    JSONObject jsonData = new JSONObject(customContentString);
                    // Stays -1 when the payload has no preference field, and parsePreferenceFlags
                    // then turns every gated notice on.
                    int preference = -1;
                    //两秒内只播放一次提示音
                    if (System.currentTimeMillis() - PreferenceUtils.getLong3(context, "firstTime_no", 0) > 2000) {
                        // The timestamp is saved before the sound plays, so a second notification
                        // within 2000 ms stays silent. The sound also plays before contentType is
                        // checked, so it plays for type 5 and for payloads that are then ignored.
                        PreferenceUtils.putLong2(context, "firstTime_no", System.currentTimeMillis());
                        //播放来通知
                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // getDefaultUri can return null when no default sound is set; both null
                        // checks leave the notification silent instead of failing.
                        Ringtone ringtone = uri != null ? RingtoneManager.getRingtone(context.getApplicationContext(), uri) : null;
                        if (ringtone != null) ringtone.play();
                    }
                    // Without contentType nothing is stored or broadcast, though the sound may
                    // already have played.
                    if (jsonData.isNull("contentType")) return;
                    int type = jsonData.getInt("contentType");
                    if (5 == type) { //修改密码
                        if (PreferenceUtils.getBoolean3(context, "isMyChangedPwd", false)) { //看一下是不是自己修改的
                            // The flag is one-shot. Clearing it means only the first type-5 notice
                            // after the flag was set is suppressed, and later ones broadcast
                            // PSW_CHANGED.
                            PreferenceUtils.putBoolean2(context, "isMyChangedPwd", false);
                        } else {
                            // A type-5 notice without msg sends nothing.
                            if (!jsonData.isNull("msg")) {
                                String msg = jsonData.getString("msg");
                                Intent intent1 = new Intent("PSW_CHANGED");
                                intent1.putExtra("msg", msg);
                                context.sendBroadcast(intent1);
                            }
                        }
                    } else {
                        NoticeMessageBean messageBean = new NoticeMessageBean();
                        messageBean.setId(null);
                        messageBean.setUserYXId(notification.getSessionId());
                        messageBean.setReadFlag("0");//未读
                        // Missing string fields become empty strings, and missing userType and
                        // pointType become 0, so these fields of the stored bean are never null.
                        if (!jsonData.isNull("name")) messageBean.setUserName(jsonData.getString("name"));
                        else messageBean.setUserName("");
                        if (!jsonData.isNull("freshId")) messageBean.setFreshId(jsonData.getString("freshId"));
                        else messageBean.setFreshId("");
                        // For type 9, a gatheringUrl, when present, replaces freshId, so the
                        // freshId field then carries that URL.
                        if (9 == type && !jsonData.isNull("gatheringUrl")) messageBean.setFreshId(jsonData.getString("gatheringUrl"));
                        if (!jsonData.isNull("userId")) messageBean.setUserId(jsonData.getString("userId"));
                        else messageBean.setUserId("");
                        if (!jsonData.isNull("userImg")) messageBean.setHeadPath(jsonData.getString("userImg"));
                        else messageBean.setHeadPath("");
                        if (!jsonData.isNull("freshImg")) messageBean.setFreshImagePath(jsonData.getString("freshImg"));
                        else messageBean.setFreshImagePath("");
                        // freshType starts as the numeric freshType in text form, for example 2
                        // becomes "2". The title branches below replace it for types 7, 9, 10, 11
                        // and 12 and for the fallback branch.
                        if (!jsonData.isNull("freshType")) messageBean.setFreshType(jsonData.getInt("freshType") + "");
                        else messageBean.setFreshType("");
                        if (!jsonData.isNull("preference")) preference = jsonData.getInt("preference");
                        if (!jsonData.isNull("userType")) messageBean.setUserType(jsonData.getInt("userType"));
                        else messageBean.setUserType(0);
                        // The time is read from a nested object, shaped like
                        // {"time":{"time":...}}. If either level is missing, the current time is
                        // used instead, and this value is also the key for the duplicate check
                        // below.
                        if (!jsonData.isNull("time")) {
                            JSONObject jsonObject = jsonData.getJSONObject("time");
                            if (!jsonObject.isNull("time")) {
                                messageBean.setTime(jsonObject.getLong("time"));
                            } else {
                                messageBean.setTime(System.currentTimeMillis());
                            }
                        } else {
                            messageBean.setTime(System.currentTimeMillis());
                        }
                        if (!jsonData.isNull("pointType")) messageBean.setPointType(jsonData.getInt("pointType"));
                        else messageBean.setPointType(0);
                        //复杂消息字段
                        if (!jsonData.isNull("data")) {
                            // Keeps the whole data object as JSON text; it is later forwarded as
                            // the DATA extra for types 7, 10 and 12.
                            JSONObject data = jsonData.getJSONObject("data");
                            messageBean.setShipData(data.toString());
                        } else messageBean.setShipData("");

                        messageBean.setType(type + "");
                        // Each type takes its content from its own source: 1, 4 and 6 store none,
                        // 2 uses commentContent, 3 and 9 use replyContent, 7 and 10 to 12 use msg
                        // with a default text, and any other type, such as 8, uses msg and title.
                        if (type == 1) {
                            messageBean.setContent("");
                        } else if (type == 2) {
                            if (!jsonData.isNull("commentContent")) messageBean.setContent(jsonData.getString("commentContent"));
                            else messageBean.setContent("");
                        } else if (type == 3 || type == 9) {
                            if (!jsonData.isNull("replyContent")) messageBean.setContent(jsonData.getString("replyContent"));
                            else messageBean.setContent("");
                            if (type == 9) {
                                // For type 9, freshType carries gatheringTitle instead of a
                                // number, and the cover image URL goes into specialImage. A
                                // coverImg without url leaves specialImage empty.
                                if (!jsonData.isNull("gatheringTitle")) messageBean.setFreshType(jsonData.getString("gatheringTitle"));
                                else messageBean.setFreshType("");
                                if (!jsonData.isNull("coverImg")) {
                                    JSONObject imgJson = jsonData.getJSONObject("coverImg");
                                    if (imgJson != null) {
                                        if (!imgJson.isNull("url")) messageBean.setSpecialImage(imgJson.getString("url"));
                                        else messageBean.setSpecialImage("");
                                    }
                                }
                            }
                        } else if (type == 4) {
                            messageBean.setContent("");
                        } else if (type == 6) {
                            messageBean.setContent("");
                        } else if (type == 7 || type == 10 || type == 11 || type == 12) {
                            if (!jsonData.isNull("msg")) messageBean.setContent(jsonData.getString("msg"));
                            else messageBean.setContent("系统消息");
                            if (!jsonData.isNull("title")) messageBean.setFreshType(jsonData.getString("title"));
                            else {
                                // With no title in the payload, each of these types gets a fixed
                                // label in freshType.
                                switch (type) {
                                    case 7:    //每日精选
                                        messageBean.setFreshType("每日精选");
                                        break;
                                    case 10:
                                        messageBean.setFreshType("签到提醒");
                                        break;
                                    case 11:
                                        messageBean.setFreshType("被设为精选");
                                        break;
                                    case 12:
                                        messageBean.setFreshType("话题内容更新");
                                        break;
                                }
                            }
                        } else {
                            if (!jsonData.isNull("msg")) messageBean.setContent(jsonData.getString("msg"));
                            else messageBean.setContent("");
                            if (!jsonData.isNull("title")) messageBean.setFreshType(jsonData.getString("title"));
                            else messageBean.setFreshType("");
                        }
                        String accId;
                        // Notices are stored under the logged-in userId, or under the fixed id
                        // circle_t when the user is not logged in. The same id is written as
                        // receiveId.
                        if (PreferenceUtils.getBoolean2(context, "checkIsLogin")) {
                            accId = PreferenceUtils.getString3(context, "userId");
                        } else {
                            accId = "circle_t";
                        }
                        messageBean.setReceiveId(accId);
                        // Every type except 8 is deduplicated by time: a notice whose timestamp is
                        // already stored is neither stored nor reported to listeners, although the
                        // send_notice step below still runs.
                        if (type != 8) {
                            // init must run with accId before exists or insert, so that both act
                            // on the store set up for that account.
                            NoticeMessageDao.getInstance().init(context, accId);
                            if (!NoticeMessageDao.getInstance().exists(messageBean.getTime())) {
                                NoticeMessageDao.getInstance().insert(messageBean);
                                // After the insert, the listeners are called in a fixed order: the
                                // status listener with the bean, then the refresh listener, then
                                // the chat listener with onSendingChanged(true) before
                                // onUnreadChanged(type). Any listener that is unset is skipped.
                                if (IMCallbackHub.getInstance().getStatusListener() != null) {
                                    IMCallbackHub.getInstance().getStatusListener().onNoticeReceived(messageBean);
                                }
                                if (ImListenerHolder.getInstance().getRefreshListener() != null) {
                                    ImListenerHolder.getInstance().getRefreshListener().onRefresh();
                                }
                                if (ImListenerHolder.getInstance().getChatListener() != null) {
                                    ImListenerHolder.getInstance().getChatListener().onSendingChanged(true);
                                    ImListenerHolder.getInstance().getChatListener().onUnreadChanged(type);
                                }
                            }
                        } else {
                            // Type 8 runs the same insert and listener calls without the timestamp
                            // check.
                            NoticeMessageDao.getInstance().init(context, accId);
                            NoticeMessageDao.getInstance().insert(messageBean);
                            if (IMCallbackHub.getInstance().getStatusListener() != null) {
                                IMCallbackHub.getInstance().getStatusListener().onNoticeReceived(messageBean);
                            }
                            if (ImListenerHolder.getInstance().getRefreshListener() != null) {
                                ImListenerHolder.getInstance().getRefreshListener().onRefresh();
                            }
                            if (ImListenerHolder.getInstance().getChatListener() != null) {
                                ImListenerHolder.getInstance().getChatListener().onSendingChanged(true);
                                ImListenerHolder.getInstance().getChatListener().onUnreadChanged(type);
                            }
                        }
                        // Index 0 gates the follow notice (type 4), index 1 the comment notice
                        // (type 2) and index 2 the like notice (type 1); the other broadcast types
                        // ignore the flags.
                        String[] noticeFlag = parsePreferenceFlags(preference);
                        // 只有用户是设置开启状态
                        if (PreferenceUtils.getBoolean2(context, "is_show_notice")) {
                            //需要先判断notice，看是否发送，再发送
                            Intent messageIntent = new Intent("send_notice");
                            // setPackage limits the send_notice broadcast to receivers inside this
                            // app.
                            messageIntent.setPackage(context.getPackageName());
                            // Type 8 and any type not listed here send no send_notice broadcast.
                            switch (type) {
                                case 4:    //关注
                                    if ("1".equals(noticeFlag[0])) {
                                        messageIntent.putExtra("MSG", "" + messageBean.getUserName() + "关注了你");
                                        context.sendBroadcast(messageIntent);
                                    }
                                    break;
                                case 2:    //评论
                                    if ("1".equals(noticeFlag[1])) {
                                        messageIntent.putExtra("MSG", "" + messageBean.getUserName() + "评论了你的超赞时刻");
                                        context.sendBroadcast(messageIntent);
                                    }
                                    break;
                                case 1:    //点赞
                                    if ("1".equals(noticeFlag[2])) {
                                        messageIntent.putExtra("MSG", "" + messageBean.getUserName() + "点赞了你的超赞时刻");
                                        context.sendBroadcast(messageIntent);
                                    }
                                    break;
                                case 6:    //动态提到我
                                    messageIntent.putExtra("MSG", "" + messageBean.getUserName() + "在新鲜事中提到了你");
                                    context.sendBroadcast(messageIntent);
                                    break;
                                case 3:    //回复
                                    messageIntent.putExtra("MSG", "" + messageBean.getUserName() + "回复了你的超赞时刻");
                                    context.sendBroadcast(messageIntent);
                                    break;
                                case 7:
                                    messageIntent.putExtra("MSG", messageBean.getContent());
                                    messageIntent.putExtra("DATA", messageBean.getShipData());
                                    context.sendBroadcast(messageIntent);
                                    break;
                                case 10:
                                    String title = messageBean.getContent();
                                    // Attaches a query string of the form ?userId=...&token=...,
                                    // built from the stored userId and the MD5 of the stored
                                    // access_token.
                                    messageIntent.putExtra("userIdAndToken",
                                            "?userId=" + PreferenceUtils.getString2(context, "userId", "") +
                                                    "&token=" + Md5Utils.md5(PreferenceUtils.getString2(context, "access_token", "")));
                                    messageIntent.putExtra("MSG", title);
                                    messageIntent.putExtra("DATA", messageBean.getShipData());
                                    context.sendBroadcast(messageIntent);
                                    break;
                                case 9:
                                    messageIntent.putExtra("MSG", "" + messageBean.getUserName() + "回复了你的聚集地评论");
                                    context.sendBroadcast(messageIntent);
                                    break;
                                case 11:
                                    messageIntent.putExtra("MSG", messageBean.getContent());
                                    context.sendBroadcast(messageIntent);
                                    break;
                                case 12:
                                    messageIntent.putExtra("MSG", messageBean.getContent());
                                    messageIntent.putExtra("DATA", messageBean.getShipData());
                                    context.sendBroadcast(messageIntent);
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException, such as a contentType that is not a number, ends the handling
                // after the stack trace is printed. Nothing after the failing field is stored or
                // broadcast, though the sound may already have played.
                e.printStackTrace();
            }
        } else if ("SEND_MESSAGE_BY_MYSELF".equals(intent.getAction())) {
            // This action is only logged.
            LogUtils.log("Test", "接收到了自己发送的消息");
        }
    }

    // 解析消息通知设置的状态
    private String[] parsePreferenceFlags(int preference) {
        String[] noticeFlag;
        // -1 is the marker onReceive uses for a missing preference, and it turns on all three
        // flags.
        if (preference == -1) {
            noticeFlag = new String[]{"1", "1", "1"};
        } else {
            // Integer.toBinaryString drops leading zeros, so the length shows how many bits there
            // are. Counting from the right, the char at length-5 is bit 4 (follow), at length-6 is
            // bit 5 (comment) and at length-7 is bit 6 (like). For example, 80 is 1010000, length
            // 7, which gives {"1","0","1"}; 48 is 110000, length 6, which gives {"1","1","0"}.
            String binPreStr = Integer.toBinaryString(preference);
            int length = binPreStr.length();
            String attentionFlag, commitCommitFlag, upVoteFlag;
            if (length == 7) {
                attentionFlag = String.valueOf(binPreStr.charAt(length - 5));
                commitCommitFlag = String.valueOf(binPreStr.charAt(length - 6));
                upVoteFlag = String.valueOf(binPreStr.charAt(length - 7));
            } else if (length == 6) {
                attentionFlag = String.valueOf(binPreStr.charAt(length - 5));
                commitCommitFlag = String.valueOf(binPreStr.charAt(length - 6));
                upVoteFlag = "0";
            } else if (length == 5) {
                attentionFlag = String.valueOf(binPreStr.charAt(length - 5));
                commitCommitFlag = "0";
                upVoteFlag = "0";
            } else {
                attentionFlag = "0";
                commitCommitFlag = "0";
                upVoteFlag = "0";
            }
            // The order matches the indexes read in onReceive: follow, comment, like.
            noticeFlag = new String[]{attentionFlag, commitCommitFlag, upVoteFlag};
        }
        return noticeFlag;
    }
}
