/*
 * Calls wallet endpoints for balance, extract records, cash extraction and balance checks. Each
 * method puts its token in the shared static RequestConfig.accessToken, sends form parameters with
 * ApiClient.executeHttps and parses the JSON reply with org.json into strings, string arrays or
 * GetMoneyBean lists. Missing fields and errors leave defaults such as "", "-1" or "-100" instead
 * of throwing. queryMoneyRecords also updates the static lastCode and writes totals and a start
 * time into preferences.
 */
package com.velrivex.youyu.api;

import com.velrivex.youyu.bean.GetMoneyBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletDataManager {
    /**
     * Holds the code from the most recent queryMoneyRecords reply that had one. It starts at "-1"
     * and is not reset between calls.
     */
    public static String lastCode = "-1";

    /**
     * Returns {code, balance} as strings, each left "" when the request fails, the field is
     * missing or null, or parsing throws. For example, {"code":"0","data":{"balance":"8.50"}}
     * gives {"0","8.50"}.
     */
    public static String[] fetchAllMoney(String id, String token) {
        RequestConfig.accessToken = token;
        String url = "/api/1.0/user/acquireWalletBalance";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", id);

        // Wallet requests go through executeHttps rather than executeHttp.
        Response response = ApiClient.executeHttps("WalletDataManager_getAllMoney", url, builder.build());
        // code, balance
        String[] data = {"", ""};
        if (response != null) {
            try {
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("code")) {
                    data[0] = jsonObject.getString("code");
                }

                if (!jsonObject.isNull("data")) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    if (!dataJsonObject.isNull("balance")) {
                        data[1] = dataJsonObject.getString("balance");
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
        return data;
    }

    /**
     * Fetches extract records for the given applyTime and returns one GetMoneyBean per record, or
     * an empty list on failure. It also updates lastCode and writes the reply's total and
     * apply_time into preferences for callers to read back.
     */
    public static List<GetMoneyBean> queryMoneyRecords(String id, String token, String applyTime) {
        List<GetMoneyBean> getMoneyBeanList = new ArrayList<>();
        RequestConfig.accessToken = token;
        String url = "/api/1.0/wallet/acquireExtractRecord";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("applyTime", applyTime);

        Response response = ApiClient.executeHttps("WalletDataManager_queryMoneyRecord", url, builder.build());
        if (response != null) {
            try {
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("code")) {
                    lastCode = jsonObject.getString("code");
                }

                if (!jsonObject.isNull("data")) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    if (!dataJsonObject.isNull("total_extract")) {
                        String total = dataJsonObject.getString("total_extract");
                        // The total is stored even when the record array turns out to be empty.
                        PreferenceUtils.putString2(ActivityTracker.getContext(), "money_all_money", total);
                    }

                    if (!dataJsonObject.isNull("extract_records")) {
                        JSONArray jsonArray = dataJsonObject.getJSONArray("extract_records");
                        if (jsonArray.length() > 0) {
                            // apply_time is saved only when at least one record came back, so an
                            // empty reply keeps the previously saved start time.
                            if (!dataJsonObject.isNull("apply_time")) {
                                String time = dataJsonObject.getString("apply_time");
                                PreferenceUtils.putString2(ActivityTracker.getContext(), "money_start_time", time);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject moneyJson = jsonArray.getJSONObject(i);
                                GetMoneyBean getMoneyBean = new GetMoneyBean();

                                if (!moneyJson.isNull("auditState")) {
                                    // A missing auditState becomes -1, while missing applyTime and
                                    // applyCash become "".
                                    getMoneyBean.setMoneyState(moneyJson.getInt("auditState"));
                                } else {
                                    getMoneyBean.setMoneyState(-1);
                                }

                                if (!moneyJson.isNull("applyTime")) {
                                    getMoneyBean.setTime(moneyJson.getString("applyTime"));
                                } else {
                                    getMoneyBean.setTime("");
                                }

                                if (!moneyJson.isNull("applyCash")) {
                                    getMoneyBean.setMoney(moneyJson.getString("applyCash"));
                                } else {
                                    getMoneyBean.setMoney("");
                                }

                                // A JSONException on a later record stops the loop, and the beans
                                // added so far are still returned.
                                getMoneyBeanList.add(getMoneyBean);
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
        return getMoneyBeanList;
    }

    /**
     * Submits a cash extraction and returns the reply code. testMoney is sent as actualCash,
     * commission as rate and valCode as veriCode. "-100" is returned when the request fails, the
     * code is missing or null, or reading or parsing throws.
     */
    public static String extractCash(String id, String token, String applyCash, String testMoney, String commission, String valCode) {
        String failString = "-100";
        RequestConfig.accessToken = token;
        String url = "/api/1.0/wallet/extractCash";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("applyCash", applyCash)
                .addParam("actualCash", testMoney)
                .addParam("rate", commission)
                .addParam("veriCode", valCode);

        Response response = ApiClient.executeHttps("WalletDataManager_getCash", url, builder.build());
        if (response != null) {
            try {
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("code")) {
                    String code = jsonObject.getString("code");
                    // Returning here still runs the finally block, which closes the body.
                    return code;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        return failString;
    }

    /**
     * Every slot of the result starts as "" and keeps that value when the request fails, the field
     * is absent or null, or parsing throws before the field is reached. Fields read before an
     * exception keep their values.
     */
    public static String[] judgeBalance(String id, String token, String balance) {
        RequestConfig.accessToken = token;
        String url = "/api/1.0/wallet/balanceJudge";

        RequestConfig.ParamsBuilder builder = new RequestConfig.ParamsBuilder()
                .addParam("id", id)
                .addParam("balance", balance);

        Response response = ApiClient.executeHttps("WalletDataManager_balanceJudge", url, builder.build());
        // code, rate, phone_num, can_cash, rate_cash, actual_cash
        String[] data = {"", "", "", "", "", "", ""};
        if (response != null) {
            try {
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("code")) {
                    data[0] = jsonObject.getString("code");
                }

                if (!jsonObject.isNull("data")) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    if (!dataJsonObject.isNull("rate")) {
                        data[1] = dataJsonObject.getString("rate");
                    }

                    if (!dataJsonObject.isNull("phone_num")) {
                        data[2] = dataJsonObject.getString("phone_num");
                    }
                    // can_cash may come either as a string or as a number
                    if (!dataJsonObject.isNull("can_cash")) {
                        // Only String and number values are copied. Any other type leaves data[3]
                        // as "". A number such as 12.5 becomes "12.5".
                        Object canObject = dataJsonObject.get("can_cash");
                        if (canObject instanceof String) {
                            data[3] = dataJsonObject.getString("can_cash");
                        } else if (canObject instanceof Number) {
                            // getDouble turns an integer such as 20 into "20.0", so whole numbers
                            // gain a decimal part.
                            data[3] = "" + dataJsonObject.getDouble("can_cash");
                        }
                    }

                    if (!dataJsonObject.isNull("rate_cash")) {
                        data[4] = dataJsonObject.getString("rate_cash");
                    }
                    if (!dataJsonObject.isNull("actual_cash")) {
                        data[5] = dataJsonObject.getString("actual_cash");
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
        return data;
    }
}
