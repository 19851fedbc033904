/*
 * Fetches three kinds of profile data over HTTP and turns each JSON reply into lists of beans: a
 * person's labels with sample posts, a person's followings or followers, and a person's posts
 * under one label. Each public method builds a parameter map and sends it through
 * ApiClient.executeHttp. When a Response comes back, a private parser appends beans to the list
 * the caller receives. Each parser also stores a paging marker from the reply in the shared
 * CacheUtil singleton, keyed by the request's ids, so later calls can read it back. JSON and IO
 * errors are printed and swallowed, so callers get whatever was appended before the failure, or an
 * empty list.
 */
package com.velrivex.youyu.api;

import android.text.TextUtils;

import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.bean.TaTagBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no fields, so the only state shared between calls lives in
 * CacheUtil and PreferenceUtils.
 */
public class TagRemoteFetcher {

    /**
     * 获取人的标签列表，包括每个标签下的动态消息（标签个人主页内的内容）
     * /api/1.0/fresh/getPersonLabelList
     * @param userId 用户ID
     * @param num 最多返回条数
     * @param page 请求页码
     * @return TaTagBean列表
     */
    public static List<TaTagBean> fetchTaTags(String userId, int num, String page) {
        // The count is sent as text, so num 20 becomes "20". page is passed through as given, and
        // the builder collects the pairs into the map sent with the request.
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("userId", userId)
                .addParam("page", page)
                .addParam("num", "" + num)
                .build();

        // Created before the request so the method returns an empty list, never null, when no
        // response arrives or parsing finds nothing.
        List<TaTagBean> tagList = new ArrayList<>();
        // All three fetchers pass the same first argument to executeHttp; only the path and the
        // parameters differ. The returned Response is consumed and closed by the parser.
        Response response = ApiClient.executeHttp(
                "AboutTagAttFaceManager_Internet", "/api/1.0/fresh/getPersonLabelList", params);
        // A null response is treated as no data: the parser is skipped and the empty list is
        // returned.
        if (response != null) {
            // userId is forwarded so the parser can key the page number it caches.
            parseTagList(response, tagList, userId);
        }
        return tagList;
    }

    /**
     * 获取TA的相关人列表（关注或粉丝列表）
     * /api/1.0/user/getPersonAttentions     关注列表
     * /api/1.0/user/getUserFans             粉丝列表
     * @param id         用户id
     * @param loadUserId 登录用户id
     * @param num        最多返回条数
     * @param time       请求时间
     * @param type       0:关注列表 其他:粉丝列表
     * @return PersonAttentionBean列表
     */
    public static List<PersonAttentionBean> fetchAttentionOrFans(String id,
            String loadUserId, int num, String time, int type) {

        // Only 0 selects the following list; any other value, such as 1 or -1, selects the fan
        // list.
        boolean isAtt = (type == 0);

        // Sends the profile owner's id and the logged-in user's id, plus time as the paging
        // cursor. num is turned into text as in fetchTaTags.
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("userId", loadUserId)
                .addParam("time", time)
                .addParam("num", "" + num).build();

        List<PersonAttentionBean> list = new ArrayList<>();
        // The path depends on isAtt; for type 2 this requests getUserFans.
        Response response = ApiClient.executeHttp("AboutTagAttFaceManager_Internet",
                isAtt ? "/api/1.0/user/getPersonAttentions" : "/api/1.0/user/getUserFans", params);
        if (response != null) {
            // id, loadUserId and type are forwarded only to build the cache key for the reply's
            // time cursor.
            parseUserList(response, list, id, loadUserId, type);
        }
        return list;
    }

    /**
     * 按标签获取某人的动态列表
     * /api/1.0/fresh/getPersonFreshListByLabelContent
     * @param userId   获取人ID
     * @param labelId  标签Id
     * @param time     请求时间
     * @param num      要求返回条数
     * @return  NoveltyTableBean 列表
     */
    public static List<NoveltyTableBean> fetchFreshByLabel(String userId,
            String labelId, String time, int num) {

        // Parameters for one page of posts: which person, which label, the time cursor and the
        // page size as text.
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("labelId", labelId)
                .addParam("userId", userId)
                .addParam("time", time)
                .addParam("num", "" + num)
                .build();

        // Returned as it is when there is no response or parsing fails before any post is added.
        List<NoveltyTableBean> list = new ArrayList<>();
        Response response = ApiClient.executeHttp("AboutTagAttFaceManager_Internet",
                "/api/1.0/fresh/getPersonFreshListByLabelContent", params);
        if (response != null) {
            // userId and labelId are forwarded so the parser can cache the reply's time under
            // their concatenation.
            parseFreshList(response, list, userId, labelId);
        }
        return list;
    }

    /**
     * Parses the reply of the per-label post request into NoveltyTableBean entries; each entry
     * holds its images, and each image holds its positioned tags. Unlike the other two parsers, it
     * does not check a code field and goes ahead whenever data is present. Entries without any
     * image are dropped, so the list can be shorter than freshList.
     */
    private static void parseFreshList(Response response, List<NoveltyTableBean> list,
            String userId, String labelId) {
        try {
            // string() reads the whole body at once on the calling thread. A body can be read only
            // once, which is why the finally block only closes it.
            String result = response.body().string();
            // A body that is not a JSON object makes this throw JSONException, which is caught
            // below; the list then stays empty.
            JSONObject jsonObject = new JSONObject(result);

            // A reply whose data is missing or JSON null leaves the list untouched.
            if(!jsonObject.isNull("data")) {
                JSONObject data = jsonObject.getJSONObject("data");

                // The time cursor is written only when labelId is non-empty. For userId "7" and
                // labelId "15" the key is "715".
                if (!data.isNull("time") && labelId != null && labelId.length() > 0) {
                    CacheUtil.getInstance().put(userId + labelId, data.getString("time"));
                }
                if (!data.isNull("freshList")) {
                    JSONArray freshList = data.getJSONArray("freshList");
                    JSONObject member = null;
                    NoveltyTableBean model = null;
                    if (freshList != null) {
                        for (int i = 0; i < freshList.length(); i++) {
                            // getJSONObject throws JSONException if an element is not an object,
                            // which ends the whole parse with the earlier entries already in the
                            // list.
                            member = freshList.getJSONObject(i); // 遍历 jsonarray
                            // Each entry starts with no id and bean type "0"; the post id and bean
                            // type are copied into its images and tags below.
                            model = new NoveltyTableBean();
                            model.setId(null);
                            model.setBeanType("0");

                            if (member != null) {
                                // Each text field falls back to an empty string when it is missing
                                // or JSON null, so later readers of these fields get a string
                                // rather than null.
                                if (!member.isNull("id")) {
                                    model.setNoveltyId(member.getString("id"));
                                } else {
                                    model.setNoveltyId("");
                                }
                                if (!member.isNull("userId")) {
                                    model.setUserId(member.getString("userId"));
                                } else {
                                    model.setUserId("");
                                }
                                // priType and type are read as ints and stored as strings, so 3
                                // becomes "3". A non-numeric value throws JSONException and ends
                                // parsing.
                                if (!member.isNull("priType")) {
                                    model.setPriType(member.getInt("priType") + "");
                                } else {
                                    model.setPriType("");
                                }
                                if (!member.isNull("priUserIds")) {
                                    model.setPriUserIds(member.getString("priUserIds"));
                                } else {
                                    model.setPriUserIds("");
                                }
                                if (!member.isNull("type")) {
                                    model.setPublishType(member.getInt("type") + "");
                                } else {
                                    model.setPublishType("");
                                }
                                if (!member.isNull("time")) {
                                    model.setPublishTime(member.getString("time"));
                                } else {
                                    model.setPublishTime("");
                                }
                                if (!member.isNull("freshImgList")) {
                                    // The image list is read with getString and then reparsed.
                                    // org.json's getString returns the JSON text of a non-string
                                    // value, so this accepts both a real array and a string that
                                    // holds array JSON.
                                    String jsonarrayinfo = member.getString("freshImgList");
                                    JSONArray imgLists = new JSONArray(jsonarrayinfo);
                                    JSONObject memberItemImg = null;
                                    NoveltyImageBean modelItemImg = null;
                                    List<NoveltyImageBean> images = new ArrayList<>();
                                    for (int k = 0; k < imgLists.length(); k++) {
                                        memberItemImg = imgLists.getJSONObject(k); // 遍历 jsonarray
                                        if (memberItemImg != null) {
                                            modelItemImg = new NoveltyImageBean();
                                            modelItemImg.setId(null);
                                            // The image takes the parent's post id and bean type,
                                            // so it can be matched back to its post once the beans
                                            // are handled separately.
                                            modelItemImg.setFreshId(model.getNoveltyId());
                                            modelItemImg.setNoveltyBeanType(model.getBeanType());
                                            if (!memberItemImg.isNull("index")) {
                                                // index gives the image's position within its post;
                                                // it defaults to 0 when absent.
                                                modelItemImg.setImageTag(memberItemImg.getInt("index"));
                                            } else {
                                                modelItemImg.setImageTag(0);
                                            }
                                            if (!memberItemImg.isNull("imgName")) {
                                                modelItemImg.setInternetImageUrl(memberItemImg.getString("imgName"));
                                            } else {
                                                modelItemImg.setInternetImageUrl("");
                                            }
                                            // Images built from the reply are typed "0" and get an
                                            // empty local path, because only the remote name is
                                            // known here.
                                            modelItemImg.setType("0");
                                            modelItemImg.setLocalImageUrl("");

                                            // Tags are optional per image: a missing labelList
                                            // gives a null tag list, while an empty array gives an
                                            // empty list.
                                            if (!memberItemImg.isNull("labelList")) {
                                                JSONArray tagLlists = memberItemImg.getJSONArray("labelList");
                                                JSONObject memberTag = null;
                                                TagViewBean modelTag = null;
                                                List<TagViewBean> tags = new ArrayList<>();
                                                if (tagLlists != null) {
                                                    for (int ii = 0; ii < tagLlists.length(); ii++) {
                                                        memberTag = tagLlists.getJSONObject(ii);
                                                        if (memberTag != null) {
                                                            modelTag = new TagViewBean();
                                                            modelTag.setId(null);
                                                            // Each tag inherits the post id and bean type
                                                            // through its image.
                                                            modelTag.setFreshId(modelItemImg.getFreshId());
                                                            modelTag.setNoveltyBeanType(modelItemImg.getNoveltyBeanType());
                                                            // picIndex starts from the image index, but it is
                                                            // always replaced just below, by pic_index when
                                                            // present or by 0 otherwise.
                                                            modelTag.setPicIndex(modelItemImg.getImageTag());
                                                            if (!memberTag.isNull("id")) {
                                                                modelTag.setTabId(memberTag.getString("id"));
                                                            } else {
                                                                modelTag.setTabId("");
                                                            }
                                                            if (!memberTag.isNull("content")) {
                                                                modelTag.setTabMessage(memberTag.getString("content"));
                                                            } else {
                                                                modelTag.setTabMessage("");
                                                            }
                                                            if (!memberTag.isNull("pic_index")) {
                                                                modelTag.setPicIndex(memberTag.getInt("pic_index"));
                                                            } else {
                                                                modelTag.setPicIndex(0);
                                                            }

                                                            if (!memberTag.isNull("x")) {
                                                                // Coordinates are read as doubles and narrowed to
                                                                // float, so x 0.35 becomes 0.35f; missing ones
                                                                // become 0.0f.
                                                                modelTag.setXFloat((float) memberTag.getDouble("x"));
                                                            } else {
                                                                modelTag.setXFloat(0.0f);
                                                            }
                                                            if (!memberTag.isNull("y")) {
                                                                modelTag.setYFloat((float) memberTag.getDouble("y"));
                                                            } else {
                                                                modelTag.setYFloat(0.0f);
                                                            }

                                                            // direction defaults to 0 when absent.
                                                            if (!memberTag.isNull("direction")) {
                                                                modelTag.setDirection(memberTag.getInt("direction"));
                                                            } else {
                                                                modelTag.setDirection(0);
                                                            }
                                                            tags.add(modelTag);
                                                        }
                                                    }
                                                }
                                                // The list is empty here when labelList was an empty
                                                // array.
                                                modelItemImg.setTagViewBeanList(tags);
                                            } else {
                                                modelItemImg.setTagViewBeanList(null);
                                            }
                                            images.add(modelItemImg);
                                        }
                                    }
                                    model.setImageBeanList(images);
                                } else {
                                    model.setImageBeanList(null);
                                }
                            }

                            // Only posts with at least one image reach the caller; a post whose
                            // freshImgList is missing or empty is skipped.
                            if (model.getImageBeanList() != null
                                    && model.getImageBeanList().size() > 0) {
                                list.add(model);
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // IO and JSON failures are only printed; the list keeps the posts added before the
            // failure.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the body even when parsing failed; the null check covers
            // a response without a body.
            if (response.body() != null)
                response.body().close();
        }
    }

    /**
     * Parses a following or fan list reply into PersonAttentionBean entries. It reads users only
     * when code is "0" and data is present, but it saves the code in preferences for any reply
     * that has one.
     */
    private static void parseUserList(Response response, List<PersonAttentionBean> list,
            String id, String userId, int type) {

        try {
            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);

            if (!jsonObject.isNull("code")) {
                String code = jsonObject.getString("code");
                // The code is saved under "error_code" before it is checked, so the last code from
                // this endpoint is stored whether or not it was "0".
                PreferenceUtils.putString2(
                        ActivityTracker.getContext(), "error_code", code);

                // Any other code, such as "1", stops here with an empty list; the code has already
                // been saved.
                if ("0".equals(code) && !jsonObject.isNull("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        if (!data.isNull("time")) {
                            String time = data.getString("time");
                            if (TextUtils.isEmpty(type + "")) {
                                type = -1;
                            }
                            // The key joins id, the logged-in user id, type and a fixed suffix.
                            // For id "12", userId "34" and type 0 the key is "12340att_or_fans",
                            // so the following and fan cursors for the same pair stay apart.
                            CacheUtil.getInstance().put(id + userId + type + "att_or_fans", time);
                        }
                        if (!data.isNull("userList")) {
                            JSONArray JSONArray = data.getJSONArray("userList");
                            // An empty userList adds nothing and is not treated as an error.
                            if (JSONArray != null && JSONArray.length() > 0) {
                                JSONObject member;
                                PersonAttentionBean model;
                                // Users are appended in the order the server sent them.
                                for (int i = 0; i < JSONArray.length(); i++) {
                                    member = JSONArray.getJSONObject(i); // 遍历 jsonarray
                                    if (member != null) {
                                        model = new PersonAttentionBean();
                                        // A missing avatar name falls back to "default.png", while
                                        // the other text fields fall back to empty strings.
                                        if (!member.isNull("imgName")) {
                                            model.setImgName(member.getString("imgName"));
                                        } else {
                                            model.setImgName("default.png");
                                        }
                                        if (!member.isNull("remark")) {
                                            model.setRemark(member.getString("remark"));
                                        } else {
                                            model.setRemark("");
                                        }
                                        if (!member.isNull("nickname")) {
                                            model.setNickname(member.getString("nickname"));
                                        } else {
                                            model.setNickname("");
                                        }
                                        if (!member.isNull("userId")) {
                                            model.setUserId(member.getString("userId"));
                                        } else {
                                            model.setUserId("");
                                        }
                                        // relation is an int that defaults to 0. A non-numeric
                                        // value throws and ends parsing, keeping the users read so
                                        // far.
                                        if (!member.isNull("relation")) {
                                            model.setRelation(member.getInt("relation"));
                                        } else {
                                            model.setRelation(0);
                                        }
                                        if (!member.isNull("signature")) {
                                            model.setSignature(member.getString("signature"));
                                        } else {
                                            model.setSignature("");
                                        }
                                        // acc_id is stored through setYunXinID and is empty when
                                        // absent.
                                        if (!member.isNull("acc_id")) {
                                            model.setYunXinID(member.getString("acc_id"));
                                        } else {
                                            model.setYunXinID("");
                                        }
                                        // type is read as an int and stored as its decimal text,
                                        // with "0" as the default.
                                        if (!member.isNull("type")) {
                                            model.setType(String.valueOf(member.getInt("type")));
                                        } else {
                                            model.setType("0");
                                        }
                                        // Each non-null user object is kept; nothing is filtered
                                        // here, unlike in the post parsers.
                                        list.add(model);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // Failures are only printed; users parsed before the failure stay in the list.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early exit for a code other than "0", so the body
            // is always released.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Parses the label list reply into TaTagBean entries. Each label carries a preview list of its
     * posts, parsed the same way as in parseFreshList, with contentType read in addition. Labels
     * are kept even when none of their posts qualify; only the posts are filtered, by whether they
     * have images.
     */
    private static void parseTagList(Response response, List<TaTagBean> list, String userId) {
        try {
            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            // Like parseUserList, this requires code "0" and data, but it does not save the code
            // anywhere.
            if (!jsonObject.isNull("code")) {
                String code = jsonObject.getString("code");
                if ("0".equals(code) && !jsonObject.isNull("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        // The cached value is the page number as text, keyed by userId plus
                        // "ta_tag". For userId "9" and page 2, "2" is stored under "9ta_tag"; an
                        // empty or null userId skips the write.
                        if (!data.isNull("page")) {
                            if (userId != null && userId.length() > 0) {
                                CacheUtil.getInstance().put(userId + "ta_tag", data.getInt("page") + "");
                            }
                        }
                        // This key begins with a capital L, unlike the other keys in this reply.
                        if (!data.isNull("LabelInfoList")) {
                            JSONArray labelList = data.getJSONArray("LabelInfoList");
                            JSONObject member = null;
                            TaTagBean model = null;
                            if (labelList != null && labelList.length() > 0) {
                                // Labels are appended in server order.
                                for (int i = 0; i < labelList.length(); i++) {
                                    member = labelList.getJSONObject(i); // 遍历 jsonarray
                                    if (member != null) {
                                        model = new TaTagBean();

                                        if (!member.isNull("labelId")) {
                                            model.setLabelId(member.getString("labelId"));
                                        } else {
                                            model.setLabelId("");
                                        }
                                        if (!member.isNull("content")) {
                                            model.setContent(member.getString("content"));
                                        } else {
                                            model.setContent("");
                                        }
                                        // freshCount is stored as text and defaults to "0", so it
                                        // still reads as a number when absent.
                                        if (!member.isNull("freshCount")) {
                                            model.setFreshCount(member.getInt("freshCount") + "");
                                        } else {
                                            model.setFreshCount("0");
                                        }

                                        // Created for each label, so every label gets its own post
                                        // list, possibly empty but never null.
                                        List<NoveltyTableBean> noveltyTableBeanList = new ArrayList<>();
                                        if (!member.isNull("freshInfos")) {
                                            JSONArray freshInfos = member.getJSONArray("freshInfos");
                                            JSONObject member2 = null;
                                            NoveltyTableBean model2 = null;
                                            if (freshInfos != null) {
                                                for (int i2 = 0; i2 < freshInfos.length(); i2++) {
                                                    member2 = freshInfos.getJSONObject(i2); // 遍历 jsonarray
                                                    // As in parseFreshList, a post gets no id and bean
                                                    // type "0", which its images and tags then inherit.
                                                    model2 = new NoveltyTableBean();
                                                    model2.setId(null);
                                                    model2.setBeanType("0");
                                                    if (member2 != null) {
                                                        if (!member2.isNull("id")) {
                                                            // Uses the same empty-string fallbacks as
                                                            // parseFreshList for the post fields.
                                                            model2.setNoveltyId(member2.getString("id"));
                                                        } else {
                                                            model2.setNoveltyId("");
                                                        }
                                                        if (!member2.isNull("userId")) {
                                                            model2.setUserId(member2.getString("userId"));
                                                        } else {
                                                            model2.setUserId("");
                                                        }
                                                        if (!member2.isNull("priType")) {
                                                            model2.setPriType(member2.getInt("priType") + "");
                                                        } else {
                                                            model2.setPriType("");
                                                        }
                                                        if (!member2.isNull("priUserIds")) {
                                                            model2.setPriUserIds(member2.getString("priUserIds"));
                                                        } else {
                                                            model2.setPriUserIds("");
                                                        }
                                                        if (!member2.isNull("type")) {
                                                            model2.setPublishType(member2.getInt("type") + "");
                                                        } else {
                                                            model2.setPublishType("");
                                                        }
                                                        if (!member2.isNull("time")) {
                                                            model2.setPublishTime(member2.getString("time"));
                                                        } else {
                                                            model2.setPublishTime("");
                                                        }
                                                        // contentType is read only in this parser; the
                                                        // per-label post parser leaves it unset.
                                                        if (!member2.isNull("contentType")) {
                                                            model2.setContentType(member2.getInt("contentType") + "");
                                                        } else {
                                                            model2.setContentType("");
                                                        }

                                                        if (!member2.isNull("freshImgList")) {
                                                            String jsonarrayinfo = member2.getString("freshImgList");
                                                            // Reparsing the string form accepts both an embedded
                                                            // array and a string that holds array JSON.
                                                            JSONArray imgLists = new JSONArray(jsonarrayinfo);
                                                            JSONObject memberItemImg = null;
                                                            NoveltyImageBean modelItemImg = null;
                                                            List<NoveltyImageBean> images = new ArrayList<>();
                                                            for (int k = 0; k < imgLists.length(); k++) {
                                                                memberItemImg = imgLists.getJSONObject(k); // 遍历 jsonarray
                                                                if (memberItemImg != null) {
                                                                    modelItemImg = new NoveltyImageBean();
                                                                    modelItemImg.setId(null);
                                                                    // The image links back to its post through the post
                                                                    // id set above, which is empty when the post had no
                                                                    // id.
                                                                    modelItemImg.setFreshId(model2.getNoveltyId());
                                                                    modelItemImg.setNoveltyBeanType(model2.getBeanType());
                                                                    if (!memberItemImg.isNull("index")) {
                                                                        modelItemImg.setImageTag(memberItemImg.getInt("index"));
                                                                    } else {
                                                                        modelItemImg.setImageTag(0);
                                                                    }
                                                                    if (!memberItemImg.isNull("imgName")) {
                                                                        modelItemImg.setInternetImageUrl(memberItemImg.getString("imgName"));
                                                                    } else {
                                                                        modelItemImg.setInternetImageUrl("");
                                                                    }
                                                                    modelItemImg.setType("0");
                                                                    modelItemImg.setLocalImageUrl("");

                                                                    // A missing labelList gives a null tag list, while
                                                                    // an empty array gives an empty one.
                                                                    if (!memberItemImg.isNull("labelList")) {
                                                                        JSONArray tagLlists = memberItemImg.getJSONArray("labelList");
                                                                        JSONObject memberTag = null;
                                                                        TagViewBean modelTag = null;
                                                                        List<TagViewBean> tagViewBeanList = new ArrayList<>();
                                                                        if (tagLlists != null) {
                                                                            for (int ii = 0; ii < tagLlists.length(); ii++) {
                                                                                memberTag = tagLlists.getJSONObject(ii); // 遍历 jsonarray
                                                                                if (memberTag != null) {
                                                                                    modelTag = new TagViewBean();
                                                                                    modelTag.setId(null);
                                                                                    modelTag.setFreshId(modelItemImg.getFreshId());
                                                                                    modelTag.setNoveltyBeanType(modelItemImg.getNoveltyBeanType());
                                                                                    // This is replaced below by pic_index or by 0, as in
                                                                                    // parseFreshList.
                                                                                    modelTag.setPicIndex(modelItemImg.getImageTag());
                                                                                    if (!memberTag.isNull("id")) {
                                                                                        modelTag.setTabId(memberTag.getString("id"));
                                                                                    } else {
                                                                                        modelTag.setTabId("");
                                                                                    }
                                                                                    if (!memberTag.isNull("content")) {
                                                                                        modelTag.setTabMessage(memberTag.getString("content"));
                                                                                    } else {
                                                                                        modelTag.setTabMessage("");
                                                                                    }
                                                                                    if (!memberTag.isNull("pic_index")) {
                                                                                        modelTag.setPicIndex(memberTag.getInt("pic_index"));
                                                                                    } else {
                                                                                        modelTag.setPicIndex(0);
                                                                                    }
                                                                                    if (!memberTag.isNull("x")) {
                                                                                        modelTag.setXFloat((float) memberTag.getDouble("x"));
                                                                                    } else {
                                                                                        // A missing coordinate becomes 0; the int literal
                                                                                        // widens to float.
                                                                                        modelTag.setXFloat(0);
                                                                                    }
                                                                                    if (!memberTag.isNull("y")) {
                                                                                        modelTag.setYFloat((float) memberTag.getDouble("y"));
                                                                                    } else {
                                                                                        modelTag.setYFloat(0);
                                                                                    }
                                                                                    if (!memberTag.isNull("direction")) {
                                                                                        modelTag.setDirection(memberTag.getInt("direction"));
                                                                                    } else {
                                                                                        modelTag.setDirection(0);
                                                                                    }
                                                                                    tagViewBeanList.add(modelTag);
                                                                                }
                                                                            }
                                                                        }
                                                                        modelItemImg.setTagViewBeanList(tagViewBeanList);
                                                                    } else {
                                                                        modelItemImg.setTagViewBeanList(null);
                                                                    }
                                                                    images.add(modelItemImg);
                                                                }
                                                            }
                                                            model2.setImageBeanList(images);
                                                        } else {
                                                            model2.setImageBeanList(null);
                                                        }
                                                    }
                                                    // Posts without images are left out of the label's
                                                    // preview, while the label itself is still added
                                                    // below.
                                                    if (model2.getImageBeanList() != null && model2.getImageBeanList().size() > 0) {
                                                        noveltyTableBeanList.add(model2);
                                                    }
                                                }
                                            }
                                        }
                                        // The label is added with whichever posts passed the
                                        // filter, even if none did.
                                        model.setNoveltyTableBeanList(noveltyTableBeanList);
                                        list.add(model);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // Labels added before an error remain in the list.
            e.printStackTrace();
        } finally {
            // Releases the body on every path, including the exit for a code other than "0".
            if (response.body() != null) {
                response.body().close();
            }
        }
    }
}
