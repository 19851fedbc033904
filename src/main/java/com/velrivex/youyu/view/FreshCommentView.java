/*
 * Row view for one comment. setData fills the avatar, nickname, optional reply target, rich-text
 * message and relative time from a CommentTableBean. The avatar and the nickname both open the
 * commenter's user home page through ARouter. recycle() releases the avatar and drops the view
 * references, after which setData must not be called.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.RichTextLoader;
import com.velrivex.youyu.lib.data.table.CommentTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.RelativeTimeUtil;
import com.velrivex.youyu.lib.view.MyTextView;

public class FreshCommentView extends RelativeLayout{
    private CertifiedHead avatarView;
    private TextView nickNameText;
    private TextView replyTipText;
    private TextView replyNickNameText;
    private TextView timeText;
    private MyTextView messageText;

    private Context context;
    
    /**
     * The context is kept for dp conversion and for the application context given to
     * RichTextLoader.
     */
    private void initViews(Context context){
        this.context = context;
        inflate(context, R.layout.show_comment_item, this);
        avatarView = (CertifiedHead) findViewById(R.id.userHeadImage);
        nickNameText = (TextView) findViewById(R.id.showNickName);
        replyTipText = (TextView) findViewById(R.id.textTip);
        replyNickNameText = (TextView) findViewById(R.id.showNickNameB);
        messageText = (MyTextView) findViewById(R.id.showMessage);
        timeText = (TextView) findViewById(R.id.showTime);
    }

    public FreshCommentView(Context context) {
        super(context);
        initViews(context);
    }

    public FreshCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FreshCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * comment and its head URL must be non-null, as both are used without checks. Calling it again
     * on a reused row replaces both click listeners, which capture this comment.
     */
    public void setData(final CommentTableBean comment){
        String headImage;
        if(comment.getHeadUrl().length() > 4){
            String imageKey = comment.getHeadUrl().substring(0, 4);
            if("http".equals(imageKey)){
                headImage = comment.getHeadUrl();
            }else {
                headImage = ImageUrlSuffix.appendAvatarShowSuffix(comment.getHeadUrl(), "0");
            }
        }else {
            headImage = ImageUrlSuffix.appendAvatarShowSuffix(comment.getHeadUrl(), "0");
        }
        avatarView.setTipSize(DisplayUtil.dpToPx(context, 13.0F));
        // userType 0 hides the certification tip; any other value shows it. The tip is 13dp,
        // converted to pixels.
        if(comment.getUserType() == 0){
            avatarView.setTipVisible(false);
        }else {
            avatarView.setTipVisible(true);
        }
        // The avatar loads as a 100x100 circle, center-cropped, with the default user shape as
        // placeholder.
        int reSize = 100;
        ImageLoader.builder().loadResized(avatarView.getUserHead(), headImage, reSize, reSize)
                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                .asCircle()
                .setPlaceholder(R.drawable.user_default_image_shape)
                .apply();

        // Both targets pass getUserId as "otherId", so a tap on the avatar or the name has the
        // same result.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", comment.getUserId()).navigation();
            }
        });

        nickNameText.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                ARouter.getInstance().build("/main/UserHomeActivity").withString("otherId", comment.getUserId()).navigation();
            }
        });

        nickNameText.setText(comment.getNiceName());

        // commentType 0 makes the reply label and the target name INVISIBLE, keeping their space.
        // Any other value shows them with the replied user's nickname.
        if(comment.getCommentType() == 0){
            replyTipText.setVisibility(View.INVISIBLE);
            replyNickNameText.setVisibility(View.INVISIBLE);
        }else {
            replyNickNameText.setVisibility(View.VISIBLE);
            replyTipText.setVisibility(View.VISIBLE);
            replyNickNameText.setText(comment.getRepUserNickName());
        }

        // A null or empty message clears messageText.
        if(comment.getMessage() != null
                && comment.getMessage().length()>0){
            RichTextLoader.setTextWithLinks(context.getApplicationContext(), comment.getMessage(), messageText);
        } else {
            messageText.setText("");
        }
        timeText.setText(RelativeTimeUtil.formatRelativeTime(comment.getTime()));
    }

    /**
     * Releases the avatar before dropping the references, then calls
     * ImageLoader.builder().clear().
     */
    public void recycle(){
        if(avatarView != null){
            avatarView.release();
            avatarView = null;
        }
        nickNameText = null;
        replyTipText = null;
        replyNickNameText = null;
        timeText = null;
        messageText = null;
        ImageLoader.builder().clear();
    }
}
