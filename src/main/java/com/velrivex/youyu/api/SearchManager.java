/*
 * Calls the backend's search endpoints and turns each JSON reply into lists of beans: default
 * search tags, global search results by type, novelty posts with their images and tags, and
 * tracks. Each public method builds a parameter set, runs one HTTP call through
 * ApiClient.executeHttp, creates an empty list and, if a Response came back, hands both to a
 * private parser that fills the list in place. A parser reads the whole body as text, reports a
 * present code to ResultCodeNotifier, and adds beans only when that code is "0". JSON and IO
 * errors are printed and swallowed, so beans added before the error stay in the list, and the body
 * is closed in a finally block. No state is kept between calls; searchNovelty and searchTracks use
 * the same globalSearch path as searchGlobal with a fixed type.
 */
package com.velrivex.youyu.api;

import com.velrivex.youyu.bean.SearchTagBean;
import com.velrivex.youyu.bean.SearchUserBean;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大搜索API
 */

public class SearchManager {
    /**
     * 搜索默认数据
     * @return ;
     */
    public static List<SearchTagBean> fetchDefaultSearch(){
        // No parameters are sent for the default list; the first argument is the same tag string
        // the other search calls pass.
        Response response = ApiClient.executeHttp("SearchDataManager_Internet", "/api/1.0/search/searchDefault", new RequestConfig.ParamsBuilder().build());
        // The list exists before the null check, so a null response still gives the caller an
        // empty list rather than null.
        List<SearchTagBean> list = new ArrayList<>();
        if (response != null) {
            // The parser adds to this same list instance, so whatever it managed to add before a
            // parse error is what the caller receives.
            parseDefaultSearch(response,list);
        }
        return list;
    }


    /**
     * 大搜索
     * @param userId ;
     * @param content ;
     * @param type ;
     * @return ;
     */
    public static List<Object> searchGlobal(String userId,String content,String type){
        // The type value also selects the data key the parser reads: "1" label_data, "2"
        // fresh_data, "5" topic_label_data, and any other value user_data.
        Response response = ApiClient.executeHttp("SearchDataManager_Internet", "/api/1.0/search/globalSearch",
                new RequestConfig.ParamsBuilder()
                        .addParam("content",content)
                        .addParam("type",type)
                        .addParam("id",userId)
                        .build());
        // List<Object> because one call can yield SearchTagBean entries (types "1" and "5") or
        // SearchUserBean entries (type "3"), depending on type.
        List<Object> list = new ArrayList<>();
        if (response != null) {
            // type is passed on because the parser needs it twice: once to pick the JSON key and
            // again per entry to pick the bean class.
            parseGlobalSearch(response,list,type);
        }

        return list;
    }

    /**
     * 新鲜事--搜索
     * @param userId ;
     * @param content ;
     * @return ;
     */
    public static List<NoveltyTableBean> searchNovelty(String userId,String content){
        // Same endpoint as searchGlobal with type fixed to "2"; the reply is read by parseNovelty,
        // which builds full NoveltyTableBean objects with images and tags.
        Response response = ApiClient.executeHttp("SearchDataManager_Internet", "/api/1.0/search/globalSearch",
                new RequestConfig.ParamsBuilder()
                        .addParam("content",content)
                        .addParam("type","2")
                        .addParam("id",userId)
                        .build());
        List<NoveltyTableBean> list = new ArrayList<>();
        if (response != null) {
            // Only posts carrying at least one image survive parseNovelty, so this list can be
            // shorter than the server's fresh_data array.
            parseNovelty(response,list);
        }

        return list;
    }



    /**
     * 解析数据
     * @param response ;
     * @param list ;
     */
    private static void parseDefaultSearch(Response response, List<SearchTagBean> list){
        // Reading the body can throw IOException and every typed JSON getter can throw
        // JSONException; both end here, keeping the beans already added.
        try{
            // Reads the entire body into one string before parsing; this happens before the
            // finally block closes the body.
            String result = response.body().string();
            JSONObject testObject = new JSONObject(result);

            // A missing or JSON-null code skips both the notifier and all parsing, leaving the
            // list empty.
            if (!testObject.isNull("code")) {
                String codeString = testObject.getString("code");

                // The code is reported before the success check, so failure codes reach the
                // notifier as well as "0".
                ResultCodeNotifier.sendCode(ActivityTracker.getContext(),codeString);

                // Only the string "0" counts as success; any other code leaves the list empty.
                if("0".equals(codeString)){
                    if (!testObject.isNull("data")) {
                        JSONObject dataObject = testObject.getJSONObject("data");

                        // No default_data key means nothing to add; the list stays empty without
                        // an error.
                        if (!dataObject.isNull("default_data")) {

                            JSONArray infoArr = dataObject.getJSONArray("default_data");

                            // Array order is kept; getJSONObject throws for an entry that is not
                            // an object, which stops the loop with the earlier beans already in
                            // the list.
                            for (int i = 0; i < infoArr.length(); i++) {

                                SearchTagBean bean = new SearchTagBean();
                                JSONObject obj = infoArr.getJSONObject(i);

                                // Each missing or null text field falls back to an empty string so
                                // the bean never holds null content.
                                if (!obj.isNull("topicName")) {
                                    bean.setContent(obj.getString("topicName"));
                                }else {
                                    bean.setContent("");
                                }
                                if (!obj.isNull("freshNum")) {
                                    // freshNum is read as a long and turned into decimal text,
                                    // e.g. 42 becomes "42"; an absent value gives "" rather than
                                    // "0".
                                    bean.setNum(""+obj.getLong("freshNum"));
                                }else {
                                    bean.setNum("");
                                }
                                // Score rule for default tags: reward true gives 3, reward false
                                // or absent gives 2; score 1 is used for label results in
                                // parseGlobalSearch.
                                if (!obj.isNull("reward")) {
                                    if(obj.getBoolean("reward")){
                                        bean.setScore(3);
                                    }else {
                                        bean.setScore(2);
                                    }
                                }else {
                                    bean.setScore(2);
                                }
                                list.add(bean);
                            }
                        }
                    }

                }

            }

        }
        catch(JSONException | IOException e){
            e.printStackTrace();
        }finally {
            // Runs on success and on caught errors alike, so the response body is closed once
            // parsing is over either way.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * 解析新鲜事数据
     * @param response ;
     * @param list ;
     */
    private static void parseNovelty(Response response, List<NoveltyTableBean> list){
        // Same outer flow as parseDefaultSearch: read text, report code, require "0", then walk
        // the fresh_data array.
        try{
            String result = response.body().string();
            JSONObject testObject = new JSONObject(result);

            if (!testObject.isNull("code")) {
                ResultCodeNotifier.sendCode(ActivityTracker.getContext(),testObject.getString("code"));

                // The code is fetched a second time for the comparison; only "0" lets parsing
                // continue.
                if("0".equals(testObject.getString("code"))){
                    if (!testObject.isNull("data")) {
                        JSONObject dataObject = testObject.getJSONObject("data");

                        // fresh_data absent or null leaves the list empty.
                        if (!dataObject.isNull("fresh_data")) {
                            JSONArray infoArr = dataObject.getJSONArray("fresh_data");

                            if (infoArr != null) {
                                for (int i = 0; i < infoArr.length(); i++) {

                                    JSONObject obj = infoArr.getJSONObject(i);
                                    // Every post bean starts with a null id and fixed bean type
                                    // and send state of "0"; the image and tag beans built below
                                    // copy this bean type.
                                    NoveltyTableBean bean = new NoveltyTableBean();
                                    bean.setId(null);
                                    bean.setBeanType("0");
                                    bean.setSendState("0");


                                    if (obj != null) {
                                        //新鲜事Id
                                        if (!obj.isNull("fresh_id")) {
                                            // fresh_id must be set before the image loop, because
                                            // each image bean and tag bean copies the novelty id
                                            // from this bean.
                                            bean.setNoveltyId(obj.getString("fresh_id"));
                                        }else {
                                            bean.setNoveltyId("");
                                        }
                                        //浏览数
                                        if (!obj.isNull("viewNumber")) {
                                            // The view count is read as an int and stored as text;
                                            // unlike the praise and comment counts, its default is
                                            // "0" instead of "".
                                            bean.setViewNumber(""+obj.getInt("viewNumber"));
                                        }else {
                                            bean.setViewNumber("0");
                                        }
                                        if (!obj.isNull("user_id")) {
                                            bean.setUserId(obj.getString("user_id"));
                                        }else {
                                            bean.setUserId("");
                                        }
                                        if (!obj.isNull("user_nickname")) {
                                            bean.setUserNickName(obj.getString("user_nickname"));
                                        }else {
                                            bean.setUserNickName("");
                                        }
                                        // An absent user_img_url and one holding an empty string
                                        // both end as "", so callers only need to test for an
                                        // empty string.
                                        if (!obj.isNull("user_img_url")) {
                                            String imgName = obj.getString("user_img_url");
                                            if(imgName != null && imgName.length() > 0){
                                                bean.setUserHeadUrl(obj.getString("user_img_url"));
                                            }else {
                                                bean.setUserHeadUrl("");
                                            }

                                        }else {
                                            bean.setUserHeadUrl("");
                                        }
                                        if (!obj.isNull("user_type")) {
                                            bean.setUserType(obj.getString("user_type"));
                                        }else {
                                            // user_type falls back to "0" when absent.
                                            bean.setUserType("0");
                                        }
                                        if (!obj.isNull("remark_name")) {
                                            bean.setUserRemarkName(obj.getString("remark_name"));
                                        }else {
                                            bean.setUserRemarkName("");
                                        }
                                        if (!obj.isNull("pri_type")) {
                                            // pri_type is read as an int and stored as its decimal
                                            // text; absent gives "".
                                            bean.setPriType(""+obj.getInt("pri_type"));
                                        }else {
                                            bean.setPriType("");
                                        }
                                        if (!obj.isNull("pri_user_ids")) {
                                            bean.setPriUserIds(obj.getString("pri_user_ids"));
                                        }else {
                                            bean.setPriUserIds("");
                                        }
                                        if (!obj.isNull("type")) {
                                            // The JSON key "type" is what fills the publish type,
                                            // read as an int and stored as text.
                                            bean.setPublishType(""+obj.getInt("type"));
                                        }else {
                                            bean.setPublishType("");
                                        }
                                        if (!obj.isNull("time")) {
                                            bean.setPublishTime(obj.getString("time"));
                                        }else {
                                            bean.setPublishTime("");
                                        }
                                        if (!obj.isNull("fresh_content")) {
                                            bean.setFreshContent(obj.getString("fresh_content"));
                                        }else {
                                            bean.setFreshContent("");
                                        }
                                        if (!obj.isNull("contentType")) {
                                            // contentType falls back to "-1"; the value "2" later
                                            // makes every image that has a labelList get one extra
                                            // video tag.
                                            bean.setContentType(""+obj.getInt("contentType"));
                                        }else {
                                            bean.setContentType("-1");
                                        }
                                        if (!obj.isNull("praised")) {
                                            // The praised value is read as an int and kept as text
                                            // in the novelty flag.
                                            bean.setNoveltyFlag(""+obj.getInt("praised"));
                                        }else {
                                            bean.setNoveltyFlag("");
                                        }
                                        if (!obj.isNull("fresh_img_list")) {
                                            // The image list is taken as text and parsed into a
                                            // JSONArray; text that is not array JSON throws
                                            // JSONException and ends the whole parse.
                                            String images = obj.getString("fresh_img_list");
                                            JSONArray imgArr = new JSONArray(images);
                                            List<NoveltyImageBean> noveltyImageBeans = new ArrayList<>();
                                            // One NoveltyImageBean per array entry, in array
                                            // order; an entry that is not an object throws and
                                            // stops parsing.
                                            for (int j=0;j< imgArr.length();j++){
                                                JSONObject imageObj = imgArr.getJSONObject(j);
                                                if(imageObj != null){
                                                    NoveltyImageBean bean1 = new NoveltyImageBean();
                                                    bean1.setId(null);
                                                    // Ties the image to its post by copying the novelty
                                                    // id and bean type already set on the parent bean.
                                                    bean1.setFreshId(bean.getNoveltyId());
                                                    bean1.setNoveltyBeanType(bean.getBeanType());
                                                    if (!imageObj.isNull("index")) {
                                                        // index becomes the image tag, 0 when absent; tag
                                                        // beans below start from this value.
                                                        bean1.setImageTag(imageObj.getInt("index"));
                                                    }else {
                                                        bean1.setImageTag(0);
                                                    }
                                                    // height and width are read as doubles and truncated
                                                    // to int, e.g. 120.7 becomes 120; they are kept in
                                                    // locals so every tag bean of this image gets the
                                                    // same size.
                                                    int height = 0;
                                                    if (!imageObj.isNull("height")) {
                                                        height = (int) imageObj.getDouble("height");
                                                        // When height is absent the setter is not called and
                                                        // the local stays 0 for the tag beans.
                                                        bean1.setImageHeight(height);
                                                    }
                                                    int width = 0;
                                                    if (!imageObj.isNull("width")) {
                                                        width = (int) imageObj.getDouble("width");
                                                        bean1.setImageWidth(width);
                                                    }
                                                    if (!imageObj.isNull("imgName")) {
                                                        bean1.setInternetImageUrl(imageObj.getString("imgName"));
                                                    }else {
                                                        bean1.setInternetImageUrl("");
                                                    }
                                                    // Server images get type "0" and an empty local
                                                    // image URL; only the internet URL comes from JSON.
                                                    bean1.setType("0");
                                                    bean1.setLocalImageUrl("");



                                                    // With labelList present a tag list is built
                                                    // (possibly empty); without it the tag list is set
                                                    // to null further down.
                                                    if (!imageObj.isNull("labelList")) {
                                                        JSONArray tagArr = imageObj.getJSONArray("labelList");
                                                        List<TagViewBean> tagViewBeans = new ArrayList<>();
                                                        if(tagArr != null){
                                                            for (int k = 0;k< tagArr.length();k++){
                                                                JSONObject tagObject = tagArr.getJSONObject(k);
                                                                if(tagObject != null){
                                                                    TagViewBean tagViewBean = new TagViewBean();
                                                                    tagViewBean.setId(null);
                                                                    tagViewBean.setFreshId(bean1.getFreshId());
                                                                    tagViewBean.setNoveltyBeanType(bean1.getNoveltyBeanType());
                                                                    // The image tag is copied first, but pic_index below
                                                                    // overwrites it, with 0 when pic_index is absent.
                                                                    tagViewBean.setPicIndex(bean1.getImageTag());
                                                                    // Tag beans carry the truncated image size so
                                                                    // positions can be related to the image dimensions.
                                                                    tagViewBean.setWidth(width);
                                                                    tagViewBean.setHeight(height);

                                                                    if (!tagObject.isNull("id")) {
                                                                        tagViewBean.setTabId(tagObject.getString("id"));
                                                                    }else {
                                                                        tagViewBean.setTabId("");
                                                                    }
                                                                    if (!tagObject.isNull("content")) {
                                                                        tagViewBean.setTabMessage(tagObject.getString("content"));
                                                                    }else {
                                                                        tagViewBean.setTabMessage("");
                                                                    }
                                                                    if (!tagObject.isNull("pic_index")) {
                                                                        tagViewBean.setPicIndex(tagObject.getInt("pic_index"));
                                                                    }else {
                                                                        tagViewBean.setPicIndex(0);
                                                                    }
                                                                    if (!tagObject.isNull("x")) {
                                                                        // x and y are read as doubles and narrowed to float;
                                                                        // each defaults to 0.0 when absent.
                                                                        tagViewBean.setXFloat((float)tagObject.getDouble("x"));
                                                                    }else {
                                                                        tagViewBean.setXFloat(0.0f);
                                                                    }
                                                                    if (!tagObject.isNull("y")) {
                                                                        tagViewBean.setYFloat((float) tagObject.getDouble("y"));
                                                                    }else {
                                                                        tagViewBean.setYFloat(0.0f);
                                                                    }
                                                                    if (!tagObject.isNull("direction")) {
                                                                        // direction defaults to 0 when absent.
                                                                        tagViewBean.setDirection(tagObject.getInt("direction"));
                                                                    }else {
                                                                        tagViewBean.setDirection(0);
                                                                    }
                                                                    // Label tags are appended in labelList order, before
                                                                    // any video tag.
                                                                    tagViewBeans.add(tagViewBean);
                                                                }
                                                            }

                                                        }
                                                        // For contentType "2" one more TagViewBean is
                                                        // appended after the labels, built from the image
                                                        // object itself rather than from labelList.
                                                        if("2".equals(bean.getContentType())){
                                                            TagViewBean tagViewBean = new TagViewBean();
                                                            tagViewBean.setId(null);
                                                            tagViewBean.setFreshId(bean1.getFreshId());
                                                            tagViewBean.setNoveltyBeanType(bean1.getNoveltyBeanType());
                                                            tagViewBean.setPicIndex(bean1.getImageTag());
                                                            tagViewBean.setWidth(width);
                                                            tagViewBean.setHeight(height);
                                                            if (!imageObj.isNull("video")) {
                                                                // The video value is stored as the tab message; when
                                                                // absent the tab message is left unset.
                                                                tagViewBean.setTabMessage(imageObj.getString("video"));
                                                            }
                                                            if (!imageObj.isNull("videoHeight")) {
                                                                // videoHeight and videoWidth, when present, replace
                                                                // the image size copied just above; otherwise the
                                                                // image size stays.
                                                                tagViewBean.setHeight((int) imageObj.getDouble("videoHeight"));
                                                            }
                                                            if (!imageObj.isNull("videoWidth")) {
                                                                tagViewBean.setWidth((int) imageObj.getDouble("videoWidth"));
                                                            }
                                                            if (!imageObj.isNull("duration")) {
                                                                // duration is stored in the direction field of this
                                                                // video tag.
                                                                tagViewBean.setDirection(imageObj.getInt("duration"));
                                                            }
                                                            tagViewBeans.add(tagViewBean);
                                                        }
                                                        // The image holds its label tags followed, for
                                                        // contentType "2", by the single video tag.
                                                        bean1.setTagViewBeanList(tagViewBeans);


                                                    }else {
                                                        // Without labelList the tag list is null, so no
                                                        // video tag is added even when contentType is "2".
                                                        bean1.setTagViewBeanList(null);
                                                    }

                                                    noveltyImageBeans.add(bean1);
                                                }

                                            }
                                            // Set even when the array was empty, giving an empty
                                            // list that the check below still rejects.
                                            bean.setImageBeanList(noveltyImageBeans);

                                        }else {
                                            // An absent image list leaves the list null, which
                                            // also causes the post to be dropped below.
                                            bean.setImageBeanList(null);
                                        }
                                        //点赞数
                                        if (!obj.isNull("praise_num")) {
                                            // Praise and comment counts are read as ints and
                                            // stored as text, with "" when absent.
                                            bean.setFabulousNum(""+obj.getInt("praise_num"));
                                        }else {
                                            bean.setFabulousNum("");
                                        }
                                        //评论数
                                        if (!obj.isNull("comment_num")) {
                                            bean.setCommentNum(""+obj.getInt("comment_num"));
                                        }else {
                                            bean.setCommentNum("");
                                        }
                                        if (!obj.isNull("hotFlag")) {
                                            // hotFlag is read as an int and stored as text; an
                                            // absent flag gives "0".
                                            bean.setHotTip(""+obj.getInt("hotFlag"));
                                        }else {
                                            bean.setHotTip("0");
                                        }
                                    }

                                    // A post is kept only if it has at least one image bean; posts
                                    // with no fresh_img_list or an empty one are skipped.
                                    if(bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0){
                                        list.add(bean);
                                    }

                                }
                            }

                        }
                    }

                }

            }

        }
        catch(IOException | JSONException e){
            e.printStackTrace();
        }finally {
            if (response.body() != null) {
                response.body().close();
            }
        }

    }

    /**
     * 解析数据
     * @param response ;
     * @param list ;
     */
    private static void parseGlobalSearch(Response response, List<Object> list, String type){
        // Same outer flow as the other parsers; type picks both the data key and, inside the loop,
        // the bean class for each entry.
        try{
            String result = response.body().string();
            JSONObject testObject = new JSONObject(result);

            if (!testObject.isNull("code")) {
                ResultCodeNotifier.sendCode(ActivityTracker.getContext(),testObject.getString("code"));

                // Any code other than "0" leaves the list empty after the code has been reported.
                if("0".equals(testObject.getString("code"))){
                    if (!testObject.isNull("data")) {
                        JSONObject dataObject = testObject.getJSONObject("data");
                        String dataType;

                        // Key selection by type; e.g. type "3" or a null type both fall to the
                        // last branch and read user_data.
                        if("1".equals(type)){
                            dataType = "label_data";
                        }else if("2".equals(type)){
                            dataType = "fresh_data";
                        }else if("5".equals(type)){
                            dataType = "topic_label_data";
                        }else {
                            dataType = "user_data";
                        }

                        // A missing or null array for the selected key leaves the list empty.
                        if (!dataObject.isNull(dataType)) {
                            JSONArray infoArr = dataObject.getJSONArray(dataType);

                            // Every entry is read, but only types "1", "3" and "5" add a bean to
                            // the list.
                            for (int i = 0; i < infoArr.length(); i++) {

                                JSONObject obj = infoArr.getJSONObject(i);

                                if("1".equals(type)){

                                    // Type "1" results become SearchTagBean entries with score 1.
                                    SearchTagBean bean = new SearchTagBean();

                                    if (!obj.isNull("label_content")) {
                                        bean.setContent(obj.getString("label_content"));
                                    }else {
                                        bean.setContent("");
                                    }
                                    if (!obj.isNull("fresh_num")) {
                                        // fresh_num is taken with getString, and an absent value
                                        // becomes "0".
                                        bean.setNum(obj.getString("fresh_num"));
                                    }else {
                                        bean.setNum("0");
                                    }
                                    bean.setScore(1);
                                    list.add(bean);
                                }else if("3".equals(type)){
                                    // Type "3" results become SearchUserBean entries built from
                                    // user fields.
                                    SearchUserBean bean = new SearchUserBean();
                                    if (!obj.isNull("sex")) {
                                        bean.setSex(obj.getString("sex"));
                                    }else {
                                        // sex defaults to "0" when absent.
                                        bean.setSex("0");
                                    }
                                    if (!obj.isNull("nickname")) {
                                        bean.setUserName(obj.getString("nickname"));
                                    }else {
                                        bean.setUserName("");
                                    }
                                    if (!obj.isNull("user_id")) {
                                        bean.setUserId(obj.getString("user_id"));
                                    }else {
                                        bean.setUserId("");
                                    }
                                    if (!obj.isNull("signature")) {
                                        bean.setSigner(obj.getString("signature"));
                                    }else {
                                        bean.setSigner("");
                                    }
                                    if (!obj.isNull("img_name")) {
                                        bean.setImagePath(obj.getString("img_name"));
                                    }else {
                                        // A missing img_name gets the fixed name "default.png", so
                                        // the image path is never empty from this branch.
                                        bean.setImagePath("default.png");
                                    }
                                    if (!obj.isNull("acc_id")) {
                                        // acc_id goes into the bean's YunXin id, "" when absent.
                                        bean.setUserYunXinId(obj.getString("acc_id"));
                                    }else {
                                        bean.setUserYunXinId("");
                                    }
                                    if (!obj.isNull("type")) {
                                        // The JSON key "type" is stored through setAltImagePath,
                                        // with "0" when absent.
                                        bean.setAltImagePath(obj.getString("type"));
                                    }else {
                                        bean.setAltImagePath("0");
                                    }

                                    list.add(bean);


                                }else if("5".equals(type)){
                                    // Type "5" results become SearchTagBean entries; num and
                                    // content default to "".
                                    SearchTagBean bean = new SearchTagBean();

                                    if (!obj.isNull("num")) {
                                        bean.setNum(obj.getString("num"));
                                    }else {
                                        bean.setNum("");
                                    }
                                    if (!obj.isNull("content")) {
                                        bean.setContent(obj.getString("content"));
                                    }else {
                                        bean.setContent("");
                                    }
                                    if (!obj.isNull("contentFlag")) {
                                        // Score for type "5": contentFlag 1 with rewardFlag true
                                        // gives 3, with rewardFlag false gives 2, and with
                                        // rewardFlag absent the score is not set; any other
                                        // contentFlag gives 1.
                                        if(1 == obj.getInt("contentFlag")){
                                            if(!obj.isNull("rewardFlag")){
                                                if(obj.getBoolean("rewardFlag")){
                                                    bean.setScore(3);
                                                }else {
                                                    bean.setScore(2);
                                                }
                                            }
                                        }else {
                                            bean.setScore(1);
                                        }
                                    }else {
                                        bean.setContent("");
                                    }
                                    list.add(bean);
                                }


                            }

                        }
                    }

                }

            }

        }
        catch(IOException | JSONException e){
            e.printStackTrace();
        }finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }




    //----------------------------------------------足迹-----------------------------------------------------


    /**
     * 大搜索
     * @param userId ;
     * @param content ;
     * @param cityId 城市id
     * @param longitude ;
     * @param latitude ;
     * @param putState ;
     * @return ;
     */

    public static List<TrackBean> searchTracks(String userId, String content, String cityId, String longitude, String latitude,String putState){
        // Uses the Track_Manager tag and fixed type "6"; cityId, longitude, latitude and putState
        // are passed through exactly as given.
        Response response = ApiClient.executeHttp("Track_Manager", "/api/1.0/search/globalSearch",
                new RequestConfig.ParamsBuilder()
                        .addParam("id",userId)
                        .addParam("content",content)
                        .addParam("type","6")
                        //发送城市id
                        .addParam("cityId",cityId)
                        .addParam("longitude",longitude)
                        .addParam("latitude",latitude)
                        .addParam("putState",putState)


                        .build());
        // Empty list when the response is null; otherwise parseTracks fills it.
        List<TrackBean> list = new ArrayList<>();
        if (response != null) {
            parseTracks(response,list);
        }

        return list;
    }

    /**
     * Parses a type "6" reply: each printfoot_data object becomes one TrackBean; fields that are
     * absent either get a default or are left unset, as noted per field.
     */
    private static void parseTracks(Response response, List<TrackBean> list){
        try{

            // Reads the whole body as text before checking it for content.
            String result = response.body().string();

            // Parsing only starts when AppUtil.allNotEmpty accepts the body text; otherwise no
            // code is reported and the list stays empty.
            if(AppUtil.allNotEmpty(result)){
                JSONObject testObject = new JSONObject(result);

                if (!testObject.isNull("code")) {
                    // The code is read once and reused for both the notifier and the success
                    // check.
                    String code = testObject.getString("code");
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(),code);

                    if("0".equals(code)){
                        if (!testObject.isNull("data")) {
                            JSONObject dataObject = testObject.getJSONObject("data");

                            // An absent or null printfoot_data array leaves the list empty.
                            if(dataObject != null && !dataObject.isNull("printfoot_data")){
                                JSONArray printArray = dataObject.getJSONArray("printfoot_data");
                                if(printArray != null){
                                    for (int i = 0; i < printArray.length(); i++){
                                        // Entries are cast to JSONObject; a non-object entry
                                        // throws ClassCastException, which the catch clause does
                                        // not cover and so reaches the caller.
                                        JSONObject printObject = (JSONObject)printArray.get(i);
                                        if(printObject != null){
                                            TrackBean bean = new TrackBean();
                                            if(!printObject.isNull("printfootId")){
                                                bean.setTrackId(printObject.getString("printfootId"));
                                            }else {
                                                bean.setTrackId("");
                                            }
                                            if(!printObject.isNull("name")){
                                                bean.setName(printObject.getString("name"));
                                            }else {
                                                bean.setName("");
                                            }
                                            if(!printObject.isNull("address")){
                                                bean.setAddress(printObject.getString("address"));
                                            }else {
                                                bean.setAddress("");
                                            }
                                            // When imgUrl is absent the cover image list is not
                                            // set at all; each element is cast to String.
                                            if(!printObject.isNull("imgUrl")){
                                                JSONArray imgArray = printObject.getJSONArray("imgUrl");
                                                if(imgArray != null){
                                                    List<String> imgUrls = new ArrayList<>();
                                                    for (int j = 0;j < imgArray.length(); j++){
                                                        imgUrls.add((String)imgArray.get(j));
                                                    }
                                                    bean.setCoverImgUrl(imgUrls);
                                                }
                                            }
                                            if(!printObject.isNull("freshNum")){
                                                // freshNum is taken with getString and defaults to
                                                // "0".
                                                bean.setFreshNum(printObject.getString("freshNum"));
                                            }else {
                                                bean.setFreshNum("0");
                                            }
                                            if(!printObject.isNull("point")){
                                                JSONArray pointArray = printObject.getJSONArray("point");
                                                // The point must have exactly two elements, ordered
                                                // as longitude then latitude. Any other length
                                                // leaves both coordinates unset.
                                                if(pointArray != null && pointArray.length() == 2){
                                                    bean.setLongitude(pointArray.getDouble(0));
                                                    bean.setLatitude(pointArray.getDouble(1));
                                                }
                                            }
                                            // Area name fallback: businessArea first, then county,
                                            // then city, keeping the first non-empty one; e.g.
                                            // businessArea "" with county "A" gives "A".
                                            String name = "";
                                            if(!printObject.isNull("businessArea")){
                                                name = printObject.getString("businessArea");
                                            }
                                            if(name.length() == 0 && !printObject.isNull("county")){
                                                name = printObject.getString("county");
                                            }
                                            if(name.length() == 0 && !printObject.isNull("city")) {
                                                name = printObject.getString("city");
                                            }
                                            if(name.length() > 0){
                                                bean.setAreaName(name);
                                            }else {
                                                bean.setAreaName("");
                                            }
                                            if(!printObject.isNull("classifyName")){
                                                JSONArray nameArray = printObject.getJSONArray("classifyName");
                                                // An empty classifyName array leaves the classify
                                                // names unset rather than setting an empty list.
                                                if(nameArray != null && nameArray.length() > 0){
                                                    List<String> names = new ArrayList<>();
                                                    for (int k = 0; k < nameArray.length(); k++){
                                                        names.add((String) nameArray.get(k));
                                                    }
                                                    bean.setClassifyName(names);
                                                }
                                            }

                                            if(!printObject.isNull("cost")){
                                                // cost and distance are set only when present;
                                                // otherwise the setters are not called.
                                                bean.setCost(printObject.getDouble("cost"));
                                            }
                                            if(!printObject.isNull("distance")){
                                                bean.setDistance(printObject.getDouble("distance"));
                                            }

                                            // Every object entry is added, whatever fields it
                                            // lacked.
                                            list.add(bean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }





        }
        catch(IOException | JSONException e){
            e.printStackTrace();
        }finally {
            // The body is closed after parsing or a caught error; an uncaught exception from a
            // cast still passes through this block.
            if (response.body() != null) {
                response.body().close();
            }
        }

    }


}
