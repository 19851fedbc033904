package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's access token. Without the Weibo client no authorisation succeeds
 * here, so none is ever handed out.
 */
public class Oauth2AccessToken {

    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
