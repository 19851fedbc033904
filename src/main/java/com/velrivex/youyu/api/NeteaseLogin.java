/*
 * Logs the stored tourist account into NimManager without a user login. It sends the saved
 * "tourist_acc_id" to the neteaseLogin endpoint, saves the returned acc_id back under that key,
 * and passes acc_id and token to NimManager.login. Nothing is returned to the caller, and failures
 * are only printed.
 */
package com.velrivex.youyu.api;

import android.content.Context;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.app.im.NimManager;
import com.velrivex.youyu.lib.http.ApiClient;
import com.velrivex.youyu.lib.http.RequestConfig;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NeteaseLogin {


    /*
    * 免登陆进入时，拿到accid,token后登陆网易信息
    * */
    public static void loginWithNetease(final Context context){
        // Runs the request through Schedulers.io() and delivers on the main thread. At most one
        // accId/token pair is emitted. It completes with nothing emitted on a null response, a
        // code other than "0", a missing "data" or "acc_id", or a parse or read failure.
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> e) throws Exception {
                // When nothing is stored yet, the default is used and sent as accId all the same.
                String neteaseAccId = PreferenceUtils.getString2(context, "tourist_acc_id", "");
                Response response = ApiClient.request("loginManager", "/api/1.0/user/neteaseLogin", new RequestConfig.ParamsBuilder()
                        .addParam("accId",neteaseAccId).build());
                String result = "";
                if(response==null){
                    e.onComplete();
                    return;
                }
                try {
                    // An IOException from reading the body is caught below, and the stream then
                    // completes with nothing emitted.
                    result = response.body().string();
                    JSONObject jsonObject=new JSONObject(result);
                    if(!jsonObject.isNull("code")){
                        // JSONObject.getString turns a numeric code into text, so both the string
                        // "0" and the number 0 pass this test.
                        if("0".equals(jsonObject.getString("code"))){
                            if(!jsonObject.isNull("data")){
                                JSONObject object=jsonObject.getJSONObject("data");
                                if(!object.isNull("acc_id")){
                                    String[] strings = new String[]{"", ""};
                                    String accId = object.getString("acc_id");
                                    // A missing "token" makes getString throw JSONException, so
                                    // nothing is emitted even when acc_id is present.
                                    String token = object.getString("token");
                                    strings[0] = accId;
                                    strings[1] = token;
                                    e.onNext(strings);
                                }
                            }
                        }

                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    // Exceptions other than these two leave subscribe and reach the error
                    // consumer, which only prints them.
                    e1.printStackTrace();
                }
                e.onComplete();

            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] strings) throws Exception {
                        // acc_id is saved before logging in, so the next call to loginWithNetease
                        // sends the account returned this time.
                        PreferenceUtils.putString2(context,"tourist_acc_id", strings[0]);
                        // 登录云信
                        NimManager.login(strings[0], strings[1],context);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

}
