/*
 * Renders one incoming voice message in a chat list. A row shows an optional timestamp, the
 * sender's avatar with a certification tip, the length in seconds and a bar whose width grows with
 * the length. bind fills the views from an IMMessage and wires a tap that plays or stops the clip
 * through the shared AudioPlayHelper. While the clip plays, the icon is swapped for an animation.
 * Every constructor calls initView, which finds the views once, so bind can be called again when
 * the row is reused.
 */
package com.velrivex.youyu.app.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.aduioplay.AudioPlayHelper;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.LogUtils;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class AudioLeftP2PChatView extends RelativeLayout {
    private TextView timeView;
    private TextView audioLengthView;
    private CertifiedHead headView;
    private ImageView voiceImage;
    private TextView audioTimeView;
    private RelativeLayout voiceLayout;
    /**
     * Kept for dpToPx and for starting playback from the click handler.
     */
    private Context context;
    /**
     * Set in onPrepared and stopped by the end callbacks. It holds the last animation this view
     * started.
     */
    private AnimationDrawable playingAnimation;

    private void initView(Context context) {
        this.context = context;
        // Inflates into this layout itself, so the findViewById calls below search the inflated
        // children.
        View.inflate(context, R.layout.audio_left_p2p_view, this);
        timeView = (TextView) findViewById(R.id.showTime);
        headView = (CertifiedHead) findViewById(R.id.showImageHead);
        audioLengthView = (TextView) findViewById(R.id.showAudioLength);
        audioTimeView = (TextView) findViewById(R.id.showAudioTime);
        voiceLayout = (RelativeLayout) findViewById(R.id.leftVoiceRL);
        voiceImage = (ImageView)findViewById(R.id.voiceImage);
    }

    public AudioLeftP2PChatView(Context context) {
        super(context);
        initView(context);
    }

    public AudioLeftP2PChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AudioLeftP2PChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CertifiedHead getShowImageHead(){
        return headView;
    }

    @SuppressLint("SetTextI18n")
    public void bind(final IMMessage message, String url, String isCertifed, long preTime) {
        if (message != null) {
            // A timestamp appears only after a gap of more than three minutes (180000 ms). A gap
            // of 200000 ms shows it; exactly 180000 ms hides it.
            if (message.getTime() - preTime > 3 * 60 * 1000) {
                timeView.setVisibility(VISIBLE);
                String time = DateUtil.formatChatTime(message.getTime(), true);
                timeView.setText(time);
            } else {
                timeView.setVisibility(GONE);
            }
            // The duration in milliseconds is rounded up to whole seconds, so 4200 becomes 5 and 1
            // becomes 1.
            int audioTime = (int) Math.ceil(((AudioAttachment) message.getAttachment()).getDuration()/1000.0);
            audioTimeView.setText(audioTime + "\'");
            String t = "";
            // The bar is clamped to 1 to 15 units of two spaces each. A 40-second clip draws 30
            // spaces, and a 0-second clip still draws two. The label above keeps the unclamped
            // value.
            if(audioTime>15) audioTime=15;
            if(audioTime==0)audioTime=1;
            for (int i = 0; i < audioTime; i++) {
                t = t+"  ";
            }
            audioLengthView.setText(t);
            // This view treats every avatar url as a network URL and loads it as a 200 by 200
            // circle crop with a placeholder.
            ImageLoader.builder().loadResized(headView.getUserHead(), url, 200, 200)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .asCircle().setPlaceholder(R.drawable.user_default_image_shape).apply();
            headView.setTipSize(DisplayUtil.dpToPx(context, 14.0F));
            // Only the exact string "0" hides the certification tip; null or any other value shows
            // it.
            if ("0".equals(isCertifed)) {
                headView.setTipVisible(false);
            } else {
                headView.setTipVisible(true);
            }

            voiceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The path is read at tap time, not at bind time, so a path set after binding
                    // is still used.
                    String wangluo = ((AudioAttachment) message.getAttachment()).getPath();
                    if (wangluo != null) {
                        // The player is shared. A tap while any clip plays stops that clip, even
                        // one started from another row, and does not start this one.
                        if (AudioPlayHelper.isPlaying()) {
                            AudioPlayHelper.stop();
                            voiceImage.setImageResource(R.mipmap.recive_image_3);
                        } else {
                            AudioPlayHelper.play(context,wangluo, new OnPlayListener() {
                                @Override
                                public void onPrepared() {
                                    // Once the player is ready, the static icon is replaced by the
                                    // animated drawable, which is then started.
                                    voiceImage.clearAnimation();
                                    voiceImage.setImageResource(R.drawable.voice_receive);
                                    playingAnimation = (AnimationDrawable) voiceImage.getDrawable();
                                    playingAnimation.start();
                                }

                                @Override
                                public void onCompletion() {
                                    // The null check covers playback ending before onPrepared has
                                    // set an animation.
                                    if (playingAnimation != null) {
                                        playingAnimation.stop();
                                    }
                                    voiceImage.setImageResource(R.mipmap.recive_image_3);
                                }

                                @Override
                                public void onInterrupt() {
                                    if (playingAnimation != null) {
                                        playingAnimation.stop();
                                    }
                                    voiceImage.setImageResource(R.mipmap.recive_image_3);
                                }

                                @Override
                                public void onError(String s) {
                                    if (playingAnimation != null) {
                                        playingAnimation.stop();
                                    }
                                    voiceImage.setImageResource(R.mipmap.recive_image_3);
                                }

                                @Override
                                public void onPlaying(long l) {
                                }
                            });
                        }
                    } else {
                        LogUtils.log(null,"网络地址为空");
                    }
                }
            });

        }

    }
}
