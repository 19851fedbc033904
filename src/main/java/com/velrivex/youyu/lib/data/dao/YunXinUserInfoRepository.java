/*
 * A static front for storing and finding YunXinUserInfo records through a provider that ARouter
 * resolves by route path. The provider is looked up once in the static initializer when the class
 * loads, and each method looks it up again if it is still null. init binds the provider to a
 * user's database for a context. The save and find methods forward their arguments as given, with
 * no checks here.
 */
package com.velrivex.youyu.lib.data.dao;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.provider.UserInfoService;
import com.velrivex.youyu.lib.data.table.YunXinUserInfo;

import java.util.List;

public class YunXinUserInfoRepository {
    /**
     * The one provider shared by all the static methods. There is no instance and no release
     * method, so nothing here unbinds it.
     */
    private static UserInfoService yunXinUserInfoService;

    static{
        yunXinUserInfoService = (UserInfoService) ARouter.getInstance().build("/data/YunXinUserInfoService")
                .navigation();
    }

    /**
     * Binds only for a non-null context and a non-empty userId; other input leaves the provider as
     * it was.
     */
    public static void init(Context context, String userId){
        if(context != null && userId != null &&
                userId.length() != 0){

            if(yunXinUserInfoService == null){
                yunXinUserInfoService = (UserInfoService) ARouter.getInstance().build("/data/YunXinUserInfoService")
                        .navigation();
            }
            yunXinUserInfoService.bindDatabase(context, userId);
        }
    }

    public static void saveUsers(List<YunXinUserInfo> uList){
        if(yunXinUserInfoService == null){
            yunXinUserInfoService = (UserInfoService) ARouter.getInstance().build("/data/YunXinUserInfoService")
                    .navigation();
        }
        yunXinUserInfoService.saveUserInfos(uList);
    }

    public static YunXinUserInfo getUser(String key){
        if(yunXinUserInfoService == null){
            yunXinUserInfoService = (UserInfoService) ARouter.getInstance().build("/data/YunXinUserInfoService")
                    .navigation();
        }
        return yunXinUserInfoService.findUserInfo(key);
    }

    public static List<YunXinUserInfo> getUsers(List<String> accounts){
        if(yunXinUserInfoService == null){
            yunXinUserInfoService = (UserInfoService) ARouter.getInstance().build("/data/YunXinUserInfoService")
                    .navigation();
        }
        return yunXinUserInfoService.findUserInfos(accounts);
    }

    /**
     * A single user is written through updateUserInfo, while saveUsers goes through saveUserInfos.
     */
    public static void saveUser(YunXinUserInfo user){
        if(yunXinUserInfoService == null){
            yunXinUserInfoService = (UserInfoService) ARouter.getInstance().build("/data/YunXinUserInfoService")
                    .navigation();
        }

        yunXinUserInfoService.updateUserInfo(user);
    }
}
