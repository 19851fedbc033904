/*
 * Runs the HTTP calls of the publish flow through ApiClient and turns their JSON into beans: topic
 * search and recommendations, reward topics, nearby and searched places, place categories, and
 * place upload. Each public method builds its parameters, sends the request, and passes a non-null
 * Response to parsing that fills a fresh list. When the request, the code check or the JSON fails,
 * callers get an empty or partial list, or "-1" from the upload. Parsing reads data only when the
 * top-level code is "0" and closes the body in finally. The static fields nextPage, lastFreshNum
 * and foundMatch carry state from one call to the next.
 */
package com.velrivex.youyu.app.publishimage;

import com.velrivex.youyu.app.publishimage.bean.ClassGroupBean;
import com.velrivex.youyu.app.publishimage.bean.ClassTypeBean;
import com.velrivex.youyu.app.publishimage.bean.ImageDetailBean;
import com.velrivex.youyu.app.publishimage.bean.MediaBean;
import com.velrivex.youyu.app.publishimage.bean.SearchBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据管理类
 */

public class PublishDataManager {
    /**
     * Set by parseSearchTopics when a returned topic equals the input and carries freshNum, then
     * copied into the typed entry by searchTopics.
     */
    private static String lastFreshNum = "0";
    /**
     * Cleared at the start of each parseSearchTopics and set when a returned topic's text equals
     * the input; searchTopics reads it right after parsing.
     */
    private static boolean foundMatch;
    /**
     * Public; holds data.page from the last recommended-topics response with code "0" and is left
     * unchanged when that field is absent.
     */
    public static String nextPage = "";

    /**
     * 搜索话题，结果首项为输入内容本身
     */
    public static List<ImageDetailBean> searchTopics(String accessToken, final String content) {
        String tag = "RecommendTopicDataManager";
        String api = "/api/1.0/search/globalSearch";
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder();
        builder.addParam("type", "4");
        builder.addParam("content", content);
        builder.addParam("", accessToken);
        Response response = ApiClient.executeHttp(tag, api, builder.build());
        List<ImageDetailBean> items = new ArrayList<>();
        if (response != null)
            parseSearchTopics(response, items, content);
        // The typed text is always put first, even when the request fails, with folderName "1".
        // Its dateTaken and thumbPath tell whether the server returned a topic with the same text,
        // and that topic's freshNum. Example: input "cat" with results "cat" (freshNum 12) and
        // "cats" (3) yields the typed entry with "1" and "12", then "cats" alone, because the
        // exact match is not listed twice.
        ImageDetailBean topicCreateBean = new ImageDetailBean();
        topicCreateBean.setOriginalPath(content);
        topicCreateBean.setFolderName("1");
        if (foundMatch) {
            topicCreateBean.setDateTaken("1");
            topicCreateBean.setThumbPath(lastFreshNum);
        } else {
            topicCreateBean.setThumbPath("0");
            topicCreateBean.setDateTaken("0");
        }
        items.add(0, topicCreateBean);
        return items;
    }

    /**
     * 获取推荐话题列表
     */
    public static List<ImageDetailBean> getRecommendedTopics(String objId, String num, String accessToken, String page) {
        String tag = "RecommendTopicDataManager_Internet";
        String api = "/api/1.0/topic/recommendedTopicList";
        // Writes the shared static RequestConfig.accessToken instead of adding a parameter; the
        // value stays set after this call returns.
        RequestConfig.accessToken = accessToken;
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder();
        builder.addParam("", objId);
        builder.addParam("num", num);
        builder.addParam("page", page);
        Response response = ApiClient.executeHttp(tag, api, builder.build());
        List<ImageDetailBean> items = new ArrayList<>();
        if (response != null) {
            parseRecommendedTopics(response, items);
        }
        return items;
    }

    /**
     * Fills items in server order from data.topicList. Each item gets folderName "0" and dateTaken
     * "1", the topic text in originalPath, and freshCount read as an int and stored as text in
     * thumbPath, so 7 becomes "7". A missing text or count becomes "" or "0". It also updates
     * nextPage.
     */
    private static void parseRecommendedTopics(Response response, List<ImageDetailBean> items) {
        try {
            String jsonStr = response.body().string();
            JSONObject json = new JSONObject(jsonStr);
            // Any code other than "0" leaves items empty and, unlike the reward and place parsers,
            // is not passed to ResultCodeNotifier.
            if (!json.isNull("code")) {
                String code = json.getString("code");
                if ("0".equals(code)) {
                    if (!json.isNull("data")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        if (!dataJson.isNull("page")) {
                            nextPage = dataJson.getString("page");
                        }
                        if (!dataJson.isNull("topicList")) {
                            JSONArray topicsJson = dataJson.getJSONArray("topicList");
                            if (topicsJson != null) {
                                for (int i = 0; i < topicsJson.length(); i++) {
                                    JSONObject topicJson = topicsJson.getJSONObject(i);
                                    ImageDetailBean bean = new ImageDetailBean();
                                    bean.setFolderName("0");
                                    bean.setDateTaken("1");
                                    if (!topicJson.isNull("content")) {
                                        bean.setOriginalPath(topicJson.getString("content"));
                                    } else {
                                        bean.setOriginalPath("");
                                    }
                                    if (!topicJson.isNull("freshCount")) {
                                        bean.setThumbPath(topicJson.getInt("freshCount") + "");
                                    } else {
                                        bean.setThumbPath("0");
                                    }
                                    items.add(bean);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Closes the body on every path, including parse failures, since the caller only
            // passes a non-null response.
            response.body().close();
        }
    }


    /**
     * 解析话题搜索结果，与输入内容相同的话题不加入列表，只记录其freshNum
     */
    private static void parseSearchTopics(Response response,
                                          final List<ImageDetailBean> items, String content) {
        // Cleared first so that a match from an earlier search does not carry into this one.
        foundMatch = false;
        try {
            String jsonStr = response.body().string();
            JSONObject json = new JSONObject(jsonStr);
            if (!json.isNull("code")) {
                String code = json.getString("code");
                if ("0".equals(code)) {
                    if (!json.isNull("data")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        if (!dataJson.isNull("topic_data")) {
                            JSONArray topicsJson = dataJson.getJSONArray("topic_data");
                            if (topicsJson != null) {
                                for (int i = 0; i < topicsJson.length(); i++) {
                                    JSONObject topicJson = topicsJson.getJSONObject(i);
                                    ImageDetailBean bean = new ImageDetailBean();
                                    bean.setDateTaken("1");
                                    bean.setFolderName("1");
                                    if (!topicJson.isNull("freshNum")) {
                                        bean.setThumbPath(topicJson.getString("freshNum"));
                                    } else {
                                        bean.setThumbPath("0");
                                    }
                                    if (!topicJson.isNull("topicContent")) {
                                        bean.setOriginalPath(topicJson.getString("topicContent"));
                                    } else {
                                        bean.setOriginalPath("");
                                    }
                                    // A topic equal to the input is kept out of items, because
                                    // searchTopics puts the typed text at the top; only its
                                    // freshNum is kept, in lastFreshNum. String.equals makes the
                                    // test exact and case-sensitive, so "Cat" does not match
                                    // "cat".
                                    if (!bean.getOriginalPath().equals(content)) {
                                        items.add(bean);
                                    } else {
                                        foundMatch = true;
                                        if (!topicJson.isNull("freshNum")) {
                                            lastFreshNum = topicJson.getString("freshNum");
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
            if (response != null) {
                response.body().close();
            }
        }
    }


    /**
     * 获取悬赏话题列表
     *
     * @param cityId 城市id
     */
    public static List<MediaBean> getRewardTopics(String objId, String cityId) {
        String tag = "RewardFreshTopicManager_Internet";
        String api = "/api/1.2/rewardFresh/rewardTopicOnDiscover";
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder();
        builder.addParam("", objId);
        builder.addParam("cityId", cityId);
        Response response = ApiClient.executeHttp(tag, api, builder.build());
        List<MediaBean> items = new ArrayList<>();
        if (response != null) {
            parseRewardTopics(response, items);
        }
        return items;
    }

    /**
     * Fills items from data.rewardTopicList in server order; string fields fall back to "" when
     * missing or null.
     */
    private static void parseRewardTopics(Response response, List<MediaBean> items) {
        try {
            String jsonStr = response.body().string();
            JSONObject json = new JSONObject(jsonStr);
            if (!json.isNull("code")) {
                String code = json.getString("code");
                // The code is reported for every value, before the success check, not only on
                // failure.
                ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                if ("0".equals(code)) {
                    if (!json.isNull("data")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        if (!dataJson.isNull("rewardTopicList")) {
                            JSONArray topicsJson = dataJson
                                    .getJSONArray("rewardTopicList");
                            for (int i = 0; i < topicsJson.length(); i++) {
                                JSONObject topicJson = topicsJson.getJSONObject(i);
                                // MediaBean fields are reused for topic data: imgUrl goes to
                                // thumbnail, topicName to mimeType, introduce to filePath, money
                                // to duration and takePart to selected.
                                MediaBean bean = new MediaBean();
                                if (!topicJson.isNull("")) {
                                    bean.setTitle((topicJson.getString("")));
                                } else {
                                    bean.setTitle("");
                                }
                                if (!topicJson.isNull("imgUrl")) {
                                    bean.setThumbnail((topicJson.getString("imgUrl")));
                                } else {
                                    bean.setThumbnail("");
                                }

                                if (!topicJson.isNull("topicName")) {
                                    bean.setMimeType((topicJson.getString("topicName")));
                                } else {
                                    bean.setMimeType("");
                                }
                                if (!topicJson.isNull("introduce")) {
                                    bean.setFilePath((topicJson.getString("introduce")));
                                } else {
                                    bean.setFilePath("");
                                }
                                // money and takePart have no fallback, so when they are absent the
                                // bean keeps its defaults.
                                if (!topicJson.isNull("money")) {
                                    bean.setDuration((topicJson.getDouble("money")));
                                }
                                if (!topicJson.isNull("takePart")) {
                                    bean.setSelected((topicJson.getBoolean("takePart")));
                                }
                                items.add(bean);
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
     * 获取附近打卡地
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    public static List<SearchBean> getNearbyPlaces(String longitude, String latitude) {
        // Sends only the two coordinates, as given, with no token and no paging.
        String tag = "Publish_Near_Place";
        String api = "/api/1.0/printfoot/nearbyPrintfoot";
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder();
        builder.addParam("longitude", longitude);
        builder.addParam("latitude", latitude);
        Response response = ApiClient.executeHttp(tag, api, builder.build());
        List<SearchBean> items = new ArrayList<>();
        if (response != null) {
            parseNearbyPlaces(response, items);
        }
        return items;
    }

    private static void parseNearbyPlaces(Response response, List<SearchBean> items) {
        try {
            // An absent body or an empty string yields an empty list; the finally block still
            // closes a body that is present.
            if (response.body() == null) {
                return;
            }
            String jsonStr = response.body().string();
            if (!AppUtil.allNotEmpty(jsonStr)) {
                return;
            }
            JSONObject json = new JSONObject(jsonStr);
            if (!json.isNull("code")) {
                String code = json.getString("code");
                ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                if ("0".equals(code)) {
                    if (!json.isNull("data")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        if (dataJson != null) {
                            if (!dataJson.isNull("footprintList")) {
                                JSONArray topicsJson = dataJson.getJSONArray("footprintList");
                                if (topicsJson != null && topicsJson.length() > 0) {
                                    for (int i = 0; i < topicsJson.length(); i++) {
                                        JSONObject topicJson = (JSONObject) topicsJson.get(i);
                                        if (topicJson == null)
                                            continue;
                                        SearchBean bean = new SearchBean();
                                        if (!topicJson.isNull("printfootId")) {
                                            bean.setPlaceId(topicJson.getString("printfootId"));
                                        } else {
                                            bean.setPlaceId("");
                                        }
                                        if (!topicJson.isNull("printfootName")) {
                                            bean.setName(topicJson.getString("printfootName"));
                                        } else {
                                            bean.setName("");
                                        }
                                        if (!topicJson.isNull("printfootAddress")) {
                                            bean.setAddress(topicJson.getString("printfootAddress"));
                                        } else {
                                            bean.setAddress("");
                                        }

                                        // printfootPoint is read as [longitude, latitude], so
                                        // [10.5, 20.25] gives "10.5" and "20.25", and a whole
                                        // number such as 120 becomes "120.0". An array of another
                                        // length leaves both unset, while a missing array sets
                                        // both to "".
                                        if (!topicJson.isNull("printfootPoint")) {
                                            JSONArray pointsJson = topicJson.getJSONArray("printfootPoint");
                                            if (pointsJson.length() == 2) {
                                                bean.setLongitude(String.valueOf(pointsJson.getDouble(0)));
                                                bean.setLatitude(String.valueOf(pointsJson.getDouble(1))); // 纬度
                                            }
                                        } else {
                                            bean.setLongitude("");
                                            bean.setLatitude("");
                                        }
                                        items.add(bean);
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
                response.body().close();
            }
        }
    }


    /**
     * 搜索地点
     */
    public static List<SearchBean> searchPlaces(String accessToken, String content, String cityId, String longitude, String latitude) {
        // Sends the search text with city and coordinates; parseSearchPlaces limits how many
        // results come back.
        String tag = "Track_Manager";
        String api = "/api/1.0/search/globalSearch";
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder();
        builder.addParam("", accessToken);
        builder.addParam("content", content);
        builder.addParam("type", "6");
        builder.addParam("cityId", cityId);
        builder.addParam("longitude", longitude);
        builder.addParam("latitude", latitude);
        builder.addParam("putState", "");
        Response response = ApiClient.executeHttp(tag, api, builder.build());
        List<SearchBean> items = new ArrayList<>();
        if (response != null) {
            parseSearchPlaces(response, items);
        }

        return items;
    }

    /**
     * Reads data.printfoot_data in server order and fills more fields than parseNearbyPlaces:
     * city, county, cover image, classify name and cost, each falling back to "" when missing.
     */
    private static void parseSearchPlaces(Response response, List<SearchBean> items) {
        try {
            String jsonStr = response.body().string();
            if (!AppUtil.allNotEmpty(jsonStr)) {
                return;
            }
            JSONObject json = new JSONObject(jsonStr);
            if (!json.isNull("code")) {
                String code = json.getString("code");
                ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                if ("0".equals(code)) {
                    if (!json.isNull("data")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        if (dataJson != null) {
                            if (!dataJson.isNull("printfoot_data")) {
                                JSONArray placesJson = dataJson.getJSONArray("printfoot_data");
                                if (placesJson != null) {
                                    for (int i = 0; i < placesJson.length(); i++) {
                                        if (i > 3)
                                            break;// 最多返回4个打卡地
                                        JSONObject placeJson = (JSONObject) placesJson.get(i);
                                        if (placeJson == null)
                                            continue;
                                        SearchBean bean = new SearchBean();
                                        //printfootId
                                        if (!placeJson.isNull("printfootId")) {
                                            bean.setPlaceId(placeJson.getString("printfootId"));
                                        } else {
                                            bean.setPlaceId("");
                                        }
                                        //name
                                        if (!placeJson.isNull("name")) {
                                            bean.setName(placeJson.getString("name"));
                                        } else {
                                            bean.setName("");
                                        }
                                        //address
                                        if (!placeJson.isNull("address")) {
                                            bean.setAddress(placeJson.getString("address"));
                                        } else {
                                            bean.setAddress("");
                                        }
                                        //city
                                        if (!placeJson.isNull("city")) {
                                            bean.setCity(placeJson.getString("city"));
                                        } else {
                                            bean.setCity("");
                                        }
                                        //coverImgUrl
                                        if (!placeJson.isNull("coverImgUrl")) {
                                            bean.setCoverImgUrl(placeJson.getString("coverImgUrl"));
                                        } else {
                                            bean.setCoverImgUrl("");
                                        }
                                        //county
                                        if (!placeJson.isNull("county")) {
                                            bean.setCounty(placeJson.getString("county"));
                                        } else {
                                            bean.setCounty("");
                                        }
                                        //classifyName
                                        if (!placeJson.isNull("classifyName")) {
                                            bean.setClassify(placeJson.getString("classifyName"));
                                        } else {
                                            bean.setClassify("");
                                        }
                                        //cost
                                        if (!placeJson.isNull("cost")) {
                                            // cost is parsed as a number and stored as text, so 25
                                            // becomes "25.0"; a missing cost becomes "".
                                            bean.setCost(String.valueOf(placeJson.getDouble("cost")));
                                        } else {
                                            bean.setCost("");
                                        }

                                        //point
                                        if (!placeJson.isNull("point")) {
                                            JSONArray coordinateJson = placeJson.getJSONArray("point");
                                            if (coordinateJson != null && coordinateJson.length() == 2) {
                                                double longitude = coordinateJson.getDouble(0);
                                                double latitude = coordinateJson.getDouble(1);
                                                bean.setLongitude(String.valueOf(longitude));
                                                bean.setLatitude(String.valueOf(latitude));
                                            }
                                        }
                                        items.add(bean);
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
                response.body().close();
            }
        }
    }


    /**
     * 获取打卡地分类信息
     */
    public static List<ClassGroupBean> getPlaceClassifies() {
        // Builds one ClassGroupBean per data.classifyList entry. The entry's own fields go into a
        // ClassTypeBean set as the group's type, and its childList entries become the group's list
        // of sub-types. Both lists are sorted with Collections.sort, so ClassGroupBean and
        // ClassTypeBean use their own natural ordering.
        String tag = "getGoToTypeData";
        String api = "/api/1.0/printfoot/printfootClassify";
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder();
        Response response = ApiClient.executeHttp(tag, api, builder.build());
        List<ClassGroupBean> items = new ArrayList<>();
        if (response != null) {
            try {
                String jsonStr = response.body().string();
                JSONObject json = new JSONObject(jsonStr);
                if (!json.isNull("code")) {
                    String code = json.getString("code");
                    if ("0".equals(code)) {
                        if (!json.isNull("data")) {
                            JSONObject dataJson = json.getJSONObject("data");
                            if (!dataJson.isNull("classifyList")) {
                                JSONArray groupsJson = dataJson.getJSONArray("classifyList");
                                for (int i = 0; i < groupsJson.length(); i++) {
                                    ClassGroupBean classGroup = new ClassGroupBean();
                                    JSONObject classJson = groupsJson.getJSONObject(i);
                                    ClassTypeBean typeBean = new ClassTypeBean();
                                    //objId
                                    if (!classJson.isNull("")) {
                                        typeBean.setObjId(classJson.getString(""));
                                    }
                                    //classifyName
                                    if (!classJson.isNull("classifyName")) {
                                        typeBean.setClassifyName(classJson.getString("classifyName"));
                                    }
                                    //classifySort
                                    if (!classJson.isNull("classifySort")) {
                                        typeBean.setClassifySort(classJson.getInt("classifySort"));
                                    }
                                    //classifyImg
                                    if (!classJson.isNull("classifyImg")) {
                                        typeBean.setClassImage(classJson.getString("classifyImg"));
                                    }
                                    classGroup.setClassType(typeBean);
                                    // Created for every group, so a group without childList still
                                    // gets an empty list rather than null.
                                    List<ClassTypeBean> subTypes = new ArrayList<>();
                                    //childList
                                    if (!classJson.isNull("childList")) {
                                        JSONArray subTypesJson = classJson.getJSONArray("childList");
                                        for (int j = 0; j < subTypesJson.length(); j++) {
                                            JSONObject typeJson = subTypesJson.getJSONObject(j);
                                            ClassTypeBean subBean = new ClassTypeBean();
                                            //displayName
                                            if (!classJson.isNull("")) {
                                                subBean.setDisplayName(classJson.getString(""));
                                            }
                                            //objId
                                            if (!typeJson.isNull("")) {
                                                subBean.setObjId(typeJson.getString(""));
                                            }
                                            //classifyName
                                            if (!typeJson.isNull("classifyName")) {
                                                subBean.setClassifyName(typeJson.getString("classifyName"));
                                            }
                                            //classifySort
                                            if (!typeJson.isNull("classifySort")) {
                                                subBean.setClassifySort(typeJson.getInt("classifySort"));
                                            }
                                            subTypes.add(subBean);
                                        }
                                    }

                                    //sort
                                    if (subTypes.size() > 1) {
                                        Collections.sort(subTypes);
                                    }

                                    classGroup.setClassTypes(subTypes);
                                    items.add(classGroup);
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
        }
        //sort
        if (items.size() > 1) {
            Collections.sort(items);
        }
        return items;
    }


    /**
     * 上传打卡地信息
     *
     * @return 打卡地id，失败时为"-1"
     */
    public static String uploadPlace(String objId, String accessToken,
                                     String longitude, String latitude, String name, String address,
                                     String firstClassify, String secondClassify, String cost, String contactPhone) {
        // Returns "-1" for every failure: a null response, an empty body, a code other than "0",
        // missing data or printfootId, or an IO or JSON error. It calls executeHttps where the
        // other requests in this class use executeHttp.
        String tag = "TrackManager_Upload";
        String api = "/api/1.0/printfoot/printfootUpload";
        // Replaces the shared static token, as getRecommendedTopics does, and leaves it set
        // afterwards.
        RequestConfig.accessToken = accessToken;
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder();
        builder.addParam("", objId);
        builder.addParam("longitude", longitude);
        builder.addParam("latitude", latitude);
        builder.addParam("name", name);
        builder.addParam("address", address);
        builder.addParam("firstClassifyId", firstClassify);
        builder.addParam("secondClassifyId", secondClassify);
        builder.addParam("cost", cost);
        builder.addParam("contactPhone", contactPhone);
        Response response = ApiClient.executeHttps(tag, api, builder.build());
        if (response != null) {
            try {
                String jsonStr = response.body().string();
                if (!AppUtil.allNotEmpty(jsonStr)) {
                    // Returning here still runs the finally block, so the body is closed.
                    return "-1";
                }
                JSONObject json = new JSONObject(jsonStr);
                if (!json.isNull("code")) {
                    String code = json.getString("code");
                    // Every code is reported before the success check, so a rejected upload is
                    // reported as well as returning "-1".
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                    if ("0".equals(code)) {
                        if (!json.isNull("data")) {
                            JSONObject dataJson = json.getJSONObject("data");
                            if (dataJson != null && !dataJson.isNull("printfootId")) {
                                return dataJson.getString("printfootId");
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
        }
        return "-1";
    }
}
