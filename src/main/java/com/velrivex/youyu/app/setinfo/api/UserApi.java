/*
 * Client calls behind the user settings screens: profile edits, password change, third-party
 * account binding, the block list, preferences, an upload token and a server time stamp. Each
 * method builds a parameter map with ParamsBuilder, sends it through ApiClient, reads the body as
 * a string and closes it. Most methods return only the server "code" string, using "-100" when
 * there was no response, reading or parsing failed, or the code was missing. The list and profile
 * queries instead return the raw JSON body for the caller to parse. The token reaches a request
 * through the static RequestConfig.accessToken, through ParamsBuilder.setAccessToken, or as a
 * named field, and which of these is used varies by method.
 */
package com.velrivex.youyu.app.setinfo.api;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.RequestConfig.ParamsBuilder;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户api
 */
public class UserApi {

    /**
     * 修改用户昵称
     * @param id       用户id
     * @param token    访问凭证
     * @param nickname 修改后的昵称
     */
    public static String alterNickname(String tag, String id, String token, String nickname) {
        // "-100" is returned unchanged when executeHttps gives null or the body cannot be read or
        // parsed, because the catch block only logs.
        String rest = "-100";

        // The token is given twice here: to setAccessToken and as the access_token field. The
        // static RequestConfig.accessToken is not written.
        Map<String, String> params = new ParamsBuilder()
                .setAccessToken(token)
                .addParam("id", id)
                .addParam("access_token", token)
                .addParam("nickname", nickname)
                .build();
        // tag is handed to ApiClient as its first argument; this method does nothing else with it.
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/user/alterNickname", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    rest = jsonObj.getString("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return rest;
    }


    /**
     * 修改用户签名
     * @param id        用户id
     * @param token     访问凭证
     * @param signature 修改后的签名
     */
    public static String alterSignature(String tag, String id, String token, String signature, boolean isMd5) {
        String rest = "-100";

        // With isMd5 false the token is hashed with Md5Utils before sending. Pass true only when
        // the caller already holds the hashed value, or it is hashed twice.
        if (!isMd5) {
            token = Md5Utils.md5(token);
        }

        // Unlike alterNickname, this makes no setAccessToken call and no static write. The token,
        // hashed or not, goes only in the access_token field.
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("access_token", token)
                .addParam("signature", signature)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/user/alterSignature", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    rest = jsonObj.getString("code");
                    // Only this method forwards the server code to ResultCodeNotifier, using the
                    // context from ActivityTracker. It runs only when a code field is present, so
                    // a "-100" result is never sent.
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), rest);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                resp.body().close();
            }
        }

        return rest;
    }


    /**
     * 修改用户性别
     * @param id     用户id
     * @param token  访问凭证
     * @param sex    性别
     */
    public static String alterSex(String tag, String id, String token, String sex) {
        String rest = "-100";

        // Token handling matches alterNickname: setAccessToken plus an access_token field.
        Map<String, String> params = new ParamsBuilder()
                .setAccessToken(token)
                .addParam("id", id)
                .addParam("access_token", token)
                .addParam("sex", sex)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/user/alterSex", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    rest = jsonObj.getString("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return rest;
    }


    /**
     * 退出登录
     * @param id     用户id
     * @param token  访问凭证
     */
    public static String logout(String tag, String id, String token) {
        String rest = "-100";

        // Only the id is sent as a parameter. The token written to the static field is not cleared
        // by logout and keeps its value after this returns.
        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/user/logout", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    rest = jsonObj.getString("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return rest;
    }


    /**
     * 修改密码
     * @param id          用户id
     * @param token       访问凭证
     * @param old_pwd     旧密码
     * @param new_pwd     新密码
     * @param stampKey   向server获取当前时间使用的key
     */
    public static String alterPassword(String tag, String id, String token, String old_pwd,
                                       String new_pwd, String stampKey) {
        //生成随机码
        if (stampKey == null) {
            // Produces a 32-character hex key: a random UUID string is 36 characters including
            // four dashes, and replaceAll strips the dashes.
            stampKey = UUID.randomUUID().toString().replaceAll("-", "");
        }
        // An empty key is treated like null, so the server always receives a non-empty stampKey. A
        // generated key is random, so it cannot match a key given earlier to acquireStamp.
        if (stampKey.length() == 0) {
            stampKey = UUID.randomUUID().toString().replaceAll("-", "");
        }

        String rest = "-100";

        RequestConfig.accessToken = token;
        // Both passwords are sent exactly as passed in; this method does no hashing, so whatever
        // form the caller supplies is what the server gets.
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("oldPassword", old_pwd)
                .addParam("password", new_pwd)
                .addParam("stampKey", stampKey)
                .build();
        // This uses the 1.1 path, as do unbindWeChat, acquirePrivacyInfo, bindWeChat and feedback.
        // The other calls in this class use 1.0.
        Response resp = ApiClient.executeHttps(tag, "/api/1.1/user/alterPsw", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    rest = jsonObj.getString("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return rest;
    }


    /**
     * 解绑微信
     * @param id     用户id
     * @param token  访问凭证
     */
    public static String unbindWeChat(String tag, String id, String token) {
        String rest = "-100";

        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.1/user/unbindWeChat", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    rest = jsonObj.getString("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return rest;
    }


    /**
     * 获取用户个人资料
     * @param uid         用户id
     * @param token       访问凭证令牌
     */
    public static String acquirePrivacyInfo(String tag, String uid, String token) {
        // The body is returned unparsed, so callers must parse it themselves and must treat "-100"
        // as a failure marker rather than as JSON.
        String json = "-100";

        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", uid)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.1/user/acquirePrivacyInfo", params);
        if (resp != null) {
            try {
                json = resp.body().string();
            } catch (IOException e) {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return json;
    }


    /**
     * 绑定微信
     * @param id      用户id
     * @param code    授权code
     * @param token   访问凭证
     */
    public static String bindWeChat(String tag, String id, String code, String token) {
        String rest = "-100";

        RequestConfig.accessToken = token;
        // The authorization code is sent as the code field. The server's reply code read below is
        // a separate value.
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("code", code)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.1/user/bindWeChat", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    rest = jsonObj.getString("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return rest;
    }


    /**
     * 我喜欢的人圈(获取点赞动态列表)
     * @param id         用户id
     * @param time       动态时间
     * @param token      访问凭证
     * @param num        获取数量
     */
    public static String likedFreshInfoList(String tag, String id, String time,
                                            String token, String num) {
        String json = "-100";

        RequestConfig.accessToken = token;
        // time and num are passed on as strings without checking, and the reply is returned raw
        // for the caller to read.
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("time", time)
                .addParam("num", num)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/fresh/likedFreshInfoList", params);
        if (resp != null) {
            try {
                json = resp.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return json;
    }


    /**
     * 意见反馈
     * @param id             用户id
     * @param words          意见
     * @param contact        联系方式
     * @param phoneModel     机型
     * @param systemVersion  系统版本
     * @param appVersion     应用软件版本
     */
    public static String feedback(String tag, String id, String words, String contact, String phoneModel,
                                  String systemVersion, String appVersion) {
        String ret = "-100";

        // Feedback sets and sends no token. It also goes through executeHttp, unlike the
        // executeHttps calls elsewhere in this class.
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("words", words)
                .addParam("contact", contact)
                .addParam("phoneModel", phoneModel)
                .addParam("systemVersion", systemVersion)
                .addParam("appVersion", appVersion)
                .build();
        Response resp = ApiClient.executeHttp(tag, "/api/1.1/helpAndFeedback/feedback", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    ret = jsonObj.getString("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return ret;
    }


    /**
     * 修改用户头像
     * @param id        用户id
     * @param token     访问凭证
     * @param url       图片地址
     */
    public static String[] alterOwnImg(String tag, String id, String token, String url) {
        // Slot 0 is set to "-100" below and slot 1 gets imgUrl only when the code is "0". For
        // example, {"code":"0","data":{"imgUrl":"u"}} gives {"0","u"}, while any other code leaves
        // slot 1 as "".
        String[] retList = { "", "" };

        retList[0] = "-100";
        RequestConfig.accessToken = token;
        // The url argument is sent under the key img_name.
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("img_name", url)
                .build();
        Response resp = ApiClient.executeHttps(tag,
                "/api/1.0/user/alterOwnImg", params);

        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    retList[0] = jsonObj.getString("code");
                    if ("0".equals(retList[0])) {
                        if (!jsonObj.isNull("data")) {
                            JSONObject dataObj = jsonObj.getJSONObject("data");
                            if (!dataObj.isNull("imgUrl")) {
                                retList[1] = dataObj.getString("imgUrl");
                            }
                        }
                    }
                }
            } catch (Exception e) {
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
     * 修改地址
     * @param id          用户id
     * @param token       访问凭证
     * @param province    省份
     * @param city        市
     */
    public static String alterAddress(String tag, String id, String token,
                                      String province, String city) {
        String rest = "-100";

        // The city argument goes under the key address, next to province. The token reaches the
        // request only through setAccessToken.
        Map<String, String> params = new ParamsBuilder()
                .setAccessToken(token)
                .addParam("id", id)
                .addParam("province", province)
                .addParam("address", city)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/user/alterAddress", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    rest = jsonObj.getString("code");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return rest;
    }


    /**
     * 获取绑定的手机号、微信、支付宝和微博
     * @param id     用户id
     * @param token  访问凭证
     */
    public static String getBindInfo(String tag, String id, String token) {
        String json = "-100";

        RequestConfig.accessToken = token;
        // The reply is returned raw; this method does not pick out the bound accounts.
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/user/getBindInfo", params);
        if (resp != null) {
            try {
                json = resp.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                resp.body().close();
            }
        }

        return json;
    }


    /**
     * 查看黑名单
     * @param id     用户id
     * @param token  访问凭证
     */
    public static String showBlackList(String tag, String id, String token) {
        String json = "-100";

        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/user/showBlackList", params);
        if (resp != null) {
            try {
                json = resp.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return json;
    }


    /**
     * 移除黑名单
     * @param id           用户id
     * @param token        访问凭证
     * @param black_id     黑名单用户id
     */
    public static String removeBlackList(String tag, String id, String token, String black_id) {
        String json = "-100";

        RequestConfig.accessToken = token;
        // The caller's own id goes under id and the blocked user's id under user_id. The reply
        // text is returned raw.
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("user_id", black_id)
                .build();
        Response resp = ApiClient.executeHttps(tag, "/api/1.0/user/removeBlackList", params);
        if (resp != null) {
            try {
                json = resp.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (resp.body() != null) {
                    resp.body().close();
                }
            }
        }

        return json;
    }


    /**
     * 获取七牛的token和domain
     * @param id     用户id
     * @param token  访问凭证
     */
    public static String[] acquireQiniuToken(String id, String token) {
        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .build();
        // Slot 0 holds the upload token and slot 1 the domain. Both stay "" unless the code is "0"
        // and data carries them, so an empty slot 0 is how a caller can tell the call failed; the
        // code itself is not returned.
        String[] retArr = {"", ""};

        Response resp = ApiClient.executeHttps("PublishUtil_Internet",
                "/api/1.0/qiniu/qiniuTokenSimple", params);

        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    String code = jsonObj.getString("code");
                    if ("0".equals(code) && !jsonObj.isNull("data")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        if (!dataObj.isNull("upToken")) {
                            retArr[0] = dataObj.getString("upToken");
                        }
                        if (!dataObj.isNull("domain")) {
                            retArr[1] = dataObj.getString("domain");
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

        return retArr;
    }


    /**
     * 获取用户偏好
     * @param id       用户id
     * @param token    用户登录令牌
     * @param deviceType 设备类型
     */
    public static String[] acquireUserPreference(String id, String token, String deviceType) {
        String[] retArr = {"", ""};

        // Slot 0 holds the code, starting at "-100". Slot 1 holds the preference and stays ""
        // unless the code is "0".
        retArr[0] = "-100";
        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("deviceType", deviceType)
                .build();
        Response resp = ApiClient.executeHttps("\u7528\u6237\u504f\u597d", "/api/1.0/user/acquireUserPreference", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                // An empty body leaves both slots as they were set above, instead of going through
                // the JSONException path.
                if (json != null && json.length() > 0) {
                    JSONObject jsonObj = new JSONObject(json);
                    if (!jsonObj.isNull("code")) {
                        retArr[0] = jsonObj.getString("code");
                        if ("0".equals(retArr[0])) {
                            if (!jsonObj.isNull("data")) {
                                JSONObject dataObj = jsonObj.getJSONObject("data");
                                if (dataObj != null) {
                                    if (!dataObj.isNull("preference")) {
                                        // The preference is read as an int and turned back into a
                                        // string, so 3 becomes "3". A value getInt cannot coerce
                                        // throws JSONException, which is caught, giving {"0",""}.
                                        retArr[1] = String.valueOf(dataObj.getInt("preference"));
                                    }
                                }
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

        return retArr;
    }


    /**
     * 修改用户偏好
     * @param id        用户id
     * @param token     用户登录令牌
     * @param preference 偏好设置
     * @param deviceType 设备类型
     */
    public static String alterUserPreference(String id, String token, String preference, String deviceType) {
        String rest = "-100";

        // The token is both written to the static field and sent as a field named token.
        RequestConfig.accessToken = token;
        Map<String, String> params = new ParamsBuilder()
                .addParam("id", id)
                .addParam("token", token)
                .addParam("preference", preference)
                .addParam("deviceType", deviceType)
                .build();
        Response resp = ApiClient.executeHttps("\u4fee\u6539\u7528\u6237\u504f\u597d", "/api/1.0/user/alterUserPreference", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                // An empty body keeps "-100" rather than reaching the JSONObject constructor.
                if (json.length() > 0) {
                    JSONObject jsonObj = new JSONObject(json);
                    if (!jsonObj.isNull("code")) {
                        rest = jsonObj.getString("code");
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

        return rest;
    }


    /**
     * 向服务端获取当前的精准时间
     * @param stampKey  随机码作为key传入到server,server返回key对应的时间戳
     */
    public static long acquireStamp(String stampKey) {
        // No token is set or sent. 0L is the failure value, so a caller cannot tell a failure
        // apart from a stamp of 0.
        Map<String, String> params = new ParamsBuilder()
                .addParam("stampKey", stampKey)
                .build();
        Response resp = ApiClient.executeHttp("getStampTime", "/api/1.0/user/acquireStamp", params);
        if (resp != null) {
            try {
                String json = resp.body().string();
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("code")) {
                    String code = jsonObj.getString("code");
                    if ("0".equals(code) && !jsonObj.isNull("data")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        if (!dataObj.isNull("stamp")) {
                            // Returning from inside try still runs finally, so the body is closed
                            // on the success path too.
                            return dataObj.getLong("stamp");
                        }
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

        // Reached when there is no response, reading or parsing fails, the code is not "0", or
        // data or stamp is missing.
        return 0L;
    }

}
