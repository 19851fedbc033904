/*
 * Binds and unbinds a microblog account for the current user. Both calls write the token into the
 * static RequestConfig.accessToken, send the request through executeHttps, and close the body in
 * finally. bindWeibo turns the reply into a WeiboBindResult, while unbindWeibo reduces it to "0"
 * or "-1".
 */
package com.velrivex.youyu.app.setinfo.api;

import com.velrivex.youyu.app.setinfo.model.WeiboBindResult;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.RequestConfig.ParamsBuilder;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博api
 */
public class WeiboApi {

    /**
     * 绑定微博
     * @param id      用户id
     * @param token   访问凭证令牌
     * @param uid     新浪微博用户id
     * @param access_token  新浪微博access_token
     */
    public static WeiboBindResult bindWeibo(String id, String token,
                                            String uid, String access_token) {
        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("weibo_uid", uid)
                .addParam("weibo_access_token", access_token)
                .build();
        Response resp = ApiClient.executeHttps("bindWeiBo",
                "/api/1.0/user/bindWeiBo", params);
        // The result is created before parsing. null is returned instead when there is no response
        // or the body cannot be read or parsed, so callers must check for null before calling
        // getCode.
        WeiboBindResult result = new WeiboBindResult();

        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    String code = jsonObj.getString("code");
                    result.setCode(code);
                    // Only codes "0" and "1032" go on to read data. Any other code returns with
                    // just the code set, leaving uid and name null.
                    if (!"0".equals(code) && !"1032".equals(code)) {
                        return result;
                    }
                    if (!jsonObj.isNull("data")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        if (!dataObj.isNull("name")) {
                            result.setName(dataObj.getString("name"));
                        } else {
                            // A missing name or uid inside data becomes "" rather than null. If
                            // data itself is absent, both stay null.
                            result.setName("");
                        }
                        if (!dataObj.isNull("uid")) {
                            result.setUid(dataObj.getString("uid"));
                        } else {
                            result.setUid("");
                        }
                    }
                }
                // This is also reached when the code field is missing, which gives a result whose
                // code is null.
                return result;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                resp.body().close();
            }
        }

        return null;
    }


    /**
     * 解绑微博
     * @param id     用户id
     * @param token  访问凭证令牌
     */
    public static String unbindWeibo(String id, String token) {
        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .build();
        Response resp = ApiClient.executeHttps("unBindWeiBo",
                "/api/1.0/user/unbindWeiBo", params);

        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    String code = jsonObj.getString("code");
                    // Any server code other than "0" falls through to "-1", so the specific
                    // failure code is not passed back to the caller.
                    if ("0".equals(code)) {
                        return code;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                resp.body().close();
            }
        }

        return "-1";
    }

}
