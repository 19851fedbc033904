package com.velrivex.youyu.app.im.notice;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/**
 * 最近的消息列表
 */

public interface ContactListener {
    /**
     * ImSessionHelper calls these; onUserInfoFetched gets an empty list on failure, and the other
     * two never get empty lists.
     */
    void onUserInfoFetched(List<NimUserInfo> users);

    void onRecentContactsLoaded(List<RecentContact> recentContacts);

    void onRecentContactsChanged(List<RecentContact> recentContacts);
}
