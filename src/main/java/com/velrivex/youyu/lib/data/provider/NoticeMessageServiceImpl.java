/*
 * Stores notice messages in a greenDAO table and serves per-user pages of them. openDatabase must
 * succeed first, since it sets the DAO that every method reads. Without it, queries return null,
 * exists returns false and writes are skipped. Pages hold twenty rows ordered by MsgId from
 * highest to lowest, and pageIndex counts from zero. Type and ReadFlag are compared as strings.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.NoticeMessageBeanDao;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;

import java.util.List;

@Route(path = "/data/NoticeMessageBeanService")
public class NoticeMessageServiceImpl implements NoticeMessageProvider {
    private NoticeMessageBeanDao noticeMessageDao=null;
    @Override
    public void openDatabase(Context context, String dbName) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  dbName);
        if( daoSession==null ) return;
        noticeMessageDao = daoSession.getNoticeMessageBeanDao();
    }

    @Override
    public void insert(NoticeMessageBean bean) {
        if( noticeMessageDao==null  ) return;
        noticeMessageDao.insert( bean );
    }

    @Override
    public List<NoticeMessageBean> queryPage(String userId, String type, int pageIndex) {
        if( noticeMessageDao==null  ) return null;
        List<NoticeMessageBean> messageList;


        // Type "1" is queried on its own. Any other value, null included, selects messages whose
        // type is none of 1, 2, 3, 4 or 9, and the passed type is not used in that branch.
        if( "1".equals(  type  ) ){
            // For example, pageIndex 2 skips 40 rows and returns the 41st to 60th by descending
            // MsgId. When fewer rows exist the list is shorter or empty.
            messageList =  noticeMessageDao.queryBuilder()
                .where(

                    NoticeMessageBeanDao.Properties.Type.eq(  "1" ),

                    NoticeMessageBeanDao.Properties.UserId.eq(  userId   )
                )
                .offset( 20*pageIndex )
                .limit( 20 )
                .orderDesc(NoticeMessageBeanDao.Properties.MsgId )
                .list();
        }else {

            // In SQL a NULL Type fails every not-equal test, so rows without a type are excluded
            // here too.
            messageList =  noticeMessageDao.queryBuilder()
                .where(

                    NoticeMessageBeanDao.Properties.Type.notEq(  "1"   ),
                    NoticeMessageBeanDao.Properties.Type.notEq(  "2"   ),
                    NoticeMessageBeanDao.Properties.Type.notEq(  "4"   ),
                    NoticeMessageBeanDao.Properties.Type.notEq(  "3"   ),
                    NoticeMessageBeanDao.Properties.Type.notEq(  "9"   ),

                    NoticeMessageBeanDao.Properties.UserId.eq(  userId   )
                )

                .offset( 20*pageIndex )
                .limit( 20 )
                .orderDesc(NoticeMessageBeanDao.Properties.MsgId )
                .list();
        }


        return messageList;
    }

    @Override
    public void markAsRead(String userId) {
        if( noticeMessageDao==null  ) return;
        // Only rows whose ReadFlag is the text "0" are loaded and changed.
        List<NoticeMessageBean> messageList =  noticeMessageDao.queryBuilder()
            .where(
                NoticeMessageBeanDao.Properties.ReadFlag.eq(  "0"  ),
                NoticeMessageBeanDao.Properties.UserId.eq(  userId   )
            )
            .build()
            .list();

        if( messageList== null || messageList.size()<=0  ) return;

        for(  NoticeMessageBean   message:   messageList  ){
            message.setReadFlag ( "1" );
        }

        // The flags were changed only on the loaded entities, so this single-transaction update is
        // what writes them back.
        noticeMessageDao.updateInTx( messageList  );
    }

    @Override
    public void deleteById(long msgId) {
        if( noticeMessageDao==null  ) return;

        // Every row with this MsgId is removed in one transaction, so duplicate ids are deleted
        // together.
        List<NoticeMessageBean> messageList =  noticeMessageDao.queryBuilder()
            .where(
                NoticeMessageBeanDao.Properties.MsgId.eq(  msgId   )
            )
            .build()
            .list();

        if( messageList == null || messageList.size()<=0  ) return;
        noticeMessageDao.deleteInTx( messageList  );
    }

    @Override
    public void deleteByUserId(String userId) {
        if( noticeMessageDao==null  ) return;

        List<NoticeMessageBean> messageList =  noticeMessageDao.queryBuilder()
            .where(
                NoticeMessageBeanDao.Properties.UserId.eq(  userId   )
            )
            .build()
            .list();

        if( messageList == null || messageList.size()<=0  ) return;
        noticeMessageDao.deleteInTx( messageList  );
    }

    @Override
    public List<NoticeMessageBean> queryPageByType(String userId, String type, int pageIndex) {
        if( noticeMessageDao==null  ) return null;

        // Unlike queryPage, the type is matched exactly, so types such as "2" or "9", which
        // queryPage excludes, can be paged here.
        List<NoticeMessageBean> messageList =  noticeMessageDao.queryBuilder()
            .where(
                NoticeMessageBeanDao.Properties.Type.eq(type),
                NoticeMessageBeanDao.Properties.UserId.eq(  userId   )
            )
            .offset( 20*pageIndex )
            .limit( 20 )
            .orderDesc(NoticeMessageBeanDao.Properties.MsgId )
            .build()
            .list();

        return messageList;
    }

    @Override
    public boolean exists( long messageId ) {
        if( noticeMessageDao==null  ) return false;

        // All matching rows are loaded only to test whether at least one exists.
        List<NoticeMessageBean> messageList =  noticeMessageDao.queryBuilder()
            .where(
                NoticeMessageBeanDao.Properties.MsgId.eq(  messageId   )
            )
            .build()
            .list();

        if( messageList == null || messageList.size()<=0  ) return false;

        return true;
    }

    @Override
    public void init(Context context) {

    }
}
