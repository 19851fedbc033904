/*
 * Shows a list of comments, each with an avatar, a nickname, an optional reply-to nickname, the
 * message text with links and a relative time. One click listener given to the constructor handles
 * taps on whole rows and reads the tapped position from the row layout's tag. Taps on the avatar
 * or the nickname open that commenter's home page through the router. The caller supplies the list
 * via setComments, and clear drops it together with the image loader's cache.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.data.table.CommentTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.RelativeTimeUtil;
import com.velrivex.youyu.lib.view.MyTextView;
import com.velrivex.youyu.api.RichTextLoader;

import java.util.List;

/**
 * 评论列表
 */
public class CommentListAdapter extends BaseAdapter {
    private Context context;
    private List<CommentTableBean> comments;
    private View.OnClickListener itemClickListener;//整条评论的点击事件

    public CommentListAdapter(Context context, View.OnClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public void setComments(List<CommentTableBean> comments) {
        this.comments = comments;
    }

    public List<CommentTableBean> getComments() {
        return this.comments;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments == null ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, even when the list is null.
        return position;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View rootView, ViewGroup group) {
        CommentViewHolder holder;
        // New rows inflate the layout and keep their child views in a holder stored as the tag;
        // recycled rows reuse that holder.
        if (rootView == null) {//保存上一次加载的缓存对象
            holder = new CommentViewHolder();
            rootView = LayoutInflater.from(context).inflate(R.layout.show_comment_item, null);
            holder.avatar = (CertifiedHead) rootView.findViewById(R.id.userHeadImage);
            holder.nameText = (TextView) rootView.findViewById(R.id.showNickName);
            holder.tipText = (TextView) rootView.findViewById(R.id.textTip);
            holder.replyNameText = (TextView) rootView.findViewById(R.id.showNickNameB);
            holder.messageText = (MyTextView) rootView.findViewById(R.id.showMessage);
            holder.timeText = (TextView) rootView.findViewById(R.id.showTime);
            holder.itemLayout = (RelativeLayout) rootView.findViewById(R.id.amItemView);
            rootView.setTag(holder);
        } else {
            holder = (CommentViewHolder) rootView.getTag();
        }

        final CommentTableBean comment = comments.get(position);
        if (comment != null) {
            String url = "";
            if (comment.getHeadUrl().length() > 4) {
                if ("http".equals(comment.getHeadUrl().substring(0, 4))) {//网络图片
                    url = comment.getHeadUrl();
                } else {
                    url = ImageUrlSuffix.appendAvatarShowSuffix(comment.getHeadUrl(), "0");
                }
            } else {
                url = ImageUrlSuffix.appendAvatarShowSuffix(comment.getHeadUrl(), "0");
            }

            //认证头像
            int userType = comment.getUserType();
            // User types 1, 2 and 3 show the certification mark at 13dp. Every other type hides
            // it, which also resets the mark on a recycled row.
            if (1 == userType || 2 == userType || 3 == userType) {
                holder.avatar.setTipSize(DisplayUtil.dpToPx(context, 13.0F));
                holder.avatar.setTipVisible(true);
            } else {
                holder.avatar.setTipVisible(false);
            }

            ImageLoader.builder().loadResized(holder.avatar.getUserHead(), url, 100, 100)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).setPlaceholder(R.drawable.user_default_image_shape).apply();

            //点击头像进入个人主页
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", comment.getUserId()).navigation();
                }
            });
            //点击nickname进入个人主页
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", comment.getUserId()).navigation();
                }
            });

            String name = comment.getNiceName();
            holder.nameText.setText(name);

            // Comment type 0 hides the reply marker and the reply-to name; INVISIBLE keeps their
            // space so the layout does not shift. Any other type shows them with the replied
            // user's nickname.
            if (comment.getCommentType() == 0) {
                holder.tipText.setVisibility(View.INVISIBLE);
                holder.replyNameText.setVisibility(View.INVISIBLE);
            } else {
                holder.replyNameText.setVisibility(View.VISIBLE);
                holder.tipText.setVisibility(View.VISIBLE);
                holder.replyNameText.setText(comment.getRepUserNickName());
            }

            //评论内容
            if (comment.getMessage() != null && comment.getMessage().length() > 0) {
                RichTextLoader.setTextWithLinks(context.getApplicationContext(), comment.getMessage(), holder.messageText);
            } else {
                holder.messageText.setText("");
            }

            //评论时间
            holder.timeText.setText(RelativeTimeUtil.formatRelativeTime(comment.getTime()));

            // The position is stored in the row layout's tag because one shared listener serves
            // every row and needs it to tell which comment was tapped.
            if (itemClickListener != null) { //整条评论点击
                holder.itemLayout.setOnClickListener(itemClickListener);
                holder.itemLayout.setTag(position);
            }
        }
        return rootView;
    }

    private class CommentViewHolder {
        CertifiedHead avatar;
        TextView nameText;
        TextView tipText;
        TextView replyNameText;
        MyTextView messageText;
        TextView timeText;
        RelativeLayout itemLayout;
    }

    /**
     * Nulling the list makes getCount return 0 until new comments are set.
     */
    public void clear() {
        this.comments = null;
        //清除缓存
        ImageLoader.builder().clear();
    }

}
