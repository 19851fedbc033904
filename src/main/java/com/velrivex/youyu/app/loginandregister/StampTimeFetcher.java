/*
 * Asks the server for the stamp tied to a key and returns it as a long. It returns 0 when there is
 * no response, the body can't be read or parsed, code is missing or not "0", or data or stamp is
 * absent.
 */
package com.velrivex.youyu.app.loginandregister;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StampTimeFetcher {


    public static long getStampTime(String stampKey) {
        if (stampKey == null) {
            // A null key is sent as "-1" rather than left out of the request.
            stampKey = "-1";
        }
        Response response = ApiClient.executeHttp("getStampTime", "/api/1.0/user/acquireStamp",
                new RequestConfig.ParamsBuilder()
                        .addParam("stampKey", stampKey)
                        .build());
        if (response != null) {
            try {
                String stringResponse = response.body().string();
                JSONObject root = new JSONObject(stringResponse);
                // A missing code, a null code or any code other than "0" falls through to the 0
                // result.
                if (!root.isNull("code") && "0".equals(root.getString("code"))) {
                    if (!root.isNull("data")) {
                        JSONObject data = root.getJSONObject("data");
                        if (!data.isNull("stamp")) {
                            return data.getLong("stamp");
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs after the early return as well, so the body is closed on every path that
                // gets past the null check.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
        return 0;
    }
}
