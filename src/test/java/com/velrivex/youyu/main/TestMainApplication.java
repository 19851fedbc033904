/*
 * Resets static state and prepares the Robolectric device before handing over to
 * MainApplication.onCreate, so that each application start in a test begins as a new process
 * would.
 */
package com.velrivex.youyu.main;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.api.ImSessionManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.app.im.service.ImObserverRegistry;
import com.velrivex.youyu.lib.http.FabulousUrls;
import com.velrivex.youyu.lib.util.CacheManager;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.testing.Backend;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in place of MainApplication (same package, "Test" + its name). The host
 * differs from a device in six ways that it sets up before the app's own onCreate: ARouter's state
 * and the app's in-memory caches (paging cursors, the cached feed, the chat list; the IM observers
 * and the notification manager, kept with the context they were made in) are static and outlive a
 * test, where a new process starts without them, so they are reset; Robolectric's device has no
 * native library folder, which Fresco's SoLoader needs to exist; its media player knows no sound,
 * so the notification sound (RingtoneManager.getRingtone) could not be opened; its device reports
 * no OpenGL ES version, where a phone has 2.0 or later (GPUImage, the photo editor's filters,
 * asks); its external storage is not mounted, where a phone's is (photos and videos are kept
 * there); and the backend is the stand-in on this machine.
 */
public class TestMainApplication extends MainApplication {
    /**
     * The class is loaded by name through the test class loader, so its static manager and builder
     * can be cleared by reflection below.
     */
    private static final Class<?> NOTIFICATIONS = ReflectionHelpers.loadClass(
            TestMainApplication.class.getClassLoader(), "com.velrivex.youyu.lib.util.notification.NotificationDisplay");

    @Override
    public void onCreate() {
        // openDebug comes before destroy(). destroy throws InitException when ARouter has not been
        // initialised in this sandbox, which happens for the first test only.
        ARouter.openDebug();
        try {
            ARouter.getInstance().destroy();
        } catch (InitException firstTestInThisSandbox) {
            // nothing to reset yet
        }
        // All resets run before super.onCreate, so the app builds its caches, observers and
        // notification objects afresh with this test's context.
        CacheUtil.clear();
        CacheManager.getInstance().clearUserBean();
        NoveltyManager.setCachedNovelties(null);
        ReflectionHelpers.setStaticField(ImSessionManager.class, "contacts", null);
        for (String observer : new String[]{"messageObserver", "statusObserver", "receiptObserver"}) {
            ReflectionHelpers.setStaticField(ImObserverRegistry.class, observer, null);
        }
        ReflectionHelpers.setStaticField(NOTIFICATIONS, "manager", null);
        ReflectionHelpers.setStaticField(NOTIFICATIONS, "builder", null);
        // Points the native library folder at the cache directory, which exists, so SoLoader finds
        // a real folder.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        // Every media source reports a default MediaInfo, so opening any sound succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 reads as 2.0.
        gles.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // This is set before super.onCreate, so the app's start-up already sees the local
        // backend's base URL. Backend.server() starts that backend on first use.
        FabulousUrls.httpBaseUrl = Backend.server().baseUrl();
        super.onCreate();
    }
}
