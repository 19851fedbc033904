/*
 * Contract for tag view rows. After opening a named database, callers insert lists, find rows by
 * key, index and category together, and delete by key, by category or by explicit list.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.TagViewBean;

import java.util.List;

public interface TagViewProvider extends IProvider{
    void openDatabase(Context context, String dbName);
    void insertAll(List<TagViewBean> list );
    List<TagViewBean> findByKeys(String key1, int key2, String key3);
    void deleteByKey( String key );
    void deleteByCategory( String key );
    void deleteAll( List<TagViewBean> list );
}
