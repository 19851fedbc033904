/*
 * Fetches paged topic feed entries from two server endpoints, turns their JSON into
 * NoveltyTableBean objects with nested image and tag beans, and reads cached entries back from
 * NoveltyRepository. Each fetch method sets the shared access token, builds the request
 * parameters, calls ApiClient.request and, when a response arrives, hands it to its own parser,
 * which fills the caller-created list in place. Before walking the entry array, both parsers store
 * the response code through PreferenceUtils and the paging value through CacheUtil. The all-topics
 * parser also stores reward settings. Both parsers keep only entries that end up with at least one
 * image.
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

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no instance state; calls reach shared state through
 * RequestConfig.accessToken, PreferenceUtils, CacheUtil and NoveltyRepository.
 */
public class TopicListFetcher {

    /**
     * Label passed as the first argument of both ApiClient.request calls, so the two endpoints are
     * requested under the same tag.
     */
    private static final String TAG = "TopicDataManager_Internet";

    /**
     * Requests one page of the recommended topic feed and returns the entries that carry images.
     * The list is created here and is never null: it stays empty when ApiClient.request returns
     * null, when the server code is not "0", or when parsing fails before the first entry is
     * added. The paging value from the response is not returned; it is stored in CacheUtil under
     * type + content + "selected_topic".
     */
    public static List<NoveltyTableBean> fetchRecommendTopics(String type, String content, String page, int pageSize, String accessToken){
        // Relative endpoint path; it is the only difference from the request built by
        // fetchAllTopics, whose parameters are assembled the same way.
        String strUrl = "/api/1.0/topic/recommendTopicFreshList";
        // The token goes into a static field of RequestConfig, not into this request's config, so
        // it must be assigned before ApiClient.request runs. The value then stays in place for any
        // later reader of that field until another call overwrites it.
        RequestConfig.accessToken = accessToken;

        // Parameter names on the wire differ from the argument names: type is sent as id, and
        // pageSize is sent as num after string concatenation turns it into text, so a pageSize of
        // 20 is sent as "20". page and content pass through unchanged.
        RequestConfig requestConfig = new RequestConfig.ParamsBuilder()
                .addParam("id",type)
                .addParam("content", content)
                .addParam("page", page)
                .addParam("num",""+pageSize)
                .build();

        // A null response counts as nothing fetched; the method just returns the empty list
        // without raising anything for that case.
        Response response = ApiClient.request(TAG, strUrl, requestConfig);
        // Created before the null check so the failure path and the success path return the same
        // fresh list, which the parser fills in place.
        List<NoveltyTableBean> tempList = new ArrayList<>();
        if(response != null) {
            // type and content are passed along only to build the CacheUtil key for the page
            // value; they do not filter the parsed entries.
            parseRecommendResponse(response, tempList, type, content);
        }
        return tempList;
    }

    /**
     * Same request shape as fetchRecommendTopics, sent to the all-topics endpoint. Its parser also
     * writes the rewardTag and rewardTopicId preferences and caches the page value under type +
     * content + "all_topic". Returns an empty, non-null list when no response arrives.
     */
    public static List<NoveltyTableBean> fetchAllTopics(String type, String content, String page, int pageSize, String accessToken){
        String strUrl = "/api/1.0/topic/allTopicFreshList";
        // Overwrites the same static token field as the recommend fetch, so whichever method ran
        // last decides the token in place.
        RequestConfig.accessToken = accessToken;

        // Built from the same four parameters; for example, type "3", content "cat", page "2" and
        // pageSize 10 are sent as id 3, content cat, page 2 and num 10.
        RequestConfig requestConfig = new RequestConfig.ParamsBuilder()
                .addParam("id",type)
                .addParam("content", content)
                .addParam("page", page)
                .addParam("num",""+pageSize)
                .build();

        // Same TAG as the recommend call; a null response again yields an empty list.
        Response response = ApiClient.request(TAG, strUrl, requestConfig);
        List<NoveltyTableBean> tempList = new ArrayList<>();
        if(response != null) {
            // Entries are appended to tempList in server order. If a JSONException stops parsing
            // partway through, the list holds only the entries added before the failure.
            parseAllTopicsResponse(response, tempList, type, content);
        }
        return tempList;
    }

    /**
     * Reads entries for topicType from the local repository without any network call;
     * queryCachedTopics sets the rules for empty results.
     */
    public static List<NoveltyTableBean> getCachedTopics(String topicType){
        return queryCachedTopics(topicType);
    }

    /**
     * Parses the all-topics response body into mList and records side data. IOException and
     * JSONException are printed and swallowed, so entries appended before a failure remain in
     * mList and the caller receives that partial list as the result. The finally block closes the
     * response body on every path.
     */
    private static void parseAllTopicsResponse(Response response, List<NoveltyTableBean> mList, String topicType, String content){
        try {
            //解析返回信息，遍历集合
            String responseData = response.body().string();
            // The body is read fully into memory once; the rest of the method works only on this
            // string and the JSON tree built from it.
            JSONObject jsonObject = new JSONObject(responseData);
            // isNull is true both when the key is missing and when it holds JSON null, so either
            // case skips all parsing and leaves mList empty.
            if (!jsonObject.isNull("code")) {
                // The code is stored before the success check, so the preference holds the latest
                // response code even when that response produced no entries.
                PreferenceUtils.putString2(ActivityTracker.getContext(), "topicCode", jsonObject.getString("code"));
                // Only the string value "0" lets parsing continue; any other code leaves mList
                // empty after the preference write above.
                if ("0".equals(jsonObject.getString("code"))) {
                    if (!jsonObject.isNull("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Stores the paging value for this type and content; with topicType "5"
                        // and content "cat" the key is "5catall_topic". When page is absent, the
                        // value cached earlier under that key is left as it was.
                        if(!dataObject.isNull("page")){
                            String pageString = dataObject.getString("page");
                            CacheUtil.getInstance().put(topicType + content + "all_topic", pageString);
                        }
                        // rewardTag is written on every successful response, with 0 when the field
                        // is absent, so a value from an earlier response is replaced rather than
                        // kept.
                        if (!dataObject.isNull("rewardTag")) {
                            PreferenceUtils.putInt2(ActivityTracker.getContext(), "rewardTag", dataObject.getInt("rewardTag"));
                        } else {
                            PreferenceUtils.putInt2(ActivityTracker.getContext(), "rewardTag", 0);
                        }
                        // Same reset rule as rewardTag: a missing rewardTopicId stores "" instead
                        // of keeping the previous id.
                        if (!dataObject.isNull("rewardTopicId")) {
                            PreferenceUtils.putString2(ActivityTracker.getContext(), "rewardTopicId", dataObject.getString("rewardTopicId"));
                        } else {
                            PreferenceUtils.putString2(ActivityTracker.getContext(), "rewardTopicId", "");
                        }
                        // A missing or null freshInfoList is not treated as an error; mList stays
                        // empty, while the preferences and page cache above have already been
                        // updated.
                        if (!dataObject.isNull("freshInfoList")) {
                            JSONArray freshInfoList = dataObject.getJSONArray("freshInfoList");
                            if (freshInfoList != null) {
                                // Entries are visited in array order and, when kept, appended in
                                // that order, so mList keeps the server ordering.
                                for (int freshInfoListIndex = 0; freshInfoListIndex < freshInfoList.length(); freshInfoListIndex++) {
                                    JSONObject freshInfoJSONObject = freshInfoList.getJSONObject(freshInfoListIndex);
                                    //新建一个bean对象
                                    NoveltyTableBean noveltyBean = new NoveltyTableBean();
                                    if (freshInfoJSONObject != null) {
                                        //设置noveltyId
                                        if (!freshInfoJSONObject.isNull("fresh_id")) {
                                            // noveltyId must be set before the image list is
                                            // parsed, because each image bean copies it as its
                                            // fresh id and each tag copies it from the image. A
                                            // missing fresh_id gives "" to the entry and to all of
                                            // its images and tags.
                                            noveltyBean.setNoveltyId(freshInfoJSONObject.getString("fresh_id"));
                                        } else {
                                            noveltyBean.setNoveltyId("");
                                        }
                                        //设置浏览数量
                                        if (!freshInfoJSONObject.isNull("viewNumber")) {
                                            // Numeric fields are read with getInt and stored as
                                            // text, so 15 becomes "15". A value that getInt cannot
                                            // read as an int throws JSONException, which ends the
                                            // whole parse and keeps only earlier entries.
                                            noveltyBean.setViewNumber(freshInfoJSONObject.getInt("viewNumber") + "");
                                        } else {//没有浏览数量，默认为0
                                            noveltyBean.setViewNumber("0");
                                        }
                                        //Content
                                        if (!freshInfoJSONObject.isNull("fresh_content")) {
                                            // fresh_content, user_id, user_nickname and
                                            // remark_name follow one pattern: the text is copied,
                                            // or "" is stored when the field is missing or null.
                                            noveltyBean.setFreshContent(freshInfoJSONObject.getString("fresh_content"));
                                        } else {
                                            noveltyBean.setFreshContent("");
                                        }
                                        //userId
                                        if (!freshInfoJSONObject.isNull("user_id")) {
                                            noveltyBean.setUserId(freshInfoJSONObject.getString("user_id"));
                                        } else {
                                            noveltyBean.setUserId("");
                                        }
                                        //userNickName
                                        if (!freshInfoJSONObject.isNull("user_nickname")) {
                                            noveltyBean.setUserNickName(freshInfoJSONObject.getString("user_nickname"));
                                        } else {
                                            noveltyBean.setUserNickName("");
                                        }
                                        //UserHeadUrl
                                        if (!freshInfoJSONObject.isNull("user_img_url")) {
                                            // A missing field and an empty string both end as "",
                                            // so setUserHeadUrl receives either a non-empty URL or
                                            // "".
                                            if (freshInfoJSONObject.getString("user_img_url") != null && freshInfoJSONObject.getString("user_img_url").length() > 0) {
                                                noveltyBean.setUserHeadUrl(freshInfoJSONObject.getString("user_img_url"));
                                            } else {
                                                noveltyBean.setUserHeadUrl("");
                                            }
                                        } else {
                                            noveltyBean.setUserHeadUrl("");
                                        }
                                        //userType
                                        if (!freshInfoJSONObject.isNull("user_type")) {
                                            // Unlike viewNumber, a missing user_type stores ""
                                            // rather than "0", so this text is not guaranteed to
                                            // be numeric.
                                            noveltyBean.setUserType(freshInfoJSONObject.getInt("user_type") + "");
                                        } else {
                                            noveltyBean.setUserType("");
                                        }
                                        //remarkName
                                        if (!freshInfoJSONObject.isNull("remark_name")) {
                                            noveltyBean.setUserRemarkName(freshInfoJSONObject.getString("remark_name"));
                                        } else {
                                            noveltyBean.setUserRemarkName("");
                                        }
                                        //设置权限类型
                                        if (!freshInfoJSONObject.isNull("pri_type")) {
                                            // pri_type is numeric on the wire but stored as text,
                                            // with "" when missing; pri_user_ids below is copied
                                            // as raw text without being split.
                                            noveltyBean.setPriType(freshInfoJSONObject.getInt("pri_type") + "");
                                        } else {
                                            noveltyBean.setPriType("");
                                        }
                                        //pri_user_ids
                                        if (!freshInfoJSONObject.isNull("pri_user_ids")) {
                                            noveltyBean.setPriUserIds(freshInfoJSONObject.getString("pri_user_ids"));
                                        } else {
                                            noveltyBean.setPriUserIds("");
                                        }
                                        //设置发布的类型
                                        if (!freshInfoJSONObject.isNull("type")) {
                                            // Publish type follows the same int-to-text rule, with
                                            // "" as the fallback.
                                            noveltyBean.setPublishType(freshInfoJSONObject.getInt("type") + "");
                                        } else {
                                            noveltyBean.setPublishType("");
                                        }
                                        if (!freshInfoJSONObject.isNull("time")) {
                                            // time is kept as the server's text, with no parsing
                                            // or conversion.
                                            noveltyBean.setPublishTime(freshInfoJSONObject.getString("time"));
                                        } else {
                                            noveltyBean.setPublishTime("");
                                        }
                                        //设置内容的类型
                                        if (!freshInfoJSONObject.isNull("contentType")) {
                                            // contentType must be set before the image list is
                                            // parsed, because the video branch inside the image
                                            // loop compares it with "2"; the "-1" fallback
                                            // therefore never produces a video entry.
                                            noveltyBean.setContentType(freshInfoJSONObject.getInt("contentType") + "");
                                        } else {//默认为-1
                                            noveltyBean.setContentType("-1");
                                        }
                                        //判断点赞标识
                                        if (!freshInfoJSONObject.isNull("praised")) {
                                            // praised is read as an int and stored as text, so 1
                                            // becomes "1"; a missing field gives "" rather than
                                            // "0".
                                            noveltyBean.setNoveltyFlag("" + freshInfoJSONObject.getInt("praised"));
                                        } else {//没有该字段，默认为空
                                            noveltyBean.setNoveltyFlag("");
                                        }
                                        if (!freshInfoJSONObject.isNull("isTopicRecommend")) {
                                            // String.valueOf gives the same text as the + ""
                                            // conversion used elsewhere, so 1 becomes "1"; a
                                            // missing field gives "0".
                                            noveltyBean.setIsTopicRecommend(String.valueOf(freshInfoJSONObject.getInt("isTopicRecommend")));
                                        } else {//没有该字段，默认为0
                                            noveltyBean.setIsTopicRecommend("0");
                                        }
                                        //获取照片列表
                                        if (!freshInfoJSONObject.isNull("fresh_img_list")) {
                                            // The field's text is parsed a second time as a JSON
                                            // array; text that is not a valid array throws
                                            // JSONException and stops the whole parse.
                                            String imageList = freshInfoJSONObject.getString("fresh_img_list");
                                            JSONArray imageListJSONArray = new JSONArray(imageList);
                                            // Collects one image bean per non-null array element;
                                            // an empty array gives an empty list, which later
                                            // makes the filter drop the entry.
                                            List<NoveltyImageBean> noveltyImageBeanList = new ArrayList();
                                            // Images keep the array order, whatever their index
                                            // values are.
                                            for (int imageIndex = 0; imageIndex < imageListJSONArray.length(); imageIndex++) {//遍历图片列表
                                                JSONObject imageJSONObject = imageListJSONArray.getJSONObject(imageIndex);
                                                if (imageJSONObject != null) {
                                                    //新建一个bean对象
                                                    NoveltyImageBean noveltyImageBean = new NoveltyImageBean();
                                                    // id is set to null explicitly. Fresh id and bean
                                                    // type are copied from the parent entry, so they
                                                    // reflect the entry's values at this point in the
                                                    // parse.
                                                    noveltyImageBean.setId(null);
                                                    noveltyImageBean.setFreshId(noveltyBean.getNoveltyId());
                                                    // getBeanType is not set anywhere in this parse, so
                                                    // the image receives whatever bean type the
                                                    // NoveltyTableBean holds after construction.
                                                    noveltyImageBean.setNoveltyBeanType(noveltyBean.getBeanType());
                                                    //图片的标识
                                                    if (!imageJSONObject.isNull("index")) {
                                                        // index becomes the image tag; a missing index gives
                                                        // 0, so several images without an index all share
                                                        // tag 0.
                                                        noveltyImageBean.setImageTag(imageJSONObject.getInt("index"));
                                                    } else {
                                                        noveltyImageBean.setImageTag(0);
                                                    }
                                                    // Kept in a local because the tags of this image
                                                    // reuse it. A missing height leaves the local at 0
                                                    // and setImageHeight is not called.
                                                    int imageHeight = 0;
                                                    //设置图片高度
                                                    if (!imageJSONObject.isNull("height")) {
                                                        // getDouble followed by an int cast truncates toward
                                                        // zero, so 640.9 becomes 640.
                                                        imageHeight = (int) imageJSONObject.getDouble("height");
                                                        noveltyImageBean.setImageHeight(imageHeight);
                                                    }
                                                    int imageWidth = 0;
                                                    //设置图片的宽度
                                                    if (!imageJSONObject.isNull("width")) {
                                                        // Same truncation as the height, so 479.5 becomes
                                                        // 479; a missing width leaves the local at 0 for the
                                                        // tags.
                                                        imageWidth = (int) imageJSONObject.getDouble("width");
                                                        noveltyImageBean.setImageWidth(imageWidth);
                                                    }
                                                    //设置图片的Url
                                                    if (!imageJSONObject.isNull("imgName")) {
                                                        // imgName is stored as the internet image URL
                                                        // exactly as received; no base address is added
                                                        // here.
                                                        noveltyImageBean.setInternetImageUrl(imageJSONObject.getString("imgName"));
                                                    } else {
                                                        noveltyImageBean.setInternetImageUrl("");
                                                    }
                                                    //设置处理的照片类型
                                                    noveltyImageBean.setType("0");
                                                    // Each image parsed here gets type "0" and an empty
                                                    // local URL; neither value depends on the JSON.
                                                    noveltyImageBean.setLocalImageUrl("");
                                                    //获取标签列表
                                                    if (!imageJSONObject.isNull("labelList")) {
                                                        // The tag list, including any video entry, is built
                                                        // only when labelList is present; otherwise the
                                                        // image's tag list is set to null.
                                                        JSONArray tagListJSONArray = imageJSONObject.getJSONArray("labelList");
                                                        // A fresh list is made for each image, so tags never
                                                        // carry over between images.
                                                        List<TagViewBean> tagViewBeanList = new ArrayList();
                                                        if (tagListJSONArray != null) {
                                                            // Tags keep the labelList order; when a video entry
                                                            // is added, it comes after all of them.
                                                            for (int tagIndex = 0; tagIndex < tagListJSONArray.length(); tagIndex++) {
                                                                JSONObject tagJSONObject = tagListJSONArray.getJSONObject(tagIndex);
                                                                if (tagJSONObject != null) {
                                                                    //添加标签列表
                                                                    TagViewBean tagViewBean = new TagViewBean();
                                                                    // Each tag copies the fresh id, bean type and
                                                                    // picture index from its image, plus the image's
                                                                    // truncated width and height, for example 479 and
                                                                    // 640 from the examples above.
                                                                    tagViewBean.setId(null);
                                                                    tagViewBean.setFreshId(noveltyImageBean.getFreshId());
                                                                    tagViewBean.setNoveltyBeanType(noveltyImageBean.getNoveltyBeanType());
                                                                    tagViewBean.setPicIndex(noveltyImageBean.getImageTag());
                                                                    tagViewBean.setWidth(imageWidth);
                                                                    tagViewBean.setHeight(imageHeight);
                                                                    if (!tagJSONObject.isNull("id")) {
                                                                        // Tag id and content are copied as text, with "" for
                                                                        // missing values.
                                                                        tagViewBean.setTabId(tagJSONObject.getString("id"));
                                                                    } else {
                                                                        tagViewBean.setTabId("");
                                                                    }
                                                                    if (!tagJSONObject.isNull("content")) {
                                                                        tagViewBean.setTabMessage(tagJSONObject.getString("content"));
                                                                    } else {
                                                                        tagViewBean.setTabMessage("");
                                                                    }
                                                                    // The tag's final picture index is its own
                                                                    // pic_index, or 0 when that field is missing,
                                                                    // whatever index the image had.
                                                                    if (!tagJSONObject.isNull("pic_index")) {
                                                                        tagViewBean.setPicIndex(tagJSONObject.getInt("pic_index"));
                                                                    } else {
                                                                        tagViewBean.setPicIndex(0);
                                                                    }
                                                                    float x = 0;
                                                                    if (!tagJSONObject.isNull("x")) {
                                                                        // Coordinates are read as double and narrowed to
                                                                        // float; a missing x or y gives 0.
                                                                        x = (float) tagJSONObject.getDouble("x");
                                                                        tagViewBean.setXFloat(x);
                                                                    } else {
                                                                        tagViewBean.setXFloat(0);
                                                                    }
                                                                    float y = 0;
                                                                    if (!tagJSONObject.isNull("y")) {
                                                                        y = (float) tagJSONObject.getDouble("y");
                                                                        tagViewBean.setYFloat(y);
                                                                    } else {
                                                                        tagViewBean.setYFloat(0);
                                                                    }
                                                                    if (!tagJSONObject.isNull("direction")) {
                                                                        // direction is read as an int, with 0 when missing.
                                                                        tagViewBean.setDirection(tagJSONObject.getInt("direction"));
                                                                    } else {
                                                                        tagViewBean.setDirection(0);
                                                                    }
                                                                    // Only non-null tag objects reach the list.
                                                                    tagViewBeanList.add(tagViewBean);
                                                                }
                                                            }
                                                        }

                                                        //添加视频
                                                        if ("2".equals(noveltyBean.getContentType())) {//视频
                                                            // Built only for entries whose contentType is "2",
                                                            // and only for images that have a labelList, so a
                                                            // video image without labelList gets no tag list at
                                                            // all. The video entry reuses TagViewBean: the video
                                                            // address goes into the tab message, the size into
                                                            // width and height, and the duration into direction.
                                                            TagViewBean tagViewBean = new TagViewBean();
                                                            tagViewBean.setId(null);
                                                            tagViewBean.setFreshId(noveltyImageBean.getFreshId());
                                                            tagViewBean.setNoveltyBeanType(noveltyImageBean.getNoveltyBeanType());
                                                            tagViewBean.setPicIndex(noveltyImageBean.getImageTag());
                                                            tagViewBean.setWidth(imageWidth);
                                                            // Starts from the image's size; videoHeight and
                                                            // videoWidth below replace it when present, so an
                                                            // image 640 high with videoHeight 720.0 ends at 720.
                                                            tagViewBean.setHeight(imageHeight);
                                                            //设置视频url
                                                            if (!imageJSONObject.isNull("video")) {
                                                                // Without a video field the tab message is not set
                                                                // here, rather than being set to "".
                                                                tagViewBean.setTabMessage(imageJSONObject.getString("video"));
                                                            }
                                                            if (!imageJSONObject.isNull("videoHeight")) {
                                                                tagViewBean.setHeight((int) imageJSONObject.getDouble("videoHeight"));
                                                            }
                                                            if (!imageJSONObject.isNull("videoWidth")) {
                                                                tagViewBean.setWidth((int) imageJSONObject.getDouble("videoWidth"));
                                                            }
                                                            if (!imageJSONObject.isNull("duration")) {
                                                                // The duration goes into the direction field, so for
                                                                // this entry direction holds a duration rather than
                                                                // a label direction.
                                                                tagViewBean.setDirection(imageJSONObject.getInt("duration"));
                                                            }
                                                            // Appended after the label tags, so with two labels
                                                            // the video entry sits at position 2, counting from
                                                            // zero.
                                                            tagViewBeanList.add(tagViewBean);
                                                        }
                                                        // The list can be empty, for example when labelList
                                                        // is an empty array and the entry is not a video.
                                                        noveltyImageBean.setTagViewBeanList(tagViewBeanList);

                                                    } else {
                                                        noveltyImageBean.setTagViewBeanList(null);
                                                    }
                                                    // An image is kept even when its URL is "", because
                                                    // no image field is required.
                                                    noveltyImageBeanList.add(noveltyImageBean);
                                                }
                                            }
                                            // Attached after the loop; an empty array still
                                            // attaches an empty list.
                                            noveltyBean.setImageBeanList(noveltyImageBeanList);
                                        } else {
                                            // A missing fresh_img_list leaves the entry with a
                                            // null image list, which the filter below rejects.
                                            noveltyBean.setImageBeanList(null);
                                        }
                                        //设置点赞的数量
                                        if (!freshInfoJSONObject.isNull("praise_num")) {
                                            // praise_num and comment_num fall back to "", while
                                            // hotFlag falls back to "0".
                                            noveltyBean.setFabulousNum(freshInfoJSONObject.getInt("praise_num") + "");
                                        } else {
                                            noveltyBean.setFabulousNum("");
                                        }
                                        //设置评论数量
                                        if (!freshInfoJSONObject.isNull("comment_num")) {
                                            noveltyBean.setCommentNum(freshInfoJSONObject.getInt("comment_num") + "");
                                        } else {
                                            noveltyBean.setCommentNum("");
                                        }
                                        //设置热门标识
                                        if (!freshInfoJSONObject.isNull("hotFlag")) {
                                            // hotFlag is converted from int to text, with "0" when
                                            // missing.
                                            noveltyBean.setHotTip(freshInfoJSONObject.getInt("hotFlag") + "");
                                        } else {
                                            noveltyBean.setHotTip("0");
                                        }

                                    }
                                    // Keeps only entries with at least one image bean. An entry
                                    // with fresh_img_list "[]", or with no fresh_img_list, is
                                    // dropped, while the page value and preferences from this
                                    // response stay stored.
                                    if (noveltyBean.getImageBeanList() != null && noveltyBean.getImageBeanList().size() > 0) {
                                        mList.add(noveltyBean);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read failure ends parsing before any entry is added; mList stays as the caller
            // passed it.
            e.printStackTrace();
        } catch (JSONException e) {
            // A JSON failure, such as a non-integer where getInt is used, ends the loop at that
            // entry; earlier entries stay in mList and later ones are not parsed.
            e.printStackTrace();
        } finally {
            // Runs on success and after either caught exception, so the body is closed on each of
            // those paths.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Parses the recommended-topics response with the same entry, image, tag and video rules as
     * parseAllTopicsResponse, including the image-list filter and the swallowing of IOException
     * and JSONException. It caches the page value under the "selected_topic" suffix and does not
     * write rewardTag or rewardTopicId, so those preferences keep whatever the last all-topics
     * parse stored.
     */
    private static void parseRecommendResponse(Response response, List<NoveltyTableBean> mList, String topicType, String content){
        try {
            //解析返回信息，遍历集合
            String responseData = response.body().string();
            // The body is read once into a string; everything below works on the JSON built from
            // it.
            JSONObject jsonObject = new JSONObject(responseData);
            if (!jsonObject.isNull("code")) {
                // Writes the same topicCode preference as the all-topics parser, so the stored
                // code reflects whichever of the two endpoints answered last.
                PreferenceUtils.putString2(ActivityTracker.getContext(), "topicCode", jsonObject.getString("code"));
                // Only the string "0" continues; any other code leaves mList empty.
                if ("0".equals(jsonObject.getString("code"))) {
                    if (!jsonObject.isNull("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if(!dataObject.isNull("page")){
                            String pageString = dataObject.getString("page");
                            // The "selected_topic" suffix keeps this page value apart from the
                            // all-topics one for the same type and content, for example
                            // "5catselected_topic" versus "5catall_topic".
                            CacheUtil.getInstance().put(topicType + content + "selected_topic", pageString);
                        }

                        // Goes straight from the page value to the entry list; no reward fields
                        // are read on this endpoint.
                        if (!dataObject.isNull("freshInfoList")) {
                            JSONArray freshInfoList = dataObject.getJSONArray("freshInfoList");
                            if (freshInfoList != null) {
                                for (int freshInfoListIndex = 0; freshInfoListIndex < freshInfoList.length(); freshInfoListIndex++) {
                                    JSONObject freshInfoJSONObject = freshInfoList.getJSONObject(freshInfoListIndex);
                                    //新建一个bean对象
                                    NoveltyTableBean noveltyBean = new NoveltyTableBean();
                                    if (freshInfoJSONObject != null) {
                                        //设置noveltyId
                                        if (!freshInfoJSONObject.isNull("fresh_id")) {
                                            // As in the other parser, the id must be set before
                                            // the images are parsed, because images and tags copy
                                            // it.
                                            noveltyBean.setNoveltyId(freshInfoJSONObject.getString("fresh_id"));
                                        } else {
                                            noveltyBean.setNoveltyId("");
                                        }
                                        //设置浏览数量
                                        if (!freshInfoJSONObject.isNull("viewNumber")) {
                                            noveltyBean.setViewNumber(freshInfoJSONObject.getInt("viewNumber") + "");
                                        } else {//没有浏览数量，默认为0
                                            noveltyBean.setViewNumber("0");
                                        }
                                        //Content
                                        if (!freshInfoJSONObject.isNull("fresh_content")) {
                                            noveltyBean.setFreshContent(freshInfoJSONObject.getString("fresh_content"));
                                        } else {
                                            noveltyBean.setFreshContent("");
                                        }
                                        //userId
                                        if (!freshInfoJSONObject.isNull("user_id")) {
                                            noveltyBean.setUserId(freshInfoJSONObject.getString("user_id"));
                                        } else {
                                            noveltyBean.setUserId("");
                                        }
                                        //userNickName
                                        if (!freshInfoJSONObject.isNull("user_nickname")) {
                                            noveltyBean.setUserNickName(freshInfoJSONObject.getString("user_nickname"));
                                        } else {
                                            noveltyBean.setUserNickName("");
                                        }
                                        //UserHeadUrl
                                        if (!freshInfoJSONObject.isNull("user_img_url")) {
                                            if (freshInfoJSONObject.getString("user_img_url") != null && freshInfoJSONObject.getString("user_img_url").length() > 0) {
                                                noveltyBean.setUserHeadUrl(freshInfoJSONObject.getString("user_img_url"));
                                            } else {
                                                noveltyBean.setUserHeadUrl("");
                                            }
                                        } else {
                                            noveltyBean.setUserHeadUrl("");
                                        }
                                        //userType
                                        if (!freshInfoJSONObject.isNull("user_type")) {
                                            noveltyBean.setUserType(freshInfoJSONObject.getInt("user_type") + "");
                                        } else {
                                            noveltyBean.setUserType("");
                                        }
                                        //remarkName
                                        if (!freshInfoJSONObject.isNull("remark_name")) {
                                            noveltyBean.setUserRemarkName(freshInfoJSONObject.getString("remark_name"));
                                        } else {
                                            noveltyBean.setUserRemarkName("");
                                        }
                                        //设置权限类型
                                        if (!freshInfoJSONObject.isNull("pri_type")) {
                                            noveltyBean.setPriType(freshInfoJSONObject.getInt("pri_type") + "");
                                        } else {
                                            noveltyBean.setPriType("");
                                        }
                                        //pri_user_ids
                                        if (!freshInfoJSONObject.isNull("pri_user_ids")) {
                                            noveltyBean.setPriUserIds(freshInfoJSONObject.getString("pri_user_ids"));
                                        } else {
                                            noveltyBean.setPriUserIds("");
                                        }
                                        //设置发布的类型
                                        if (!freshInfoJSONObject.isNull("type")) {
                                            noveltyBean.setPublishType(freshInfoJSONObject.getInt("type") + "");
                                        } else {
                                            noveltyBean.setPublishType("");
                                        }
                                        if (!freshInfoJSONObject.isNull("time")) {
                                            noveltyBean.setPublishTime(freshInfoJSONObject.getString("time"));
                                        } else {
                                            noveltyBean.setPublishTime("");
                                        }
                                        //设置内容的类型
                                        if (!freshInfoJSONObject.isNull("contentType")) {
                                            // Must stay ahead of the image parsing, because the
                                            // video branch below compares this value with "2".
                                            noveltyBean.setContentType(freshInfoJSONObject.getInt("contentType") + "");
                                        } else {//默认为-1
                                            noveltyBean.setContentType("-1");
                                        }
                                        //判断点赞标识
                                        if (!freshInfoJSONObject.isNull("praised")) {
                                            noveltyBean.setNoveltyFlag("" + freshInfoJSONObject.getInt("praised"));
                                        } else {//没有该字段，默认为空
                                            noveltyBean.setNoveltyFlag("");
                                        }
                                        if (!freshInfoJSONObject.isNull("isTopicRecommend")) {
                                            noveltyBean.setIsTopicRecommend(String.valueOf(freshInfoJSONObject.getInt("isTopicRecommend")));
                                        } else {//没有该字段，默认为0
                                            noveltyBean.setIsTopicRecommend("0");
                                        }
                                        //获取照片列表
                                        if (!freshInfoJSONObject.isNull("fresh_img_list")) {
                                            String imageList = freshInfoJSONObject.getString("fresh_img_list");
                                            // Text that is not a valid JSON array throws here and
                                            // ends the parse, keeping only earlier entries.
                                            JSONArray imageListJSONArray = new JSONArray(imageList);
                                            List<NoveltyImageBean> noveltyImageBeanList = new ArrayList();
                                            for (int imageIndex = 0; imageIndex < imageListJSONArray.length(); imageIndex++) {//遍历图片列表
                                                JSONObject imageJSONObject = imageListJSONArray.getJSONObject(imageIndex);
                                                if (imageJSONObject != null) {
                                                    //新建一个bean对象
                                                    NoveltyImageBean noveltyImageBean = new NoveltyImageBean();
                                                    noveltyImageBean.setId(null);
                                                    noveltyImageBean.setFreshId(noveltyBean.getNoveltyId());
                                                    // Copies the parent's bean type at this point, with
                                                    // the same ordering rule as the fresh id.
                                                    noveltyImageBean.setNoveltyBeanType(noveltyBean.getBeanType());
                                                    //图片的标识
                                                    if (!imageJSONObject.isNull("index")) {
                                                        noveltyImageBean.setImageTag(imageJSONObject.getInt("index"));
                                                    } else {
                                                        noveltyImageBean.setImageTag(0);
                                                    }
                                                    int imageHeight = 0;
                                                    //设置图片高度
                                                    if (!imageJSONObject.isNull("height")) {
                                                        // Truncating cast, so 720.6 becomes 720; tags of
                                                        // this image reuse the truncated value.
                                                        imageHeight = (int) imageJSONObject.getDouble("height");
                                                        noveltyImageBean.setImageHeight(imageHeight);
                                                    }
                                                    int imageWidth = 0;
                                                    //设置图片的宽度
                                                    if (!imageJSONObject.isNull("width")) {
                                                        imageWidth = (int) imageJSONObject.getDouble("width");
                                                        noveltyImageBean.setImageWidth(imageWidth);
                                                    }
                                                    //设置图片的Url
                                                    if (!imageJSONObject.isNull("imgName")) {
                                                        noveltyImageBean.setInternetImageUrl(imageJSONObject.getString("imgName"));
                                                    } else {
                                                        noveltyImageBean.setInternetImageUrl("");
                                                    }
                                                    //设置处理的照片类型
                                                    noveltyImageBean.setType("0");
                                                    noveltyImageBean.setLocalImageUrl("");
                                                    //获取标签列表
                                                    if (!imageJSONObject.isNull("labelList")) {
                                                        JSONArray tagListJSONArray = imageJSONObject.getJSONArray("labelList");
                                                        List<TagViewBean> tagViewBeanList = new ArrayList();
                                                        if (tagListJSONArray != null) {
                                                            for (int tagIndex = 0; tagIndex < tagListJSONArray.length(); tagIndex++) {
                                                                JSONObject tagJSONObject = tagListJSONArray.getJSONObject(tagIndex);
                                                                if (tagJSONObject != null) {
                                                                    //添加标签列表
                                                                    TagViewBean tagViewBean = new TagViewBean();
                                                                    tagViewBean.setId(null);
                                                                    tagViewBean.setFreshId(noveltyImageBean.getFreshId());
                                                                    tagViewBean.setNoveltyBeanType(noveltyImageBean.getNoveltyBeanType());
                                                                    // Replaced below by the tag's own pic_index, or 0
                                                                    // when that field is missing.
                                                                    tagViewBean.setPicIndex(noveltyImageBean.getImageTag());
                                                                    tagViewBean.setWidth(imageWidth);
                                                                    tagViewBean.setHeight(imageHeight);
                                                                    if (!tagJSONObject.isNull("id")) {
                                                                        tagViewBean.setTabId(tagJSONObject.getString("id"));
                                                                    } else {
                                                                        tagViewBean.setTabId("");
                                                                    }
                                                                    if (!tagJSONObject.isNull("content")) {
                                                                        tagViewBean.setTabMessage(tagJSONObject.getString("content"));
                                                                    } else {
                                                                        tagViewBean.setTabMessage("");
                                                                    }
                                                                    if (!tagJSONObject.isNull("pic_index")) {
                                                                        tagViewBean.setPicIndex(tagJSONObject.getInt("pic_index"));
                                                                    } else {
                                                                        tagViewBean.setPicIndex(0);
                                                                    }
                                                                    float x = 0;
                                                                    if (!tagJSONObject.isNull("x")) {
                                                                        x = (float) tagJSONObject.getDouble("x");
                                                                        tagViewBean.setXFloat(x);
                                                                    } else {
                                                                        tagViewBean.setXFloat(0);
                                                                    }
                                                                    float y = 0;
                                                                    if (!tagJSONObject.isNull("y")) {
                                                                        y = (float) tagJSONObject.getDouble("y");
                                                                        tagViewBean.setYFloat(y);
                                                                    } else {
                                                                        tagViewBean.setYFloat(0);
                                                                    }
                                                                    if (!tagJSONObject.isNull("direction")) {
                                                                        tagViewBean.setDirection(tagJSONObject.getInt("direction"));
                                                                    } else {
                                                                        tagViewBean.setDirection(0);
                                                                    }
                                                                    tagViewBeanList.add(tagViewBean);
                                                                }
                                                            }
                                                        }

                                                        //添加视频
                                                        if ("2".equals(noveltyBean.getContentType())) {//视频
                                                            // Same rule as in the all-topics parser: only for
                                                            // contentType "2" and only inside the labelList
                                                            // branch, appended after the label tags.
                                                            TagViewBean tagViewBean = new TagViewBean();
                                                            tagViewBean.setId(null);
                                                            tagViewBean.setFreshId(noveltyImageBean.getFreshId());
                                                            tagViewBean.setNoveltyBeanType(noveltyImageBean.getNoveltyBeanType());
                                                            tagViewBean.setPicIndex(noveltyImageBean.getImageTag());
                                                            tagViewBean.setWidth(imageWidth);
                                                            tagViewBean.setHeight(imageHeight);
                                                            //设置视频url
                                                            if (!imageJSONObject.isNull("video")) {
                                                                tagViewBean.setTabMessage(imageJSONObject.getString("video"));
                                                            }
                                                            if (!imageJSONObject.isNull("videoHeight")) {
                                                                tagViewBean.setHeight((int) imageJSONObject.getDouble("videoHeight"));
                                                            }
                                                            if (!imageJSONObject.isNull("videoWidth")) {
                                                                tagViewBean.setWidth((int) imageJSONObject.getDouble("videoWidth"));
                                                            }
                                                            if (!imageJSONObject.isNull("duration")) {
                                                                // The duration is stored in direction, as in the
                                                                // all-topics parser.
                                                                tagViewBean.setDirection(imageJSONObject.getInt("duration"));
                                                            }
                                                            tagViewBeanList.add(tagViewBean);
                                                        }
                                                        noveltyImageBean.setTagViewBeanList(tagViewBeanList);

                                                    } else {
                                                        noveltyImageBean.setTagViewBeanList(null);
                                                    }
                                                    noveltyImageBeanList.add(noveltyImageBean);
                                                }
                                            }
                                            noveltyBean.setImageBeanList(noveltyImageBeanList);
                                        } else {
                                            noveltyBean.setImageBeanList(null);
                                        }
                                        //设置点赞的数量
                                        if (!freshInfoJSONObject.isNull("praise_num")) {
                                            noveltyBean.setFabulousNum(freshInfoJSONObject.getInt("praise_num") + "");
                                        } else {
                                            noveltyBean.setFabulousNum("");
                                        }
                                        //设置评论数量
                                        if (!freshInfoJSONObject.isNull("comment_num")) {
                                            noveltyBean.setCommentNum(freshInfoJSONObject.getInt("comment_num") + "");
                                        } else {
                                            noveltyBean.setCommentNum("");
                                        }
                                        //设置热门标识
                                        if (!freshInfoJSONObject.isNull("hotFlag")) {
                                            noveltyBean.setHotTip(freshInfoJSONObject.getInt("hotFlag") + "");
                                        } else {
                                            noveltyBean.setHotTip("0");
                                        }

                                    }
                                    // Entries without at least one image bean are dropped; the
                                    // topicCode preference and page cache from this response
                                    // remain stored.
                                    if (noveltyBean.getImageBeanList() != null && noveltyBean.getImageBeanList().size() > 0) {
                                        mList.add(noveltyBean);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read failure leaves mList as the caller passed it.
            e.printStackTrace();
        } catch (JSONException e) {
            // Entries added before the failing one stay in mList; later entries are not parsed.
            e.printStackTrace();
        } finally {
            // Closes the body on success and after either caught exception.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Returns a new list holding the repository's entries for topicType, in the repository's
     * order. A null or empty repository result yields an empty list, never null, so callers can
     * iterate without checks. The beans themselves are the repository's objects, not copies.
     */
    private static List<NoveltyTableBean> queryCachedTopics(String topicType){
        List<NoveltyTableBean> tempList = new ArrayList<>();
        //查询数据库中缓存的数据
        List<NoveltyTableBean> dataList = NoveltyRepository.getInstance().loadNoveltyListWithImages(topicType);
        // The early return hands back the empty list created above.
        if(dataList == null || dataList.size() <= 0){
            return tempList;
        }
        // Copies references one by one, so adding to or removing from the returned list does not
        // change dataList.
        for(NoveltyTableBean data : dataList){
            tempList.add(data);
        }
        // Holds the same elements as dataList in the same order.
        return tempList;
    }
}
