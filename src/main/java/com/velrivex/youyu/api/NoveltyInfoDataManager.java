/*
 * Wraps the endpoints for user profiles, fresh lists, attention, praise counts, remarks and the
 * blacklist. Every network method stores its token argument in the shared static
 * RequestConfig.accessToken, builds form parameters, sends them with ApiClient.executeHttp and
 * parses the JSON reply with org.json. The profile and fresh-list parsers also write into local
 * repositories, so loadUserInfoFromCache and loadPersonFreshFromCache can return the last saved
 * data without a request. Static fields keep the last code, nickname and total count seen. Read
 * and parse errors are printed and swallowed, so callers get defaults or partly filled results,
 * never exceptions, and each response body is closed in a finally block.
 */
package com.velrivex.youyu.api;

import com.velrivex.youyu.lib.data.dao.UserHomeImageRepository;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserHomeImageBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.CacheUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoveltyInfoDataManager {
    public static String lastMessage = "";
    /**
     * Set by updateRemark from data.nickname. It keeps its previous value when a reply has no
     * nickname, so callers should read it right after that call.
     */
    public static String lastNickName = "";
    /**
     * Set by parseUserInfo to every reply code it reads, including non-zero ones that leave the
     * bean unfilled.
     */
    public static String lastResultCode = "";
    /**
     * Set by fetchPraiseNum whenever a reply has a non-null code, before that code is compared
     * with "0".
     */
    public static String lastCode = "";

    /**
     * Starts at 0 and is overwritten only by a code "0" fresh-list reply that carries
     * freshTotalCount; otherwise the previous total stays.
     */
    private static int freshTotalCount = 0;

    /**
     * Returns the total from the last fresh-list reply that had one, or 0 if none has arrived yet.
     */
    public static int getFreshTotalCount() {
        return freshTotalCount;
    }

    /**
     * Requests a user's fresh items for the given time value, with num sent as its decimal string
     * (num 20 becomes "20"). The returned list starts empty and is filled by parsePersonFreshList.
     * A failed request therefore returns an empty list, and a parse error partway through returns
     * the items read before it.
     */
    public static List<UserHomeImageBean> fetchPersonFreshList(String tag, String userId, String timeInterval, int num, String id) {
        // The token reaches the request only through this static field, so it must be assigned
        // before executeHttp is called.
        RequestConfig.accessToken = id;
        String url = "/api/1.0/fresh/getPersonFreshList";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("user_id", userId)
                .addParam("time", timeInterval)
                .addParam("num", "" + num);

        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_getPersonFreshListFromInternet", url, builder.build());
        List<UserHomeImageBean> userssResultBeans = new ArrayList<>();
        // With no response nothing is parsed, and the empty list is returned as is.
        if (response != null) {
            parsePersonFreshList(response, userssResultBeans, userId, tag);
        }
        return userssResultBeans;
    }

    /**
     * Looks up a user by nickname and returns {code, user_id}. Either slot stays "" when the
     * request fails, the body is empty, the field is absent or null, or parsing throws. For
     * example, {"code":"0","data":{"user_id":"42"}} gives {"0","42"}.
     */
    public static String[] fetchUserIdByNickName(String tag, String id, String nickName) {
        String[] codeNickNames = {"", ""};
        RequestConfig.accessToken = id;
        String url = "/api/1.0/user/acquireUserByNick";

        // The tag argument is sent as the id parameter here.
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", tag)
                .addParam("nickname", nickName);

        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_getUserIdByNickName", url, builder.build());
        if (response != null) {
            try {
                String resultString = response.body().string();
                // An empty body is skipped rather than parsed, because new JSONObject("") would
                // throw.
                if (resultString != null && resultString.length() > 0) {
                    JSONObject object = new JSONObject(resultString);
                    if (!object.isNull("code")) {
                        codeNickNames[0] = object.getString("code");
                    }
                    if (!object.isNull("data")) {
                        JSONObject dataObject = object.getJSONObject("data");
                        if (!dataObject.isNull("user_id")) {
                            codeNickNames[1] = dataObject.getString("user_id");
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after a parse error, so the response body is
                // always closed.
                response.body().close();
            }
        }
        return codeNickNames;
    }

    /**
     * Sends the attention operation given by operateFlag for userId and returns {code, relation,
     * fans_num} as strings. Every slot starts at "-1" to mean unknown. A reply with code "0",
     * relation 2 and fans_num 15 yields {"0","2","15"}.
     */
    public static String[] updateAttention(String tag, String userId, String id, String operateFlag) {
        RequestConfig.accessToken = id;
        String url = "/api/1.1/user/attentionUser";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", tag)
                .addParam("user_id", userId)
                .addParam("operateFlag", operateFlag);

        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_setAttentionUser", url, builder.build());
        // code, relation, fans_num
        String[] strings = new String[]{"-1", "-1", "-1"};
        if (response != null) {
            parseAttentionResult(response, strings);
        }
        return strings;
    }

    /**
     * Fills the caller's three-slot array in place. Each missing field resets its slot to "-1",
     * and an empty body leaves all slots untouched. If a JSONException is thrown after code is
     * read, the code keeps its parsed value while the later slots stay "-1".
     */
    private static void parseAttentionResult(Response response, String[] strings) {
        try {
            String resultString = response.body().string();
            if (resultString.length() > 0) {
                JSONObject object = new JSONObject(resultString);
                if (!object.isNull("code")) {
                    strings[0] = object.getString("code");
                } else {
                    strings[0] = "-1";
                }
                if (!object.isNull("data")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    if (dataObject != null) {
                        if (!dataObject.isNull("relation")) {
                            // relation is read as an int and fans_num as a long, then turned into
                            // decimal strings by joining them with "".
                            strings[1] = "" + dataObject.getInt("relation");
                        } else {
                            strings[1] = "-1";
                        }
                        if (!dataObject.isNull("fans_num")) {
                            strings[2] = "" + dataObject.getLong("fans_num");
                        } else {
                            strings[2] = "-1";
                        }
                    } else {
                        strings[1] = "-1";
                        strings[2] = "-1";
                    }
                } else {
                    strings[1] = "-1";
                    strings[2] = "-1";
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            response.body().close();
        }
    }

    /**
     * Reads from the same repository that parsePersonFreshList saves into; no request is made.
     */
    public static List<UserHomeImageBean> loadPersonFreshFromCache(String userId) {
        return UserHomeImageRepository.getInstance().loadUserHomeImages(userId);
    }

    /**
     * Returns a UserInfoTableBean that always carries the requested userId, even when the request
     * or parsing fails. Its other fields are filled only by parseUserInfo on a code "0" reply that
     * has data.
     */
    public static UserInfoTableBean fetchUserInfo(String tag, String userId, String id) {
        RequestConfig.accessToken = id;
        String url = "/api/1.1/user/acquireUserInfo";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", tag)
                .addParam("user_id", userId);

        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_getUserInfoFromInternet", url, builder.build());
        UserInfoTableBean userInfoTableBean = new UserInfoTableBean();
        userInfoTableBean.setUserId(userId);
        if (response != null) {
            parseUserInfo(response, userInfoTableBean);
        }
        return userInfoTableBean;
    }

    /**
     * Reads from the repository that parseUserInfo saves into; no request is made.
     */
    public static UserInfoTableBean loadUserInfoFromCache(String userId) {
        return UserInfoRepository.getInstance().loadUserInfo(userId);
    }

    /** Returns {total_num, today_num}, or null when the request or parsing fails. */
    public static String[] fetchPraiseNum(String method, String relationId, String id) {
        RequestConfig.accessToken = id;
        String url = "/api/1.0/user/praiseNum";

        // The method argument is sent as user_id and relationId as id.
        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("user_id", method)
                .addParam("id", relationId);

        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_getPraiseNumFromInternet", url, builder.build());
        if (response != null) {
            try {
                String resultString = response.body().string();
                JSONObject object = new JSONObject(resultString);
                // lastCode is assigned inside the condition, so it records any non-null code, even
                // one that then fails the "0" check and leads to a null return.
                if (!object.isNull("code") && "0".equals((lastCode = object.getString("code")))) {
                    if (!object.isNull("data")) {
                        JSONObject dataObject = object.getJSONObject("data");

                        if (dataObject != null) {
                            // Slots for absent or null counts stay null rather than "", so data
                            // {"total_num":12} gives {"12", null}.
                            String[] data = new String[2];
                            if (!dataObject.isNull("total_num")) {
                                data[0] = "" + dataObject.getInt("total_num");
                            }
                            if (!dataObject.isNull("today_num")) {
                                data[1] = "" + dataObject.getInt("today_num");
                            }
                            // Returning from inside try still runs the finally block, so the body
                            // is closed.
                            return data;
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                response.body().close();
            }
        }
        return null;
    }

    /**
     * Appends one bean per freshList item to the caller's list. The repository is updated only
     * when the reply has code "0" and a freshList. Every item gets the requested userId, plus
     * defaults for missing fields such as priType "0", publishType "1", status 0 and empty strings
     * for ids, time and remark.
     */
    private static void parsePersonFreshList(Response response, List<UserHomeImageBean> userHomeImageBeanList, String userId, String tag) {
        try {
            String responseString = response.body().string();

            JSONObject responseJsonObject = new JSONObject(responseString);

            if (!responseJsonObject.isNull("code")) {
                String resultCode = responseJsonObject.getString("code");
                if ("0".equals(resultCode)) {
                    if (!responseJsonObject.isNull("data")) {
                        JSONObject dataObject = responseJsonObject.getJSONObject("data");

                        if (dataObject != null) {
                            if (!dataObject.isNull("time")) {
                                // The server's time value is cached under tag + userId +
                                // "user_home". For example, tag "home" and user "42" give the key
                                // "home42user_home".
                                CacheUtil.getInstance().put(tag + userId + "user_home", dataObject.getString("time"));
                            }

                            if (!dataObject.isNull("freshTotalCount")) {
                                // Stored in the static field that getFreshTotalCount returns.
                                freshTotalCount = dataObject.getInt("freshTotalCount");
                            }

                            if (!dataObject.isNull("freshList")) {
                                JSONArray freshListArray = dataObject.getJSONArray("freshList");

                                if (freshListArray != null) {
                                    for (int i = 0; i < freshListArray.length(); i++) {
                                        JSONObject itemObject = freshListArray.getJSONObject(i);

                                        if (itemObject != null) {
                                            UserHomeImageBean userHomeImageBean = new UserHomeImageBean();

                                            if (!itemObject.isNull("fresh_id")) {
                                                userHomeImageBean.setNoveltyId(itemObject.getString("fresh_id"));
                                            } else {
                                                userHomeImageBean.setNoveltyId("");
                                            }

                                            if (!itemObject.isNull("pri_type")) {
                                                // Integer fields such as pri_type, type and
                                                // contentType are read with getInt and stored as
                                                // decimal strings. contentType ends up in the bean's
                                                // remark.
                                                userHomeImageBean.setPriType("" + itemObject.getInt("pri_type"));
                                            } else {
                                                userHomeImageBean.setPriType("0");
                                            }

                                            if (!itemObject.isNull("pri_user_ids")) {
                                                userHomeImageBean.setPriUserIds(itemObject.getString("pri_user_ids"));
                                            } else {
                                                userHomeImageBean.setPriUserIds("");
                                            }

                                            if (!itemObject.isNull("type")) {
                                                userHomeImageBean.setPublishType("" + itemObject.getInt("type"));
                                            } else {
                                                userHomeImageBean.setPublishType("1");
                                            }

                                            if (!itemObject.isNull("time")) {
                                                userHomeImageBean.setPublishTime(itemObject.getString("time"));
                                            } else {
                                                userHomeImageBean.setPublishTime("");
                                            }

                                            if (!itemObject.isNull("contentType")) {
                                                userHomeImageBean.setRemark("" + itemObject.getInt("contentType"));
                                            } else {
                                                userHomeImageBean.setRemark("");
                                            }

                                            if (!itemObject.isNull("choiceness")) {
                                                userHomeImageBean.setStatus(itemObject.getInt("choiceness"));
                                            } else {
                                                userHomeImageBean.setStatus(0);
                                            }

                                            // Only the first image of the list is kept, together with the image count
                                            if (!itemObject.isNull("img_list")) {
                                                String urlListString = itemObject.getString("img_list");
                                                if (urlListString != null && urlListString.length() > 0) {
                                                    // img_list is read with getString and then parsed
                                                    // again as its own JSON array, so it must hold JSON
                                                    // array text.
                                                    JSONArray urlListArray = new JSONArray(urlListString);
                                                    if (urlListArray.length() > 0) {
                                                        userHomeImageBean.setImageNum(urlListArray.length());
                                                        JSONObject urlObject = urlListArray.getJSONObject(0);

                                                        if (urlObject != null) {
                                                            if (!urlObject.isNull("imgName")) {
                                                                userHomeImageBean.setImageUrl(urlObject.getString("imgName"));
                                                            } else {
                                                                userHomeImageBean.setImageUrl("");
                                                            }
                                                        } else {
                                                            userHomeImageBean.setImageUrl("");
                                                        }
                                                    } else {
                                                        // An empty array still sets imageNum to 1 with an
                                                        // empty URL. A missing or empty img_list string
                                                        // leaves imageNum at the bean's default.
                                                        userHomeImageBean.setImageNum(1);
                                                        userHomeImageBean.setImageUrl("");
                                                    }
                                                } else {
                                                    userHomeImageBean.setImageUrl("");
                                                }
                                            } else {
                                                userHomeImageBean.setImageUrl("");
                                            }

                                            userHomeImageBean.setUserId(userId);
                                            userHomeImageBeanList.add(userHomeImageBean);
                                        }
                                    }

                                    // A non-empty list is saved, and an empty freshList calls
                                    // clearUserHomeImages, which takes no userId argument. Neither
                                    // runs when freshList is absent or an item throws, because the
                                    // exception jumps past this step.
                                    if (userHomeImageBeanList != null && userHomeImageBeanList.size() > 0) {
                                        UserHomeImageRepository.getInstance().saveUserHomeImages(userHomeImageBeanList);
                                    } else {
                                        UserHomeImageRepository.getInstance().clearUserHomeImages();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Closes the body on every path once a response exists, including after a parse error.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }


    /**
     * On a code "0" reply, fills the caller's bean from data and saves it with UserInfoRepository.
     * Other codes only update lastResultCode and leave the bean holding just its userId. Missing
     * fields get defaults: "" for most strings, "default.png" for both head images, "0" for user
     * type, attention type and weibo, and fixed place values for country, province and address.
     */
    private static void parseUserInfo(Response response, UserInfoTableBean userInfoTableBean) {
        try {
            String responseString = response.body().string();

            JSONObject responseJsonObject = new JSONObject(responseString);

            if (!responseJsonObject.isNull("code")) {
                String resultCode = responseJsonObject.getString("code");
                lastResultCode = resultCode;
                if ("0".equals(resultCode)) {
                    if (!responseJsonObject.isNull("data")) {
                        JSONObject dataObject = responseJsonObject.getJSONObject("data");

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
                            // A non-empty remark name replaces the nickname
                            if (!dataObject.isNull("remark_name")) {
                                String remarkName = dataObject.getString("remark_name");
                                if (null != remarkName && remarkName.length() > 0) {
                                    userInfoTableBean.setUserName(remarkName);
                                }
                            }

                            // A largeImg that is present but empty counts as missing and also
                            // falls back to "default.png". smallImg follows the same rule.
                            if (!dataObject.isNull("largeImg")) {
                                String largeimg = dataObject.getString("largeImg");
                                if (null != largeimg && largeimg.length() > 0) {
                                    userInfoTableBean.setBigHeadUrl(dataObject.getString("largeImg"));
                                } else {
                                    userInfoTableBean.setBigHeadUrl("default.png");
                                }
                            } else {
                                userInfoTableBean.setBigHeadUrl("default.png");
                            }
                            if (!dataObject.isNull("smallImg")) {
                                String smallHeadUrl = dataObject.getString("smallImg");
                                if (null != smallHeadUrl && smallHeadUrl.length() > 0) {
                                    userInfoTableBean.setSmallHeadUrl(smallHeadUrl);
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
                            if (!dataObject.isNull("type")) {
                                userInfoTableBean.setUserType("" + dataObject.getString("type"));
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

                            if (!dataObject.isNull("classify")) {
                                userInfoTableBean.setClassify(dataObject.getString("classify"));
                            } else {
                                userInfoTableBean.setClassify("");
                            }

                            if (!dataObject.isNull("classify_name")) {
                                userInfoTableBean.setClassifyName(dataObject.getString("classify_name"));
                            } else {
                                userInfoTableBean.setClassifyName("");
                            }

                            if (!dataObject.isNull("relation")) {
                                // relation is read as an int and stored as a decimal string in the
                                // attention type.
                                userInfoTableBean.setAttentionType("" + dataObject.getInt("relation"));
                            } else {
                                userInfoTableBean.setAttentionType("0");
                            }

                            if (!dataObject.isNull("weibo")) {
                                userInfoTableBean.setWeibo(dataObject.getString("weibo"));
                            } else {
                                userInfoTableBean.setWeibo("0");
                            }
                            if (!dataObject.isNull("weiboName")) {
                                userInfoTableBean.setWeiboName(dataObject.getString("weiboName"));
                            } else {
                                userInfoTableBean.setWeiboName("");
                            }

                            if (!dataObject.isNull("weiboId")) {
                                userInfoTableBean.setWeiboId(dataObject.getString("weiboId"));
                            } else {
                                userInfoTableBean.setWeiboId("");
                            }
                        }
                        // Saving comes after every field is set, so a JSONException partway
                        // through skips the save and leaves the repository as it was.
                        UserInfoRepository.getInstance().saveUserInfo(userInfoTableBean);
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
    }

    /**
     * Sets a remark for userId and returns the reply code. It returns "-1" when the request fails,
     * the body is empty, the code is missing, or parsing throws before the code is read. A
     * nickname in data is copied into lastNickName for the caller to read after this call.
     */
    public static String updateRemark(String id, String userId, String token, String remark) {
        RequestConfig.accessToken = token;
        String url = "/api/1.0/user/alterRemark";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("user_id", userId)
                .addParam("remark", remark);

        Response response = ApiClient.executeHttp("NoveltyInfoDataManager_addComment", url, builder.build());
        String codeString = "-1";
        if (response != null) {
            try {
                String resultString = response.body().string();
                if (resultString.length() > 0) {
                    JSONObject object = new JSONObject(resultString);
                    if (!object.isNull("code")) {
                        codeString = object.getString("code");
                    }
                    if (!object.isNull("data")) {
                        JSONObject dataObject = object.getJSONObject("data");

                        if (dataObject != null) {
                            if (!dataObject.isNull("nickname")) {
                                lastNickName = dataObject.getString("nickname");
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
        }
        return codeString;
    }

    /** Returns the raw response body, or "-100" when the request fails. */
    public static String addToBlackList(String tag, String id, String token, String userId) {
        String backResult = "-100";
        RequestConfig.accessToken = token;
        String url = "/api/1.0/user/addBlackList";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("user_id", userId);

        // Unlike the other methods, the caller's tag is passed straight through as the request tag
        // for executeHttp.
        Response response = ApiClient.executeHttp(tag, url, builder.build());
        if (response != null) {
            try {
                // The body is returned without parsing, so the caller must read any code from it.
                // A read error caught by the broad catch leaves "-100".
                backResult = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        return backResult;
    }
}
