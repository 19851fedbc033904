/*
 * Shows up to three comment rows under a post. setData hides the whole view for a null or empty
 * list; otherwise it removes the old rows and adds one FreshCommentView per shown comment. Each
 * row's click hands its comment to the listener set through setOnLongClick. setList only replaces
 * the stored list and does not rebuild rows.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velrivex.youyu.lib.data.table.CommentTableBean;

import java.util.List;

/**
 * 三条评论
 */

public class CommentThreeView extends LinearLayout {

    /**
     * The row click handlers read this field when clicked, so after setList a click reports the
     * entry at the same index of the new list.
     */
    private List<CommentTableBean> comments;
    /**
     * May be null; rows clicked before a listener is set do nothing.
     */
    public CommentClickListener listener;

    public CommentThreeView(Context context) {
        super(context);
    }

    public CommentThreeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentThreeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommentThreeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public List<CommentTableBean> getList() {
        return comments;
    }

    public void setList(List<CommentTableBean> comments) {
        // No rows are rebuilt and visibility is unchanged; only the data that clicks read changes.
        this.comments = comments;
    }

    public void setData(List<CommentTableBean> comments) {
        this.comments = comments;
        if (null != this.comments && this.comments.size() > 0) {
           setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            // Returning here leaves the old rows in place, but hidden.
            return;
        }
        int commentSize = this.comments.size();

        // Rows are built for the first three comments at most.
        removeAllViews();
        // With five comments the last branch runs and rows are built for indices 0, 1 and 2 only.
        if (commentSize == 1) {
            FreshCommentView freshCommentView1 = new FreshCommentView(getContext());
            freshCommentView1.setData(this.comments.get(0));
            freshCommentView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onClick(CommentThreeView.this.comments.get(0));
                    }
                }
            });
            addView(freshCommentView1);
        } else if (commentSize == 2) {
            FreshCommentView freshCommentView1 = new FreshCommentView(getContext());
            freshCommentView1.setData(this.comments.get(0));
            freshCommentView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onClick(CommentThreeView.this.comments.get(0));
                    }
                }
            });
            addView(freshCommentView1);

            FreshCommentView freshCommentView2 = new FreshCommentView(getContext());
            freshCommentView2.setData(this.comments.get(1));
            freshCommentView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onClick(CommentThreeView.this.comments.get(1));
                    }
                }
            });
            addView(freshCommentView2);
        } else if (commentSize >= 3) {
            FreshCommentView freshCommentView1 = new FreshCommentView(getContext());
            freshCommentView1.setData(this.comments.get(0));
            freshCommentView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onClick(CommentThreeView.this.comments.get(0));
                    }
                }
            });
            addView(freshCommentView1);

            FreshCommentView freshCommentView2 = new FreshCommentView(getContext());
            freshCommentView2.setData(this.comments.get(1));
            freshCommentView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onClick(CommentThreeView.this.comments.get(1));
                    }
                }
            });
            addView(freshCommentView2);

            FreshCommentView freshCommentView3 = new FreshCommentView(getContext());
            freshCommentView3.setData(this.comments.get(2));
            freshCommentView3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onClick(CommentThreeView.this.comments.get(2));
                    }
                }
            });
            addView(freshCommentView3);
        }
    }

    /**
     * Despite its name, this stores the listener that each row calls from its ordinary click
     * handler.
     */
    public void setOnLongClick(CommentClickListener listener){
        this.listener=listener;
    }

    /**
     * Receives the comment of the row that was clicked.
     */
    public interface CommentClickListener {
        void onClick(CommentTableBean commentTableBean);
    }
}
