/*
 * fetchShareInfo sends the share request, parses the JSON answer and, when the code is "0" and
 * data is present, copies url, title and content into a new ShareBean. A missing or JSON-null
 * field becomes "", so a bean returned here never holds null. Every other outcome, including no
 * answer, returns null, and once a response exists its body is closed.
 */
package com.velrivex.youyu.app.loginandregister.api;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享api
 */
public class ShareApi {

    /**
     * 获取分享的链接、标题和内容
     *
     * @param type        分享内容类型
     * @param position    分享平台
     * @param typeId      分享内容id
     * @param shareUserId 分享者id
     * @return the share's link, title and text, or null when there is no answer, the code is not
     * "0" or the answer can't be read
     */
    public static ShareBean fetchShareInfo(String type, String position, String typeId, String shareUserId) {
        Response response = ApiClient.executeHttp("ShareApi_fetchShareInfo", "/api/1.0/share/shareInfo",
                new RequestConfig.ParamsBuilder()
                        .addParam("type", type)
                        .addParam("position", position)
                        .addParam("typeId", typeId)
                        .addParam("shareUserId", shareUserId)
                        .build());
        if (response == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(response.body().string());
            // getString also turns a numeric code into text, so both {"code":0,...} and
            // {"code":"0",...} pass; {"code":"1"} or a null data field falls through to return
            // null.
            if (!root.isNull("code") && "0".equals(root.getString("code")) && !root.isNull("data")) {
                JSONObject data = root.getJSONObject("data");
                ShareBean bean = new ShareBean();
                // isNull is true both for a missing key and for an explicit JSON null.
                bean.setUrl(data.isNull("url") ? "" : data.getString("url"));
                bean.setTitle(data.isNull("title") ? "" : data.getString("title"));
                bean.setContent(data.isNull("content") ? "" : data.getString("content"));
                return bean;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // finally runs before the bean is returned as well, so the body is closed on success
            // too.
            response.body().close();
        }
        return null;
    }
}
