/*
 * Stores image rows in a greenDAO table, reached through the DAO that openDatabase stores.
 * openDatabase ignores a null context or an empty name and leaves any earlier DAO in place. Until
 * a DAO is set, the other methods return early. Rows are filtered by NoveltyKey, GroupKey or both,
 * and most methods reject null or empty input before any query runs.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.NoveltyImageBeanDao;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;

import java.util.List;

@Route(path = "/data/NoveltyImageBeanService")
public class NoveltyImageServiceImpl implements NoveltyImageProvider {
    private NoveltyImageBeanDao noveltyImageDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        if( context ==null ) return;
        if( dbName ==null || dbName.length()==0 ) return;

        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        noveltyImageDao = daoSession.getNoveltyImageBeanDao();
    }

    @Override
    public void insertAll(List<NoveltyImageBean> list) {
        if( list==null || list.size()<=0 ) return;
        if( noveltyImageDao ==null  ) return;
        // Any exception from the batch insert is printed and swallowed, so callers cannot tell
        // whether the rows were stored. Because the insert runs as one transaction, a failure
        // stores none of them.
        try {
            noveltyImageDao.insertInTx(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteByKey(String sNovelty) {
        if(  ( sNovelty == null )  || ( sNovelty.length()<=0 )   ) return;
        if(  noveltyImageDao ==  null      ) return  ;
        List<NoveltyImageBean>  list =  noveltyImageDao .queryBuilder()
                .where( NoveltyImageBeanDao.Properties.NoveltyKey.eq(sNovelty) )
                .build()
                .list();
        if( list ==null  ||  list.size()<=0  )  return;
        noveltyImageDao .deleteInTx(   list );
    }

    @Override
    public void deleteByGroup(String sGroup) {
        if( noveltyImageDao==null  ) return;
        // There is no empty-result check here, so deleteInTx may run with nothing to delete.
        List<NoveltyImageBean> list =  noveltyImageDao.queryBuilder()
                .where(
                        NoveltyImageBeanDao.Properties.GroupKey.eq( sGroup  )
                )
                .build()
                .list();

        if( list ==null  ) return;
        noveltyImageDao.deleteInTx( list   );



    }

    @Override
    public List<NoveltyImageBean> findByKeys(String sNovelty, String sGroup) {


        // Only the novelty key is checked; the group key is passed to the query as given.
        if(  ( sNovelty == null )  || ( sNovelty.length()<=0 )   ) return null;
        if(  noveltyImageDao ==  null      ) return  null;
        List<NoveltyImageBean>  list =  noveltyImageDao .queryBuilder()
            .where( NoveltyImageBeanDao.Properties.NoveltyKey.eq(sNovelty),
                    NoveltyImageBeanDao.Properties.GroupKey.eq( sGroup  ) )
            .build()
            .list();
        return  list;
    }

    @Override
    public void deleteAll(List<NoveltyImageBean> list) {
        if( list==null || list.size()<=0 ) return;
        if( noveltyImageDao ==null  ) return;
        noveltyImageDao.deleteInTx(list);
    }


    @Override
    public void init(Context context) {

    }
}
