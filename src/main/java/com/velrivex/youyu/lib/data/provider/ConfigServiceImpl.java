/*
 * Opens the database named ALL when ARouter runs this provider's init, and keeps its config DAO.
 * Unlike the sibling services, there is no separate openDatabase step.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.ConfigBeanDao;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;

@Route(path = "/data/MConfigService")
public class ConfigServiceImpl implements ConfigProvider {
    private ConfigBeanDao configDao=null;

    @Override
    public void init(Context context) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  "ALL");
        if( daoSession==null ) return;
        configDao = daoSession.getConfigBeanDao();
    }
}
