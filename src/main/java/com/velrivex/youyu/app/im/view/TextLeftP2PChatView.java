/*
 * Renders one incoming text message as a chat row. There are two entry points. bind shows the
 * message content as rich text, then turns URLs into links and removes their underline.
 * bindWithSubtitle instead shows caller-supplied plain text with no link handling. Both apply the
 * three-minute timestamp rule, load the avatar from a network URL, and toggle the avatar tip from
 * giftsIconUrl.
 */
package com.velrivex.youyu.app.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.emoji.RichTextHelper;
import com.velrivex.youyu.app.im.view.url.LinkSpanHelper;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TextLeftP2PChatView extends RelativeLayout{
    /**
     * Used for the application context given to RichTextHelper and for the dp-to-pixel conversion
     * of the tip.
     */
    private Context context;
    private CertifiedHead headView;
    private TextView timeView;
    private TextView contentView;

    private void init(Context context){
        this.context = context;
        View.inflate(context,R.layout.text_left_p2p_view,this);
        //初始化View
        headView = (CertifiedHead) findViewById(R.id.showImageHead);
        timeView = (TextView)findViewById(R.id.showTime);
        contentView = (TextView)findViewById(R.id.showContent);
    }
    public TextLeftP2PChatView(Context context){
        super(context);
        init(context);
    }
    public TextLeftP2PChatView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }
    public TextLeftP2PChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CertifiedHead getShowHead(){
        return headView;
    }

    @SuppressLint("SetTextI18n")
    public void bind(IMMessage item, String headUrl, String giftsIconUrl, long preTime) {
        if (item == null) return;
        // The timestamp shows only when this message is more than 180000 ms after preTime. At
        // exactly 180000 it stays hidden.
        if (item.getTime() - preTime > 3 * 60 * 1000){
            timeView.setVisibility(VISIBLE);
            String t = DateUtil.formatChatTime(item.getTime(), true);
            timeView.setText(t);
        }else {
            timeView.setVisibility(GONE);
        }
        //显示富文本
        RichTextHelper.show(context.getApplicationContext(),contentView,item.getContent(),0);

        // This text row sets no placeholder for the avatar, unlike the picture and sticker rows.
        ImageLoader.builder().loadResized(headView.getUserHead(), headUrl, 200, 200).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
        headView.setTipSize(DisplayUtil.dpToPx(context,14));
        // The tip is hidden only for the exact string "0".
        if ("0".equals(giftsIconUrl)){
            headView.setTipVisible(false);
        }else {
            headView.setTipVisible(true);
        }
        // This runs after the rich text is set, so links are found in this message's text.
        // removeUnderline follows it so that it reaches the links just added.
        LinkSpanHelper.getInstance().linkifyUrls(contentView);
        LinkSpanHelper.getInstance().removeUnderline(contentView);
    }

    @SuppressLint("SetTextI18n")
    public void bindWithSubtitle(IMMessage item, String subText, String headUrl, String giftsIconUrl, long preTime) {
        if (item == null) return;
        if (item.getTime() - preTime > 3 * 60 * 1000){
            timeView.setVisibility(VISIBLE);
            String t = DateUtil.formatChatTime(item.getTime(), true);
            timeView.setText(t);
        }else {
            timeView.setVisibility(GONE);
        }
        // Plain setText, with no rich-text rendering and no link conversion.
        contentView.setText(subText);

        ImageLoader.builder().loadResized(headView.getUserHead(), headUrl, 200, 200).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
        headView.setTipSize(DisplayUtil.dpToPx(context,14));
        // The same tip rule applies: only "0" hides it.
        if ("0".equals(giftsIconUrl)){
            headView.setTipVisible(false);
        }else {
            headView.setTipVisible(true);
        }
    }
}
