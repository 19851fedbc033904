/*
 * Stores user info rows in a greenDAO table, reached through the DAO that openDatabase stores;
 * until then every method returns early or null. findByKey treats Key as unique and trims extra
 * rows when it finds them, and deleteByKey goes through it.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.UserInfoTableBeanDao;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;

import java.util.List;

@Route(path = "/data/UserInfoService")
public class UserInfoServiceImpl implements UserInfoProvider2 {

    private UserInfoTableBeanDao userInfoDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        userInfoDao = daoSession.getUserInfoTableBeanDao();
    }

    @Override
    public void insert(UserInfoTableBean userInfoTableBean) {
        if( userInfoTableBean==null ) return;
        if( userInfoDao ==null  ) return;
        userInfoDao.insert(  userInfoTableBean  );
    }

    @Override
    public void deleteByKey(String key) {
        if( key ==null || key.length()<=0 ) return;
        // findByKey keeps one row and deletes the rest, so a key with three rows loses two there
        // and the third here, leaving none.
        UserInfoTableBean userInfo = findByKey( key  );
        if( userInfo ==null  ) return;
        if( userInfoDao ==null  ) return;
        userInfoDao.delete(userInfo);
    }

    @Override
    public UserInfoTableBean findByKey(String key) {
        if( key ==null || key.length()<=0 ) return  null;
        if(userInfoDao==null  ) return null;
        List<UserInfoTableBean>  list  = userInfoDao .queryBuilder()
            .where( UserInfoTableBeanDao.Properties.Key.eq( key ) )
            .build()
            .list();

        if( list==null  ) return null;

        if( list.size()==1  ) return list.get(0);

        // 保留第一条，删除重复记录
        if( list.size()>1 ){
            // Extra rows are deleted one call at a time, outside a transaction. With two matches,
            // index 1 is deleted and index 0 is returned.
            for( int i=1;i<list.size();i++ ){
                userInfoDao.delete( list.get(i) );
            }
            return list.get(0);
        }

        return  null;
    }

    @Override
    public void update(UserInfoTableBean userInfoTableBean) {
        if( userInfoTableBean ==null  ) return;
        if( userInfoDao ==null  ) return;
        // greenDAO updates by the entity's primary key, so the bean should be one loaded from this
        // table, such as a findByKey result.
        userInfoDao.update(  userInfoTableBean  );
    }

    @Override
    public void init(Context context) {

    }
}
