/*
 * Contract for user home images kept in a named database: bulk insert, list or delete rows by key,
 * or clear the whole table.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.UserHomeImageBean;

import java.util.List;

public interface UserHomeImageProvider extends IProvider{
    void openDatabase(Context context, String dbName);
    void insertAll(List<UserHomeImageBean> list);

    List<UserHomeImageBean>  findByKey( String key ) ;

    void  deleteByKey( String key ) ;

    /**
     * 清空数据
     */
    void  deleteAll() ;
}
