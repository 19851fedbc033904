/*
 * Calls the app's HTTP backend through ApiClient for three user lookups and turns the JSON replies
 * into beans. The lookups are an attention list for a pair of user ids, a global user search, and
 * one user's profile. Each public method builds its parameters with RequestConfig.ParamsBuilder
 * and calls executeHttp with a fixed tag and path. That call hands back a Response directly, which
 * is then parsed by a helper or inline. Replies are accepted only when "code" reads as "0", and
 * missing or null fields fall back to fixed defaults. IO and JSON failures are logged and yield
 * empty or partly filled results, and each parsing path closes the response body in a finally
 * block.
 */
package com.velrivex.youyu.app.im.service;

import android.text.TextUtils;

import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.CacheUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRemoteApi {

    /**
     * getPersonAttentions declares a parameter with the same name, which shadows this field inside
     * that method.
     */
    public static String prefix = "";

    /**
     * Returns a fresh list. It is empty when no Response comes back or the reply is rejected, and
     * entries parsed before a JSON error are kept. num is sent as text, so 20 becomes "20".
     */
    public static List<PersonAttentionBean> getPersonAttentions(String userId, String otherId, int num, String time, String
            prefix) {
        Map<String, String> params = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("userId", otherId)
                .addParam("time", time)
                .addParam("num", "" + num)
                .build();
        List<PersonAttentionBean> list = new ArrayList<PersonAttentionBean>();
        // The Response may be null. parseAttentionList closes the body, so this method does not.
        Response response = ApiClient.executeHttp("DataManager_Internet", "/api/1.0/user/getPersonAttentions", params);
        if (response != null) {
            parseAttentionList(response, list, userId, otherId, prefix);
        }
        return list;
    }

    /**
     * Sends the caller's key as "content" together with the fixed "type" value "3" and the
     * caller's id.
     */
    public static List<PersonAttentionBean> searchUsers(String userId, String key) {
        Response response = null;
        try {
            response = ApiClient.executeHttp("DataManager_Internet", "/api/1.0/search/globalSearch"
                    , new RequestConfig.ParamsBuilder()
                            .addParam("content", key)
                            .addParam("type", "3")
                            .addParam("id", userId).build());
            List<PersonAttentionBean> list = new ArrayList<PersonAttentionBean>();
            if (response != null) {
                try {
                    String dataString = response.body().string();
                    JSONObject jo = new JSONObject(dataString);

                    // Android's org.json getString coerces a numeric value, so a code of 0 and a
                    // code of "0" both pass. Any other code, or a missing one, leaves the list
                    // empty.
                    if (!jo.isNull("code") && "0".equals(jo.getString("code"))) {
                        if (!jo.isNull("data")) {
                            JSONObject object = jo.getJSONObject("data");
                            if (!object.isNull("user_data")) {
                                JSONArray array = object.getJSONArray("user_data");
                                if (array != null && array.length() > 0) {
                                    JSONObject json;
                                    PersonAttentionBean bean;
                                    // Each array entry becomes one bean. Missing text fields
                                    // become empty strings, except type, which falls back to "0".
                                    // A JSONException partway through jumps to the catch blocks,
                                    // and the beans already added are still returned by the return
                                    // that follows them.
                                    for (int i = 0; i < array.length(); i++) {
                                        json = array.getJSONObject(i);
                                        bean = new PersonAttentionBean();
                                        if (!json.isNull("nickname")) {
                                            bean.setNickname(json.getString("nickname"));
                                        } else {
                                            bean.setNickname("");
                                        }
                                        if (!json.isNull("user_id")) {
                                            bean.setUserId(json.getString("user_id"));
                                        } else {
                                            bean.setUserId("");
                                        }

                                        if (!json.isNull("signature")) {
                                            bean.setSignature(json.getString("signature"));
                                        } else {
                                            bean.setSignature("");
                                        }

                                        if (!json.isNull("img_name")) {
                                            bean.setImgName(json.getString("img_name"));
                                        } else {
                                            bean.setImgName("");
                                        }

                                        if (!json.isNull("acc_id")) {
                                            bean.setYunXinID(json.getString("acc_id"));
                                        } else {
                                            bean.setYunXinID("");
                                        }

                                        if (!json.isNull("type")) {
                                            bean.setType(json.getString("type"));
                                        } else {
                                            bean.setType("0");
                                        }

                                        list.add(bean);
                                    }
                                }
                            }
                        }
                    }
                    return list;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        } finally {
            if (response != null)
                if (response.body() != null) {
                    response.body().close();
                }
        }
    }

    /**
     * Fills the caller's list in place and always closes the body in finally. It needs a non-null
     * response, which getPersonAttentions checks before calling.
     */
    private static void parseAttentionList(Response response, List<PersonAttentionBean> list, String userId, String otherId, String
            prefix) {
        try {
            String dataString = response.body().string();
            JSONObject jo = new JSONObject(dataString); //code=0为正确
            if (!jo.isNull("code") && "0".equals(jo.getString("code"))) {
                if (!jo.isNull("data")) {
                    jo = jo.getJSONObject("data");
                    if (jo != null) {
                        // The server's "time" value is cached under userId + otherId + prefix +
                        // "send_to_chat". For ids "12" and "34", a null or empty prefix gives
                        // "1234send_to_chat", and prefix "g" gives "1234gsend_to_chat". The
                        // isEmpty check stops a null prefix from adding the text "null" to the
                        // key.
                        if (!jo.isNull("time")) {
                            String prefix1 = "";
                            if (!TextUtils.isEmpty(prefix)) {
                                prefix1 = prefix;
                            }
                            CacheUtil.getInstance().put(userId + otherId + prefix1 + "send_to_chat", jo.getString("time"));
                        }

                        if (!jo.isNull("userList")) {
                            JSONArray array = jo.getJSONArray("userList");
                            if (array != null && array.length() > 0) {
                                JSONObject json;
                                PersonAttentionBean bean;
                                for (int i = 0; i < array.length(); i++) {
                                    json = array.getJSONObject(i);
                                    if (json != null) {
                                        bean = new PersonAttentionBean();
                                        if (!json.isNull("imgName")) {
                                            bean.setImgName(json.getString("imgName"));
                                        } else {
                                            // A missing image name falls back to "default.png",
                                            // unlike the empty strings used for the other text
                                            // fields.
                                            bean.setImgName("default.png");
                                        }

                                        if (!json.isNull("remark")) {
                                            bean.setRemark(json.getString("remark"));
                                        } else {
                                            bean.setRemark("");
                                        }

                                        if (!json.isNull("nickname")) {
                                            bean.setNickname(json.getString("nickname"));
                                        } else {
                                            bean.setNickname("");
                                        }

                                        if (!json.isNull("userId")) {
                                            bean.setUserId(json.getString("userId"));
                                        } else {
                                            bean.setUserId("");
                                        }

                                        if (!json.isNull("relation")) {
                                            // getInt also accepts a numeric string such as "2". A
                                            // value that is not a number throws, which ends the
                                            // loop and keeps the beans added so far.
                                            bean.setRelation(json.getInt("relation"));
                                        } else {
                                            bean.setRelation(0);
                                        }

                                        if (!json.isNull("type")) {
                                            bean.setType(json.getString("type"));
                                        } else {
                                            bean.setType("0");
                                        }

                                        if (!json.isNull("signature")) {
                                            bean.setSignature(json.getString("signature"));
                                        } else {
                                            bean.setSignature("");
                                        }

                                        if (!json.isNull("acc_id")) {
                                            bean.setYunXinID(json.getString("acc_id"));
                                        } else {
                                            bean.setYunXinID("");
                                        }
                                        list.add(bean);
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
            if (response != null) {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
    }

    /**
     * Writes into the bean passed in by fetchUserInfo. It stores the bean through
     * UserInfoRepository only when code is "0" and data is present. On a rejected reply or a parse
     * error, the bean keeps whatever was set so far and nothing is saved.
     */
    private static void parseUserInfo(Response response, UserInfoTableBean bean) {
        try {
            String dataString = response.body().string();
            JSONObject jo = new JSONObject(dataString); //code=0为正确
            if (!jo.isNull("code") && "0".equals(jo.getString("code"))) {
                if (!jo.isNull("data")) {
                    jo = jo.getJSONObject("data");

                    if (jo != null) {
                        if (!jo.isNull("acc_id")) {
                            bean.setYxId(jo.getString("acc_id"));
                        } else {
                            bean.setYxId("");
                        }
                        if (!jo.isNull("nickname")) {
                            bean.setUserName(jo.getString("nickname"));
                        } else {
                            bean.setUserName("");
                        }

                        // A non-empty remark name replaces the nickname set just above. Nickname
                        // "Tom" with remark_name "Uncle" gives "Uncle", while an empty remark_name
                        // keeps "Tom".
                        if (!jo.isNull("remark_name")) {
                            String remarkName = jo.getString("remark_name");
                            if (remarkName != null && remarkName.length() > 0) {
                                bean.setUserName(remarkName);
                            }
                        }

                        // An avatar URL that is missing, null or empty becomes "default.png". The
                        // same rule applies to smallImg below.
                        if (!jo.isNull("largeImg")) {
                            String url = jo.getString("largeImg");
                            if (url != null && url.length() > 0) {
                                bean.setBigHeadUrl(jo.getString("largeImg"));
                            } else {
                                bean.setBigHeadUrl("default.png");
                            }
                        } else {
                            bean.setBigHeadUrl("default.png");
                        }


                        if (!jo.isNull("smallImg")) {
                            String url = jo.getString("smallImg");
                            if (url != null && url.length() > 0) {
                                bean.setSmallHeadUrl(url);
                            } else {
                                bean.setSmallHeadUrl("default.png");
                            }
                        } else {
                            bean.setSmallHeadUrl("default.png");
                        }

                        if (!jo.isNull("sex")) {
                            bean.setSex(jo.getString("sex"));
                        } else {
                            bean.setSex("");
                        }

                        if (!jo.isNull("age")) {
                            bean.setYear(jo.getString("age"));
                        } else {
                            bean.setYear("");
                        }

                        if (!jo.isNull("signature")) {
                            bean.setSignMessage(jo.getString("signature"));
                        } else {
                            bean.setSignMessage("");
                        }

                        if (!jo.isNull("birthYear")) {
                            bean.setBirthYear(jo.getString("birthYear"));
                        } else {
                            bean.setBirthYear("");
                        }

                        // Country, province and address fall back to fixed non-empty values rather
                        // than empty strings.
                        if (!jo.isNull("country")) {
                            bean.setCountry(jo.getString("country"));
                        } else {
                            bean.setCountry("CN");
                        }

                        if (!jo.isNull("province")) {
                            bean.setProvince(jo.getString("province"));
                        } else {
                            bean.setProvince("浙江");
                        }

                        if (!jo.isNull("address")) {
                            bean.setAddress(jo.getString("address"));
                        } else {
                            bean.setAddress("宁波");
                        }

                        if (!jo.isNull("email")) {
                            bean.setUserEmail(jo.getString("email"));
                        } else {
                            bean.setUserEmail("");
                        }

                        if (!jo.isNull("type")) {
                            bean.setUserType(jo.getString("type"));
                        } else {
                            bean.setUserType("");
                        }

                        if (!jo.isNull("label_num")) {
                            bean.setTabNum(jo.getString("label_num"));
                        } else {
                            bean.setTabNum("");
                        }

                        if (!jo.isNull("attention_num")) {
                            bean.setAttentionNum(jo.getString("attention_num"));
                        } else {
                            bean.setAttentionNum("");
                        }

                        if (!jo.isNull("fans_num")) {
                            bean.setFaceNum(jo.getString("fans_num"));
                        } else {
                            bean.setFaceNum("");
                        }

                        if (!jo.isNull("relation")) {
                            // relation is read as an int and stored as text, so 2 becomes "2". A
                            // missing relation gives "0".
                            bean.setAttentionType("" + jo.getInt("relation"));
                        } else {
                            bean.setAttentionType("0");
                        }

                        // A missing weibo value defaults to "0", while weiboName and weiboId
                        // default to empty strings.
                        if (!jo.isNull("weibo")) {
                            bean.setWeibo(jo.getString("weibo"));
                        } else {
                            bean.setWeibo("0");
                        }

                        if (!jo.isNull("weiboName")) {
                            bean.setWeiboName(jo.getString("weiboName"));
                        } else {
                            bean.setWeiboName("");
                        }

                        if (!jo.isNull("weiboId")) {
                            bean.setWeiboId(jo.getString("weiboId"));
                        } else {
                            bean.setWeiboId("");
                        }
                    }

                    // Called once every field has been copied, so the repository receives the
                    // filled bean.
                    UserInfoRepository.getInstance().saveUserInfo(bean);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
    }

    /**
     * Always returns a bean whose user id is otherId, even when the request fails. Its other
     * fields are filled only by parseUserInfo.
     */
    public static UserInfoTableBean fetchUserInfo(String userId, String otherId, String accessToken) {
        // The token is written into the static RequestConfig.accessToken before the request and
        // stays there after this method returns.
        RequestConfig.accessToken = accessToken;
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_getUserInfoFromInternet"
                , "/api/1.1/user/acquireUserInfo", new RequestConfig.ParamsBuilder()
                        .addParam("id", userId)
                        .addParam("user_id", otherId)
                        .build());
        UserInfoTableBean bean = new UserInfoTableBean();
        bean.setUserId(otherId);
        if (response != null) {
            parseUserInfo(response, bean);
        }
        return bean;
    }
}
