/*
 * ARouter service contract for storing tag records. The implementation needs initDao to bind a
 * named database before saving or querying does anything.
 */
package com.velrivex.youyu.app.publishimage.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.TagMessageBean;

import java.util.List;

public interface TagMessageProvider extends IProvider {

    void initDao(Context context, String name);

    void saveTagMessage(TagMessageBean tagMessageBean);

    List<TagMessageBean> queryTagMessages(int page);
}
