/*
 * Loads the super circle feed and the publish page tip text from the server through ApiClient, and
 * reads a stored copy of the feed from NoveltyRepository. fetchSuperCircle sets the shared static
 * RequestConfig.accessToken, sends the user id and a time cursor, then hands a non-null Response
 * to parseFreshList. parseFreshList turns each entry of data.freshList into a NoveltyTableBean
 * with nested NoveltyImageBean and TagViewBean lists, and keeps only entries that have images.
 * Parsing also writes the response code to preferences and the server's time cursor to CacheUtil.
 * When a call with noveltyCount 0 yields items, they are synced into the repository under the same
 * bean type "1" that getCachedNovelties queries.
 */
package com.velrivex.youyu.api;

import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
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
 * Holds only static methods and no fields; the one piece of shared state it writes is the static
 * RequestConfig.accessToken, set by fetchSuperCircle.
 */
public class SuperCircleApi {
    //从本地缓存中获取超级圈的数据
    public static List<NoveltyTableBean> getCachedNovelties(String userId) {

        // Reads with bean type "1", the same key fetchSuperCircle passes to syncNoveltyList and
        // the same beanType parseFreshList gives every bean, so this returns rows stored by that
        // sync step for userId.
        return NoveltyRepository.getInstance().queryNoveltyList("1",userId);
    }

   //获取超级圈的list
    public static List<NoveltyTableBean> fetchSuperCircle(String userId,String accessToken, String timeMillis, int noveltyCount) {
        // Returns a new list that is never null: empty when there is no response, the code is not
        // "0", parsing fails early or no entry has images.
        Response response = null;
        // The token goes into a static field rather than the params map, so it must be assigned
        // before executeHttp runs and is shared by every caller of RequestConfig.
        RequestConfig.accessToken=accessToken;
        // timeMillis is sent as the "time" paging parameter; parseFreshList stores the server's
        // returned time under userId plus "super" in CacheUtil.
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id",userId)
                .addParam("time", timeMillis)
                .build();
        // A null response means no HTTP result; parsing is skipped and the empty list is returned.
        response = ApiClient.executeHttp("SuperCircleDataManager_Internet", "/api/1.0/fresh/superCircle", params);
        List<NoveltyTableBean> list = new ArrayList<>();
        if (response != null) {
            parseFreshList(response,list,userId);
        }
        // Only a call with noveltyCount 0 writes to the repository, and only when at least one
        // bean survived parsing, so an empty or failed fetch leaves the stored rows untouched;
        // e.g. noveltyCount 20 returns the page without syncing it.
        if(list.size()>0&&noveltyCount==0) {
            NoveltyRepository.getInstance().syncNoveltyList(list, "1");

        }
        return list;
    }


    //解析超级圈的array
    private static void parseFreshList(Response response, List<NoveltyTableBean> list,String userId) {
        // Reads the body once, checks for code "0", then walks data.freshList and appends each
        // finished bean to list. An IOException or JSONException stops parsing at that point, so
        // beans appended before the failure stay in list; the body is closed in finally either
        // way.
        try {
            // An OkHttp body can be consumed only once, so this string is the single source for
            // everything parsed below.
            String retString = response.body().string();
            JSONObject jsonObject = new JSONObject(retString);
            if(!jsonObject.isNull("code")){
                // The code is saved under "resultCode" for any value, including failures, before
                // the success check below.
                PreferenceUtils.putString2(ActivityTracker.getContext(), "resultCode", jsonObject.getString("code"));
                if("0".equals(jsonObject.getString("code"))&&!jsonObject.isNull("data")){
                    JSONObject jsonData=jsonObject.getJSONObject("data");
                    if(!jsonData.isNull("time")){
                        // The key is the user id with "super" appended, e.g. user 42 gives
                        // "42super", so each user keeps a separate cursor.
                        CacheUtil.getInstance().put(userId+"super", jsonData.getString("time"));
                    }
                    if(!jsonData.isNull("freshList")){
                        JSONArray freshArry=jsonData.getJSONArray("freshList");
                        if(freshArry!=null){
                            for (int i = 0; i < freshArry.length(); i++) {
                                JSONObject freshJsonObject = freshArry.getJSONObject(i);
                                // Every bean starts with a null id, bean type "1" and send state
                                // "0", whatever the JSON holds.
                                NoveltyTableBean bean=new NoveltyTableBean();
                                bean.setId(null);
                                bean.setBeanType("1");
                                bean.setSendState("0");
                                // In org.json, getJSONObject throws JSONException for an entry
                                // that is not an object, which ends the whole parse rather than
                                // skipping that entry.
                                if (freshJsonObject != null) {
                                    if(!freshJsonObject.isNull("fresh_id")){
                                        // Missing or null text fields fall back to the empty
                                        // string, so parsed beans carry no null strings for these
                                        // fields.
                                        bean.setNoveltyId(freshJsonObject.getString("fresh_id"));
                                    }else{
                                        bean.setNoveltyId("");
                                    }
                                    if(!freshJsonObject.isNull("user_id")){
                                        bean.setUserId(freshJsonObject.getString("user_id"));
                                    }else{
                                        bean.setUserId("");
                                    }
                                    if(!freshJsonObject.isNull("viewNumber")){
                                        // Integer fields are turned into strings by concatenation,
                                        // e.g. 15 becomes "15"; a missing view count defaults to
                                        // "0" rather than the empty string.
                                        bean.setViewNumber(""+freshJsonObject.getInt("viewNumber"));
                                    }else{
                                        bean.setViewNumber("0");
                                    }
                                    if(!freshJsonObject.isNull("user_nickname")){
                                        bean.setUserNickName(freshJsonObject.getString("user_nickname"));
                                    }else{
                                        bean.setUserNickName("");
                                    }
                                    if(!freshJsonObject.isNull("user_img_url")){
                                        String url=freshJsonObject.getString("user_img_url");
                                        // An empty URL and a null field both end as the empty
                                        // string, so consumers only test for length.
                                        if(url==null||url.length()<=0){
                                            bean.setUserHeadUrl("");
                                        }else{
                                            bean.setUserHeadUrl(freshJsonObject.getString("user_img_url"));
                                        }

                                    }else{
                                        bean.setUserHeadUrl("");
                                    }
                                    if(!freshJsonObject.isNull("user_type")){
                                        // A missing user type becomes the empty string, not "0",
                                        // unlike the view count above.
                                        bean.setUserType(""+freshJsonObject.getInt("user_type"));
                                    }else{
                                        bean.setUserType("");
                                    }if(!freshJsonObject.isNull("remark_name")){
                                        bean.setUserRemarkName(freshJsonObject.getString("remark_name"));
                                    }else{
                                        bean.setUserRemarkName("");
                                    }
                                    if(!freshJsonObject.isNull("pri_type")){
                                        bean.setPriType(""+freshJsonObject.getInt("pri_type"));
                                    }else{
                                        bean.setPriType("");
                                    }
                                    if(!freshJsonObject.isNull("pri_user_ids")){
                                        bean.setPriUserIds(freshJsonObject.getString("pri_user_ids"));
                                    }else{
                                        bean.setPriUserIds("");
                                    }
                                    if(!freshJsonObject.isNull("type")){
                                        // The server's "type" field is stored as the publish type,
                                        // e.g. 3 becomes "3".
                                        bean.setPublishType(""+freshJsonObject.getInt("type"));
                                    }else{
                                        bean.setPublishType("");
                                    }
                                    if(!freshJsonObject.isNull("time")){
                                        bean.setPublishTime(freshJsonObject.getString("time"));
                                    }else{
                                        bean.setPublishTime("");
                                    }
                                    if(!freshJsonObject.isNull("fresh_content")){
                                        bean.setPublishMessage(freshJsonObject.getString("fresh_content"));
                                    }else{
                                        bean.setPublishMessage("");
                                    }
                                    if(!freshJsonObject.isNull("contentType")){
                                        bean.setContentType(""+freshJsonObject.getInt("contentType"));
                                    }else{
                                        // Content type defaults to "-1" when absent; the value "2"
                                        // is checked further down to attach video data to each
                                        // image.
                                        bean.setContentType("-1");
                                    }
                                    if(!freshJsonObject.isNull("praised")){
                                        // The "praised" field is stored as the novelty flag, e.g.
                                        // praised 1 becomes "1"; absent gives the empty string.
                                        bean.setNoveltyFlag(""+freshJsonObject.getInt("praised"));
                                    }else{
                                        bean.setNoveltyFlag("");
                                    }
                                    if(!freshJsonObject.isNull("uuid")){
                                        bean.setUuid(freshJsonObject.getString("uuid"));
                                    }else{
                                        bean.setUuid("");
                                    }
                                    if(!freshJsonObject.isNull("choiceness")){
                                        bean.setChoiceness(""+freshJsonObject.getInt("choiceness"));
                                    }else{
                                        // Choiceness defaults to "0" when missing.
                                        bean.setChoiceness("0");
                                    }
                                    if(!freshJsonObject.isNull("userClassify")){
                                        bean.setUserClassify(freshJsonObject.getString("userClassify"));
                                    }else{
                                        bean.setUserClassify("");
                                    }
                                    if(!freshJsonObject.isNull("printfootInfo")){
                                        bean.setPrintFoot(freshJsonObject.getString("printfootInfo"));
                                    }else{
                                        bean.setPrintFoot("");
                                    }
                                    if(!freshJsonObject.isNull("fresh_img_list")){
                                        // The image list is read as a string and parsed again into
                                        // a JSONArray before walking its entries.
                                        String imgListStr = freshJsonObject.getString("fresh_img_list");

                                        JSONArray jsonImgListArray =new JSONArray(imgListStr);
                                        List<NoveltyImageBean> imgBeanList=new ArrayList<>();
                                        for (int j = 0; j < jsonImgListArray.length(); j++) {
                                            JSONObject jsonImgObjet = jsonImgListArray.getJSONObject(j);
                                            if(jsonImgObjet!=null){
                                                NoveltyImageBean imgBean=new NoveltyImageBean();
                                                imgBean.setId(null);
                                                // Each image copies the novelty id and bean type so
                                                // it can be linked back to its parent bean.
                                                imgBean.setFreshId(bean.getNoveltyId());
                                                imgBean.setNoveltyBeanType(bean.getBeanType());
                                                if(!jsonImgObjet.isNull("index")){
                                                    // The index becomes the image tag, 0 when missing;
                                                    // tags and the video entry copy it as their pic
                                                    // index.
                                                    imgBean.setImageTag(jsonImgObjet.getInt("index"));
                                                }else{
                                                    imgBean.setImageTag(0);
                                                }
                                                if(!jsonImgObjet.isNull("imgName")){
                                                    imgBean.setInternetImageUrl(jsonImgObjet.getString("imgName"));
                                                }else{
                                                    imgBean.setInternetImageUrl("");
                                                }
                                                // Width and height default to 0 and are truncated
                                                // from doubles, e.g. 1080.7 becomes 1080. They are
                                                // set on the image only when present, while these
                                                // local values are also copied onto every tag and
                                                // the video entry.
                                                int height=0;
                                                int width=0;
                                                if(!jsonImgObjet.isNull("height")){
                                                    height= (int)jsonImgObjet.getDouble("height");
                                                    imgBean.setImageHeight(height);
                                                }
                                                if(!jsonImgObjet.isNull("width")){
                                                    width= (int)jsonImgObjet.getDouble("width");
                                                    imgBean.setImageWidth(width);
                                                }
                                                //这里设置了图片类型和本地图片地址
                                                imgBean.setType("0");
                                                // Network images get type "0" and an empty local
                                                // path here, since nothing is downloaded at this
                                                // stage.
                                                imgBean.setLocalImageUrl("");
                                                // Tags are built only when labelList is present.
                                                // Without it the image gets a null tag list, and no
                                                // video TagViewBean is built either, because the
                                                // video block sits inside this branch.
                                                if(!jsonImgObjet.isNull("labelList")) {
                                                    JSONArray jsonTagViewArray =jsonImgObjet.getJSONArray("labelList");
                                                    List<TagViewBean> tagViewBeanList=new ArrayList<>();

                                                    //图片上的标签
                                                    if(jsonTagViewArray!=null){
                                                        // Each label becomes a TagViewBean with the image's
                                                        // id, bean type, tag and size.
                                                        for (int m = 0; m < jsonTagViewArray.length(); m++) {
                                                            JSONObject JsonTagViewObjet = jsonTagViewArray.getJSONObject(m);
                                                            if(JsonTagViewObjet!=null){
                                                                TagViewBean tagViewBean=new TagViewBean();
                                                                tagViewBean.setId(null);
                                                                tagViewBean.setFreshId(imgBean.getFreshId());
                                                                tagViewBean.setNoveltyBeanType(imgBean.getNoveltyBeanType());
                                                                // This pic index is overwritten below by the label's
                                                                // own pic_index, or by 0 when that field is missing.
                                                                tagViewBean.setPicIndex(imgBean.getImageTag());
                                                                tagViewBean.setWidth(width);
                                                                tagViewBean.setHeight(height);
                                                                if(!JsonTagViewObjet.isNull("id")){
                                                                    tagViewBean.setTabId(JsonTagViewObjet.getString("id"));
                                                                }else{
                                                                    tagViewBean.setTabId("");
                                                                }
                                                                if(!JsonTagViewObjet.isNull("content")){
                                                                    tagViewBean.setTabMessage(JsonTagViewObjet.getString("content"));
                                                                }else{
                                                                    tagViewBean.setTabMessage("");
                                                                }
                                                                if(!JsonTagViewObjet.isNull("pic_index")){
                                                                    tagViewBean.setPicIndex(JsonTagViewObjet.getInt("pic_index"));
                                                                }else{
                                                                    tagViewBean.setPicIndex(0);
                                                                }
                                                                if(!JsonTagViewObjet.isNull("x")){

                                                                    // Coordinates are narrowed from double to float;
                                                                    // missing ones default to 0.
                                                                    tagViewBean.setXFloat((float)JsonTagViewObjet.getDouble("x"));
                                                                }else{
                                                                    tagViewBean.setXFloat(0f);
                                                                }
                                                                if(!JsonTagViewObjet.isNull("y")){
                                                                    tagViewBean.setYFloat((float)JsonTagViewObjet.getDouble("y"));
                                                                }else{
                                                                    tagViewBean.setYFloat(0f);
                                                                }
                                                                if(!JsonTagViewObjet.isNull("direction")){
                                                                    // Direction is an integer read directly, 0 when
                                                                    // absent.
                                                                    tagViewBean.setDirection(JsonTagViewObjet.getInt("direction"));
                                                                }else{
                                                                    tagViewBean.setDirection(0);
                                                                }

                                                                tagViewBeanList.add(tagViewBean);
                                                            }
                                                        }

                                                    }

                                                    //视频数据,存为一个TagViewBean
                                                    if ("2".equals(bean.getContentType())) {
                                                        // For content type "2" one extra TagViewBean carries
                                                        // video data in reused fields: the video string goes
                                                        // into tab message, videoHeight and videoWidth
                                                        // replace the image size, and duration is stored as
                                                        // direction. Missing video fields leave the image's
                                                        // width and height in place.
                                                        TagViewBean tagViewBean=new TagViewBean();
                                                        tagViewBean.setId(null);
                                                        tagViewBean.setFreshId(imgBean.getFreshId());
                                                        tagViewBean.setNoveltyBeanType(imgBean.getNoveltyBeanType());
                                                        tagViewBean.setPicIndex(imgBean.getImageTag());
                                                        tagViewBean.setWidth(width);
                                                        tagViewBean.setHeight(height);
                                                        if (!jsonImgObjet.isNull("video")) {
                                                            tagViewBean.setTabMessage(jsonImgObjet.getString("video"));
                                                        }
                                                        if (!jsonImgObjet.isNull("videoHeight")) {
                                                            tagViewBean.setHeight((int)jsonImgObjet.getDouble(
                                                                    "videoHeight"));
                                                        }
                                                        if (!jsonImgObjet.isNull("videoWidth")) {
                                                            tagViewBean.setWidth((int)jsonImgObjet.getDouble("videoWidth"));
                                                        }
                                                        if (!jsonImgObjet.isNull("duration")) {
                                                            tagViewBean.setDirection(jsonImgObjet.getInt("duration"));
                                                        }


                                                        // Added after all label tags, so the video entry is
                                                        // the last element of the list.
                                                        tagViewBeanList.add(tagViewBean);
                                                    }

                                                    imgBean.setTagViewBeanList(tagViewBeanList);

                                                }else{
                                                    // No labelList yields null rather than an empty
                                                    // list, so code reading tags must handle both.
                                                    imgBean.setTagViewBeanList(null);
                                                }
                                                imgBeanList.add(imgBean);

                                            }

                                        }
                                        bean.setImageBeanList(imgBeanList);

                                    }else{
                                        // Without fresh_img_list the image list is null, and the
                                        // filter below drops the bean.
                                        bean.setImageBeanList(null);
                                    }
                                    if(!freshJsonObject.isNull("praise_num")){
                                        bean.setFabulousNum(""+freshJsonObject.getInt("praise_num"));
                                    }else{
                                        bean.setFabulousNum("");
                                    }
                                    if(!freshJsonObject.isNull("comment_num")){
                                        bean.setCommentNum(""+freshJsonObject.getInt("comment_num"));
                                    }else{
                                        bean.setCommentNum("");
                                    }
                                    //热门tip参数
                                    if (!freshJsonObject.isNull("hotFlag")) {
                                        // Hot tip defaults to "0" when hotFlag is absent.
                                        bean.setHotTip("" + freshJsonObject.getInt("hotFlag"));
                                    }else {
                                        bean.setHotTip("0");
                                    }

                                }
                                //只保留有图片的文章
                                if(bean.getImageBeanList()!=null&&bean.getImageBeanList().size()>0){
                                    // Beans with a null or empty image list are dropped, so list
                                    // can be shorter than freshList; e.g. 10 entries, 3 of them
                                    // text-only, yield 7 beans.
                                    list.add(bean);
                                }

                            }
                        }


                    }
                }
            }

        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // Runs after success or a caught exception; the response is non-null here because
            // fetchSuperCircle parses only a non-null one.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }
   //获取发表页的tips提示
    public static String fetchPublishTips() {
        // Sends an empty parameter map and returns data.content only when the code is "0"; any
        // other result, including no response, a parse failure or a missing field, returns null.
        Response response = null;

        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .build();
        response = ApiClient.executeHttp("Publish_Tips", "/api/1.0/fresh/publishCopyWrite", params);
        String resultJson=null;
        if (response != null) {
            try {
                // Reading the body consumes it; the finally block below still runs before the
                // early return of the content, so the body is closed on that path too.
                resultJson=response.body().string();
                if(resultJson!=null){
                    JSONObject jsonObject = new JSONObject(resultJson);
                    if(!jsonObject.isNull("code")){

                        if("0".equals(jsonObject.getString("code"))&&!jsonObject.isNull("data")){
                            JSONObject jsonData=jsonObject.getJSONObject("data");
                            if(jsonData!=null&&!jsonData.isNull("content")){
                                return jsonData.getString("content");
                            }

                        }
                    }
                }

            }catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }

        }
        // Reached on every path that did not find content, so null means no tip is available.
        return null;
    }
}
