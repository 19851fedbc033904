/*
 * Contract for novelty rows addressed by Key, Tag, GroupKey with Key, Tag with Unit, or QueryKey.
 * Callers open a named database first. They can then insert single rows or lists, find rows by any
 * of those filters, and delete by key, tag, key pair or explicit list.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

import java.util.List;

public interface NoveltyProvider extends IProvider{
    void openDatabase(Context context, String dbName);
    void insert( NoveltyTableBean  obj);
    void deleteByTag( String  key  );
    List<NoveltyTableBean>  findByTag( String  key  );
    void deleteByKey( String  key  );
    NoveltyTableBean findFirstByKey( String  key  );
    void insertAll(List<NoveltyTableBean> list);
    NoveltyTableBean findUniquePair( String key1,String key2);
    void deleteByPair( String key1,String key2);
    List<NoveltyTableBean> findByTagAndUnit( String  tag, String  unit  );
    void deleteList(List<NoveltyTableBean> list);

    List<NoveltyTableBean> findByQueryKey( String  queryKey  );
}
