/*
 * Keeps the backend's whole state in memory: maps of accounts, posts, comments, topics, rewards,
 * places, gatherings and tags, keyed by id (tags by their text). The constructor fills these maps
 * once from the seed resource, and callers then read and change them. Lookups, relation checks and
 * the count methods scan these maps on every call. fresh() combines them into the map that one
 * post is written from for a given viewer. Ids come from a single counter, and times come from
 * now(), which returns a larger value on each call, so items made back to back keep their order.
 * Account changes reach the IM side through imProfile and notice. Files are looked up first in the
 * in-memory map, then in the img and files resource folders.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory data of the backend stand-in: accounts, posts, comments, topics, places... The
 * seed (resource /backend/seed.json and the images beside it) gives a first run real content;
 * everything else is made through the endpoints. Callers hold the server's lock.
 */
final class Store {

    /** A person's account. */
    static final class User {
        String id;
        String phone;
        String password;
        String nickname;
        String sex = "0";
        String age = "";
        String birthYear = "";
        String signature = "";
        String img;
        int type;
        String classifyName = "";
        String country = "中国";
        String province = "";
        String address = "";
        String email = "";
        String token;
        String imToken;
        boolean banned;
        long created;
        final Map<String, Long> following = new LinkedHashMap<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        final Map<String, String> remarks = new HashMap<>();
        final Set<String> notLiked = new HashSet<>();
        final Map<String, Long> collectedFresh = new LinkedHashMap<>();
        final Map<String, Long> collectedPlaces = new LinkedHashMap<>();
        final Map<String, Long> collectedGatherings = new LinkedHashMap<>();
        String wechatUnion = "";
        String alipayNick = "";
        String weiboUid = "";
        String weiboName = "";
        /** Notification switches (bit 4 follows, 5 comments, 6 likes, ...): a new account has them all on. */
        int preference = 127;
        int points;
        String signDay = "";
        double balance;
        final List<Map<String, Object>> extracts = new ArrayList<>();
    }

    /** A tag point on a picture. */
    static final class Label {
        String id;
        String content;
        int picIndex;
        double x;
        double y;
        int direction;
    }

    /** A picture (or a video with its cover) of a post. */
    static final class Img {
        int index;
        String url;
        double width;
        double height;
        final List<Label> labels = new ArrayList<>();
        String video;
        double videoWidth;
        double videoHeight;
        int duration;
    }

    /** A post ("fresh"). */
    static final class Post {
        String id;
        String userId;
        String content = "";
        int type = 1;
        int contentType = 1;
        int priType = 1;   // 1 public, 2 friends, 3 the author alone, 4 the users in priUserIds
        String priUserIds = "[]";
        long created;
        String uuid = "";
        String category = "";
        int choiceness;
        int views;
        final List<Img> images = new ArrayList<>();
        final Map<String, Long> likes = new LinkedHashMap<>();
        String placeId = "";
        String rewardId = "";
        String longitude = "";
        String latitude = "";
        String geographic = "";
        final Set<String> recommendedIn = new HashSet<>();
        boolean deleted;
    }

    static final class Comment {
        String id;
        String freshId;
        String userId;
        String content;
        long created;
        String replyId = "";
    }

    static final class Topic {
        String id;
        String content;
        String description = "";
        String createUser = "";
        String areaId = "";
        String img = "";
        long created;
        long updated;
        int views;
    }

    static final class Reward {
        String id;
        String topicName;
        String introduce = "";
        double money;
        String cityId = "";
        String img = "";
        long created;
        long deadline;
        boolean settled;
    }

    static final class Place {
        String id;
        String name;
        String description = "";
        String address = "";
        String cityId = "";
        String countyId = "";
        String businessArea = "";
        String firstClassifyId = "";
        String secondClassifyId = "";
        double cost;
        double longitude;
        double latitude;
        String businessTime = "";
        String contactPhone = "";
        String praiseReason = "";
        final List<String> imgs = new ArrayList<>();
        int likedNum;
        long created;
    }

    static final class Gathering {
        String id;
        String cityId;
        String title;
        String img;
        int width;
        int height;
        String url;
        long created;
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    /** A picture tag ("label") by its text. */
    static final class Tag {
        String id;
        String content;
        long created;
    }

    static final String TIME_FORMAT = "yyyyMMdd HH:mm:ss.SSS";

    /** A "#name#" topic in a post's text. */
    private static final Pattern TOPIC = Pattern.compile("#([^#\\s][^#]*)#");

    final String base;
    final long startedAt = System.currentTimeMillis();
    final Random random = new Random();
    private long seq = 100000;
    private long lastTime;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Set<String>> topicFollowers = new HashMap<>();
    final Map<String, Reward> rewards = new LinkedHashMap<>();
    final Map<String, Place> places = new LinkedHashMap<>();
    final Map<String, Gathering> gatherings = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Object[]> files = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, List<Long>> stamps = new HashMap<>();
    final Map<String, String> guestIm = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> errorLogs = new ArrayList<>();
    final List<Map<String, Object>> shares = new ArrayList<>();
    final List<Map<String, Object>> remoteLogins = new ArrayList<>();

    List<String> categories = new ArrayList<>();
    String copyWrite = "";
    JSONObject version = new JSONObject();
    JSONArray cities = new JSONArray();
    JSONArray channels = new JSONArray();
    JSONArray news = new JSONArray();
    JSONArray placeClassifies = new JSONArray();
    JSONArray stickerTypes = new JSONArray();

    Store(String base) {
        this.base = base;
        loadSeed();
    }

    // ------------------------------------------------------------------ ids, time, urls

    String nextId() {
        return Long.toString(++seq);
    }

    /** Strictly increasing milliseconds, so that items made at once keep their order. */
    long now() {
        long t = System.currentTimeMillis();
        lastTime = t > lastTime ? t : lastTime + 1;
        return lastTime;
    }

    static String time(long millis) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(millis));
    }

    /** An absolute url for a stored file name, key or url ("" gives the default picture). */
    String url(String nameOrUrl) {
        if (nameOrUrl == null || nameOrUrl.isEmpty()) {
            return base + "/files/default.png";
        }
        if (nameOrUrl.startsWith("http://") || nameOrUrl.startsWith("https://")) {
            return nameOrUrl;
        }
        return base + "/files/" + (nameOrUrl.startsWith("/") ? nameOrUrl.substring(1) : nameOrUrl);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String newToken() {
        return md5(nextId() + ":" + random.nextLong() + ":" + System.nanoTime());
    }

    // ------------------------------------------------------------------ lookups

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone != null && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    Post post(String id) {
        Post p = id == null ? null : posts.get(id);
        return p == null || p.deleted ? null : p;
    }

    Topic topicByName(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        if (n.startsWith("#") && n.endsWith("#") && n.length() > 1) {
            n = n.substring(1, n.length() - 1);
        }
        for (Topic t : topics.values()) {
            if (t.content.equals(n)) {
                return t;
            }
        }
        return null;
    }

    /** The reward topic of the name (the last one if several have it), or null. */
    Reward rewardByName(String name) {
        Reward rw = null;
        for (Reward x : rewards.values()) {
            if (x.topicName.equals(name)) {
                rw = x;
            }
        }
        return rw;
    }

    Tag tag(String content) {
        Tag t = tags.get(content);
        if (t == null) {
            t = new Tag();
            t.id = nextId();
            t.content = content;
            t.created = now();
            tags.put(content, t);
        }
        return t;
    }

    JSONObject city(String id) {
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            if (c.optString("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Name of a city or county by id ("" if unknown). */
    String areaName(String id) {
        if (id == null || id.isEmpty()) {
            return "";
        }
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.optJSONObject(i);
            if (c.optString("id").equals(id)) {
                return c.optString("areaName");
            }
            JSONArray counties = c.optJSONArray("counties");
            for (int j = 0; counties != null && j < counties.length(); j++) {
                if (counties.optJSONObject(j).optString("id").equals(id)) {
                    return counties.optJSONObject(j).optString("areaName");
                }
            }
        }
        return "";
    }

    String classifyName(String id) {
        if (id == null || id.isEmpty()) {
            return "";
        }
        for (int i = 0; i < placeClassifies.length(); i++) {
            JSONObject c = placeClassifies.optJSONObject(i);
            if (c.optString("id").equals(id)) {
                return c.optString("classifyName");
            }
            JSONArray children = c.optJSONArray("childList");
            for (int j = 0; children != null && j < children.length(); j++) {
                if (children.optJSONObject(j).optString("id").equals(id)) {
                    return children.optJSONObject(j).optString("classifyName");
                }
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ relations

    /** 0 none, 1 viewer follows other, 2 other follows viewer, 3 both. */
    int relation(User viewer, String otherId) {
        if (viewer == null || otherId == null || viewer.id.equals(otherId)) {
            return 0;
        }
        User other = users.get(otherId);
        boolean mine = viewer.following.containsKey(otherId);
        boolean theirs = other != null && other.following.containsKey(viewer.id);
        return (mine ? 1 : 0) + (theirs ? 2 : 0);
    }

    int fansCount(String userId) {
        int n = 0;
        for (User u : users.values()) {
            if (u.following.containsKey(userId)) {
                n++;
            }
        }
        return n;
    }

    /** The block code between two users: 1018 a blocked b, 1019 b blocked a, 1020 both, null none. */
    String blockCode(User a, String bId) {
        User b = users.get(bId);
        boolean mine = a.blacklist.contains(bId);
        boolean theirs = b != null && b.blacklist.contains(a.id);
        return mine && theirs ? "1020" : mine ? "1018" : theirs ? "1019" : null;
    }

    String remark(User viewer, String otherId) {
        if (viewer == null) {
            return "";
        }
        String r = viewer.remarks.get(otherId);
        return r == null ? "" : r;
    }

    /** Whether the viewer may see the post (its scope and the blacklists). */
    boolean visible(Post p, User viewer) {
        if (p == null || p.deleted) {
            return false;
        }
        if (viewer != null && viewer.id.equals(p.userId)) {
            return true;
        }
        User author = users.get(p.userId);
        if (author == null || author.banned) {
            return false;
        }
        if (viewer != null && (viewer.blacklist.contains(p.userId) || author.blacklist.contains(viewer.id))) {
            return false;
        }
        if (p.priType == 2) {
            return relation(viewer, p.userId) == 3;   // friends: each follows the other
        }
        if (p.priType == 3) {
            return false;
        }
        if (p.priType == 4) {
            return viewer != null && p.priUserIds.contains("\"" + viewer.id + "\"");
        }
        return true;
    }

    int totalLikes(String userId) {
        int n = 0;
        for (Post p : posts.values()) {
            if (!p.deleted && p.userId.equals(userId)) {
                n += p.likes.size();
            }
        }
        return n;
    }

    int commentCount(String freshId) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.freshId.equals(freshId)) {
                n++;
            }
        }
        return n;
    }

    int collectCount(String freshId) {
        int n = 0;
        for (User u : users.values()) {
            if (u.collectedFresh.containsKey(freshId)) {
                n++;
            }
        }
        return n;
    }

    List<String> topicNames(Post p) {
        List<String> names = new ArrayList<>();
        Matcher m = TOPIC.matcher(p.content);
        while (m.find()) {
            names.add(m.group(1).trim());
        }
        if (!p.rewardId.isEmpty() && rewards.containsKey(p.rewardId)) {
            names.add(rewards.get(p.rewardId).topicName);
        }
        return names;
    }

    boolean inTopic(Post p, String topic) {
        return topic != null && topicNames(p).contains(topic.trim().replace("#", ""));
    }

    boolean hasLabel(Post p, String content) {
        for (Img img : p.images) {
            for (Label l : img.labels) {
                if (l.content.equals(content)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ shapes the app reads

    Map<String, Object> imgJson(Img img) {
        List<Object> labels = Json.list();
        for (Label l : img.labels) {
            labels.add(Json.obj("id", l.id, "content", l.content, "pic_index", l.picIndex,
                    "x", l.x, "y", l.y, "direction", l.direction));
        }
        Map<String, Object> m = Json.obj("index", img.index, "imgName", img.url, "height", img.height,
                "width", img.width, "labelList", labels);
        if (img.video != null) {
            m.put("video", img.video);
            m.put("videoHeight", img.videoHeight);
            m.put("videoWidth", img.videoWidth);
            m.put("duration", img.duration);
        }
        return m;
    }

    List<Object> imgList(Post p) {
        List<Object> l = Json.list();
        for (Img img : p.images) {
            l.add(imgJson(img));
        }
        return l;
    }

    /** The place summary a post carries ("printfootInfo"), or null. */
    Map<String, Object> placeInfo(String placeId) {
        Place pl = placeId == null ? null : places.get(placeId);
        if (pl == null) {
            return null;
        }
        return Json.obj("id", pl.id, "name", pl.name, "coverImgUrl", cover(pl),
                "cityName", areaName(pl.cityId), "countyName", areaName(pl.countyId),
                "businessAreaName", pl.businessArea, "cost", pl.cost,
                "classifyNames", classifyNames(pl),
                "address", pl.address, "point", point(pl));
    }

    /** The url of a place's first picture (the default picture if it has none). */
    String cover(Place pl) {
        return url(pl.imgs.isEmpty() ? "" : pl.imgs.get(0));
    }

    /** The urls of all of a place's pictures. */
    List<Object> covers(Place pl) {
        List<Object> l = Json.list();
        for (String img : pl.imgs) {
            l.add(url(img));
        }
        return l;
    }

    /** A place's position as [longitude, latitude]. */
    static List<Object> point(Place pl) {
        List<Object> l = Json.list();
        l.add(pl.longitude);
        l.add(pl.latitude);
        return l;
    }

    /** The names of a place's two classifies as one text, "first,second". */
    String classifyNames(Place pl) {
        return classifyName(pl.firstClassifyId) + "," + classifyName(pl.secondClassifyId);
    }

    /** A post as every list of the app reads it (the union of the fields its parsers read). */
    Map<String, Object> fresh(Post p, User viewer) {
        User a = users.get(p.userId);
        Map<String, Object> m = Json.obj(
                "fresh_id", p.id, "id", p.id,
                "user_id", p.userId, "userId", p.userId,
                "user_nickname", a == null ? "" : a.nickname,
                "user_img_url", url(a == null ? "" : a.img),
                "user_type", a == null ? 0 : a.type,
                "userClassify", a == null ? "" : a.classifyName,
                "remark_name", remark(viewer, p.userId),
                "pri_type", p.priType, "pri_user_ids", p.priUserIds, "pri_type_ids", p.priUserIds,
                "type", p.type, "time", time(p.created),
                "fresh_content", p.content, "contentType", p.contentType,
                "praised", viewer != null && p.likes.containsKey(viewer.id) ? 1 : 0,
                "fresh_img_list", imgList(p),
                "praise_num", p.likes.size(), "comment_num", commentCount(p.id),
                "hotFlag", p.likes.size() >= 5 ? 1 : 0,
                "viewNumber", p.views, "uuid", p.uuid, "choiceness", p.choiceness,
                "isTopicRecommend", p.recommendedIn.isEmpty() ? 0 : 1,
                "collectionFlag", viewer != null && viewer.collectedFresh.containsKey(p.id) ? 1 : 0,
                "collectNum", collectCount(p.id));
        Map<String, Object> place = placeInfo(p.placeId);
        if (place != null) {
            m.put("printfootInfo", place);
        }
        return m;
    }

    // ------------------------------------------------------------------ files

    void putFile(String key, byte[] data, String type) {
        files.put(key, new Object[]{data, type});
    }

    /** {bytes, content type} of a stored or shipped file, or null. */
    Object[] file(String key) {
        Object[] f = files.get(key);
        if (f != null) {
            return f;
        }
        if (key.contains("..")) {
            return null;
        }
        byte[] data = resource("/backend/img/" + key);
        if (data == null) {
            data = resource("/backend/files/" + key);
        }
        if (data == null) {
            return null;
        }
        return new Object[]{data, contentType(key)};
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    static byte[] resource(String path) {
        try (InputStream in = Store.class.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Everything left in the stream. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ accounts

    User newUser(String phone, String password) {
        User u = new User();
        u.id = nextId();
        u.phone = phone;
        u.password = password;
        u.nickname = "有鱼" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        u.created = now();
        u.img = "default.png";
        users.put(u.id, u);
        imProfile(u);
        return u;
    }

    /**
     * The app server keeps each account's IM profile (same account id) in step with the user:
     * name, avatar and the extension the app reads (super_id, super_user_type).
     */
    void imProfile(User u) {
        com.netease.nimlib.NimCloud.updateUserInfo(u.id, u.nickname, url(u.img),
                "{\"super_id\":\"" + u.id + "\",\"super_user_type\":" + u.type + "}");
    }

    /**
     * The app server's notice to a user of another user's action (contentType 1 like, 2 comment,
     * 3 reply, 4 follow, 11 post picked into a topic's selection): an IM custom notification in the
     * form CustomNotificationReceiver reads, with the receiver's notification switches; none for
     * one's own action. p is the post concerned (null for a follow); more adds key/value pairs.
     */
    void notice(User from, String toId, Post p, int type, Object... more) {
        User to = users.get(toId);
        if (to == null || to.id.equals(from.id)) {
            return;
        }
        Map<String, Object> m = Json.obj("contentType", type, "name", from.nickname, "userId", from.id,
                "userImg", url(from.img), "userType", from.type, "preference", to.preference,
                "time", Json.obj("time", now()));
        if (p != null) {
            m.putAll(Json.obj("freshId", p.id, "freshImg", p.images.isEmpty() ? "" : p.images.get(0).url, "freshType", p.contentType));
        }
        m.putAll(Json.obj(more));
        com.netease.nimlib.NimCloud.sendCustomNotification(from.id, to.id, Json.write(m));
    }

    /** Starts a session: a new access token (the old one stops working) and IM token. */
    void newSession(User u) {
        u.token = newToken();
        u.imToken = newToken();
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed() {
        byte[] raw = resource("/backend/seed.json");
        if (raw == null) {
            return;
        }
        JSONObject seed = Json.parseObject(new String(raw, StandardCharsets.UTF_8).replace("${base}", base));
        if (seed == null) {
            return;
        }
        JSONArray cats = seed.optJSONArray("categories");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            categories.add(cats.optString(i));
        }
        copyWrite = seed.optString("publishCopyWrite");
        version = seed.optJSONObject("version") != null ? seed.optJSONObject("version") : new JSONObject();
        cities = arr(seed, "cities");
        channels = arr(seed, "channels");
        news = arr(seed, "news");
        placeClassifies = arr(seed, "placeClassifies");
        stickerTypes = arr(seed, "stickerTypes");

        JSONArray us = arr(seed, "users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.optJSONObject(i);
            User u = new User();
            u.id = o.optString("id");
            u.phone = o.optString("phone");
            u.password = o.optString("password");
            u.nickname = o.optString("nickname");
            u.sex = o.optString("sex", "0");
            u.age = o.optString("age");
            u.birthYear = o.optString("birthYear");
            u.signature = o.optString("signature");
            u.img = o.optString("img");
            u.type = o.optInt("type");
            u.classifyName = o.optString("classifyName");
            u.province = o.optString("province");
            u.address = o.optString("address");
            u.points = o.optInt("points");
            u.balance = o.optDouble("balance", 0);
            u.banned = o.optBoolean("banned");
            u.created = startedAt - 30L * 86400000L;
            newSession(u);
            users.put(u.id, u);
            imProfile(u);
        }
        JSONArray fs = arr(seed, "follows");
        for (int i = 0; i < fs.length(); i++) {
            JSONArray f = fs.optJSONArray(i);
            User u = users.get(f.optString(0));
            if (u != null && users.containsKey(f.optString(1))) {
                u.following.put(f.optString(1), startedAt - (fs.length() - i) * 3600000L);
            }
        }
        JSONArray ts = arr(seed, "topics");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject o = ts.optJSONObject(i);
            Topic t = new Topic();
            t.id = o.optString("id");
            t.content = o.optString("content");
            t.description = o.optString("description");
            t.createUser = o.optString("createUser");
            t.areaId = o.optString("areaId");
            t.img = o.optString("img");
            t.created = startedAt - (10 - i) * 86400000L;
            t.updated = t.created;
            t.views = 100 + 37 * i;
            topics.put(t.id, t);
            Set<String> followers = new LinkedHashSet<>();
            followers.add(t.createUser);
            topicFollowers.put(t.id, followers);
        }
        JSONArray rs = arr(seed, "rewardTopics");
        for (int i = 0; i < rs.length(); i++) {
            JSONObject o = rs.optJSONObject(i);
            Reward r = new Reward();
            r.id = o.optString("id");
            r.topicName = o.optString("topicName");
            r.introduce = o.optString("introduce");
            r.money = o.optDouble("money", 0);
            r.cityId = o.optString("cityId");
            r.img = o.optString("img");
            r.created = startedAt - 86400000L;
            r.deadline = startedAt + o.optInt("days", 7) * 86400000L;
            rewards.put(r.id, r);
        }
        JSONArray ps = arr(seed, "places");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject o = ps.optJSONObject(i);
            Place p = new Place();
            p.id = o.optString("id");
            p.name = o.optString("name");
            p.description = o.optString("description");
            p.address = o.optString("address");
            p.cityId = o.optString("cityId");
            p.countyId = o.optString("countyId");
            p.businessArea = o.optString("businessArea");
            p.firstClassifyId = o.optString("firstClassifyId");
            p.secondClassifyId = o.optString("secondClassifyId");
            p.cost = o.optDouble("cost", 0);
            p.longitude = o.optDouble("longitude", 0);
            p.latitude = o.optDouble("latitude", 0);
            p.businessTime = o.optString("businessTime");
            p.contactPhone = o.optString("contactPhone");
            p.praiseReason = o.optString("praiseReason");
            JSONArray imgs = o.optJSONArray("imgs");
            for (int j = 0; imgs != null && j < imgs.length(); j++) {
                p.imgs.add(imgs.optString(j));
            }
            p.likedNum = o.optInt("likedNum");
            p.created = startedAt - (20 - i) * 86400000L;
            places.put(p.id, p);
        }
        JSONArray gs = arr(seed, "gatheringNotes");
        for (int i = 0; i < gs.length(); i++) {
            JSONObject o = gs.optJSONObject(i);
            Gathering g = new Gathering();
            g.id = o.optString("id");
            g.cityId = o.optString("cityId");
            g.title = o.optString("title");
            g.img = o.optString("img");
            g.width = o.optInt("width");
            g.height = o.optInt("height");
            g.url = base + "/h5/gathering/" + o.optString("page") + ".html";
            g.created = startedAt - (gs.length() - i) * 3600000L;
            gatherings.put(g.id, g);
        }
        JSONArray posts = arr(seed, "posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject o = posts.optJSONObject(i);
            Post p = new Post();
            p.id = o.optString("id");
            p.userId = o.optString("user");
            p.category = o.optString("category");
            p.content = o.optString("content");
            p.created = startedAt - o.optLong("ago") * 1000L;
            p.placeId = o.optString("place");
            p.rewardId = o.optString("reward");
            p.type = p.rewardId.isEmpty() ? 1 : 3;
            p.choiceness = o.optInt("choiceness");
            p.views = 20 + 13 * i;
            p.uuid = md5("seed" + p.id);
            Place pl = places.get(p.placeId);
            if (pl != null) {
                p.longitude = Double.toString(pl.longitude);
                p.latitude = Double.toString(pl.latitude);
                p.geographic = pl.address;
            }
            JSONArray imgs = arr(o, "images");
            for (int j = 0; j < imgs.length(); j++) {
                JSONObject io = imgs.optJSONObject(j);
                Img img = new Img();
                img.index = j + 1;
                img.url = url(io.optString("img"));
                img.width = 64.0;
                img.height = 64.0;
                JSONArray ls = io.optJSONArray("labels");
                for (int k = 0; ls != null && k < ls.length(); k++) {
                    JSONObject lo = ls.optJSONObject(k);
                    Label l = new Label();
                    l.content = lo.optString("content");
                    l.id = tag(l.content).id;
                    l.picIndex = j + 1;
                    l.x = lo.optDouble("x", 0.5);
                    l.y = lo.optDouble("y", 0.5);
                    l.direction = lo.optInt("direction");
                    img.labels.add(l);
                }
                p.images.add(img);
            }
            JSONArray likes = o.optJSONArray("likes");
            for (int j = 0; likes != null && j < likes.length(); j++) {
                p.likes.put(likes.optString(j), p.created + (j + 1) * 60000L);
            }
            this.posts.put(p.id, p);
            JSONArray cs = o.optJSONArray("comments");
            List<String> ids = new ArrayList<>();
            for (int j = 0; cs != null && j < cs.length(); j++) {
                JSONObject co = cs.optJSONObject(j);
                Comment c = new Comment();
                c.id = nextId();
                c.freshId = p.id;
                c.userId = co.optString("user");
                c.content = co.optString("content");
                c.created = p.created + (j + 1) * 120000L;
                if (co.has("reply") && co.optInt("reply") < ids.size()) {
                    c.replyId = ids.get(co.optInt("reply"));
                }
                ids.add(c.id);
                comments.put(c.id, c);
            }
        }
    }

    private static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }
}
