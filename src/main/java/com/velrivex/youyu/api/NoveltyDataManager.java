/*
 * Wraps the novelty endpoints of the HTTP API: one novelty's detail, pages and samples of its
 * comments, similar novelties, likers, and adding, deleting or reporting content. Each public
 * method builds form parameters with RequestConfig.ParamsBuilder, calls ApiClient.executeHttp and
 * waits for its Response; token-taking methods first write the token into the static
 * RequestConfig.accessToken. Fetch methods hand the Response to a private parser that fills beans
 * only when the reply's code is "0", giving absent or null fields defaults. The parsers also write
 * sync times into CacheUtil, and parseComments stores first pages through CommentDao. IO and JSON
 * errors are printed, not thrown, leaving empty results, "-1", or null for addComment.
 */
package com.velrivex.youyu.api;

import android.content.Intent;

import com.velrivex.youyu.bean.LikeBean;
import com.velrivex.youyu.lib.data.dao.CommentDao;
import com.velrivex.youyu.lib.data.table.CommentTableBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state and every member is static. The one piece of shared state it touches is
 * RequestConfig.accessToken, which each token-taking method overwrites just before its request, so
 * concurrent calls with different tokens all write that same field.
 */
public class NoveltyDataManager {

    /**
     * Returns a NoveltyTableBean for freshId as requested by userId. The bean is created before
     * the request and returned even when executeHttp yields null or the code is not "0", so
     * callers get an unfilled bean rather than null. They must inspect its fields, such as the
     * novelty id, which parseNoveltyDetail sets only on a "0" reply with a data object.
     */
    public static NoveltyTableBean fetchNoveltyDetail(String freshId, String userId,String token) {
        // Assigned before the request is built and sent; the value stays in the static field after
        // this method returns.
        RequestConfig.accessToken = token;
        // This endpoint takes the key fresh_id with an underscore, while fetchLatestComments,
        // fetchSimilarNovelties, deleteComment, deleteNovelty and fetchLikers send freshId; each
        // call must keep the key its endpoint is given here.
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("fresh_id", freshId)
                .addParam("id", userId);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_Internet", "/api/1.2/fresh/getFreshDetailInfo", paramsBuilder.build());

        NoveltyTableBean noveltyBean = new NoveltyTableBean();
        // A null Response skips parsing and the blank bean goes back to the caller.
        if (response != null) {
            parseNoveltyDetail(response, noveltyBean, freshId);
        }
        return noveltyBean;
    }

    /**
     * Requests one page of comments for freshId starting at the time cursor, asking for num
     * entries. pageType reaches parseComments as refreshType: 0 also inserts the parsed page into
     * the CommentDao store, any other value only returns it. The list is new on each call, so a
     * store insert holds just this page.
     */
    public static List<CommentTableBean> fetchCommentsPage(String userId,String freshId, String time, int num,String token, int pageType) {
        RequestConfig.accessToken = token;
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("fresh_id", freshId)
                .addParam("time", time)
                .addParam("num", num + "")
                .addParam("id", userId);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_CommentList", "/api/1.0/fresh/getCommentsDetailForFresh", paramsBuilder.build());
        // Stays empty when there is no Response, the code is not "0", the comment array is missing
        // or empty, or the body fails to parse before the first row.
        List<CommentTableBean> returnList = new ArrayList<>();
        if (response != null) {
            parseComments(response, returnList, freshId, userId, pageType);
        }
        return returnList;
    }

    /**
     * Fetches the newest comments of freshId and keeps at most num of them even if the server
     * returns more. Unlike fetchCommentsPage, nothing is cached in CacheUtil or written to
     * CommentDao.
     */
    public static List<CommentTableBean> fetchLatestComments(String freshId, String userId, String token, int num) {
        RequestConfig.accessToken = token;
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("freshId", freshId)
                .addParam("num", num + "")
                .addParam("id", userId);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_CommentList", "/api/1.0/fresh/getFreshCommentLatestNum", paramsBuilder.build());
        List<CommentTableBean> returnList = new ArrayList<>();
        if (response != null) {
            parseLatestComments(response, returnList, freshId, num);
        }
        return returnList;
    }

    /**
     * Loads novelties recommended as similar to freshId. Only entries whose image list parsed to
     * at least one image reach the returned list, and the list is empty if the request fails or
     * the reply has no usable freshList.
     */
    public static List<NoveltyTableBean> fetchSimilarNovelties(String freshId,String userId,String token){
        RequestConfig.accessToken = token;
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("freshId", freshId)
                .addParam("id", userId);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_CommentList", "/api/1.0/fresh/similarToRecommendFreshList", paramsBuilder.build());
        List<NoveltyTableBean> returnList = new ArrayList<>();
        if (response != null) {
            parseSimilarNovelties(response,returnList);
        }
        return returnList;
    }

    /**
     * Posts message as a comment on freshId, with toUserId sent as reply_id. Returns a
     * three-element array of code, server time and new comment id, or null when executeHttp yields
     * no Response or the body cannot be read or parsed as JSON.
     */
    public static String[] addComment(String freshId, String userId, String message,String toUserId,String token) {
        RequestConfig.accessToken = token;
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("fresh_id", freshId)
                .addParam("id", userId)
                .addParam("content", message)
                .addParam("reply_id", toUserId);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_addComment", "/api/1.0/fresh/addComment", paramsBuilder.build());
        if (response != null) {
            try {
                // Reads the whole body as text. The finally block below closes the body on every
                // path, including after a return inside try or a caught exception.
                String result = response.body().string();
                JSONObject obj = new JSONObject(result);
                // code, time, comment id
                String[] backValues = new String[]{"-1","","-1"};
                if(!obj.isNull("code")){
                    String code=obj.getString("code");
                    // The code is handed to ResultCodeNotifier with the tracked context for any
                    // value, including "0", before it is stored in the first slot.
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                    backValues[0]=code;
                }
                if(!obj.isNull("data")){
                    // getJSONObject throws JSONException when data is present but not an object,
                    // which lands in the catch and ends in the null return.
                    JSONObject dataObj = obj.getJSONObject("data");
                    if(dataObj!=null){
                        if(!dataObj.isNull("time")){
                            backValues[1]=dataObj.getString("time");
                        }
                        if(!dataObj.isNull("id")){
                            backValues[2]=dataObj.getString("id");
                        }
                    }
                }
                // Example: {"code":"0","data":{"time":"t1","id":"42"}} yields {"0","t1","42"}.
                return backValues;
            } catch (IOException | JSONException e) {
                // The error is only printed; control passes through finally and falls to the null
                // return.
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        // Reached when there was no Response or an IOException or JSONException was caught.
        return null;
    }

    /**
     * Deletes commentId from freshId on behalf of userId and returns the server code string. The
     * argument order is userId, token, freshId, commentId, unlike addComment, which starts with
     * freshId.
     */
    public static String deleteComment(String userId, String token, String freshId,String commentId) {
        RequestConfig.accessToken = token;
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("freshId", freshId)
                .addParam("commentId", commentId);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_deleteComment", "/api/1.0/fresh/deleteComment", paramsBuilder.build());
        if (response != null) {
            try {
                String result = response.body().string();
                JSONObject obj = new JSONObject(result);
                if(!obj.isNull("code")){
                    // Returning from inside try still runs the finally block, so the body is
                    // closed before the code reaches the caller.
                    return obj.getString("code");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        // "-1" covers a missing Response, an unreadable or non-JSON body, and a reply without a
        // code.
        return "-1";
    }

    /**
     * Reads comments for freshId from the local CommentDao store without any request; that is the
     * store parseComments writes to when refreshType is 0.
     */
    public static List<CommentTableBean> loadCachedComments(String freshId) {
        return CommentDao.getInstance().queryComments(freshId);
    }

    /**
     * Runs the same CommentDao query as loadCachedComments, so both return the same rows for a
     * given freshId.
     */
    public static List<CommentTableBean> loadStoredComments(String freshId){
        return CommentDao.getInstance().queryComments(freshId);
    }

    /**
     * Lists the users who liked freshId, sending id and the time cursor updateTime. It takes no
     * token and does not assign RequestConfig.accessToken, so the static field keeps whatever an
     * earlier call set. The ArrayList is empty when there is no Response or the reply fails before
     * the first liker.
     */
    public static ArrayList<LikeBean> fetchLikers(String id,String freshId, String updateTime) {
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("freshId", freshId)
                .addParam("time", updateTime);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_Internet", "/api/1.0/fresh/getAllLiked", paramsBuilder.build());
        ArrayList<LikeBean> list = new ArrayList<>();
        if (response != null) {
            parseLikers(response, list,id, freshId);
        }
        return list;
    }

    /**
     * Appends one LikeBean per object in data.userInfoList when the code is "0", in the server's
     * order. Missing fields get defaults: empty strings for most, "default.png" for the image name
     * and "0" for relation.
     */
    private static void parseLikers(Response response, List<LikeBean> list, String id, String freshId) {
        try {
            String result = response.body().string();
            JSONObject obj = new JSONObject(result);
            if (!obj.isNull("code")) {
                String code = obj.getString("code");
                if ("0".equals(code)) {
                    if (!obj.isNull("data")) {
                        JSONObject valuesObj = obj.getJSONObject("data");
                        if (valuesObj != null) {
                            if (!valuesObj.isNull("time")) {
                                String updateTime=valuesObj.getString("time");
                                // The cache key joins id, freshId and a fixed suffix, e.g. id "u1"
                                // and freshId "f9" give "u1f9like_person", so each user and
                                // novelty pair keeps its own time. It is written before
                                // userInfoList is read, so it is cached even if that list is
                                // missing.
                                CacheUtil.getInstance().put(id + freshId + "like_person", updateTime);
                            }
                            if (!valuesObj.isNull("userInfoList")) {
                                JSONArray userInfoArray = valuesObj.getJSONArray("userInfoList");
                                if (userInfoArray != null) {
                                    // The length check only skips an empty array; the for loop
                                    // would run zero times on length 0 as well.
                                    if(userInfoArray.length()>0){
                                        for (int i = 0; i < userInfoArray.length(); i++) {
                                            // getJSONObject throws on an element that is not an
                                            // object, which aborts the rest of the loop; likers
                                            // already appended stay in list and are returned.
                                            JSONObject infoObj = userInfoArray.getJSONObject(i);
                                            if (infoObj != null) {
                                                LikeBean likeBean = new LikeBean();
                                                if (!infoObj.isNull("userId")) {
                                                    likeBean.setUserId(infoObj.getString("userId"));
                                                }else{
                                                    likeBean.setUserId("");
                                                }
                                                if (!infoObj.isNull("userType")) {
                                                    likeBean.setUserType(infoObj.getString("userType"));
                                                }else{
                                                    likeBean.setUserType("");
                                                }
                                                if (!infoObj.isNull("imgName")) {
                                                    likeBean.setImageName(infoObj.getString("imgName"));
                                                }else{
                                                    // A liker without an image name gets this fixed file
                                                    // name rather than an empty string.
                                                    likeBean.setImageName("default.png");
                                                }
                                                if (!infoObj.isNull("remark")) {
                                                    likeBean.setRemark(infoObj.getString("remark"));
                                                }else{
                                                    likeBean.setRemark("");
                                                }
                                                if (!infoObj.isNull("time")) {
                                                    likeBean.setTime(infoObj.getString("time"));
                                                }else{
                                                    likeBean.setTime("");
                                                }
                                                if (!infoObj.isNull("relation")) {
                                                    likeBean.setRelation(infoObj.getString("relation"));
                                                }else{
                                                    // Relation defaults to "0" rather than empty, unlike
                                                    // the other string fields.
                                                    likeBean.setRelation("0");
                                                }
                                                if (!infoObj.isNull("signature")) {
                                                    likeBean.setSignature(infoObj.getString("signature"));
                                                }else{
                                                    likeBean.setSignature("");
                                                }
                                                if (!infoObj.isNull("userNickName")) {
                                                    likeBean.setUserNickName(infoObj.getString("userNickName"));
                                                }else{
                                                    likeBean.setUserNickName("");
                                                }
                                                list.add(likeBean);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Closes the body whether parsing succeeded or threw.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }


    /**
     * Fills noveltyBean from the detail reply. Every reply with a code first records it in
     * preferences, a code of "5001" also broadcasts an intent, and only "0" with a data object
     * fills the bean; otherwise the bean keeps whatever its constructor gave it.
     */
    private static void parseNoveltyDetail(Response response, NoveltyTableBean noveltyBean, String freshId) {
        try {
            String result = response.body().string();
            JSONObject obj = new JSONObject(result);
            if (!obj.isNull("code")) {
                String code = obj.getString("code");
                // Stored under "errorCode" for every reply that has a code, including "0", before
                // any branch, so the preference holds the code of the latest detail reply that
                // carried one.
                PreferenceUtils.putString2(ActivityTracker.getContext(), "errorCode", code);
                if ("5001".equals(code)) {
                    // The broadcast carries freshId under the extra "collectionId" and is sent
                    // with the context from ActivityTracker. The "0" check that follows does not
                    // match "5001", so the bean stays unfilled.
                    Intent intent = new Intent("INTENT_SUPER_TIME_IS_DELETE");
                    intent.putExtra("collectionId", freshId);
                    ActivityTracker.getContext().sendBroadcast(intent);
                }
                if ("0".equals(code)) {
                    if (!obj.isNull("data")) {
                        JSONObject valuesObj = obj.getJSONObject("data");
                        if (valuesObj != null) {
                            // The novelty id comes from the argument, not the reply; the database
                            // id is cleared to null and uuid to an empty string before any reply
                            // field is read.
                            noveltyBean.setNoveltyId(freshId);
                            noveltyBean.setId(null);
                            noveltyBean.setUuid("");
                            if (!valuesObj.isNull("user_id")) {
                                noveltyBean.setUserId(valuesObj.getString("user_id"));
                            } else {
                                noveltyBean.setUserId("");
                            }
                            if (!valuesObj.isNull("user_nickname")) {
                                noveltyBean.setUserNickName(valuesObj.getString("user_nickname"));
                            } else {
                                noveltyBean.setUserNickName("");
                            }
                            if (!valuesObj.isNull("collectionFlag")) {
                                // collectionFlag and collectNum are set only when present; an
                                // absent value leaves the bean's existing value in place instead
                                // of a default.
                                noveltyBean.setCollectionFlag(valuesObj.getInt("collectionFlag"));
                            }
                            if (!valuesObj.isNull("collectNum")) {
                                noveltyBean.setCollectNum(valuesObj.getInt("collectNum"));
                            }
                            if (!valuesObj.isNull("rewardTopicName")) {
                                noveltyBean.setRewardTopicName(valuesObj.getString("rewardTopicName"));
                            } else {
                                noveltyBean.setRewardTopicName("");
                            }
                            if (!valuesObj.isNull("rewardTopicId")) {
                                noveltyBean.setRewardTopicId(valuesObj.getString("rewardTopicId"));
                            } else {
                                noveltyBean.setRewardTopicId("");
                            }
                            if (!valuesObj.isNull("viewNumber")) {
                                // Integer fields are read with getInt and turned into strings,
                                // e.g. viewNumber 1532 becomes "1532", and absent ones default to
                                // "0". A value getInt cannot treat as a number throws
                                // JSONException and ends the parse with later fields unset.
                                noveltyBean.setViewNumber(valuesObj.getInt("viewNumber") + "");
                            } else {
                                noveltyBean.setViewNumber("0");
                            }
                            if (!valuesObj.isNull("user_img_url")) {
                                noveltyBean.setUserHeadUrl(valuesObj.getString("user_img_url"));
                            } else {
                                noveltyBean.setUserHeadUrl("");
                            }
                            if (!valuesObj.isNull("user_type")) {
                                noveltyBean.setUserType(valuesObj.getInt("user_type") + "");
                            } else {
                                noveltyBean.setUserType("0");
                            }
                            if (!valuesObj.isNull("remark_name")) {
                                noveltyBean.setUserRemarkName(valuesObj.getString("remark_name"));
                            } else {
                                noveltyBean.setUserRemarkName("");
                            }
                            if (!valuesObj.isNull("pri_type")) {
                                noveltyBean.setPriType("" + valuesObj.getInt("pri_type"));
                            } else {
                                noveltyBean.setPriType("");
                            }

                            if (!valuesObj.isNull("pri_user_ids")) {
                                noveltyBean.setPriUserIds(valuesObj.getString("pri_user_ids"));
                            } else {
                                // A missing pri_user_ids becomes "[]" here; parseSimilarNovelties
                                // falls back to "". Readers of priUserIds must accept both forms.
                                noveltyBean.setPriUserIds("[]");
                            }
                            if (!valuesObj.isNull("type")) {
                                // Defaults differ by field: a missing type becomes "1", where most
                                // counts and flags default to "0".
                                noveltyBean.setPublishType(valuesObj.getInt("type") + "");
                            } else {
                                noveltyBean.setPublishType("1");
                            }
                            if (!valuesObj.isNull("time")) {
                                noveltyBean.setPublishTime(valuesObj.getString("time"));
                            } else {
                                noveltyBean.setPublishTime("");
                            }
                            if (!valuesObj.isNull("fresh_content")) {
                                noveltyBean.setPublishMessage(valuesObj.getString("fresh_content"));
                            } else {
                                noveltyBean.setPublishMessage("");
                            }
                            if (!valuesObj.isNull("contentType")) {
                                // contentType must be set before the image loop below, because the
                                // extra video tag is added only when getContentType() returns "2".
                                // A missing value becomes "-1", which does not match.
                                noveltyBean.setContentType(valuesObj.getInt("contentType") + "");
                            } else {
                                noveltyBean.setContentType("-1");
                            }

                            if (!valuesObj.isNull("praised")) {
                                // praised is stored as the novelty flag string, e.g. 1 becomes
                                // "1".
                                noveltyBean.setNoveltyFlag(valuesObj.getInt("praised") + "");
                            } else {
                                noveltyBean.setNoveltyFlag("0");
                            }

                            if (!valuesObj.isNull("praise_num")) {
                                noveltyBean.setFabulousNum(valuesObj.getInt("praise_num") + "");
                            } else {
                                noveltyBean.setFabulousNum("0");
                            }
                            if (!valuesObj.isNull("comment_num")) {
                                noveltyBean.setCommentNum(valuesObj.getInt("comment_num") + "");
                            } else {
                                noveltyBean.setCommentNum("0");
                            }
                            if (!valuesObj.isNull("longitude")) {
                                noveltyBean.setLongitude(valuesObj.getString("longitude"));
                            } else {
                                noveltyBean.setLongitude("");
                            }
                            if (!valuesObj.isNull("geographic")) {
                                noveltyBean.setGeographic(valuesObj.getString("geographic"));
                            } else {
                                noveltyBean.setGeographic("");
                            }
                            if (!valuesObj.isNull("latitude")) {
                                noveltyBean.setLatitude(valuesObj.getString("latitude"));
                            } else {
                                noveltyBean.setLatitude("");
                            }
                            if (!valuesObj.isNull("printFoot")) {
                                noveltyBean.setPrintFoot(valuesObj.getString("printFoot"));
                            } else {
                                noveltyBean.setPrintFoot("");
                            }

                            // Created even when fresh_img_list is absent, so a detail parsed
                            // without an exception gets a non-null, possibly empty, image list.
                            List<NoveltyImageBean> imageList = new ArrayList<>();
                            if (!valuesObj.isNull("fresh_img_list")) {
                                // The field is read as text and reparsed with new JSONArray. An
                                // empty string skips parsing and leaves the list empty. Text that
                                // is not a JSON array throws and ends the parse, leaving the image
                                // list and hot tip unset.
                                String imageArrayStr = valuesObj.getString("fresh_img_list");
                                if (imageArrayStr != null && imageArrayStr.length() > 0) {
                                    JSONArray imageArray = new JSONArray(imageArrayStr);
                                    if (imageArray.length() > 0) {
                                        for (int i = 0; i < imageArray.length(); i++) {
                                            // The bean is created before its element is fetched;
                                            // its database id is cleared and freshId ties it to
                                            // this novelty.
                                            NoveltyImageBean imageBean = new NoveltyImageBean();
                                            imageBean.setId(null);
                                            imageBean.setFreshId(freshId);
                                            JSONObject imageObj = imageArray.getJSONObject(i);
                                            if (imageObj != null) {
                                                // Kept as locals so the label tags and the video tag
                                                // can copy the image size; they stay 0 when height
                                                // or width is absent.
                                                int imageWidth=0;
                                                int imageHeight=0;
                                                if (!imageObj.isNull("index")) {
                                                    imageBean.setImageTag(imageObj.getInt("index"));
                                                } else {
                                                    imageBean.setImageTag(0);
                                                }
                                                if (!imageObj.isNull("imgName")) {
                                                    imageBean.setInternetImageUrl(imageObj.getString("imgName"));
                                                } else {
                                                    imageBean.setInternetImageUrl("");
                                                }
                                                if (!imageObj.isNull("height")) {
                                                    // Sizes may arrive as decimals and are truncated
                                                    // toward zero by the int cast, e.g. 1079.6 becomes
                                                    // 1079.
                                                    imageHeight=(int) imageObj.getDouble("height");
                                                    imageBean.setImageHeight(imageHeight);
                                                }
                                                if (!imageObj.isNull("width")) {
                                                    imageWidth=(int) imageObj.getDouble("width");
                                                    imageBean.setImageWidth(imageWidth);
                                                }
                                                // Images from the server get an empty local path and
                                                // type "0".
                                                imageBean.setLocalImageUrl("");
                                                imageBean.setType("0");
                                                List<TagViewBean> tagViewList = new ArrayList<>();
                                                if (!imageObj.isNull("labelList")) {
                                                    JSONArray labelList = imageObj.getJSONArray("labelList");
                                                    if (labelList != null && labelList.length() > 0) {
                                                        for (int j = 0; j < labelList.length(); j++) {
                                                            JSONObject labelObj = labelList.getJSONObject(j);
                                                            if (labelObj != null) {
                                                                TagViewBean tagViewBean = new TagViewBean();
                                                                tagViewBean.setId(null);
                                                                tagViewBean.setFreshId(freshId);
                                                                // Each label tag copies the image's truncated width
                                                                // and height, and is tied to this novelty through
                                                                // freshId.
                                                                tagViewBean.setWidth(imageWidth);
                                                                tagViewBean.setHeight(imageHeight);
                                                                if (!labelObj.isNull("pic_index")) {
                                                                    tagViewBean.setPicIndex(labelObj.getInt("pic_index"));
                                                                } else {
                                                                    tagViewBean.setPicIndex(0);
                                                                }
                                                                if (!labelObj.isNull("id")) {
                                                                    tagViewBean.setTabId(labelObj.getString("id"));
                                                                } else {
                                                                    tagViewBean.setTabId("");
                                                                }
                                                                if (!labelObj.isNull("content")) {
                                                                    tagViewBean.setTabMessage(labelObj.getString("content"));
                                                                } else {
                                                                    tagViewBean.setTabMessage("");
                                                                }
                                                                if (!labelObj.isNull("x")) {
                                                                    // Coordinates are narrowed from double to float;
                                                                    // missing ones default to 0.
                                                                    tagViewBean.setXFloat((float) labelObj.getDouble("x"));
                                                                } else {
                                                                    tagViewBean.setXFloat(0);
                                                                }
                                                                if (!labelObj.isNull("y")) {
                                                                    tagViewBean.setYFloat((float) labelObj.getDouble("y"));
                                                                } else {
                                                                    tagViewBean.setYFloat(0);
                                                                }
                                                                if (!labelObj.isNull("direction")) {
                                                                    tagViewBean.setDirection(labelObj.getInt("direction"));
                                                                } else {
                                                                    tagViewBean.setDirection(0);
                                                                }
                                                                tagViewList.add(tagViewBean);
                                                            }
                                                        }
                                                    }
                                                }
                                                //添加video tag
                                                if("2".equals(noveltyBean.getContentType())){
                                                    // One extra tag is appended after the labels and
                                                    // reuses TagViewBean fields: tabMessage holds the
                                                    // video value, direction holds duration, and width
                                                    // and height switch from the image size to the video
                                                    // size when those keys are given.
                                                    TagViewBean tagViewBean=new TagViewBean();
                                                    tagViewBean.setId(null);
                                                    tagViewBean.setFreshId(freshId);
                                                    tagViewBean.setWidth(imageWidth);
                                                    tagViewBean.setHeight(imageHeight);
                                                    if(!imageObj.isNull("video")){
                                                        tagViewBean.setTabMessage(imageObj.getString("video"));
                                                    }
                                                    if(!imageObj.isNull("videoHeight")){
                                                        int h=(int)imageObj.getDouble("videoHeight");
                                                        tagViewBean.setHeight(h);
                                                        // The image height is back-filled from the video
                                                        // only when it is still 0, meaning height was absent
                                                        // or 0. E.g. no height and videoHeight 720.4 give
                                                        // both the image and the tag 720.
                                                        if(imageBean.getImageHeight()==0){
                                                            imageBean.setImageHeight(h);
                                                        }
                                                    }
                                                    if(!imageObj.isNull("videoWidth")){
                                                        int w=(int)imageObj.getDouble("videoWidth");
                                                        tagViewBean.setWidth(w);
                                                        if(imageBean.getImageWidth()==0){
                                                            imageBean.setImageWidth(w);
                                                        }
                                                    }
                                                    if(!imageObj.isNull("duration")){
                                                        tagViewBean.setDirection(imageObj.getInt("duration"));
                                                    }
                                                    tagViewList.add(tagViewBean);
                                                }

                                                // Each image object gets a tag list, which is empty
                                                // when there are no labels and the content type is
                                                // not "2".
                                                imageBean.setTagViewBeanList(tagViewList);
                                            }

                                            imageList.add(imageBean);
                                        }
                                    }
                                }
                            }
                            noveltyBean.setImageBeanList(imageList);
                            // The hot tip is cleared here, while parseSimilarNovelties reads it
                            // from hotFlag.
                            noveltyBean.setHotTip("");
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Turns data.comment into CommentTableBean rows appended to list. When refreshType is 0 and at
     * least one row was parsed, it inserts the list into CommentDao. It also caches data.time
     * under userId + freshId + "fresh_info", e.g. "u1f9fresh_info".
     */
    private static void parseComments(Response response, List<CommentTableBean> list, String freshId, String userId, int refreshType) {
        try {
            String result = response.body().string();
            JSONObject obj = new JSONObject(result);
            if (!obj.isNull("code")) {
                String code = obj.getString("code");
                if ("0".equals(code)) {
                    if (!obj.isNull("data")) {
                        JSONObject valuesObj = obj.getJSONObject("data");
                        if (valuesObj != null) {
                            if (!valuesObj.isNull("time")) {
                                String updateTime = valuesObj.getString("time");
                                // Written before the comment array is read, so the time is cached
                                // even if the array is missing or later fails to parse.
                                CacheUtil.getInstance().put(userId + freshId + "fresh_info", updateTime);
                            }
                            if (!valuesObj.isNull("comment")) {
                                JSONArray dataArray = valuesObj.getJSONArray("comment");
                                if (dataArray != null) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject dataObj = dataArray.getJSONObject(i);
                                        if (dataObj != null) {
                                            CommentTableBean tableBean = new CommentTableBean();
                                            if (!dataObj.isNull("id")) {
                                                // The server's comment id goes to otherId; the local
                                                // id is cleared to null further down.
                                                tableBean.setOtherId(dataObj.getString("id"));
                                            } else {
                                                tableBean.setOtherId("");
                                            }
                                            if (!dataObj.isNull("user_id")) {
                                                tableBean.setUserId(dataObj.getString("user_id"));
                                            } else {
                                                tableBean.setUserId("");
                                            }
                                            if (!dataObj.isNull("user_nickname")) {
                                                tableBean.setNiceName(dataObj.getString("user_nickname"));
                                            } else {
                                                tableBean.setNiceName("");
                                            }

                                            // A non-empty remark replaces the nickname as the
                                            // stored name. E.g. nickname "Ann" with remark "Boss"
                                            // stores "Boss", while an empty remark keeps "Ann".
                                            if (!dataObj.isNull("remark")) {
                                                String remarkName = dataObj.getString("remark");
                                                if (remarkName != null && remarkName.length() > 0) {
                                                    tableBean.setNiceName(remarkName);
                                                }
                                            }

                                            if (!dataObj.isNull("content")) {
                                                tableBean.setMessage(dataObj.getString("content"));
                                            } else {
                                                tableBean.setMessage("");
                                            }
                                            if (!dataObj.isNull("time")) {
                                                tableBean.setTime(dataObj.getString("time"));
                                            } else {
                                                tableBean.setTime("");
                                            }
                                            if (!dataObj.isNull("reply_id")) {
                                                tableBean.setReplyId(dataObj.getString("reply_id"));
                                            } else {
                                                tableBean.setReplyId("");
                                            }
                                            if (!dataObj.isNull("reply_user_id")) {
                                                tableBean.setReplyUserId(dataObj.getString("reply_user_id"));
                                            } else {
                                                tableBean.setReplyUserId("");
                                            }

                                            if (!dataObj.isNull("reply_user_nickname")) {
                                                tableBean.setRepUserNickName(dataObj.getString("reply_user_nickname"));
                                            } else {
                                                tableBean.setRepUserNickName("");
                                            }
                                            // Same rule for the replied-to user: a non-empty
                                            // reply_remark replaces reply_user_nickname.
                                            if (!dataObj.isNull("reply_remark")) {
                                                String remarkName = dataObj.getString("reply_remark");
                                                if (remarkName != null && remarkName.length() > 0) {
                                                    tableBean.setRepUserNickName(remarkName);
                                                }
                                            }

                                            if (!dataObj.isNull("reply_content")) {
                                                tableBean.setReplyContent(dataObj.getString("reply_content"));
                                            } else {
                                                tableBean.setReplyContent("");
                                            }

                                            if (!dataObj.isNull("user_small_img")) {
                                                tableBean.setHeadUrl(dataObj.getString("user_small_img"));
                                            } else {
                                                tableBean.setHeadUrl("");
                                            }
                                            if (!dataObj.isNull("replay_user_small_img")) {
                                                tableBean.setReplyHeadUrl(dataObj.getString("replay_user_small_img"));
                                            } else {
                                                tableBean.setReplyHeadUrl("");
                                            }
                                            if (!dataObj.isNull("commentType")) {
                                                tableBean.setCommentType(dataObj.getInt("commentType"));
                                            } else {
                                                tableBean.setCommentType(0);
                                            }
                                            if (!dataObj.isNull("use_type")) {
                                                tableBean.setUserType(dataObj.getInt("use_type"));
                                            } else {
                                                tableBean.setUserType(0);
                                            }
                                            // id is cleared to null and freshId comes from the
                                            // argument, the same key loadCachedComments queries
                                            // by.
                                            tableBean.setId(null);
                                            tableBean.setFreshId(freshId);
                                            list.add(tableBean);
                                        }
                                    }
                                    // Runs once after the loop, only for refreshType 0 and a
                                    // non-empty page. A JSON error in any element leaves the loop
                                    // through the catch before this line, so no part of that page
                                    // is inserted.
                                    if (list.size() > 0 && refreshType == 0) {
                                        CommentDao.getInstance().insertComments(list);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Deletes the novelty freshId as userId and returns the server code string. It returns "-1" if
     * there is no Response, the body is empty or not JSON, or the reply has no code.
     */
    public static String deleteNovelty(String userId,String token,String freshId){
        RequestConfig.accessToken = token;
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("freshId", freshId);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_addComment", "/api/1.0/fresh/deleteFresh", paramsBuilder.build());
        String result="-1";
        if (response != null) {
            try {
                String body = response.body().string();
                // An empty body skips JSON parsing and leaves result at "-1".
                if(body.length()>0){
                    JSONObject obj = new JSONObject(body);
                    if(!obj.isNull("code")){
                        result=obj.getString("code");
                    }
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        return result;
    }

    /**
     * Reports toId with a reason, a report type and free-text instructions, and returns the server
     * code string or "-1" on the same failures as deleteNovelty. Like fetchLikers, it takes no
     * token and leaves RequestConfig.accessToken unchanged.
     */
    public static String reportNovelty(String userId,String reason,String reportType,String toId,String reasonContent){
        RequestConfig.ParamsBuilder paramsBuilder = new RequestConfig.ParamsBuilder()
                .addParam("userId", userId)
                .addParam("reason", reason)
                .addParam("type", reportType)
                .addParam("toId", toId)
                .addParam("instructions", reasonContent);
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_addComment", "/api/1.1/toReport/toReport", paramsBuilder.build());
        String result="-1";
        if (response != null) {
            try {
                String body = response.body().string();
                if(body.length()>0){
                    JSONObject obj = new JSONObject(body);
                    if(!obj.isNull("code")){
                        result=obj.getString("code");
                    }
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        return result;
    }



    /**
     * Parses the same comment fields and remark overrides as parseComments but stops after
     * limitNum entries. It reads no time, caches nothing and writes nothing to CommentDao.
     */
    private static void parseLatestComments(Response response, List<CommentTableBean> list, String freshId, int limitNum) {
        try {
            String result = response.body().string();
            JSONObject obj = new JSONObject(result);
            if (!obj.isNull("code")) {
                String code = obj.getString("code");
                if ("0".equals(code)) {
                    if (!obj.isNull("data")) {
                        JSONObject valuesObj = obj.getJSONObject("data");
                        if (valuesObj != null) {
                            if (!valuesObj.isNull("comment")) {
                                JSONArray dataArray = valuesObj.getJSONArray("comment");
                                if (dataArray != null) {
                                    // The loop bound is the smaller of the array length and
                                    // limitNum: 8 entries with limitNum 5 parse 5, 3 entries with
                                    // limitNum 5 parse 3, and a limitNum of 0 or below parses
                                    // none.
                                    int limit = dataArray.length() > limitNum ? limitNum : dataArray.length();
                                    for (int i = 0; i < limit; i++) {
                                        JSONObject dataObj = dataArray.getJSONObject(i);
                                        if (dataObj != null) {
                                            CommentTableBean tableBean = new CommentTableBean();
                                            if (!dataObj.isNull("id")) {
                                                tableBean.setOtherId(dataObj.getString("id"));
                                            } else {
                                                tableBean.setOtherId("");
                                            }
                                            if (!dataObj.isNull("user_id")) {
                                                tableBean.setUserId(dataObj.getString("user_id"));
                                            } else {
                                                tableBean.setUserId("");
                                            }
                                            if (!dataObj.isNull("user_nickname")) {
                                                tableBean.setNiceName(dataObj.getString("user_nickname"));
                                            } else {
                                                tableBean.setNiceName("");
                                            }
                                            // A non-empty remark replaces the nickname, as in
                                            // parseComments.
                                            if (!dataObj.isNull("remark")) {
                                                String remarkName = dataObj.getString("remark");
                                                if (remarkName != null && remarkName.length() > 0) {
                                                    tableBean.setNiceName(remarkName);
                                                }
                                            }
                                            if (!dataObj.isNull("content")) {
                                                tableBean.setMessage(dataObj.getString("content"));
                                            } else {
                                                tableBean.setMessage("");
                                            }
                                            if (!dataObj.isNull("time")) {
                                                tableBean.setTime(dataObj.getString("time"));
                                            } else {
                                                tableBean.setTime("");
                                            }
                                            if (!dataObj.isNull("reply_id")) {
                                                tableBean.setReplyId(dataObj.getString("reply_id"));
                                            } else {
                                                tableBean.setReplyId("");
                                            }
                                            if (!dataObj.isNull("reply_user_id")) {
                                                tableBean.setReplyUserId(dataObj.getString("reply_user_id"));
                                            } else {
                                                tableBean.setReplyUserId("");
                                            }
                                            if (!dataObj.isNull("reply_user_nickname")) {
                                                tableBean.setRepUserNickName(dataObj.getString("reply_user_nickname"));
                                            } else {
                                                tableBean.setRepUserNickName("");
                                            }
                                            if (!dataObj.isNull("reply_remark")) {
                                                String remarkName = dataObj.getString("reply_remark");
                                                if (remarkName != null && remarkName.length() > 0) {
                                                    tableBean.setRepUserNickName(remarkName);
                                                }
                                            }
                                            if (!dataObj.isNull("reply_content")) {
                                                tableBean.setReplyContent(dataObj.getString("reply_content"));
                                            } else {
                                                tableBean.setReplyContent("");
                                            }
                                            if (!dataObj.isNull("user_small_img")) {
                                                tableBean.setHeadUrl(dataObj.getString("user_small_img"));
                                            } else {
                                                tableBean.setHeadUrl("");
                                            }
                                            if (!dataObj.isNull("replay_user_small_img")) {
                                                tableBean.setReplyHeadUrl(dataObj.getString("replay_user_small_img"));
                                            } else {
                                                tableBean.setReplyHeadUrl("");
                                            }
                                            if (!dataObj.isNull("commentType")) {
                                                tableBean.setCommentType(dataObj.getInt("commentType"));
                                            } else {
                                                tableBean.setCommentType(0);
                                            }
                                            if (!dataObj.isNull("use_type")) {
                                                tableBean.setUserType(dataObj.getInt("use_type"));
                                            } else {
                                                tableBean.setUserType(0);
                                            }
                                            // Rows are tagged with freshId but not inserted
                                            // anywhere here; callers get them only through the
                                            // returned list.
                                            tableBean.setId(null);
                                            tableBean.setFreshId(freshId);
                                            list.add(tableBean);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Builds one NoveltyTableBean per element of data.freshList with bean type "0" and send state
     * "0", then keeps it only if it has at least one image. Absent fields mostly default to empty
     * strings, unlike parseNoveltyDetail, which uses "0" for counts and flags and "1" for type.
     */
    private static void parseSimilarNovelties(Response response,List<NoveltyTableBean> list){
        try {
            String result = response.body().string();
            JSONObject obj = new JSONObject(result);
            if (!obj.isNull("code")) {
                String code = obj.getString("code");
                if ("0".equals(code)) {
                    if (!obj.isNull("data")) {
                        // data must be a JSON object; otherwise getJSONObject throws and list
                        // keeps only the entries added before.
                        JSONObject valuesObj = obj.getJSONObject("data");
                        if(!valuesObj.isNull("freshList")){
                            JSONArray skipArray=valuesObj.getJSONArray("freshList");
                            if(skipArray!=null){
                                for (int i = 0; i < skipArray.length(); i++) {
                                    JSONObject dataObj=skipArray.getJSONObject(i);
                                    // The database id and fixed type fields are set before any
                                    // reply field is read.
                                    NoveltyTableBean similarBean=new NoveltyTableBean();
                                    similarBean.setId(null);
                                    similarBean.setBeanType("0");
                                    similarBean.setSendState("0");
                                    if(dataObj!=null){
                                        if(!dataObj.isNull("fresh_id")){
                                            similarBean.setNoveltyId(dataObj.getString("fresh_id"));
                                        }else{
                                            similarBean.setNoveltyId("");
                                        }
                                        if(!dataObj.isNull("viewNumber")){
                                            similarBean.setViewNumber(dataObj.getInt("viewNumber")+"");
                                        }else{
                                            similarBean.setViewNumber("0");
                                        }
                                        if(!dataObj.isNull("user_id")){
                                            similarBean.setUserId(dataObj.getString("user_id"));
                                        }else{
                                            similarBean.setUserId("");
                                        }
                                        if(!dataObj.isNull("user_nickname")){
                                            similarBean.setUserNickName(dataObj.getString("user_nickname"));
                                        }else{
                                            similarBean.setUserNickName("");
                                        }
                                        if(!dataObj.isNull("user_img_url")){
                                            String headUrl=dataObj.getString("user_img_url");
                                            // An empty user_img_url string is stored as "", the
                                            // same as a missing one.
                                            if(headUrl!=null&&headUrl.length()>0){
                                                similarBean.setUserHeadUrl(dataObj.getString("user_img_url"));
                                            }else{
                                                similarBean.setUserHeadUrl("");
                                            }
                                        }else{
                                            similarBean.setUserHeadUrl("");
                                        }

                                        if(!dataObj.isNull("user_type")){
                                            similarBean.setUserType(dataObj.getInt("user_type")+"");
                                        }else{
                                            similarBean.setUserType("");
                                        }
                                        if(!dataObj.isNull("remark_name")){
                                            similarBean.setUserRemarkName(dataObj.getString("remark_name"));
                                        }else{
                                            similarBean.setUserRemarkName("");
                                        }
                                        if(!dataObj.isNull("pri_type")){
                                            similarBean.setPriType(dataObj.getInt("pri_type")+"");
                                        }else{
                                            similarBean.setPriType( "");
                                        }
                                        if(!dataObj.isNull("pri_user_ids")){
                                            similarBean.setPriUserIds(dataObj.getString("pri_user_ids"));
                                        }else{
                                            similarBean.setPriUserIds("");
                                        }
                                        if(!dataObj.isNull("type")){
                                            similarBean.setPublishType(dataObj.getInt("type")+"");
                                        }else{
                                            similarBean.setPublishType("");
                                        }
                                        if(!dataObj.isNull("time")){
                                            similarBean.setPublishTime(dataObj.getString("time"));
                                        }else{
                                            similarBean.setPublishTime("");
                                        }
                                        if(!dataObj.isNull("fresh_content")){
                                            similarBean.setPublishMessage(dataObj.getString("fresh_content"));
                                        }else{
                                            similarBean.setPublishMessage("");
                                        }
                                        if(!dataObj.isNull("contentType")){
                                            similarBean.setContentType(dataObj.getInt("contentType")+"");
                                        }else{
                                            similarBean.setContentType("-1");
                                        }
                                        if(!dataObj.isNull("praised")){
                                            similarBean.setNoveltyFlag(dataObj.getInt("praised")+"");
                                        }else{
                                            similarBean.setNoveltyFlag("");
                                        }
                                        if(!dataObj.isNull("uuid")){
                                            similarBean.setUuid(dataObj.getString("uuid"));
                                        }else{
                                            similarBean.setUuid("");
                                        }
                                        // fresh_id must already be parsed above, because each
                                        // image and tag copies its freshId from
                                        // similarBean.getNoveltyId().
                                        if(!dataObj.isNull("fresh_img_list")){
                                            String dataStr=dataObj.getString("fresh_img_list");
                                            // Read as text and reparsed. Unlike
                                            // parseNoveltyDetail, there is no empty-string check,
                                            // so an empty string makes new JSONArray throw and
                                            // ends the whole parse with the entries added so far.
                                            JSONArray jSObject=new JSONArray(dataStr);
                                            List<NoveltyImageBean> imageList=new ArrayList<>();
                                            for (int u=0;u<jSObject.length();u++){
                                                JSONObject jsonObj=jSObject.getJSONObject(u);
                                                if(jsonObj!=null){
                                                    NoveltyImageBean imageBean=new NoveltyImageBean();
                                                    imageBean.setId(null);
                                                    imageBean.setFreshId(similarBean.getNoveltyId());
                                                    // Images and their tags take the bean type "0" from
                                                    // the similar novelty.
                                                    imageBean.setNoveltyBeanType(similarBean.getBeanType());
                                                    if(!jsonObj.isNull("index")){
                                                        imageBean.setImageTag(jsonObj.getInt("index"));
                                                    }else{
                                                        imageBean.setImageTag(0);
                                                    }
                                                    int imageHeight=0;
                                                    if(!jsonObj.isNull("height")){
                                                        imageHeight=(int) jsonObj.getDouble("height");
                                                        imageBean.setImageHeight(imageHeight);
                                                    }
                                                    int imageWidth=0;
                                                    if(!jsonObj.isNull("width")){
                                                        imageWidth=(int) jsonObj.getDouble("width");
                                                        imageBean.setImageWidth(imageWidth);
                                                    }

                                                    if(!jsonObj.isNull("imgName")){
                                                        imageBean.setInternetImageUrl(jsonObj.getString("imgName"));
                                                    }else{
                                                        imageBean.setInternetImageUrl("");
                                                    }
                                                    imageBean.setType("0");
                                                    imageBean.setLocalImageUrl("");
                                                    if(!jsonObj.isNull("labelList")){
                                                        JSONArray labelListObj=jsonObj.getJSONArray("labelList");
                                                        List<TagViewBean> tagViewList=new ArrayList<>();
                                                        if(labelListObj!=null){
                                                            for (int uu=0;uu<labelListObj.length();uu++){
                                                                JSONObject labelObj=labelListObj.getJSONObject(uu);
                                                                if(labelObj!=null){
                                                                    TagViewBean tagViewBean=new TagViewBean();
                                                                    tagViewBean.setId(null);
                                                                    tagViewBean.setFreshId(imageBean.getFreshId());
                                                                    tagViewBean.setNoveltyBeanType(imageBean.getNoveltyBeanType());
                                                                    // picIndex first takes the image's index and is then
                                                                    // replaced by pic_index, or by 0 when pic_index is
                                                                    // absent, so the image index is not kept as a
                                                                    // fallback.
                                                                    tagViewBean.setPicIndex(imageBean.getImageTag());
                                                                    tagViewBean.setWidth(imageWidth);
                                                                    tagViewBean.setHeight(imageHeight);
                                                                    if(!labelObj.isNull("id")){
                                                                        tagViewBean.setTabId(labelObj.getString("id"));
                                                                    }else{
                                                                        tagViewBean.setTabId("");
                                                                    }
                                                                    if(!labelObj.isNull("content")){
                                                                        tagViewBean.setTabMessage(labelObj.getString("content"));
                                                                    }else{
                                                                        tagViewBean.setTabMessage("");
                                                                    }
                                                                    if(!labelObj.isNull("pic_index")){
                                                                        tagViewBean.setPicIndex(labelObj.getInt("pic_index"));
                                                                    }else{
                                                                        tagViewBean.setPicIndex(0);
                                                                    }
                                                                    if(!labelObj.isNull("x")){
                                                                        tagViewBean.setXFloat((float) labelObj.getDouble("x"));
                                                                    }else{
                                                                        tagViewBean.setXFloat(0);
                                                                    }
                                                                    if(!labelObj.isNull("y")){
                                                                        tagViewBean.setYFloat((float) labelObj.getDouble("y"));
                                                                    }else{
                                                                        tagViewBean.setYFloat(0);
                                                                    }
                                                                    if(!labelObj.isNull("direction")){
                                                                        tagViewBean.setDirection(labelObj.getInt("direction"));
                                                                    }else{
                                                                        tagViewBean.setDirection(0);
                                                                    }
                                                                    tagViewList.add(tagViewBean);
                                                                }
                                                            }
                                                        }
                                                        //添加video tag
                                                        if("2".equals(similarBean.getContentType())){
                                                            TagViewBean tagViewBean=new TagViewBean();
                                                            tagViewBean.setId(null);
                                                            tagViewBean.setFreshId(imageBean.getFreshId());
                                                            tagViewBean.setNoveltyBeanType(imageBean.getNoveltyBeanType());
                                                            tagViewBean.setPicIndex(imageBean.getImageTag());
                                                            tagViewBean.setWidth(imageWidth);
                                                            tagViewBean.setHeight(imageHeight);
                                                            if(!jsonObj.isNull("video")){
                                                                tagViewBean.setTabMessage(jsonObj.getString("video"));
                                                            }
                                                            if(!jsonObj.isNull("videoHeight")){
                                                                tagViewBean.setHeight((int)jsonObj.getDouble("videoHeight"));
                                                            }
                                                            if(!jsonObj.isNull("videoWidth")){
                                                                tagViewBean.setWidth((int)jsonObj.getDouble("videoWidth"));
                                                            }
                                                            if(!jsonObj.isNull("duration")){
                                                                tagViewBean.setDirection(jsonObj.getInt("duration"));
                                                            }
                                                            tagViewList.add(tagViewBean);
                                                        }
                                                        imageBean.setTagViewBeanList(tagViewList);
                                                    }else{
                                                        // An image without labelList gets a null tag list
                                                        // rather than an empty one, so readers of these
                                                        // beans meet both forms.
                                                        imageBean.setTagViewBeanList(null);
                                                    }
                                                    imageList.add(imageBean);
                                                }
                                            }
                                            similarBean.setImageBeanList(imageList);
                                        }else{
                                            // A missing fresh_img_list leaves the image list null,
                                            // which makes the check below drop the entry.
                                            similarBean.setImageBeanList(null);
                                        }

                                        if(!dataObj.isNull("praise_num")){
                                            similarBean.setFabulousNum(dataObj.getInt("praise_num")+"");
                                        }else{
                                            similarBean.setFabulousNum("");
                                        }
                                        if(!dataObj.isNull("comment_num")){
                                            similarBean.setCommentNum(dataObj.getInt("comment_num")+"");
                                        }else{
                                            similarBean.setCommentNum("");
                                        }
                                        if(!dataObj.isNull("hotFlag")){
                                            // hotFlag becomes the hot tip string, e.g. 1 becomes
                                            // "1", and absent means "0".
                                            similarBean.setHotTip(dataObj.getInt("hotFlag")+"");
                                        }else{
                                            similarBean.setHotTip("0");
                                        }
                                    }
                                    // only entries with at least one image are kept
                                    if(similarBean.getImageBeanList()!=null&&similarBean.getImageBeanList().size()>0){
                                        list.add(similarBean);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Closes the body whether parsing finished or stopped at an exception.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

}
