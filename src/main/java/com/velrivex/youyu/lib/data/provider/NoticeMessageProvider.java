/*
 * Contract for per-user notice messages. After openDatabase, callers insert messages, page through
 * them by type, mark a user's unread ones as read, delete by message id or by user, and check
 * whether an id is already stored.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;

import java.util.List;

public interface NoticeMessageProvider extends IProvider{
    void  openDatabase(Context context, String dbName);
    void insert( NoticeMessageBean bean);
    List<NoticeMessageBean> queryPage( String userId, String type, int pageIndex);
    List<NoticeMessageBean> queryPageByType( String userId, String type, int pageIndex);
    void markAsRead( String userId);
    void deleteById( long msgId);
    /**
     * Deletes every message filed under this user.
     */
    void deleteByUserId( String userId);
    boolean exists( long msgId);
}
