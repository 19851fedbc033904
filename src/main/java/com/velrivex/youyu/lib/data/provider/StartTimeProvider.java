/*
 * ARouter provider contract with no methods of its own, implemented by StartTimeServiceImpl.
 */
package com.velrivex.youyu.lib.data.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface StartTimeProvider extends IProvider{

}
