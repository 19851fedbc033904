/*
 * Listener notified with the list of tag messages once it is loaded.
 */
package com.velrivex.youyu.app.publishimage.service;

import com.velrivex.youyu.lib.data.table.TagMessageBean;

import java.util.List;

public interface TagListListener {
    void onTagListLoaded(List<TagMessageBean> tagMessageBeanList);
}
