/*
 * Static front for runtime permissions. requestPermissions hands the activity to
 * PermissionRequester, and hasPermissions checks grants through the PackageManager.
 * onRequestPermissionsResult passes results to PermissionRequester and then reports all-or-nothing
 * success to a PermissionCallback.
 */
package com.velrivex.youyu.lib.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

/**
 * app permission helper
 * <p/>
 * <ul>requestPermissions</ul>
 * <ul>hasPermission</ul>
 * <ul>onRequestPermissionsResult</ul>
 * <ul>PermissionCallback</ul>
 */
public class PermissionHelper {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // A null activity makes the call a no-op; the requester asks only for the permissions not
        // yet granted.
        if (activity != null) {
            PermissionRequester.from(activity).setRequestCode(requestCode).setPermissions(permissions).request();
        }
    }

    /**
     * check whether has permission
     *
     * @param activity    Activity
     * @param permissions check permissions array
     * @return true: has permissions
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        // A null activity, a null array or an empty array all give false, so an empty request
        // never counts as granted.
        boolean result = false;
        if (activity == null) {
            return result;
        }

        if (permissions == null) {
            return result;
        }

        if (permissions.length == 0) {
            return result;
        }

        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            // Without a PackageManager the check cannot run, and every permission is treated as
            // granted.
            return true;
        }

        result = true;
        for (String permission : permissions) {
            // Checks against this app's own package. The first permission not granted ends the
            // loop with false, e.g. {CAMERA granted, LOCATION denied} returns false at LOCATION.
            if (result && PackageManager.PERMISSION_GRANTED != packageManager.checkPermission(permission, activity.getPackageName())) {
                result = false;
                break;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * put the request result
     *
     * @param requestCode  PermissionRequestCode
     * @param permissions  PermissionRequestPermissions
     * @param grantResults PermissionRequestResults
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, PermissionCallback callback) {
        if (activity != null) {
            PermissionRequester.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            // Empty grantResults call neither onSuccess nor onFail.
            if (grantResults.length > 0) {
                boolean granted = true;
                for (int grantResult : grantResults) {
                    // granted stays true only if every result is PERMISSION_GRANTED, so one denial
                    // leads to onFail.
                    granted = granted && grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if(granted){
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }
        }
    }

    public static interface PermissionCallback {
        void onSuccess();
        void onFail();
    }
}
