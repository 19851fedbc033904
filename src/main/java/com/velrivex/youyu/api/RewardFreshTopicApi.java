/*
 * Calls the reward-topic endpoints through ApiClient.executeHttp and turns each JSON reply into
 * app beans. Each public fetch method builds form parameters, sends the request, and hands the
 * Response to a parser that reads the body once, walks code, then data, then the arrays inside it,
 * and fills beans with defaults for null fields. A reply is only mapped when its code is the
 * string "0"; otherwise the result keeps its defaults. Every parser closes the body in a finally
 * block. Two parsers also write public static fields that callers read after the matching fetch
 * call.
 */
package com.velrivex.youyu.api;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velrivex.youyu.bean.AllTopicBean;
import com.velrivex.youyu.bean.RecordTopicDetailBean;
import com.velrivex.youyu.bean.RewardRecordBean;
import com.velrivex.youyu.bean.TopicDetailBean;
import com.velrivex.youyu.bean.TopicListResult;
import com.velrivex.youyu.bean.TopicSection;
import com.velrivex.youyu.bean.UserTopicBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

/**
 * 悬赏话题相关接口
 */
public class RewardFreshTopicApi {

    /**
     * Passed as the first argument of every ApiClient.executeHttp call in this class.
     */
    private static final String TAG = "RewardFreshTopicManager_Internet";

    /**
     * 悬赏话题列表
     */
    public static List<AllTopicBean> fetchRewardTopics(String id, int pageSize, String cityId) {

        // A null response skips parsing, and the empty list created below is returned.
        Response response = ApiClient.executeHttp(TAG, "/api/1.1/fresh/RewardFresh/getRewardFreshTopic", new RequestConfig.ParamsBuilder()
                .addParam("pageSize", id)
                .addParam("pageNo", pageSize + "")
                .addParam("cityId", cityId)
                .build());

        // The list exists before parsing, so callers always get a non-null list. It is empty when
        // the request fails or the code is not "0". On a JSON error midway it keeps the topics
        // added before the error.
        List<AllTopicBean> allTopicBeen = new ArrayList<>();
        if (response != null) {
            parseRewardTopicSummaries(response, allTopicBeen);
        }
        return allTopicBeen;
    }

    /**
     * 根据城市查看hot显示的悬赏话题
     */
    public static TopicListResult fetchRewardTopicsByCity(String cityId) {

        // Only cityId is sent; the reply is read by parseRewardTopicPage, which fills both the
        // topic items and the bonus count.
        Response response = ApiClient.executeHttp(TAG, "/api/1.2/rewardFresh/rewardTopicOnDiscover", new
                RequestConfig.ParamsBuilder()
                .addParam("cityId", cityId)
                .build());
        // Returned as is, with unset items and count, when the response is null or the reply code
        // is not "0".
        TopicListResult topicListResult = new TopicListResult();
        if (response != null) {
            parseRewardTopicPage(response, topicListResult);
        }
        return topicListResult;
    }

    /**
     * 用户悬赏话题列表
     */
    public static List<RewardRecordBean> fetchUserRewardRecords(String id, String pageSize, String time) {

        // The time and size values are forwarded unchanged as strings; this method does no paging
        // arithmetic itself.
        Response response = ApiClient.executeHttp(TAG, "/api/1.0/fresh/RewardFresh/getUserRewardFreshRecord", new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("time", time)
                .addParam("size", pageSize)
                .build());

        // Never null; items are appended by the parser one record at a time.
        List<RewardRecordBean> rewardRecordBeanList = new ArrayList<>();
        if (response != null) {
            // Besides filling the list, a reply with code "0" overwrites the static
            // userMoneyAmount and userRewardTimes fields. Callers should read those only after
            // this call returns.
            parseUserRewardRecords(response, rewardRecordBeanList, id);
        }
        return rewardRecordBeanList;
    }

    /**
     * 悬赏话题详情
     */
    public static RecordTopicDetailBean fetchRewardTopicDetail(String id, String rewardId) {

        Response response = ApiClient.executeHttp(TAG, "/api/1.0/rewardFresh/getRewardFromTopic", new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("rewardTopicId", rewardId)
                .build());
        // Returned even when nothing could be parsed, so callers get a bean with unset fields
        // rather than null.
        RecordTopicDetailBean recordTopicDetailBean = new RecordTopicDetailBean();
        if (response != null) {
            try {
                // An OkHttp body can be consumed only once, so the whole text is read here and
                // every later lookup works on the parsed JSONObject.
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                // Each level is checked with isNull before it is read. A missing code, data or
                // RewardTopicInfo simply leaves the bean empty instead of throwing.
                if (!jsonObject.isNull("code")) {
                    if ("0".equals(jsonObject.getString("code"))) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            if (!object.isNull("RewardTopicInfo")) {
                                JSONObject topicInfo = object.getJSONObject("RewardTopicInfo");
                                // All other fields are read only when the topic id is present. A
                                // reply without an id yields an empty bean.
                                if (!topicInfo.isNull("id")) {
                                    recordTopicDetailBean.setTopicId(topicInfo.getString("id"));
                                    if (!topicInfo.isNull("topicName")) {
                                        recordTopicDetailBean.setTopicName(topicInfo.getString("topicName"));
                                    }
                                    if (!topicInfo.isNull("introduce")) {
                                        recordTopicDetailBean.setMessage(topicInfo.getString("introduce"));
                                    }
                                    if (!topicInfo.isNull("money")) {
                                        // The amount is truncated toward zero before it is stored
                                        // as text: 99.9 becomes "99", and 100.0 becomes "100".
                                        double moneyAmount = topicInfo.getDouble("money");
                                        recordTopicDetailBean.setMoney((int) moneyAmount + "");

                                    }
                                    if (!topicInfo.isNull("timeRemaining")) {
                                        // A remaining time such as 3600.0 is cast to 3600; a
                                        // missing value becomes 0.
                                        recordTopicDetailBean.setTime((long) topicInfo.getDouble("timeRemaining"));
                                    } else {
                                        recordTopicDetailBean.setTime(0L);
                                    }
                                    if (!topicInfo.isNull("freshNum")) {
                                        // Truncated like money, so 12.0 becomes "12". A missing
                                        // count becomes "0" so the view always has a number to
                                        // show.
                                        recordTopicDetailBean.setFreshNum((int) topicInfo.getDouble("freshNum") + "");
                                    } else {
                                        recordTopicDetailBean.setFreshNum("0");
                                    }

                                    // The default here is "1", while parseUserRewardRecords
                                    // defaults the same key to "2". Keep this in mind when
                                    // comparing the two beans.
                                    if (!topicInfo.isNull("isMarch")) {
                                        recordTopicDetailBean.setIsMarch(topicInfo.getString("isMarch"));
                                    } else {
                                        recordTopicDetailBean.setIsMarch("1");
                                    }

                                    // A missing success flag is stored as "0".
                                    if (!topicInfo.isNull("isSucceed")) {
                                        recordTopicDetailBean.setIsSucceed(topicInfo.getString("isSucceed"));
                                    } else {
                                        recordTopicDetailBean.setIsSucceed("0");
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure replaces the bean with a fresh one, so fields set before the error are
                // discarded. This differs from the list parsers, which keep the entries already
                // added.
                recordTopicDetailBean = new RecordTopicDetailBean();
            } catch (JSONException e) {
                e.printStackTrace();
                recordTopicDetailBean = new RecordTopicDetailBean();
            } finally {
                // Runs after success and after either catch, so the body is released on every path
                // that reached the read.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        return recordTopicDetailBean;
    }

    /**
     * 置顶动态
     */
    public static TopicSection topFresh(String id, String rewardTopicId, int size, String removeFreshId) {

        // The size is sent as text. removeFreshId is forwarded unchanged.
        Response response = ApiClient.executeHttp(TAG, "/api/1.0/rewardFresh/topFresh", new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("rewardTopicId", rewardTopicId)
                .addParam("size", size + "")
                .addParam("removeFreshId", removeFreshId)
                .build());

        // Replaced by the parser's result when a response arrives.
        TopicSection mTopicSection = new TopicSection();
        if (response != null) {
            // parseTopFreshResult returns null on an IO or JSON error. This method can therefore
            // return null, unlike the other fetch methods.
            mTopicSection = parseTopFreshResult(response);
        }
        return mTopicSection;
    }

    /**
     * 获取悬赏榜单的动态列表
     */
    public static List<TopicDetailBean> fetchRewardFreshList(String id, String rewardTopicId, String time, int size) {

        // Same id and rewardTopicId pair as topFresh, with time and size passed through for the
        // list query.
        Response response = ApiClient.executeHttp(TAG, "/api/1.0/fresh/RewardFresh/getRewardFreshFromTopic", new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("rewardTopicId", rewardTopicId)
                .addParam("size", size + "")
                .addParam("time", time)
                .build());
        // Appended to in place by parseFreshList and returned even when empty.
        List<TopicDetailBean> list = new ArrayList<>();
        if (response != null) {
            parseFreshList(response, list);
        }
        return list;
    }


    /**
     * Appends one TopicDetailBean for each entry in data.FreshList to the caller's list. The list
     * is untouched when the code is not "0". An exception stops the loop but keeps the entries
     * already added.
     */
    private static void parseFreshList(Response response, List<TopicDetailBean> list) {
        try {
            String responseString = response.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            if (!jsonObject.isNull("code")) {
                if ("0".equals(jsonObject.getString("code"))) {
                    if (!jsonObject.isNull("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (!object.isNull("FreshList")) {
                            JSONArray freshArray = object.getJSONArray("FreshList");
                            for (int i = 0; i < freshArray.length(); i++) {
                                JSONObject freshObject = freshArray.getJSONObject(i);
                                TopicDetailBean topicDetailBean = new TopicDetailBean();
                                if (!freshObject.isNull("userId")) {
                                    topicDetailBean.setUserId(freshObject.getString("userId"));
                                }
                                if (!freshObject.isNull("id")) {
                                    topicDetailBean.setFreshId(freshObject.getString("id"));
                                }
                                if (!freshObject.isNull("nickName")) {
                                    topicDetailBean.setUserName(freshObject.getString("nickName"));
                                }
                                if (!freshObject.isNull("smallImg")) {
                                    topicDetailBean.setUserHeadUrl(freshObject.getString("smallImg"));
                                }
                                if (!freshObject.isNull("praised")) {
                                    // There is no else branch, so a missing praised value leaves
                                    // the bean's own default in place.
                                    topicDetailBean.setPraised(freshObject.getInt("praised"));
                                }
                                if (!freshObject.isNull("userType")) {
                                    topicDetailBean.setUserType(freshObject.getInt("userType"));
                                } else {
                                    // A missing userType is stored as 0 here, while
                                    // parseTopFreshResult's list leaves it unset.
                                    topicDetailBean.setUserType(0);
                                }
                                if (!freshObject.isNull("userRewardMoney")) {
                                    // The double is turned into text by Java's default conversion,
                                    // so 2 becomes "2.0" and 1.5 becomes "1.5". A missing value
                                    // becomes "0.00", which is a different form.
                                    topicDetailBean.setUserGetMoney(freshObject.getDouble("userRewardMoney") + "");
                                } else {
                                    topicDetailBean.setUserGetMoney("0.00");
                                }
                                if (!freshObject.isNull("praisedNumber")) {
                                    // A praise count sent as 7.0 becomes "7"; when it is missing,
                                    // the love count stays unset.
                                    topicDetailBean.setLoveNum((int) freshObject.getDouble("praisedNumber") + "");
                                }

                                if (!freshObject.isNull("userRanking")) {
                                    topicDetailBean.setUserRand(freshObject.getInt("userRanking"));
                                } else {
                                    topicDetailBean.setUserRand(0);
                                }

                                if (!freshObject.isNull("contentType")) {
                                    // contentType is stored as text, so 2 becomes "2". A missing
                                    // type defaults to "1".
                                    topicDetailBean.setFreshType(freshObject.getInt("contentType") + "");
                                } else {
                                    topicDetailBean.setFreshType("1");
                                }
                                if (!freshObject.isNull("freshContent")) {
                                    topicDetailBean.setMessage(freshObject.getString("freshContent"));
                                } else {
                                    topicDetailBean.setMessage("");
                                }

                                // createTime is kept as the server's text, and a missing value
                                // becomes an empty string.
                                if (!freshObject.isNull("createTime")) {
                                    topicDetailBean.setCreateTime(freshObject.getString("createTime"));
                                } else {
                                    topicDetailBean.setCreateTime("");
                                }

                                // The field is read as a string and parsed again into a JSONArray,
                                // and only its first image is used. An empty array makes
                                // getJSONObject(0) throw, which ends the whole parse at the outer
                                // catch.
                                if (!freshObject.isNull("freshImgList")) {
                                    String imgListJson = freshObject.getString("freshImgList");
                                    JSONArray imgArrays = new JSONArray(imgListJson);
                                    JSONObject img = imgArrays.getJSONObject(0);
                                    if (!img.isNull("imgName")) {
                                        topicDetailBean.setFreshImage(img.getString("imgName"));
                                    }
                                    if (!img.isNull("height")) {
                                        // Image sizes are truncated to int, so 480.6 becomes 480.
                                        // A missing size becomes 0.
                                        topicDetailBean.setHeight((int) img.getDouble("height"));
                                    } else {
                                        topicDetailBean.setHeight(0);
                                    }

                                    if (!img.isNull("width")) {
                                        topicDetailBean.setWidth((int) img.getDouble("width"));
                                    } else {
                                        topicDetailBean.setWidth(0);
                                    }
                                }
                                // The bean is added even when most fields were missing, so list
                                // size matches the array length up to any error.
                                list.add(topicDetailBean);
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
            // Closed whether or not parsing succeeded.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Holds the JSON text of the last removeFreshList returned by topFresh, or "" when that reply
     * had none. It is shared by all callers. It is not changed when the code is not "0", when data
     * is null, or when an error occurs before that key is read.
     */
    public static String removeFreshListJson = "";

    /**
     * Builds a TopicSection from the topFresh reply. It holds the server code as the title, the
     * current user's own post as the status, and the ranked post list as the details. It also
     * updates removeFreshListJson. It returns null on IO or JSON errors, and a section with only
     * the title set when the code is not "0".
     */
    private static TopicSection parseTopFreshResult(Response response) {

        try {
            String responseString = response.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            TopicSection mTopicSection = new TopicSection();
            if (!jsonObject.isNull("code")) {
                // The server code is stored as the title so callers can tell a non-zero code apart
                // from a null result. The "0" check below reads it back.
                mTopicSection.setTitle(jsonObject.getString("code"));
                if ("0".equals(mTopicSection.getTitle())) {
                    if (!jsonObject.isNull("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (!object.isNull("userFresh")) {
                            // userFresh may hold a plain string or an object. Only the JSONObject
                            // form fills a UserTopicBean, and any other form leaves the status
                            // unset.
                            Object userFresh = object.get("userFresh");
                            if (userFresh instanceof String) {
                                object.getString("userFresh");
                            } else if (userFresh instanceof JSONObject) {
                                JSONObject userFreshObject = object.getJSONObject("userFresh");
                                // Without an id no status bean is built, even if other user fields
                                // are present.
                                if (!userFreshObject.isNull("id")) {
                                    UserTopicBean userTopicBean = new UserTopicBean();
                                    userTopicBean.setFreshId(userFreshObject.getString("id"));
                                    if (!userFreshObject.isNull("contentType")) {
                                        userTopicBean.setFreshType(userFreshObject.getInt("contentType") + "");
                                    } else {
                                        userTopicBean.setFreshType("1");
                                    }
                                    if (!userFreshObject.isNull("userRanking")) {
                                        // The user's ranking defaults to 0 when absent.
                                        userTopicBean.setMyNum(userFreshObject.getInt("userRanking"));
                                    } else {
                                        userTopicBean.setMyNum(0);
                                    }
                                    if (!userFreshObject.isNull("userType")) {
                                        userTopicBean.setUserType(userFreshObject.getInt("userType"));
                                    } else {
                                        userTopicBean.setUserType(0);
                                    }
                                    if (!userFreshObject.isNull("userRewardMoney")) {
                                        // Same conversion as the list: 3 becomes "3.0", and a
                                        // missing amount becomes "0.00".
                                        userTopicBean.setMyMoney(userFreshObject.getDouble("userRewardMoney") + "");
                                    } else {
                                        userTopicBean.setMyMoney("0.00");
                                    }
                                    if (!userFreshObject.isNull("praisedNumber")) {
                                        // The user's own praise count is truncated, so 5.0 becomes
                                        // "5". It defaults to "0", unlike list entries, which stay
                                        // unset.
                                        userTopicBean.setLoveNum((int) userFreshObject.getDouble("praisedNumber") + "");
                                    } else {
                                        userTopicBean.setLoveNum("0");
                                    }
                                    if (!userFreshObject.isNull("praised")) {
                                        userTopicBean.setPraised(userFreshObject.getInt("praised"));
                                    } else {
                                        userTopicBean.setPraised(0);
                                    }
                                    if (!userFreshObject.isNull("weekOut")) {
                                        // Read as a JSON boolean; a missing weekOut is treated as
                                        // false.
                                        userTopicBean.setWeekOut(userFreshObject.getBoolean("weekOut"));
                                    } else {
                                        userTopicBean.setWeekOut(false);
                                    }
                                    // Only the first image's name is kept for the user's post. An
                                    // empty array throws, which makes the whole method return
                                    // null.
                                    if (!userFreshObject.isNull("freshImgList")) {
                                        String freshImg = userFreshObject.getString("freshImgList");
                                        JSONArray imgArrays = new JSONArray(freshImg);
                                        JSONObject img = imgArrays.getJSONObject(0);
                                        if (!img.isNull("imgName")) {
                                            userTopicBean.setImageUrl(img.getString("imgName"));
                                        }
                                    }

                                    if (!userFreshObject.isNull("userType")) {
                                        userTopicBean.setUserType(userFreshObject.getInt("userType"));
                                    }
                                    // The status is attached only after all user fields are set,
                                    // so a half-built bean is never stored.
                                    mTopicSection.setStatus(userTopicBean);
                                }
                            }
                        }
                        // Mostly the same mapping as parseFreshList. Here praisedNumber is taken
                        // with getString rather than truncated, userType has no default, and
                        // createTime is not read.
                        if (!object.isNull("FreshList")) {
                            JSONArray freshArray = object.getJSONArray("FreshList");
                            List<TopicDetailBean> list = new ArrayList<>();
                            for (int i = 0; i < freshArray.length(); i++) {
                                JSONObject freshObject = freshArray.getJSONObject(i);
                                TopicDetailBean topicDetailBean = new TopicDetailBean();
                                if (!freshObject.isNull("userId")) {
                                    topicDetailBean.setUserId(freshObject.getString("userId"));
                                }
                                if (!freshObject.isNull("id")) {
                                    topicDetailBean.setFreshId(freshObject.getString("id"));
                                }
                                if (!freshObject.isNull("nickName")) {
                                    topicDetailBean.setUserName(freshObject.getString("nickName"));
                                }
                                if (!freshObject.isNull("smallImg")) {
                                    topicDetailBean.setUserHeadUrl(freshObject.getString("smallImg"));
                                }
                                if (!freshObject.isNull("praised")) {
                                    // Copied only when present; unlike the user bean above, there
                                    // is no 0 default here.
                                    topicDetailBean.setPraised(freshObject.getInt("praised"));
                                }
                                if (!freshObject.isNull("userRewardMoney")) {
                                    topicDetailBean.setUserGetMoney(freshObject.getDouble("userRewardMoney") + "");
                                } else {
                                    topicDetailBean.setUserGetMoney("0.00");
                                }
                                if (!freshObject.isNull("praisedNumber")) {
                                    // Taken as text without the integer cast used in
                                    // parseFreshList, so the count keeps whatever form getString
                                    // gives.
                                    topicDetailBean.setLoveNum(freshObject.getString("praisedNumber"));
                                }

                                if (!freshObject.isNull("userRanking")) {
                                    // A missing ranking in the list becomes 0, the same default
                                    // used for the user's own post above.
                                    topicDetailBean.setUserRand(freshObject.getInt("userRanking"));
                                } else {
                                    topicDetailBean.setUserRand(0);
                                }

                                if (!freshObject.isNull("contentType")) {
                                    topicDetailBean.setFreshType(freshObject.getInt("contentType") + "");
                                } else {
                                    // A missing contentType defaults to "1", matching
                                    // parseFreshList.
                                    topicDetailBean.setFreshType("1");
                                }
                                if (!freshObject.isNull("freshContent")) {
                                    topicDetailBean.setMessage(freshObject.getString("freshContent"));
                                } else {
                                    topicDetailBean.setMessage("");
                                }

                                // Copied only when present, so list entries without userType keep
                                // the bean's own default.
                                if (!freshObject.isNull("userType")) {
                                    topicDetailBean.setUserType(freshObject.getInt("userType"));
                                }

                                // Only the first image of each post is read. An empty array
                                // throws, which discards the section and makes the method return
                                // null.
                                if (!freshObject.isNull("freshImgList")) {
                                    String imgListJson = freshObject.getString("freshImgList");
                                    JSONArray imgArrays = new JSONArray(imgListJson);
                                    JSONObject img = imgArrays.getJSONObject(0);
                                    if (!img.isNull("imgName")) {
                                        topicDetailBean.setFreshImage(img.getString("imgName"));
                                    }
                                    if (!img.isNull("height")) {
                                        // Width and height are truncated to int, so 320.9 becomes
                                        // 320. A missing size becomes 0.
                                        topicDetailBean.setHeight((int) img.getDouble("height"));
                                    } else {
                                        topicDetailBean.setHeight(0);
                                    }

                                    if (!img.isNull("width")) {
                                        topicDetailBean.setWidth((int) img.getDouble("width"));
                                    } else {
                                        topicDetailBean.setWidth(0);
                                    }
                                }
                                list.add(topicDetailBean);
                            }
                            // Details are set only when FreshList is present. Otherwise the
                            // section keeps its own default for details.
                            mTopicSection.setDetails(list);
                        }
                        if (!object.isNull("removeFreshList")) {
                            // The array is kept only as JSON text in the static field, not turned
                            // into beans.
                            JSONArray rmArray = object.getJSONArray("removeFreshList");
                            removeFreshListJson = rmArray.toString();
                        } else {
                            // Cleared so a reply without the key does not leave a previous topic's
                            // remove list in place.
                            removeFreshListJson = "";
                        }
                    }
                }
            }
            // Reached for every reply that parsed as JSON, including ones whose code is not "0".
            return mTopicSection;
        } catch (IOException e) {
            e.printStackTrace();
            // null, not an empty section, signals that the body could not be read or parsed.
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Set by parseUserRewardRecords from userRewardTimes, cast from a double such as 4.0 to 4. It
     * is shared across callers and keeps its last value when a reply's code is not "0".
     */
    public static long userRewardTimes;
    /**
     * Set by parseUserRewardRecords as display text for the user's total reward money. It is null
     * until the first reply with code "0" and data.
     */
    public static String userMoneyAmount;

    /**
     * Fills the caller's list from data.rewardtopicList and updates the two static totals above.
     * The userId argument is not read by this method.
     */
    private static void parseUserRewardRecords(Response response, List<RewardRecordBean> list, String userId) {

        try {
            String responseString = response.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            if (!jsonObject.isNull("code")) {
                if ("0".equals(jsonObject.getString("code"))) {
                    if (!jsonObject.isNull("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (!object.isNull("userMoneyAmmount")) {
                            double moneyAmount = object.getDouble("userMoneyAmmount");
                            // Positive amounts are formatted with up to two decimals and no forced
                            // leading zero: 3.456 becomes "3.46", 0.5 becomes ".5", and 3.0
                            // becomes "3". The decimal separator follows the default locale.
                            if (moneyAmount > 0) {
                                DecimalFormat df = new DecimalFormat(".##");
                                userMoneyAmount = df.format(moneyAmount);
                            } else {
                                // Zero or negative amounts use plain conversion, so 0 becomes
                                // "0.0" rather than the "0.00" used when the key is missing.
                                userMoneyAmount = moneyAmount + "";
                            }
                        } else {
                            userMoneyAmount = "0.00";
                        }

                        if (!object.isNull("userRewardTimes")) {
                            // A count sent as 4.0 becomes 4.
                            userRewardTimes = (long) object.getDouble("userRewardTimes");
                        } else {
                            userRewardTimes = 0;
                        }
                        // This reply spells the key rewardtopicList with a lowercase t, unlike the
                        // rewardTopicList key read by the other two topic parsers.
                        if (!object.isNull("rewardtopicList")) {
                            JSONArray freshArray = object.getJSONArray("rewardtopicList");
                            for (int i = 0; i < freshArray.length(); i++) {
                                JSONObject freshObject = freshArray.getJSONObject(i);
                                RewardRecordBean rewardRecordBean = new RewardRecordBean();
                                if (!freshObject.isNull("rewardTopicId"))
                                    rewardRecordBean.setRewardId(freshObject.getString("rewardTopicId"));
                                else rewardRecordBean.setRewardId("");
                                if (!freshObject.isNull("topicName"))
                                    rewardRecordBean.setTopicName(freshObject.getString("topicName"));
                                else rewardRecordBean.setTopicName("");
                                // A missing creation time is stored as the text "0", not as an
                                // empty string.
                                if (!freshObject.isNull("rewardTopicCreateTime"))
                                    rewardRecordBean.setStartTime(freshObject.getString("rewardTopicCreateTime"));
                                else rewardRecordBean.setStartTime("0");
                                // A participant count sent as 8.0 becomes "8"; missing becomes
                                // "0".
                                if (!freshObject.isNull("freshNum"))
                                    rewardRecordBean.setPerNun((int) freshObject.getDouble("freshNum") + "");
                                else rewardRecordBean.setPerNun("0");
                                if (!freshObject.isNull("introduce"))
                                    rewardRecordBean.setMessage(freshObject.getString("introduce"));
                                else rewardRecordBean.setMessage("");
                                // Read with getLong, so a fractional value is truncated. Missing
                                // becomes 0.
                                if (!freshObject.isNull("timeRemaining"))
                                    rewardRecordBean.setEndTime(freshObject.getLong("timeRemaining"));
                                else rewardRecordBean.setEndTime(0);
                                if (!freshObject.isNull("userRanking")) {
                                    // The ranking is read as text and then parsed. A value such as
                                    // "-" or "3.0" fails parseInt and becomes 0, while the rest of
                                    // the record is still mapped.
                                    String userRanking = freshObject.getString("userRanking");
                                    try {
                                        rewardRecordBean.setPmNum(Integer.parseInt(userRanking));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        rewardRecordBean.setPmNum(0);
                                    }
                                } else rewardRecordBean.setPmNum(0);
                                // Kept exactly as the server's text, with "0" as the default.
                                if (!freshObject.isNull("userRewardMoney"))
                                    rewardRecordBean.setPerMoney(freshObject.getString("userRewardMoney"));
                                else rewardRecordBean.setPerMoney("0");
                                // The topic's total money is truncated to a whole number, so
                                // 150.75 becomes "150".
                                if (!freshObject.isNull("money"))
                                    rewardRecordBean.setAllMoney((int) freshObject.getDouble("money") + "");
                                else rewardRecordBean.setAllMoney("0");
                                // A missing isMarch defaults to "2" here, not to the "1" used by
                                // fetchRewardTopicDetail.
                                if (!freshObject.isNull("isMarch"))
                                    rewardRecordBean.setIsMarch(freshObject.getString("isMarch"));
                                else rewardRecordBean.setIsMarch("2");
                                if (!freshObject.isNull("isSucceed"))
                                    rewardRecordBean.setIsSuccess(freshObject.getString("isSucceed"));
                                else rewardRecordBean.setIsSuccess("0");
                                // Added only after all fields have defaults, so each stored record
                                // has every field set.
                                list.add(rewardRecordBean);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still runs after this return and closes the body.
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Appends one AllTopicBean for each entry in data.rewardTopicList. Every field gets a default:
     * "" for text and 0 for numbers. An error stops the loop but keeps the topics added so far.
     */
    private static void parseRewardTopicSummaries(Response response, List<AllTopicBean> allTopicBeen) {

        try {
            String responseString = response.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            if (!jsonObject.isNull("code")) {
                if ("0".equals(jsonObject.getString("code"))) {
                    if (!jsonObject.isNull("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (!object.isNull("rewardTopicList")) {
                            JSONArray freshArray = object.getJSONArray("rewardTopicList");
                            for (int i = 0; i < freshArray.length(); i++) {
                                JSONObject freshObject = freshArray.getJSONObject(i);
                                AllTopicBean topicItem = new AllTopicBean();
                                if (!freshObject.isNull("id"))
                                    topicItem.setTopicId(freshObject.getString("id"));
                                else topicItem.setTopicId("");
                                if (!freshObject.isNull("topicName"))
                                    topicItem.setTopicName(freshObject.getString("topicName"));
                                else topicItem.setTopicName("");
                                if (!freshObject.isNull("imgUrl"))
                                    topicItem.setImageUrl(freshObject.getString("imgUrl"));
                                else topicItem.setImageUrl("");
                                if (!freshObject.isNull("freshNum"))
                                    topicItem.setFreshNum((long) freshObject.getDouble("freshNum"));
                                else topicItem.setFreshNum(0);
                                if (!freshObject.isNull("timeRemaining"))
                                    topicItem.setTimeRemaining((long) freshObject.getDouble("timeRemaining"));
                                else topicItem.setTimeRemaining(0);
                                // The server's index is stored as the bean's numId, which is 0
                                // when absent.
                                if (!freshObject.isNull("index"))
                                    topicItem.setNumId(freshObject.getInt("index"));
                                else topicItem.setNumId(0);
                                allTopicBeen.add(topicItem);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Fills the caller's TopicListResult from the discover reply. The topic items come from
     * data.rewardTopicList and the count comes from allBonus. Both are set only when the reply
     * code is "0" and data is present.
     */
    private static void parseRewardTopicPage(Response response, TopicListResult topicListResult) {
        try {
            String responseString = response.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            if (!jsonObject.isNull("code")) {
                if ("0".equals(jsonObject.getString("code"))) {
                    if (!jsonObject.isNull("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (!object.isNull("rewardTopicList")) {
                            // Items are collected in a new list and set on the result only after
                            // the loop ends. A JSON error inside the loop therefore leaves the
                            // result's items untouched.
                            List<TopicListResult.TopicItem> topicItems = new ArrayList<>();
                            JSONArray freshArray = object.getJSONArray("rewardTopicList");
                            for (int i = 0; i < freshArray.length(); i++) {
                                JSONObject freshObject = freshArray.getJSONObject(i);
                                TopicListResult.TopicItem topicItem = new TopicListResult.TopicItem();
                                if (!freshObject.isNull("id"))
                                    topicItem.setId(freshObject.getString("id"));
                                else topicItem.setId("");
                                if (!freshObject.isNull("topicName"))
                                    topicItem.setTopicName(freshObject.getString("topicName"));
                                else topicItem.setTopicName("");
                                if (!freshObject.isNull("introduce"))
                                    topicItem.setIntroduce(freshObject.getString("introduce"));
                                else topicItem.setIntroduce("");
                                // Unlike the other parsers, money is kept as a double without
                                // truncation; a missing value becomes 0.0.
                                if (!freshObject.isNull("money"))
                                    topicItem.setMoney((double) freshObject.getDouble("money"));
                                else topicItem.setMoney(0.0);
                                // Read as a JSON boolean and treated as false when absent.
                                if (!freshObject.isNull("isNewRecord"))
                                    topicItem.setNewRecord(freshObject.getBoolean("isNewRecord"));
                                else
                                    topicItem.setNewRecord(false);
                                topicItems.add(topicItem);
                            }
                            topicListResult.setTopicItems(topicItems);
                        }
                        // allBonus is read as an int and stored as the count. The 0 default
                        // applies only on the code "0" path; other replies leave the count unset.
                        if (!object.isNull("allBonus")) {
                            topicListResult.setCount(Integer.valueOf(object.getInt("allBonus")));
                        } else topicListResult.setCount(Integer.valueOf(0));

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }


}
