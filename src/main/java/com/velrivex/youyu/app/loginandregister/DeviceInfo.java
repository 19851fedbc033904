/*
 * Gathers device details for requests: the telephony device id, a fixed client type, Build.MODEL
 * and the installed app's versionName. The TelephonyManager is looked up once in the constructor
 * and reused.
 */
package com.velrivex.youyu.app.loginandregister;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    private Context context;
    private TelephonyManager telephonyManager;

    public DeviceInfo(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 需要权限android.permission.READ_PHONE_STATE
     *
     * @return device_id
     */
    public String getDeviceId() {
        return telephonyManager.getDeviceId();
    }

    public String getClientType() {
        // The client type is a fixed constant, not read from the device.
        return "1";
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getAppVersion() {
        String version = "1.0.0.0.0";
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the default string set above is returned instead of a
            // versionName.
            return version;
        }
        version = pi.versionName;
        return version;
    }
}
