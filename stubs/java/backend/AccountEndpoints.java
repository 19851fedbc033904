/*
 * register binds one handler per path on the server. Each handler reads parameters through Req,
 * changes the shared Store, and either returns a Json map or throws ApiError with a code.
 * Passwords arrive as hex AES text keyed by a stamp: acquireStamp keeps the newest 20 stamps per
 * key, and decryptions tries those younger than ten minutes, newest first, so a stamp must be
 * acquired before logging in, registering or changing a password. Register, reset, phone-based
 * WeChat sign-in and withdrawal check the SMS code stored for the phone, and remove it on success.
 */
package backend;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.Req.ApiError;
import backend.Store.User;

/**
 * Accounts, sessions and people of the backend stand-in: the "user/..." paths (SMS codes,
 * register, log in with the stamp-keyed AES password, auto-login, IM accounts, profile edits,
 * follows, blacklist, bindings), wallet, points and feedback.
 */
final class AccountEndpoints {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,20}$");
    private static final long STAMP_LIFE = 10 * 60 * 1000L;
    private static final int FOLLOW_LIMIT = 2000;
    static final double CASH_RATE = 0.02;

    private AccountEndpoints() {
    }

    static void register(BackendServer s) {
        // ---- session and account
        s.route("/api/1.0/user/acquireStamp", r -> {
            long stamp = r.store.now();
            String key = r.p("stampKey").isEmpty() ? "-1" : r.p("stampKey");
            List<Long> l = r.store.stamps.computeIfAbsent(key, k -> new ArrayList<>());
            l.add(stamp);
            while (l.size() > 20) {
                l.remove(0);
            }
            return Json.obj("stamp", stamp);
        });
        s.route("/api/1.0/user/sendVerificationCode", r -> {
            String phone = r.p("phone");
            if (!PHONE.matcher(phone).matches()) {
                throw new ApiError("1003");
            }
            String code = String.format("%06d", r.store.random.nextInt(1000000));
            r.store.smsCodes.put(phone, code);
            System.out.println("[backend] SMS code for " + phone + " (type " + r.p("type") + "): " + code);
            return Json.obj();
        });
        s.route("/api/1.0/user/checkPhoneNum", r -> {
            String phone = r.p("phone");
            if (!PHONE.matcher(phone).matches()) {
                throw new ApiError("1003");
            }
            User u = r.store.userByPhone(phone);
            if (u == null) {
                throw new ApiError("1005");
            }
            throw new ApiError(u.wechatUnion.isEmpty() ? "1004" : "1014");
        });
        s.route("/api/1.0/user/register", r -> {
            String phone = r.p("phone");
            if (!PHONE.matcher(phone).matches()) {
                throw new ApiError("1005");
            }
            if (r.store.userByPhone(phone) != null) {
                throw new ApiError("1004");
            }
            checkSms(r, phone);
            String password = newPassword(r);
            User u = r.store.newUser(phone, password);
            r.store.smsCodes.remove(phone);
            return Json.obj("id", u.id);
        });
        s.route("/api/1.0/user/resetPassword", r -> {
            String phone = r.p("phone");
            User u = r.store.userByPhone(phone);
            if (!PHONE.matcher(phone).matches() || u == null) {
                throw new ApiError("1005");
            }
            checkSms(r, phone);
            u.password = newPassword(r);
            r.store.newSession(u);
            r.store.smsCodes.remove(phone);
            return Json.obj();
        });
        s.route("/api/1.1/user/accountLogin", r -> {
            String phone = r.p("phone");
            if (!PHONE.matcher(phone).matches()) {
                throw new ApiError("1003");
            }
            User u = r.store.userByPhone(phone);
            if (u == null) {
                throw new ApiError("1005");
            }
            if (!decryptions(r, r.p("password"), stampKey(r)).contains(u.password)) {
                throw new ApiError("1007");
            }
            if (u.banned) {
                throw new ApiError("1013");
            }
            r.store.newSession(u);
            return loginData(u);
        });
        s.route("/api/1.0/user/accountSecondLogin", r -> {
            if (r.p("id").isEmpty()) {
                throw new ApiError("1001");
            }
            User u = r.store.user(r.p("id"));
            if (u == null) {
                throw new ApiError("1008");
            }
            if (u.banned) {
                throw new ApiError("1013");
            }
            if (!r.tokenOk(u)) {
                throw new ApiError("2001");
            }
            return loginData(u);
        });
        s.route("/api/1.0/user/weChatLogin", r -> {
            String openId = r.p("openId");
            String phone = r.p("phone");
            if (phone.isEmpty()) {
                // sign-in with a WeChat account already bound to a phone
                for (User u : r.store.users.values()) {
                    if (!openId.isEmpty() && openId.equals(u.wechatUnion)) {
                        if (u.banned) {
                            throw new ApiError("1013");
                        }
                        r.store.newSession(u);
                        return loginData(u);
                    }
                }
                throw new ApiError("1005");
            }
            if (!PHONE.matcher(phone).matches()) {
                throw new ApiError("1003");
            }
            checkSms(r, phone);
            User u = r.store.userByPhone(phone);
            if ("2".equals(r.p("loginSource"))) {
                if (u != null) {
                    throw new ApiError("1004");
                }
                u = r.store.newUser(phone, newPassword(r));
            } else if (u == null) {
                throw new ApiError("1005");
            } else if (!u.wechatUnion.isEmpty() && !u.wechatUnion.equals(openId)) {
                throw new ApiError("1014");
            }
            if (u.banned) {
                throw new ApiError("1013");
            }
            u.wechatUnion = openId.isEmpty() ? "wx" + u.id : openId;
            r.store.smsCodes.remove(phone);
            r.store.newSession(u);
            return loginData(u);
        });
        s.route("/api/1.0/user/neteaseLogin", r -> {
            // an IM account for a visitor ("" = a new one), with a fresh IM token
            String accId = r.p("accId");
            if (accId.isEmpty() || !r.store.guestIm.containsKey(accId)) {
                accId = "guest" + r.store.nextId();
            }
            String token = r.store.newToken();
            r.store.guestIm.put(accId, token);
            return Json.obj("acc_id", accId, "token", token);
        });
        s.route("/api/1.0/user/logout", r -> {
            User u = r.actor("id");
            u.token = r.store.newToken();
            return Json.obj();
        });
        s.route("/api/1.0/user/handleRemoteLogin", r -> {
            r.store.remoteLogins.add(Json.obj("id", r.p("id"), "deviceToken", r.p("deviceToken"),
                    "deviceType", r.p("deviceType"), "deviceBrand", r.p("deviceBrand"), "time", Store.time(r.store.now())));
            return Json.obj();
        });
        s.route("/api/1.1/user/alterPsw", r -> {
            User u = r.actor("id");
            String key = r.p("stampKey").isEmpty() ? "-1" : r.p("stampKey");
            if (!decryptions(r, r.p("oldPassword"), key).contains(u.password)) {
                throw new ApiError("1007");
            }
            String pw = firstValid(decryptions(r, r.p("password"), key));
            if (pw == null) {
                throw new ApiError("1006");
            }
            u.password = pw;
            return Json.obj();
        });

        // ---- profile
        s.route("/api/1.1/user/acquireUserInfo", r -> {
            User viewer = r.viewer("id");
            User u = r.store.user(r.p("user_id").isEmpty() ? r.p("id") : r.p("user_id"));
            if (u == null) {
                throw new ApiError("1008");
            }
            return userInfo(r.store, u, viewer);
        });
        s.route("/api/1.1/user/acquirePrivacyInfo", r -> {
            User u = r.actor("id");
            return Json.obj("phone_num", u.phone, "preference", u.preference, "email", u.email);
        });
        s.route("/api/1.0/user/getBindInfo", r -> {
            User u = r.actor("id");
            return Json.obj("phone_num", u.phone, "union", u.wechatUnion.isEmpty() ? "0" : "1",
                    "alipay", u.alipayNick.isEmpty() ? "0" : "1", "alipayName", u.alipayNick,
                    "weibo", u.weiboUid.isEmpty() ? "0" : "1", "weiboName", u.weiboName);
        });
        s.route("/api/1.0/user/alterNickname", r -> {
            User u = r.actor("id");
            String n = r.p("nickname").trim();
            if (n.isEmpty()) {
                throw new ApiError("1015");
            }
            for (User other : r.store.users.values()) {
                if (n.equals(other.nickname)) {
                    // taken (by someone else, or already the user's own)
                    throw new ApiError("1015");
                }
            }
            u.nickname = n;
            r.store.imProfile(u);
            return Json.obj("nickname", n);
        });
        s.route("/api/1.0/user/alterSignature", r -> {
            r.actor("id").signature = r.p("signature");
            return Json.obj();
        });
        s.route("/api/1.0/user/alterSex", r -> {
            r.actor("id").sex = r.p("sex");
            return Json.obj();
        });
        s.route("/api/1.0/user/alterAddress", r -> {
            User u = r.actor("id");
            u.province = r.p("province");
            u.address = r.p("address");
            return Json.obj();
        });
        s.route("/api/1.0/user/alterOwnImg", r -> {
            User u = r.actor("id");
            u.img = r.p("img_name");
            r.store.imProfile(u);
            return Json.obj("imgUrl", r.store.url(u.img));
        });
        s.route("/api/1.0/user/acquireUserPreference", r -> Json.obj("preference", r.actor("id").preference));
        s.route("/api/1.0/user/alterUserPreference", r -> {
            User u = r.actor("id");
            u.preference = r.num("preference", u.preference);
            return Json.obj();
        });
        s.route("/api/1.0/user/bigGunJudge", r -> {
            // whether the user is a certified master (type > 0)
            User u = r.store.user(r.p("id"));
            if (u == null) {
                throw new ApiError("1008");
            }
            if (u.type <= 0) {
                throw new ApiError("1016");
            }
            return Json.obj("type", u.type, "classifyName", u.classifyName);
        });

        // ---- bindings
        s.route("/api/1.1/user/bindWeChat", r -> {
            User u = r.actor("id");
            String union = "wx" + Store.md5(r.p("code")).substring(0, 16);
            for (User other : r.store.users.values()) {
                if (other != u && union.equals(other.wechatUnion)) {
                    throw new ApiError("1014");
                }
            }
            u.wechatUnion = union;
            return Json.obj();
        });
        s.route("/api/1.1/user/unbindWeChat", r -> {
            r.actor("id").wechatUnion = "";
            return Json.obj();
        });
        s.route("/api/1.0/user/alipayJudge", r -> {
            User u = r.actor("id");
            if (!u.alipayNick.isEmpty()) {
                throw new ApiError("9002", Json.obj("nick_name", u.alipayNick));
            }
            throw new ApiError("9001", Json.obj("auth_info", "apiname=com.alipay.account.auth&app_name=youyu&biz_type=openservice"
                    + "&method=alipay.open.auth.sdk.code.get&pid=" + u.id + "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + r.store.nextId()));
        });
        s.route("/api/1.0/user/bindAlipay", r -> {
            User u = r.actor("id");
            String code = r.p("code");
            u.alipayNick = "支付宝用户" + (code.length() > 4 ? code.substring(code.length() - 4) : code);
            return Json.obj("nick_name", u.alipayNick);
        });
        s.route("/api/1.0/user/unbindAlipay", r -> {
            r.actor("id").alipayNick = "";
            return Json.obj();
        });
        s.route("/api/1.0/user/bindWeiBo", r -> {
            User u = r.actor("id");
            String uid = r.p("weibo_uid");
            for (User other : r.store.users.values()) {
                if (other != u && !uid.isEmpty() && uid.equals(other.weiboUid)) {
                    throw new ApiError("1032", Json.obj("name", other.weiboName, "uid", uid));
                }
            }
            u.weiboUid = uid;
            u.weiboName = "微博用户" + (uid.length() > 4 ? uid.substring(uid.length() - 4) : uid);
            return Json.obj("name", u.weiboName, "uid", uid);
        });
        s.route("/api/1.0/user/unbindWeiBo", r -> {
            User u = r.actor("id");
            u.weiboUid = "";
            u.weiboName = "";
            return Json.obj();
        });

        // ---- people
        s.route("/api/1.1/user/attentionUser", r -> {
            User me = r.actor("id");
            User other = r.store.user(r.p("user_id"));
            if (other == null) {
                throw new ApiError("1008");
            }
            if ("1".equals(r.p("operateFlag"))) {
                String block = r.store.blockCode(me, other.id);
                if (block != null) {
                    throw new ApiError(block);
                }
                if (!me.id.equals(other.id) && !me.following.containsKey(other.id)) {
                    if (me.following.size() >= FOLLOW_LIMIT) {
                        throw new ApiError("1031");
                    }
                    me.following.put(other.id, r.store.now());
                    r.store.notice(me, other.id, null, 4);
                }
            } else {
                me.following.remove(other.id);
            }
            return Json.obj("relation", r.store.relation(me, other.id), "fans_num", r.store.fansCount(other.id));
        });
        s.route("/api/1.0/user/getPersonAttentions", r -> {
            User viewer = r.viewer("id");
            User u = r.store.user(r.p("userId"));
            if (u == null) {
                throw new ApiError("1008");
            }
            List<long[]> rows = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, Long> e : u.following.entrySet()) {
                ids.add(e.getKey());
                rows.add(new long[]{e.getValue(), ids.size() - 1});
            }
            return peoplePage(r, viewer, ids, rows);
        });
        s.route("/api/1.0/user/getUserFans", r -> {
            User viewer = r.viewer("id");
            User u = r.store.user(r.p("userId"));
            if (u == null) {
                throw new ApiError("1008");
            }
            List<long[]> rows = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (User f : r.store.users.values()) {
                Long t = f.following.get(u.id);
                if (t != null) {
                    ids.add(f.id);
                    rows.add(new long[]{t, ids.size() - 1});
                }
            }
            return peoplePage(r, viewer, ids, rows);
        });
        s.route("/api/1.0/user/acquireUserByNick", r -> {
            String nick = r.p("nickname").trim();
            if (nick.startsWith("@")) {
                nick = nick.substring(1);
            }
            for (User u : r.store.users.values()) {
                if (u.nickname.equals(nick)) {
                    return Json.obj("user_id", u.id);
                }
            }
            throw new ApiError("1008");
        });
        s.route("/api/1.0/user/praiseNum", r -> {
            User u = r.store.user(r.p("user_id"));
            if (u == null) {
                throw new ApiError("1008");
            }
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            int today = 0;
            for (Store.Post p : r.store.posts.values()) {
                if (!p.deleted && p.userId.equals(u.id)) {
                    for (long t : p.likes.values()) {
                        if (t >= c.getTimeInMillis()) {
                            today++;
                        }
                    }
                }
            }
            return Json.obj("total_num", r.store.totalLikes(u.id), "today_num", today);
        });
        s.route("/api/1.0/user/alterRemark", r -> {
            User me = r.actor("id");
            User other = r.store.user(r.p("user_id"));
            if (other == null) {
                throw new ApiError("1008");
            }
            String remark = r.p("remark").trim();
            if (remark.isEmpty()) {
                me.remarks.remove(other.id);
            } else {
                me.remarks.put(other.id, remark);
            }
            return Json.obj("nickname", remark.isEmpty() ? other.nickname : remark);
        });
        s.route("/api/1.0/user/addBlackList", r -> {
            User me = r.actor("id");
            User other = r.store.user(r.p("user_id"));
            if (other == null) {
                throw new ApiError("1008");
            }
            me.blacklist.add(other.id);
            me.following.remove(other.id);
            other.following.remove(me.id);
            return Json.obj();
        });
        s.route("/api/1.0/user/removeBlackList", r -> {
            r.actor("id").blacklist.remove(r.p("user_id"));
            return Json.obj();
        });
        s.route("/api/1.0/user/showBlackList", r -> {
            User me = r.actor("id");
            List<Object> l = Json.list();
            for (String id : me.blacklist) {
                User u = r.store.user(id);
                if (u != null) {
                    l.add(Json.obj("id", u.id, "nickname", u.nickname, "img_name", r.store.url(u.img), "type", u.type));
                }
            }
            return Json.obj("black_list", l);
        });
        s.route("/api/1.2/user/recommendUser", r -> recommendUsers(r));
        s.route("/api/1.1/user/recommendHotUser", r -> {
            User viewer = r.viewer("id");
            List<User> l = new ArrayList<>();
            for (User u : r.store.users.values()) {
                if (u.type > 0 && !u.banned && (viewer == null || (!u.id.equals(viewer.id) && !viewer.following.containsKey(u.id)))) {
                    l.add(u);
                }
            }
            l.sort((a, b) -> r.store.fansCount(b.id) - r.store.fansCount(a.id));
            List<Object> out = Json.list();
            for (User u : l) {
                out.add(Json.obj("userId", u.id, "imgName", r.store.url(u.img), "type", u.type, "nickName", u.nickname,
                        "classifyName", u.classifyName, "signature", u.signature));
            }
            return Json.obj("user_list", out);
        });
        s.route("/api/1.0/user/contactList", r -> {
            User me = r.actor("id");
            Set<String> phones = new LinkedHashSet<>();
            Matcher m = Pattern.compile("1\\d{10}").matcher(r.p("phoneList"));
            while (m.find()) {
                phones.add(m.group());
            }
            List<Object> out = Json.list();
            for (String phone : phones) {
                User u = r.store.userByPhone(phone);
                if (u != null && u != me && !u.banned) {
                    out.add(Json.obj("user_id", u.id, "nickname", u.nickname, "phone_num", u.phone,
                            "relation", r.store.relation(me, u.id), "img_name", r.store.url(u.img), "type", u.type));
                }
            }
            return Json.obj("userList", out);
        });

        // ---- wallet, points, feedback
        s.route("/api/1.0/user/acquireWalletBalance", r -> Json.obj("balance", money(r.actor("id").balance)));
        s.route("/api/1.0/wallet/balanceJudge", r -> {
            User u = r.actor("id");
            double fee = round(u.balance * CASH_RATE);
            return Json.obj("rate", Double.toString(CASH_RATE), "phone_num", u.phone, "can_cash", round(u.balance),
                    "rate_cash", money(fee), "actual_cash", money(u.balance - fee));
        });
        s.route("/api/1.0/wallet/extractCash", r -> {
            User u = r.actor("id");
            String code = r.store.smsCodes.get(u.phone);
            if (code == null || !code.equals(r.p("veriCode"))) {
                throw new ApiError("1010");
            }
            double apply = r.dbl("applyCash", -1);
            if (apply <= 0 || apply > u.balance + 1e-9) {
                throw new ApiError("3001");
            }
            r.store.smsCodes.remove(u.phone);
            u.balance = round(u.balance - apply);
            u.extracts.add(0, Json.obj("auditState", 0, "applyTime", Store.time(r.store.now()), "applyCash", money(apply),
                    "actualCash", money(apply - round(apply * CASH_RATE))));
            return Json.obj("balance", money(u.balance));
        });
        s.route("/api/1.0/wallet/acquireExtractRecord", r -> {
            User u = r.actor("id");
            String after = r.p("applyTime");
            List<Object> l = Json.list();
            double total = 0;
            for (Map<String, Object> e : u.extracts) {
                total += Double.parseDouble((String) e.get("applyCash"));
                if (after.isEmpty() || ((String) e.get("applyTime")).compareTo(after) < 0) {
                    if (l.size() < 20) {
                        l.add(e);
                    }
                }
            }
            String cursor = l.isEmpty() ? after : (String) ((Map<?, ?>) l.get(l.size() - 1)).get("applyTime");
            return Json.obj("total_extract", money(total), "apply_time", cursor, "extract_records", l);
        });
        s.route("/api/1.0/point/userPoint", r -> {
            User u = r.actor("id");
            String today = Store.time(System.currentTimeMillis()).substring(0, 8);
            boolean signed = today.equals(u.signDay);
            if (!signed) {
                // opening the app counts as the day's sign-in
                u.signDay = today;
                u.points += 5;
            }
            return Json.obj("point", u.points, "userSignToday", signed);
        });
        s.route("/api/1.1/helpAndFeedback/feedback", r -> {
            if (r.p("words").trim().isEmpty()) {
                throw new ApiError("1017");
            }
            r.store.feedback.add(Json.obj("id", r.p("id"), "words", r.p("words"), "contact", r.p("contact"),
                    "phoneModel", r.p("phoneModel"), "systemVersion", r.p("systemVersion"),
                    "appVersion", r.p("appVersion"), "time", Store.time(r.store.now())));
            return Json.obj();
        });
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> loginData(User u) {
        Map<String, Object> m = Json.obj("id", u.id, "user_id", u.id, "acc_id", u.id,
                "access_token", u.token, "token", u.imToken);
        // the app's login screen reads the ids under an empty key
        m.put("", u.id);
        return m;
    }

    /** U: a person's profile as the viewer sees it. */
    static Map<String, Object> userInfo(Store st, User u, User viewer) {
        Set<String> labels = new LinkedHashSet<>();
        for (Store.Post p : st.posts.values()) {
            if (!p.deleted && p.userId.equals(u.id)) {
                for (Store.Img img : p.images) {
                    for (Store.Label l : img.labels) {
                        labels.add(l.content);
                    }
                }
            }
        }
        // "classify" is the certification title the app shows (Me tab, userClassify of new posts)
        return Json.obj("acc_id", u.id, "user_id", u.id, "id", u.id, "nickname", u.nickname,
                "remark_name", st.remark(viewer, u.id),
                "largeImg", st.url(u.img), "smallImg", st.url(u.img), "sex", u.sex, "age", u.age,
                "signature", u.signature, "birthYear", u.birthYear, "country", u.country, "province", u.province,
                "address", u.address, "email", u.email, "type", Integer.toString(u.type),
                "label_num", Integer.toString(labels.size()), "attention_num", Integer.toString(u.following.size()),
                "fans_num", Integer.toString(st.fansCount(u.id)), "classify", u.classifyName, "classify_name", u.classifyName,
                "relation", st.relation(viewer, u.id), "weibo", u.weiboUid.isEmpty() ? "0" : "1",
                "weiboName", u.weiboName, "weiboId", u.weiboUid, "praise_num", st.totalLikes(u.id));
    }

    /** A page of people (follows or fans) by the time of the follow, newest first. */
    private static Map<String, Object> peoplePage(Req r, User viewer, List<String> ids, List<long[]> rows) {
        rows.sort((a, b) -> Long.compare(b[0], a[0]));
        List<long[]> page = BackendServer.pageDesc(rows, row -> row[0], r.p("time"), r.num("num", 20));
        List<Object> out = Json.list();
        for (long[] row : page) {
            User u = r.store.user(ids.get((int) row[1]));
            out.add(Json.obj("imgName", r.store.url(u.img), "remark", r.store.remark(viewer, u.id), "nickname", u.nickname,
                    "userId", u.id, "relation", r.store.relation(viewer, u.id), "signature", u.signature,
                    "acc_id", u.id, "type", u.type));
        }
        return Json.obj("time", BackendServer.nextCursor(page, row -> row[0], r.p("time")), "userList", out);
    }

    private static Map<String, Object> recommendUsers(Req r) {
        Store st = r.store;
        User me = r.viewer("id");
        Set<String> taken = new LinkedHashSet<>();
        if (me != null) {
            taken.add(me.id);
            taken.addAll(me.following.keySet());
            taken.addAll(me.blacklist);
        }
        List<Object> relationList = Json.list();
        if (me != null) {
            for (String followed : me.following.keySet()) {
                User via = st.user(followed);
                if (via == null) {
                    continue;
                }
                for (String candidate : via.following.keySet()) {
                    User u = st.user(candidate);
                    if (u != null && !u.banned && taken.add(u.id)) {
                        Map<String, Object> m = person(st, u, me);
                        m.put("recommendNickname", via.nickname);
                        relationList.add(m);
                    }
                }
            }
        }
        List<User> rest = new ArrayList<>();
        for (User u : st.users.values()) {
            if (!u.banned && !taken.contains(u.id)) {
                rest.add(u);
            }
        }
        rest.sort((a, b) -> st.totalLikes(b.id) - st.totalLikes(a.id));
        List<Object> hot = Json.list();
        List<Object> plain = Json.list();
        for (User u : rest) {
            (hot.size() < 3 ? hot : plain).add(person(st, u, me));
        }
        return Json.obj("user_list_relation", relationList, "user_list_hot", hot, "user_list", plain);
    }

    private static Map<String, Object> person(Store st, User u, User viewer) {
        List<Store.Post> mine = new ArrayList<>();
        for (Store.Post p : st.posts.values()) {
            if (p.userId.equals(u.id) && st.visible(p, viewer) && !p.images.isEmpty()) {
                mine.add(p);
            }
        }
        mine.sort((a, b) -> Long.compare(b.created, a.created));
        List<Object> fresh = Json.list();
        for (Store.Post p : mine.subList(0, Math.min(3, mine.size()))) {
            fresh.add(Json.obj("fresh_id", p.id, "fresh_img_name", p.images.get(0).url, "fresh_type", p.contentType));
        }
        return Json.obj("nickname", u.nickname, "relation", st.relation(viewer, u.id), "userId", u.id, "type", u.type,
                "signature", u.signature, "imgName", st.url(u.img), "totalLikeNum", st.totalLikes(u.id), "freshList", fresh);
    }

    private static void checkSms(Req r, String phone) {
        String code = r.store.smsCodes.get(phone);
        if (code == null || !code.equals(r.p("validate").trim())) {
            throw new ApiError("1010");
        }
    }

    /** The stamp key of a login or registration: its deviceId param or header ("-1" if none). */
    private static String stampKey(Req r) {
        String d = r.p("deviceId");
        if (d.isEmpty() && r.headers.get("deviceid") != null) {
            d = r.headers.get("deviceid");
        }
        return d.isEmpty() ? "-1" : d;
    }

    /** The new password of a register/reset request, decrypted and checked (else 1006). */
    private static String newPassword(Req r) {
        String pw = firstValid(decryptions(r, r.p("password"), stampKey(r)));
        if (pw == null) {
            throw new ApiError("1006");
        }
        return pw;
    }

    private static String firstValid(List<String> candidates) {
        for (String c : candidates) {
            if (PASSWORD.matcher(c).matches()) {
                return c;
            }
        }
        return null;
    }

    /**
     * The plain texts the hex cipher text gives under the recent stamps of the key, newest stamp
     * first (AES/ECB/PKCS5, key = first 16 chars of md5 hex of the stamp).
     */
    static List<String> decryptions(Req r, String hex, String key) {
        List<String> out = new ArrayList<>();
        byte[] data = hex(hex);
        List<Long> stamps = r.store.stamps.get(key);
        if (data == null || data.length == 0 || data.length % 16 != 0 || stamps == null) {
            return out;
        }
        List<Long> order = new ArrayList<>(stamps);
        Collections.reverse(order);
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = order.iterator(); it.hasNext(); ) {
            long stamp = it.next();
            if (now - stamp > STAMP_LIFE) {
                continue;
            }
            try {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Store.md5(Long.toString(stamp)).substring(0, 16)
                        .getBytes(StandardCharsets.UTF_8), "AES"));
                byte[] plain = c.doFinal(data);
                out.add(StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .decode(java.nio.ByteBuffer.wrap(plain)).toString());
            } catch (CharacterCodingException | java.security.GeneralSecurityException e) {
                // not this stamp
            }
        }
        return out;
    }

    private static byte[] hex(String s) {
        if (s == null || s.length() % 2 != 0) {
            return null;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            b[i] = (byte) (hi * 16 + lo);
        }
        return b;
    }

    static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", round(v));
    }
}
