/*
 * Stores user home image rows in a greenDAO table. openDatabase sets the DAO, and every other
 * method returns early or null until it does. Lookups match the Key column, and deleteByKey reuses
 * findByKey to find the rows to remove.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.UserHomeImageTableBeanDao;
import com.velrivex.youyu.lib.data.table.UserHomeImageBean;

import java.util.List;

@Route(path = "/data/UserHomeImageService")
public class UserHomeImageServiceImpl implements UserHomeImageProvider {
    private UserHomeImageTableBeanDao userHomeImageDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        userHomeImageDao = daoSession.getUserHomeImageTableBeanDao();
    }

    @Override
    public void insertAll(List<UserHomeImageBean> list) {
        if( list==null || list.size()<=0 ) return;
        if( userHomeImageDao ==null  ) return;
        userHomeImageDao.insertInTx( list );
    }

    @Override
    public List<UserHomeImageBean> findByKey(String key) {
        // A null or empty key returns null before the DAO is used, the same result as an unopened
        // database.
        if( key ==null  || key.length()<=0  ) return null;
        if(userHomeImageDao==null  ) return null;
        List<UserHomeImageBean>  list  = userHomeImageDao .queryBuilder()
            .where( UserHomeImageTableBeanDao.Properties.Key.eq( key ) )
            .build()
            .list();

        return list;
    }

    @Override
    public void deleteByKey(String key) {
        // Whenever findByKey returns null, for example for an empty key or a missing DAO, the
        // delete ends here. Matches are deleted in one transaction.
        List<UserHomeImageBean>list = findByKey( key);
        if( list==null || list.size()<=0 ) return  ;
        if( userHomeImageDao ==null  ) return;
        userHomeImageDao .deleteInTx( list )   ;
    }

    @Override
    public void deleteAll() {
        // Removes every row in the table, whatever its key.
        if( userHomeImageDao ==null  ) return;
        userHomeImageDao .deleteAll() ;
    }

    @Override
    public void init(Context context) {

    }
}
