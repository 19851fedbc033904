package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Req.ApiError;
import backend.Store.Place;
import backend.Store.Post;
import backend.Store.User;

/**
 * The Find tab and the rest of the backend stand-in: cities, banners, channels, gathering
 * notes, places ("printfoot": list with filters, detail, posts, nearby, upload), search,
 * stickers, shares, version check and error logs.
 */
final class DiscoverEndpoints {

    private DiscoverEndpoints() {
    }

    static void register(BackendServer s) {
        // ---- cities
        s.route("/api/1.1/locationArea/getCityList", r -> {
            List<Object> out = Json.list();
            for (int i = 0; i < r.store.cities.length(); i++) {
                JSONObject c = r.store.cities.optJSONObject(i);
                if (c.optBoolean("open")) {
                    out.add(area(c, r.store));
                }
            }
            return Json.obj("cityList", out);
        });
        s.route("/api/1.0/locationArea/getAreaInfo", r -> {
            String name = r.p("areaName").trim();
            for (int i = 0; i < r.store.cities.length(); i++) {
                JSONObject c = r.store.cities.optJSONObject(i);
                String n = c.optString("areaName");
                if (!name.isEmpty() && (name.equals(n) || name.equals(n + "市"))) {
                    List<Object> counties = Json.list();
                    JSONArray cs = c.optJSONArray("counties");
                    for (int j = 0; cs != null && j < cs.length(); j++) {
                        JSONObject co = cs.optJSONObject(j);
                        counties.add(Json.obj("id", co.optString("id"), "parentId", c.optString("id"),
                                "areaName", co.optString("areaName"), "areaSort", co.optInt("areaSort"), "areaType", "3"));
                    }
                    return Json.obj("city", area(c, r.store), "cityOpen", c.optBoolean("open"), "countyList", counties);
                }
            }
            return Json.obj("cityOpen", false, "countyList", Json.list());
        });

        // ---- Find tab
        s.route("/api/1.3/subject/newsList", r -> {
            List<Object> out = Json.list();
            for (int i = 0; i < r.store.news.length(); i++) {
                JSONObject n = r.store.news.optJSONObject(i);
                if (r.p("cityId").isEmpty() || r.p("cityId").equals(n.optString("cityId"))) {
                    out.add(Json.obj("content", n.optString("content"), "imgUrl", r.store.url(n.optString("img")),
                            "index", Integer.toString(n.optInt("index")), "skipWay", n.optString("skipWay"),
                            "androidData", n.optString("androidData")));
                }
            }
            return Json.obj("news_list", out);
        });
        s.route("/api/1.0/channel/channelList", r -> {
            List<Object> out = Json.list();
            int sort = 0;
            for (int i = 0; i < r.store.channels.length(); i++) {
                JSONObject c = r.store.channels.optJSONObject(i);
                if (r.p("cityId").equals(c.optString("cityId"))) {
                    JSONObject city = r.store.city(c.optString("cityId"));
                    out.add(Json.obj("name", c.optString("name"), "assistantTitle", c.optString("assistantTitle"),
                            "imgUrl", r.store.url(c.optString("img")), "channelSort", Integer.toString(++sort),
                            "classifyId", c.optString("classifyId"), "provinceId", city == null ? "" : city.optString("parentId"),
                            "cityId", c.optString("cityId")));
                }
            }
            return Json.obj("ChannelList", out);
        });
        s.route("/api/1.0/gathering/getGatheringNoteList", r -> {
            User viewer = r.viewer("id");
            List<Store.Gathering> list = new ArrayList<>();
            for (Store.Gathering g : r.store.gatherings.values()) {
                if (r.p("cityId").isEmpty() || r.p("cityId").equals(g.cityId)) {
                    list.add(g);
                }
            }
            list.sort((a, b) -> Long.compare(b.created, a.created));
            List<Store.Gathering> page = BackendServer.pageDesc(list, g -> g.created, r.p("time"), r.num("size", 20));
            List<Object> out = Json.list();
            for (Store.Gathering g : page) {
                out.add(Json.obj("id", g.id, "title", g.title, "url", g.url,
                        "image", Json.obj("url", r.store.url(g.img), "width", g.width, "height", g.height),
                        "collectionFlag", viewer != null && viewer.collectedGatherings.containsKey(g.id) ? 1 : 0));
            }
            return Json.obj("time", BackendServer.nextCursor(page, g -> g.created, r.p("time")), "noteList", out);
        });
        s.route("/api/1.0/gathering/addGatheringComment", r -> {
            User u = r.actor("id");
            Store.Gathering g = r.store.gatherings.get(r.p("noteId"));
            if (g == null) {
                throw new ApiError("5001");
            }
            if (r.p("content").trim().isEmpty()) {
                throw new ApiError("5016");
            }
            Map<String, Object> c = Json.obj("id", r.store.nextId(), "imgName", r.store.url(u.img),
                    "time", Store.time(r.store.now()), "commentType", r.p("replyId").isEmpty() ? "0" : "1",
                    "userId", u.id, "content", r.p("content"), "replyId", r.p("replyId"));
            g.comments.add(c);
            return c;
        });

        // ---- places
        s.route("/api/1.0/printfoot/printfootClassify", r -> {
            List<Object> out = Json.list();
            for (int i = 0; i < r.store.placeClassifies.length(); i++) {
                JSONObject c = r.store.placeClassifies.optJSONObject(i);
                List<Object> children = Json.list();
                JSONArray cs = c.optJSONArray("childList");
                for (int j = 0; cs != null && j < cs.length(); j++) {
                    JSONObject ch = cs.optJSONObject(j);
                    children.add(withBlankKey(Json.obj("id", ch.optString("id"), "classifyName", ch.optString("classifyName"),
                            "classifySort", ch.optInt("classifySort")), ch.optString("id")));
                }
                out.add(withBlankKey(Json.obj("id", c.optString("id"), "classifyName", c.optString("classifyName"),
                        "classifySort", c.optInt("classifySort"), "classifyImg", r.store.url(c.optString("img")),
                        "childList", children), c.optString("id")));
            }
            return Json.obj("classifyList", out);
        });
        s.route("/api/1.0/printfoot/printfootList", r -> {
            double lng = r.dbl("longitude", Double.NaN);
            double lat = r.dbl("latitude", Double.NaN);
            List<Place> list = new ArrayList<>();
            for (Place p : r.store.places.values()) {
                if (match(r, "cityId", p.cityId) && match(r, "countyId", p.countyId)
                        && (r.p("businessAreaId").isEmpty() || p.businessArea.contains(r.p("businessAreaId")) || p.name.contains(r.p("businessAreaId")))
                        && match(r, "firstClassifyId", p.firstClassifyId) && match(r, "secondClassifyId", p.secondClassifyId)) {
                    list.add(p);
                }
            }
            Comparator<Place> order;
            switch (r.p("orderType")) {
                case "2":
                    order = Comparator.comparingDouble(p -> distance(p, lng, lat));
                    break;
                case "3":
                    order = (a, b) -> Long.compare(b.created, a.created);
                    break;
                case "4":
                    order = Comparator.comparingDouble(p -> p.cost);
                    break;
                case "5":
                    order = (a, b) -> Double.compare(b.cost, a.cost);
                    break;
                default:
                    order = (a, b) -> popularity(r.store, b) - popularity(r.store, a);
            }
            list.sort(order);
            int page = r.page("pageNum");
            List<Object> out = Json.list();
            for (Place p : BackendServer.pageNo(list, page, 10)) {
                out.add(Json.obj("printfootId", p.id, "coverImgUrl", r.store.covers(p), "name", p.name, "description", p.description,
                        "likedNum", popularity(r.store, p), "cost", p.cost, "distance", distance(p, lng, lat),
                        "businessArea", p.businessArea, "county", r.store.areaName(p.countyId), "city", r.store.areaName(p.cityId),
                        "classifyName", classifyNames(r.store, p)));
            }
            return Json.obj("pageNum", Integer.toString(page + 1), "printfootList", out);
        });
        s.route("/api/1.0/printfoot/printfootDetail", r -> {
            User viewer = r.viewer("id");
            Place p = r.store.places.get(r.p("printfootId"));
            if (p == null) {
                throw new ApiError("8101");
            }
            int collectors = 0;
            for (User u : r.store.users.values()) {
                collectors += u.collectedPlaces.containsKey(p.id) ? 1 : 0;
            }
            return Json.obj("printfootId", p.id, "coverImgUrl", r.store.covers(p), "address", p.address, "cost", p.cost,
                    "distance", distance(p, r.dbl("longitude", Double.NaN), r.dbl("latitude", Double.NaN)),
                    "position", Store.point(p), "isCollect", viewer != null && viewer.collectedPlaces.containsKey(p.id),
                    "businessArea", p.businessArea, "county", r.store.areaName(p.countyId), "city", r.store.areaName(p.cityId),
                    "name", p.name, "description", p.description, "businessTime", p.businessTime,
                    "contactPhone", p.contactPhone, "praiseReason", praiseReason(p.praiseReason), "classifyName", classifyNames(r.store, p),
                    "freshNum", placePosts(r.store, p.id, viewer).size(), "collectNum", collectors);
        });
        s.route("/api/1.0/printfoot/printfootFresh", r -> {
            User viewer = PostEndpoints.viewerOf(r);
            if (!r.store.places.containsKey(r.p("printfootId"))) {
                throw new ApiError("8101");
            }
            List<Post> list = placePosts(r.store, r.p("printfootId"), viewer);
            int page = r.page("pageNum");
            List<Object> out = Json.list();
            for (Post p : BackendServer.pageNo(list, page, 10)) {
                User a = r.store.user(p.userId);
                out.add(Json.obj("userImg", r.store.url(a == null ? "" : a.img), "userType", a == null ? 0 : a.type,
                        "freshPraised", viewer != null && p.likes.containsKey(viewer.id) ? 1 : 0, "freshType", p.contentType,
                        "freshId", p.id, "freshContent", p.content, "userId", p.userId, "nickname", a == null ? "" : a.nickname,
                        "praiseNum", Integer.toString(p.likes.size()), "freshImg", r.store.imgList(p)));
            }
            return Json.obj("pageNum", page + 1, "printfootFreshList", out);
        });
        s.route("/api/1.0/printfoot/nearbyPrintfoot", r -> {
            double lng = r.dbl("longitude", Double.NaN);
            double lat = r.dbl("latitude", Double.NaN);
            List<Place> list = new ArrayList<>(r.store.places.values());
            list.sort(Comparator.comparingDouble(p -> distance(p, lng, lat)));
            List<Object> out = Json.list();
            for (Place p : list) {
                if (Double.isNaN(lng) || Double.isNaN(lat) || distance(p, lng, lat) <= 50000) {
                    out.add(Json.obj("printfootId", p.id, "printfootName", p.name, "printfootAddress", p.address,
                            "printfootPoint", Store.point(p), "distance", distance(p, lng, lat)));
                }
            }
            return Json.obj("footprintList", out);
        });
        s.route("/api/1.0/printfoot/printfootUpload", r -> {
            r.actor(r.p("id").isEmpty() ? "" : "id");
            if (r.p("name").trim().isEmpty()) {
                throw new ApiError("8103");
            }
            Place p = new Place();
            p.id = r.store.nextId();
            p.name = r.p("name").trim();
            p.address = r.p("address");
            p.longitude = r.dbl("longitude", 0);
            p.latitude = r.dbl("latitude", 0);
            p.firstClassifyId = r.p("firstClassifyId");
            p.secondClassifyId = r.p("secondClassifyId");
            p.cost = r.dbl("cost", 0);
            p.contactPhone = r.p("contactPhone");
            p.created = r.store.now();
            Place near = nearest(r.store, p.longitude, p.latitude, p.id);
            if (near != null) {
                p.cityId = near.cityId;
                p.countyId = near.countyId;
            }
            r.store.places.put(p.id, p);
            return Json.obj("printfootId", p.id);
        });

        // ---- search
        s.route("/api/1.0/search/searchDefault", r -> {
            List<Object> out = Json.list();
            for (Store.Reward rw : r.store.rewards.values()) {
                if (rw.deadline > System.currentTimeMillis()) {
                    out.add(Json.obj("topicName", rw.topicName, "freshNum", TopicEndpoints.rewardPosts(r.store, rw).size(), "reward", true));
                }
            }
            for (Store.Topic t : r.store.topics.values()) {
                out.add(Json.obj("topicName", t.content, "freshNum", TopicEndpoints.posts(r.store, t, null, false).size(), "reward", false));
            }
            return Json.obj("default_data", out);
        });
        s.route("/api/1.0/search/globalSearch", DiscoverEndpoints::search);

        // ---- stickers
        s.route("/api/1.0/tag/getTypeTag", r -> {
            List<Object> out = Json.list();
            for (int i = 0; i < r.store.stickerTypes.length(); i++) {
                JSONObject t = r.store.stickerTypes.optJSONObject(i);
                out.add(Json.obj("id", Integer.toString(i + 1), "tagType", t.optString("tagType"), "tagName", t.optString("tagType"),
                        "tagUrl", r.store.url(t.optString("img")), "tagIndex", i + 1));
            }
            return Json.obj("tagList", BackendServer.pageNo(out, r.page("no"), r.num("size", 20)));
        });
        s.route("/api/1.0/tag/getTypeTagList", r -> {
            int wanted = r.num("tagIndex", 0);
            List<Object> out = Json.list();
            for (int i = 0; i < r.store.stickerTypes.length(); i++) {
                JSONObject t = r.store.stickerTypes.optJSONObject(i);
                if (wanted != 0 && wanted != i + 1) {
                    continue;
                }
                JSONArray st = t.optJSONArray("stickers");
                for (int j = 0; st != null && j < st.length(); j++) {
                    JSONObject o = st.optJSONObject(j);
                    out.add(Json.obj("id", o.optString("id"), "tagType", t.optString("tagType"), "tagName", o.optString("tagName"),
                            "tagUrl", r.store.url(o.optString("img")), "tagIndex", j + 1));
                }
            }
            return Json.obj("tagList", out.subList(0, Math.min(out.size(), Math.max(0, r.num("size", 1000)))));
        });

        // ---- share, version, logs
        s.route("/api/1.0/share/shareInfo", r -> {
            String type = r.p("type");
            String id = r.p("typeId");
            String title;
            String content;
            String img = r.store.url("logo.png");
            Post p = r.store.post(id);
            Store.Topic byId = r.store.topics.get(id);
            Store.Topic t = byId != null ? byId : r.store.topicByName(id);
            User owner = r.store.user(id);
            if (p != null) {
                User a = r.store.user(p.userId);
                title = (a == null ? "" : a.nickname) + "的新鲜事";
                content = p.content;
                img = p.images.isEmpty() ? img : p.images.get(0).url;
            } else if (t != null) {
                title = "#" + t.content + "#";
                content = t.description;
            } else if (owner != null) {
                title = owner.nickname;
                content = owner.signature;
                img = r.store.url(owner.img);
            } else {
                title = "有鱼";
                content = r.store.copyWrite;
            }
            return Json.obj("url", r.store.base + "/h5/share/" + (type.isEmpty() ? "0" : type) + "/" + (id.isEmpty() ? "0" : id) + ".html",
                    "title", title, "content", content, "imgUrl", img, "shareUserId", r.p("shareUserId"));
        });
        s.route("/api/1.0/share/addShareInfo", r -> {
            r.store.shares.add(Json.obj("userId", r.p("userId"), "contentType", r.p("contentType"), "platType", r.p("platType"),
                    "userType", r.p("userType"), "contentId", r.p("contentId"), "time", Store.time(r.store.now())));
            return Json.obj();
        });
        s.route("/api/1.0/version/checkVersion", r -> {
            String latest = r.store.version.optString("version", "1.0.0");
            boolean newer = compareVersions(latest, r.p("oldType")) > 0;
            return Json.obj("flag", newer ? 1 : 0, "version", latest, "content", r.store.version.optString("content"),
                    "url", r.store.version.optString("url"));
        });
        s.route("/api/1.0/errorMsg/errorMsgPush", r -> {
            r.store.errorLogs.add(Json.obj("errorMsg", r.p("errorMsg"), "type", r.p("type"), "time", Store.time(r.store.now())));
            return Json.obj();
        });
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> area(JSONObject c, Store st) {
        return Json.obj("id", c.optString("id"), "parentId", c.optString("parentId"), "areaName", c.optString("areaName"),
                "areaSort", c.optInt("areaSort"), "areaType", c.optString("areaType"), "deputyTitle", c.optString("deputyTitle"),
                "coverImg", st.url(c.optString("coverImg")));
    }

    /** The app reads an item's id under an empty key in some lists. */
    private static Map<String, Object> withBlankKey(Map<String, Object> m, String id) {
        m.put("", id);
        return m;
    }

    private static boolean match(Req r, String param, String value) {
        return r.p(param).isEmpty() || r.p(param).equals(value);
    }

    /** Meters between the place and a point (0 when the point is unknown). */
    static double distance(Place p, double lng, double lat) {
        if (Double.isNaN(lng) || Double.isNaN(lat) || (lng == 0 && lat == 0)) {
            return 0.0;
        }
        double r = 6371000.0;
        double dLat = Math.toRadians(p.latitude - lat);
        double dLng = Math.toRadians(p.longitude - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10.0) / 10.0;
    }

    private static Place nearest(Store st, double lng, double lat, String except) {
        Place best = null;
        for (Place p : st.places.values()) {
            if (!p.id.equals(except) && (best == null || distance(p, lng, lat) < distance(best, lng, lat))) {
                best = p;
            }
        }
        return best;
    }

    private static int popularity(Store st, Place p) {
        int n = p.likedNum;
        for (User u : st.users.values()) {
            n += u.collectedPlaces.containsKey(p.id) ? 1 : 0;
        }
        return n;
    }

    private static List<Object> classifyNames(Store st, Place p) {
        List<Object> l = Json.list();
        for (String id : new String[]{p.firstClassifyId, p.secondClassifyId}) {
            String n = st.classifyName(id);
            if (!n.isEmpty()) {
                l.add(n);
            }
        }
        return l;
    }

    /** The app reads a place's recommendation as a JSON text of parts, here one text part (type 2). */
    private static String praiseReason(String text) {
        return text.isEmpty() ? "" : Json.write(Json.obj("content", Collections.singletonList(Json.obj("type", 2, "character", text))));
    }

    /** Visible posts made at the place, newest first. */
    static List<Post> placePosts(Store st, String placeId, User viewer) {
        List<Post> list = new ArrayList<>();
        for (Post p : st.posts.values()) {
            if (placeId.equals(p.placeId) && st.visible(p, viewer) && !p.images.isEmpty()) {
                list.add(p);
            }
        }
        list.sort(PostEndpoints.NEWEST);
        return list;
    }

    private static Map<String, Object> search(Req r) {
        Store st = r.store;
        User viewer = PostEndpoints.viewerOf(r);
        String q = r.p("content").trim().replace("#", "");
        String type = r.p("type");
        Map<String, Object> data = Json.obj("content", q);
        if (type.isEmpty() || "1".equals(type)) {
            List<Object> out = Json.list();
            for (Map.Entry<String, Integer> e : labelCounts(st, viewer, q).entrySet()) {
                out.add(Json.obj("label_content", e.getKey(), "fresh_num", Integer.toString(e.getValue()), "labelId", st.tag(e.getKey()).id));
            }
            data.put("label_data", out);
        }
        if (type.isEmpty() || "2".equals(type)) {
            List<Post> list = new ArrayList<>();
            for (Post p : st.posts.values()) {
                if (!q.isEmpty() && st.visible(p, viewer) && !p.images.isEmpty()
                        && (p.content.contains(q) || st.hasLabel(p, q) || p.category.equals(q))) {
                    list.add(p);
                }
            }
            list.sort(PostEndpoints.NEWEST);
            List<Object> out = Json.list();
            for (Post p : list) {
                out.add(st.fresh(p, viewer));
            }
            data.put("fresh_data", out);
        }
        if (type.isEmpty() || "3".equals(type)) {
            List<Object> out = Json.list();
            for (User u : st.users.values()) {
                if (!q.isEmpty() && !u.banned && (u.nickname.contains(q) || u.id.equals(q))) {
                    out.add(Json.obj("sex", u.sex, "nickname", u.nickname, "user_id", u.id, "signature", u.signature,
                            "img_name", st.url(u.img), "acc_id", u.id, "type", Integer.toString(u.type),
                            "relation", st.relation(viewer, u.id)));
                }
            }
            data.put("user_data", out);
        }
        if ("4".equals(type) || "5".equals(type) || type.isEmpty()) {
            List<Object> topics = Json.list();
            List<Object> mixed = Json.list();
            for (Store.Topic t : st.topics.values()) {
                if (t.content.contains(q)) {
                    int n = TopicEndpoints.posts(st, t, viewer, false).size();
                    topics.add(Json.obj("topicContent", t.content, "freshNum", Integer.toString(n), "topicId", t.id));
                    mixed.add(Json.obj("num", Integer.toString(n), "content", t.content, "contentFlag", 1, "rewardFlag", false));
                }
            }
            for (Store.Reward rw : st.rewards.values()) {
                if (rw.topicName.contains(q) && rw.deadline > System.currentTimeMillis()) {
                    int n = TopicEndpoints.rewardPosts(st, rw).size();
                    topics.add(Json.obj("topicContent", rw.topicName, "freshNum", Integer.toString(n), "topicId", rw.id));
                    mixed.add(Json.obj("num", Integer.toString(n), "content", rw.topicName, "contentFlag", 1, "rewardFlag", true));
                }
            }
            if (!q.isEmpty()) {
                for (Map.Entry<String, Integer> e : labelCounts(st, viewer, q).entrySet()) {
                    mixed.add(Json.obj("num", Integer.toString(e.getValue()), "content", e.getKey(), "contentFlag", 2, "rewardFlag", false));
                }
            }
            data.put("topic_data", topics);
            data.put("topic_label_data", mixed);
        }
        if ("6".equals(type)) {
            double lng = r.dbl("longitude", Double.NaN);
            double lat = r.dbl("latitude", Double.NaN);
            List<Place> list = new ArrayList<>();
            for (Place p : st.places.values()) {
                if ((r.p("cityId").isEmpty() || r.p("cityId").equals(p.cityId) || p.cityId.isEmpty())
                        && (q.isEmpty() || p.name.contains(q) || p.address.contains(q) || p.businessArea.contains(q))) {
                    list.add(p);
                }
            }
            list.sort(Comparator.comparingDouble(p -> distance(p, lng, lat)));
            List<Object> out = Json.list();
            for (Place p : list) {
                out.add(Json.obj("printfootId", p.id, "name", p.name, "address", p.address, "imgUrl", st.covers(p),
                        "coverImgUrl", st.cover(p),
                        "freshNum", Integer.toString(placePosts(st, p.id, viewer).size()), "point", Store.point(p),
                        "businessArea", p.businessArea, "county", st.areaName(p.countyId), "city", st.areaName(p.cityId),
                        "classifyName", classifyNames(st, p), "cost", p.cost, "distance", distance(p, lng, lat)));
            }
            data.put("printfoot_data", out);
        }
        return data;
    }

    /** How many times each picture tag holding the text is used in the posts the viewer sees (none for ""). */
    private static Map<String, Integer> labelCounts(Store st, User viewer, String q) {
        Map<String, Integer> labels = new LinkedHashMap<>();
        for (Post p : st.posts.values()) {
            if (!st.visible(p, viewer)) {
                continue;
            }
            for (Store.Img img : p.images) {
                for (Store.Label l : img.labels) {
                    if (!q.isEmpty() && l.content.contains(q)) {
                        labels.merge(l.content, 1, Integer::sum);
                    }
                }
            }
        }
        return labels;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? parse(x[i]) : 0;
            int yi = i < y.length ? parse(y[i]) : 0;
            if (xi != yi) {
                return Integer.compare(xi, yi);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A small landing page for a shared post, topic or person ("&lt;type&gt;/&lt;id&gt;.html"). */
    static String sharePage(Store st, String path) {
        String id = path.contains("/") ? path.substring(path.lastIndexOf('/') + 1) : path;
        if (id.endsWith(".html")) {
            id = id.substring(0, id.length() - 5);
        }
        String title = "有鱼";
        String body = st.copyWrite;
        String img = st.url("logo.png");
        Post p = st.post(id);
        Store.Topic t = st.topics.get(id);
        User owner = st.user(id);
        if (p != null && st.visible(p, null)) {
            User a = st.user(p.userId);
            title = (a == null ? "" : a.nickname) + "的新鲜事";
            body = p.content;
            img = p.images.isEmpty() ? img : p.images.get(0).url;
        } else if (t != null) {
            title = "#" + t.content + "#";
            body = t.description;
        } else if (owner != null) {
            title = owner.nickname;
            body = owner.signature;
            img = st.url(owner.img);
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body><h1>" + esc(title) + "</h1><img src=\"" + esc(img)
                + "\" alt=\"\" width=\"64\" height=\"64\"><p>" + esc(body) + "</p></body></html>\n";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
