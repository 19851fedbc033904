package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Req.ApiError;
import backend.Store.Post;
import backend.Store.Reward;
import backend.Store.Topic;
import backend.Store.User;

/**
 * Topics ("#name#" in a post's text) and reward topics of the backend stand-in: hot and followed
 * topics, topic pages with the creator's selection, create/edit, follow; reward topics with
 * their ranking (most liked first; the top three share the money 5:3:2 when the topic ends).
 */
final class TopicEndpoints {

    private static final double[] SHARES = {0.5, 0.3, 0.2};

    private TopicEndpoints() {
    }

    static void register(BackendServer s) {
        s.route("/api/1.0/topic/hotPointTopic", r -> {
            User viewer = r.viewer("id");
            List<Topic> list = new ArrayList<>(r.store.topics.values());
            byHeat(r.store, list);
            return topicPage(r, list, viewer);
        });
        s.route("/api/1.0/topic/myTopicList", r -> {
            User u = r.actor("id");
            List<Topic> list = new ArrayList<>();
            for (Topic t : r.store.topics.values()) {
                if (followers(r.store, t).contains(u.id) || t.createUser.equals(u.id)) {
                    list.add(t);
                }
            }
            list.sort((a, b) -> Long.compare(b.updated, a.updated));
            return topicPage(r, list, u);
        });
        s.route("/api/1.0/topic/attentionTopic", r -> {
            User u = r.actor("id");
            // attentionFlag is the state the app shows: "0" (not followed) follows, "1" unfollows
            boolean follow = !"1".equals(r.p("attentionFlag"));
            for (String id : r.p("topicIds").replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                Topic t = r.store.topics.get(id.trim());
                if (t == null) {
                    t = r.store.topicByName(id.trim());
                }
                if (t == null) {
                    if (!id.trim().isEmpty()) {
                        throw new ApiError("5022");
                    }
                    continue;
                }
                if (follow) {
                    followers(r.store, t).add(u.id);
                } else {
                    followers(r.store, t).remove(u.id);
                }
            }
            return Json.obj();
        });
        s.route("/api/1.0/topic/updateTopic", r -> {
            User u = r.actor("id");
            String name = r.p("topicName").trim().replace("#", "");
            if (name.isEmpty()) {
                throw new ApiError("5019");
            }
            Topic same = r.store.topicByName(name);
            Topic t;
            if (r.p("topicId").isEmpty()) {
                if (same != null) {
                    throw new ApiError("5029");
                }
                t = new Topic();
                t.id = r.store.nextId();
                t.createUser = u.id;
                t.created = r.store.now();
                r.store.topics.put(t.id, t);
                followers(r.store, t).add(u.id);
            } else {
                t = r.store.topics.get(r.p("topicId"));
                if (t == null) {
                    throw new ApiError("5019");
                }
                if (!t.createUser.equals(u.id)) {
                    throw new ApiError("5027");
                }
                if (same != null && same != t) {
                    throw new ApiError("5029");
                }
            }
            t.content = name;
            t.description = r.p("description");
            if (!r.p("areaId").isEmpty()) {
                t.areaId = r.p("areaId");
            }
            t.updated = r.store.now();
            return Json.obj("topicId", t.id, "content", t.content);
        });
        s.route("/api/1.0/topic/getTopicInfo", r -> {
            User viewer = r.viewer("id");
            Topic t = r.store.topicByName(r.p("content"));
            if (t == null) {
                throw new ApiError("5022");
            }
            t.views++;
            User creator = r.store.user(t.createUser);
            return Json.obj("topicInfo", Json.obj("topicId", t.id, "content", t.content, "personViewNumber", t.views,
                    "attentionNum", followers(r.store, t).size(),
                    "attentionFlag", viewer != null && followers(r.store, t).contains(viewer.id) ? "1" : "0",
                    "isPublisher", viewer != null && viewer.id.equals(t.createUser) ? "1" : "0",
                    "description", t.description, "createUser", t.createUser,
                    "createUserNickName", creator == null ? "" : creator.nickname,
                    "createUserImg", r.store.url(creator == null ? "" : creator.img),
                    "userType", creator == null ? 0 : creator.type,
                    "allFreshCount", posts(r.store, t, viewer, false).size(),
                    "allRecommendCount", posts(r.store, t, viewer, true).size()));
        });
        s.route("/api/1.0/topic/topicRecommandAction", r -> {
            User u = r.actor("id");
            Topic t = r.store.topics.get(r.p("topicId"));
            if (t == null) {
                throw new ApiError("5022");
            }
            if (!t.createUser.equals(u.id)) {
                throw new ApiError("5027");
            }
            Post p = r.store.post(r.p("freshId"));
            if (p == null) {
                throw new ApiError("5001");
            }
            // flag is the post's state the app shows: "0" (not selected) selects it
            if ("0".equals(r.p("flag"))) {
                if (p.recommendedIn.add(t.id)) {
                    r.store.notice(u, p.userId, p, 11, "msg", "你的超赞时刻被选入话题#" + t.content + "#的精选");
                }
            } else {
                p.recommendedIn.remove(t.id);
            }
            return Json.obj("isTopicRecommend", p.recommendedIn.contains(t.id) ? 1 : 0);
        });
        s.route("/api/1.0/topic/recommendTopicFreshList", r -> topicPosts(r, true));
        s.route("/api/1.0/topic/allTopicFreshList", r -> topicPosts(r, false));
        s.route("/api/1.0/topic/hotChatTopic", r -> {
            User viewer = r.viewer("id");
            String cityId = r.p("area");
            List<Topic> list = new ArrayList<>();
            for (Topic t : r.store.topics.values()) {
                if (cityId.isEmpty() || cityId.equals(t.areaId)) {
                    list.add(t);
                }
            }
            byHeat(r.store, list);
            List<Object> out = Json.list();
            for (Topic t : list) {
                List<Post> posts = posts(r.store, t, viewer, false);
                String cover = !t.img.isEmpty() ? r.store.url(t.img) : posts.isEmpty() ? r.store.url("") : posts.get(0).images.get(0).url;
                org.json.JSONObject city = r.store.city(t.areaId);
                out.add(Json.obj("content", t.content, "topicId", t.id, "cityId", t.areaId,
                        "provinceId", city == null ? "" : city.optString("parentId"),
                        "coverImage", cover, "freshCount", posts.size()));
            }
            return Json.obj("hotChatTopics", out);
        });
        s.route("/api/1.0/topic/recommendedTopicList", r -> {
            List<Topic> list = new ArrayList<>(r.store.topics.values());
            byHeat(r.store, list);
            int page = r.page("page");
            List<Object> out = Json.list();
            for (Topic t : BackendServer.pageNo(list, page, r.num("num", 20))) {
                out.add(Json.obj("topicId", t.id, "content", t.content, "freshCount", posts(r.store, t, null, false).size()));
            }
            return Json.obj("page", page + 1, "topicList", out);
        });

        // ---- reward topics
        s.route("/api/1.1/fresh/RewardFresh/getRewardFreshTopic", r -> {
            List<Reward> list = rewardsOf(r.store, r.p("cityId"), false);
            int page = r.page("pageNo");
            int size = r.num("pageSize", 20);
            List<Object> out = Json.list();
            int index = (page - 1) * size;
            for (Reward rw : BackendServer.pageNo(list, page, size)) {
                out.add(Json.obj("id", rw.id, "topicName", rw.topicName, "imgUrl", r.store.url(rw.img),
                        "freshNum", (double) rewardPosts(r.store, rw).size(), "timeRemaining", (double) remaining(rw),
                        "index", ++index, "money", rw.money, "introduce", rw.introduce));
            }
            return Json.obj("rewardTopicList", out, "pageNo", page + 1);
        });
        s.route("/api/1.2/rewardFresh/rewardTopicOnDiscover", r -> {
            User viewer = PostEndpoints.viewerOf(r);
            List<Object> out = Json.list();
            int bonus = 0;
            for (Reward rw : rewardsOf(r.store, r.p("cityId"), true)) {
                List<Post> posts = rewardPosts(r.store, rw);
                boolean takePart = false;   // any post of the viewer's in it, whatever its scope
                for (Post p : r.store.posts.values()) {
                    takePart |= viewer != null && rw.id.equals(p.rewardId) && p.userId.equals(viewer.id) && !p.deleted;
                }
                bonus += (int) rw.money;
                Map<String, Object> m = Json.obj("id", rw.id, "topicName", rw.topicName, "introduce", rw.introduce, "money", rw.money,
                        "isNewRecord", System.currentTimeMillis() - rw.created < 3L * 86400000L,
                        "imgUrl", r.store.url(rw.img), "takePart", takePart,
                        "freshNum", (double) posts.size(), "timeRemaining", (double) remaining(rw));
                // the publish screen reads the topic's id under an empty key
                m.put("", rw.id);
                out.add(m);
            }
            return Json.obj("rewardTopicList", out, "allBonus", bonus);
        });
        s.route("/api/1.0/fresh/RewardFresh/getUserRewardFreshRecord", r -> {
            User u = r.actor("id");
            List<Reward> mine = new ArrayList<>();
            Map<Reward, List<Post>> rankings = new HashMap<>();
            double total = 0;
            for (Reward rw : r.store.rewards.values()) {
                settle(r.store, rw);
                List<Post> ranked = rewardPosts(r.store, rw);
                int rank = rankOf(ranked, u.id);
                if (rank > 0) {
                    mine.add(rw);
                    rankings.put(rw, ranked);
                    total += rw.settled ? prize(rw, rank) : 0;
                }
            }
            mine.sort((a, b) -> Long.compare(b.created, a.created));
            List<Reward> page = BackendServer.pageDesc(mine, rw -> rw.created, r.p("time"), r.num("size", 20));
            List<Object> out = Json.list();
            for (Reward rw : page) {
                List<Post> ranked = rankings.get(rw);
                int rank = rankOf(ranked, u.id);
                out.add(Json.obj("rewardTopicId", rw.id, "topicName", rw.topicName,
                        "rewardTopicCreateTime", Store.time(rw.created), "freshNum", (double) ranked.size(),
                        "introduce", rw.introduce, "timeRemaining", remaining(rw), "userRanking", Integer.toString(rank),
                        "userRewardMoney", AccountEndpoints.money(prize(rw, rank)), "money", rw.money,
                        "isMarch", rw.settled ? "2" : "1", "isSucceed", rw.settled && !ranked.isEmpty() ? "0" : "1"));
            }
            return Json.obj("userMoneyAmmount", AccountEndpoints.round(total), "userRewardTimes", (double) mine.size(),
                    "time", BackendServer.nextCursor(page, rw -> rw.created, r.p("time")), "rewardtopicList", out);
        });
        s.route("/api/1.0/rewardFresh/getRewardFromTopic", r -> {
            Reward rw = r.store.rewards.get(r.p("rewardTopicId"));
            if (rw == null) {
                throw new ApiError("5022");
            }
            settle(r.store, rw);
            List<Post> ranked = rewardPosts(r.store, rw);
            return Json.obj("RewardTopicInfo", Json.obj("id", rw.id, "topicName", rw.topicName, "introduce", rw.introduce,
                    "money", rw.money, "timeRemaining", (double) remaining(rw), "freshNum", (double) ranked.size(),
                    "isMarch", rw.settled ? "2" : "1", "isSucceed", rw.settled && !ranked.isEmpty() ? "0" : "1",
                    "imgUrl", r.store.url(rw.img)));
        });
        s.route("/api/1.0/rewardFresh/topFresh", r -> {
            User viewer = r.viewer("id");
            Reward rw = r.store.rewards.get(r.p("rewardTopicId"));
            if (rw == null) {
                throw new ApiError("5022");
            }
            settle(r.store, rw);
            List<Post> ranked = rewardPosts(r.store, rw);
            int size = r.num("size", 3);
            Map<String, Object> data = Json.obj();
            int mine = viewer == null ? 0 : rankOf(ranked, viewer.id);
            if (mine > 0) {
                Post p = ranked.get(mine - 1);
                data.put("userFresh", Json.obj("id", p.id, "contentType", p.contentType, "userRanking", mine,
                        "userType", viewer.type, "userRewardMoney", prize(rw, mine), "praisedNumber", (double) p.likes.size(),
                        "praised", p.likes.containsKey(viewer.id) ? 1 : 0, "weekOut", mine > size,
                        "freshImgList", r.store.imgList(p)));
            }
            List<Object> top = Json.list();
            for (int i = 0; i < Math.min(size, ranked.size()); i++) {
                top.add(rankedPost(r.store, rw, ranked.get(i), i + 1, viewer));
            }
            data.put("FreshList", top);
            List<Object> removed = Json.list();
            for (String id : r.p("removeFreshId").replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!id.trim().isEmpty() && (r.store.post(id.trim()) == null || !ranked.contains(r.store.post(id.trim())))) {
                    removed.add(id.trim());
                }
            }
            data.put("removeFreshList", removed);
            return data;
        });
        s.route("/api/1.0/fresh/RewardFresh/getRewardFreshFromTopic", r -> {
            User viewer = r.viewer("id");
            Reward rw = r.store.rewards.get(r.p("rewardTopicId"));
            if (rw == null) {
                throw new ApiError("5022");
            }
            List<Post> ranked = rewardPosts(r.store, rw);
            List<Post> newest = new ArrayList<>(ranked);
            newest.sort(PostEndpoints.NEWEST);
            List<Post> page = BackendServer.pageDesc(newest, p -> p.created, r.p("time"), r.num("size", 20));
            List<Object> out = Json.list();
            for (Post p : page) {
                out.add(rankedPost(r.store, rw, p, ranked.indexOf(p) + 1, viewer));
            }
            return Json.obj("time", BackendServer.nextCursor(page, p -> p.created, r.p("time")), "FreshList", out);
        });
    }

    // ------------------------------------------------------------------ helpers

    static Set<String> followers(Store st, Topic t) {
        return st.topicFollowers.computeIfAbsent(t.id, k -> new LinkedHashSet<>());
    }

    private static int heat(Store st, Topic t) {
        return posts(st, t, null, false).size() * 10 + followers(st, t).size() * 5 + t.views;
    }

    /** Sorts the topics hottest first (a stable sort), each topic's heat worked out once. */
    private static void byHeat(Store st, List<Topic> list) {
        Map<Topic, Integer> heat = new HashMap<>();
        for (Topic t : list) {
            heat.put(t, heat(st, t));
        }
        list.sort((a, b) -> heat.get(b) - heat.get(a));
    }

    /** Posts of a topic, newest first; selected = the creator's picks (or the site's). */
    static List<Post> posts(Store st, Topic t, User viewer, boolean selected) {
        List<Post> list = new ArrayList<>();
        for (Post p : st.posts.values()) {
            if (st.visible(p, viewer) && !p.images.isEmpty() && st.inTopic(p, t.content)
                    && (!selected || p.recommendedIn.contains(t.id) || p.choiceness == 1)) {
                list.add(p);
            }
        }
        list.sort(PostEndpoints.NEWEST);
        return list;
    }

    private static Map<String, Object> topicPage(Req r, List<Topic> list, User viewer) {
        int page = r.page("page");
        List<Object> out = Json.list();
        for (Topic t : BackendServer.pageNo(list, page, r.num("num", 20))) {
            List<Post> posts = posts(r.store, t, viewer, false);
            boolean fresh = !posts.isEmpty() && System.currentTimeMillis() - posts.get(0).created < 86400000L;
            out.add(Json.obj("topicId", t.id, "content", t.content, "personViewNumber", t.views,
                    "attentionNum", followers(r.store, t).size(),
                    "attentionFlag", viewer != null && followers(r.store, t).contains(viewer.id) ? "1" : "0",
                    "updateTag", fresh ? "1" : "0",
                    "isPublisher", viewer != null && viewer.id.equals(t.createUser) ? "1" : "0",
                    "freshCount", posts.size(), "description", t.description));
        }
        return Json.obj("page", page + 1, "list", out);
    }

    private static Map<String, Object> topicPosts(Req r, boolean selected) {
        User viewer = PostEndpoints.viewerOf(r);
        String name = r.p("content").trim().replace("#", "");
        Topic t = r.store.topicByName(name);
        Reward rw = r.store.rewardByName(name);
        if (t == null && rw == null) {
            throw new ApiError("5022");
        }
        List<Post> list = t != null ? posts(r.store, t, viewer, selected) : rewardPosts(r.store, rw);
        if (t == null) {
            list.sort(PostEndpoints.NEWEST);
        }
        int page = r.page("page");
        List<Object> out = Json.list();
        for (Post p : BackendServer.pageNo(list, page, r.num("num", 15))) {
            Map<String, Object> m = r.store.fresh(p, viewer);
            m.put("isTopicRecommend", t != null && p.recommendedIn.contains(t.id) ? 1 : 0);
            out.add(m);
        }
        Map<String, Object> data = Json.obj("page", page + 1, "freshInfoList", out);
        if (!selected) {
            data.put("rewardTag", rw != null ? 1 : 0);
            data.put("rewardTopicId", rw != null ? rw.id : "");
        }
        return data;
    }

    /** Reward topics of a city (all cities for ""), running ones first. */
    private static List<Reward> rewardsOf(Store st, String cityId, boolean runningOnly) {
        List<Reward> list = new ArrayList<>();
        for (Reward rw : st.rewards.values()) {
            settle(st, rw);
            if ((cityId.isEmpty() || cityId.equals(rw.cityId)) && (!runningOnly || !rw.settled)) {
                list.add(rw);
            }
        }
        list.sort((a, b) -> a.settled != b.settled ? (a.settled ? 1 : -1) : Long.compare(a.deadline, b.deadline));
        return list;
    }

    private static long remaining(Reward rw) {
        return Math.max(0L, rw.deadline - System.currentTimeMillis());
    }

    /** The posts of a reward topic by rank: most liked first, earlier first on a tie. */
    static List<Post> rewardPosts(Store st, Reward rw) {
        List<Post> list = new ArrayList<>();
        for (Post p : st.posts.values()) {
            if (rw.id.equals(p.rewardId) && st.visible(p, null)) {
                list.add(p);
            }
        }
        list.sort((a, b) -> b.likes.size() != a.likes.size() ? b.likes.size() - a.likes.size() : Long.compare(a.created, b.created));
        return list;
    }

    /** The best rank of the user's posts (1-based), 0 if none. */
    private static int rankOf(List<Post> ranked, String userId) {
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).userId.equals(userId)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static double prize(Reward rw, int rank) {
        return rank >= 1 && rank <= SHARES.length ? AccountEndpoints.round(rw.money * SHARES[rank - 1]) : 0.0;
    }

    /** Pays the winners once the topic has ended. */
    private static void settle(Store st, Reward rw) {
        if (rw.settled || rw.deadline > System.currentTimeMillis()) {
            return;
        }
        rw.settled = true;
        List<Post> ranked = rewardPosts(st, rw);
        for (int i = 0; i < Math.min(SHARES.length, ranked.size()); i++) {
            User u = st.user(ranked.get(i).userId);
            if (u != null) {
                u.balance = AccountEndpoints.round(u.balance + prize(rw, i + 1));
            }
        }
    }

    private static Map<String, Object> rankedPost(Store st, Reward rw, Post p, int rank, User viewer) {
        User a = st.user(p.userId);
        return Json.obj("userId", p.userId, "id", p.id, "nickName", a == null ? "" : a.nickname,
                "smallImg", st.url(a == null ? "" : a.img), "praised", viewer != null && p.likes.containsKey(viewer.id) ? 1 : 0,
                "userType", a == null ? 0 : a.type, "userRewardMoney", prize(rw, rank), "praisedNumber", p.likes.size(),
                "userRanking", rank, "contentType", p.contentType, "freshContent", p.content,
                "createTime", Store.time(p.created), "freshImgList", st.imgList(p));
    }
}
