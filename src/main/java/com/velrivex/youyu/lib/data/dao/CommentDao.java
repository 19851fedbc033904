/*
 * Lazily created singleton over a CommentProvider looked up through ARouter at
 * "/data/CommentService". init opens the user's store on the provider, and the other methods work
 * on whatever store is open. insertComments replaces the stored comments of each post that appears
 * in a page. queryComments and deleteComment read or remove comments of one post. Every call goes
 * through getService, so a failed lookup in the constructor is retried later.
 */
package com.velrivex.youyu.lib.data.dao;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.provider.CommentProvider;
import com.velrivex.youyu.lib.data.table.CommentTableBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton over the comment store provided through ARouter. It keeps the latest
 * page of comments of each post. The provider is looked up again wherever the field is still null.
 */
public class CommentDao {
    private static CommentDao instance = null;

    public static CommentDao getInstance(){
        if (instance == null){
            synchronized(CommentDao.class){
                if (instance == null){
                    instance = new CommentDao();
                }
            }
        }

        return instance;
    }

    /**
     * The next getInstance builds a new object and looks the provider up again.
     */
    public static void releaseInstance(){
        if(instance != null){
            instance = null;
        }
    }

    private CommentProvider commentService;

    private CommentDao() {
        commentService = (CommentProvider) ARouter.getInstance().build("/data/CommentService")
                .navigation();
    }

    /**
     * Opens the store for the user. Skipped when context is null or userId is null or empty.
     */
    public void init(Context context, String userId){
        if(context != null && userId != null && userId.length() != 0){
            getService().openDatabase(context, userId);
        }
    }

    /**
     * Stores a freshly loaded first page: the comments stored before for the same posts are
     * replaced by the new ones.
     */
    public void insertComments(List<CommentTableBean> list){
        if(list == null || list.size() == 0){
            return;
        }
        CommentProvider service = getService();
        // Collects the distinct post ids in first-seen order, skipping null beans and beans
        // without a post id.
        List<String> freshIds = new ArrayList<>();
        for(CommentTableBean bean : list){
            if(bean != null && bean.getFreshId() != null && !freshIds.contains(bean.getFreshId())){
                freshIds.add(bean.getFreshId());
            }
        }
        // Delete first, then insert. Example: comments of posts A, A and B delete A and B once
        // each, then all three comments are inserted.
        for(String freshId : freshIds){
            service.deleteByKey(freshId);
        }
        // The whole list is inserted, including beans that were skipped when collecting ids.
        service.insertAll(list);
    }

    /**
     * The stored comments of a post, in the order they were loaded. Null when freshId is null or
     * empty.
     */
    public List<CommentTableBean> queryComments(String freshId){
        if(freshId == null || freshId.length() == 0){
            return null;
        }
        return getService().findByKey(freshId);
    }

    /**
     * Removes the stored copy of one comment of a post, if there is one.
     */
    public void deleteComment(String freshId, String commentId){
        if(freshId == null || freshId.length() == 0 || commentId == null || commentId.length() == 0){
            return;
        }
        CommentProvider service = getService();
        // Looked up by post id and comment id; with no match nothing is deleted.
        CommentTableBean bean = service.findUnique(freshId, commentId);
        if(bean != null){
            service.delete(bean);
        }
    }

    /**
     * Repeats the ARouter lookup on each call while the field is still null.
     */
    private CommentProvider getService(){
        if(commentService == null){
            commentService = (CommentProvider) ARouter.getInstance().build("/data/CommentService")
                    .navigation();
        }
        return commentService;
    }
}
