/*
 * Renders one incoming sticker message as a chat row. The constructors inflate the layout and look
 * up the avatar, timestamp and image views. bind then fills them from the message. The timestamp
 * shows only when this message is more than three minutes after preTime. The sticker is drawn from
 * a PNG in the app assets, located by the attachment's catalog and chartlet. The avatar is always
 * loaded as a network URL, and the tip on the avatar is toggled from giftsIconUrl.
 */
package com.velrivex.youyu.app.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.view.express.sticker.StickerAttachment2;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class CustomImageLeftP2PChatView extends RelativeLayout{
    /**
     * Kept from init so that bind can convert the 14dp tip size to pixels.
     */
    private Context context;
    private CertifiedHead headView;//头像图片
    private TextView timeView;//时间戳
    private MImageView contentView;//内容

    private void init(Context context){
        this.context = context;
        // Inflating with this as the parent attaches the layout's children to this view. It must
        // run before the findViewById calls below, or they find nothing.
        View.inflate(context, R.layout.custom_image_left_p2p_view,this);
        //初始化View
        headView = (CertifiedHead) findViewById(R.id.showImageHead);
        timeView = (TextView)findViewById(R.id.showTime);
        contentView = (MImageView)findViewById(R.id.showContent);
    }
    public CustomImageLeftP2PChatView(Context context){
        super(context);
        init(context);
    }
    public CustomImageLeftP2PChatView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }
    public CustomImageLeftP2PChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CertifiedHead getShowHead(){
        return headView;
    }

    @SuppressLint("SetTextI18n")
    public void bind(IMMessage item, String headUrl, String giftsIconUrl, long preTime) {
        if (item == null) return;
        // The window is 3*60*1000 = 180000 ms and the test is strictly greater. With preTime 1000,
        // a message at 181000 hides the time, while one at 181001 shows it.
        if (item.getTime() - preTime > 3 * 60 * 1000){
            timeView.setVisibility(VISIBLE);
            String t = DateUtil.formatChatTime(item.getTime(), true);
            timeView.setText(t);
        }else {
            timeView.setVisibility(GONE);
        }
        if (item.getAttachment() != null){
            // Callers must only pass messages whose attachment is a StickerAttachment2. Any other
            // attachment type makes this cast throw ClassCastException.
            StickerAttachment2 stickerAttachment2 = (StickerAttachment2) item.getAttachment();
            if (stickerAttachment2 != null){
                Uri uri = Uri.parse("asset:///" + "sticker/" + stickerAttachment2.getCatalog() + "/" + stickerAttachment2.getChartlet() + ".png");
                ImageLoader.builder()
                        .loadResized(contentView, uri, 600, 600).setSourceType(ImageLoader.SourceType.uriUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
            }
        }
        // The avatar is requested at 200x200. The placeholder shows until the network load
        // completes.
        ImageLoader.builder()
                .loadResized(headView.getUserHead(), headUrl, 200, 200).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().setPlaceholder(R.drawable.user_default_image_shape).apply();
        headView.setTipSize(DisplayUtil.dpToPx(context,14));
        // Only the exact string "0" hides the tip. Null, "0.0" and every other value show it.
        if ("0".equals(giftsIconUrl)){
            headView.setTipVisible(false);
        }else {
            headView.setTipVisible(true);
        }
    }
}
