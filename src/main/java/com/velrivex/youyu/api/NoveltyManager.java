/*
 * Fetches novelty lists, classification titles, praise results and not-like results from the
 * server through ApiClient, and turns the JSON replies into beans. fetchNoveltyList writes the
 * caller's token into the static RequestConfig.accessToken, calls the list endpoint, and hands the
 * response to parseNoveltyList. The parser fills the caller's list and, along the way, stores a
 * time value in CacheUtil and a user bean in CacheManager or clears it. fetchNoveltyList then
 * writes recommend-list results to NoveltyRepository. A static in-memory list is filled lazily
 * from the repository by getCachedNovelties or replaced by setCachedNovelties. Each network path
 * closes the response body in a finally block and falls back to an empty list or "-1" when the
 * request or parsing fails.
 */
package com.velrivex.youyu.api;

import android.text.TextUtils;
import android.util.Log;

import com.velrivex.youyu.bean.CommentTitleBean;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.CacheManager;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller shares cachedNovelties and the token written into
 * RequestConfig.accessToken.
 */
public class NoveltyManager {

    /**
     * Starts null and is created on the first load. Once non-empty, it is returned unchanged until
     * setCachedNovelties replaces it.
     */
    private static List<NoveltyTableBean> cachedNovelties;

    /**
     * Returns the novelties parsed from the list endpoint, or an empty list when there is no
     * response or parsing stops early. The classification is sent as "condition" and num as text,
     * so 20 becomes "20". page is not sent to the server; it only chooses how results are stored.
     */
    public static List<NoveltyTableBean> fetchNoveltyList(String userId, String time,
            int num, String token, int page, final String classification) {

        // The token is written to a static field before the request, and it stays there for later
        // calls that set no token of their own, such as fetchClassificationTitles.
        RequestConfig.accessToken = token;
        // A null response is treated as a failed fetch: the list stays empty, and the stored
        // novelties are not touched.
        Response httpResponse = ApiClient
                .executeHttp("NoveltyDataManager_Internet",
                        "/api/1.2/fresh/getFreshList",
                        new RequestConfig.ParamsBuilder().addParam("id", userId)
                                .addParam("time", time)
                                .addParam("num", num+"")
                                .addParam("condition", classification)
                                .build());
        // Passed to parseNoveltyList and filled in place, so items parsed before an exception are
        // still returned.
        List<NoveltyTableBean> list = new ArrayList<NoveltyTableBean>();
        if (httpResponse != null) {
            // parseNoveltyList reads the body and closes it, so no close is needed here.
            parseNoveltyList(httpResponse, list, userId, classification);

        }
        // Nothing is stored when the list is empty, so an empty or failed fetch leaves the stored
        // novelties untouched. Only the recommend list (condition "0") is stored; the category
        // pages don't overwrite it.
        if (list.size() > 0 && "0".equals(classification)) {
            // The first page (page 0) goes through syncNoveltyList with "0". Later pages go
            // through saveNoveltyList instead.
            if (page == 0) {
                NoveltyRepository.getInstance().syncNoveltyList(list, "0");
            } else {
                NoveltyRepository.getInstance().saveNoveltyList(list);
            }
        }
        // Category pages come back to the caller here even though they are never written to the
        // repository.
        return list;
    }

    /**
     * Can hit the repository when the in-memory list is still empty; otherwise it returns the
     * shared list directly.
     */
    public static List<NoveltyTableBean> getCachedNovelties() {
        return loadCachedNovelties();
    }

    /**
     * Keeps the caller's list by reference, not as a copy. If that list is empty, the next load
     * adds repository rows to it, so the caller's own list changes. Passing null makes the next
     * load create a fresh list.
     */
    public static void setCachedNovelties(List<NoveltyTableBean> novelties) {
        cachedNovelties = novelties;
    }

    /**
     * Returns one bean per non-empty string in data.classificationList. For example, ["Food", "",
     * 3] gives a single bean titled "Food". No token is set here, so the request uses whatever
     * accessToken was last stored.
     */
    public static List<CommentTitleBean> fetchClassificationTitles() {
        Response httpResponse = ApiClient
                .executeHttp("NoveltyDataManager_TitleData", "/api/1.0/fresh/getSelectClassification",
                        new RequestConfig.ParamsBuilder().build());
        List<CommentTitleBean> list = new ArrayList<CommentTitleBean>();
        if (httpResponse != null) {
            try {
                // The body can be read only once; the finally block closes it after reading, and
                // also after any failure.
                String responseStr = httpResponse.body().string();
                Log.e("body=", responseStr);

                JSONObject responseResultJSON = new JSONObject(responseStr);
                if (!responseResultJSON.isNull("code")) {

                    String returnCode = responseResultJSON.getString("code");
                    // Every reply that has a code is passed to ResultCodeNotifier, including
                    // non-zero ones, and this happens before the success check.
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), returnCode);

                    // Only code "0" produces titles; any other code returns an empty list.
                    if ("0".equals(returnCode)) {
                        if (!responseResultJSON.isNull("data")) {
                            JSONObject dataJSON = responseResultJSON.getJSONObject("data");
                            if (!dataJSON.isNull("classificationList")) {
                                JSONArray array = dataJSON.getJSONArray("classificationList");
                                for (int i = 0; i < array.length(); i++) {
                                    Object object = array.get(i);
                                    if (object instanceof String) {
                                        String title = (String) object;
                                        if (!TextUtils.isEmpty(title)) {
                                            CommentTitleBean cBean = new CommentTitleBean();
                                            cBean.setTitle(title);
                                            list.add(cBean);
                                        }
                                    }
                                }

                            }
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on success, on a read or parse exception, and on an early non-success reply
                // alike.
                if (httpResponse.body() != null) {
                    httpResponse.body().close();
                }
            }
        }

        return list;

    }

    /**
     * Sends over executeHttps, unlike the other calls here. Returns the server's code as text;
     * Android's getString turns a numeric 0 into "0". The code is not passed to
     * ResultCodeNotifier. The result is "-1" when there is no response, no code, an empty code, or
     * a read or parse error.
     */
    public static String addPraise(String userId, String noveltyId, String token) {
        RequestConfig.accessToken = token;
        Response httpResponse = ApiClient
                .executeHttps("NoveltyDataManager_addPraises",
                        "/api/1.0/fresh/addPraises",
                        new RequestConfig.ParamsBuilder().addParam("id", userId)
                                .addParam("fresh_id", noveltyId).build());
        if (httpResponse != null) {
            try {
                String responseStr = httpResponse.body().string();

                JSONObject responseResultJSON = new JSONObject(responseStr);
                if (!responseResultJSON.isNull("code")) {

                    String returnCode = responseResultJSON.getString("code");
                    // An empty code falls through to the "-1" fallback below.
                    if (returnCode != null && returnCode.length() > 0) {
                        return returnCode;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (httpResponse.body() != null) {
                    // Closes the body on every path once a response exists, including after the
                    // early return above.
                    httpResponse.body().close();
                }
            }
        }
        // Shared fallback for every local failure path of this method.
        return "-1";
    }

    /**
     * Sends the other user's id as "id", plus the novelty id. Returns the server code, or "-1" in
     * the same cases as addPraise.
     */
    public static String markNotLike(String otherUserId, String token, String freshId) {
        RequestConfig.accessToken = token;
        Response httpResponse = ApiClient
                .executeHttp("NoveltyDataManager_notLike",
                        "/api/1.0/fresh/userNotLikeIt",
                        new RequestConfig.ParamsBuilder().addParam("id", otherUserId)
                                .addParam("freshId", freshId)
                                .build());
        if (httpResponse != null) {
            try {
                String responseStr = httpResponse.body().string();

                JSONObject responseResultJSON = new JSONObject(responseStr);
                if (!responseResultJSON.isNull("code")) {

                    String returnCode = responseResultJSON.getString("code");
                    // The notifier gets the code before the empty check, so even an empty code is
                    // reported.
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), returnCode);
                    if (returnCode != null && returnCode.length() > 0) {
                        return returnCode;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (httpResponse.body() != null) {
                    // The finally block runs after the early return too, so the body is closed on
                    // every path once a response exists.
                    httpResponse.body().close();
                }
            }
        }
        return "-1";
    }

    /**
     * Fills list with novelties from data.freshList when the code is "0". It also caches the reply
     * time and the user bean as side effects. A JSONException anywhere ends the whole parse, but
     * items already added stay in the list; getInt on a non-numeric value is one way this happens.
     */
    private static void parseNoveltyList(Response httpResponse, List<NoveltyTableBean> list,
            String userId, final String classification) {
        try {
            String responseStr = httpResponse.body().string();

            JSONObject responseResultJSON = new JSONObject(responseStr);
            if (!responseResultJSON.isNull("code")) {

                // Any code other than "0" skips the time, the user cache and the list entirely, so
                // the earlier cached user bean is left alone.
                String returnCode = responseResultJSON.getString("code");

                if ("0".equals(returnCode)) {
                    if (!responseResultJSON.isNull("data")) {
                        JSONObject dataJSON = responseResultJSON.getJSONObject("data");

                        if (!dataJSON.isNull("time")) {
                            // The key joins user id, classification and "comment". For example,
                            // user "42" with condition "0" stores under "420comment".
                            CacheUtil.getInstance().put(userId + classification + "comment",
                                    dataJSON.getString("time"));
                        }

                        // ----------------------- 缓存个人信息 -----------------------

                        if (!dataJSON.isNull("userInfo")) {
                            // When userInfo is present, a fresh user bean replaces the cached one.
                            // When it is absent, the cached bean is cleared in the else branch.
                            JSONObject userInfoJSONObject = dataJSON.getJSONObject("userInfo");

                            if (userInfoJSONObject != null) {
                                // Missing text fields default to "". The two counters default to
                                // "100" instead.
                                UserInfoTableBean bean = new UserInfoTableBean();

                                if (!userInfoJSONObject.isNull("id")) {
                                    bean.setUserId(userInfoJSONObject.getString("id"));
                                } else {
                                    bean.setUserId("");
                                }
                                if (!userInfoJSONObject.isNull("type")) {
                                    bean.setUserType(userInfoJSONObject.getString("type"));
                                } else {
                                    bean.setUserType("");
                                }

                                if (!userInfoJSONObject.isNull("imgName")) {
                                    bean.setSmallHeadUrl(userInfoJSONObject.getString("imgName"));
                                } else {
                                    bean.setSmallHeadUrl("");
                                }

                                if (!userInfoJSONObject.isNull("nickname")) {
                                    bean.setUserName(userInfoJSONObject.getString("nickname"));
                                } else {
                                    bean.setUserName("");
                                }

                                if (!userInfoJSONObject.isNull("classifyName")) {
                                    bean.setClassifyName(
                                            userInfoJSONObject.getString("classifyName"));
                                } else {
                                    bean.setClassifyName("");
                                }

                                if (!userInfoJSONObject.isNull("fanNum")) {
                                    // fanNum is read as an int and stored as text, so 35 becomes
                                    // "35". A non-numeric value throws and ends the parse.
                                    bean.setFaceNum(String.valueOf(userInfoJSONObject.getInt("fanNum")) );
                                } else {
                                    bean.setFaceNum("100");
                                }

                                if (!userInfoJSONObject.isNull("signature")) {
                                    bean.setSignMessage(userInfoJSONObject.getString("signature"));
                                } else {
                                    bean.setSignMessage("");
                                }

                                if (!userInfoJSONObject.isNull("praiseNum")) {
                                    // praiseNum is stored as text in the bean's love count, with
                                    // "100" when absent.
                                    bean.setLoveNum(String.valueOf(userInfoJSONObject.getInt("praiseNum")));
                                } else {
                                    bean.setLoveNum("100");
                                }

                                // Stored under "USER_BEAN", overwriting any bean from an earlier
                                // list reply.
                                CacheManager.getInstance().put("USER_BEAN", bean);
                            }
                        } else {

                            // A successful reply without userInfo removes the previously cached
                            // user bean.
                            CacheManager.getInstance().clearUserBean();
                        }
                        // ----------------------- 缓存个人信息 -----------------------

                         if (!dataJSON.isNull("freshList")) {
                        // Each element must be a JSON object; otherwise getJSONObject throws and
                        // the remaining items are lost.
                        JSONArray freshListJSONArray = dataJSON.getJSONArray("freshList");
                        if (freshListJSONArray != null) {
                            for (int j = 0; j < freshListJSONArray.length(); j++) {
                                // ----------------------------------------新鲜事基本信息------------------------------------
                                JSONObject freshContentJSONObject1 = freshListJSONArray
                                        .getJSONObject(j);

                                // A new bean is built for every array element, but only beans with
                                // at least one image reach the list.
                                NoveltyTableBean noveltyBean = new NoveltyTableBean();

                                // The id starts null and the type and send state start at "0".
                                // beanType must be set before the image loop, because images and
                                // tags copy it.
                                noveltyBean.setId(null);
                                noveltyBean.setBeanType("0");
                                noveltyBean.setSendState("0");

                                if (freshContentJSONObject1 != null) {
                                    if (!freshContentJSONObject1.isNull("fresh_id")) {
                                        // noveltyId must be set before the image loop, because
                                        // every image and tag copies it as its fresh id.
                                        noveltyBean.setNoveltyId(freshContentJSONObject1.getString("fresh_id"));
                                    } else {
                                        noveltyBean.setNoveltyId("");
                                    }
                                    if (!freshContentJSONObject1.isNull("viewNumber")) {
                                        // Numeric fields are converted with "" + int, so 15
                                        // becomes "15". viewNumber defaults to "0".
                                        noveltyBean.setViewNumber(""+freshContentJSONObject1.getInt("viewNumber"));
                                    } else {
                                        noveltyBean.setViewNumber("0");
                                    }

                                    if (!freshContentJSONObject1.isNull("user_id")) {
                                        noveltyBean.setUserId(freshContentJSONObject1.getString("user_id"));
                                    } else {
                                        noveltyBean.setUserId("");
                                    }
                                    if (!freshContentJSONObject1.isNull("user_nickname")) {
                                        noveltyBean.setUserNickName(freshContentJSONObject1.getString("user_nickname"));
                                    } else {
                                        noveltyBean.setUserNickName("");
                                    }

                                    // Both a missing URL and an empty string end up as "".
                                    if (!freshContentJSONObject1.isNull("user_img_url")) {
                                        String imgStr = freshContentJSONObject1
                                                .getString("user_img_url");
                                        if (imgStr != null && imgStr.length() > 0) {
                                            noveltyBean.setUserHeadUrl(freshContentJSONObject1.getString("user_img_url"));
                                        } else {
                                            noveltyBean.setUserHeadUrl("");
                                        }
                                    } else {
                                        noveltyBean.setUserHeadUrl("");
                                    }

                                    // user_type defaults to "". Defaults differ by field: "0" for
                                    // viewNumber, choiceness and hotFlag, "-1" for contentType,
                                    // and "" for most others.
                                    if (!freshContentJSONObject1.isNull("user_type")) {
                                        noveltyBean.setUserType(""+freshContentJSONObject1.getInt("user_type"));
                                    } else {
                                        noveltyBean.setUserType("");
                                    }

                                    if (!freshContentJSONObject1.isNull("choiceness")) {
                                        noveltyBean.setChoiceness(""+freshContentJSONObject1.getInt("choiceness"));
                                    } else {
                                        noveltyBean.setChoiceness("0");
                                    }

                                    if (!freshContentJSONObject1.isNull("userClassify")) {
                                        noveltyBean.setUserClassify(freshContentJSONObject1.getString("userClassify"));
                                    } else {
                                        noveltyBean.setUserClassify("");
                                    }

                                    if (!freshContentJSONObject1.isNull("printfootInfo")) {
                                        noveltyBean.setPrintFoot(freshContentJSONObject1.getString("printfootInfo"));
                                    } else {
                                        noveltyBean.setPrintFoot("");
                                    }

                                    if (!freshContentJSONObject1.isNull("remark_name")) {
                                        noveltyBean.setUserRemarkName(freshContentJSONObject1.getString("remark_name"));
                                    } else {
                                        noveltyBean.setUserRemarkName("");
                                    }

                                    // pri_type and pri_user_ids are copied as they are, with ""
                                    // when absent.
                                    if (!freshContentJSONObject1.isNull("pri_type")) {
                                        noveltyBean.setPriType(""+freshContentJSONObject1.getInt("pri_type"));
                                    } else {
                                        noveltyBean.setPriType("");
                                    }

                                    if (!freshContentJSONObject1.isNull("pri_user_ids")) {
                                        noveltyBean.setPriUserIds(freshContentJSONObject1.getString("pri_user_ids"));
                                    } else {
                                        noveltyBean.setPriUserIds("");
                                    }

                                    if (!freshContentJSONObject1.isNull("type")) {
                                        noveltyBean.setPublishType(""+freshContentJSONObject1.getInt("type"));
                                    } else {
                                        noveltyBean.setPublishType("");
                                    }

                                    if (!freshContentJSONObject1.isNull("time")) {
                                        noveltyBean.setPublishTime(freshContentJSONObject1.getString("time"));
                                    } else {
                                        noveltyBean.setPublishTime("");
                                    }

                                    if (!freshContentJSONObject1.isNull("fresh_content")) {
                                        noveltyBean.setPublishMessage(freshContentJSONObject1.getString("fresh_content"));
                                    } else {
                                        noveltyBean.setPublishMessage("");
                                    }
                                    if (!freshContentJSONObject1.isNull("contentType")) {
                                        // The "-1" default for a missing contentType can never
                                        // match the video check ("2") further down.
                                        noveltyBean.setContentType(""+freshContentJSONObject1
                                                .getInt("contentType"));
                                    } else {
                                        noveltyBean.setContentType("-1");
                                    }

                                    if (!freshContentJSONObject1.isNull("praised")) {
                                        // praised is stored as the novelty flag, so 1 becomes "1".
                                        // A missing value gives "".
                                        noveltyBean.setNoveltyFlag(""
                                                + freshContentJSONObject1.getInt("praised"));
                                    } else {
                                        noveltyBean.setNoveltyFlag("");
                                    }

                                    if (!freshContentJSONObject1.isNull("uuid")) {
                                        noveltyBean.setUuid(freshContentJSONObject1.getString("uuid"));
                                    } else {
                                        noveltyBean.setUuid("");
                                    }
                                    // ----------------------------------------新鲜事基本信息------------------------------------

                                    // ----------------------------------------新鲜事图片信息------------------------------------
                                    if (!freshContentJSONObject1.isNull("fresh_img_list")) {

                                        // The image list is read as text and then parsed again.
                                        // This works whether the server sends a real array or a
                                        // string holding one, because getString on an array
                                        // returns its JSON text.
                                        String fresh_img_listStr = freshContentJSONObject1
                                                .getString("fresh_img_list");
                                        JSONArray freshlistJSON = new JSONArray(
                                                fresh_img_listStr);
                                        List<NoveltyImageBean> imageList = new ArrayList<NoveltyImageBean>();
                                        for (int z = 0; z < freshlistJSON.length(); z++) {

                                            JSONObject freshListJSON = freshlistJSON.getJSONObject(z);

                                            if (freshListJSON != null) {
                                                // Each image inherits the novelty's id and bean
                                                // type, so tags built from it below carry the same
                                                // ids.
                                                NoveltyImageBean imageBean = new NoveltyImageBean();
                                                imageBean.setId(null);
                                                imageBean.setFreshId(noveltyBean.getNoveltyId());
                                                imageBean.setNoveltyBeanType(noveltyBean.getBeanType());
                                                if (!freshListJSON.isNull("index")) {
                                                    // index becomes the image tag, with 0 when absent.
                                                    imageBean.setImageTag(
                                                            freshListJSON.getInt("index"));
                                                } else {
                                                    imageBean.setImageTag(
                                                            0);
                                                }

                                                // h and w stay 0 when absent, and the image setter
                                                // is not called, so the bean keeps its own value.
                                                // Decimal sizes are truncated, so 640.7 becomes 640.
                                                int h = 0;
                                                if (!freshListJSON.isNull("height")) {
                                                    h = (int) freshListJSON
                                                            .getDouble("height");
                                                    imageBean.setImageHeight(h);
                                                }

                                                int w = 0;
                                                if (!freshListJSON.isNull("width")) {
                                                    w = (int) freshListJSON.getDouble("width");
                                                    imageBean.setImageWidth(w);
                                                }

                                                if (!freshListJSON.isNull("imgName")) {
                                                    imageBean.setInternetImageUrl(
                                                            freshListJSON.getString("imgName"));
                                                } else {
                                                    imageBean.setInternetImageUrl("");
                                                }
                                                // Parsed images are always type "0" with an empty
                                                // local path.
                                                imageBean.setType("0");
                                                imageBean.setLocalImageUrl("");

                                                //----------------------------------------新鲜事图片标签信息------------------------------------
                                                if (!freshListJSON.isNull("labelList")) {
                                                    JSONArray flowListJSON = freshListJSON
                                                            .getJSONArray("labelList");
                                                    List<TagViewBean> floatlabelList = new ArrayList<TagViewBean>();
                                                    if (flowListJSON != null) {
                                                        for (int k = 0; k < flowListJSON
                                                                .length(); k++) {

                                                            JSONObject faceListJSON = flowListJSON
                                                                    .getJSONObject(k);

                                                            if (faceListJSON != null) {
                                                                // Each label copies the ids from the image and also
                                                                // takes the image size in w and h.
                                                                TagViewBean labelBean = new TagViewBean();
                                                                labelBean.setId(null);
                                                                labelBean.setFreshId(imageBean.getFreshId());
                                                                labelBean.setNoveltyBeanType(imageBean.getNoveltyBeanType());
                                                                // This picIndex is always replaced below, by
                                                                // pic_index or by 0.
                                                                labelBean.setPicIndex(imageBean.getImageTag());
                                                                labelBean.setWidth(w);
                                                                labelBean.setHeight(h);
                                                                if (!faceListJSON
                                                                        .isNull("id")) {
                                                                    labelBean.setTabId(
                                                                            faceListJSON.getString("id"));
                                                                } else {
                                                                    labelBean.setTabId("");
                                                                }
                                                                if (!faceListJSON
                                                                        .isNull("content")) {
                                                                    labelBean.setTabMessage(
                                                                            faceListJSON.getString("content"));
                                                                } else {
                                                                    labelBean.setTabMessage("");
                                                                }
                                                                if (!faceListJSON.isNull("pic_index")) {
                                                                    labelBean.setPicIndex(
                                                                            faceListJSON.getInt("pic_index"));
                                                                } else {
                                                                    labelBean.setPicIndex(
                                                                            0);
                                                                }
                                                                if (!faceListJSON.isNull("x")) {
                                                                    // Coordinates are read as doubles and narrowed to
                                                                    // float; a missing value gives 0.0f.
                                                                    labelBean.setXFloat(
                                                                            (float) faceListJSON.getDouble("x"));
                                                                } else {
                                                                    labelBean.setXFloat(
                                                                            0.0f);
                                                                }
                                                                if (!faceListJSON.isNull("y")) {
                                                                    labelBean.setYFloat(
                                                                            (float) faceListJSON.getDouble("y"));
                                                                } else {
                                                                    labelBean.setYFloat(
                                                                            0.0f);
                                                                }
                                                                if (!faceListJSON
                                                                        .isNull("direction")) {
                                                                    // direction defaults to 0 when absent.
                                                                    labelBean.setDirection(
                                                                            faceListJSON.getInt("direction"));
                                                                } else {
                                                                    labelBean.setDirection(
                                                                            0);
                                                                }
                                                                floatlabelList.add(labelBean);
                                                            }
                                                        }
                                                    }

                                                    // 视频获取
                                                    if ("2"
                                                            .equals(noveltyBean.getContentType())) {
                                                        TagViewBean tagViewBean = new TagViewBean();
                                                        tagViewBean.setId(null);
                                                        tagViewBean.setFreshId(imageBean.getFreshId());
                                                        tagViewBean.setNoveltyBeanType(imageBean.getNoveltyBeanType());
                                                        tagViewBean.setPicIndex(imageBean.getImageTag());
                                                        tagViewBean.setWidth(w);
                                                        // The tag starts with the image size, and each video
                                                        // size present replaces it.
                                                        tagViewBean.setHeight(h);
                                                        if (!freshListJSON.isNull("video")) {
                                                            tagViewBean
                                                                    .setTabMessage(freshListJSON
                                                                            .getString(
                                                                                    "video"));
                                                        }
                                                        if (!freshListJSON
                                                                .isNull("videoHeight")) { // 视频高
                                                            tagViewBean
                                                                    .setHeight((int) freshListJSON
                                                                            .getDouble("videoHeight"));
                                                            // The image takes the video height only when
                                                            // getImageHeight() still reports 0. For example,
                                                            // height 0 with videoHeight 720.0 gives an image
                                                            // height of 720.
                                                            double videoHeight = freshListJSON
                                                                    .getDouble("videoHeight");
                                                            if (imageBean
                                                                    .getImageHeight() == 0) {
                                                                imageBean.setImageHeight(
                                                                        (int) videoHeight);
                                                            }
                                                        }
                                                        if (!freshListJSON
                                                                .isNull("videoWidth")) { // 视频宽
                                                            tagViewBean
                                                                    .setWidth((int) freshListJSON
                                                                            .getDouble("videoWidth"));
                                                            // Width follows the same rule: videoWidth fills the
                                                            // image width only when that width is still 0.
                                                            double videoWidth = freshListJSON
                                                                    .getDouble("videoWidth");
                                                            if (imageBean
                                                                    .getImageWidth() == 0) {
                                                                imageBean.setImageWidth(
                                                                        (int) videoWidth);
                                                            }
                                                        }
                                                        if (!freshListJSON
                                                                .isNull("duration")) { // 视频时长
                                                            // The duration is stored in the direction field as
                                                            // an int, so 15 stays 15.
                                                            tagViewBean.setDirection(
                                                                    freshListJSON
                                                                            .getInt("duration"));
                                                        }
                                                        // Added last, so the video tag always follows every
                                                        // label tag in the list.
                                                        floatlabelList.add(tagViewBean);
                                                    }
                                                    //----------------------------------------新鲜事图片标签信息------------------------------------
                                                    imageBean.setTagViewBeanList(floatlabelList);
                                                } else {
                                                    imageBean.setTagViewBeanList(null);
                                                }
                                                imageList.add(imageBean);
                                            }
                                        }
                                        // A present but empty fresh_img_list gives an empty list,
                                        // which the size check below then rejects.
                                        noveltyBean.setImageBeanList(imageList);
                                    } else {
                                        // With no image list the bean is built but then dropped by
                                        // the check below.
                                        noveltyBean.setImageBeanList(null);
                                    }

                                    if (!freshContentJSONObject1.isNull("praise_num")) {
                                        // Praise and comment counts become text, with "" when
                                        // absent.
                                        noveltyBean.setFabulousNum(""
                                                + freshContentJSONObject1.getInt("praise_num"));
                                    } else {
                                        noveltyBean.setFabulousNum("");
                                    }

                                    if (!freshContentJSONObject1.isNull("comment_num")) {
                                        noveltyBean.setCommentNum(""
                                                + freshContentJSONObject1.getInt("comment_num"));
                                    } else {
                                        noveltyBean.setCommentNum("");
                                    }

                                    if (!freshContentJSONObject1.isNull("hotFlag")) {
                                        // hotFlag becomes text, with "0" when absent.
                                        noveltyBean.setHotTip(
                                                ""+freshContentJSONObject1.getInt("hotFlag"));
                                    } else {
                                        noveltyBean.setHotTip(
                                                "0");
                                    }
                                    // ----------------------------------------新鲜事图片信息------------------------------------
                                }

                                // Only novelties with at least one parsed image are kept.
                                // Text-only items and items with no image list never reach the
                                // caller or the repository.
                                if (noveltyBean.getImageBeanList() != null
                                        && noveltyBean.getImageBeanList().size() > 0) {
                                    list.add(noveltyBean);
                                }
                            }
                        }}

                    }

                }

            }
        } catch (IOException e) {
            // Both exception types end parsing silently; the caller only sees a shorter or empty
            // list.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The body is closed here on every path, which is why fetchNoveltyList never closes
            // it.
            if (httpResponse.body() != null) {
                httpResponse.body().close();
            }
        }
    }

    /**
     * Creates the shared list on demand and fills it from the repository only while it is empty.
     * If the repository returns 3 rows, the list holds 3, and later calls skip the repository. If
     * the repository returns nothing, every call queries it again.
     */
    private static List<NoveltyTableBean> loadCachedNovelties() {
        if (cachedNovelties == null) {
            cachedNovelties = new ArrayList<NoveltyTableBean>();
        }
        if (cachedNovelties.size() == 0) {
            // The lookup always uses "0" as the user id, whatever user fetched the list.
            String userId = "0";
            List<NoveltyTableBean> list = NoveltyRepository.getInstance().loadNoveltyList(userId);
            if (list != null && list.size() > 0) {
                for (NoveltyTableBean bean : list) {
                    // Rows are added into the existing list object, so a list passed to
                    // setCachedNovelties is the one that grows.
                    cachedNovelties.add(bean);
                }
            }

        }
        // Returns the shared instance itself, so changes made by callers show up in later calls.
        return cachedNovelties;

    }
}
