/*
 * Wraps the topic endpoints: listing hot and followed topics, reading one topic's details,
 * following or unfollowing, recommending a post into a topic, and creating or updating a topic.
 * Each public method builds a parameter map with RequestConfig.ParamsBuilder, sends it through
 * ApiClient.executeHttp under the "hotTopic" tag and, for most calls, passes a non-null Response
 * to one of three private parsers that read the body once and close it in finally. parseTopicList
 * fills a caller's list and stores a page cursor in CacheUtil, parseTopicInfo fills an
 * ActivityInfo, and parseResultCode returns just the code. updateTopic and createTopic return the
 * raw Response, so their caller must read and close it.
 */
package com.velrivex.youyu.api;

import com.velrivex.youyu.bean.ActivityInfo;
import com.velrivex.youyu.bean.ContactInfo;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.CacheUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so each call is independent apart from the cursor
 * written to CacheUtil.
 */
public class TopicApi {

    /**
     * 获取最新的热点话题
     *
     * @param count    条数
     * @param lastTime 分页参数
     * @return 话题列表
     */
    public static List<ContactInfo> fetchHotTopics(String userId,int count, String lastTime) {
        // lastTime is sent as "page" and count as "num", e.g. count 20 becomes "20"; no
        // access_token is sent for this list, unlike fetchMyTopics.
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("page", lastTime)
                .addParam("num", String.valueOf(count))
                .build();

        // Created before the request so that a null response or a parse failure returns an empty
        // list, not null.
        List<ContactInfo> topicList = new ArrayList<>();
        Response response;
        response = ApiClient.executeHttp("hotTopic", "/api/1.0/topic/hotPointTopic", params);
        if (response != null) {
            parseTopicList(response,topicList,userId);
        }

        return topicList;
    }

    /**
     * 点击关注或取消关注话题
     *
     * @param topicId 话题id
     * @param type   关注标志
     * @return 返回码
     */
    public static String setTopicAttention(String userId,String accessToken, String topicId, String type) {
        Response response;
        // topicId is sent under the plural key "topicIds", and type under "attentionFlag".
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("access_token", accessToken)
                .addParam("topicIds", topicId)
                .addParam("attentionFlag", type)
                .build();
        response = ApiClient.executeHttp("hotTopic", "/api/1.0/topic/attentionTopic", params);
        // Returns null when there is no response, the empty string when the body has no code or
        // fails to parse, and the code otherwise, so callers must tell null apart from "".
        String ret = null;
        if (response != null) {
            ret = parseResultCode(response,userId);

        }

        return ret;
    }

    /**
     * 更新话题
     *
     * @param topicId         话题ID
     * @param topicName        话题内容
     * @param description      描述
     * @param areaId            区域Id
     * @return 网络请求的response
     */
    public static Response updateTopic(String userId,String accessToken,String topicId, String topicName, String description, String areaId) {
        Response response;
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("access_token", accessToken)
                .addParam("topicId", topicId)
                .addParam("topicName", topicName)
                .addParam("description", description)
                .addParam("areaId", areaId)
                .build();

        // The body is not read here; whoever receives this Response must consume and close it.
        response = ApiClient.executeHttp("hotTopic", "/api/1.0/topic/updateTopic", params);


        return response;
    }

    /**
     * 新建话题
     *
     * @param topicName        话题内容
     * @param description      描述
     * @param areaId          区域Id
     * @return 网络请求的response
     */
    public static Response createTopic(String userId,String accessToken, String topicName, String description, String areaId) {
        Response response;
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("access_token", accessToken)
                .addParam("topicName", topicName)
                .addParam("description", description)
                .addParam("areaId", areaId)
                .build();

        // Posts to the same updateTopic path as updateTopic, differing only in sending no topicId
        // parameter.
        response = ApiClient.executeHttp("hotTopic", "/api/1.0/topic/updateTopic", params);


        return response;
    }

    /**
     * 获取我的话题
     */
    public static List<ContactInfo> fetchMyTopics(String userId,String accessToken, int count, String lastTime) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("access_token", accessToken)
                .addParam("page", lastTime)
                .addParam("num", String.valueOf(count))
                .build();

        List<ContactInfo> topicList = new ArrayList<>();
        Response response;
        // Uses the same parser as fetchHotTopics, so its page cursor is also stored under userId
        // plus "topic_hot" and replaces the hot list's stored cursor.
        response = ApiClient.executeHttp("hotTopic", "/api/1.0/topic/myTopicList", params);
        if (response != null) {
            parseTopicList(response,topicList,userId);
        }

        return topicList;

    }

    /**
     * 获取话题的详细信息
     *
     * @param tag                标签
     * @return 话题信息
     */
    public static ActivityInfo fetchTopicInfo(String userId, String tag) {

        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("content", tag)
                .build();

        // Returned as is when there is no response, so callers get an object, never null; its
        // result code is set only when a response body carries one.
        ActivityInfo activityInfo = new ActivityInfo();
        Response response = ApiClient.executeHttp("hotTopic", "/api/1.0/topic/getTopicInfo", params);
        if (response != null) {
            activityInfo=parseTopicInfo(response,activityInfo);

        }

        return activityInfo;
    }

    /**
     * 推荐话题
     *
     * @param topicId           话题Id
     * @param noveltyId           推荐目标Id
     * @param flag           推荐标志
     * @return 返回码
     */
    public static String recommendTopic(String userId,String accessToken,String topicId, String noveltyId, String flag) {
        Response response;
        // noveltyId is sent under the key "freshId", and flag under "flag".
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("access_token", accessToken)
                .addParam("topicId", topicId)
                .addParam("freshId", noveltyId)
                .addParam("flag", flag)
                .build();

        response = ApiClient.executeHttp("hotTopic", "/api/1.0/topic/topicRecommandAction", params);

        String result = null;
        if (response != null) {
            result = parseResultCode(response,userId);

        }

        return result;
    }

    private static String parseResultCode(Response response,String userId) {
        // Starting from the empty string means a missing code or any IO or JSON failure yields ""
        // instead of null.
        String result = "";
        try {
            String retString = response.body().string();

                JSONObject jsonObject = new JSONObject(retString);
                if (!jsonObject.isNull("code")) {
                    result= jsonObject.getString("code");

                }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }

        return result;
    }


    /**
     * Fills the passed ActivityInfo in place and returns that same object. The result code is set
     * for any code value, while topic fields are filled only for code "0" with data.topicInfo
     * present; otherwise they keep whatever the caller's instance held.
     */
    private static ActivityInfo parseTopicInfo(Response response,ActivityInfo activityInfo) {
        try {
            String retString = response.body().string();

            JSONObject jsonObject = new JSONObject(retString);

            if (!jsonObject.isNull("code")) {
                String resultCode = jsonObject.getString("code");
                activityInfo.setResultCode(resultCode);
                if ("0".equals(resultCode) && !jsonObject.isNull("data")) {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData != null) {
                        if (!jsonData.isNull("topicInfo")) {
                            JSONObject jsonTopicInfo = jsonData.getJSONObject("topicInfo");
                            if (jsonTopicInfo != null) {

                                if (!jsonTopicInfo.isNull("topicId")) {
                                    activityInfo.setTopicId(jsonTopicInfo.getString("topicId"));
                                } else {
                                    activityInfo.setTopicId("");
                                }

                                if (!jsonTopicInfo.isNull("content")) {
                                    activityInfo.setContent(jsonTopicInfo.getString("content"));
                                } else {
                                    activityInfo.setContent("");
                                }

                                if (!jsonTopicInfo.isNull("personViewNumber")) {
                                    // Counts arrive as integers and are stored as strings, e.g. 12
                                    // becomes "12", with "0" when absent.
                                    activityInfo.setViewNumber(String.valueOf(jsonTopicInfo.getInt("personViewNumber")));
                                } else {
                                    activityInfo.setViewNumber("0");
                                }

                                if (!jsonTopicInfo.isNull("attentionNum")) {
                                    activityInfo.setAttentionNum(String.valueOf(jsonTopicInfo.getInt("attentionNum")));
                                } else {
                                    activityInfo.setAttentionNum("0");
                                }

                                if (!jsonTopicInfo.isNull("attentionFlag")) {
                                    activityInfo.setAttentionFlag(jsonTopicInfo.getString("attentionFlag"));
                                } else {
                                    activityInfo.setAttentionFlag("");
                                }

                                if (!jsonTopicInfo.isNull("isPublisher")) {
                                    activityInfo.setIsPublisher(jsonTopicInfo.getString("isPublisher"));
                                } else {
                                    activityInfo.setIsPublisher("");
                                }
                                if (!jsonTopicInfo.isNull("description")) {
                                    activityInfo.setDescription(jsonTopicInfo.getString("description"));
                                } else {
                                    activityInfo.setDescription("");
                                }
                                if (!jsonTopicInfo.isNull("createUser")) {
                                    activityInfo.setCreateUser(jsonTopicInfo.getString("createUser"));
                                } else {
                                    activityInfo.setCreateUser("");
                                }
                                if (!jsonTopicInfo.isNull("createUserNickName")) {
                                    activityInfo.setCreateUserNickName(jsonTopicInfo.getString("createUserNickName"));
                                } else {
                                    activityInfo.setCreateUserNickName("");
                                }
                                if (!jsonTopicInfo.isNull("createUserImg")) {
                                    activityInfo.setCreateUserImg(jsonTopicInfo.getString("createUserImg"));
                                } else {
                                    activityInfo.setCreateUserImg("");
                                }
                                if (!jsonTopicInfo.isNull("userType")) {
                                    // userType, allFreshCount and allRecommendCount stay integers
                                    // and default to 0, unlike the string counts above.
                                    activityInfo.setUserType(jsonTopicInfo.getInt("userType"));
                                } else {
                                    activityInfo.setUserType(0);
                                }
                                if (!jsonTopicInfo.isNull("allFreshCount")) {
                                    activityInfo.setAllFreshCount(jsonTopicInfo.getInt("allFreshCount"));
                                } else {
                                    activityInfo.setAllFreshCount(0);
                                }
                                if (!jsonTopicInfo.isNull("allRecommendCount")) {
                                    activityInfo.setAllRecommendCount(jsonTopicInfo.getInt("allRecommendCount"));
                                } else {
                                    activityInfo.setAllRecommendCount(0);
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
            if (response.body() != null) {
                response.body().close();
            }
        }

        return activityInfo;
    }

    //    获取hotTopic/myTopic的array
    private static void parseTopicList(Response response, List<ContactInfo> pushList,String userId) {
        // Adds items to pushList only when the code is "0". Each entry of data.list becomes a
        // ContactInfo whose missing text fields are set to "" and missing counts to "0". A parse
        // error stops the loop but keeps the items added so far; the body is closed in finally
        // either way.
        try {
            String retString = response.body().string();

            JSONObject jsonObject = new JSONObject(retString);
            if (!jsonObject.isNull("code")) {
                if("0".equals(jsonObject.getString("code"))&&!jsonObject.isNull("data")){
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    if (jsonData != null) {
                        if(!jsonData.isNull("page")){
                            // The page is stored per user under userId plus "topic_hot", e.g. user
                            // 42 and page 3 give key "42topic_hot" with value "3".
                            String page = String.valueOf(jsonData.getInt("page"));
                            CacheUtil.getInstance().put(userId+"topic_hot", String.valueOf(page));

                        }
                        if(!jsonData.isNull("list")){
                            JSONArray pushArray = jsonData.getJSONArray("list");
                            // An empty list array adds nothing, but the cursor above has already
                            // been updated.
                            if(pushArray!=null&&pushArray.length()>0){
                                for (int i = 0; i < pushArray.length(); i++) {
                                    JSONObject pushJsonObject = pushArray.getJSONObject(i);

                                    if (pushJsonObject != null) {
                                        ContactInfo contactInfo=new ContactInfo();

                                        if(!pushJsonObject.isNull("topicId")){
                                            contactInfo.setTopicId(pushJsonObject.getString("topicId"));
                                        }else{
                                            contactInfo.setTopicId("");
                                        }
                                        if(!pushJsonObject.isNull("content")){
                                            contactInfo.setContent(pushJsonObject.getString("content"));
                                        }else{
                                            contactInfo.setContent("");
                                        }

                                        if(!pushJsonObject.isNull("personViewNumber")){
                                            contactInfo.setViewNumber(String.valueOf(pushJsonObject.getInt("personViewNumber")));
                                        }else{
                                            contactInfo.setViewNumber("0");
                                        }
                                        if(!pushJsonObject.isNull("attentionNum")){
                                            contactInfo.setAttentionNum(String.valueOf(pushJsonObject.getInt("attentionNum")));
                                        }else{
                                            contactInfo.setAttentionNum("0");
                                        }
                                        if(!pushJsonObject.isNull("attentionFlag")){
                                            contactInfo.setAttentionFlag(pushJsonObject.getString("attentionFlag"));
                                        }else{
                                            contactInfo.setAttentionFlag("");
                                        }
                                        if(!pushJsonObject.isNull("updateTag")){
                                            contactInfo.setUpdateTag(pushJsonObject.getString("updateTag"));
                                        }else{
                                            contactInfo.setUpdateTag("");
                                        }
                                        if(!pushJsonObject.isNull("isPublisher")){
                                            contactInfo.setIsPublisher(pushJsonObject.getString("isPublisher"));
                                        }else{
                                            contactInfo.setIsPublisher("");
                                        }

                                        // Entries are appended in server order after anything the
                                        // caller already put in pushList.
                                        pushList.add(contactInfo);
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
            if (response.body() != null) {
                // Runs after success or a caught exception; both callers pass only a non-null
                // response.
                response.body().close();
            }
        }
    }
}
