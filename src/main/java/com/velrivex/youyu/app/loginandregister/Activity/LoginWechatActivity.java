/*
 * Entry screen of the login module, built as one OnClickListener for four views and dispatched by
 * view id in onClick. Phone login opens LoginByIdActivity and forwards the tellPhone extra when
 * one was given; the register and forgotten-password links open InputPhoneNumActivity and differ
 * only in the type extra. The WeChat button sends an authorization request and returns at once,
 * because WeChat delivers the answer to the SDK's entry activity, not here. onDestroy only drops
 * the view references.
 */
package com.velrivex.youyu.app.loginandregister.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.loginandregister.ActivityStack;
import com.velrivex.youyu.app.loginandregister.R;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 登录入口: WeChat sign-in, sign-in with phone and password (LoginByIdActivity), register and
 * forgotten password (InputPhoneNumActivity type 2 / 3). Extra "tellPhone": the last phone used.
 */
@Route(path = "/loginAndRegister/LoginWechatActivity")
public class LoginWechatActivity extends BaseActivity implements View.OnClickListener {

    private Button wechatLoginButton;
    private Button phoneLoginButton;
    private TextView registerView;
    private TextView forgetPswView;
    /**
     * Null when the screen was started without the extra; phone login then opens without a
     * prefilled number.
     */
    private String tellPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wechat);
        StatusBarHelper.setStatusBar(this);
        tellPhone = getIntent().getStringExtra("tellPhone");
        initToolbar();
        wechatLoginButton = (Button) findViewById(R.id.btn_wechat_login);
        phoneLoginButton = (Button) findViewById(R.id.btn_phone_login);
        registerView = (TextView) findViewById(R.id.tv_register);
        forgetPswView = (TextView) findViewById(R.id.tv_forget_psw);
        wechatLoginButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPswView.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is emptied before setSupportActionBar so the toolbar shows no activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow removes this screen from the module's ActivityStack before finishing it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.removeActivity(LoginWechatActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the views are released; tellPhone is kept until the activity object itself goes.
        wechatLoginButton = null;
        phoneLoginButton = null;
        registerView = null;
        forgetPswView = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_wechat_login) {
            startWeChatLogin();
        } else if (id == R.id.btn_phone_login) {
            Intent intent = new Intent(this, LoginByIdActivity.class);
            // type 1 and phoneNum are sent together or not at all; with no known phone,
            // LoginByIdActivity gets neither extra.
            if (!TextUtils.isEmpty(tellPhone)) {
                intent.putExtra("type", 1);
                intent.putExtra("phoneNum", tellPhone);
            }
            startActivity(intent);
        } else if (id == R.id.tv_register) {
            Intent intent = new Intent(this, InputPhoneNumActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (id == R.id.tv_forget_psw) {
            Intent intent = new Intent(this, InputPhoneNumActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        }
    }

    /**
     * 请求微信授权; WeChat answers through its entry activity.
     */
    private void startWeChatLogin() {
        // The network is checked first, so offline no WeChat API object is even created.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showNoNetwork(this);
            return;
        }
        // The last argument turns off the SDK's signature check; the install check comes before
        // any registration or request.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShort(this, "请先安装微信");
            return;
        }
        // The app id is registered with WeChat before the request is sent, as the SDK expects.
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code that also grants access to the user's profile, not just
        // the openid.
        req.scope = "snsapi_userinfo";
        // WeChat echoes state back in its response, where the receiver can compare it.
        req.state = "wechat_sdk_demo";
        // The boolean result of sendReq is not checked; success or refusal shows up only in the
        // SDK's callback activity.
        api.sendReq(req);
    }
}
