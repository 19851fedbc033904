package com.velrivex.youyu.main;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.api.ImSessionManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.app.im.service.ImObserverRegistry;
import com.velrivex.youyu.lib.http.FabulousUrls;
import com.velrivex.youyu.lib.util.CacheManager;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.testing.Backend;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in place of MainApplication (same package, "Test" + its name). The host
 * differs from a device in four ways that it sets up before the app's own onCreate: ARouter's state
 * and the app's in-memory caches (paging cursors, the cached feed, the recent chats, the
 * IM observers and the notification manager, which keep the context of the first test) are static and outlive a test,
 * where a new process starts without them, so they are reset; Robolectric's device has no native
 * library folder, which Fresco's SoLoader needs to exist; its media player knows no sound, so the
 * notification sound (RingtoneManager.getRingtone) could not be opened; and the backend is the
 * stand-in on this machine.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        ARouter.openDebug();
        try {
            ARouter.getInstance().destroy();
        } catch (InitException firstTestInThisSandbox) {
            // nothing to reset yet
        }
        CacheUtil.clear();
        CacheManager.getInstance().clearUserBean();
        NoveltyManager.setCachedNovelties(null);
        ReflectionHelpers.setStaticField(ImSessionManager.class, "contacts", null);
        for (String observer : new String[]{"messageObserver", "statusObserver", "receiptObserver"}) {
            ReflectionHelpers.setStaticField(ImObserverRegistry.class, observer, null);
        }
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                "com.velrivex.youyu.lib.util.notification.NotificationDisplay"), "manager", null);
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        FabulousUrls.httpBaseUrl = Backend.server().baseUrl();
        super.onCreate();
    }
}
