/*
 * Wraps three account calls that link a payment account to a user: a status check, a bind using an
 * authorization code, and an unbind. Each method writes the caller's token into the static
 * RequestConfig.accessToken. It then sends the user id through ApiClient.executeHttps under the
 * same fixed tag, reads the JSON body and closes it in finally. The first returned value is the
 * server's "code", or "-100" when there was no response, the body could not be read or parsed, or
 * no code field came back.
 */
package com.velrivex.youyu.app.setinfo.api;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.RequestConfig.ParamsBuilder;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝api
 */
public class AlipayApi {

    /**
     * 判断是否绑定、或是已授权
     * @param id        用户id
     * @param token     访问凭证
     */
    public static String[] judgeAlipay(String id, String token) {
        // Slot 0 is the code, slot 1 is a value chosen by that code, and slot 2 is never written
        // here, so it stays "". For example, {"code":"9002","data":{"nick_name":"Li"}} yields
        // {"9002","Li",""}.
        String[] retList = {"-100", "", ""};

        // The token travels through this static field, not through the params map. A static field
        // keeps its value after the method returns, until the next write.
        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .build();
        Response resp = ApiClient.executeHttps("AliPlayDataManager_Internet",
                "/api/1.0/user/alipayJudge", params);

        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    retList[0] = jsonObj.getString("code");
                    // Slot 1 changes meaning with the code: it holds auth_info for 9001 and
                    // nick_name for 9002. Any other code leaves it "".
                    if ("9001".equals(retList[0])) {
                        if (!jsonObj.isNull("data")) {
                            JSONObject dataObj = jsonObj.getJSONObject("data");
                            if (!dataObj.isNull("auth_info")) {
                                retList[1] = dataObj.getString("auth_info");
                            }
                        }
                    } else if ("9002".equals(retList[0])) {
                        if (!jsonObj.isNull("data")) {
                            JSONObject dataObj = jsonObj.getJSONObject("data");
                            if (!dataObj.isNull("nick_name")) {
                                retList[1] = dataObj.getString("nick_name");
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return retList;
    }


    /**
     * 绑定支付宝
     * @param id        用户id
     * @param token     访问凭证
     * @param code      授权code
     */
    public static String[] bindAlipay(String id, String token, String code) {
        // Slot 0 is the code ("-100" until a reply is parsed) and slot 1 is the nickname, which
        // stays "" when absent.
        String[] retList = { "-100", "" };

        // The token goes through the static field only; params carry just the user id and the
        // authorization code.
        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("code", code)
                .build();
        Response resp = ApiClient.executeHttps("AliPlayDataManager_Internet",
                "/api/1.0/user/bindAlipay", params);

        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    retList[0] = jsonObj.getString("code");
                }
                // Unlike judgeAlipay, this reads nick_name whatever the code is, so a non-success
                // code can still come back with a name if the server sends data.
                if (!jsonObj.isNull("data")) {
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    if (!dataObj.isNull("nick_name")) {
                        retList[1] = dataObj.getString("nick_name");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return retList;
    }


    /**
     * 解绑支付宝
     *  @param id        用户id
     * @param token     访问凭证
     */
    public static String unbindAlipay(String id, String token) {
        // Only the code is returned. "-100" again stands for no response or an unreadable body,
        // because the catch block only logs.
        String ret = "-100";

        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .build();
        Response resp = ApiClient.executeHttps("AliPlayDataManager_Internet",
                "/api/1.0/user/unbindAlipay", params);

        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    ret = jsonObj.getString("code");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return ret;
    }
}
