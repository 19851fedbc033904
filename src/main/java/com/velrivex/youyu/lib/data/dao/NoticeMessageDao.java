/*
 * Lazily created singleton over a NoticeMessageProvider looked up through ARouter at
 * "/data/NoticeMessageBeanService". init opens the user's store, and the other methods insert,
 * test for or delete notices in that store. exists and deleteById take the notice's time value as
 * its id. Every call goes through getService, so a failed lookup in the constructor is retried
 * later.
 */
package com.velrivex.youyu.lib.data.dao;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.provider.NoticeMessageProvider;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;

/**
 * Lazily created singleton over the notice message store provided through ARouter. Notices are
 * filed under the id of the user who received them. The provider is looked up again wherever the
 * field is still null.
 */
public class NoticeMessageDao {
    private static NoticeMessageDao instance = null;

    public static NoticeMessageDao getInstance(){
        if (instance == null){
            synchronized(NoticeMessageDao.class){
                if (instance == null){
                    instance = new NoticeMessageDao();
                }
            }
        }

        return instance;
    }

    /**
     * The next getInstance builds a new object and looks the provider up again.
     */
    public static void releaseInstance(){
        if(instance != null){
            instance = null;
        }
    }

    private NoticeMessageProvider noticeMessageService;

    private NoticeMessageDao() {
        noticeMessageService = (NoticeMessageProvider) ARouter.getInstance().build("/data/NoticeMessageBeanService")
                .navigation();
    }

    /**
     * Opens the store for the user. Skipped when context is null or userId is null or empty.
     */
    public void init(Context context, String userId){
        if(context != null && userId != null && userId.length() != 0){
            getService().openDatabase(context, userId);
        }
    }

    /**
     * A null bean is ignored.
     */
    public void insert(NoticeMessageBean bean){
        if(bean != null){
            getService().insert(bean);
        }
    }

    /**
     * Whether a notice with this time (its message id) is stored.
     */
    public boolean exists(long time){
        return getService().exists(time);
    }

    /**
     * Unlike the other methods there is no guard; every id is passed straight on.
     */
    public void deleteById(long msgId){
        getService().deleteById(msgId);
    }

    /**
     * Deletes every notice the user has received.
     */
    public void deleteByUserId(String userId){
        if(userId != null && userId.length() != 0){
            getService().deleteByUserId(userId);
        }
    }

    /**
     * Repeats the ARouter lookup on each call while the field is still null.
     */
    private NoticeMessageProvider getService(){
        if(noticeMessageService == null){
            noticeMessageService = (NoticeMessageProvider) ARouter.getInstance().build("/data/NoticeMessageBeanService")
                    .navigation();
        }
        return noticeMessageService;
    }
}
