/*
 * Asks the server whether a newer app version exists and, if so, shows the update library's
 * dialog. checkVersion sends a POST carrying the current version, and the library hands the raw
 * reply to parseVersionResponse. That method decides on a forced, optional or no update from the
 * reply's flag and the caller's type. Along the way it stores the comparison result in preferences
 * and broadcasts it, so other screens learn the outcome even when no dialog is shown.
 */
package com.velrivex.youyu.app.setinfo;

import android.app.Activity;
import android.content.Intent;

import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.FabulousUrls;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * app版本更新检测
 ***********************************************/
public class VersionChecker {


    /**
     * A null activity makes this a no-op, since the builder and the later broadcast need it.
     */
    public static void checkVersion(final Activity activity, final String type) {
        //请求
        if (activity != null) {
            String url = FabulousUrls.httpBaseUrl + "/api/1.0/version/checkVersion";
            Map<String, String> params = new HashMap<>();
            params.put("oldType", AppUrls.appVersion);
            // "oldType" carries the installed version string from AppUrls.appVersion; deviceType
            // is sent as "1".
            params.put("deviceType", "1");
            new UpdateAppManager
                    .Builder()
                    .setActivity(activity)
                    .setHttpManager(new UpdateHttpUtil())
                    .setUpdateUrl(url)
                    .setPost(true)
                    .setParams(params)
                    .hideDialogOnDownloading(false)
                    .build()
                    .checkNewApp(new UpdateCallback() {
                        @Override
                        protected UpdateAppBean parseJson(String json) {
                            //  处理服务器返回的数据
                            return parseVersionResponse(activity, json, type);

                        }

                        @Override
                        protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager manager) {
                            manager.showDialogFragment();
                        }

                        @Override
                        public void onBefore() {
                        }

                        @Override
                        public void onAfter() {
                        }

                        @Override
                        public void noNewApp() {
                        }
                    });
        }

    }

    /**
     * Starts from an empty bean, meaning no update is offered. It stays empty when the code is not
     * "0", data is missing, the result does not fit the type, or parsing throws.
     */
    private static UpdateAppBean parseVersionResponse(Activity activity, String response, String type) {
        UpdateAppBean updateApp = new UpdateAppBean();
        try {
            if (response != null) {
                JSONObject object = new JSONObject(response);

                if (!object.isNull("code") && "0".equals(object.getString("code"))) {
                    if (!object.isNull("data")) {
                        JSONObject data = object.getJSONObject("data");
                        int flag = 0;
                        String version = "";
                        String url = "";
                        String content = "";
                        if (!data.isNull("flag")) {
                            flag = data.getInt("flag");
                        }
                        if (!data.isNull("version")) {
                            version = data.getString("version");
                        }
                        if (!data.isNull("content")) {
                            content = data.getString("content");
                        }
                        // result is -1 when the versions match or the server's version is older,
                        // otherwise it is the server's flag.
                        int result = version.equals(AppUrls.appVersion) ? -1 : compareVersion(version, flag);
                        // The broadcast extra "tagInt" is read back from the preference just
                        // written, with -1 passed as the default.
                        PreferenceUtils.putInt2(activity, "is_check_changed", result);
                        activity.sendBroadcast(new Intent("version_changed").putExtra("tagInt",
                                PreferenceUtils.getInt3(activity, "is_check_changed", -1)));
                        // Dots become underscores in the file name, so version "2.1.0" gives
                        // "super_2_1_0.apk".
                        String targetPath = FileUtils.getExternalPath("super_" + version.replace(".", "_") + ".apk");
                        if (!data.isNull("url")) {
                            url = data.getString("url");
                        }
                        // Type "0" offers only a result of 1, as a forced update. Type "1" also
                        // offers a result of 0, as an optional update. Any other type offers
                        // nothing.
                        if ("0".equals(type)) {
                            if (result == 1) {
                                updateApp.setUpdate("Yes")
                                        .setNewVersion(version)
                                        .setApkFileUrl(url)
                                        .setUpdateLog(content)
                                        .setConstraint(true)
                                        .setTargetPath(targetPath);
                            }
                        } else if ("1".equals(type)) {
                            if (result == 1) {
                                updateApp.setUpdate("Yes")
                                        .setNewVersion(version)
                                        .setApkFileUrl(url)
                                        .setUpdateLog(content)
                                        .setConstraint(true)
                                        .setTargetPath(targetPath);
                            } else if (result == 0) {
                                updateApp.setUpdate("Yes")
                                        .setNewVersion(version)
                                        .setApkFileUrl(url)
                                        .setUpdateLog(content)
                                        .setConstraint(false)
                                        .setTargetPath(targetPath);
                            }
                        }
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // NumberFormatException comes from compareVersion parsing a non-numeric part. It fires
            // before the preference write, so no result is stored or broadcast.
            e.printStackTrace();
        }
        return updateApp;
    }

    /**
     * Compares only the first three dot-separated parts as integers, with missing parts counting
     * as 0. It returns f at the first part where the server is higher, and -1 where the server is
     * lower or all three match. Example: server "2.1" against client "2.0.5" compares 2=2, then
     * 1>0, and returns f. Server "1.9.9" against "2.0" returns -1 at the first part.
     */
    private static int compareVersion(String serverV, int f) {
        String clientV = AppUrls.appVersion;
        String[] serverVArray = serverV.split("\\.");
        String[] clientVArray = clientV.split("\\.");

        for (int i = 0; i < 3; i++) {
            int serverPart = i < serverVArray.length ? Integer.parseInt(serverVArray[i]) : 0;
            int clientPart = i < clientVArray.length ? Integer.parseInt(clientVArray[i]) : 0;
            if (serverPart != clientPart) {
                return serverPart > clientPart ? f : -1;
            }
        }
        return -1;
    }
}
