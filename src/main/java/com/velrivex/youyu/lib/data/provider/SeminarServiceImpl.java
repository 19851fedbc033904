/*
 * Opens the named database and keeps its seminar DAO in a field. If GreenDaoHelper returns no
 * session, the field keeps its earlier value, which starts as null.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.SeminarBeanDao;

@Route(path = "/data/SeminarBeanService")
public class SeminarServiceImpl implements SeminarProvider {
    private SeminarBeanDao seminarDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        seminarDao = daoSession.getSeminarBeanDao();
    }

    @Override
    public void init(Context context) {

    }
}
