package com.netease.nimlib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the NetEase IM cloud and the client core of its SDK, kept in this process.
 * <p>
 * Cloud side: one store per account (chat histories, recent contacts with unread counts, profile,
 * custom notifications waiting for the account to log in). A message is stored for both parties;
 * it reaches the receiver's observers when the receiver is the account logged in here. The app's
 * backend stand-in, or a test, acts as the app server through the public server-side calls
 * updateUserInfo, sendTextMessage and sendCustomNotification (the NetEase server API's updateUinfo,
 * sendMsg and sendAttachMsg).
 * <p>
 * Client side: the one account logged in in this process, the observers the app registered and
 * the custom attachment parser. Observers and request callbacks run on the main thread. Files of
 * attachments are not copied: the cloud lives on this device, so it hands on the path and a file:
 * url of the same file.
 */
public final class NimCloud {

    /** Local failure code: no account is logged in. */
    private static final int CODE_NOT_LOGGED_IN = 1000;
    /** Login refused: no account given. */
    private static final int CODE_BAD_ACCOUNT = 302;
    /** A request without the argument it needs. */
    private static final int CODE_BAD_PARAMETER = 414;

    private static final String TAG = "NimCloud";

    private static final Object LOCK = new Object();
    private static final Map<String, Account> accounts = new HashMap<>();

    private static Context appContext;
    private static String currentAccount;
    private static MsgAttachmentParser attachmentParser;

    private static final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<MessageReceipt>>> receiptObservers = new CopyOnWriteArrayList<>();

    private static final Services SERVICES = new Services();

    private NimCloud() {
    }

    // ---------------------------------------------------------------- client entry (NIMClient)

    /** A new client on this cloud: logged out, with no observers and no attachment parser. */
    public static void initClient(Context context) {
        synchronized (LOCK) {
            appContext = context == null ? null : context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            currentAccount = null;
            attachmentParser = null;
        }
        recentObservers.clear();
        receiveObservers.clear();
        statusObservers.clear();
        receiptObservers.clear();
    }

    public static <T> T getService(Class<T> clazz) {
        if (clazz.isInstance(SERVICES)) {
            return clazz.cast(SERVICES);
        }
        throw new IllegalArgumentException("No such NIM service: " + clazz.getName());
    }

    /** A message of the logged-in account, not sent yet (MessageBuilder). */
    public static IMMessage newOutgoingMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                               String content, MsgAttachment attachment) {
        Message m = new Message();
        m.uuid = UUID.randomUUID().toString().replace("-", "");
        m.sessionId = sessionId;
        m.sessionType = sessionType;
        synchronized (LOCK) {
            m.fromAccount = currentAccount;
        }
        m.direct = MsgDirectionEnum.Out;
        m.msgType = type;
        m.content = content;
        m.attachment = attachment;
        m.status = MsgStatusEnum.sending;
        m.attachStatus = AttachStatusEnum.def;
        m.time = System.currentTimeMillis();
        return m;
    }

    // ---------------------------------------------------------------- server side

    /** Creates the account when it is new and sets its profile. */
    public static void updateUserInfo(String account, String name, String avatar, String extension) {
        synchronized (LOCK) {
            Account a = account(account);
            a.name = name;
            a.avatar = avatar;
            a.extension = extension;
        }
    }

    /** Sends a one-to-one text message from one account to another. */
    public static void sendTextMessage(String fromAccount, String toAccount, String text) {
        Message m = (Message) newOutgoingMessage(toAccount, SessionTypeEnum.P2P, MsgTypeEnum.text, text, null);
        m.fromAccount = fromAccount;
        m.status = MsgStatusEnum.success;
        deliver(m);
    }

    /**
     * Sends a custom notification. The receiver gets it at once when it is the account logged in
     * here, otherwise when it next logs in.
     */
    public static void sendCustomNotification(String fromAccount, String toAccount, String content) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(fromAccount);
        notification.setContent(content);
        boolean online;
        synchronized (LOCK) {
            online = toAccount != null && toAccount.equals(currentAccount);
            if (!online) {
                account(toAccount).pendingNotices.add(notification);
            }
        }
        if (online) {
            broadcastNotification(notification);
        }
    }

    // ---------------------------------------------------------------- internals

    private static Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            a = new Account();
            a.id = id;
            accounts.put(id, a);
        }
        return a;
    }

    private static String key(SessionTypeEnum type, String sessionId) {
        return (type == null ? SessionTypeEnum.P2P : type).name() + ":" + sessionId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static <T> void notifyObservers(List<Observer<T>> observers, final T event) {
        for (final Observer<T> observer : observers) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(event);
                }
            });
        }
    }

    private static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /**
     * Stores the message (status success, sent by its fromAccount to its sessionId) for both
     * parties and tells the observers of whichever party is logged in here.
     */
    private static void deliver(Message m) {
        String from = m.fromAccount;
        String to = m.sessionId;
        RecentContact senderContact;
        RecentContact receiverContact = null;
        Message incoming = null;
        boolean senderOnline;
        boolean receiverOnline;
        synchronized (LOCK) {
            Account sender = account(from);
            Message stored = m.copy();
            sender.put(stored);
            senderContact = sender.touch(stored, false);
            if (!to.equals(from)) {
                incoming = m.incomingCopy(attachmentParser);
                Account receiver = account(to);
                receiver.put(incoming);
                receiverContact = receiver.touch(incoming, true);
            }
            senderOnline = from.equals(currentAccount);
            receiverOnline = incoming != null && to.equals(currentAccount);
        }
        if (senderOnline) {
            notifyObservers(recentObservers, listOf(senderContact));
        }
        if (receiverOnline) {
            List<IMMessage> received = listOf((IMMessage) incoming.copy());
            notifyObservers(receiveObservers, received);
            notifyObservers(recentObservers, listOf(receiverContact));
        }
    }

    private static void broadcastNotification(final CustomNotification notification) {
        post(new Runnable() {
            @Override
            public void run() {
                Context context = appContext;
                if (context == null) {
                    Log.w(TAG, "No client to hand a custom notification to");
                    return;
                }
                String pkg = context.getPackageName();
                context.sendBroadcast(new Intent(pkg + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION")
                        .setPackage(pkg)
                        .putExtra("com.netease.nim.EXTRA.BROADCAST_MSG", notification));
            }
        });
    }

    /** The history of the logged-in account's chat with the anchor's partner, oldest first. */
    private static List<Message> historyOf(IMMessage anchor) {
        synchronized (LOCK) {
            if (currentAccount == null) {
                return null;
            }
            List<Message> history = account(currentAccount).histories.get(
                    key(((Message) anchor).sessionType, anchor.getSessionId()));
            return history == null ? new ArrayList<Message>() : new ArrayList<>(history);
        }
    }

    private static List<IMMessage> copies(List<Message> messages) {
        List<IMMessage> list = new ArrayList<>();
        for (Message m : messages) {
            list.add(m.copy());
        }
        return list;
    }

    private static int indexOf(List<Message> list, String uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid.equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- services

    private static final class Services implements MsgService, MsgServiceObserve, UserService, AuthService {

        @Override
        public InvocationFuture<LoginInfo> login(final LoginInfo info) {
            final Future<LoginInfo> future = new Future<>();
            post(new Runnable() {
                @Override
                public void run() {
                    // Nothing but the account is read from the login info, and an account the
                    // cloud has not seen is created by account(), so any account logs in whatever
                    // its token; the NIM server refuses a wrong token or unknown account with code
                    // 302.
                    if (info == null || info.getAccount() == null || info.getAccount().length() == 0) {
                        future.fail(CODE_BAD_ACCOUNT);
                        return;
                    }
                    List<CustomNotification> pending;
                    synchronized (LOCK) {
                        currentAccount = info.getAccount();
                        Account a = account(currentAccount);
                        pending = new ArrayList<>(a.pendingNotices);
                        a.pendingNotices.clear();
                    }
                    future.succeed(info);
                    for (CustomNotification notification : pending) {
                        broadcastNotification(notification);
                    }
                }
            });
            return future;
        }

        @Override
        public void logout() {
            synchronized (LOCK) {
                currentAccount = null;
            }
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            final Future<Void> future = new Future<>();
            final Message m = (Message) message;
            m.status = MsgStatusEnum.sending;
            post(new Runnable() {
                @Override
                public void run() {
                    String account;
                    synchronized (LOCK) {
                        account = currentAccount;
                    }
                    if (account == null || m.sessionId == null) {
                        m.status = MsgStatusEnum.fail;
                        notifyObservers(statusObservers, (IMMessage) m);
                        future.fail(account == null ? CODE_NOT_LOGGED_IN : CODE_BAD_PARAMETER);
                        return;
                    }
                    m.fromAccount = account;
                    m.direct = MsgDirectionEnum.Out;
                    m.time = System.currentTimeMillis();
                    if (m.attachment instanceof FileAttachment) {
                        FileAttachment file = (FileAttachment) m.attachment;
                        if (file.getUrl() == null && file.getPath() != null) {
                            file.setUrl(Uri.fromFile(new File(file.getPath())).toString());
                        }
                        m.attachStatus = AttachStatusEnum.transferred;
                    }
                    m.status = MsgStatusEnum.success;
                    notifyObservers(statusObservers, (IMMessage) m);
                    deliver(m);
                    future.succeed(null);
                }
            });
            return future;
        }

        @Override
        public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
            Future<Void> future = new Future<>();
            String reader;
            synchronized (LOCK) {
                reader = currentAccount;
            }
            if (reader == null || message == null) {
                future.fail(reader == null ? CODE_NOT_LOGGED_IN : CODE_BAD_PARAMETER);
                return future;
            }
            // Only the partner's observers take a receipt, so it shows when the partner is the
            // account logged in here (a chat with oneself).
            if (reader.equals(sessionId)) {
                notifyObservers(receiptObservers, listOf(new MessageReceipt(reader, message.getTime())));
            }
            future.succeed(null);
            return future;
        }

        @Override
        public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
            List<IMMessage> result = new ArrayList<>();
            synchronized (LOCK) {
                if (currentAccount == null || uuids == null) {
                    return result;
                }
                Account a = account(currentAccount);
                for (String uuid : uuids) {
                    for (List<Message> history : a.histories.values()) {
                        int index = indexOf(history, uuid);
                        if (index >= 0) {
                            result.add(history.get(index).copy());
                            break;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            Future<List<RecentContact>> future = new Future<>();
            List<RecentContact> result = new ArrayList<>();
            synchronized (LOCK) {
                if (currentAccount == null) {
                    future.fail(CODE_NOT_LOGGED_IN);
                    return future;
                }
                for (Contact contact : account(currentAccount).contacts.values()) {
                    result.add(contact.snapshot());
                }
            }
            Collections.sort(result, new Comparator<RecentContact>() {
                @Override
                public int compare(RecentContact a, RecentContact b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
            future.succeed(result);
            return future;
        }

        @Override
        public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
            RecentContact changed = null;
            synchronized (LOCK) {
                if (currentAccount == null) {
                    return;
                }
                Contact contact = account(currentAccount).contacts.get(key(sessionType, account));
                if (contact != null && contact.unread != 0) {
                    contact.unread = 0;
                    changed = contact.snapshot();
                }
            }
            if (changed != null) {
                notifyObservers(recentObservers, listOf(changed));
            }
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                    int limit, boolean includeAnchor) {
            Future<List<IMMessage>> future = new Future<>();
            if (anchor == null) {
                future.fail(CODE_BAD_PARAMETER);
                return future;
            }
            List<Message> history = historyOf(anchor);
            if (history == null) {
                future.fail(CODE_NOT_LOGGED_IN);
                return future;
            }
            int index = indexOf(history, anchor.getUuid());
            int from;
            int to;
            if (direction == QueryDirectionEnum.QUERY_OLD) {
                if (index >= 0) {
                    to = includeAnchor ? index + 1 : index;
                } else {
                    to = 0;
                    while (to < history.size() && history.get(to).time <= anchor.getTime()) {
                        to++;
                    }
                }
                from = Math.max(0, to - Math.max(limit, 0));
            } else {
                if (index >= 0) {
                    from = includeAnchor ? index : index + 1;
                } else {
                    from = 0;
                    while (from < history.size() && history.get(from).time < anchor.getTime()) {
                        from++;
                    }
                }
                to = Math.min(history.size(), from + Math.max(limit, 0));
            }
            future.succeed(copies(history.subList(from, to)));
            return future;
        }

        @Override
        public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
            // The persist flag is ignored and only the local history answers, whereas the SDK
            // pulls the history from the NetEase server and stores the pulled messages locally
            // when persist is true.
            return queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, limit, false);
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
            synchronized (LOCK) {
                attachmentParser = parser;
            }
        }

        @Override
        public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
            synchronized (LOCK) {
                if (currentAccount != null) {
                    account(currentAccount).histories.remove(key(sessionType, account));
                }
            }
        }

        @Override
        public void deleteRecentContact(RecentContact recent) {
            if (recent == null) {
                return;
            }
            SessionTypeEnum type = recent instanceof Recent ? ((Recent) recent).sessionType : SessionTypeEnum.P2P;
            synchronized (LOCK) {
                if (currentAccount != null) {
                    account(currentAccount).contacts.remove(key(type, recent.getContactId()));
                }
            }
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            observe(recentObservers, observer, register);
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe(receiveObservers, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
            observe(statusObservers, observer, register);
        }

        @Override
        public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
            observe(receiptObservers, observer, register);
        }

        private <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
            if (observer == null) {
                return;
            }
            if (!register) {
                observers.remove(observer);
            } else if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        @Override
        public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> ids) {
            Future<List<NimUserInfo>> future = new Future<>();
            List<NimUserInfo> result = new ArrayList<>();
            synchronized (LOCK) {
                if (ids != null) {
                    for (String id : ids) {
                        Account a = accounts.get(id);
                        if (a != null) {
                            result.add(new UserInfo(a));
                        }
                    }
                }
            }
            future.succeed(result);
            return future;
        }
    }

    // ---------------------------------------------------------------- data

    private static final class Account {
        String id;
        String name;
        String avatar;
        String extension;
        final Map<String, List<Message>> histories = new HashMap<>();
        final Map<String, Contact> contacts = new HashMap<>();
        final List<CustomNotification> pendingNotices = new ArrayList<>();

        /** Adds the message to its chat, or replaces the stored one with the same uuid. */
        void put(Message m) {
            String k = key(m.sessionType, m.sessionId);
            List<Message> history = histories.get(k);
            if (history == null) {
                history = new ArrayList<>();
                histories.put(k, history);
            }
            int index = indexOf(history, m.uuid);
            if (index >= 0) {
                history.set(index, m);
            } else {
                history.add(m);
            }
        }

        /** Makes the message the latest of its chat's recent contact. */
        RecentContact touch(Message m, boolean unread) {
            String k = key(m.sessionType, m.sessionId);
            Contact contact = contacts.get(k);
            if (contact == null) {
                contact = new Contact();
                contacts.put(k, contact);
            }
            contact.last = m;
            if (unread) {
                contact.unread++;
            }
            return contact.snapshot();
        }
    }

    private static final class Contact {
        Message last;
        int unread;

        RecentContact snapshot() {
            Recent r = new Recent();
            r.contactId = last.sessionId;
            r.sessionType = last.sessionType;
            r.recentMessageId = last.uuid;
            r.unreadCount = unread;
            r.msgType = last.msgType;
            r.content = last.content;
            r.attachment = last.attachment;
            r.time = last.time;
            return r;
        }
    }

    private static final class Recent implements RecentContact, java.io.Serializable {
        String contactId;
        SessionTypeEnum sessionType;
        String recentMessageId;
        int unreadCount;
        MsgTypeEnum msgType;
        String content;
        MsgAttachment attachment;
        long time;

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    private static final class UserInfo implements NimUserInfo {
        private final String account;
        private final String name;
        private final String avatar;
        private final String extension;

        UserInfo(Account a) {
            account = a.id;
            name = a.name;
            avatar = a.avatar;
            extension = a.extension;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getSignature() {
            // Signature, email, birthday and mobile are always null here, and gender is always
            // UNKNOWN, because an Account keeps only name, avatar and extension; the SDK returns
            // whatever the user's profile holds.
            return null;
        }

        @Override
        public GenderEnum getGenderEnum() {
            return GenderEnum.UNKNOWN;
        }

        @Override
        public String getEmail() {
            return null;
        }

        @Override
        public String getBirthday() {
            return null;
        }

        @Override
        public String getMobile() {
            return null;
        }

        @Override
        public String getExtension() {
            return extension;
        }
    }

    private static final class Message implements IMMessage {
        String uuid;
        String sessionId;
        SessionTypeEnum sessionType;
        String fromAccount;
        MsgDirectionEnum direct;
        MsgTypeEnum msgType;
        String content;
        String pushContent;
        MsgAttachment attachment;
        MsgStatusEnum status;
        AttachStatusEnum attachStatus;
        long time;

        /** A separate object with the same fields (file attachments are shared). */
        Message copy() {
            Message m = new Message();
            m.uuid = uuid;
            m.sessionId = sessionId;
            m.sessionType = sessionType;
            m.fromAccount = fromAccount;
            m.direct = direct;
            m.msgType = msgType;
            m.content = content;
            m.pushContent = pushContent;
            m.attachment = attachment;
            m.status = status;
            m.attachStatus = attachStatus;
            m.time = time;
            return m;
        }

        /**
         * The receiver's copy: seen from the receiver, the chat is with the sender. A custom
         * attachment arrives as its sent json, read back by the registered parser.
         */
        Message incomingCopy(MsgAttachmentParser parser) {
            Message m = copy();
            m.sessionId = fromAccount;
            m.direct = MsgDirectionEnum.In;
            m.status = MsgStatusEnum.success;
            if (msgType == MsgTypeEnum.custom) {
                m.attachment = attachment == null || parser == null ? null : parser.parse(attachment.toJson(true));
            }
            return m;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public void setDirect(MsgDirectionEnum direct) {
            this.direct = direct;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public void setStatus(MsgStatusEnum status) {
            this.status = status;
        }

        @Override
        public AttachStatusEnum getAttachStatus() {
            return attachStatus;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }
    }

    /** Result of an asynchronous request; the callback runs on the main thread. */
    private static final class Future<T> implements InvocationFuture<T> {
        private boolean done;
        private T result;
        private int code = 200;
        private RequestCallback<T> callback;

        @Override
        public void setCallback(RequestCallback<T> callback) {
            synchronized (this) {
                this.callback = callback;
            }
            fire();
        }

        void succeed(T value) {
            synchronized (this) {
                done = true;
                result = value;
            }
            fire();
        }

        void fail(int failCode) {
            synchronized (this) {
                done = true;
                code = failCode;
            }
            fire();
        }

        private void fire() {
            final RequestCallback<T> cb;
            final T value;
            final int c;
            synchronized (this) {
                if (!done || callback == null) {
                    return;
                }
                cb = callback;
                callback = null;
                value = result;
                c = code;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (c == 200) {
                        cb.onSuccess(value);
                    } else {
                        cb.onFailed(c);
                    }
                }
            });
        }
    }
}
