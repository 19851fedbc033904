/*
 * Fetches three kinds of user lists from the backend and turns the JSON replies into beans:
 * recommended users, hot users, and contacts matched against a phone list. Each public method
 * sends its request through ApiClient, creates an empty list, and, only when a Response came back,
 * hands it to the matching private parser, which appends beans to that list. The caller always
 * gets a non-null list: empty when no response arrived, and possibly partial when parsing stops on
 * an IOException or JSONException. Two of the methods write the caller's token into the static
 * RequestConfig.accessToken, so that field is shared by every caller. Each parser closes the
 * response body in its finally block, whatever path it takes.
 */
package com.velrivex.youyu.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velrivex.youyu.bean.FindNewFriendBean;
import com.velrivex.youyu.bean.FindNewFriendFreshBean;
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

/**
 * 类描述：推荐用户、热门用户与通讯录好友的请求与解析
 */
public class FriendApi
{
    /**
     * Asks for recommended users for the signed-in id and returns beans from up to three server
     * arrays, in the order parseRecommendUsers reads them. The request goes through executeHttp,
     * while fetchContacts uses executeHttps.
     */
    public static List<FindNewFriendBean> recommendUsers(String id, String token)
    {
        // Written before the request call and left in place afterwards; hotUsers does not set it,
        // so it runs with whatever token was stored here last.
        RequestConfig.accessToken = token;
        // The first argument is only a label passed to ApiClient; the endpoint path and the id
        // parameter define the request.
        Response response = ApiClient.executeHttp("FindNewFriendDataManager_Internet", "/api/1.2/user/recommendUser",
                new RequestConfig.ParamsBuilder()
                        .addParam("id", id)//登陆后的userid
                        .build());
        // Built after the call so that a null response still yields an empty, non-null list
        // instead of null.
        List<FindNewFriendBean> userLists = new ArrayList<>();
        if (response != null)
            parseRecommendUsers(response, userLists);

        return userLists;
    }

    /**
     * Asks for hot users without setting a token; a null userId is sent as an empty id rather than
     * being passed on as null.
     */
    public static List<FindNewFriendBean> hotUsers(String userId)
    {
        // Uses the 1.1 endpoint, while the recommend and contact calls use 1.2 and 1.0; each
        // parser matches the key names of its own endpoint.
        Response response = ApiClient.executeHttp("热门用户", "/api/1.1/user/recommendHotUser",
                new RequestConfig.ParamsBuilder()
                        .addParam("id", userId==null ? "" : userId)//登陆后的userid
                        .build());
        // Created after the call so that a null response leads to an empty list.
        List<FindNewFriendBean> userLists = new ArrayList<>();
        if (response != null)
            parseHotUsers(response, userLists);

        return userLists;
    }

    /**
     * Sends the user id and the given phone list over executeHttps and returns the matched
     * contacts, leaving out the caller's own entry. userId is reused by the parser for that
     * comparison, so it must be non-null whenever the reply contains an entry with user_id.
     */
    public static List<PersonAttentionBean> fetchContacts(String userId, String token, String jsonArray)
    {
        List<PersonAttentionBean> userLists = new ArrayList<>();
        // Replaces the shared token before the request, exactly as recommendUsers does.
        RequestConfig.accessToken = token;
        // jsonArray is passed unchanged as the phoneList parameter; this method does not build or
        // check it.
        Response response = ApiClient.executeHttps("FindNewFriendDataManager_Internet", "/api/1.0/user/contactList",
                new RequestConfig.ParamsBuilder()
                        .addParam("id", userId)//登陆后的userid
                        .addParam("phoneList", jsonArray)
                        .build());
        if (response != null)
            parseContactList(response, userLists, userId);

        return userLists;
    }

    /**
     * Only code "0" with a data object holding a non-empty userList produces beans; any other
     * code, a missing field or an empty array leaves userLists unchanged. Each entry gets "" for a
     * missing nickname, phone or image name, 0 for a missing or non-numeric relation, and "0" for
     * a missing type.
     */
    private static void parseContactList(Response response, List<PersonAttentionBean> userLists, String userId)
    {
        try
        {
            String responseStr = response.body().string();
            JSONObject jsonObject = new JSONObject(responseStr);
            // A reply without code is ignored; the finally block still closes the body on this
            // early return.
            if (jsonObject.isNull("code")) return;

            String code = jsonObject.getString("code");
            if ("0".equals(code) && !jsonObject.isNull("data"))
            {
                JSONObject dataJSON = jsonObject.getJSONObject("data");

                if (dataJSON == null || dataJSON.isNull("userList")) return;

                // userList is read as a string and parsed again into a JSONArray below.
                String data = dataJSON.getString("userList");

                // An empty userList string ends parsing before the JSONArray constructor is
                // reached.
                if (data == null || data.length() <= 0) return;

                JSONArray jsonArray = new JSONArray(data);

                if (jsonArray.length() > 0)
                {
                    JSONObject json;

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        json = jsonArray.getJSONObject(i);

                        // Entries with no user_id are skipped instead of being given an empty id,
                        // so every added bean has a real id.
                        if (json == null || json.isNull("user_id")) continue;

                        String searchUserId = json.getString("user_id");

                        // 跳过当前用户自己
                        if (userId.equals(searchUserId)) continue;

                        PersonAttentionBean bean = new PersonAttentionBean();

                        // The id is set first, then each optional field falls back to a default,
                        // so no setter is ever skipped.
                        bean.setUserId(searchUserId);
                        if (!json.isNull("nickname"))
                            bean.setNickname(json.getString("nickname"));
                        else
                            bean.setNickname("");

                        if (!json.isNull("phone_num"))
                            bean.setPhone(json.getString("phone_num"));
                        else
                            bean.setPhone("");

                        if (!json.isNull("relation"))
                        {
                            try
                            {
                                // relation is read as text and parsed, so both 2 and "2" become 2;
                                // a value such as "abc" raises NumberFormatException, which is
                                // caught here so the entry still gets relation 0 and the loop goes
                                // on.
                                bean.setRelation(Integer.parseInt(json.getString("relation")));
                            }
                            catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                                bean.setRelation(0);
                            }
                        }
                        else
                            bean.setRelation(0);

                        if (!json.isNull("img_name"))
                            bean.setImgName(json.getString("img_name"));
                        else
                            bean.setImgName("");

                        // type is read as an int and stored as text, for example 3 becomes "3"; a
                        // non-numeric type throws JSONException, which is caught below and ends
                        // the loop, keeping the beans added before it.
                        if (!json.isNull("type"))
                            bean.setType(String.valueOf(json.getInt("type")));
                        else
                            bean.setType("0");

                        userLists.add(bean);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // A failure while reading the body leaves the list as filled so far, which is empty at
            // this point.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            // A malformed reply or entry stops the loop; contacts added before the failing entry
            // stay in the list.
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path, including the early returns inside the try block.
            if (response.body() != null)
            {
                response.body().close();
            }
        }
    }

    /**
     * The reply may hold up to three arrays under data: user_list_relation, user_list_hot and
     * user_list. Their entries are appended in that fixed order and tagged with listType "1", "2"
     * and "3", so callers can tell the source of each bean after they are merged into one list.
     * Only relation entries carry recommendNickname; only hot and plain entries carry
     * totalLikeNum. A missing array is skipped without affecting the others.
     */
    private static void parseRecommendUsers(Response response, List<FindNewFriendBean> userLists)
    {
        try
        {
            String responseStr = response.body().string();
            JSONObject jsonObject = new JSONObject(responseStr);
            // With code missing, or code other than "0", nothing is added and the list stays
            // empty.
            if (!jsonObject.isNull("code"))
            {
                String code = jsonObject.getString("code");
                if ("0".equals(code) && !jsonObject.isNull("data"))
                {
                    // Each of the three arrays below is read from this one data object; jsonArray
                    // is reused for each of them in turn.
                    JSONObject dataJSON = jsonObject.getJSONObject("data");

                    JSONArray jsonArray;
                    // Relation list: users recommended through a relation, tagged listType "1".
                    if (!dataJSON.isNull("user_list_relation"))
                    {
                        jsonArray = dataJSON.getJSONArray("user_list_relation");

                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject json = jsonArray.getJSONObject(i);
                                if (json != null)
                                {
                                    // Missing text fields become "" and a missing type becomes 0,
                                    // so the bean getters never return these fields unset from
                                    // this parser.
                                    FindNewFriendBean userInfo = new FindNewFriendBean();
                                    if (!json.isNull("nickname"))
                                        userInfo.setNickName(json.getString("nickname"));
                                    else
                                        userInfo.setNickName("");
                                    userInfo.setListType("1");
                                    // relation is read as an int and stored as text, for example 1
                                    // becomes "1"; a missing value becomes "", not 0 as in the
                                    // contact parser. A non-numeric value throws JSONException,
                                    // which the outer catch handles by ending the whole parse,
                                    // later arrays included.
                                    if (!json.isNull("relation"))
                                        userInfo.setRelation(json.getInt("relation") + "");
                                    else
                                        userInfo.setRelation("");
                                    if (!json.isNull("userId"))
                                        userInfo.setUserId(json.getString("userId"));
                                    else
                                        userInfo.setUserId("");
                                    if (!json.isNull("type"))
                                        userInfo.setUserType(json.getInt("type"));
                                    else
                                        userInfo.setUserType(0);
                                    if (!json.isNull("signature"))
                                        userInfo.setSignature(json.getString("signature"));
                                    else
                                        userInfo.setSignature("");

                                    // Only entries from this first array get recommendNickname.
                                    if (!json.isNull("recommendNickname"))
                                        userInfo.setRecommendNickname(json.getString("recommendNickname"));
                                    else
                                        userInfo.setRecommendNickname("");

                                    if (!json.isNull("imgName"))
                                        userInfo.setImgName(json.getString("imgName"));
                                    else
                                        userInfo.setImgName("");

                                    // Each user gets its own list of fresh items, which stays
                                    // empty when freshList is absent.
                                    List<FindNewFriendFreshBean> freshBeans = new ArrayList<>();

                                    if (!json.isNull("freshList"))
                                    {
                                        // freshList is fetched as a string and parsed again into a
                                        // JSONArray.
                                        String data = json.getString("freshList");
                                        JSONArray jsonArray2 = new JSONArray(data);
                                        if (jsonArray2.length() > 0)
                                        {
                                            for (int j = 0; j < jsonArray2.length(); j++)
                                            {
                                                JSONObject json2 = jsonArray2.getJSONObject(j);
                                                if (json2 != null)
                                                {
                                                    FindNewFriendFreshBean bean = new FindNewFriendFreshBean();
                                                    // fresh_id and fresh_img_name are left unset when
                                                    // missing; only fresh_type gets an explicit default,
                                                    // "1".
                                                    if (!json2.isNull("fresh_id"))
                                                        bean.setFreshId(json2.getString("fresh_id"));
                                                    if (!json2.isNull("fresh_img_name"))
                                                        bean.setFreshImgName(json2.getString("fresh_img_name"));
                                                    if (!json2.isNull("fresh_type"))
                                                        bean.setFreshType(json2.getString("fresh_type"));
                                                    else
                                                        bean.setFreshType("1");
                                                    freshBeans.add(bean);
                                                }
                                            }
                                        }
                                    }

                                    userInfo.setFreshList(freshBeans);

                                    // The bean is added only after its fresh list is attached.
                                    userLists.add(userInfo);
                                }
                            }
                        }
                    }

                    // Hot list: tagged listType "2" and, unlike the relation list, carries
                    // totalLikeNum but no recommendNickname.
                    if (!dataJSON.isNull("user_list_hot"))
                    {
                        jsonArray = dataJSON.getJSONArray("user_list_hot");

                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject json = jsonArray.getJSONObject(i);
                                if (json != null)
                                {
                                    FindNewFriendBean userInfo = new FindNewFriendBean();
                                    if (!json.isNull("nickname"))
                                        userInfo.setNickName(json.getString("nickname"));
                                    else
                                        userInfo.setNickName("");

                                    if (!json.isNull("relation"))
                                        userInfo.setRelation(json.getInt("relation") + "");
                                    else
                                        userInfo.setRelation("");
                                    if (!json.isNull("userId"))
                                        userInfo.setUserId(json.getString("userId"));
                                    else
                                        userInfo.setUserId("");

                                    userInfo.setListType("2");
                                    if (!json.isNull("type"))
                                        userInfo.setUserType(json.getInt("type"));
                                    else
                                        userInfo.setUserType(0);

                                    // The like count is an int stored as text, for example 120
                                    // becomes "120"; a missing value becomes "".
                                    if (!json.isNull("totalLikeNum"))
                                        userInfo.setTotalLikeNum(json.getInt("totalLikeNum") + "");
                                    else
                                        userInfo.setTotalLikeNum("");

                                    if (!json.isNull("signature"))
                                        userInfo.setSignature(json.getString("signature"));
                                    else
                                        userInfo.setSignature("");

                                    if (!json.isNull("imgName"))
                                        userInfo.setImgName(json.getString("imgName"));
                                    else
                                        userInfo.setImgName("");

                                    // Built the same way as in the relation list: empty unless
                                    // freshList is present, with fresh_type defaulting to "1".
                                    List<FindNewFriendFreshBean> freshBeans = new ArrayList<>();

                                    if (!json.isNull("freshList"))
                                    {
                                        String data = json.getString("freshList");
                                        JSONArray jsonArray2 = new JSONArray(data);
                                        if (jsonArray2.length() > 0)
                                        {
                                            for (int j = 0; j < jsonArray2.length(); j++)
                                            {
                                                JSONObject json2 = jsonArray2.getJSONObject(j);
                                                if (json2 != null)
                                                {
                                                    FindNewFriendFreshBean bean = new FindNewFriendFreshBean();
                                                    if (!json2.isNull("fresh_id"))
                                                        bean.setFreshId(json2.getString("fresh_id"));
                                                    if (!json2.isNull("fresh_img_name"))
                                                        bean.setFreshImgName(json2.getString("fresh_img_name"));
                                                    if (!json2.isNull("fresh_type"))
                                                        bean.setFreshType(json2.getString("fresh_type"));
                                                    else
                                                        bean.setFreshType("1");
                                                    freshBeans.add(bean);
                                                }
                                            }
                                        }
                                    }

                                    userInfo.setFreshList(freshBeans);

                                    userLists.add(userInfo);
                                }
                            }
                        }
                    }

                    synchronized (code)
                    {
                        // Plain list: tagged listType "3", with the same fields as the hot list.
                        if (!dataJSON.isNull("user_list"))
                        {
                            jsonArray = dataJSON.getJSONArray("user_list");

                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    if (json != null)
                                    {
                                        FindNewFriendBean userInfo = new FindNewFriendBean();
                                        if (!json.isNull("nickname"))
                                            userInfo.setNickName(json.getString("nickname"));
                                        else
                                            userInfo.setNickName("");

                                        if (!json.isNull("relation"))
                                            userInfo.setRelation(json.getInt("relation") + "");
                                        else
                                            userInfo.setRelation("");
                                        userInfo.setListType("3");
                                        if (!json.isNull("userId"))
                                            userInfo.setUserId(json.getString("userId"));
                                        else
                                            userInfo.setUserId("");
                                        if (!json.isNull("totalLikeNum"))
                                            userInfo.setTotalLikeNum(json.getInt("totalLikeNum") + "");
                                        else
                                            userInfo.setTotalLikeNum("");
                                        if (!json.isNull("signature"))
                                            userInfo.setSignature(json.getString("signature"));
                                        else
                                            userInfo.setSignature("");
                                        if (!json.isNull("type"))
                                            userInfo.setUserType(json.getInt("type"));
                                        else
                                            userInfo.setUserType(0);

                                        if (!json.isNull("imgName"))
                                            userInfo.setImgName(json.getString("imgName"));
                                        else
                                            userInfo.setImgName("");

                                        // Fresh items are parsed just as in the two arrays above.
                                        List<FindNewFriendFreshBean> freshBeans = new ArrayList<>();

                                        if (!json.isNull("freshList"))
                                        {
                                            String data = json.getString("freshList");
                                            JSONArray jsonArray2 = new JSONArray(data);
                                            if (jsonArray2.length() > 0)
                                            {
                                                for (int j = 0; j < jsonArray2.length(); j++)
                                                {
                                                    JSONObject json2 = jsonArray2.getJSONObject(j);
                                                    if (json2 != null)
                                                    {
                                                        FindNewFriendFreshBean bean = new FindNewFriendFreshBean();
                                                        if (!json2.isNull("fresh_id"))
                                                            bean.setFreshId(json2.getString("fresh_id"));
                                                        if (!json2.isNull("fresh_img_name"))
                                                            bean.setFreshImgName(json2.getString("fresh_img_name"));
                                                        if (!json2.isNull("fresh_type"))
                                                            bean.setFreshType(json2.getString("fresh_type"));
                                                        else
                                                            bean.setFreshType("1");
                                                        freshBeans.add(bean);
                                                    }
                                                }
                                            }
                                        }

                                        userInfo.setFreshList(freshBeans);
                                        // Appended after all relation and hot entries, so the
                                        // final order is relation, hot, then plain.
                                        userLists.add(userInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            // A read failure leaves whatever beans were added before it.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            // A JSON error stops all remaining entries and arrays; beans already added stay in the
            // list.
            e.printStackTrace();
        }
        finally
        {
            // Closes the body on success, on an early skip and after a caught exception alike.
            if (response.body() != null)
            {
                response.body().close();
            }
        }
    }

    /**
     * Only data.user_list is read. Each entry becomes a bean with id, image name, type, nickname,
     * classifyName and signature, where missing text fields become "" and a missing type becomes
     * 0. Unlike parseRecommendUsers, it sets no listType, relation, like count or fresh list.
     */
    private static void parseHotUsers(Response response, List<FindNewFriendBean> userLists)
    {
        try
        {
            String responseStr = response.body().string();
            JSONObject jsonObject = new JSONObject(responseStr);
            if (!jsonObject.isNull("code"))
            {
                String code = jsonObject.getString("code");
                if ("0".equals(code) && !jsonObject.isNull("data"))
                {
                    // Parsing proceeds only for code "0" with a data object; otherwise the list
                    // stays empty.
                    JSONObject dataJSON = jsonObject.getJSONObject("data");

                    JSONArray jsonArray;
                    if (!dataJSON.isNull("user_list"))
                    {
                        jsonArray = dataJSON.getJSONArray("user_list");

                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject json = jsonArray.getJSONObject(i);
                                if (json != null)
                                {
                                    FindNewFriendBean userInfo = new FindNewFriendBean();
                                    // Missing ids become "" here, whereas the contact parser skips
                                    // such entries.
                                    if (!json.isNull("userId"))
                                        userInfo.setUserId(json.getString("userId"));
                                    else
                                        userInfo.setUserId("");

                                    if (!json.isNull("imgName"))
                                        userInfo.setImgName(json.getString("imgName"));
                                    else
                                        userInfo.setImgName("");

                                    if (!json.isNull("type"))
                                        userInfo.setUserType(json.getInt("type"));
                                    else
                                        userInfo.setUserType(0);

                                    // This endpoint uses the key "nickName", while the recommend
                                    // reply uses "nickname"; each parser must keep the key of its
                                    // own endpoint.
                                    if (!json.isNull("nickName"))
                                        userInfo.setNickName(json.getString("nickName"));
                                    else
                                        userInfo.setNickName("");

                                    if (!json.isNull("classifyName"))
                                        userInfo.setClassifyName(json.getString("classifyName"));
                                    else
                                        userInfo.setClassifyName("");

                                    if (!json.isNull("signature"))
                                        userInfo.setSignature(json.getString("signature"));
                                    else
                                        userInfo.setSignature("");
                                    // Beans are added in server order with no filtering of the
                                    // current user.
                                    userLists.add(userInfo);
                                }
                            }
                        }
                    }

                }
            }
        }
        catch (IOException e)
        {
            // A read failure leaves the list empty.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            // A malformed entry stops the loop; users added before it stay in the list.
            e.printStackTrace();
        }
        finally
        {
            // The body is closed on every path out of the try block.
            if (response.body() != null)
            {
                response.body().close();
            }
        }
    }
}
