/*
 * Renders one outgoing sticker message as a chat row. It mirrors the incoming sticker row and adds
 * a send-status icon. While the message is sending, the icon spins. On failure it shows a failure
 * image, and tapping it broadcasts a resend request carrying the message. The avatar source is
 * picked by URL prefix, so it can be either a network URL or a local path.
 */
package com.velrivex.youyu.app.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.view.express.sticker.StickerAttachment2;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class CustomImageRightP2PChatView extends RelativeLayout{

    private Context context;
    private CertifiedHead headView;//头像图片
    private TextView timeView;//时间戳
    private MImageView contentView;//内容
    /**
     * Shared by the sending spinner and the failure icon. bind resets its listener, image and
     * animation on each call, so a recycled row never keeps the state of an older message.
     */
    private ImageView sendTipView;//发送失败

    private void init(Context context){
        this.context = context;
        View.inflate(context, R.layout.custom_image_right_p2p_view,this);
        //初始化View
        headView = (CertifiedHead) findViewById(R.id.showImageHead);
        timeView = (TextView)findViewById(R.id.showTime);
        contentView = (MImageView)findViewById(R.id.showContent);
        sendTipView = (ImageView)findViewById(R.id.sendTip);
    }
    public CustomImageRightP2PChatView(Context context){
        super(context);
        init(context);
    }
    public CustomImageRightP2PChatView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }
    public CustomImageRightP2PChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public CertifiedHead getShowHead(){
        return headView;
    }

    @SuppressLint("SetTextI18n")
    public void bind(final IMMessage item, String headUrl, String giftsIconUrl, long preTime) {
        if (item == null) return;
        // The timestamp appears only when the gap exceeds 180000 ms. A gap of exactly three
        // minutes keeps it hidden.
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
            sendTipView.setOnClickListener(null);
            sendTipView.setImageResource(R.mipmap.im_sendig_image);
            sendTipView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
            // The linear interpolator gives the tip animation a constant speed, so the loading
            // icon turns evenly.
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            sendTipView.startAnimation(animation);
        }else if (item.getStatus() == MsgStatusEnum.fail) { //消息发送失败
            sendTipView.setVisibility(VISIBLE);
            sendTipView.clearAnimation();
            sendTipView.setImageResource(R.mipmap.im_send_fail_image);
            sendTipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is removed first, so further taps do nothing until the next
                    // bind. The icon switches to the spinner at once, before any status change
                    // from the resend reaches this row.
                    sendTipView.setOnClickListener(null);
                    sendTipView.setImageResource(R.mipmap.im_sendig_image);
                    sendTipView.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    sendTipView.startAnimation(animation);
                    // The intent carries the action "resend_image" and is limited to this app's
                    // package. It holds the original message under the extra "message" for
                    // whichever receiver in the app performs the resend.
                    context.sendBroadcast(new Intent("resend_image").setPackage(context.getPackageName()).putExtra("message",item));
                }
            });
        }else {
            sendTipView.clearAnimation();
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the sticker does
            // not shift when the status changes.
            sendTipView.setVisibility(INVISIBLE);
        }
        if (item.getAttachment() != null){
            // As in the incoming row, the attachment must be a StickerAttachment2, or the cast
            // throws.
            StickerAttachment2 stickerAttachment2 = (StickerAttachment2) item.getAttachment();
            if (stickerAttachment2 != null){
                Uri uri = Uri.parse("asset:///" + "sticker/" + stickerAttachment2.getCatalog() + "/" + stickerAttachment2.getChartlet() + ".png");
                ImageLoader.builder().loadResized(contentView, uri, 600, 600).setSourceType(ImageLoader.SourceType.uriUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
            }
        }
        // headUrl must not be null here, or startsWith throws. Both "http" and "https" URLs take
        // the network branch. Anything else, such as a file path, is loaded as a local source with
        // the same placeholder.
        if (headUrl.startsWith("http")){
            ImageLoader.builder().loadResized(headView.getUserHead(), headUrl, 200, 200).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().setPlaceholder(R.drawable.user_default_image_shape).apply();
        }else {
            ImageLoader.builder().loadResized(headView.getUserHead(), headUrl, 200, 200).setSourceType(ImageLoader.SourceType.LocalUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().setPlaceholder(R.drawable.user_default_image_shape).apply();
        }
        headView.setTipSize(DisplayUtil.dpToPx(context,14));
        // The tip is hidden only for the exact string "0".
        if ("0".equals(giftsIconUrl)){
            headView.setTipVisible(false);
        }else {
            headView.setTipVisible(true);
        }
    }
}
