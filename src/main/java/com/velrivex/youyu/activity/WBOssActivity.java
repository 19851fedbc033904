/*
 * Starts Weibo single sign-on from a button on this screen. onCreate installs the Weibo SDK with
 * an AuthInfo and creates the SsoHandler. A click on sinVerify calls authorize with a listener
 * whose callbacks take no action, and onActivityResult passes the returned result to the same
 * handler.
 */
package com.velrivex.youyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WBOssActivity extends MainBaseActivity{

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wb_oss);
    WbSdk.install(this,
        new AuthInfo(this, "", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
    ssoHandler = new SsoHandler(WBOssActivity.this);
    findViewById(R.id.sinVerify).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ssoHandler.authorize(new WbAuthListener() {
          @Override public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
          }

          @Override public void cancel() {
          }

          @Override public void onFailure(WbConnectErrorMessage errorMessage) {
          }
        });
      }
    });
  }

  /**
   * Created in onCreate and null until then, which the check in onActivityResult allows for.
   */
  private SsoHandler ssoHandler;
  @Override
  protected void onActivityResult(int requestCode,int resultCode,Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    if (ssoHandler != null) {
      // Forwarding the activity result lets the SDK finish the authorization started by the click
      // and call back the listener.
      ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
  }
}
