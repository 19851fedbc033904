/*
 * Fetches news, feed, city, collection, track and comment data over HTTP and turns each JSON reply
 * into the app's bean objects. Each method that goes to the network builds its parameters with
 * RequestConfig.ParamsBuilder and calls ApiClient.executeHttp with a service key and a path. When
 * a Response comes back, most of these methods hand it to a private parse method that fills a list
 * or bean the caller already created; addCollection reads its reply inline. Most parsers fill data
 * only when the reply's code is "0". The track-detail parser instead reads whatever data it finds
 * and broadcasts a removal notice for codes 8101 and 8102. Parsing also leaves state elsewhere:
 * paging values in CacheUtil, a fresh count in PreferenceUtils, the sorted news list in
 * SeminarRepository, result codes sent to ResultCodeNotifier, and a token in the static
 * RequestConfig.accessToken.
 */
package com.velrivex.youyu.api;

import android.content.Intent;

import com.velrivex.youyu.bean.CardInfo;
import com.velrivex.youyu.bean.FreshTopicBean;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.data.dao.SeminarRepository;
import com.velrivex.youyu.lib.data.table.BannerDataBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields of its own, so every call is independent here. The state
 * that does carry over between calls lives in RequestConfig, CacheUtil, PreferenceUtils and
 * SeminarRepository.
 */
public class ContentApi {
    /**
     * 加载新闻列表
     *
     * @param cityId 城市id
     */
    public static List<BannerDataBean> loadNewsList(String cityId) {
        // Created before the request so that callers always get a list back. A failed request, a
        // bad reply or a non-zero code yields an empty list, never null.
        List<BannerDataBean> dataList = new ArrayList<BannerDataBean>();
        // Only cityId is sent. The entries of the reply's news_list become BannerDataBean objects
        // through parseNewsList.
        Response response = ApiClient.executeHttp("SeminarDataManager_Internet", "/api/1.3/subject/newsList",
                new RequestConfig.ParamsBuilder()
                        .addParam("cityId", cityId)
                        .build());
        // A null Response skips both parsing and sorting. The list then stays empty, so the
        // repository save below is skipped too.
        if (null != response) {
            // Appends entries in the order the server sent them. If a JSON error stops parsing
            // partway, the entries added before the error stay in the list and are still sorted
            // and saved.
            parseNewsList(response, dataList);
            //升序排列
            Collections.sort(dataList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // The comparator is raw, so it receives Object arguments. parseNewsList adds
                    // only BannerDataBean objects, which lets these casts succeed.
                    return compareOrder((BannerDataBean) o1, (BannerDataBean) o2);
                }

                // Compares the indexes as parsed ints, not as text, and returns 1, 0 or -1. For
                // example, "10" against "9" gives 1, whereas comparing the strings would put "10"
                // first. Every index must parse as an integer. parseInt throws
                // NumberFormatException otherwise, and nothing in loadNewsList catches it.
                public int compareOrder(BannerDataBean result1, BannerDataBean result2) {
                    return Integer.parseInt(result1.getIndex()) > Integer.parseInt(result2.getIndex()) ? 1 :
                            Integer.parseInt(result1.getIndex()) == Integer.parseInt(result2.getIndex()) ? 0 : -1;
                }
            });
        }
        // saveNewsList is called only with a non-empty list. A failed or empty fetch therefore
        // never hands an empty list to the repository.
        if (dataList.size() > 0) {
            SeminarRepository.getInstance().saveNewsList(dataList);
        }
        return dataList;
    }

    /**
     * 解析新闻列表
     */
    private static void parseNewsList(Response response, List<BannerDataBean> dataList) {
        // Catches IOException from reading the body and JSONException from parsing, and prints
        // both. The list keeps whatever was appended before the failure.
        try {
            // ResponseBody.string() reads the whole body and can be consumed only once. The text
            // is kept in result for the JSON parse.
            String result = response.body().string();
            JSONObject object = new JSONObject(result);
            // The code is compared as text. getString turns a numeric 0 into "0", so both the
            // string and the number form pass. Any other code adds nothing and sends no notice.
            // The city, collection, track and comment parsers, by contrast, report their code
            // through ResultCodeNotifier.
            if (!object.isNull("code") && "0".equals(object.getString("code"))) {
                //成功
                if (!object.isNull("data")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    if (!dataObject.isNull("news_list")) {
                        JSONArray listArray = dataObject.getJSONArray("news_list");
                        // An empty news_list adds nothing, and the list stays empty.
                        if (listArray != null && listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject forObject = listArray.getJSONObject(i);
                                BannerDataBean bannerDataBean = new BannerDataBean();
                                // The id is left null on purpose; no field of the reply feeds it.
                                bannerDataBean.setId(null);
                                if (!forObject.isNull("content")) {
                                    //新闻内容
                                    bannerDataBean.setContent(forObject.getString("content"));
                                } else {
                                    // An absent field or a JSON null becomes an empty string, so
                                    // the setters never receive null from this parser.
                                    bannerDataBean.setContent("");
                                }
                                if (!forObject.isNull("imgUrl")) {
                                    //新闻图片
                                    bannerDataBean.setImageUrl(forObject.getString("imgUrl"));
                                } else {
                                    bannerDataBean.setImageUrl("");
                                }
                                if (!forObject.isNull("index")) {
                                    bannerDataBean.setIndex(forObject.getString("index"));
                                } else {
                                    // Defaults to "0" so that the comparator in loadNewsList can
                                    // always parse it. An entry without an index therefore sorts
                                    // together with any entries whose index is 0.
                                    bannerDataBean.setIndex("0");
                                }
                                // skipWay is stored as linkUrl and androidData as routeJson, both
                                // as raw strings that are not parsed further here.
                                if (!forObject.isNull("skipWay")) {
                                    //跳转方式
                                    bannerDataBean.setLinkUrl(forObject.getString("skipWay"));
                                } else {
                                    bannerDataBean.setLinkUrl("");
                                }
                                if (!forObject.isNull("androidData")) {
                                    //跳转字段
                                    bannerDataBean.setRouteJson(forObject.getString("androidData"));
                                } else {
                                    bannerDataBean.setRouteJson("");
                                }
                                dataList.add(bannerDataBean);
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
            // Closes the body in the finally block, so it is closed on success, on a non-zero code
            // and after a caught exception.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * 加载缓存下来的新闻列表
     */
    public static List<BannerDataBean> getCachedNewsList() {
        // Makes no network call and returns whatever SeminarRepository.getNewsList gives. That
        // repository is fed by loadNewsList, and only with non-empty, index-sorted lists.
        return SeminarRepository.getInstance().getNewsList();
    }

    /**
     * 拉取热门页面数据
     *
     * @param id           碎片id最大
     * @param content      碎片内容最大
     * @param num          多少张碎片
     * @param interestList 页码
     */
    public static List<NoveltyTableBean> loadHotFreshList(String id, String content, int num, String interestList) {
        // Returned as is when the request fails, so an unreachable server gives an empty list
        // rather than null.
        List<NoveltyTableBean> dataList = new ArrayList<NoveltyTableBean>();
        // num is sent as its decimal text, so 20 becomes "20", and interestList is sent under the
        // name page. id and content are passed on to the parser as well, which uses them to build
        // its cache key.
        Response response = ApiClient.executeHttp("SeminarDataManager_Internet",
                "/api/1.0/subject/getHotFreshListWithHotLabel",
                new RequestConfig.ParamsBuilder()
                        .addParam("id", id)
                        .addParam("content", content)
                        .addParam("num", "" + num)
                        .addParam("page", interestList)
                        .build());
        // A null Response means no parse and no cache or preference update, so the cursor stored
        // by an earlier call stays as it was.
        if (null != response) {
            parseHotFreshList(response, dataList, id, content);
        }
        return dataList;
    }

    /**
     * 解析单页热门数据
     *
     * @param response
     * @param dataList
     * @param id
     * @param content
     */
    private static void parseHotFreshList(Response response, List<NoveltyTableBean> dataList, String id, String content) {
        // IOException and JSONException are caught and printed. Items added before the failure
        // remain in dataList, and cache or preference writes made before it are not undone.
        try {
            String result = response.body().string();
            JSONObject object = new JSONObject(result);
            // Only the code "0" lets parsing continue. Any other code leaves the list empty and
            // stores no page or fresh count.
            if (!object.isNull("code") && "0".equals(object.getString("code"))) {
                //成功
                if (!object.isNull("data")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    if (!dataObject.isNull("page")) {
                        // Stores the returned page number as text under a key joined from id,
                        // content and the suffix hot_tag. For example, id "12", content "abc" and
                        // page 3 store "3" under "12abchot_tag". parseNewFreshList uses the suffix
                        // new_tag, so the two cursors for the same id and content never overwrite
                        // each other.
                        CacheUtil.getInstance().put(id + content + "hot_tag", dataObject.getInt("page") + "");
                    }
                    // parseNewFreshList writes to the same freshNum preference key, so whichever
                    // of the two parses last decides the stored value.
                    if (!dataObject.isNull("freshCount")) {
                        //此处用户新碎片的个数
                        PreferenceUtils.putInt2(ActivityTracker.getContext(), "freshNum", dataObject.getInt("freshCount"));
                    }
                    if (!dataObject.isNull("freshList")) {
                        //列表
                        JSONArray list = dataObject.getJSONArray("freshList");
                        if (null != list) {
                            // Each array element becomes one NoveltyTableBean. A JSONException in
                            // any element ends the loop, and the elements after it are lost.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject fObject = list.getJSONObject(i);
                                // Every bean from this reply gets beanType "0" and sendState "0".
                                // The image and tag beans below copy the beanType from it.
                                NoveltyTableBean bean = new NoveltyTableBean();
                                bean.setId(null);
                                //当前类型
                                bean.setBeanType("0");
                                //发送状态
                                bean.setSendState("0");
                                if (null != fObject) {
                                    // fresh_id has to be set before the image list is built,
                                    // because each image bean copies getNoveltyId() as its
                                    // freshId.
                                    if (!fObject.isNull("fresh_id")) {
                                        bean.setNoveltyId(fObject.getString("fresh_id"));
                                    } else {
                                        bean.setNoveltyId("");
                                    }
                                    if (!fObject.isNull("user_id")) {
                                        bean.setUserId(fObject.getString("user_id"));
                                    } else {
                                        bean.setUserId("");
                                    }
                                    if (!fObject.isNull("user_nickname")) {
                                        bean.setUserNickName(fObject.getString("user_nickname"));
                                    } else {
                                        bean.setUserNickName("");
                                    }
                                    // An absent value, a JSON null and an empty string all end up
                                    // as an empty head URL, so callers need to test only for "".
                                    if (!fObject.isNull("user_img_url")) {
                                        String headUrl = fObject.getString("user_img_url");
                                        if(headUrl != null && headUrl.length() > 0){
                                            bean.setUserHeadUrl(fObject.getString("user_img_url"));
                                        }else{
                                            bean.setUserHeadUrl("");
                                        }
                                    } else {
                                        bean.setUserHeadUrl("");
                                    }
                                    // Numeric fields are read with getInt and turned into text, so
                                    // user_type 2 becomes "2". An absent user_type defaults to
                                    // "0", while pri_type and type default to "".
                                    if (!fObject.isNull("user_type")) {//用户类型
                                        bean.setUserType(fObject.getInt("user_type") + "");
                                    } else {
                                        bean.setUserType("0");
                                    }
                                    if (!fObject.isNull("remark_name")) {//备注
                                        bean.setUserRemarkName(fObject.getString("remark_name"));
                                    } else {
                                        bean.setUserRemarkName("");
                                    }
                                    if (!fObject.isNull("pri_type")) {//权限
                                        bean.setPriType(fObject.getInt("pri_type") + "");
                                    } else {
                                        bean.setPriType("");
                                    }
                                    if (!fObject.isNull("pri_user_ids")) {//部分可见的ids
                                        bean.setPriUserIds(fObject.getString("pri_user_ids"));
                                    } else {
                                        bean.setPriUserIds("");
                                    }
                                    if (!fObject.isNull("type")) {
                                        bean.setPublishType(fObject.getInt("type") + "");
                                    } else {
                                        bean.setPublishType("");
                                    }
                                    if (!fObject.isNull("time")) {
                                        bean.setPublishTime(fObject.getString("time"));
                                    } else {
                                        bean.setPublishTime("");
                                    }
                                    if (!fObject.isNull("fresh_content")) {
                                        bean.setPublishMessage(fObject.getString("fresh_content"));
                                    } else {
                                        bean.setPublishMessage("");
                                    }
                                    // An absent contentType becomes "-1" rather than an empty
                                    // string.
                                    if (!fObject.isNull("contentType")) {
                                        bean.setContentType(fObject.getInt("contentType") + "");
                                    } else {
                                        bean.setContentType("-1");
                                    }
                                    // praised is stored as noveltyFlag, as text such as "1", or as
                                    // "" when it is absent.
                                    if (!fObject.isNull("praised")) {
                                        bean.setNoveltyFlag(fObject.getInt("praised") + "");
                                    } else {
                                        bean.setNoveltyFlag("");
                                    }
                                    // The image list is read as text and parsed again as an array.
                                    // This handles both a string that holds array JSON and a real
                                    // JSON array, because getString returns an array's JSON text.
                                    // A value that is not array JSON throws JSONException and ends
                                    // the whole parse.
                                    if (!fObject.isNull("fresh_img_list")) {//图片列表
                                        String imageIds = fObject.getString("fresh_img_list");
                                        JSONArray array = new JSONArray(imageIds);
                                        List<NoveltyImageBean> imageBeanList = new ArrayList<NoveltyImageBean>();
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject iObject = array.getJSONObject(j);
                                            if (null != iObject) {
                                                NoveltyImageBean imageBean = new NoveltyImageBean();
                                                imageBean.setId(null);
                                                // Each image is linked back to its item through
                                                // freshId and noveltyBeanType, both copied from the
                                                // item bean filled above.
                                                imageBean.setFreshId(bean.getNoveltyId());
                                                imageBean.setNoveltyBeanType(bean.getBeanType());
                                                // An absent index makes the image's tag 0.
                                                if (!iObject.isNull("index")) {
                                                    imageBean.setImageTag(iObject.getInt("index"));
                                                } else {
                                                    imageBean.setImageTag(0);
                                                }
                                                if (!iObject.isNull("imgName")) {
                                                    imageBean.setInternetImageUrl(iObject.getString("imgName"));
                                                } else {
                                                    imageBean.setInternetImageUrl("");
                                                }
                                                // Height and width are read as doubles and
                                                // truncated, so 720.9 becomes 720. When either is
                                                // absent, its setter is skipped and the local value
                                                // stays 0; the label tags below then receive that 0.
                                                int height = 0;
                                                if (!iObject.isNull("height")) {
                                                    height = (int) iObject.getDouble("height");
                                                    imageBean.setImageHeight(height);
                                                }
                                                int width = 0;
                                                if (!iObject.isNull("width")) {
                                                    width = (int) iObject.getDouble("width");
                                                    imageBean.setImageWidth(width);
                                                }
                                                // Every parsed image gets type "0" and an empty
                                                // local URL.
                                                imageBean.setType("0");
                                                imageBean.setLocalImageUrl("");
                                                // An absent labelList leaves the image's tag list
                                                // null, while an empty labelList gives an empty
                                                // list. Code that reads tags must handle both.
                                                if (!iObject.isNull("labelList")) {
                                                    JSONArray tempArray = iObject.getJSONArray("labelList");
                                                    List<TagViewBean> tempList = new ArrayList<TagViewBean>();
                                                    if (null != tempArray) {
                                                        for (int k = 0; k < tempArray.length(); k++) {
                                                            JSONObject tempObject = tempArray.getJSONObject(k);
                                                            if (null != tempObject) {
                                                                // Each label tag copies the image's freshId,
                                                                // beanType and truncated width and height, so it can
                                                                // be tied back to its image and drawn at the image's
                                                                // size.
                                                                TagViewBean bean1 = new TagViewBean();
                                                                bean1.setId(null);
                                                                bean1.setFreshId(imageBean.getFreshId());
                                                                bean1.setNoveltyBeanType(imageBean.getNoveltyBeanType());
                                                                bean1.setPicIndex(imageBean.getImageTag());
                                                                bean1.setWidth(width);
                                                                bean1.setHeight(height);
                                                                if (!tempObject.isNull("id")) {
                                                                    bean1.setTabId(tempObject.getString("id"));
                                                                } else {
                                                                    bean1.setTabId("");
                                                                }
                                                                if (!tempObject.isNull("content")) {
                                                                    bean1.setTabMessage(tempObject.getString("content"));
                                                                } else {
                                                                    bean1.setTabMessage("");
                                                                }
                                                                // The final picIndex is always pic_index from the
                                                                // label, or 0 when that is absent.
                                                                if (!tempObject.isNull("pic_index")) {
                                                                    bean1.setPicIndex(tempObject.getInt("pic_index"));
                                                                } else {
                                                                    bean1.setPicIndex(0);
                                                                }
                                                                // x and y are narrowed from double to float and
                                                                // default to 0.0f. direction defaults to 0.
                                                                if (!tempObject.isNull("x")) {
                                                                    bean1.setXFloat((float) tempObject.getDouble("x"));
                                                                } else {
                                                                    bean1.setXFloat(0.0f);
                                                                }
                                                                if (!tempObject.isNull("y")) {
                                                                    bean1.setYFloat((float) tempObject.getDouble("y"));
                                                                } else {
                                                                    bean1.setYFloat(0.0f);
                                                                }
                                                                if (!tempObject.isNull("direction")) {
                                                                    bean1.setDirection(tempObject.getInt("direction"));
                                                                } else {
                                                                    bean1.setDirection(0);
                                                                }
                                                                tempList.add(bean1);
                                                            }
                                                        }
                                                    }
                                                    imageBean.setTagViewBeanList(tempList);
                                                } else {
                                                    imageBean.setTagViewBeanList(null);
                                                }
                                                imageBeanList.add(imageBean);
                                            }
                                        }
                                        // An empty fresh_img_list still sets an empty image list
                                        // here. The check at the end of the loop then drops that
                                        // item.
                                        bean.setImageBeanList(imageBeanList);
                                    } else {
                                        bean.setImageBeanList(null);
                                    }
                                    // praise_num and comment_num become text, such as "7", or ""
                                    // when absent. hotFlag defaults to "0".
                                    if (!fObject.isNull("praise_num")) {
                                        bean.setFabulousNum(fObject.getInt("praise_num") + "");
                                    } else {
                                        bean.setFabulousNum("");
                                    }
                                    if (!fObject.isNull("comment_num")) {
                                        bean.setCommentNum(fObject.getInt("comment_num") + "");
                                    } else {
                                        bean.setCommentNum("");
                                    }
                                    if (!fObject.isNull("hotFlag")) {
                                        bean.setHotTip(fObject.getInt("hotFlag") + "");
                                    } else {
                                        bean.setHotTip("0");
                                    }
                                }
                                // Only items with at least one image are kept. For example, a
                                // freshList of three items where one lacks fresh_img_list returns
                                // two beans.
                                if (bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0) {
                                    dataList.add(bean);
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
     * 解析更新列表
     *
     * @param response
     * @param dataList
     * @param id
     * @param content
     */
    private static void parseNewFreshList(Response response, List<NoveltyTableBean> dataList, String id, String content) {
        // Same error handling as parseHotFreshList: failures are printed, and earlier items and
        // stored values are kept.
        try {
            String result = response.body().string();
            JSONObject object = new JSONObject(result);
            // Anything other than code "0" adds nothing and stores neither a time nor a fresh
            // count.
            if (!object.isNull("code") && "0".equals(object.getString("code"))) {
                //成功
                if (!object.isNull("data")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    if (!dataObject.isNull("time")) {
                        // Stores the reply's time as a string under id + content + "new_tag". For
                        // example, id "12" and content "abc" use the key "12abcnew_tag". Unlike
                        // the hot cursor, the value is taken with getString rather than getInt.
                        CacheUtil.getInstance().put(id + content + "new_tag", dataObject.getString("time"));
                    }
                    // Writes to the same freshNum key as parseHotFreshList.
                    if (!dataObject.isNull("freshCount")) {
                        //此处用户新碎片的个数
                        PreferenceUtils.putInt2(ActivityTracker.getContext(), "freshNum", dataObject.getInt("freshCount"));
                    }
                    if (!dataObject.isNull("freshList")) {
                        JSONArray list = dataObject.getJSONArray("freshList");
                        if (null != list) {
                            // Each element is handled exactly as in parseHotFreshList: the same
                            // field defaults, the same beanType and sendState of "0", and the same
                            // image and label parsing.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject fObject = list.getJSONObject(i);
                                NoveltyTableBean bean = new NoveltyTableBean();
                                bean.setId(null);
                                //当前类型
                                bean.setBeanType("0");
                                //发送状态
                                bean.setSendState("0");
                                if (null != fObject) {
                                    if (!fObject.isNull("fresh_id")) {
                                        // Must come before the image list, because image and tag
                                        // beans copy this id as their freshId.
                                        bean.setNoveltyId(fObject.getString("fresh_id"));
                                    } else {
                                        bean.setNoveltyId("");
                                    }
                                    if (!fObject.isNull("user_id")) {
                                        bean.setUserId(fObject.getString("user_id"));
                                    } else {
                                        bean.setUserId("");
                                    }
                                    if (!fObject.isNull("user_nickname")) {
                                        bean.setUserNickName(fObject.getString("user_nickname"));
                                    } else {
                                        bean.setUserNickName("");
                                    }
                                    if (!fObject.isNull("user_img_url")) {
                                        String headUrl = fObject.getString("user_img_url");
                                        if(headUrl != null && headUrl.length() > 0){
                                            bean.setUserHeadUrl(fObject.getString("user_img_url"));
                                        }else{
                                            bean.setUserHeadUrl("");
                                        }
                                    } else {
                                        bean.setUserHeadUrl("");
                                    }
                                    if (!fObject.isNull("user_type")) {//用户类型
                                        bean.setUserType(fObject.getInt("user_type") + "");
                                    } else {
                                        bean.setUserType("0");
                                    }
                                    if (!fObject.isNull("remark_name")) {//备注
                                        bean.setUserRemarkName(fObject.getString("remark_name"));
                                    } else {
                                        bean.setUserRemarkName("");
                                    }
                                    if (!fObject.isNull("pri_type")) {//权限
                                        bean.setPriType(fObject.getInt("pri_type") + "");
                                    } else {
                                        bean.setPriType("");
                                    }
                                    if (!fObject.isNull("pri_user_ids")) {//部分可见的ids
                                        bean.setPriUserIds(fObject.getString("pri_user_ids"));
                                    } else {
                                        bean.setPriUserIds("");
                                    }
                                    if (!fObject.isNull("type")) {
                                        bean.setPublishType(fObject.getInt("type") + "");
                                    } else {
                                        bean.setPublishType("");
                                    }
                                    if (!fObject.isNull("time")) {
                                        bean.setPublishTime(fObject.getString("time"));
                                    } else {
                                        bean.setPublishTime("");
                                    }
                                    if (!fObject.isNull("fresh_content")) {
                                        bean.setPublishMessage(fObject.getString("fresh_content"));
                                    } else {
                                        bean.setPublishMessage("");
                                    }
                                    // contentType again defaults to "-1" when absent, matching the
                                    // hot feed.
                                    if (!fObject.isNull("contentType")) {
                                        bean.setContentType(fObject.getInt("contentType") + "");
                                    } else {
                                        bean.setContentType("-1");
                                    }
                                    if (!fObject.isNull("praised")) {
                                        bean.setNoveltyFlag(fObject.getInt("praised") + "");
                                    } else {
                                        bean.setNoveltyFlag("");
                                    }
                                    // The value is re-parsed from text, so a string holding array
                                    // JSON and a real array are both accepted.
                                    if (!fObject.isNull("fresh_img_list")) {
                                        String imageIds = fObject.getString("fresh_img_list");
                                        JSONArray array = new JSONArray(imageIds);
                                        List<NoveltyImageBean> imageBeanList = new ArrayList<NoveltyImageBean>();
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject iObject = array.getJSONObject(j);
                                            if (null != iObject) {
                                                NoveltyImageBean imageBean = new NoveltyImageBean();
                                                imageBean.setId(null);
                                                imageBean.setFreshId(bean.getNoveltyId());
                                                imageBean.setNoveltyBeanType(bean.getBeanType());
                                                if (!iObject.isNull("index")) {
                                                    imageBean.setImageTag(iObject.getInt("index"));
                                                } else {
                                                    imageBean.setImageTag(0);
                                                }
                                                if (!iObject.isNull("imgName")) {
                                                    imageBean.setInternetImageUrl(iObject.getString("imgName"));
                                                } else {
                                                    imageBean.setInternetImageUrl("");
                                                }
                                                // Truncated dimensions, with 0 when absent, are
                                                // carried into every label tag of this image.
                                                int height = 0;
                                                if (!iObject.isNull("height")) {
                                                    height = (int) iObject.getDouble("height");
                                                    imageBean.setImageHeight(height);
                                                }
                                                int width = 0;
                                                if (!iObject.isNull("width")) {
                                                    width = (int) iObject.getDouble("width");
                                                    imageBean.setImageWidth(width);
                                                }
                                                imageBean.setType("0");
                                                imageBean.setLocalImageUrl("");
                                                // An absent labelList gives a null tag list, and an
                                                // empty one gives an empty list.
                                                if (!iObject.isNull("labelList")) {
                                                    JSONArray tempArray = iObject.getJSONArray("labelList");
                                                    List<TagViewBean> tempList = new ArrayList<TagViewBean>();
                                                    if (null != tempArray) {
                                                        for (int k = 0; k < tempArray.length(); k++) {
                                                            JSONObject tempObject = tempArray.getJSONObject(k);
                                                            if (null != tempObject) {
                                                                TagViewBean tagViewBean = new TagViewBean();
                                                                tagViewBean.setId(null);
                                                                tagViewBean.setFreshId(imageBean.getFreshId());
                                                                tagViewBean.setNoveltyBeanType(imageBean.getNoveltyBeanType());
                                                                tagViewBean.setPicIndex(imageBean.getImageTag());
                                                                tagViewBean.setWidth(width);
                                                                tagViewBean.setHeight(height);
                                                                if (!tempObject.isNull("id")) {
                                                                    tagViewBean.setTabId(tempObject.getString("id"));
                                                                } else {
                                                                    tagViewBean.setTabId("");
                                                                }
                                                                if (!tempObject.isNull("content")) {
                                                                    tagViewBean.setTabMessage(tempObject.getString("content"));
                                                                } else {
                                                                    tagViewBean.setTabMessage("");
                                                                }
                                                                // The final picIndex is the label's pic_index, or 0
                                                                // when that is absent.
                                                                if (!tempObject.isNull("pic_index")) {
                                                                    tagViewBean.setPicIndex(tempObject.getInt("pic_index"));
                                                                } else {
                                                                    tagViewBean.setPicIndex(0);
                                                                }
                                                                if (!tempObject.isNull("x")) {
                                                                    tagViewBean.setXFloat((float) tempObject.getDouble("x"));
                                                                } else {
                                                                    tagViewBean.setXFloat(0.0f);
                                                                }
                                                                if (!tempObject.isNull("y")) {
                                                                    tagViewBean.setYFloat((float) tempObject.getDouble("y"));
                                                                } else {
                                                                    tagViewBean.setYFloat(0.0f);
                                                                }
                                                                if (!tempObject.isNull("direction")) {
                                                                    tagViewBean.setDirection(tempObject.getInt("direction"));
                                                                } else {
                                                                    tagViewBean.setDirection(0);
                                                                }

                                                                tempList.add(tagViewBean);
                                                            }
                                                        }
                                                    }
                                                    imageBean.setTagViewBeanList(tempList);
                                                } else {
                                                    imageBean.setTagViewBeanList(null);
                                                }
                                                imageBeanList.add(imageBean);
                                            }
                                        }
                                        bean.setImageBeanList(imageBeanList);
                                    } else {
                                        bean.setImageBeanList(null);
                                    }
                                    if (!fObject.isNull("praise_num")) {
                                        bean.setFabulousNum(fObject.getInt("praise_num") + "");
                                    } else {
                                        bean.setFabulousNum("");
                                    }
                                    if (!fObject.isNull("comment_num")) {
                                        bean.setCommentNum(fObject.getInt("comment_num") + "");
                                    } else {
                                        bean.setCommentNum("");
                                    }
                                    if (!fObject.isNull("hotFlag")) {
                                        bean.setHotTip(fObject.getInt("hotFlag") + "");
                                    } else {
                                        bean.setHotTip("0");
                                    }
                                }
                                // Items without at least one image are dropped, the same as in the
                                // hot feed.
                                if (bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0) {
                                    dataList.add(bean);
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
     * 拉取最新页面数据
     *
     * @param id           碎片id最大
     * @param content      碎片内容最大
     * @param num          多少张碎片
     * @param interestList 时间
     */
    public static List<NoveltyTableBean> loadNewFreshList(String id, String content, int num, String interestList) {
        // An empty list comes back when the request fails or the reply cannot be used.
        List<NoveltyTableBean> dataList = new ArrayList<NoveltyTableBean>();
        // Unlike loadHotFreshList, the paging value interestList goes out under the name time
        // rather than page.
        Response response = ApiClient.executeHttp("SeminarDataManager_Internet",
                "/api/1.0/subject/getNewFreshWithHotLabel",
                new RequestConfig.ParamsBuilder()
                        .addParam("id", id)
                        .addParam("content", content)
                        .addParam("num", "" + num)
                        .addParam("time", interestList)
                        .build());
        if (null != response) {
            parseNewFreshList(response, dataList, id, content);
        }
        return dataList;
    }

    /**
     * 拉取城市列表
     */
    public static List<FreshTopicBean> loadCityList() {
        // Sends no parameters of its own.
        Response response = ApiClient.executeHttp("SeminarDataManager_Internet", "/api/1.1/locationArea/getCityList",
                new RequestConfig.ParamsBuilder()
                        .build());
        // Returned empty when there is no Response or the reply is unusable.
        List<FreshTopicBean> dataList = new ArrayList<FreshTopicBean>();
        if (null != response) {
            parseCityList(response, dataList);
        }
        return dataList;
    }

    /**
     * 解析城市列表
     *
     * @param response
     * @param dataList
     */
    private static void parseCityList(Response response, List<FreshTopicBean> dataList) {
        // The body is read into result and closed before any JSON work starts. Parsing then works
        // only on the String. An IOException leaves result null.
        String result = null;
        try {
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            response.body().close();
        }
        // JSON parsing happens only when AppUtil.allNotEmpty accepts result.
        if (AppUtil.allNotEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("code")) {
                    String code = object.getString("code");
                    // Every code, including "0", is sent to ResultCodeNotifier before the check
                    // below, so error codes still reach it even though they produce no cities.
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                    if ("0".equals(code)) {
                        if (!object.isNull("data")) {
                            JSONObject de = object.getJSONObject("data");
                            if (null != de) {
                                if (!de.isNull("cityList")) {
                                    JSONArray cityArray = de.getJSONArray("cityList");
                                    // An empty cityList adds nothing.
                                    if (null != cityArray && cityArray.length() > 0) {
                                        for (int i = 0; i < cityArray.length(); i++) {
                                            JSONObject city = (JSONObject) cityArray.get(i);
                                            // The bean is added after the null check whatever that
                                            // check's result, so each array slot yields one bean.
                                            // City fields are stored under FreshTopicBean's own
                                            // setters: id as title, parentId as content, areaName
                                            // as imageUrl, areaSort as status, areaType as time,
                                            // deputyTitle as tag and coverImg as subtitle.
                                            FreshTopicBean bean = new FreshTopicBean();
                                            if (null != city) {
                                                //唯一标识
                                                if (!city.isNull("id")) {
                                                    bean.setTitle(city.getString("id"));
                                                } else {
                                                    bean.setTitle("");
                                                }
                                                //父类id
                                                if (!city.isNull("parentId")) {
                                                    bean.setContent(city.getString("parentId"));
                                                } else {
                                                    bean.setContent("");
                                                }
                                                //区域名字
                                                if (!city.isNull("areaName")) {
                                                    bean.setImageUrl(city.getString("areaName"));
                                                } else {
                                                    bean.setImageUrl("");
                                                }
                                                //区域排序
                                                if (!city.isNull("areaSort")) {
                                                    // areaSort is kept as an int, with 0 when it is
                                                    // absent. The list is not sorted by it here and
                                                    // keeps the server's order.
                                                    bean.setStatus(city.getInt("areaSort"));
                                                } else {
                                                    bean.setStatus(0);
                                                }
                                                //区域类型
                                                if (!city.isNull("areaType")) {
                                                    bean.setTime(city.getString("areaType"));
                                                } else {
                                                    bean.setTime("");
                                                }
                                                //副标题
                                                if (!city.isNull("deputyTitle")) {
                                                    bean.setTag(city.getString("deputyTitle"));
                                                } else {
                                                    bean.setTag("");
                                                }
                                                //封面图片url
                                                if (!city.isNull("coverImg")) {
                                                    bean.setSubtitle(city.getString("coverImg"));
                                                } else {
                                                    bean.setSubtitle("");
                                                }
                                            }
                                            dataList.add(bean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
    }

    /**
     * 收藏
     *
     * @param id
     * @param accessToken
     * @param collectId
     * @param type
     * @param hollowCarId
     * @return
     */
    public static String addCollection(String id, String accessToken, String collectId,
                                       String type, String hollowCarId) {
        // The caller's token is written to the static RequestConfig.accessToken before the request
        // is sent. The field is static, so the value stays in place for later calls until
        // something replaces it.
        RequestConfig.accessToken = accessToken;
        // hollowCarId is sent under the name collectionFlag, and collectId under collectionId.
        Response response = ApiClient.executeHttp("Collect_Manager", "/api/1.0/collection/addCollectionInfo",
                new RequestConfig.ParamsBuilder()
                        .addParam("id", id)
                        .addParam("collectionId", collectId)
                        .addParam("type", type)
                        .addParam("collectionFlag", hollowCarId)
                        .build());
        // msg stays null unless a collectionTag is found. Callers must treat null as the result of
        // a failed request, a non-zero code, a missing field or a parse error.
        String result = null, msg = null;
        if (null != response) {
            try {
                result = response.body().string();
                if (AppUtil.allNotEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    if (!object.isNull("code")) {
                        String code = object.getString("code");
                        // The code goes to ResultCodeNotifier before it is checked, so failures
                        // are reported even though they return null.
                        ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                        if ("0".equals(code)) {
                            if (!object.isNull("data")) {
                                JSONObject de = object.getJSONObject("data");
                                if (null != de) {
                                    if (!de.isNull("collectionTag")) {
                                        // The returned value is collectionTag exactly as sent,
                                        // taken as text.
                                        msg = de.getString("collectionTag");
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
        return msg;
    }

    /**
     * 拉取我的收藏的轨迹详情接口
     *
     * @param id
     * @param accessToken
     * @param printfootId
     * @param longitude
     * @param latitude
     * @return
     */
    public static TrackBean loadTrackDetail(String id, String accessToken, String printfootId,
                                            String longitude, String latitude) {
        // Like addCollection, this sets the shared static token before it sends the request.
        RequestConfig.accessToken = accessToken;
        Response response = ApiClient.executeHttp("Collect_Manager", "/api/1.0/printfoot/printfootDetail",
                new RequestConfig.ParamsBuilder()
                        .addParam("id", id)
                        .addParam("printfootId", printfootId)
                        .addParam("longitude", longitude)
                        .addParam("latitude", latitude)
                        .build());
        // Always returned non-null. When the request fails, its fields are simply left as
        // TrackBean's constructor set them.
        TrackBean bean = new TrackBean();
        if (null != response) {
            // printfootId is passed on so that the parser can name the removed track in its
            // broadcast.
            parseTrackDetail(response, bean, printfootId);
        }
        return bean;
    }

    /**
     * 解析轨迹详情
     *
     * @param response
     * @param bean
     */
    private static void parseTrackDetail(Response response, TrackBean bean, String printfootId) {
        // Reads, reports and parses in one try block. A read or JSON error stops filling the bean,
        // and the fields already set stay.
        String result = null;
        try {
            result = response.body().string();
            if (AppUtil.allNotEmpty(result)) {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("code")) {
                    String code = object.getString("code");
                    // Every code is reported first, then checked for the two removal codes below.
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                    // Codes 8101 and 8102 send the INTENT_TRACK_IS_DELETE broadcast through the
                    // tracker's context, with printfootId as collectionId. The data block is still
                    // read afterwards if it is present.
                    if ("8101".equals(code) || "8102".equals(code)) {
                        //此轨迹收藏夹下已经没有此内容
                        Intent pendingIntent3 = new Intent("INTENT_TRACK_IS_DELETE");
                        pendingIntent3.putExtra("collectionId", printfootId);
                        ActivityTracker.getContext().sendBroadcast(pendingIntent3);
                    }
                    // There is no check for code "0" here. Any reply that carries data fills the
                    // bean, whatever its code.
                    if (!object.isNull("data")) {
                        JSONObject date = object.getJSONObject("data");
                        if (null != date) {
                            //轨迹封面图url列表
                            if (!date.isNull("coverImgUrl")) {
                                // Cover image URLs are cast element by element to String. An
                                // absent coverImgUrl leaves the bean's list unset.
                                JSONArray array = date.getJSONArray("coverImgUrl");
                                if (null != array) {
                                    List<String> coverImgList = new ArrayList<String>();
                                    for (int i = 0; i < array.length(); i++) {
                                        coverImgList.add((String) array.get(i));
                                    }
                                    bean.setCoverImgUrl(coverImgList);
                                }
                            }
                            if (!date.isNull("address")) {
                                bean.setAddress(date.getString("address"));
                            } else {
                                bean.setAddress("");
                            }
                            if (!date.isNull("cost")) {
                                // cost may arrive as a JSON string or as a number. "12.5" gives
                                // 12.5 and "" gives 0.
                                Object obj = date.get("cost");
                                double cost = 0;
                                if (obj instanceof String) {
                                    String temp = (String) obj;
                                    if (temp.length() > 0) {
                                        cost = Double.parseDouble((String) obj);
                                    }
                                } else if (obj instanceof Number) {
                                    cost = ((Number) obj).doubleValue();
                                }

                                bean.setCost(cost);
                            } else {
                                bean.setCost(0);
                            }
                            // distance is read as a double and defaults to 0.
                            if (!date.isNull("distance")) {
                                bean.setDistance(date.getDouble("distance"));
                            } else {
                                bean.setDistance(0);
                            }
                            // position is used only when it holds exactly two numbers, longitude
                            // first and latitude second. For example, [121.47, 31.23] sets
                            // longitude 121.47 and latitude 31.23. Any other length leaves both
                            // untouched.
                            if (!date.isNull("position")) {
                                JSONArray position = date.getJSONArray("position");
                                if (null != position && position.length() == 2) {
                                    bean.setLongitude(position.getDouble(0));// 经度
                                    bean.setLatitude(position.getDouble(1));// 纬度
                                }
                            }
                            // Absent isCollect means not collected.
                            if (!date.isNull("isCollect")) {
                                bean.setCollect(date.getBoolean("isCollect"));
                            } else {
                                bean.setCollect(false);
                            }
                            // Picks the first non-empty value from businessArea, then county, then
                            // city. For example, an empty businessArea, county "X" and city "Y"
                            // give "X". When all three are empty or absent, the area name is "".
                            String area = "";
                            if (!date.isNull("businessArea")) {
                                area = date.getString("businessArea");
                            }
                            if (area.length() == 0 && !date.isNull("county")) {
                                area = date.getString("county");
                            }
                            if (area.length() == 0 && !date.isNull("city")) {
                                area = date.getString("city");
                            }
                            if (area.length() > 0) {
                                bean.setAreaName(area);
                            } else {
                                bean.setAreaName("");
                            }

                            // name, description, businessTime and praiseReason default to "" when
                            // absent.
                            if (!date.isNull("name")) {
                                bean.setName(date.getString("name"));
                            } else {
                                bean.setName("");
                            }
                            if (!date.isNull("description")) {
                                bean.setDescription(date.getString("description"));
                            } else {
                                bean.setDescription("");
                            }
                            if (!date.isNull("businessTime")) {
                                bean.setBusinessTime(date.getString("businessTime"));
                            } else {
                                bean.setBusinessTime("");
                            }
                            // split keeps the text before the first semicolon. For example,
                            // "111;222" gives "111", ";222" gives "" because the leading empty
                            // part is kept, and "" gives "".
                            if (!date.isNull("contactPhone")) {
                                //电话有可能会带;分割多个电话，此处只取第一个
                                bean.setContactPhone(date.getString("contactPhone").split(";")[0]);
                            } else {
                                bean.setContactPhone("");
                            }
                            if (!date.isNull("praiseReason")) {
                                bean.setPraiseReason(date.getString("praiseReason"));
                            } else {
                                bean.setPraiseReason("");
                            }
                            // Category names are copied in order, each cast to String. An absent
                            // classifyName leaves the list unset.
                            if (!date.isNull("classifyName")) {
                                JSONArray classifyName = date.getJSONArray("classifyName");
                                if (null != classifyName) {
                                    List<String> classifyNameList = new ArrayList<String>();
                                    for (int i = 0; i < classifyName.length(); i++) {
                                        classifyNameList.add((String) classifyName.get(i));
                                    }
                                    bean.setClassifyName(classifyNameList);
                                }
                            }
                            // freshNum is stored as text, such as "4", with "0" when absent.
                            // collectNum stays an int and defaults to 0.
                            if (!date.isNull("freshNum")) {
                                bean.setFreshNum(date.getInt("freshNum") + "");
                            } else {
                                bean.setFreshNum("0");
                            }
                            if (!date.isNull("collectNum")) {
                                bean.setCollectNum(date.getInt("collectNum"));
                            } else {
                                bean.setCollectNum(0);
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
     * 拉去碎片信息
     *
     * @param printfootId
     * @param pageNum
     * @return
     */
    public static List<NoveltyTableBean> loadPrintfootFresh(String printfootId, String pageNum) {
        // Sends only printfootId and pageNum. Unlike the other Collect_Manager calls, it does not
        // set RequestConfig.accessToken, so it sends whatever token an earlier call left there.
        Response response = ApiClient.executeHttp("Collect_Manager", "/api/1.0/printfoot/printfootFresh",
                new RequestConfig.ParamsBuilder()
                        .addParam("printfootId", printfootId)
                        .addParam("pageNum", pageNum)
                        .build());
        // An empty list means no response, a non-zero code or a parse failure.
        List<NoveltyTableBean> dataList = new ArrayList<NoveltyTableBean>();
        if (null != response) {
            parsePrintfootFresh(response, dataList, printfootId);
        }
        return dataList;
    }

    /**
     * 解析轨迹碎片
     *
     * @param response
     * @param dataList
     * @param printfootId
     */
    private static void parsePrintfootFresh(Response response, List<NoveltyTableBean> dataList, String printfootId) {
        // Read, report and parse share one try block. An error keeps the beans added so far and
        // the page already cached.
        String result = null;
        try {
            result = response.body().string();
            if (AppUtil.allNotEmpty(result)) {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("code")) {
                    String code = object.getString("code");
                    // Every code is reported, and only "0" continues.
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                    if ("0".equals(code)) {
                        if (!object.isNull("data")) {
                            JSONObject date = object.getJSONObject("data");
                            if (null != date) {
                                if (!date.isNull("pageNum")) {//返回的页数
                                    // Stores the returned page as text under printfootId +
                                    // "track_info_fresh". For example, printfootId "77" and
                                    // pageNum 2 store "2" under "77track_info_fresh".
                                    CacheUtil.getInstance().put(printfootId + "track_info_fresh", date.getInt("pageNum") + "");
                                }
                                if (!date.isNull("printfootFreshList")) {
                                    JSONArray array = date.getJSONArray("printfootFreshList");
                                    if (null != array && array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject trackObject = (JSONObject) array.get(i);
                                            // The bean is created before the null check and added
                                            // at the end of each pass, so every element gives one
                                            // bean. Unlike the feed parsers, items without images
                                            // are kept.
                                            NoveltyTableBean bean = new NoveltyTableBean();
                                            if (null != trackObject) {
                                                if (!trackObject.isNull("userImg")) {//用户头像
                                                    bean.setUserHeadUrl(trackObject.getString("userImg"));
                                                } else {
                                                    bean.setUserHeadUrl("");
                                                }
                                                // An absent userType here becomes "" rather than "0"
                                                // as in the feed parsers.
                                                if (!trackObject.isNull("userType")) {//用户类型
                                                    bean.setUserType(trackObject.getInt("userType") + "");
                                                } else {
                                                    bean.setUserType("");
                                                }
                                                if (!trackObject.isNull("freshPraised")) {//当前碎片的点赞状态
                                                    bean.setNoveltyFlag(trackObject.getInt("freshPraised") + "");
                                                } else {
                                                    bean.setNoveltyFlag("");
                                                }
                                                // freshType must be read before freshImg, because
                                                // the image loop checks getContentType() for "2" to
                                                // add the video tag.
                                                if (!trackObject.isNull("freshType")) {
                                                    bean.setContentType(trackObject.getInt("freshType") + "");
                                                } else {
                                                    bean.setContentType("");
                                                }
                                                // freshId is read before the images, which copy it
                                                // as their freshId.
                                                if (!trackObject.isNull("freshId")) {//碎片id
                                                    bean.setNoveltyId(trackObject.getString("freshId"));
                                                } else {
                                                    bean.setNoveltyId("");
                                                }
                                                if (!trackObject.isNull("freshContent")) {
                                                    bean.setPublishMessage(trackObject.getString("freshContent"));
                                                } else {
                                                    bean.setPublishMessage("");
                                                }
                                                if (!trackObject.isNull("userId")) {//用户id
                                                    bean.setUserId(trackObject.getString("userId"));
                                                } else {
                                                    bean.setUserId("");
                                                }
                                                if (!trackObject.isNull("nickname")) {
                                                    bean.setUserNickName(trackObject.getString("nickname"));
                                                } else {
                                                    bean.setUserNickName("");
                                                }
                                                // praiseNum is taken with getString, so it is kept
                                                // exactly as the server sent it.
                                                if (!trackObject.isNull("praiseNum")) {
                                                    bean.setFabulousNum(trackObject.getString("praiseNum"));
                                                } else {
                                                    bean.setFabulousNum("");
                                                }
                                                if (!trackObject.isNull("freshImg")) {//图片列表
                                                    String imageIds = trackObject.getString("freshImg");
                                                    List<NoveltyImageBean> imageBeanList = new ArrayList<NoveltyImageBean>();
                                                    // An empty freshImg string skips parsing, and the
                                                    // bean's image list is then left unset.
                                                    if (null != imageIds && imageIds.length() > 0) {
                                                        JSONArray imgArray = new JSONArray(imageIds);
                                                        // An empty array also leaves the image list unset.
                                                        // The list is set only after at least one image has
                                                        // been built.
                                                        if (imgArray.length() > 0) {
                                                            for (int j = 0; j < imgArray.length(); j++) {
                                                                // The image bean is created and added even when its
                                                                // element is null. These beans do not get a
                                                                // noveltyBeanType, unlike the feed parsers.
                                                                NoveltyImageBean imageBean = new NoveltyImageBean();
                                                                imageBean.setId(null);
                                                                imageBean.setFreshId(bean.getNoveltyId());
                                                                JSONObject iObject = imgArray.getJSONObject(j);
                                                                if (null != iObject) {
                                                                    if (!iObject.isNull("index")) {
                                                                        imageBean.setImageTag(iObject.getInt("index"));
                                                                    } else {
                                                                        imageBean.setImageTag(0);
                                                                    }
                                                                    if (!iObject.isNull("imgName")) {
                                                                        imageBean.setInternetImageUrl(iObject.getString("imgName"));
                                                                    } else {
                                                                        imageBean.setInternetImageUrl("");
                                                                    }
                                                                    // Dimensions are truncated to int and default to 0.
                                                                    // The label tags take these values before the video
                                                                    // block below can change them.
                                                                    int height = 0;
                                                                    if (!iObject.isNull("height")) {
                                                                        height = (int) iObject.getDouble("height");
                                                                        imageBean.setImageHeight(height);
                                                                    }
                                                                    int width = 0;
                                                                    if (!iObject.isNull("width")) {
                                                                        width = (int) iObject.getDouble("width");
                                                                        imageBean.setImageWidth(width);
                                                                    }
                                                                    imageBean.setLocalImageUrl("");
                                                                    imageBean.setType("0");
                                                                    // Always created, so a parsed image never has a null
                                                                    // tag list here, unlike the feed parsers.
                                                                    List<TagViewBean> labelList = new ArrayList<TagViewBean>();//标签
                                                                    if (!iObject.isNull("labelList")) {
                                                                        JSONArray array1 = iObject.getJSONArray("labelList");
                                                                        if (null != array1 && array1.length() > 0) {
                                                                            for (int k = 0; k < array1.length(); k++) {
                                                                                JSONObject tagObject = array1.getJSONObject(k);
                                                                                if (null != tagObject) {
                                                                                    TagViewBean tagViewBean = new TagViewBean();
                                                                                    tagViewBean.setId(null);
                                                                                    tagViewBean.setFreshId(bean.getNoveltyId());
                                                                                    tagViewBean.setWidth(width);
                                                                                    tagViewBean.setHeight(height);
                                                                                    // The final picIndex is pic_index, or 0 when absent.
                                                                                    // x and y default to 0f and direction to 0.
                                                                                    if (!tagObject.isNull("pic_index")) {
                                                                                        tagViewBean.setPicIndex(tagObject.getInt("pic_index"));
                                                                                    } else {
                                                                                        tagViewBean.setPicIndex(0);
                                                                                    }
                                                                                    if (!tagObject.isNull("id")) {
                                                                                        tagViewBean.setTabId(tagObject.getString("id"));
                                                                                    } else {
                                                                                        tagViewBean.setTabId("");
                                                                                    }
                                                                                    if (!tagObject.isNull("content")) {
                                                                                        tagViewBean.setTabMessage(tagObject.getString("content"));
                                                                                    } else {
                                                                                        tagViewBean.setTabMessage("");
                                                                                    }
                                                                                    if (!tagObject.isNull("x")) {
                                                                                        tagViewBean.setXFloat((float) tagObject.getDouble("x"));
                                                                                    } else {
                                                                                        tagViewBean.setXFloat(0f);
                                                                                    }
                                                                                    if (!tagObject.isNull("y")) {
                                                                                        tagViewBean.setYFloat((float) tagObject.getDouble("y"));
                                                                                    } else {
                                                                                        tagViewBean.setYFloat(0f);
                                                                                    }
                                                                                    if (!tagObject.isNull("direction")) {
                                                                                        tagViewBean.setDirection(tagObject.getInt("direction"));
                                                                                    } else {
                                                                                        tagViewBean.setDirection(0);
                                                                                    }
                                                                                    labelList.add(tagViewBean);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    // Video items get one more tag per image, added
                                                                    // after the label tags, so it is always last in the
                                                                    // list. It holds the video URL as its message and
                                                                    // the duration as its direction.
                                                                    if ("2".equals(bean.getContentType())) {//视频碎片
                                                                        TagViewBean tagViewBean = new TagViewBean();
                                                                        tagViewBean.setId(null);
                                                                        tagViewBean.setFreshId(bean.getNoveltyId());
                                                                        tagViewBean.setWidth(width);
                                                                        tagViewBean.setHeight(height);
                                                                        if (!iObject.isNull("video")) {
                                                                            tagViewBean.setTabMessage(iObject.getString("video"));
                                                                        }
                                                                        // The video size replaces the local height and width
                                                                        // for this tag. The image's own size is filled from
                                                                        // it only when getImageHeight() or getImageWidth()
                                                                        // reports 0. For example, height 0 with videoHeight
                                                                        // 1280 gives the image and the tag a height of 1280.
                                                                        if (!iObject.isNull("videoHeight")) {
                                                                            height = (int) iObject.getDouble("videoHeight");
                                                                            tagViewBean.setHeight(height);
                                                                            if (imageBean.getImageHeight() == 0) {
                                                                                imageBean.setImageHeight(height);
                                                                            }
                                                                        }
                                                                        if (!iObject.isNull("videoWidth")) {
                                                                            width = (int) iObject.getDouble("videoWidth");
                                                                            tagViewBean.setWidth(width);
                                                                            if (imageBean.getImageWidth() == 0) {
                                                                                imageBean.setImageWidth(width);
                                                                            }
                                                                        }
                                                                        // duration is stored through setDirection, since
                                                                        // this tag has no direction of its own.
                                                                        if (!iObject.isNull("duration")) {//视频时长
                                                                            tagViewBean.setDirection(iObject.getInt("duration"));
                                                                        }
                                                                        labelList.add(tagViewBean);
                                                                    }
                                                                    // Set only when the element was not null; images
                                                                    // from null elements keep their default tag list.
                                                                    imageBean.setTagViewBeanList(labelList);
                                                                }
                                                                imageBeanList.add(imageBean);
                                                            }
                                                            bean.setImageBeanList(imageBeanList);
                                                        }
                                                    }
                                                }
                                            }
                                            // Added even when the element was null, so the list
                                            // length always matches the array length.
                                            dataList.add(bean);
                                        }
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
     * 新增评论
     *
     * @param id
     * @param accessToken
     * @param noteId      碎片id
     * @param content     评论内容
     * @param replyId     评论回复id
     * @return
     */
    public static CardInfo addGatheringComment(String id, String accessToken, String noteId, String content, String replyId) {
        // The token goes out as the access_token request parameter. RequestConfig.accessToken is
        // not changed by this call.
        Response response = ApiClient.executeHttp("Special_Manager", "/api/1.0/gathering/addGatheringComment",
                new RequestConfig.ParamsBuilder()
                        .addParam("id", id)
                        .addParam("access_token", accessToken)
                        .addParam("noteId", noteId)
                        .addParam("content", content)
                        .addParam("replyId", replyId)
                        .build());
        // Always returned non-null. On failure it holds only what CardInfo's constructor set.
        CardInfo cardInfo = new CardInfo();
        if (null != response) {
            parseCommentResult(response, cardInfo);
        }
        return cardInfo;
    }

    /**
     * 解析评论
     *
     * @param response
     * @param cardInfo
     */
    private static void parseCommentResult(Response response, CardInfo cardInfo) {
        // Shares one try block for reading and parsing. Errors are printed and leave the card
        // partly or wholly unset.
        String result = null;
        try {
            result = response.body().string();
            if (AppUtil.allNotEmpty(result)) {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("code")) {
                    String code = object.getString("code");
                    // Reports the code together with the key Special_Comment, unlike the other
                    // parsers, which use sendCode without a key.
                    ResultCodeNotifier.sendCodeWithKey(ActivityTracker.getContext(), code, "Special_Comment");
                    if ("0".equals(code)) {
                        if (!object.isNull("data")) {
                            JSONObject dataObject = object.getJSONObject("data");

                            // The comment fields are stored under CardInfo's own setters: the
                            // comment id as imageUrl, imgName as title, time as subtitle and
                            // commentType as linkUrl. The first three default to "", and
                            // commentType defaults to "0".
                            if (null != dataObject) {
                                if (!dataObject.isNull("id")) {
                                    //评论id
                                    cardInfo.setImageUrl(dataObject.getString("id"));
                                } else {
                                    cardInfo.setImageUrl("");
                                }
                                if (!dataObject.isNull("imgName")) {
                                    //评论图片
                                    cardInfo.setTitle(dataObject.getString("imgName"));
                                } else {
                                    cardInfo.setTitle("");
                                }
                                if (!dataObject.isNull("time")) {
                                    //评论时间
                                    cardInfo.setSubtitle(dataObject.getString("time"));
                                } else {
                                    cardInfo.setSubtitle("");
                                }
                                if (!dataObject.isNull("commentType")) {
                                    //评论类型
                                    cardInfo.setLinkUrl(dataObject.getString("commentType"));
                                } else {
                                    cardInfo.setLinkUrl("0");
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
}
