/*
 * Renders one incoming picture message as a chat row. bind sets the timestamp by the same
 * three-minute rule as the other rows. It sizes the image view from the attachment's pixel
 * dimensions through ImageSizeUtil, then loads the picture. A local path is preferred, and the
 * remote URL is used only when there is no path. The avatar comes from a network URL, and the
 * avatar tip is hidden for either "0" or "0.0".
 */
package com.velrivex.youyu.app.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ImageLeftP2PChatView extends RelativeLayout{
    private Context context;
    private CertifiedHead headView;              //头像图片
    private TextView timeView;                //时间戳
    private MImageView contentView;                 //内容

    private void init(Context context){
        this.context = context;
        View.inflate(context, R.layout.image_left_p2p_view,this);
        //初始化View
        headView = (CertifiedHead) findViewById(R.id.showImageHead);
        timeView = (TextView)findViewById(R.id.showTime);
        contentView = (MImageView)findViewById(R.id.showContent);
    }
    public ImageLeftP2PChatView(Context context){
        super(context);
        init(context);
    }
    public ImageLeftP2PChatView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }
    public ImageLeftP2PChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CertifiedHead getShowHead(){
        return headView;
    }
    /**
     * Gives callers direct access to the picture view, for example to attach their own handling to
     * it.
     */
    public MImageView getShowContent(){
        return contentView;
    }

    @SuppressLint("SetTextI18n")
    public void bind(IMMessage item, String headUrl, String giftsIconUrl, long preTime) {
        if (item == null) return;

        if (item.getTime() - preTime > 3 * 60 * 1000){
            timeView.setVisibility(VISIBLE);
            String t = DateUtil.formatChatTime(item.getTime(), true);
            timeView.setText(t);
        }else {
            timeView.setVisibility(GONE);
        }

        // The attachment must be an ImageAttachment. A null attachment makes getPath throw
        // NullPointerException.
        ImageAttachment iattach = (ImageAttachment)item.getAttachment();
        final String thumbnailPath = iattach.getPath();
        int w = iattach.getWidth();
        int h = iattach.getHeight();


        // 计算图片消息size
        int[] bounds = ImageSizeUtil.computeImageSize(getContext(), w, h);

        if (bounds != null && bounds[0] > 0 && bounds[1] > 0) {
            ViewLayoutUtil.setExactSize(contentView, bounds[0], bounds[1]);
        }

        // A non-null local path wins even if a URL also exists. When both the path and the URL are
        // null, no load is issued at all.
        if (thumbnailPath != null){
            ImageLoader.builder().loadResized(contentView, thumbnailPath, 600, 600).setSourceType(ImageLoader.SourceType.LocalUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
        } else {
            String thumbUrl = iattach.getUrl();
            if (thumbUrl != null) {
                // The remote image is requested at most 600x600 and cropped to fill the view, the
                // same as the local path.
                ImageLoader.builder().loadResized(contentView, thumbUrl, 600, 600).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
            }
        }
        // No prefix check is made here, so the avatar is always loaded as a network URL.
        ImageLoader.builder().loadResized(headView.getUserHead(), headUrl, 200, 200).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().setPlaceholder(R.drawable.user_default_image_shape).apply();
        headView.setTipSize(DisplayUtil.dpToPx(context,14));
        // Unlike the other rows, "0.0" also hides the tip. "0.00" or "" still show it.
        if ("0".equals(giftsIconUrl) || "0.0".equals(giftsIconUrl)){
            headView.setTipVisible(false);
        }else {
            headView.setTipVisible(true);
        }
    }
}
