/*
 * Initializes analytics, messaging, activity tracking and routing in every process. It then runs
 * per-process library setup, chosen by the name of the process entry it finds for its own pid.
 * Each of four named processes sets up the process manager, image loader and HTTP client; a
 * process with any other name, or whose entry can't be found, gets only the shared setup.
 * Memory-pressure callbacks drop the image loader's memory cache, and MultiDex is installed in
 * attachBaseContext, before onCreate runs.
 */
package com.velrivex.youyu.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.im.NimManager;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.HttpClientFactory;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.ProcessManager;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // These calls run in every process, before the process-name check below.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setEncryptEnabled(true);
        NimManager.init(this);
        ActivityTracker.init(this);
        ARouter.init(this);
        // This is null when the system returns no process list or none matches this pid, and then
        // the per-process setup is skipped.
        ActivityManager.RunningAppProcessInfo currentProcessInfo = getCurrentProcessInfo(this);
        if (currentProcessInfo != null) {
            switch (currentProcessInfo.processName) {
                case "com.velrivex.youyu":
                    //初始化引用的类库
                    ProcessManager.getInstance().init(this, "com.velrivex.youyu", AppUrls.appVersion, 0);
                    ImageLoader.init(getApplicationContext());
                    HttpClientFactory.createClient();
                    LogUtils.log(null, "初始化主进程");
                    break;
                case "com.velrivex.youyu:loginandregister":
                    // Each secondary process repeats the same image loader and HTTP client setup,
                    // since every process holds its own copy of these libraries.
                    ProcessManager.getInstance().init(this, "com.velrivex.youyu:loginandregister", AppUrls.appVersion, android.os.Process.myPid());
                    ImageLoader.init(getApplicationContext());
                    HttpClientFactory.createClient();
                    LogUtils.log(null, "启动登录注册进程");
                    break;
                case "com.velrivex.youyu:publishimage":
                    ProcessManager.getInstance().init(this, "com.velrivex.youyu:publishimage", AppUrls.appVersion, android.os.Process.myPid());
                    ImageLoader.init(getApplicationContext());
                    HttpClientFactory.createClient();
                    LogUtils.log(null, "启动发布图片的进程");
                    break;
                case "com.velrivex.youyu:setinfo":
                    ProcessManager.getInstance().init(this, "com.velrivex.youyu:setinfo", AppUrls.appVersion, android.os.Process.myPid());
                    ImageLoader.init(getApplicationContext());
                    HttpClientFactory.createClient();
                    LogUtils.log(null, "启动设置的进程");
                    break;
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The cache is cleared at every trim level, not only the severe ones.
        ImageLoader.clearMemoryCache(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.clearMemoryCache(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        /**
         * 适配5.0以下版本的多dex方法数
         */
        MultiDex.install(this);
    }

    /**
     * 获取应用当前进程信息
     */
    private ActivityManager.RunningAppProcessInfo getCurrentProcessInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
                .getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                // Requiring a non-null name keeps the switch in onCreate from receiving null.
                if (appProcess.pid == android.os.Process.myPid() && appProcess.processName != null) {
                    return appProcess;
                }
            }
        }
        return null;
    }
}
