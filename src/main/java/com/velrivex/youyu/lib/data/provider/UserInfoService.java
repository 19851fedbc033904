/*
 * Declares the routed contract for storing IM account profiles per user. A caller first calls
 * bindDatabase with a user id, and can then save, look up and update profiles identified by their
 * account string.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.YunXinUserInfo;

import java.util.List;

/**
 * Routed store of IM account profiles, one row per account. bindDatabase must bind a DAO before
 * the other calls act.
 */
public interface UserInfoService extends IProvider{
    void bindDatabase(Context context, String userId);

    /**
     * Stores the profiles; a profile whose account is stored already replaces the stored one.
     */
    void saveUserInfos(List<YunXinUserInfo> list);

    YunXinUserInfo findUserInfo(String account);

    List<YunXinUserInfo> findUserInfos(List<String> accounts);

    void updateUserInfo(YunXinUserInfo userInfo);
}
