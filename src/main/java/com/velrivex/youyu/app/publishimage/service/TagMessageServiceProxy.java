/*
 * Keeps one process-wide proxy that resolves the TagMessageProvider through ARouter and forwards
 * init, save and query calls to it. The provider is looked up in the constructor, and looked up
 * again before any call that finds it null. Save and query only reach a database after init has
 * been called with a context and a name.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.table.TagMessageBean;

import java.util.List;

/**
 * <p>
 * {@link TagMessageProvider} 的代理，通过路由获取实现并转发标签记录的存取
 * </p>
 */

public class TagMessageServiceProxy {

    private TagMessageProvider mInteractor;
    private TagMessageServiceProxy() {
        mInteractor = (TagMessageProvider) ARouter.getInstance().build("/publishImage/TagMessageBeanService").navigation();
    }

    private static TagMessageServiceProxy instance = null;
    public static TagMessageServiceProxy getInstance() {
        if (instance == null) {
            synchronized (TagMessageServiceProxy.class) {
                if (instance == null) {
                    instance = new TagMessageServiceProxy();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String name) {
        // A null context, or a null or empty name, makes this call do nothing and leaves any DAO
        // bound earlier in place.
        if (context == null || name == null || name.length() == 0) {
            return;
        }
        if (mInteractor == null) {
            mInteractor = (TagMessageProvider) ARouter.getInstance().build("/publishImage/TagMessageBeanService").navigation();
        }
        mInteractor.initDao(context, name);
    }

    /**
     * Clears only the static reference. The next getInstance builds a new proxy that looks the
     * provider up again, while proxies already held by callers keep working.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    public void saveTagMessage(TagMessageBean tagMessageBean) {
        if (mInteractor == null) {
            mInteractor = (TagMessageProvider) ARouter.getInstance().build("/publishImage/TagMessageBeanService").navigation();
        }
        mInteractor.saveTagMessage(tagMessageBean);
    }

    public List<TagMessageBean> queryTagMessages(int page) {
        if (mInteractor == null) {
            mInteractor = (TagMessageProvider) ARouter.getInstance().build("/publishImage/TagMessageBeanService").navigation();
        }
        return mInteractor.queryTagMessages(page);
    }
}
