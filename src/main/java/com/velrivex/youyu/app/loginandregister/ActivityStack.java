/*
 * Keeps a static list of open activities, plus two login-flow helpers. One sends a broadcast that
 * hands a LoginBean to receivers in this app; the other makes a blocking HTTP call that changes a
 * user's address. BaseActivity adds itself to the list and removes itself from it. finishAll
 * finishes the listed activities and drops the list, after which addActivity starts a new one.
 */
package com.velrivex.youyu.app.loginandregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class ActivityStack {
    
    /**
     * finishAll sets this to null, which is why addActivity and removeActivity check it before
     * use.
     */
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (activity != null) {
            if (activities == null) {
                activities = new ArrayList<>();
            }
            activities.add(activity);
        }
    }

    public static void finishAll() {
        if (activities != null) {
            for (Activity a : activities) {
                if (a != null) {
                    a.finish();
                }
            }
            // Nulling the list rather than clearing it means removeActivity calls from the
            // finishing screens' onDestroy find no list and return at once.
            activities = null;
        }
    }

    public static void removeActivity(Activity activity) {
        if (activities != null && activity != null){
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    }


    public static void sendLoginBroadcast(Context context, LoginBean loginBean) {
        if(context==null){
            return;
        }
        Intent intent = new Intent("login_To_Main");
        // Restricting the intent to this app's package keeps the LoginBean from reaching receivers
        // in other apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra("bean", loginBean);
        context.sendBroadcast(intent);

    }

    /**
     * Sends the address change under request tag l with access token at. It returns the server's
     * "code" field as a string, or "-100" when there is no response or the body can't be read or
     * parsed.
     */
    public static String alterAddress(String l,String id,String at,String provinfo,String address){
        String returnStr = "-100";
        Response response = ApiClient.executeHttp(l,"/api/1.0/user/alterAddress",
                new RequestConfig.ParamsBuilder().setAccessToken(at)
                        .addParam("id",id).addParam("province",provinfo).addParam("address",address).build());
        if (response!=null){
            try {
            String stringResponse = response.body().string();
            JSONObject root = new JSONObject(stringResponse);
            String code = root.getString("code");
            return code;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // The finally block closes the body both after the successful return and after a
                // caught exception.
                if (response.body()!=null){
                    response.body().close();
                }
            }
        }
        return returnStr;

    }

}
