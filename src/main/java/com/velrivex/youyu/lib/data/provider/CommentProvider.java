/*
 * Declares the ARouter provider contract for comment rows. Callers open a named database first,
 * then insert lists and find or delete rows by Key alone or by Key with a second item key.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.velrivex.youyu.lib.data.table.CommentTableBean;

import java.util.List;

public interface CommentProvider extends IProvider{
    /**
     * Must run before the other methods, because the implementation only gets its DAO here.
     */
    void openDatabase(Context context, String dbName);

    /**
     * 删除评论
     * @param bean
     */
    void delete(CommentTableBean bean );

    /**
     * 插入评论
     */
    void insertAll( List<CommentTableBean> bean  );

    /**
     * 查询评论
     * @return
     */
    CommentTableBean  findUnique( String key1, String key2  );

    /**
     * 删除评论
     */
    void deleteByKey( String key   );

    /**
     * 查询评论
     * @return
     */
    List<CommentTableBean>  findByKey( String key1  );



}
