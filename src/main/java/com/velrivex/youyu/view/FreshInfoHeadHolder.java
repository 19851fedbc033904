/*
 * Inflates a head layout and keeps typed references to its four parts: the video-and-images area,
 * the moments area, the comment area and the tip shown when there are no comments. inflate must be
 * called first, because until then every public field is null.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velrivex.youyu.R;

public class FreshInfoHeadHolder {
    public CommentThreeView commentView;

    public HeadVideoAndImagesView videoAndImagesView;
    public AwesomeMomentsHeadViewSecond momentsView;
    public TextView noCommentTip;

    public View inflate(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.fresh_info_head_view, null);
        bindViews(v);
        return v;
    }

    private void bindViews(View view) {
        videoAndImagesView = (HeadVideoAndImagesView) view.findViewById(R.id.headViewFirst);
        momentsView = (AwesomeMomentsHeadViewSecond) view.findViewById(R.id.headViewSecond);
        commentView = (CommentThreeView) view.findViewById(R.id.headThreeCommentView);
        noCommentTip = (TextView) view.findViewById(R.id.headNoCommentTip);
    }

}
