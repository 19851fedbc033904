/*
 * A started service that applies a profile update, sent in an intent, to the locally stored user
 * record. It cannot be bound, since onBind returns null.
 */
package com.velrivex.youyu.app.setinfo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.JsonUtil;

public class SettingDataService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system may restart a service with a null intent, and nothing is done in that case.
        if (intent != null) {
            String state = intent.getStringExtra("type");
            // Only type "2" is handled; other values are ignored.
            if ("2".equals(state)) {
                //个人资料修改成功
                UserInfoTableBean infoTableBean = (UserInfoTableBean) JsonUtil.fromJson(intent.getStringExtra("data"), UserInfoTableBean.class);
                if (infoTableBean != null) {
                    UserInfoTableBean userInfoTableBean = UserInfoRepository.getInstance().loadUserInfo(infoTableBean.getUserId());
                    if (userInfoTableBean != null) {
                        userInfoTableBean.setUserName(infoTableBean.getUserName());
                        userInfoTableBean.setSignMessage(infoTableBean.getSignMessage());
                        userInfoTableBean.setSmallHeadUrl(infoTableBean.getSmallHeadUrl());
                        userInfoTableBean.setBigHeadUrl(infoTableBean.getBigHeadUrl());
                        userInfoTableBean.setSex(infoTableBean.getSex());
                        UserInfoRepository.getInstance().deleteUserInfo(userInfoTableBean);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
