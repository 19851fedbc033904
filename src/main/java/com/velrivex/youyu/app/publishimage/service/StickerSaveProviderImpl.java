/*
 * Stores stickers in a per-user greenDAO table and is registered with ARouter under the route
 * StickerSaveFacade looks up. init2 obtains the DAO for the given user, and while the DAO is
 * missing the other methods do nothing or return null. Type 1 rows hold class-level stickers, and
 * type 2 rows hold detail stickers keyed by type name.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.StickerSaveBeanDao;
import com.velrivex.youyu.lib.data.table.StickerSaveBean;

import java.util.List;

@Route(path = "/publishImage/StickerSaveBeanService")
public class StickerSaveProviderImpl implements StickerSaveProvider {
    
    // 数据库访问对象
    private StickerSaveBeanDao dao;

    /**
     * 初始化方法
     * @param context 上下文
     * @param userId 用户ID
     */
    @Override
    public void init2(Context context, String userId) {
        DaoSession session = GreenDaoHelper.getDaoSession(context, userId);
        // A null session leaves dao null, which turns the save and load methods into no-ops.
        if (session != null) {
            dao = session.getStickerSaveBeanDao();
        }
    }

    /**
     * 保存贴纸集合
     * @param lstBean 贴纸保存数据集合
     */
    @Override
    public void saveStickers(List<StickerSaveBean> lstBean) {
        if (lstBean == null || lstBean.size() == 0) {
            return ;
        }
        if (dao != null) {
            // The whole batch is filed under the first bean's type: every stored row of that type
            // is deleted, whatever its type name, and then the batch is inserted, so saving five
            // type 2 beans leaves only those five type 2 rows.
            int type = lstBean.get(0).getStickerType();
            // 查询已存在的同类型贴纸
            List<StickerSaveBean> list = dao.queryBuilder()
                    .where(StickerSaveBeanDao.Properties.stickerTypeProperty.eq(type))
                    .build()
                    .list();

            // 删除已存在的同类型贴纸
            if (list != null && list.size() > 0) {
                dao.deleteInTx(list);
            }

            // 插入新的贴纸数据
            dao.insertInTx(lstBean);
        }
    }

    /**
     * 加载所有贴纸
     * @return 所有贴纸保存数据集合
     */
    @Override
    public List<StickerSaveBean> loadAllStickers() {
        List<StickerSaveBean> list = null;
        if (dao != null) {
            // Despite the method's name, only type 1 rows are returned; the result is null when no
            // DAO is set.
            list = dao.queryBuilder()
                    .where(StickerSaveBeanDao.Properties.stickerTypeProperty.eq(Integer.valueOf(1)))
                    .build()
                    .list();
        }
        return list;
    }

    /**
     * 根据类型加载贴纸
     * @param type 贴纸类型
     * @return 指定类型的贴纸保存数据集合
     */
    @Override
    public List<StickerSaveBean> loadStickersByType(String type) {
        List<StickerSaveBean> list = null;
        // A null or empty type name returns null without querying.
        if (type == null || type.length() == 0) {
            return list;
        }
        if (dao != null) {
            list = dao.queryBuilder()
                    .where(StickerSaveBeanDao.Properties.stickerTypeProperty.eq(Integer.valueOf(2)),
                            StickerSaveBeanDao.Properties.stickerTypeNameProperty.eq(type))
                    .build()
                    .list();
        }
        return list;
    }

    /**
     * 初始化方法
     * @param context 上下文
     */
    @Override
    public void init(Context context) {
        // 不执行任何操作
    }
}
