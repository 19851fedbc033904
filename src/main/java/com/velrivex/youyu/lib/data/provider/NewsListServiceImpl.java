/*
 * Caches banner rows in a greenDAO table. openDatabase stores the DAO that the other three methods
 * share. Before it succeeds they do nothing, and findAll returns null rather than an empty list.
 * Reads and deletes cover the whole table with no filter.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.BannerDataBeanDao;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.table.BannerDataBean;

import java.util.List;

@Route(path = "/data/NewsListBeanService")
public class NewsListServiceImpl implements NewsListProvider {
    private BannerDataBeanDao bannerDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        bannerDao = daoSession.getBannerDataBeanDao();
    }

    @Override
    public void insertAll(List<BannerDataBean> data) {
        if( bannerDao ==null  ) return;
        // The whole list is inserted in one transaction.
        bannerDao.insertInTx( data );
    }

    @Override
    public void deleteAll() {
        if( bannerDao ==null  ) return;
        bannerDao.deleteAll();
    }

    @Override
    public List<BannerDataBean> findAll() {
        // A null result means no database was opened; an opened but empty table gives an empty
        // list.
        if( bannerDao ==null  ) return null;
        return bannerDao.loadAll();
    }



    @Override
    public void init(Context context) {

    }
}
