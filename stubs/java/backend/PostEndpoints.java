package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Req.ApiError;
import backend.Store.Comment;
import backend.Store.Post;
import backend.Store.User;

/**
 * Posts of the backend stand-in: feeds (by category, followed users, labels), post detail,
 * comments, likes, "not interested", delete, report, publish (with the Qiniu upload token),
 * liked posts and collections.
 */
final class PostEndpoints {

    static final Comparator<Post> NEWEST = (a, b) -> Long.compare(b.created, a.created);

    private PostEndpoints() {
    }

    static void register(BackendServer s) {
        // ---- feeds
        s.route("/api/1.0/fresh/getSelectClassification", r -> Json.obj("classificationList", new ArrayList<Object>(r.store.categories)));
        s.route("/api/1.0/fresh/publishCopyWrite", r -> Json.obj("content", r.store.copyWrite));
        s.route("/api/1.2/fresh/getFreshList", r -> {
            User viewer = r.viewer("id");
            String condition = r.p("condition").trim();
            boolean all = condition.isEmpty() || "0".equals(condition) || "recommend".equalsIgnoreCase(condition);
            List<Post> list = new ArrayList<>();
            for (Post p : r.store.posts.values()) {
                if (r.store.visible(p, viewer) && !p.images.isEmpty()
                        && (viewer == null || !viewer.notLiked.contains(p.id))
                        && (all || condition.equals(p.category))) {
                    list.add(p);
                }
            }
            Map<String, Object> data = postPage(r, list, viewer, r.p("time"), r.num("num", 15));
            // the one friend the feed recommends: the most followed user the viewer doesn't follow yet
            User rec = null;
            for (User u : r.store.users.values()) {
                if (viewer != null && !u.banned && !u.id.equals(viewer.id) && !viewer.following.containsKey(u.id)
                        && !viewer.blacklist.contains(u.id) && (rec == null || r.store.fansCount(u.id) > r.store.fansCount(rec.id))) {
                    rec = u;
                }
            }
            if (rec != null) {
                data.put("userInfo", Json.obj("id", rec.id, "type", rec.type, "imgName", r.store.url(rec.img),
                        "nickname", rec.nickname, "classifyName", rec.classifyName,
                        "fanNum", r.store.fansCount(rec.id), "signature", rec.signature,
                        "praiseNum", r.store.totalLikes(rec.id)));
            }
            return data;
        });
        s.route("/api/1.0/fresh/superCircle", r -> {
            User viewer = r.viewer("id");
            List<Post> list = new ArrayList<>();
            if (viewer != null) {
                for (Post p : r.store.posts.values()) {
                    if ((p.userId.equals(viewer.id) || viewer.following.containsKey(p.userId)) && r.store.visible(p, viewer)) {
                        list.add(p);
                    }
                }
            }
            return postPage(r, list, viewer, r.p("time"), r.num("num", 15));
        });
        s.route("/api/1.0/fresh/userNotLikeIt", r -> {
            User u = r.actor("id");
            if (r.store.post(r.p("freshId")) == null) {
                throw new ApiError("5001");
            }
            u.notLiked.add(r.p("freshId"));
            return Json.obj();
        });
        s.route("/api/1.0/subject/getHotFreshListWithHotLabel", r -> {
            User viewer = r.viewer("id");
            List<Post> list = labelled(r, viewer, r.p("content"));
            list.sort((a, b) -> b.likes.size() != a.likes.size() ? b.likes.size() - a.likes.size() : Long.compare(b.created, a.created));
            int page = r.page("page");
            List<Object> out = Json.list();
            for (Post p : BackendServer.pageNo(list, page, r.num("num", 15))) {
                out.add(r.store.fresh(p, viewer));
            }
            return Json.obj("page", page + 1, "freshCount", list.size(), "freshList", out);
        });
        s.route("/api/1.0/subject/getNewFreshWithHotLabel", r -> {
            User viewer = r.viewer("id");
            List<Post> list = labelled(r, viewer, r.p("content"));
            Map<String, Object> data = postPage(r, list, viewer, r.p("time"), r.num("num", 15));
            data.put("freshCount", list.size());
            return data;
        });
        s.route("/api/1.0/fresh/getRecommendHotLabel", r -> {
            String q = r.p("content").trim();
            Map<String, int[]> counts = new LinkedHashMap<>();
            for (Post p : r.store.posts.values()) {
                if (p.deleted) {
                    continue;
                }
                Set<String> seen = new LinkedHashSet<>();
                for (Store.Img img : p.images) {
                    for (Store.Label l : img.labels) {
                        if ((q.isEmpty() || l.content.contains(q)) && seen.add(l.content)) {
                            counts.computeIfAbsent(l.content, k -> new int[1])[0]++;
                        }
                    }
                }
            }
            List<Map.Entry<String, int[]>> entries = new ArrayList<>(counts.entrySet());
            entries.sort((a, b) -> b.getValue()[0] - a.getValue()[0]);
            List<Object> out = Json.list();
            for (Map.Entry<String, int[]> e : entries) {
                Store.Tag t = r.store.tag(e.getKey());
                out.add(Json.obj("id", t.id, "content", e.getKey(), "freshCount", e.getValue()[0], "time", Store.time(t.created)));
            }
            return Json.obj("content", q, "labelList", out);
        });

        // ---- one post
        s.route("/api/1.2/fresh/getFreshDetailInfo", r -> {
            User viewer = r.viewer("id");
            Post p = r.store.post(r.p("fresh_id"));
            if (p == null || !r.store.visible(p, viewer)) {
                throw new ApiError("5001");
            }
            p.views++;
            Map<String, Object> m = r.store.fresh(p, viewer);
            Store.Reward rw = r.store.rewards.get(p.rewardId);
            m.put("rewardTopicName", rw == null ? "" : rw.topicName);
            m.put("rewardTopicId", rw == null ? "" : rw.id);
            m.put("longitude", p.longitude);
            m.put("latitude", p.latitude);
            m.put("geographic", p.geographic);
            Map<String, Object> place = r.store.placeInfo(p.placeId);
            m.put("printFoot", place == null ? "" : Json.write(place));
            return m;
        });
        s.route("/api/1.0/fresh/similarToRecommendFreshList", r -> {
            User viewer = r.viewer("id");
            Post p = r.store.post(r.p("freshId"));
            if (p == null) {
                throw new ApiError("5001");
            }
            List<String> topics = r.store.topicNames(p);
            List<Post> list = new ArrayList<>();
            for (Post o : r.store.posts.values()) {
                if (o != p && r.store.visible(o, viewer) && !o.images.isEmpty()
                        && ((!p.category.isEmpty() && p.category.equals(o.category)) || shares(topics, r.store.topicNames(o)))) {
                    list.add(o);
                }
            }
            list.sort(NEWEST);
            List<Object> out = Json.list();
            for (Post o : list.subList(0, Math.min(10, list.size()))) {
                out.add(r.store.fresh(o, viewer));
            }
            return Json.obj("freshList", out);
        });
        s.route("/api/1.0/fresh/addPraises", r -> {
            User u = r.actor("id");
            Post p = r.store.post(r.p("fresh_id"));
            if (p == null) {
                throw new ApiError("5001");
            }
            String block = r.store.blockCode(u, p.userId);
            if (block != null) {
                throw new ApiError(block);
            }
            if (!p.likes.containsKey(u.id)) {
                p.likes.put(u.id, r.store.now());
                r.store.notice(u, p.userId, p, 1);
            }
            return Json.obj("praise_num", p.likes.size());
        });
        s.route("/api/1.0/fresh/getAllLiked", r -> {
            User viewer = r.viewer("id");
            Post p = r.store.post(r.p("freshId"));
            if (p == null) {
                throw new ApiError("5001");
            }
            List<Map.Entry<String, Long>> likes = new ArrayList<>(p.likes.entrySet());
            likes.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<Map.Entry<String, Long>> page = BackendServer.pageDesc(likes, Map.Entry::getValue, r.p("time"), r.num("num", 20));
            List<Object> out = Json.list();
            for (Map.Entry<String, Long> e : page) {
                User u = r.store.user(e.getKey());
                if (u != null) {
                    out.add(Json.obj("userId", u.id, "userType", u.type, "imgName", r.store.url(u.img),
                            "remark", r.store.remark(viewer, u.id), "time", Store.time(e.getValue()),
                            "relation", r.store.relation(viewer, u.id), "signature", u.signature, "userNickName", u.nickname));
                }
            }
            return Json.obj("time", BackendServer.nextCursor(page, Map.Entry::getValue, r.p("time")), "userInfoList", out);
        });
        s.route("/api/1.0/fresh/deleteFresh", r -> {
            User u = r.actor("id");
            Post p = r.store.post(r.p("freshId"));
            if (p == null) {
                throw new ApiError("5001");
            }
            if (!p.userId.equals(u.id)) {
                throw new ApiError("5002");
            }
            p.deleted = true;
            return Json.obj();
        });
        s.route("/api/1.1/toReport/toReport", r -> {
            if (r.p("toId").isEmpty()) {
                throw new ApiError("1002");
            }
            r.store.reports.add(Json.obj("userId", r.p("userId"), "reason", r.p("reason"), "type", r.p("type"),
                    "toId", r.p("toId"), "instructions", r.p("instructions"), "time", Store.time(r.store.now())));
            return Json.obj();
        });

        // ---- comments
        s.route("/api/1.0/fresh/getCommentsDetailForFresh", r -> {
            User viewer = r.viewer("id");
            if (r.store.post(r.p("fresh_id")) == null) {
                throw new ApiError("5001");
            }
            List<Comment> list = comments(r.store, r.p("fresh_id"));
            List<Comment> page = BackendServer.pageDesc(list, c -> c.created, r.p("time"), r.num("num", 20));
            return Json.obj("time", BackendServer.nextCursor(page, c -> c.created, r.p("time")), "comment", commentList(r.store, page, viewer));
        });
        s.route("/api/1.0/fresh/getFreshCommentLatestNum", r -> {
            User viewer = r.viewer("id");
            if (r.store.post(r.p("freshId")) == null) {
                throw new ApiError("5001");
            }
            List<Comment> list = comments(r.store, r.p("freshId"));
            int num = r.num("num", 3);
            return Json.obj("comment", commentList(r.store, list.subList(0, Math.min(Math.max(num, 0), list.size())), viewer),
                    "comment_num", list.size());
        });
        s.route("/api/1.0/fresh/addComment", r -> {
            User u = r.actor("id");
            Post p = r.store.post(r.p("fresh_id"));
            if (p == null) {
                throw new ApiError("5001");
            }
            String block = r.store.blockCode(u, p.userId);
            if (block != null) {
                throw new ApiError(block);
            }
            Comment reply = r.store.comments.get(r.p("reply_id"));
            if (reply != null) {
                String b = r.store.blockCode(u, reply.userId);
                if (b != null) {
                    throw new ApiError("5017");
                }
            }
            if (r.p("content").trim().isEmpty()) {
                throw new ApiError("5016");
            }
            Comment c = new Comment();
            c.id = r.store.nextId();
            c.freshId = p.id;
            c.userId = u.id;
            c.content = r.p("content");
            c.created = r.store.now();
            c.replyId = reply != null && reply.freshId.equals(p.id) ? reply.id : "";
            r.store.comments.put(c.id, c);
            // a reply tells the replied user; the post's author hears of every comment on the post
            String to = c.replyId.isEmpty() ? p.userId : reply.userId;
            r.store.notice(u, to, p, c.replyId.isEmpty() ? 2 : 3, c.replyId.isEmpty() ? "commentContent" : "replyContent", c.content);
            if (!to.equals(p.userId)) {
                r.store.notice(u, p.userId, p, 2, "commentContent", c.content);
            }
            return Json.obj("time", Store.time(c.created), "id", c.id);
        });
        s.route("/api/1.0/fresh/deleteComment", r -> {
            User u = r.actor("id");
            Comment c = r.store.comments.get(r.p("commentId"));
            Post p = r.store.post(c == null ? r.p("freshId") : c.freshId);
            if (c == null || p == null) {
                throw new ApiError("5001");
            }
            if (!c.userId.equals(u.id) && !p.userId.equals(u.id)) {
                throw new ApiError("5002");
            }
            r.store.comments.remove(c.id);
            return Json.obj();
        });

        // ---- someone's posts
        s.route("/api/1.0/fresh/getPersonFreshList", r -> {
            User viewer = viewerOf(r);
            User owner = r.store.user(r.p("user_id"));
            if (owner == null) {
                throw new ApiError("1008");
            }
            List<Post> list = new ArrayList<>();
            for (Post p : r.store.posts.values()) {
                if (p.userId.equals(owner.id) && r.store.visible(p, viewer)) {
                    list.add(p);
                }
            }
            list.sort(NEWEST);
            List<Post> page = BackendServer.pageDesc(list, p -> p.created, r.p("time"), r.num("num", 15));
            List<Object> out = Json.list();
            for (Post p : page) {
                List<Object> imgs = Json.list();
                for (Store.Img img : p.images) {
                    imgs.add(Json.obj("imgName", img.url, "index", img.index));
                }
                out.add(Json.obj("fresh_id", p.id, "pri_type", p.priType, "pri_user_ids", p.priUserIds, "type", p.type,
                        "time", Store.time(p.created), "contentType", p.contentType, "choiceness", p.choiceness,
                        "img_list", imgs, "fresh_content", p.content));
            }
            return Json.obj("time", BackendServer.nextCursor(page, p -> p.created, r.p("time")),
                    "freshTotalCount", list.size(), "freshList", out);
        });
        s.route("/api/1.0/fresh/getPersonLabelList", r -> {
            User viewer = viewerOf(r);
            User owner = r.store.user(r.p("userId"));
            if (owner == null) {
                throw new ApiError("1008");
            }
            Map<String, List<Post>> byLabel = new LinkedHashMap<>();
            List<Post> mine = new ArrayList<>();
            for (Post p : r.store.posts.values()) {
                if (p.userId.equals(owner.id) && r.store.visible(p, viewer)) {
                    mine.add(p);
                }
            }
            mine.sort(NEWEST);
            for (Post p : mine) {
                for (Store.Img img : p.images) {
                    for (Store.Label l : img.labels) {
                        List<Post> l2 = byLabel.computeIfAbsent(l.content, k -> new ArrayList<>());
                        if (!l2.contains(p)) {
                            l2.add(p);
                        }
                    }
                }
            }
            List<String> labels = new ArrayList<>(byLabel.keySet());
            int page = r.page("page");
            List<Object> out = Json.list();
            for (String label : BackendServer.pageNo(labels, page, r.num("num", 10))) {
                List<Object> infos = Json.list();
                for (Post p : byLabel.get(label).subList(0, Math.min(3, byLabel.get(label).size()))) {
                    infos.add(labelPost(r.store, p));
                }
                out.add(Json.obj("labelId", r.store.tag(label).id, "content", label,
                        "freshCount", byLabel.get(label).size(), "freshInfos", infos));
            }
            return Json.obj("page", page + 1, "LabelInfoList", out);
        });
        s.route("/api/1.0/fresh/getPersonFreshListByLabelContent", r -> {
            User viewer = viewerOf(r);
            String content = null;
            for (Store.Tag t : r.store.tags.values()) {
                if (t.id.equals(r.p("labelId"))) {
                    content = t.content;
                }
            }
            List<Post> list = new ArrayList<>();
            for (Post p : r.store.posts.values()) {
                if (content != null && p.userId.equals(r.p("userId")) && r.store.visible(p, viewer) && r.store.hasLabel(p, content)) {
                    list.add(p);
                }
            }
            list.sort(NEWEST);
            List<Post> page = BackendServer.pageDesc(list, p -> p.created, r.p("time"), r.num("num", 15));
            List<Object> out = Json.list();
            for (Post p : page) {
                out.add(labelPost(r.store, p));
            }
            return Json.obj("time", BackendServer.nextCursor(page, p -> p.created, r.p("time")), "freshList", out);
        });
        s.route("/api/1.0/fresh/likedFreshInfoList", r -> {
            User u = r.actor("id");
            List<Post> list = new ArrayList<>();
            for (Post p : r.store.posts.values()) {
                if (p.likes.containsKey(u.id) && r.store.visible(p, u)) {
                    list.add(p);
                }
            }
            list.sort((a, b) -> Long.compare(b.likes.get(u.id), a.likes.get(u.id)));
            List<Post> page = BackendServer.pageDesc(list, p -> p.likes.get(u.id), r.p("time"), r.num("num", 15));
            List<Object> out = Json.list();
            for (Post p : page) {
                Map<String, Object> m = r.store.fresh(p, u);
                // this list reads the pictures as JSON text, and its time is when the user liked the post
                m.put("fresh_img_list", Json.write(r.store.imgList(p)));
                m.put("time", Store.time(p.likes.get(u.id)));
                out.add(m);
            }
            return Json.obj("time", BackendServer.nextCursor(page, p -> p.likes.get(u.id), r.p("time")), "freshList", out);
        });

        // ---- publish
        s.route("/api/1.0/qiniu/qiniuTokenSimple", r -> {
            r.actor("id");
            return Json.obj("upToken", s.upToken(), "domain", r.store.base + "/files/");
        });
        s.route("/api/1.3/fresh/freshPublish", r -> publish(r, false));
        s.route("/api/1.3/fresh/rewardTopicFreshPublish", r -> publish(r, true));

        // ---- collections
        s.route("/api/1.0/collection/addCollectionInfo", r -> {
            User u = r.actor("id");
            String id = r.p("collectionId");
            String type = r.p("type");
            Map<String, Long> target;
            boolean exists;
            if ("2".equals(type)) {
                target = u.collectedPlaces;
                exists = r.store.places.containsKey(id);
            } else if ("3".equals(type)) {
                target = u.collectedGatherings;
                exists = r.store.gatherings.containsKey(id);
            } else {
                target = u.collectedFresh;
                exists = r.store.post(id) != null;
            }
            boolean collect = "1".equals(r.p("collectionFlag"));
            if (collect) {
                if (!exists) {
                    throw new ApiError("2".equals(type) ? "8101" : "5001");
                }
                if (!target.containsKey(id)) {
                    target.put(id, r.store.now());
                }
            } else {
                target.remove(id);
            }
            return Json.obj("collectionTag", collect ? "1" : "2");
        });
        s.route("/api/1.0/collection/myCollectionFreshList", r -> {
            User u = r.actor("id");
            List<Post> list = new ArrayList<>();
            for (String id : u.collectedFresh.keySet()) {
                Post p = r.store.post(id);
                if (p != null && r.store.visible(p, u)) {
                    list.add(p);
                }
            }
            list.sort((a, b) -> Long.compare(u.collectedFresh.get(b.id), u.collectedFresh.get(a.id)));
            List<Post> page = BackendServer.pageDesc(list, p -> u.collectedFresh.get(p.id), r.p("pageInfo"), r.num("num", 15));
            List<Object> out = Json.list();
            for (Post p : page) {
                out.add(r.store.fresh(p, u));
            }
            return Json.obj("pageInfo", BackendServer.nextCursor(page, p -> u.collectedFresh.get(p.id), r.p("pageInfo")), "infoList", out);
        });
        s.route("/api/1.0/collection/myCollectionPrintFootList", r -> {
            User u = r.actor("id");
            List<Store.Place> list = new ArrayList<>();
            for (String id : u.collectedPlaces.keySet()) {
                if (r.store.places.containsKey(id)) {
                    list.add(r.store.places.get(id));
                }
            }
            list.sort((a, b) -> Long.compare(u.collectedPlaces.get(b.id), u.collectedPlaces.get(a.id)));
            List<Store.Place> page = BackendServer.pageDesc(list, p -> u.collectedPlaces.get(p.id), r.p("pageInfo"), r.num("num", 15));
            List<Object> out = Json.list();
            for (Store.Place p : page) {
                out.add(Json.obj("id", p.id, "name", p.name, "coverImgUrl", r.store.cover(p),
                        "description", p.description, "address", p.address, "freshNum", DiscoverEndpoints.placePosts(r.store, p.id, null).size(),
                        "businessAreaName", p.businessArea, "countyName", r.store.areaName(p.countyId), "cityName", r.store.areaName(p.cityId),
                        "classifyNames", r.store.classifyNames(p),
                        "cost", Double.toString(p.cost), "point", Store.point(p)));
            }
            return Json.obj("pageInfo", BackendServer.nextCursor(page, p -> u.collectedPlaces.get(p.id), r.p("pageInfo")), "infoList", out);
        });
        s.route("/api/1.0/collection/myCollectionGatheringPlaceList", r -> {
            User u = r.actor("id");
            List<Store.Gathering> list = new ArrayList<>();
            for (String id : u.collectedGatherings.keySet()) {
                if (r.store.gatherings.containsKey(id)) {
                    list.add(r.store.gatherings.get(id));
                }
            }
            list.sort((a, b) -> Long.compare(u.collectedGatherings.get(b.id), u.collectedGatherings.get(a.id)));
            List<Store.Gathering> page = BackendServer.pageDesc(list, g -> u.collectedGatherings.get(g.id), r.p("pageInfo"), r.num("num", 15));
            List<Object> out = Json.list();
            for (Store.Gathering g : page) {
                out.add(Json.obj("id", g.id, "title", g.title, "coverImg", r.store.url(g.img), "url", g.url));
            }
            return Json.obj("pageInfo", BackendServer.nextCursor(page, g -> u.collectedGatherings.get(g.id), r.p("pageInfo")), "infoList", out);
        });
    }

    // ------------------------------------------------------------------ helpers

    /** A page of posts, newest first, after the "time" cursor. */
    static Map<String, Object> postPage(Req r, List<Post> list, User viewer, String cursor, int num) {
        list.sort(NEWEST);
        List<Post> page = BackendServer.pageDesc(list, p -> p.created, cursor, num);
        List<Object> out = Json.list();
        for (Post p : page) {
            out.add(r.store.fresh(p, viewer));
        }
        return Json.obj("time", BackendServer.nextCursor(page, p -> p.created, cursor), "freshList", out);
    }

    /** The viewer of a read that names no viewer id: the user whose token the request carries. */
    static User viewerOf(Req r) {
        if (!r.p("id").isEmpty()) {
            return r.viewer("id");
        }
        for (User u : r.store.users.values()) {
            if (r.tokenOk(u)) {
                return u;
            }
        }
        return null;
    }

    private static List<Post> labelled(Req r, User viewer, String label) {
        List<Post> list = new ArrayList<>();
        for (Post p : r.store.posts.values()) {
            if (r.store.visible(p, viewer) && !p.images.isEmpty() && r.store.hasLabel(p, label.trim())) {
                list.add(p);
            }
        }
        return list;
    }

    private static Map<String, Object> labelPost(Store st, Post p) {
        return Json.obj("id", p.id, "freshId", p.id, "userId", p.userId, "priType", p.priType, "priUserIds", p.priUserIds,
                "type", p.type, "time", Store.time(p.created), "contentType", p.contentType, "freshImgList", st.imgList(p));
    }

    private static boolean shares(List<String> a, List<String> b) {
        for (String s : a) {
            if (b.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /** Comments of a post, newest first. */
    static List<Comment> comments(Store st, String freshId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : st.comments.values()) {
            if (c.freshId.equals(freshId)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.created, a.created));
        return list;
    }

    static List<Object> commentList(Store st, List<Comment> list, User viewer) {
        List<Object> out = Json.list();
        for (Comment c : list) {
            User u = st.user(c.userId);
            Comment reply = st.comments.get(c.replyId);
            User ru = reply == null ? null : st.user(reply.userId);
            out.add(Json.obj("id", c.id, "user_id", c.userId, "user_nickname", u == null ? "" : u.nickname,
                    "remark", st.remark(viewer, c.userId), "content", c.content, "time", Store.time(c.created),
                    "reply_id", reply == null ? "" : reply.id, "reply_user_id", ru == null ? "" : ru.id,
                    "reply_user_nickname", ru == null ? "" : ru.nickname, "reply_remark", ru == null ? "" : st.remark(viewer, ru.id),
                    "reply_content", reply == null ? "" : reply.content,
                    "user_small_img", st.url(u == null ? "" : u.img), "replay_user_small_img", ru == null ? "" : st.url(ru.img),
                    "commentType", reply == null ? 0 : 1, "use_type", u == null ? 0 : u.type));
        }
        return out;
    }

    /** Publishes a post from the uploaded pictures (or video); a resend of the same uuid gives the same post. */
    private static Map<String, Object> publish(Req r, boolean reward) {
        Store st = r.store;
        User u = r.actor("id");
        String uuid = r.p("uuid");
        String code = "0";
        Store.Reward rw = null;
        if (reward) {
            rw = st.rewardByName(r.p("topicName").trim().replace("#", ""));
            if (rw == null) {
                code = "5024";
            } else if (rw.deadline < System.currentTimeMillis()) {
                code = "5023";
                rw = null;
            }
        }
        if (!uuid.isEmpty()) {
            for (Post p : st.posts.values()) {
                if (!p.deleted && uuid.equals(p.uuid) && p.userId.equals(u.id)) {
                    return publishAnswer(p, code);
                }
            }
        }
        JSONArray imgs = Json.parseArray(r.p("freshImgList"));
        if (imgs == null || imgs.length() == 0) {
            throw new ApiError("5003");
        }
        Post p = new Post();
        p.id = st.nextId();
        p.userId = u.id;
        p.uuid = uuid.isEmpty() ? Store.md5(p.id) : uuid;
        p.content = r.p("content");
        p.type = r.num("type", 1);
        p.contentType = r.num("contentType", 1);
        p.priType = r.num("priType", 1);
        p.priUserIds = r.p("priUserList").isEmpty() ? "[]" : r.p("priUserList");
        p.created = st.now();
        p.longitude = r.p("longitude");
        p.latitude = r.p("latitude");
        p.geographic = r.p("geographic");
        if (st.places.containsKey(r.p("footPrintId"))) {
            p.placeId = r.p("footPrintId");
        }
        if (rw != null) {
            p.rewardId = rw.id;
        }
        for (int i = 0; i < imgs.length(); i++) {
            JSONObject o = imgs.optJSONObject(i);
            if (o == null) {
                continue;
            }
            Store.Img img = new Store.Img();
            img.index = o.optInt("index", i + 1);
            img.url = st.url(o.optString("imageName", o.optString("imgName")));
            img.width = o.optDouble("width", 0);
            img.height = o.optDouble("height", 0);
            if (!o.optString("video").isEmpty()) {
                img.video = st.url(o.optString("video"));
                img.videoWidth = o.optDouble("videoWidth", img.width);
                img.videoHeight = o.optDouble("videoHeight", img.height);
                img.duration = o.optInt("duration");
                p.contentType = 2;
            }
            JSONArray labels = o.optJSONArray("labelList");
            for (int j = 0; labels != null && j < labels.length(); j++) {
                JSONObject lo = labels.optJSONObject(j);
                if (lo == null || lo.optString("content").trim().isEmpty()) {
                    continue;
                }
                Store.Label l = new Store.Label();
                l.content = lo.optString("content").trim();
                l.id = st.tag(l.content).id;
                l.picIndex = lo.optInt("pic_index", img.index);
                l.x = lo.optDouble("x", 0.5);
                l.y = lo.optDouble("y", 0.5);
                l.direction = lo.optInt("direction");
                img.labels.add(l);
            }
            p.images.add(img);
        }
        if (p.images.isEmpty()) {
            throw new ApiError("5003");
        }
        for (String c : st.categories) {
            if (p.content.contains(c) || st.hasLabel(p, c)) {
                p.category = c;
                break;
            }
        }
        st.posts.put(p.id, p);
        // a "#name#" in the text joins (or starts) that topic
        for (String name : st.topicNames(p)) {
            Store.Topic same = st.topicByName(name);
            if (same == null && (rw == null || !name.equals(rw.topicName))) {
                Store.Topic t = new Store.Topic();
                t.id = st.nextId();
                t.content = name;
                t.createUser = u.id;
                t.created = p.created;
                t.updated = p.created;
                st.topics.put(t.id, t);
                st.topicFollowers.computeIfAbsent(t.id, k -> new LinkedHashSet<>()).add(u.id);
            } else if (same != null) {
                same.updated = p.created;
            }
        }
        return publishAnswer(p, code);
    }

    private static Map<String, Object> publishAnswer(Post p, String code) {
        Map<String, Object> data = Json.obj("time", Store.time(p.created), "uuid", p.uuid, "fresh_id", p.id);
        if (!"0".equals(code)) {
            throw new ApiError(code, data);
        }
        return data;
    }
}
