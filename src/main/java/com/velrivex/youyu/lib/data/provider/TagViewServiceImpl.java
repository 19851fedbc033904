/*
 * Stores tag view rows in a greenDAO table, reached through the DAO set by openDatabase.
 * openDatabase skips a null context or an empty name. Until a DAO is set, findByKeys returns null
 * and the writers return early. Deletes either match one column or take a ready list, and each
 * runs in a single transaction.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.TagViewBeanDao;
import com.velrivex.youyu.lib.data.table.TagViewBean;

import java.util.List;

@Route(path = "/data/TagViewBeanService")
public class TagViewServiceImpl implements TagViewProvider {
    private TagViewBeanDao tagViewDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        if( context ==null ) return;
        if( dbName ==null || dbName.length()==0 ) return;

        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        tagViewDao = daoSession.getTagViewBeanDao();
    }

    @Override
    public void insertAll(List<TagViewBean> list){
        if( list==null || list.size()==0 ) return;
        if( tagViewDao ==null  ) return;
        tagViewDao.insertInTx( list );
    }

    @Override
    public void deleteByCategory(String key) {
        if( tagViewDao ==null  ) return;
        List<TagViewBean> list =  tagViewDao.queryBuilder()
            .where( TagViewBeanDao.Properties.Category.eq(key) )
            .build()
            .list();
        // Checking for matches first keeps deleteInTx from running on an empty list.
        if( list==null || list.size()<=0 ) return;
        tagViewDao.deleteInTx( list );
    }

    @Override
    public void deleteByKey(String key) {
        if( tagViewDao ==null  ) return;
        List<TagViewBean> list =  tagViewDao.queryBuilder()
            .where( TagViewBeanDao.Properties.Key.eq(key) )
            .build()
            .list();
        if( list==null || list.size()<=0 ) return;
        tagViewDao.deleteInTx( list );
    }

    @Override
    public List<TagViewBean> findByKeys(String key, int nIndex, String category ) {
        // An empty or null key gives null rather than an empty list, so callers have to handle
        // both results.
        if(  key ==null  ||  key.length()==0  ) return null;
        if(  tagViewDao ==null  ) return null;

        // All three must match. For example, key "a", index 2 and category "b" return only rows
        // that hold all three values, and the index is compared as a number.
        List<TagViewBean> tagViewList =  tagViewDao .queryBuilder()
            .where(
                TagViewBeanDao.Properties.Key .eq(  key  ),
                TagViewBeanDao.Properties.Index.eq(  nIndex     ),
                TagViewBeanDao.Properties.Category.eq(  category        )
            )
            .build()
            .list();

        return tagViewList;
    }

    @Override
    public void deleteAll(List<TagViewBean> list   ) {
        if( list==null  || list.size()<=0  ) return;
        if( tagViewDao ==null  ) return;
        tagViewDao.deleteInTx( list )   ;
    }

    @Override
    public void init(Context context) {

    }
}
