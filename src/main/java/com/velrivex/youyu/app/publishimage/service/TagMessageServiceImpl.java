/*
 * Stores tag records through a greenDAO TagMessageBeanDao, registered with ARouter under the path
 * that TagMessageServiceProxy looks up. initDao fetches the DAO from a named session. Until that
 * succeeds, saves are ignored and queries return null.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.TagMessageBeanDao;
import com.velrivex.youyu.lib.data.table.TagMessageBean;

import java.util.List;

@Route(path = "/publishImage/TagMessageBeanService")
public class TagMessageServiceImpl implements TagMessageProvider {

    private TagMessageBeanDao tagMessageDao;

    /**
     * ARouter's init hook does nothing; the DAO is bound in initDao, which also receives the
     * database name.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void initDao(Context context, String name) {
        DaoSession daoSession = GreenDaoHelper.getDaoSession(context, name);
        if(daoSession != null) {
            tagMessageDao = daoSession.getTagMessageBeanDao();
        }
    }

    @Override
    public void saveTagMessage(TagMessageBean tagMessageBean) {
        if (tagMessageBean == null) {
            return ;
        }
        if (tagMessageDao != null) {
            // Rows whose text equals the new bean's text are deleted in one transaction before the
            // insert. Saving the same text again therefore replaces the old record and its time
            // instead of adding a second row.
            List<TagMessageBean> tagMessageBeans = tagMessageDao.queryBuilder().where(
                    TagMessageBeanDao.Properties.tagMessageProperty.eq(tagMessageBean.getTagMessage())).build().list();
            if (tagMessageBeans == null) {
                tagMessageDao.insert(tagMessageBean);
            } else {
                tagMessageDao.deleteInTx(tagMessageBeans);
                tagMessageDao.insert(tagMessageBean);
            }
        }
    }

    @Override
    public List<TagMessageBean> queryTagMessages(int page) {
        // Pages hold 20 rows, newest addTime first. Page 2 skips 40 rows and returns rows 41 to
        // 60, and any negative page is treated as page 0.
        if (page > -1) {
            if (tagMessageDao != null) {
                return tagMessageDao.queryBuilder().offset(20 * page).limit(20).orderDesc(TagMessageBeanDao.Properties.addTimeProperty).list();
            }
        } else {
            if (tagMessageDao != null) {
                return tagMessageDao.queryBuilder().offset(0).limit(20).orderDesc(TagMessageBeanDao.Properties.addTimeProperty).list();
            }
        }
        return null;
    }
}
