/*
 * Contract for image rows grouped by a novelty key and a group key. After opening a named
 * database, callers bulk insert, find rows by both keys, delete by either key, or delete a given
 * list.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;

import java.util.List;

public interface NoveltyImageProvider extends IProvider{
    void openDatabase(Context context, String dbName);
    void  insertAll ( List<NoveltyImageBean> list  );
    List<NoveltyImageBean>   findByKeys( String s,String s2 );
    void  deleteByKey ( String s );
    void  deleteByGroup ( String s );
    void  deleteAll ( List<NoveltyImageBean> list );
}
