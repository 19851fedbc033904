/*
 * Stores and reads a list of BannerDataBean rows through a news list provider that ARouter
 * resolves by route path, using one lazily created shared instance. init opens the databases of
 * both the seminar provider and the news list provider for a user. saveNewsList replaces all
 * stored rows, and getNewsList reads them all back. The seminar provider is resolved and opened,
 * but no method here queries it.
 */
package com.velrivex.youyu.lib.data.dao;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.provider.NewsListProvider;
import com.velrivex.youyu.lib.data.provider.SeminarProvider;
import com.velrivex.youyu.lib.data.table.BannerDataBean;

import java.util.List;

public class SeminarRepository {

    private static SeminarRepository instance = null;

    /**
     * Lazy creation. The second null test inside the class lock stops two threads that both saw
     * null from each building an instance.
     */
    public static SeminarRepository getInstance(){
        if (instance == null){
            synchronized(SeminarRepository.class){
                if (instance == null){
                    instance = new SeminarRepository();
                }
            }
        }

        return instance;
    }
    private SeminarProvider seminarBeanService;
    private NewsListProvider newsListBeanService;
    /**
     * Resolves both providers once. The other methods resolve a field again only if it is still
     * null.
     */
    private SeminarRepository() {
        seminarBeanService = (SeminarProvider) ARouter.getInstance().build("/data/SeminarBeanService")
                .navigation();

        newsListBeanService = (NewsListProvider) ARouter.getInstance().build("/data/NewsListBeanService").navigation();
    }
    /**
     * Ignores a null context or a null or empty userId. Otherwise it opens the seminar database
     * first, then the news list database.
     */
    public void init(Context context, String userId){
        if(context != null && userId != null && userId.length() != 0){
            if (seminarBeanService == null){
                seminarBeanService = (SeminarProvider) ARouter.getInstance().build("/data/SeminarBeanService")
                        .navigation();
            }
            seminarBeanService.openDatabase(context, userId);
            if(newsListBeanService == null){
                newsListBeanService = (NewsListProvider) ARouter.getInstance().build("/data/NewsListBeanService").navigation();
            }
            newsListBeanService.openDatabase(context, userId);
        }
    }

    public static void releaseInstance(){
        if(instance != null){
            instance = null;
        }
    }

    /**
     * Replaces the whole table: every row is deleted before the new ones are inserted. A null or
     * empty list returns early, so the stored rows survive.
     */
    public void saveNewsList(List<BannerDataBean> list){
        if(list != null && list.size() != 0){
            if (newsListBeanService == null) {
                newsListBeanService = (NewsListProvider) ARouter.getInstance().build("/data/NewsListBeanService").navigation();
            }
            newsListBeanService.deleteAll();
            newsListBeanService.insertAll(list);

        }
    }
    public List<BannerDataBean> getNewsList(){
        if(newsListBeanService == null){
            newsListBeanService = (NewsListProvider) ARouter.getInstance().build("/data/NewsListBeanService").navigation();
        }
        return newsListBeanService.findAll();
    }
}
