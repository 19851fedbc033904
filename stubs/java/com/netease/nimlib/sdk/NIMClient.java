package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.NimCloud;

/**
 * Stand-in for the NetEase IM SDK's entry point. The SDK and its cloud are replaced by
 * com.netease.nimlib.NimCloud, kept in this process: init starts a fresh client (logged out, no
 * observers) on the cloud, whose accounts, histories and recent contacts stay as they were.
 */
public class NIMClient {

    /**
     * Unlike the SDK's init, takes no LoginInfo or SDKOptions.
     */
    public static void init(Context context) {
        NimCloud.initClient(context);
    }

    /**
     * Returns the service of the given type (MsgService, MsgServiceObserve, UserService,
     * AuthService).
     */
    public static <T> T getService(Class<T> clazz) {
        return NimCloud.getService(clazz);
    }
}
