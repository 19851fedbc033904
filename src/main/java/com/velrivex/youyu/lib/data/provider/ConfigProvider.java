/*
 * ARouter provider contract with no methods of its own, implemented by ConfigServiceImpl.
 */
package com.velrivex.youyu.lib.data.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ConfigProvider extends IProvider{

}
