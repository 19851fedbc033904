/*
 * Keeps one shared, static list of recent IM chat contacts and fills in each contact's name,
 * avatar and user id. `init` must be called first: it starts the recent-contact fetch and
 * observation and registers the `ContactListener` that receives all later results. A full load
 * rebuilds the list and then enriches it on an io thread from profiles cached in
 * `YunXinUserInfoRepository`. Accounts still lacking a profile are fetched over the network. Those
 * network results arrive in `onUserInfoFetched`, which updates the beans, notifies
 * `ConversationManager` and saves the profiles back to the repository. `getContacts` and
 * `sendMessage` read the same list.
 */
package com.velrivex.youyu.api;

import android.content.Context;
import android.content.Intent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.app.im.notice.ContactListener;
import com.velrivex.youyu.app.im.notice.ImListenerHolder;
import com.velrivex.youyu.app.im.notice.ImSessionHelper;
import com.velrivex.youyu.app.im.notice.P2PChatRouter;
import com.velrivex.youyu.bean.RecentContactBean;
import com.velrivex.youyu.lib.data.dao.YunXinUserInfoRepository;
import com.velrivex.youyu.lib.data.table.YunXinUserInfo;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ThreadPoolUtil;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImSessionManager {
    /**
     * Null until the first non-empty load or change. After that the same list object is reused,
     * and a full load clears it in place, so a reference returned by `getContacts` keeps seeing
     * later updates.
     */
    private static List<RecentContactBean> contacts;

    /**
     * The `context` is captured by the listener and by `loadContactsFromDb`, which use it for
     * network checks and for the completion broadcast.
     */
    public static void init(final Context context) {
        ImSessionHelper.fetchRecentContacts();
        ImSessionHelper.observeRecentContacts();
        ImListenerHolder.getInstance().setContactListener(new ContactListener() {
            @Override
            public void onUserInfoFetched(List<NimUserInfo> nimUserInfos) {
                // Profiles that arrive before any contact list exists are dropped entirely, and
                // they are not saved to the repository either.
                if (nimUserInfos != null && nimUserInfos.size() > 0) {
                    if (contacts != null) {
                        List<YunXinUserInfo> yunXinUserInfos = new ArrayList<>();
                        // Each fetched profile becomes a repository row, and it also updates every
                        // bean with the same account, because the inner loop does not stop at the
                        // first match.
                        for (NimUserInfo item : nimUserInfos) {
                            //更新用户信息
                            YunXinUserInfo info = new YunXinUserInfo();
                            info.setId(null);
                            info.setAccount(item.getAccount());
                            info.setName(item.getName());
                            info.setAvatar(item.getAvatar());
                            info.setSignature(item.getSignature());
                            info.setGenderEnum(item.getGenderEnum() + "");
                            info.setEmail(item.getEmail());
                            info.setBirthday(item.getBirthday());
                            info.setMobile(item.getMobile());
                            info.setExtension(item.getExtension());
                            yunXinUserInfos.add(info);

                            for (RecentContactBean bean : contacts) {
                                if (bean.getAccount().equals(info.getAccount())) {
                                    bean.setHeadUrl(info.getAvatar());
                                    bean.setName(info.getName());
                                    // The extension is parsed as JSON, and `super_id` becomes the
                                    // bean's user id. For example, an extension of
                                    // {"super_id":"42"} gives user id "42". A missing key, an
                                    // empty extension or unparsable JSON gives "", while the name
                                    // and avatar set above are kept.
                                    String extension = info.getExtension();

                                    if (extension != null && extension.length() > 0) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(extension);
                                            if (!jsonObject.isNull("super_id")) {
                                                bean.setUserId(jsonObject.getString("super_id"));
                                            } else {
                                                bean.setUserId("");
                                            }
                                            if (!jsonObject.isNull("super_user_type")) {
                                                int userType = jsonObject.getInt("super_user_type");
                                                bean.setUnreadCount(userType);
                                            } else {
                                                bean.setUnreadCount(0);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            bean.setUserId("");
                                        }
                                    } else {
                                        bean.setUserId("");
                                    }
                                }
                            }
                        }
                        // The conversation listener is told the list is complete only after every
                        // bean has been updated, and this happens before the repository save
                        // starts.
                        if (ConversationManager.getInstance().getListener() != null) {
                            ConversationManager.getInstance().getListener().onComplete();
                        }
                        if (yunXinUserInfos.size() > 0) {
                            // Saving runs on the shared thread pool, so the callback's thread does
                            // not wait for the database write.
                            ThreadPoolUtil.getExecutor()
                                    .execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            YunXinUserInfoRepository.saveUsers(yunXinUserInfos);
                                        }
                                    });
                        }
                    }

                }
            }

            @Override
            public void onRecentContactsLoaded(List<RecentContact> recents) {
                // This callback, `onRecentContactsChanged` and the database pass in
                // `loadContactsFromDb` all lock on the class while they touch `contacts`.
                synchronized (ImSessionManager.class) {
                // A null or empty result leaves the current list untouched instead of emptying it.
                if (recents != null && recents.size() > 0) {

                    // A full load replaces the list's contents. The new beans hold only the
                    // account and the `RecentContact`; names and avatars come later from the
                    // database or the network.
                    if (contacts == null) {
                        contacts = new ArrayList<>();
                    } else if (contacts.size() > 0) {
                        contacts.clear();
                    }

                    List<String> accountList = new ArrayList<>();
                    for (RecentContact item : recents) {
                        RecentContactBean bean = new RecentContactBean();
                        bean.setAccount(item.getContactId());
                        bean.setRecentContact(item);
                        contacts.add(bean);
                        accountList.add(item.getContactId());
                    }
                    // Every loaded account is looked up in the local cache first; the network is
                    // only queried for what the cache lacks.
                    loadContactsFromDb(accountList, context);
                }
                }
            }

            @Override
            public void onRecentContactsChanged(List<RecentContact> recents) {
                synchronized (ImSessionManager.class) {
                if (recents != null && recents.size() > 0) {
                    if (contacts == null) {
                        contacts = new ArrayList<>();
                    }
                    List<String> account = new ArrayList<>();
                    // When the list is still empty, every changed contact is simply appended and
                    // queued for a profile fetch.
                    if (contacts.size() == 0) {
                        for (RecentContact item : recents) {
                            RecentContactBean bean = new RecentContactBean();
                            bean.setAccount(item.getContactId());
                            bean.setRecentContact(item);
                            contacts.add(bean);
                            account.add(item.getContactId());
                        }
                    } else {
                        for (RecentContact item : recents) {
                            // `k` counts the beans whose account differs from the changed contact.
                            // If `k` equals the list size, no bean matched and the contact is new.
                            // For example, with beans [A, B], a change for C gives `k` = 2 and C
                            // is appended, while a change for A gives `k` = 1 and only A's
                            // `RecentContact` is replaced.
                            int k = 0;
                            for (RecentContactBean con : contacts) {
                                if (item.getContactId().equals(con.getAccount())) {
                                    con.setRecentContact(item);
                                } else {
                                    k++;
                                }
                            }
                            if (k == contacts.size()) {
                                RecentContactBean bean = new RecentContactBean();
                                bean.setAccount(item.getContactId());
                                bean.setRecentContact(item);
                                contacts.add(bean);
                                account.add(item.getContactId());
                            }
                        }
                    }
                    // Only newly added accounts are fetched, and they go straight to the network
                    // without a repository lookup. With no context or no network, these beans keep
                    // a null name until a later fetch fills it.
                    if (account.size() > 0 && context != null && NetworkUtils.isNetworkAvailable(context)) {
                        ImSessionHelper.fetchUserInfos(account);
                    }

                    // onFailure() is used here, while fetched profiles trigger onComplete().
                    if (ConversationManager.getInstance().getListener() != null) {
                        ConversationManager.getInstance().getListener().onFailure();
                    }
                }
                }
            }
        });
    }

    private static void loadContactsFromDb(List<String> accountList, Context context) {
        // Runs the repository read and bean update on an io thread, and delivers the result on the
        // main thread.
        Flowable.create(new FlowableOnSubscribe<List<YunXinUserInfo>>() {
            @Override
            public void subscribe(FlowableEmitter<List<YunXinUserInfo>> e) throws Exception {
                // Reads cached profiles for exactly the accounts of the latest full load.
                List<YunXinUserInfo> infoList = YunXinUserInfoRepository.getUsers(accountList);
                if (infoList != null && infoList.size() > 0) {
                    synchronized (ImSessionManager.class) {
                    if (contacts != null) {
                        for (YunXinUserInfo item : infoList) {
                            for (RecentContactBean bean : contacts) {
                                if (bean.getAccount().equals(item.getAccount())) {
                                    bean.setHeadUrl(item.getAvatar());
                                    bean.setName(item.getName());
                                    String extension = item.getExtension();

                                    // Same extension mapping as in `onUserInfoFetched`, but here a
                                    // `JSONException` is not caught. It ends the emission through
                                    // the error consumer, so `onNext` and the broadcast are
                                    // skipped.
                                    if (extension != null && extension.length() > 0) {
                                        JSONObject jsonObject = new JSONObject(extension);
                                        if (!jsonObject.isNull("super_id")) {
                                            bean.setUserId(jsonObject.getString("super_id"));
                                        } else {
                                            bean.setUserId("");
                                        }
                                        if (!jsonObject.isNull("super_user_type")) {
                                            int userType = jsonObject.getInt("super_user_type");
                                            bean.setUnreadCount(userType);
                                        } else {
                                            bean.setUnreadCount(0);
                                        }
                                    } else {
                                        bean.setUserId("");
                                    }
                                }
                            }
                        }
                        // Emitted only when the cache returned rows and the list exists, so the
                        // main-thread broadcast happens only in that case.
                        e.onNext(infoList);

                        // When fewer rows came back than accounts were asked for, every bean in
                        // the list whose name is still null is fetched from the network. For
                        // example, 5 accounts with 3 cached rows leave at least 2 unnamed beans to
                        // fetch.
                        if (infoList.size() != accountList.size()) {
                            List<String> list = new ArrayList<>();

                            for (RecentContactBean bean : contacts) {
                                if (bean.getName() == null) {
                                    list.add(bean.getAccount());
                                }
                            }

                            if (list.size() > 0 && context != null && NetworkUtils.isNetworkAvailable(context)) {
                                ImSessionHelper.fetchUserInfos(list);
                            }
                        }
                    }
                    }
                } else {
                    // With no cached rows at all, every loaded account is fetched from the
                    // network, and nothing is emitted.
                    if (context != null && NetworkUtils.isNetworkAvailable(context)) {
                        ImSessionHelper.fetchUserInfos(accountList);
                    }
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<YunXinUserInfo>>() {
                    @Override
                    public void accept(List<YunXinUserInfo> dataList) throws Exception {
                        handleData(dataList);
                    }

                    public void handleData(List<YunXinUserInfo> yunXinUserInfos) throws Exception {
                        LogUtils.log(null, "获取本地网易云信的用户信息 = " + yunXinUserInfos.size());

                        // The "RecentDataGetSuccess" broadcast tells receivers that the list now
                        // carries the cached profiles.
                        Intent intent = new Intent("RecentDataGetSuccess");
                        context.sendBroadcast(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    // Completion needs no work, because the data consumer has already sent the
                    // broadcast.
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    /**
     * Returns the live shared list, not a copy. It is null before the first non-empty load or
     * change.
     */
    public static List<RecentContactBean> getContacts() {
        return contacts;
    }

    /**
     * Opens a one-to-one chat. When a bean matches `userId`, its latest message is looked up by
     * the uuid stored in its `RecentContact` and passed along. With no list or no match, the
     * message is null, and the chat is still opened.
     */
    public static void sendMessage(String superKey, String userId, String name, String icon, String contractId,
                                   String wxId, String qqId, String isSociaty, String address) {
        IMMessage message = null;
        if (contacts != null) {
            for (RecentContactBean bean : contacts) {
                if (bean.getAccount().equals(userId)) {
                    message = ImSessionHelper.queryMessageByUuid
                            (bean.getRecentContact().getRecentMessageId());
                    break;
                }
            }
        }
        P2PChatRouter.startP2PChat(superKey, userId, name, icon, contractId, message,
                wxId, qqId, isSociaty, address);
    }

    public static void deleteRecentContact2(RecentContact recentContact) {
        // Deletion goes straight to the IM SDK's `MsgService`. The local `contacts` list is not
        // changed here; it changes only when the SDK reports a change.
        NIMClient.getService(MsgService.class).deleteRecentContact(recentContact);
    }

    public static void clearChatHistory(String account) {
        // Clears only the peer-to-peer session history with this account.
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
    }
}
