/*
 * Contract for storing and reading StickerSaveBean stickers, reachable through ARouter; init2
 * supplies the context and user id that saving and loading depend on.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.StickerSaveBean;

import java.util.List;

public interface StickerSaveProvider extends IProvider {

    public void init2(Context context,String userId);

    public void saveStickers(List<StickerSaveBean> stickerSaveBean);

    List<StickerSaveBean> loadAllStickers();

    List<StickerSaveBean> loadStickersByType(String type);
}
