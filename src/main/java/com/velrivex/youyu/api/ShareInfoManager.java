/*
 * Reports a share action to the backend's addShareInfo endpoint and returns the reply's code as
 * text, or "-100" when no response came back, the body could not be read or parsed, or the reply
 * has no code.
 */
package com.velrivex.youyu.api;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

/**
 * 推送分享信息
 */

public class ShareInfoManager {

    /**
     * 推送分享信息
     * @param userId ;
     * @param type ;
     * @param platType ;
     * @param userType ;
     * @param contentId ;
     * @return ;
     */
    public static String pushShareInfo(String userId, String type, String platType, String userType, String contentId){

        // The type argument is sent under the name contentType; all five values are passed through
        // unchanged.
        Response response = ApiClient.executeHttp("ShareInfoManager_pushShareInfo", "/api/1.0/share/addShareInfo",
                new RequestConfig.ParamsBuilder()
                        .addParam("userId",userId)
                        .addParam("contentType",type)
                        .addParam("platType",platType)
                        .addParam("userType",userType)
                        .addParam("contentId",contentId)
                        .build());

        if(response != null){
            try{
                String  result = response.body().string();
                JSONObject testObject = new JSONObject(result);
                if (!testObject.isNull("code")) {
                    // Returning inside try still runs the finally block, so the body is closed
                    // before the code reaches the caller.
                    return testObject.getString("code");
                }
            }catch(IOException | JSONException e){
                e.printStackTrace();
            }finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }


        // Fallback for every path that did not return a code, so callers see "-100" for a null
        // response, a read or parse error, or a missing code.
        return "-100";
    }
}
