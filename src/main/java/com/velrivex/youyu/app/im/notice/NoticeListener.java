package com.velrivex.youyu.app.im.notice;

import com.velrivex.youyu.lib.data.table.NoticeMessageBean;

/**
 * Called with one NoticeMessageBean for each notice received.
 */
public interface NoticeListener {
    /**
     * 收到通知
     *
     * @param noticeMessageBean 单个的消息
     */
    void onNoticeReceived(NoticeMessageBean noticeMessageBean);
}
