/*
 * Stores comments in a greenDAO table and exposes them to other modules through the ARouter path
 * on the class. openDatabase takes the session GreenDaoHelper returns for the named database and
 * keeps its DAO in a field that every other method reads. Until that succeeds the field is null,
 * so each method does nothing or returns null. Lookups match the Key column, either alone or
 * together with ItemKey, and findUnique also removes duplicate rows it finds.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.CommentTableBeanDao;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.table.CommentTableBean;

import java.util.List;

@Route(path = "/data/CommentService")
public class CommentServiceImpl implements CommentProvider {

    /**
     * This stays null until openDatabase gets a session. A later successful openDatabase call
     * replaces it, so all methods then act on the newer database.
     */
    private CommentTableBeanDao commentDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        commentDao  = daoSession.getCommentTableBeanDao();
    }

    @Override
    public void insertAll(List<CommentTableBean> bean ) {
        if( commentDao ==null  ) return;
        commentDao.insertInTx(bean);
    }

    @Override
    public void deleteByKey(String key ) {
        if( commentDao ==null  ) return;
        // Matches are read first so that deleteInTx runs only when at least one row exists. All of
        // them are then removed in one transaction.
        List<CommentTableBean> list =  commentDao .queryBuilder()
            .where(CommentTableBeanDao.Properties.Key.eq(key) )
            .build().list();
        if( list ==null || list.size()<=0 ) return;
        commentDao .deleteInTx( list );
    }

    @Override
    public List<CommentTableBean>  findByKey( String key1   ) {
        if( commentDao ==null  ) return null;

        List<CommentTableBean> list= commentDao .queryBuilder()
            .where(
                CommentTableBeanDao.Properties.Key.eq(key1 )
            )
            .build()
            .list();

        return list;
    }




    @Override
    public CommentTableBean  findUnique( String key1, String key2   ) {
        if( commentDao ==null  ) return null;

        // Both conditions must hold: Key equals key1 and ItemKey equals key2.
        List<CommentTableBean> list= commentDao .queryBuilder()
            .where(
                CommentTableBeanDao.Properties.Key.eq(key1 ),
                CommentTableBeanDao.Properties.ItemKey.eq(key2 )
            )
            .build()
            .list();
        if( list==null ) return null;
        if( list.size()==1 ) return list.get(0);

        // 保留第一条，删除重复记录
        if( list.size()>1 ){
            // With three matches, the rows at indexes 1 and 2 are deleted one call at a time,
            // outside a transaction, and index 0 is returned. With no matches the method falls
            // through to null.
            for( int i=1;i<list.size();i++ ){
                commentDao.delete( list.get(i) );
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * Nothing is opened here, so callers still have to call openDatabase with a name.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void delete(CommentTableBean  bean) {
        if( commentDao ==null  ) return;
        commentDao.delete(bean );
    }
}
