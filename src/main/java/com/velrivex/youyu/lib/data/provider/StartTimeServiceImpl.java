/*
 * Registers a provider under its route; its ARouter init does nothing and it holds no state.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/data/StartTimeBeanService")
public class StartTimeServiceImpl implements StartTimeProvider {
    @Override
    public void init(Context context) {

    }
}
