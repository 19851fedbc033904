/*
 * Checks a stored login flag and opens the login screen when the flag is not set.
 */
package com.velrivex.youyu;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.util.PreferenceUtils;

public class LoginHelper {

    public static boolean isLoggedIn(Context context) {
        // A null context gives false without opening the login screen. An unset flag gives false
        // and also navigates, so callers need not redirect themselves.
        boolean isLogin = false;
        if (context != null) {
            if (PreferenceUtils.getBoolean2(context.getApplicationContext(), "checkIsLogin")) {
                isLogin = true;
            } else {
                navigateToLogin(context);
            }
        }
        return isLogin;
    }

    public static void navigateToLogin(Context context) {
        String tellPhone = PreferenceUtils.getString3(context, "tellPhone");
        ARouter.getInstance().build("/loginAndRegister/LoginWechatActivity")
                .withString("tellPhone", tellPhone)
                .withTransition(R.anim.bottom_in, R.anim.animo_no)
                .navigation(context);
    }

}
