/*
 * Renders one outgoing voice message: send status, optional timestamp, avatar with certification
 * tip, length label and a bar scaled to the length. bind picks the status indicator from the
 * message status. On failure, a tap switches to the sending spinner and asks for a resend by
 * broadcast. Playback works as in the incoming view, but uses the send-side icons and reads the
 * local path set when the clip was recorded and sent. Every constructor runs initView, which finds
 * the child views once, so bind can be repeated on reused rows.
 */
package com.velrivex.youyu.app.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class AudioRightP2PChatView extends RelativeLayout {
    private TextView timeView;
    private TextView audioLengthView;
    private CertifiedHead headView;
    /**
     * Shows the spinning sending icon or the failure icon, and also serves as the resend button.
     */
    private ImageView sendStatusView;
    private Context context;
    private ImageView voiceImage;
    private RelativeLayout voiceLayout;
    private TextView audioTimeView;
    /**
     * Holds the animation started in onPrepared so the end callbacks can stop it.
     */
    private AnimationDrawable playingAnimation;

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.audio_right_p2p_view, this);
        timeView = (TextView) findViewById(R.id.showTime);
        headView = (CertifiedHead) findViewById(R.id.showImageHead);
        audioLengthView = (TextView) findViewById(R.id.showAudioLength);
        audioTimeView = (TextView) findViewById(R.id.showAudioTime);
        voiceLayout = (RelativeLayout) findViewById(R.id.rightVoiceRL);
        voiceImage = (ImageView) findViewById(R.id.voiceImage);
        sendStatusView = (ImageView) findViewById(R.id.sendTip);
    }

    public AudioRightP2PChatView(Context context) {
        super(context);
        initView(context);
    }

    public AudioRightP2PChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AudioRightP2PChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CertifiedHead getShowImageHead() {
        return headView;
    }

    @SuppressLint("SetTextI18n")
    public void bind(final IMMessage message, String url, String isCertifed, long preTime) {
        if (message != null) {
            MsgStatusEnum status = message.getStatus();
            // Sending: the spinner is shown and any old resend listener is removed, so a reused
            // row cannot resend a message that is still in flight.
            if (status == MsgStatusEnum.sending) {
                sendStatusView.setVisibility(VISIBLE);
                sendStatusView.setOnClickListener(null);
                sendStatusView.setImageResource(R.mipmap.im_sendig_image);
                sendStatusView.clearAnimation();
                // The tip animation gets a linear interpolator, so the spin keeps a steady speed.
                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                LinearInterpolator lin = new LinearInterpolator();
                a.setInterpolator(lin);
                sendStatusView.startAnimation(a);
            } else if (status == MsgStatusEnum.fail) {
                // Failed: the spinner is stopped, the failure icon is shown and a tap-to-resend
                // listener is attached.
                sendStatusView.setVisibility(VISIBLE);
                sendStatusView.clearAnimation();
                sendStatusView.setImageResource(R.mipmap.im_send_fail_image);
                //重发按钮触发的事件
                sendStatusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener clears itself first, so repeated taps send only one
                        // broadcast. The icon stays a spinner until a later bind shows the new
                        // status.
                        sendStatusView.setOnClickListener(null);
                        sendStatusView.setImageResource(R.mipmap.im_sendig_image);
                        sendStatusView.clearAnimation();
                        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                        LinearInterpolator lin = new LinearInterpolator();
                        a.setInterpolator(lin);
                        sendStatusView.startAnimation(a);
                        // The broadcast carries the message in the "message" extra and is limited
                        // to this app's package, so only receivers inside the app get
                        // "resend_image".
                        context.sendBroadcast(new Intent("resend_image").setPackage(context.getPackageName()).putExtra("message",message));
                    }
                });
            } else {
                // Any other status hides the indicator with INVISIBLE, which keeps its layout
                // space, unlike the GONE used for the timestamp.
                sendStatusView.clearAnimation();
                sendStatusView.setVisibility(INVISIBLE);
            }


            // Same three-minute rule as the incoming view: a gap of 180001 ms shows the time;
            // exactly 180000 ms hides it.
            if (message.getTime() - preTime > 3 * 60 * 1000) {
                timeView.setVisibility(VISIBLE);
                String time = DateUtil.formatChatTime(message.getTime(), true);
                timeView.setText(time);
            } else {
                timeView.setVisibility(GONE);
            }
            // Rounded up from milliseconds to whole seconds, so a 500 ms clip shows 1.
            int audioTime = (int) Math.ceil(((AudioAttachment) message.getAttachment()).getDuration() / 1000.0);
            audioTimeView.setText(audioTime + "\'");
            String t = "";
            // Clamped to 1 to 15 two-space units, so a 9-second clip draws 18 spaces and any clip
            // over 15 seconds draws 30.
            if (audioTime > 15) audioTime = 15;
            if (audioTime == 0) audioTime = 1;
            for (int i = 0; i < audioTime; i++) {
                t = t + "  ";
            }
            audioLengthView.setText(t);
            // url must be non-null. Anything starting with "http", https included, loads as a
            // network image; anything else loads as a local path.
            if (url.startsWith("http")) {
                ImageLoader.builder().loadResized(headView.getUserHead(), url, 200, 200)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle().setPlaceholder(R.drawable.user_default_image_shape).apply();
            } else {
                ImageLoader.builder().loadResized(headView.getUserHead(), url, 200, 200).setSourceType(ImageLoader.SourceType.LocalUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().setPlaceholder(R.drawable.user_default_image_shape).apply();
            }
            headView.setTipSize(DisplayUtil.dpToPx(context, 14.0F));
            // Only the exact string "0" hides the certification tip.
            if ("0".equals(isCertifed)) {
                headView.setTipVisible(false);
            } else {
                headView.setTipVisible(true);
            }

            voiceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read at tap time, so the local path that recordAndSendAudio sets after
                    // sending is picked up. Without a path, the tap only logs.
                    String bendi = ((AudioAttachment) message.getAttachment()).getPath();
                    if (bendi != null) {
                        // The player is shared, so a tap while anything is playing only stops it.
                        if (AudioPlayHelper.isPlaying()) {
                            AudioPlayHelper.stop();
                            voiceImage.setImageResource(R.mipmap.send_image_3);
                        } else {
                            AudioPlayHelper.play(context, bendi, new OnPlayListener() {
                                @Override
                                public void onPrepared() {
                                    // Clears any view animation, then starts the send-side frame
                                    // animation.
                                    voiceImage.clearAnimation();
                                    voiceImage.setImageResource(R.drawable.voice_send);
                                    playingAnimation = (AnimationDrawable) voiceImage.getDrawable();
                                    playingAnimation.start();
                                }

                                @Override
                                public void onCompletion() {
                                    // Each end state stops the animation if one was started and
                                    // restores the static send icon.
                                    if (playingAnimation != null) {
                                        playingAnimation.stop();
                                    }
                                    voiceImage.setImageResource(R.mipmap.send_image_3);
                                }

                                @Override
                                public void onInterrupt() {
                                    if (playingAnimation != null) {
                                        playingAnimation.stop();
                                    }
                                    voiceImage.setImageResource(R.mipmap.send_image_3);
                                }

                                @Override
                                public void onError(String s) {
                                    if (playingAnimation != null) {
                                        playingAnimation.stop();
                                    }
                                    voiceImage.setImageResource(R.mipmap.send_image_3);
                                }

                                @Override
                                public void onPlaying(long l) {

                                }
                            });
                        }
                    } else {
                        LogUtils.log(null, "本地地址为空");
                    }
                }
            });

        }

    }
}
