package com.velrivex.youyu.lib.util.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    private Object target;
    private String[] permissions;
    private int requestCode;

    private PermissionRequester(Object target) {
        this.target = target;
    }

    public static PermissionRequester from(Activity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequester setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request() {
        requestPermissions2(target, requestCode, permissions);
    }

    /**
     * Requests the permissions that are not granted yet. Below Android 6.0, or when all
     * permissions are already granted, the request is treated as granted.
     *
     * @param object the object the permissions are requested on
     * @param requestCode requestCode that will be passed in
     * {@link android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback}
     * @param permissions an array of permissions
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions2(Object object, int requestCode, String[] permissions) {
        if (!PermissionUtils.isAtLeastMarshmallow()) {
            onGranted(object, requestCode);
            return;
        }

        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(PermissionUtils.getActivity2(object), permissions);

        if (deniedPermissions.size() > 0) {
            if (object instanceof Activity) {
                ((Activity) object).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else if (object instanceof Fragment) {
                ((Fragment) object).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else {
                throw new IllegalArgumentException(object.getClass().getName() + " is not supported");
            }
        } else {
            onGranted(object, requestCode);
        }
    }

    /**
     * Called when all requested permissions are granted; does nothing.
     */
    private static void onGranted(Object object, int requestCode) {
    }

    /**
     * Called when some requested permission is denied; does nothing.
     */
    private static void onDenied(Object object, int requestCode) {
    }

    /**
     * 使用 @TargetApi 或者 SDK_INT 判断、确保方法是在 6.0 上面调用吧
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(activity, requestCode, permissions, grantResults);
    }

    private static void dispatchResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermissions = new ArrayList<String>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.size() > 0) {
            onDenied(target, requestCode);
        } else {
            onGranted(target, requestCode);
        }
    }
}
