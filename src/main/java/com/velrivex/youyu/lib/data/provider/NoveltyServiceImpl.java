/*
 * Stores novelty rows in a greenDAO table, read and written through the DAO that openDatabase
 * stores. Before that succeeds, finders return null and writers return early. When one where call
 * holds several conditions, all of them must hold. findFirstByKey and findUniquePair share the
 * same duplicate handling, and deleteByPair finds its row through findUniquePair.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.NoveltyTableBeanDao;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

import java.util.List;

@Route(path = "/data/NoveltyDataService")
public class NoveltyServiceImpl implements NoveltyProvider {
    private NoveltyTableBeanDao noveltyDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        noveltyDao = daoSession.getNoveltyTableBeanDao();
    }

    @Override
    public void insert(NoveltyTableBean obj) {
        if( obj==null ) return;
        if( noveltyDao ==null  ) return;
        noveltyDao.insert(  obj  );
    }

    @Override
    public void insertAll(List<NoveltyTableBean> list) {
        if( list==null ||list.size()==0 ) return;
        if( noveltyDao ==null  ) return;
        noveltyDao.insertInTx( list );
    }


    @Override
    public void deleteList(List<NoveltyTableBean> list) {
        // Unlike insertAll there is no empty check here; the given list is deleted in one
        // transaction.
        if( noveltyDao==null  ) return;
        noveltyDao.deleteInTx(  list  );
    }
    @Override
    public void deleteByKey(String key) {
        if( noveltyDao ==null  ) return;
        // Every row with this Key is removed in one transaction, and nothing happens when none
        // match.
        List<NoveltyTableBean> noveltyList =noveltyDao.queryBuilder()
                .where( NoveltyTableBeanDao.Properties.Key.eq(key) )
                .build()
                .list();
        if( noveltyList==null || noveltyList.size()<=0  )  return;
        noveltyDao.deleteInTx(  noveltyList  );
    }

    @Override
    public List<NoveltyTableBean> findByQueryKey(String queryKey) {
        if( noveltyDao ==null  ) return null;
        // When the database is open but nothing matches, this returns an empty list rather than
        // null.
        return noveltyDao.queryBuilder()
                .where( NoveltyTableBeanDao.Properties.QueryKey.eq(queryKey) )
                .build()
                .list();
    }

    @Override
    public NoveltyTableBean findFirstByKey(String key) {
        if( noveltyDao ==null  ) return null;
        List<NoveltyTableBean> noveltyList = noveltyDao.queryBuilder()
            .where( NoveltyTableBeanDao.Properties.Key.eq(key))
                .build()
                .list();

        if( noveltyList==null  ) return null;

        // With exactly one match that row is returned; with none the method ends with null.
        if( noveltyList.size()==1  ) return noveltyList.get(0);

        // 有重复时删除第一条并返回它
        if( noveltyList.size()>1 ){
            // For example, with three matches A, B and C, A is taken out of the list, deleted from
            // the table in its own transaction and returned. B and C stay stored, so the next call
            // returns and deletes B.
            NoveltyTableBean __novelty = noveltyList.remove(0);
            noveltyDao.deleteInTx( __novelty   );
            return  __novelty;
        }

        return null;
    }

    @Override
    public NoveltyTableBean findUniquePair(String key1, String key2) {
        if( noveltyDao==null ) return null;
        // GroupKey must equal key1 and Key must equal key2; duplicates are handled the same way as
        // in findFirstByKey.
        List<NoveltyTableBean> noveltyList =  noveltyDao.queryBuilder()
                .where(
                        NoveltyTableBeanDao.Properties.GroupKey.eq( key1  ),
                        NoveltyTableBeanDao.Properties.Key.eq( key2  )
                )
                .build()
                .list();

        if( noveltyList==null  ) return null;

        if( noveltyList.size()==1  ) return noveltyList.get(0);

        // 有重复时删除第一条并返回它
        if( noveltyList.size()>1 ){
            NoveltyTableBean __novelty = noveltyList.remove(0);
            noveltyDao.deleteInTx( __novelty   );
            return  __novelty;
        }

        return null;
    }

    @Override
    public void deleteByPair( String key1, String key2) {
        // A missing pair or an unopened database makes the lookup return null, which ends the
        // method here.
        NoveltyTableBean  __obj  = findUniquePair( key1,key2);
        if( __obj ==null ) return;
        if( noveltyDao ==null  ) return;
        noveltyDao.delete( __obj    );
    }

    @Override
    public void deleteByTag( String  type  ) {
        if( noveltyDao ==null  ) return;
        List<NoveltyTableBean>  list  =  null;

        // A failing query is printed and leaves list null, so the method returns without deleting
        // anything.
        try {
            list = noveltyDao.queryBuilder()
                    .where(
                            NoveltyTableBeanDao.Properties.Tag.eq( type   )
                    )
                    .build()
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(  list ==null  ) return;
        if(  list .size()<=0   ) return;
        noveltyDao.deleteInTx( list  );
    }

    @Override
    public List<NoveltyTableBean> findByTag(String type) {
        if( noveltyDao ==null  ) return null;
        return noveltyDao.queryBuilder()
                .where(
                        NoveltyTableBeanDao.Properties.Tag.eq(  type  )
                )
                .build()
                .list();
    }

    @Override
    public List<NoveltyTableBean> findByTagAndUnit(String type, String unit) {
        if( noveltyDao ==null  ) return null;
        // Both Tag and Unit must match.
        return noveltyDao.queryBuilder()
                .where(
                        NoveltyTableBeanDao.Properties.Tag.eq(  type  ),
                        NoveltyTableBeanDao.Properties.Unit.eq(  unit  )
                )
                .build()
                .list();
    }

    /**
     * Left empty; openDatabase is the only place the DAO is set.
     */
    @Override
    public void init(Context context) {

    }
}
