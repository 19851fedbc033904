/*
 * Contract for banner rows in a named database. After opening it, callers can read all rows,
 * insert a list in bulk or clear the table.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.BannerDataBean;

import java.util.List;

public interface NewsListProvider extends IProvider{
    void openDatabase(Context context, String dbName);

    List<BannerDataBean> findAll();

    void insertAll(List<BannerDataBean> data);

    void deleteAll();
}
