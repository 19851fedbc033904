/*
 * Reads and writes a user's info record through one provider that ARouter resolves by route path,
 * using a lazily created shared instance. init opens that provider's database for a user and
 * context. Saving deletes the row for the bean's userId before inserting the bean, and loading
 * looks a record up by user id. Each method resolves the provider again if the lookup left it
 * null.
 */
package com.velrivex.youyu.lib.data.dao;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.provider.UserInfoProvider2;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;

public class UserInfoRepository {
    private static UserInfoRepository instance = null;

    /**
     * Lazy creation with a second null test inside the class lock, so two threads that both saw
     * null do not each build an instance.
     */
    public static UserInfoRepository getInstance(){
        if (instance == null){
            synchronized(UserInfoRepository.class){
                if (instance == null){
                    instance = new UserInfoRepository();
                }
            }
        }

        return instance;
    }

    public static void releaseInstance(){
        if(instance != null){
            instance = null;
        }
    }

    private UserInfoProvider2 userInfoService;

    private UserInfoRepository() {
        userInfoService = (UserInfoProvider2) ARouter.getInstance().build("/data/UserInfoService")
                .navigation();
    }

    public void init(Context context, String userId){
        if(context != null && userId != null && userId.length() != 0){
            if(userInfoService == null){
                userInfoService = (UserInfoProvider2) ARouter.getInstance().build("/data/UserInfoService")
                        .navigation();
            }
            userInfoService.openDatabase(context, userId);
        }
    }

    /**
     * Needs a bean with a non-empty userId, or nothing happens. Because the delete comes before
     * the insert, saving the same user again replaces that user's row instead of adding a second
     * one.
     */
    public void saveUserInfo(UserInfoTableBean bean){
        if(bean != null && bean.getUserId() != null && bean.getUserId().length() > 0){
            if(userInfoService == null){
                userInfoService = (UserInfoProvider2) ARouter.getInstance().build("/data/UserInfoService")
                        .navigation();
            }
            //delete first
            userInfoService.deleteByKey(bean.getUserId());

            userInfoService.insert(bean);
        }
    }

    /**
     * Returns null for a null or empty userId without touching the store.
     */
    public UserInfoTableBean loadUserInfo(String userId){
        UserInfoTableBean uitb = null;
        if(userId != null && userId.length() != 0){
            if(userInfoService == null){
                userInfoService = (UserInfoProvider2) ARouter.getInstance().build("/data/UserInfoService")
                        .navigation();
            }
            uitb = userInfoService.findByKey(userId);
        }
        return uitb;
    }

    /**
     * Hands the bean unchanged to the provider's update. No null or key check is made here, unlike
     * saveUserInfo.
     */
    public void deleteUserInfo(UserInfoTableBean bean){
        if(userInfoService == null){
            userInfoService = (UserInfoProvider2) ARouter.getInstance().build("/data/UserInfoService")
                    .navigation();
        }

        userInfoService.update(bean);
    }
}
