package com.velrivex.youyu.main;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.http.FabulousUrls;
import com.velrivex.youyu.testing.Backend;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric starts this in place of MainApplication (same package, "Test" + its name). The host
 * differs from a device in four ways that it sets up before the app's own onCreate: ARouter's state
 * is static and outlives a test, so it is reset; Robolectric's device has no native library folder,
 * which Fresco's SoLoader needs to exist; its media player knows no sound, so the notification sound
 * (RingtoneManager.getRingtone) could not be opened; and the backend is the stand-in on this machine.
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
        getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        FabulousUrls.httpBaseUrl = Backend.server().baseUrl();
        super.onCreate();
    }
}
