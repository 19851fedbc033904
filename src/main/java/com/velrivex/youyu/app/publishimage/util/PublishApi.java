/*
 * Wraps the publish screen's server calls: posting a fresh item, posting one to a reward topic,
 * fetching upload credentials for Qiniu cloud storage, and fetching a user's profile. Each method
 * first assigns its token to the static RequestConfig.accessToken, which all the calls share, then
 * builds a parameter map. It runs the request through ApiClient, waits for the Response, and reads
 * the body once as JSON. The body is closed in a finally block. Failures are not thrown; they come
 * back as an empty or sentinel string, an array of empty strings, or a bean holding only defaults.
 */
package com.velrivex.youyu.app.publishimage.util;

import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api 接口
 */
public class PublishApi {

    /**
     * Returns the raw response JSON whenever it has a non-null code field, whatever that code is,
     * so the caller has to check the code itself. It returns an empty string when there is no
     * response, when the body can't be read or parsed, or when code is missing or null.
     */
    public static String publishFresh(String userId, String token, String userRangeType,
                                      String permissionUsers, String freshType, String content, String picMapList,
                                      String accessToken, String title, String longitude, String latitude, String geographic,
                                      String footLongitude, String footLatitude, String footId) {
        Map<String, String> paraMap = null;
        // This field is static, so it keeps the token most recently assigned by any of these
        // methods.
        RequestConfig.accessToken = accessToken;
        // Keys are the server's names: token goes out as uuid and title as contentType. The three
        // selected-location fields are always sent as empty strings, while the current and
        // footprint coordinates come from the arguments.
        paraMap = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("uuid", token)
                .addParam("priType", userRangeType)
                .addParam("priUserList", permissionUsers)
                .addParam("type", freshType)
                .addParam("content", content)
                .addParam("freshImgList", picMapList)
                .addParam("contentType", title)
                .addParam("longitude", longitude)
                .addParam("latitude", latitude)
                .addParam("geographic", geographic)
                .addParam("selectLongitude", "")
                .addParam("selectLatitude", "")
                .addParam("selectGeographic", "")
                .addParam("footPrintId", footId)
                .addParam("footPrintLongitude", footLongitude)
                .addParam("footPrintLatitude", footLatitude)
                .build();
        // A null response skips parsing and leads to the empty string at the end.
        Response response = ApiClient.executeHttps("PublishUtil_freshPublish", "/api/1.3/fresh/freshPublish", paraMap);
        if (response != null) {
            ResponseBody body = null;
            // Starts empty so that read or parse failures, caught below, fall through to the empty
            // result.
            String result = "";
            try {
                body = response.body();
                String res = body.string();
                JSONObject jsonObject = new JSONObject(res);
                // A body with no code, or a null one, keeps the empty result even though it parsed
                // as JSON.
                if (!jsonObject.isNull("code")) {
                    result = res;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the body whether or not reading or parsing failed.
                if (response.body() != null) {
                    response.body().close();
                }
            }
            return result;
        }
        return "";
    }

    /**
     * 获取七牛云上传认证信息
     *
     * @param userId :用户ID
     * @param token  :accessToken
     * @return upToken 与 domain
     */
    public static String[] fetchQiniuToken(String userId, String token) {
        Map<String, String> paraMap = null;
        // Only the user id is sent, with the token carried through the shared static field.
        RequestConfig.accessToken = token;
        paraMap = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .build();
        // Slot 0 holds upToken and slot 1 holds domain. Each stays empty unless the server answers
        // with code "0" and supplies that field, so callers need to check both.
        String[] qiniuToken = {"", ""};
        Response response = ApiClient.executeHttps("PublishUtil_Internet", "/api/1.0/qiniu/qiniuTokenSimple", paraMap);
        if (response != null) {
            ResponseBody body = null;
            try {
                body = response.body();
                // The body is read into a string once; it can't be read a second time.
                String result = body.string();
                if (null != result) {
                    JSONObject internetObj = new JSONObject(result);
                    // Only code "0" counts as success; any other code, or a null data object,
                    // leaves both slots empty.
                    if (!internetObj.isNull("code") && "0".equals(internetObj.getString("code"))) {
                        if (!internetObj.isNull("data")) {
                            JSONObject qiniu = internetObj.getJSONObject("data");
                            if (!qiniu.isNull("upToken")) {
                                qiniuToken[0] = qiniu.getString("upToken");
                            }
                            if (!qiniu.isNull("domain")) {
                                qiniuToken[1] = qiniu.getString("domain");
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
            // The same array is returned on every path, so a half-filled result, such as an
            // upToken with no domain, is possible.
            return qiniuToken;
        }
        return qiniuToken;
    }

    /**
     * 获得用户信息
     *
     * @param userId :用户ID
     * @param token  :accessToken
     * @return 用户信息
     */
    public static UserInfoTableBean fetchUserInfo(String userId, String iMUserId, String token) {
        Map<String, String> paraMap = null;
        RequestConfig.accessToken = token;
        // The id argument goes out as id and the IM user id as user_id.
        paraMap = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("user_id", iMUserId)
                .build();
        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_getUserInfoFromInternet", "/api/1.1/user/acquireUserInfo", paraMap);
        // The bean is created and given the IM user id before the response is checked, so a null
        // response still returns a bean with only that id set.
        UserInfoTableBean userInfoTableBean = new UserInfoTableBean();
        userInfoTableBean.setUserId(iMUserId);
        if (response != null) {
            parseUserInfo(response, userInfoTableBean);
        }
        return userInfoTableBean;
    }

    /**
     * Copies fields from the data object into the bean only when code is "0". Each field takes its
     * value when present and non-null, or a fixed fallback otherwise. An exception is printed and
     * swallowed, which leaves every field after the failing one unset.
     */
    private static void parseUserInfo(Response response, UserInfoTableBean userInfoTableBean) {
        String result = "";
        try {
            result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull("code") && ("0".equals(jsonObject.getString("code")))) {
                if (!jsonObject.isNull("data")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject != null) {
                        if (!dataObject.isNull("acc_id")) {
                            userInfoTableBean.setYxId(dataObject.getString("acc_id"));
                        } else {
                            userInfoTableBean.setYxId("");
                        }

                        if (!dataObject.isNull("nickname")) {
                            userInfoTableBean.setUserName(dataObject.getString("nickname"));
                        } else {
                            userInfoTableBean.setUserName("");
                        }

                        // A non-empty remark name replaces the nickname set just above, so this
                        // step must come after it; an empty remark name keeps the nickname.
                        if (!dataObject.isNull("remark_name")) {
                            String remarkName = dataObject.getString("remark_name");
                            if (remarkName != null && remarkName.length() > 0) {
                                userInfoTableBean.setUserName(remarkName);
                            }
                        }

                        // A missing, null or empty large image URL falls back to the string
                        // default.png.
                        if (!dataObject.isNull("largeImg")) {
                            String bigHead = dataObject.getString("largeImg");
                            if (bigHead != null && bigHead.length() > 0) {
                                userInfoTableBean.setBigHeadUrl(dataObject.getString("largeImg"));
                            } else {
                                userInfoTableBean.setBigHeadUrl("default.png");
                            }
                        } else {
                            userInfoTableBean.setBigHeadUrl("default.png");
                        }


                        // The small image follows the same default.png rule as the large one.
                        if (!dataObject.isNull("smallImg")) {
                            String smallHead = dataObject.getString("smallImg");
                            if (smallHead != null && smallHead.length() > 0) {
                                userInfoTableBean.setSmallHeadUrl(smallHead);
                            } else {
                                userInfoTableBean.setSmallHeadUrl("default.png");
                            }
                        } else {
                            userInfoTableBean.setSmallHeadUrl("default.png");
                        }


                        if (!dataObject.isNull("sex")) {
                            userInfoTableBean.setSex(dataObject.getString("sex"));
                        } else {
                            userInfoTableBean.setSex("");
                        }
                        // age is stored through setYear, label_num through setTabNum and fans_num
                        // through setFaceNum, all as strings.
                        if (!dataObject.isNull("age")) {
                            userInfoTableBean.setYear(dataObject.getString("age"));
                        } else {
                            userInfoTableBean.setYear("");
                        }
                        if (!dataObject.isNull("signature")) {
                            userInfoTableBean.setSignMessage(dataObject.getString("signature"));
                        } else {
                            userInfoTableBean.setSignMessage("");
                        }
                        if (!dataObject.isNull("birthYear")) {
                            userInfoTableBean.setBirthYear(dataObject.getString("birthYear"));
                        } else {
                            userInfoTableBean.setBirthYear("");
                        }
                        // Country, province and address fall back to fixed location strings rather
                        // than empty ones.
                        if (!dataObject.isNull("country")) {
                            userInfoTableBean.setCountry(dataObject.getString("country"));
                        } else {
                            userInfoTableBean.setCountry("CN");
                        }
                        if (!dataObject.isNull("province")) {
                            userInfoTableBean.setProvince(dataObject.getString("province"));
                        } else {
                            userInfoTableBean.setProvince("浙江");
                        }
                        if (!dataObject.isNull("address")) {
                            userInfoTableBean.setAddress(dataObject.getString("address"));
                        } else {
                            userInfoTableBean.setAddress("宁波");
                        }
                        if (!dataObject.isNull("email")) {
                            userInfoTableBean.setUserEmail(dataObject.getString("email"));
                        } else {
                            userInfoTableBean.setUserEmail("");
                        }
                        // type falls back to "0".
                        if (!dataObject.isNull("type")) {
                            userInfoTableBean.setUserType(dataObject.getString("type"));
                        } else {
                            userInfoTableBean.setUserType("0");
                        }
                        if (!dataObject.isNull("label_num")) {
                            userInfoTableBean.setTabNum(dataObject.getString("label_num"));
                        } else {
                            userInfoTableBean.setTabNum("");
                        }
                        if (!dataObject.isNull("attention_num")) {
                            userInfoTableBean.setAttentionNum(dataObject.getString("attention_num"));
                        } else {
                            userInfoTableBean.setAttentionNum("");
                        }
                        if (!dataObject.isNull("fans_num")) {
                            userInfoTableBean.setFaceNum(dataObject.getString("fans_num"));
                        } else {
                            userInfoTableBean.setFaceNum("");
                        }
                        // relation is read as an int and turned into its decimal string, so 2
                        // becomes "2". A value that can't be read as a number throws
                        // JSONException, which ends parsing with the weibo fields unset.
                        if (!dataObject.isNull("relation")) {
                            userInfoTableBean.setAttentionType("" + dataObject.getInt("relation"));
                        } else {
                            userInfoTableBean.setAttentionType("0");
                        }

                        // weibo falls back to "0", and weiboName and weiboId fall back to empty
                        // strings.
                        if(!dataObject.isNull("weibo")){
                            userInfoTableBean.setWeibo(dataObject.getString("weibo"));
                        }else{
                            userInfoTableBean.setWeibo("0");
                        }

                        if(!dataObject.isNull("weiboName")){
                            userInfoTableBean.setWeiboName(dataObject.getString("weiboName"));
                        }else{
                            userInfoTableBean.setWeiboName("");
                        }

                        if(!dataObject.isNull("weiboId")){
                            userInfoTableBean.setWeiboId(dataObject.getString("weiboId"));
                        }else{
                            userInfoTableBean.setWeiboId("");
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the body even when parsing stopped part way.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Sends the same parameters as publishFresh plus publishCheck and topicName, to the
     * reward-topic endpoint. It returns the raw JSON when code is present and non-null. In every
     * other case, including a null response, it returns the sentinel "-100" rather than an empty
     * string.
     */
    public static String publishRewardTopic(String userId, String token, String userRangeType,
                                            String permissionUsers, String freshType,
                                            String content, String picMapList, String accessToken, String title,
                                            String publishCheck, String topicName, String longitude, String latitude,
                                            String geographic, String footLongitude, String footLatitude, String footId) {
        Map<String, String> paraMap = null;
        RequestConfig.accessToken = accessToken;
        paraMap = new RequestConfig.ParamsBuilder()
                .addParam("id", userId)
                .addParam("uuid", token)
                .addParam("priType", userRangeType)
                .addParam("priUserList", permissionUsers)
                .addParam("type", freshType)
                .addParam("content", content)
                .addParam("freshImgList", picMapList)
                .addParam("contentType", title)
                .addParam("publishCheck", publishCheck)
                .addParam("topicName", topicName)
                .addParam("longitude", longitude)
                .addParam("latitude", latitude)
                .addParam("geographic", geographic)
                .addParam("selectLongitude", "")
                .addParam("selectLatitude", "")
                .addParam("selectGeographic", "")
                .addParam("footPrintId", footId)
                .addParam("footPrintLongitude", footLongitude)
                .addParam("footPrintLatitude", footLatitude)
                .build();
        Response response = ApiClient.executeHttps("PublishUtil_XSTopicPublish", "/api/1.3/fresh/rewardTopicFreshPublish", paraMap);
        if (response != null) {
            ResponseBody body = null;
            // Starts at the sentinel so that read or parse failures fall through to it.
            String result = "-100";
            try {
                body = response.body();
                String res = body.string();
                JSONObject jsonObject = new JSONObject(res);
                if (!jsonObject.isNull("code")) {
                    result = res;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
            return result;
        }
        return "-100";
    }
}
