/*
 * Gives process-wide access to the sticker store through a StickerSaveProvider that ARouter looks
 * up at the route StickerSaveProviderImpl registers. Each operation repeats the lookup if the
 * provider is still null, then delegates to it. init must run before saving or loading, because
 * the provider opens its database only in init2; until then saves do nothing and loads return
 * null.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.table.StickerSaveBean;

import java.util.List;

public class StickerSaveFacade {

    // 单例实例
    private static StickerSaveFacade instance = null;
    // 提供者实例
    private StickerSaveProvider provider = (StickerSaveProvider) ARouter.getInstance()
            .build("/publishImage/StickerSaveBeanService")
            .navigation();

    // 私有构造函数
    private StickerSaveFacade() {
    }

    /**
     * 获取单例实例
     * @return StickerSaveFacade 的单例实例
     */
    public static StickerSaveFacade getInstance() {
        // Building the facade also performs the provider lookup, in its field initializer.
        if (instance == null) {
            synchronized (StickerSaveFacade.class) {
                if (instance == null) {
                    instance = new StickerSaveFacade();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化方法
     * @param context 上下文
     * @param param 参数
     */
    public void init(Context context, String param) {
        // Repeats the lookup in case it returned null when the facade was built.
        if (provider == null) {
            provider = (StickerSaveProvider) ARouter.getInstance()
                    .build("/publishImage/StickerSaveBeanService")
                    .navigation();
        }
        // Opens the per-user database, passing param as the user id.
        provider.init2(context, param);
    }

    /**
     * 释放资源
     */
    public static void release() {
        // Drops the singleton, so the next getInstance builds a new facade and looks the provider
        // up again.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 保存贴纸集合
     * @param params 贴纸保存数据集合
     */
    public void saveStickers(List<StickerSaveBean> params) {
        if (provider == null) {
            provider = (StickerSaveProvider) ARouter.getInstance()
                    .build("/publishImage/StickerSaveBeanService")
                    .navigation();
        }
        provider.saveStickers(params);
    }

    /**
     * 加载所有贴纸
     * @return 所有贴纸保存数据集合
     */
    public List<StickerSaveBean> loadAllStickers() {
        if (provider == null) {
            provider = (StickerSaveProvider) ARouter.getInstance()
                    .build("/publishImage/StickerSaveBeanService")
                    .navigation();
        }
        return provider.loadAllStickers();
    }

    /**
     * 根据类型加载贴纸
     * @param param 贴纸类型
     * @return 指定类型的贴纸保存数据集合
     */
    public List<StickerSaveBean> loadStickersByType(String param) {
        if (provider == null) {
            provider = (StickerSaveProvider) ARouter.getInstance()
                    .build("/publishImage/StickerSaveBeanService")
                    .navigation();
        }
        return provider.loadStickersByType(param);
    }
}
