/*
 * Callback that receives the user's id, token, head URL, type and name.
 */
package com.velrivex.youyu.app.publishimage.service;

public interface UserInfoCallback {
    void onUserInfoLoaded(String userId, String token,String headUrl,String userType,String userName);
}
