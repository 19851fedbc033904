/*
 * Calls two footprint endpoints through `ApiClient` and parses their JSON by hand into beans.
 * `getClassifyList` builds a two-level classify tree. `getFootList` loads one filtered page of
 * footprints and records the server's page number in the static `pageNum`. Both return a non-null
 * list, which is empty when there is no response or the code is not "0". Items parsed before a
 * read or JSON error are kept, and both always close the response body.
 */
package com.velrivex.youyu.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velrivex.youyu.app.publishimage.bean.ClassGroupBean;
import com.velrivex.youyu.app.publishimage.bean.ClassTypeBean;
import com.velrivex.youyu.bean.GoToDetailBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.http.ResultCodeNotifier;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

public class PrintFootApi {
    /**
     * Starts at "1" and is overwritten by `getFootList` with the server's `pageNum`, so it holds
     * the page reported by the most recent successful list request from any caller.
     */
    public static String pageNum = "1";

    /**
     * Loads the classify tree. Each top-level entry becomes one ClassGroupBean with its
     * children sorted, and the groups themselves are sorted at the end.
     */
    public static List<ClassGroupBean> getClassifyList(){
        // This request carries no parameters, and unlike `getFootList`, its result code is not
        // forwarded to `ResultCodeNotifier`.
        Response response = ApiClient.executeHttp("getGoToTypeData", "/api/1.0/printfoot/printfootClassify", new RequestConfig.ParamsBuilder().build());
        List<ClassGroupBean> list = new ArrayList<>();
        if (response != null) {
            try {
                String responseStr = response.body().string();
                JSONObject jsonObject = new JSONObject(responseStr);
                if (!jsonObject.isNull("code")) {
                    String code = jsonObject.getString("code");

                    // Only the code "0" counts as success; any other code returns an empty list.
                    if ("0".equals(code)) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            if (!dataJson.isNull("classifyList")) {
                                JSONArray array = dataJson.getJSONArray("classifyList");

                                for (int i = 0; i < array.length(); i++) {
                                    ClassGroupBean group = new ClassGroupBean();

                                    // The top-level entry's own fields fill the group's head
                                    // `ClassTypeBean`, and its `childList` fills the group's child
                                    // list.
                                    JSONObject dataJson2 = array.getJSONObject(i);
                                    ClassTypeBean bean = new ClassTypeBean();
                                    if (!dataJson2.isNull("id")) {
                                        bean.setObjId(dataJson2.getString("id"));
                                    }
                                    if (!dataJson2.isNull("classifyName")) {
                                        bean.setClassifyName(dataJson2.getString("classifyName"));
                                    }
                                    if (!dataJson2.isNull("classifySort")) {
                                        int classifySort = dataJson2.getInt("classifySort");
                                        bean.setClassifySort(classifySort);
                                    }

                                    // Only a top-level classify has an image. Child entries carry
                                    // no image.
                                    if (!dataJson2.isNull("classifyImg")) {
                                        bean.setClassImage(dataJson2.getString("classifyImg"));
                                    }
                                    group.setClassType(bean);

                                    List<ClassTypeBean> dataList = new ArrayList<>();

                                    // An entry without `childList` gets an empty child list rather
                                    // than null.
                                    if (!dataJson2.isNull("childList")) {
                                        JSONArray childArray = dataJson2.getJSONArray("childList");

                                        for (int j = 0; j < childArray.length(); j ++) {
                                            JSONObject childObj = childArray.getJSONObject(j);

                                            ClassTypeBean bean2 = new ClassTypeBean();
                                            if (!childObj.isNull("id")) {
                                                bean2.setObjId(childObj.getString("id"));
                                            }
                                            if (!childObj.isNull("classifyName")) {
                                                bean2.setClassifyName(childObj.getString("classifyName"));
                                            }
                                            if (!childObj.isNull("classifySort")) {
                                                int classifySort = childObj.getInt("classifySort");
                                                bean2.setClassifySort(classifySort);
                                            }
                                            dataList.add(bean2);
                                        }
                                    }

                                    // Sorting relies on the beans' own `compareTo`. Lists of zero
                                    // or one item are left as they are.
                                    if (dataList.size() > 1) {
                                        Collections.sort(dataList);
                                    }
                                    group.setClassTypes(dataList);
                                    list.add(group);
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
                // Runs on both success and error, so the body is always released once a response
                // exists.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }

        // Groups are sorted only after all of them are built, using `ClassGroupBean`'s ordering.
        if (list.size() > 1) {
            Collections.sort(list);
        }
        return list;
    }
    /**
     * 获取足迹信息列表
     */
    public static List<GoToDetailBean> getFootList(String cityId, String countyId, String businessAreaId,
                                             String firstClassifyId, String secondClassifyId, String longitude,
                                             String latitude, String orderType, String pageNum) {
        // Every filter is sent as given, including nulls. Here `pageNum` is the requested page,
        // not the static field.
        Response response = ApiClient.executeHttp("footData",
                "/api/1.0/printfoot/printfootList", new RequestConfig.ParamsBuilder()
                .addParam("cityId", cityId)
                .addParam("countyId", countyId)
                .addParam("businessAreaId", businessAreaId)
                .addParam("firstClassifyId", firstClassifyId)
                .addParam("secondClassifyId", secondClassifyId)
                .addParam("longitude", longitude)
                .addParam("latitude", latitude)
                .addParam("orderType", orderType)
                .addParam("pageNum", pageNum)
                .build());
        List<GoToDetailBean> list = new ArrayList<>();
        if (response != null) {
            try {
                String responseStr = response.body().string();

                JSONObject jsonObject = new JSONObject(responseStr);

                if (!jsonObject.isNull("code")) {
                    String code = jsonObject.getString("code");
                    // Every returned code is reported to `ResultCodeNotifier` before the success
                    // check, so non-zero codes are handled there too.
                    ResultCodeNotifier.sendCode(ActivityTracker.getContext(), code);
                    if ("0".equals(code)) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            if (!dataObj.isNull("pageNum")) {
                                // The fully qualified name is needed because the `pageNum`
                                // parameter shadows the static field.
                                com.velrivex.youyu.api.PrintFootApi.pageNum = dataObj.getString("pageNum");
                            }
                            if (!dataObj.isNull("printfootList")) {
                                JSONArray dataArray = dataObj.getJSONArray("printfootList");

                                for (int i = 0; i < dataArray.length(); i ++) {
                                    JSONObject dataJson = dataArray.getJSONObject(i);
                                    GoToDetailBean bean = new GoToDetailBean();

                                    if (!dataJson.isNull("printfootId")) {
                                        bean.setFootId(dataJson.getString("printfootId"));
                                    }
                                    if (!dataJson.isNull("coverImgUrl")) {
                                        // Only the first cover image is used; an empty array
                                        // leaves the image unset.
                                        JSONArray imgArray = dataJson.getJSONArray("coverImgUrl");
                                        if (imgArray.length() > 0) {
                                            bean.setImageUrl(imgArray.getString(0));
                                        }
                                    }
                                    if (!dataJson.isNull("name")) {
                                        bean.setTitle(dataJson.getString("name"));
                                    }
                                    if (!dataJson.isNull("description")) {
                                        String desc = dataJson.getString("description");
                                        // The pattern removes every whitespace character,
                                        // including ordinary spaces. For example, "Nice
                                        // view\nhere" becomes "Niceviewhere".
                                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                                        Matcher m = p.matcher(desc);
                                        desc = m.replaceAll("");
                                        bean.setMsg(desc);
                                    }
                                    if (!dataJson.isNull("likedNum")) {
                                        bean.setNum(dataJson.getInt("likedNum") + "");
                                    }
                                    if (!dataJson.isNull("cost")) {
                                        // Cost and distance are read as doubles and narrowed to
                                        // float.
                                        bean.setMoney((float) dataJson.getDouble("cost"));
                                    }
                                    if (!dataJson.isNull("distance")) {
                                        bean.setDistance((float) dataJson.getDouble("distance"));
                                    }

                                    List<String> tagList = new ArrayList<>();
                                    // The area tag is the first non-empty value among
                                    // `businessArea`, `county` and `city`. For example, a
                                    // `businessArea` of "" and a `county` of "X" give the tag "X".
                                    // If all three are missing or empty, no area tag is added.
                                    String area = "";
                                    if (!dataJson.isNull("businessArea")) {
                                        area = dataJson.getString("businessArea");
                                    }
                                    if (area.length() == 0 && !dataJson.isNull("county")) {
                                        area = dataJson.getString("county");
                                    }
                                    if (area.length() == 0 && !dataJson.isNull("city")) {
                                        area = dataJson.getString("city");
                                    }
                                    if (area.length() > 0) {
                                        tagList.add(area);
                                    }

                                    // Classify names follow the area tag in server order, so an
                                    // area, when present, is always the first tag.
                                    if (!dataJson.isNull("classifyName")) {
                                        JSONArray classifyNameArray = dataJson.getJSONArray("classifyName");
                                        if (classifyNameArray != null && classifyNameArray.length() > 0) {
                                            for (int j = 0; j < classifyNameArray.length(); j ++) {
                                                tagList.add(classifyNameArray.getString(j));
                                            }
                                        }
                                    }
                                    bean.setTagList(tagList);
                                    list.add(bean);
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
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        // Pages with no items, or that fail before any item is parsed, return an empty list.
        return list;
    }
}
