/*
 * Fetches tag suggestions from two HTTP endpoints and turns their JSON replies into TagMessageBean
 * lists. Each public method sends a request through ApiClient, then passes the Response to a
 * matching private parser that appends beans to a list created beforehand. Callers therefore
 * always get a list back, which may be empty or only partly filled when the request or parsing
 * fails. The recommend parser also stores the reply's data.content string in the shared static
 * searchContent. Both parsers close the response body when they finish.
 */
package com.velrivex.youyu.app.publishimage.service;

import com.velrivex.youyu.lib.data.table.TagMessageBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagMessageFetcher {

    /**
     * Holds the last data.content string from the recommend endpoint. It starts empty and keeps
     * its old value when a reply lacks that field or fails before reaching it.
     */
    public static String searchContent="";

    /**
     * Sends content to the recommend endpoint. A null Response skips parsing and returns the empty
     * list.
     */
    public static List<TagMessageBean> fetchRecommendTags(String content) {
        Response response= ApiClient.executeHttp ("TagMessageDataManager_Internet",
                "/api/1.0/fresh/getRecommendHotLabel", new RequestConfig.ParamsBuilder().addParam("content",content).build());
        List<TagMessageBean> tagMessageBeans = new ArrayList<>();
        if (response != null) {
            parseRecommendResponse(response, tagMessageBeans);
        }
        return tagMessageBeans;
    }

    /**
     * Runs a global search with content, type and id parameters. Only the data.label_data array of
     * the reply is turned into beans.
     */
    public static List<TagMessageBean> searchTags(String uid, String content, String accountType) {
        Response response= ApiClient.executeHttp ("TagMessageDataManager_Internet",
                "/api/1.0/search/globalSearch", new RequestConfig.ParamsBuilder().
                        addParam("content",content).addParam("type",accountType).addParam("id",uid).build());
        List<TagMessageBean> searchResultbeans = new ArrayList<>();
        if (response != null) {
            parseSearchResponse(response, searchResultbeans);
        }
        return searchResultbeans;
    }

    private static void parseSearchResponse(Response response, List<TagMessageBean> searchResultBeans) {
        try {
            // The body is read once as a string. The method then returns early, leaving the list
            // untouched, unless code is present and equals "0" and data.label_data exists.
            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.isNull("code")) {
                return;
            }
            if (!("0".equals(jsonObject.getString("code")))) {
                return;
            }
            if (jsonObject.isNull("data")) {
                return;
            }
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject.isNull("label_data")) {
                return ;
            }
            JSONArray searchResultList = dataObject.getJSONArray("label_data");
            JSONObject searchResultJsonObject;
            TagMessageBean searchResultBean;
            // Each element becomes a bean with a null id and an addTime of 0, because this reply
            // carries no time. A missing label_content becomes an empty string.
            for (int i = 0; i < searchResultList.length(); i++) {
                searchResultJsonObject = searchResultList.getJSONObject(i);
                searchResultBean = new TagMessageBean();
                searchResultBean.setId(null);
                if (!searchResultJsonObject.isNull("label_content")) {
                    searchResultBean.setTagMessage(searchResultJsonObject.getString("label_content"));
                } else {
                    searchResultBean.setTagMessage("");
                }
                if (!searchResultJsonObject.isNull("fresh_num")) {
                    String fresh_num = searchResultJsonObject.getString("fresh_num");
                    // A count that is not an integer string, such as "12k", falls back to 0
                    // instead of dropping the whole list; "12" gives 12.
                    try {
                        searchResultBean.setTagNum(Integer.parseInt(fresh_num));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        searchResultBean.setTagNum(0);
                    }
                }else {
                    searchResultBean.setTagNum(0);
                }
                searchResultBean.setAddTime(0L);
                searchResultBeans.add(searchResultBean);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The body is closed on every path, including the early returns above.
            response.body().close();
        }
    }

    private static void parseRecommendResponse(Response response, List<TagMessageBean> tagMessageBeans) {
        try {
            String json=response.body().string();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.isNull("code")) {
                return;
            }
            if (!("0".equals(jsonObject.getString("code")))) {
                return;
            }
            if (jsonObject.isNull("data")) {
                return;
            }
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            // An empty data object ends parsing before searchContent is changed.
            if (dataJsonObject == null || dataJsonObject.length() <= 0) {
                return;
            }
            if (!dataJsonObject.isNull("content")) {
                searchContent=dataJsonObject.getString("content");
            }
            if (dataJsonObject.isNull("labelList")) {
                return ;
            }
            JSONArray tagMessageJsonList = dataJsonObject.getJSONArray("labelList");
            if (tagMessageJsonList != null) {
                JSONObject tagMessageJsonObject;
                TagMessageBean tagMessageBean;
                // Null entries are skipped. Every other entry maps content, freshCount and time to
                // the message, the count and addTime, with an empty string or 0 when a field is
                // missing.
                for (int i = 0; i < tagMessageJsonList.length(); i++) {
                    tagMessageJsonObject = tagMessageJsonList.getJSONObject(i);
                    if (tagMessageJsonObject != null) {
                        tagMessageBean = new TagMessageBean();
                        tagMessageBean.setId(null);
                        if (!tagMessageJsonObject.isNull("content")) {
                            tagMessageBean.setTagMessage(tagMessageJsonObject.getString("content"));
                        } else {
                            tagMessageBean.setTagMessage("");
                        }
                        if (!tagMessageJsonObject.isNull("freshCount")) {
                            String freshCount = tagMessageJsonObject.getString("freshCount");
                            try {
                                tagMessageBean.setTagNum(Integer.parseInt(freshCount));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                tagMessageBean.setTagNum(0);
                            }
                        }else {
                            tagMessageBean.setTagNum(0);
                        }
                        if (!tagMessageJsonObject.isNull("time")) {
                            tagMessageBean.setAddTime(DateUtil.parseDateTime(tagMessageJsonObject.getString("time")));
                        } else {
                            tagMessageBean.setAddTime(0L);
                        }
                        tagMessageBeans.add(tagMessageBean);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The body is closed here on every exit, as long as the response has one.
            if (response.body()!=null){
                response.body().close();
            }
        }
    }

}
