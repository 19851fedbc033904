/*
 * Contract whose only declared step opens a named database for seminar rows.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface SeminarProvider extends IProvider{
    void openDatabase(Context context, String dbName);
}
