/*
 * Shows one outgoing chat text message: it inflates its own layout, then bindMessage or
 * bindMessageWithText fills it from an IMMessage. Both methods show a timestamp only when the
 * message is more than three minutes after a given base time, load the avatar from a network or
 * local source, and toggle the avatar's tip marker from an end flag. bindMessage also renders the
 * content as rich text with linkified URLs, and drives a send-status icon that can start a resend
 * broadcast after a failure.
 */
package com.velrivex.youyu.app.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.emoji.RichTextHelper;
import com.velrivex.youyu.app.im.view.url.LinkSpanHelper;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TextRightP2PChatView extends RelativeLayout {
    private CertifiedHead head;
    private TextView timeView;
    private TextView contentView;
    private ImageView sendTipView;
    /**
     * Kept from construction for resource lookups, size conversion and sending the resend
     * broadcast.
     */
    private Context context;

    /**
     * Upper bound on the content width, four fifths of the screen width, computed once in
     * initView.
     */
    private int maxContentWidth;

    public TextRightP2PChatView(Context context) {
        super(context);
        initView(context);
    }

    public TextRightP2PChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextRightP2PChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors; the layout must be inflated into this view before
     * findViewById can resolve the child views.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.text_right_p2p_view, this);
        head = (CertifiedHead) this.findViewById(R.id.showImageHead);
        timeView = (TextView) this.findViewById(R.id.showTime);
        contentView = (TextView) this.findViewById(R.id.showContent);
        sendTipView = (ImageView) this.findViewById(R.id.sendTip);

        // For example, a 1080-pixel-wide screen gives a cap of 1080 * 4 / 5 = 864 pixels.
        maxContentWidth = DisplayUtil.getScreenWidth(context) * 4 / 5;
    }

    /**
     * Exposes the avatar view so callers can attach their own listeners or state to it.
     */
    public CertifiedHead getShowHead() {
        return head;
    }

    /**
     * Binds a message for display; a null message leaves the view as it was. baseTime is compared
     * with message.getTime() in milliseconds, and image is either a URL or a local path.
     */
    @SuppressLint("SetTextI18n")
    public void bindMessage(final IMMessage message, String image, String endFlag, long baseTime) {
        if(message != null) {
            // 3 * 60 * 1000 ms is three minutes: a message at baseTime + 200000 shows its time,
            // while one at baseTime + 180000 does not, since the test is strictly greater.
            if(message.getTime() - baseTime > 3 * 60 * 1000) {
                timeView.setVisibility(VISIBLE);
                String time = DateUtil.formatChatTime(message.getTime(), true);
                timeView.setText(time);
            } else {
                timeView.setVisibility(GONE);
            }

            // While sending, the icon shows the sending image with the tip animation at a linear
            // pace, and any earlier click handler is removed so a tap cannot resend.
            if(message.getStatus() == MsgStatusEnum.sending) {
                sendTipView.setVisibility(VISIBLE);
                sendTipView.setOnClickListener(null);
                sendTipView.setImageResource(R.mipmap.im_sendig_image);
                // Clearing first stops an animation left over from an earlier bind of this view
                // before the new one starts.
                sendTipView.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                sendTipView.startAnimation(animation);
            } else if(message.getStatus() == MsgStatusEnum.fail) {
                sendTipView.setVisibility(VISIBLE);
                sendTipView.clearAnimation();
                sendTipView.setImageResource(R.mipmap.im_send_fail_image);
                sendTipView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendTipView.setOnClickListener(null);
                        sendTipView.setImageResource(R.mipmap.im_sendig_image);
                        sendTipView.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                        LinearInterpolator lin = new LinearInterpolator();
                        animation.setInterpolator(lin);
                        sendTipView.startAnimation(animation);
                        context.sendBroadcast(new Intent("resend_image").setPackage(context.getPackageName()).putExtra("message", message));
                    }
                });
            } else {
                // Any other status stops the animation and hides the icon with INVISIBLE, so it
                // still keeps its space in the layout.
                sendTipView.clearAnimation();
                sendTipView.setVisibility(INVISIBLE);
            }

            // initView always sets this value, so the check only skips a screen width that reads
            // as zero or less.
            if(maxContentWidth > 0) {
                contentView.setMaxWidth(maxContentWidth);
            }
            // The rich text is set first; the two link helper calls at the end of this method then
            // work on the text placed here.
            RichTextHelper.show(context.getApplicationContext(), contentView, message.getContent(), 0);

            // Any string starting with "http", https included, is loaded as a network URL at
            // 200x200 and center-cropped; anything else goes the same way as a local path.
            if(image.startsWith("http")) {
                ImageLoader.builder()
                        .loadResized(head.getUserHead(), image, 200, 200)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .apply();
            } else {
                //对于本地路径
                ImageLoader.builder()
                        .loadResized(head.getUserHead(), image, 200, 200)
                        .setSourceType(ImageLoader.SourceType.LocalUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .apply();
            }
            // The tip size is given in dp and converted to pixels for this screen.
            head.setTipSize(DisplayUtil.dpToPx(context, 14.0F));
            // Only the exact string "0" hides the tip; null or any other value shows it.
            if("0".equals(endFlag)) {
                head.setTipVisible(false);
            } else {
                head.setTipVisible(true);
            }

            LinkSpanHelper.getInstance().linkifyUrls(contentView);
            LinkSpanHelper.getInstance().removeUnderline(contentView);
        }
    }

    /**
     * Like bindMessage, but shows the given text as plain text and leaves the send-status icon,
     * the width cap and link handling untouched, so those keep whatever an earlier bind set.
     */
    @SuppressLint("SetTextI18n")
    public void bindMessageWithText(IMMessage message, String text, String image, String endFlag, long baseTime) {
        if(message != null) {
            if(message.getTime() - baseTime > 3 * 60 * 1000) {
                timeView.setVisibility(VISIBLE);
                String time = DateUtil.formatChatTime(message.getTime(), true);
                timeView.setText(time);
            } else {
                timeView.setVisibility(GONE);
            }

            contentView.setText(text);

            if(image.startsWith("http")) {
                ImageLoader.builder()
                        .loadResized(this.head.getUserHead(), image, 200, 200)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .apply();
            } else {
                //对于本地路径
                ImageLoader.builder()
                        .loadResized(this.head.getUserHead(), image, 200, 200)
                        .setSourceType(ImageLoader.SourceType.LocalUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .apply();
            }
            head.setTipSize(DisplayUtil.dpToPx(context, 14.0F));
            if("0".equals(endFlag)) {
                head.setTipVisible(false);
            } else {
                head.setTipVisible(true);
            }
        }
    }
}
