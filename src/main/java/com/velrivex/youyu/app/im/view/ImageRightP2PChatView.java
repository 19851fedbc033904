/*
 * Renders one outgoing picture message as a chat row. bind sets the timestamp by the three-minute
 * rule and drives the send-status icon: a spinner while sending, and a tappable failure icon that
 * broadcasts a resend. It sizes the image view from the attachment's dimensions before loading the
 * picture, which comes from the local path first and the remote URL second. The avatar may be a
 * network URL or a local path, and the tip is toggled from giftsIconUrl.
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
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ImageRightP2PChatView extends RelativeLayout{
    private Context context;
    private CertifiedHead headView;              //头像图片
    private TextView timeView;                //时间戳
    private MImageView contentView;                 //内容
    /**
     * Reused for both the spinner and the failure image. Each status branch in bind resets it, so
     * views recycled between messages do not leak state.
     */
    private ImageView sendTipView;//发送失败

    private void init(Context context){
        this.context = context;
        View.inflate(context, R.layout.image_right_p2p_view,this);
        //初始化View
        headView = (CertifiedHead) findViewById(R.id.showImageHead);
        timeView = (TextView)findViewById(R.id.showTime);
        contentView = (MImageView)findViewById(R.id.showContent);
        sendTipView = (ImageView)findViewById(R.id.sendTip);
    }
    public ImageRightP2PChatView(Context context){
        super(context);
        init(context);
    }
    public ImageRightP2PChatView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }
    public ImageRightP2PChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CertifiedHead getShowHead(){
        return headView;
    }
    /**
     * Exposes the picture view so that callers can work with it directly.
     */
    public MImageView getShowContent(){
        return contentView;
    }

    @SuppressLint("SetTextI18n")
    public void bind(final IMMessage item, String headUrl, String giftsIconUrl, long preTime) {
        if (item == null) return;
        //时间戳显示判断
        if (item.getTime() - preTime > 3 * 60 * 1000){
            timeView.setVisibility(VISIBLE);
            String t = DateUtil.formatChatTime(item.getTime(), true);
            timeView.setText(t);
        }else {
            timeView.setVisibility(GONE);
        }

        //发送状态的显示
        if (item.getStatus() == MsgStatusEnum.sending){ //showTipsLoading
            sendTipView.setVisibility(VISIBLE);
            // Clearing the listener keeps a row that was recycled from a failed message from
            // resending while it shows the spinner.
            sendTipView.setOnClickListener(null);
            sendTipView.setImageResource(R.mipmap.im_sendig_image);
            sendTipView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            sendTipView.startAnimation(animation);
        }else if (item.getStatus() == MsgStatusEnum.fail) { //消息发送失败
            sendTipView.setVisibility(VISIBLE);
            sendTipView.clearAnimation();
            // The failure image is static until it is tapped, because clearAnimation has just
            // stopped any spin.
            sendTipView.setImageResource(R.mipmap.im_send_fail_image);
            sendTipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping once disarms the listener, so a double tap sends only one broadcast.
                    // The view then shows the spinner until it is bound again.
                    sendTipView.setOnClickListener(null);
                    sendTipView.setImageResource(R.mipmap.im_sendig_image);
                    sendTipView.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    sendTipView.startAnimation(animation);
                    // The message travels under the extra "message" in a package-scoped
                    // "resend_image" broadcast. The same action is used by the sticker row.
                    context.sendBroadcast(new Intent("resend_image").setPackage(context.getPackageName()).putExtra("message",item));
                }
            });
        }else {
            sendTipView.clearAnimation();
            // INVISIBLE keeps the icon's layout space, so the picture bubble stays in place as the
            // status moves from sending to sent.
            sendTipView.setVisibility(INVISIBLE);
        }

        //图片消息处理
        ImageAttachment iattach = (ImageAttachment)item.getAttachment();
        final String thumbnailPath = iattach.getPath();
        int w = iattach.getWidth();
        int h = iattach.getHeight();

        // 计算图片消息size
        int[] bounds = ImageSizeUtil.computeImageSize(getContext(), w, h);
        // The size is applied only when computeImageSize returns two positive values. A null
        // result, or a zero width or height, leaves the view's current size.
        if (bounds != null && bounds[0] > 0 && bounds[1] > 0) {
            ViewLayoutUtil.setExactSize(contentView, bounds[0], bounds[1]);
        }

        // The local path is loaded with CENTER_CROP. The remote fallback below uses FIT_CENTER, so
        // the same picture can be framed differently depending on its source.
        if (thumbnailPath != null){
            ImageLoader.builder().loadResized(contentView, thumbnailPath, 600, 600).setSourceType(ImageLoader.SourceType.LocalUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
        } else {
            String thumbUrl = iattach.getUrl();
            if (thumbUrl != null) {
                ImageLoader.builder().loadResized(contentView, thumbUrl, 600, 600).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.FIT_CENTER).asCircle().apply();
            }
        }
        //头像处理
        if (headUrl.startsWith("http")){
            ImageLoader.builder().loadResized(headView.getUserHead(), headUrl, 200, 200).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().setPlaceholder(R.drawable.user_default_image_shape).apply();
        }else {
            // The local-path branch sets no placeholder, unlike the network branch.
            ImageLoader.builder().loadResized(headView.getUserHead(), headUrl, 200, 200).setSourceType(ImageLoader.SourceType.LocalUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
        }

        //礼物处理
        headView.setTipSize(DisplayUtil.dpToPx(context,14));
        // Only "0" hides the tip here, not "0.0" as in the incoming picture row.
        if ("0".equals(giftsIconUrl)){
            headView.setTipVisible(false);
        }else {
            headView.setTipVisible(true);
        }
    }

}
