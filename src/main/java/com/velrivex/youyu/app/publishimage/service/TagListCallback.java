/*
 * Callback that receives a loaded list of TagMessageBean tags.
 */
package com.velrivex.youyu.app.publishimage.service;

import com.velrivex.youyu.lib.data.table.TagMessageBean;

import java.util.List;

public interface TagListCallback {
    void onTagsLoaded(List<TagMessageBean> tags);
}
