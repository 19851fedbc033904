/*
 * Shows a header video whose size and thumbnail come from the first image of a feed item, and
 * whose playable URL comes from that image's first tag. setData sizes the player, loads the cover,
 * tries autoplay through playVideoIfAllowed, and wires the overlay click, player tap and
 * play-state callbacks. Playback starts on Wi-Fi, or on other networks only when the stored
 * "play_state_video" preference is true; otherwise a tap on the overlay opens a traffic dialog,
 * and the answer is saved to that preference. The playState field is set by the player callbacks
 * and gates resumePlay and pausePlay against the MediaManager player. release detaches the
 * callbacks and drops the player, so it is meant to be the last call.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.hy.CustomHeadMediaPlayer;
import cn.hy.CustomVideoPlayer;
import cn.hy.MediaManager;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.service.GlideImageLoader;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ImageSizeUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.animation.ViewAnimator;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

public class FreshHeadVideoView extends RelativeLayout {
    private Context             context;
    private CustomHeadMediaPlayer videoPlayer;
    private View customClickView;
    /**
     * Screen size in pixels, read once at inflation and passed to ImageSizeUtil as the bounds for
     * the player size.
     */
    private int customScreenWidth = 0;
    private int customScreenHeight = 0;
    /**
     * Pixel size of each floating like image, converted from 40dp; half of it is subtracted to
     * centre the image on the tap point.
     */
    private int likeWidth = 0;
    private int likeHeight = 0;
    /**
     * Set to 0 when the player reports playing and to 1 after pause, completion or error;
     * resumePlay and pausePlay do nothing while it is 1.
     */
    private int playState = 0;

    public interface HeadVideoClickListener {
        void onLikeTriggered();
    }

    /**
     * Set through setOnViewClick; while it is null, taps on the player neither notify anyone nor
     * show the like animation.
     */
    private HeadVideoClickListener viewClickListener;

    public FreshHeadVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public FreshHeadVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FreshHeadVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FreshHeadVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Every constructor ends here, so each instance inflates the layout and looks up the player
     * and the click overlay once.
     */
    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.fresh_head_video_view, this);

        videoPlayer = (CustomHeadMediaPlayer) findViewById(R.id.customPlayVideo);
        customClickView = findViewById(R.id.customClickView);

        customScreenWidth = DisplayUtil.getScreenWidth(context);
        customScreenHeight = DisplayUtil.getScreenHeight(context);

        likeWidth = DisplayUtil.dpToPx(context, 40f);
        likeHeight = DisplayUtil.dpToPx(context, 40f);
    }

    /**
     * Returns without touching any view when the bean has no images or its first image has no
     * tags, because the video URL is read from the first tag. Each call replaces the player URL,
     * the thumbnail and all three listeners.
     */
    public void setData(final NoveltyTableBean bean) {
        if (bean == null || bean.getImageBeanList() == null || bean.getImageBeanList().size() == 0) {
            return;
        }
        NoveltyImageBean imageBean = bean.getImageBeanList().get(0);

        if (imageBean.getTagViewBeanList() == null || imageBean.getTagViewBeanList().size() == 0) {
            return;
        }

        final String cover = imageBean.getInternetImageUrl();
        int imageWidth = imageBean.getImageWidth();
        int imageHeight = imageBean.getImageHeight();

        // 图片的屏幕显示尺寸
        int[] imageSize = ImageSizeUtil.computeImageSize(customScreenWidth, customScreenHeight, imageWidth, imageHeight);
        // Each computed dimension that comes back as 0 is replaced by the screen width, so with
        // both at zero the player becomes a square as wide as the screen.
        if (0 == imageSize[0]) {
            imageSize[0] = customScreenWidth;
        }
        if (0 == imageSize[1]) {
            imageSize[1] = customScreenWidth;
        }

        // fullscreenOrientation is static, so the last item bound sets it for every
        // CustomVideoPlayer: 0 for an image wider than tall, 1 for a square or taller one.
        if (imageWidth > imageHeight) {
            CustomVideoPlayer.fullscreenOrientation = 0;
        } else {
            CustomVideoPlayer.fullscreenOrientation = 1;
        }

        ViewSizeUtil.setSize(videoPlayer, imageSize[0], imageSize[1]);
        final String url = imageBean.getTagViewBeanList().get(0).getTabMessage();
        videoPlayer.setUp(url, 0, "");

        // A MImageView thumbnail goes through ImageLoader, resized to 400x400 and fitted to
        // centre; any other ImageView is handed to GlideImageLoader with the raw cover URL.
        if (videoPlayer.thumbImageView instanceof MImageView) {
            MImageView head = (MImageView) videoPlayer.thumbImageView;
            ImageLoader.builder()
                       .loadResized(head, cover, 400, 400)
                       .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                       .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                       .apply();
        } else {
            GlideImageLoader.loadImage(videoPlayer.thumbImageView, cover);
        }

        // Autoplay is tried only after setUp, so the URL is already set when stopVideo checks
        // videoUrl.
        playVideoIfAllowed();

        customClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView();
            }
        });

        videoPlayer.setOnPlayState(new CustomHeadMediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlaying() {
                playState = 0;
            }

            @Override
            public void onPaused() {
                playState = 1;
            }

            @Override
            public void onCompleted() {
                playState = 1;
            }

            @Override
            public void onError() {
                playState = 1;
            }
        });

        // The like callback fires before the animation starts at the tapped coordinates, and both
        // happen only when a listener is registered.
        videoPlayer.setOnViewClick(new CustomHeadMediaPlayer.OnViewClickListener() {
            @Override
            public void onViewClick(float x, float y) {
                if (viewClickListener != null) {
                    viewClickListener.onLikeTriggered();
                    showLikeAt(x, y);
                }
            }
        });
    }

    /**
     * Uses this view's current size, so before layout both values are 0 and the like appears at
     * the top-left corner.
     */
    public void addLikeAtCenter() {
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        showLikeAt(x, y);
    }

    /**
     * Restarts the MediaManager player only when it exists, is not playing and the last reported
     * state was playing. An IllegalStateException from the player turns the call into a no-op.
     */
    public void resumePlay() {
        try {
            if (1 != playState && null != MediaManager.getInstance().mediaPlayer && !MediaManager.getInstance().mediaPlayer.isPlaying()) {
                MediaManager.getInstance().mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Uses the same state and null checks as resumePlay, but pauses only while the player is
     * playing.
     */
    public void pausePlay() {
        try {
            if (1 != playState && null != MediaManager.getInstance().mediaPlayer && MediaManager.getInstance().mediaPlayer.isPlaying()) {
                MediaManager.getInstance().mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Without a network only a toast is shown. On Wi-Fi playback starts through stopVideo. On
     * other networks it starts only when the preference is true, and nothing happens otherwise,
     * with no dialog.
     */
    public void playVideoIfAllowed() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNoNetwork(context);
        } else if (NetworkUtils.isWifi(context)) {
            stopVideo();
        } else {
            boolean canPlay = PreferenceUtils.getBoolean2(context, "play_state_video");
            if (canPlay) {
                stopVideo();
            }
        }
    }

    /**
     * Starts the player when it holds a URL, and hides the click overlay in either case. The null
     * checks let it run after release without throwing.
     */
    private void stopVideo() {
        if (null != videoPlayer) {
            if (null != videoPlayer.videoUrl) {
                videoPlayer.startVideo();
            }
        }

        if (null != customClickView) {
            customClickView.setVisibility(GONE);
        }
    }

    /**
     * Follows the same network rules as playVideoIfAllowed, except that on a non-Wi-Fi network
     * with the preference not true it shows the traffic dialog.
     */
    private void onClickView() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNoNetwork(context);
        } else if (NetworkUtils.isWifi(context)) {
            playVideo();
        } else {
            boolean canPlay = PreferenceUtils.getBoolean2(context, "play_state_video");
            if (canPlay) {
                playVideo();
            } else {
                showTrafficDialog();
            }
        }
    }

    private void playVideo() {
        stopVideo();
    }

    /**
     * Confirm dismisses the dialog, plays and stores true, so later non-Wi-Fi binds autoplay
     * without asking. Cancel stores false, so the dialog appears again on the next tap.
     */
    private void showTrafficDialog() {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("播放提醒")
              .setMessage("播放视频将产生流量费用")
              .setPositiveButton("确定", new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                      playVideo();
                      PreferenceUtils.putBoolean2(context, "play_state_video", true);
                  }
              })
              .setNegativeButton("取消", new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                      PreferenceUtils.putBoolean2(context, "play_state_video", false);
                  }
              })
              .show();
    }

    public void setOnViewClick(HeadVideoClickListener clickListener) {
        viewClickListener = clickListener;
    }

    /**
     * Adds a like image centred on (x, y) and animates it 200 pixels up and right while it grows
     * to 1.5 times and fades to transparent over 800 ms. Margins are clamped at 0: with a
     * 120-pixel image and a tap at x = 30, the left margin is 30 - 60 = -30 and becomes 0, so the
     * image sits flush with the left edge.
     */
    public void showLikeAt(float x, float y) {
        // The child at index 2 is removed only when exactly three children exist, and this happens
        // before the new image is appended as the last child.
        if (getChildCount() == 3) {
            removeViewAt(2);
        }
        ImageView likeView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(likeWidth, likeHeight);
        int temp1 = (int) x - likeWidth / 2;
        int marginLeft = temp1 < 0 ? 0 : temp1;
        int temp2 = (int) y - likeHeight / 2;
        int marginTop = temp2 < 0 ? 0 : temp2;
        params.setMargins(marginLeft, marginTop, 0, 0);
        likeView.setImageResource(R.mipmap.like_image_pn);
        likeView.setLayoutParams(params);
        addView(likeView);

        ViewAnimator.animate(likeView)
                    .translationY(0f, -200f)
                    .translationX(0f, 200f)
                    .scale(1f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f)
                    .alpha(1f, 0.8f, 0.6f, 0.4f, 0.2f, 0f)
                    .duration(800L)
                    .start();
    }

    /**
     * Clears both player callbacks before releasing, so the player keeps no reference back to this
     * view; the fields are then nulled, and stopVideo checks them for null.
     */
    public void release() {
        if (null != videoPlayer) {
            videoPlayer.setOnViewClick(null);
            videoPlayer.setOnPlayState(null);
            videoPlayer.release();
            videoPlayer = null;
        }
        if (null != customClickView) {
            customClickView = null;
        }
    }
}
