package com.velrivex.youyu.app.im.notice;

import com.velrivex.youyu.lib.util.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理聊天 会话的帮助类
 */
public class ImSessionHelper {

    /**
     * Kept so that every registration passes the same observer instance.
     */
    private static Observer<List<RecentContact>> recentContactObserver;

    /**
     * Runs the blocking uuid query on the calling thread. Returns the first match, or null for a
     * null or empty uuid or when nothing matches.
     */
    public static IMMessage queryMessageByUuid(String uuid) {
        if (uuid == null || uuid.length() <= 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        list.add(uuid);
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(list);
        if (messages != null && messages.size() > 0) {
            return messages.get(0);
        }
        return null;
    }

    public static void fetchUserInfos(List<String> userIds) {
        // Null or empty input sends no request and calls no listener.
        if (userIds == null || userIds.size() <= 0) {
            return;
        }
        NIMClient.getService(UserService.class).fetchUserInfo(userIds).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // Unchecked cast: the result is taken to be a list of NimUserInfo.
                handleUserInfos((List<NimUserInfo>) o);
            }

            public void handleUserInfos(List<NimUserInfo> nimUserInfos) {
                if (ImListenerHolder.getInstance().getContactListener() != null) {
                    ImListenerHolder.getInstance().getContactListener().onUserInfoFetched(nimUserInfos);
                }
            }

            @Override
            public void onFailed(int i) {  // 失败了打印一条日志｜也要赋个值过去，避免奔溃
                LogUtils.log(null, "获取用户的信息失败");
                List<NimUserInfo> users = new ArrayList<NimUserInfo>();
                if (ImListenerHolder.getInstance().getContactListener() != null) {
                    ImListenerHolder.getInstance().getContactListener().onUserInfoFetched(users);
                }
            }

            // An exception ends the request with no listener call, unlike onFailed.
            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    /**
     * 拉取最近会话列表（本地）
     */
    public static void fetchRecentContacts() {
        // The result code and throwable are ignored; a null or empty result, including one from a
        // failure, reaches no listener.
        NIMClient.getService(MsgService.class).
                queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int i, List<RecentContact> recentContacts, Throwable throwable) {
                handleRecentContacts(i, recentContacts, throwable);
            }

            public void handleRecentContacts(int i, List<RecentContact> recentContacts, Throwable throwable) {
                if (recentContacts != null && recentContacts.size() > 0) {
                    // 获得通知，界面刷新
                    if (ImListenerHolder.getInstance().getContactListener() != null) {
                        ImListenerHolder.getInstance().getContactListener().onRecentContactsLoaded(recentContacts);
                    }
                }
            }
        });
    }

    /**
     * 最近会话监控
     */

    public static void observeRecentContacts() {
        // The observer is built once, and each call registers that same instance again.
        if (recentContactObserver == null) {
            recentContactObserver = new Observer<List<RecentContact>>() {
                @Override
                public void onEvent(List<RecentContact> recentContacts) {
                    // Empty change batches are dropped.
                    if (recentContacts != null && recentContacts.size() > 0) {
                        // 获得通知，界面刷新，
                        if (ImListenerHolder.getInstance().getContactListener() != null) {
                            ImListenerHolder.getInstance().getContactListener().onRecentContactsChanged(recentContacts);
                        }
                    }
                }
            };
        }
        NIMClient.getService(MsgServiceObserve.class).
                observeRecentContact(recentContactObserver, true);
    }

    public static void clearUnread(String sessionId, int sessionType) {
        // 0 maps to P2P and 1 to System; any other type clears nothing.
        if (sessionType == 0) {
            NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, SessionTypeEnum.P2P);
        } else if (sessionType == 1) {
            NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, SessionTypeEnum.System);
        }
    }

}
