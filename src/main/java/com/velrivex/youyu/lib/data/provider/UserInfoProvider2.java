/*
 * Contract for user info rows keyed by a string: open a named database, then insert, update, look
 * up or delete one row by key.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;

public interface UserInfoProvider2 extends IProvider{
    void openDatabase(Context context, String dbName);
    void insert(UserInfoTableBean  userInfoTableBean);
    void  deleteByKey(String key );
    UserInfoTableBean findByKey(String key );
    void update(UserInfoTableBean  userInfoTableBean);
}
