/*
 * Keeps the home images of users through one provider that ARouter resolves by route path, using a
 * lazily created shared instance. init opens that provider's database for a user and context.
 * saveUserHomeImages replaces a user's stored images, loadUserHomeImages reads them by user id,
 * and clearUserHomeImages empties the store. Every method resolves the provider again if the
 * lookup left it null.
 */
package com.velrivex.youyu.lib.data.dao;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.provider.UserHomeImageProvider;
import com.velrivex.youyu.lib.data.table.UserHomeImageBean;

import java.util.List;

public class UserHomeImageRepository {

    private static UserHomeImageRepository instance = null;

    /**
     * Lazy creation. The inner null test under the class lock stops two threads from each building
     * an instance.
     */
    public static UserHomeImageRepository getInstance(){
        if (instance == null){
            synchronized(UserHomeImageRepository.class){
                if (instance == null){
                    instance = new UserHomeImageRepository();
                }
            }
        }

        return instance;
    }

    private UserHomeImageProvider userHomeImageService;

    private UserHomeImageRepository() {

        userHomeImageService = (UserHomeImageProvider) ARouter.getInstance().build("/data/UserHomeImageService")
                .navigation();
    }
    /**
     * Opens the database only for a non-null context and a non-empty userId; any other input does
     * nothing.
     */
    public void init(Context context, String userId){
        if(context != null && userId != null && userId.length() != 0){

            if(userHomeImageService == null){
                userHomeImageService = (UserHomeImageProvider) ARouter.getInstance().build("/data/UserHomeImageService")
                        .navigation();
            }
            userHomeImageService.openDatabase(context, userId);
        }
    }

    public static void releaseInstance(){
        if(instance != null){
            instance = null;
        }
    }

    /**
     * Takes the first bean's userId as the key for the whole list. That user's stored rows are
     * deleted and then every bean is inserted. Example: beans for u1, u1 and u2 delete only u1's
     * old rows and insert all three. If the first bean's userId is null or empty, nothing is
     * saved.
     */
    public void saveUserHomeImages(List<UserHomeImageBean> list){
        if(list != null && list.size() > 0){
            String userId = list.get(0).getUserId();
            if(userId != null && userId.length() > 0){
                if(userHomeImageService == null){
                    userHomeImageService = (UserHomeImageProvider) ARouter.getInstance().build("/data/UserHomeImageService")
                            .navigation();
                }
                userHomeImageService.deleteByKey(userId);
                userHomeImageService.insertAll(list);
            }
        }
    }

    /**
     * Returns null without a query for a null or empty userId; otherwise it returns whatever
     * findByKey gives.
     */
    public List<UserHomeImageBean> loadUserHomeImages(String userId){
        List<UserHomeImageBean> ilist = null;

        if(userId != null && userId.length() > 0){
            if(userHomeImageService == null){
                userHomeImageService = (UserHomeImageProvider) ARouter.getInstance().build("/data/UserHomeImageService")
                        .navigation();
            }
            ilist = userHomeImageService.findByKey(userId);
        }

        return ilist;
    }

    /**
     * Deletes every stored row, whatever user it belongs to.
     */
    public void clearUserHomeImages(){
        if(userHomeImageService == null){
            userHomeImageService = (UserHomeImageProvider) ARouter.getInstance().build("/data/UserHomeImageService")
                    .navigation();
        }
        userHomeImageService.deleteAll();
    }
}
