package cn.hy;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrivex.youyu.lib.image.MImageView;

/**
 * Stand-in for the cn.hy video player (a JiaoZi-style player): a view with the video surface, a
 * thumbnail, a play/pause button and a full-screen button, playing through MediaManager's shared
 * android.media.MediaPlayer, so one video plays at a time. Playback changes go to the player's
 * OnPlayStateListener and to VideoPlayerManager's listener. Full screen shows a second player of
 * the same class over the activity's content, in fullscreenOrientation; backPress leaves it.
 */
public class CustomVideoPlayer extends FrameLayout {

    static final int STATE_NORMAL = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSE = 5;
    static final int STATE_AUTO_COMPLETE = 6;
    static final int STATE_ERROR = 7;

    static final int SCREEN_NORMAL = 0;
    static final int SCREEN_FULLSCREEN = 2;

    /** Orientation of the full-screen player (an ActivityInfo.SCREEN_ORIENTATION_* value). */
    public static int fullscreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    private static CustomVideoPlayer fullscreenPlayer;

    /** Playback state: 0 normal, 1 preparing, 2 playing, 5 paused, 6 ended, 7 failed. */
    public int currentState = STATE_NORMAL;
    /** 0 in its place, 2 full screen. */
    public int currentScreen = SCREEN_NORMAL;
    public String videoUrl;
    public MImageView thumbImageView;
    public ImageView fullscreenButton;

    protected ImageView startButton;
    protected TextureView textureView;
    protected Object[] objects = new Object[0];

    private OnPlayStateListener playStateListener;
    /** For the full-screen player: the player it stands for. */
    private CustomVideoPlayer normalPlayer;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Told of this player's playback changes.
     */
    public interface OnPlayStateListener {
        void onPlaying();

        void onPaused();

        void onCompleted();

        void onError();
    }

    public CustomVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (MediaManager.getInstance().player == CustomVideoPlayer.this) {
                    MediaManager.getInstance().setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (MediaManager.getInstance().player == CustomVideoPlayer.this) {
                    MediaManager.getInstance().setSurface(null);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        thumbImageView = new MImageView(context);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int buttonSize = (int) (48 * getResources().getDisplayMetrics().density);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setContentDescription("播放");
        startButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(startButton, new LayoutParams(buttonSize, buttonSize, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setContentDescription("全屏");
        fullscreenButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(fullscreenButton, new LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.RIGHT));
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreen == SCREEN_FULLSCREEN) {
                    backPress();
                } else {
                    startFullscreen();
                }
            }
        });
    }

    /**
     * @param url     the video (http url or local path)
     * @param screen  0 in its place, 2 full screen
     * @param objects extra display values of the player kind
     */
    public void setUp(String url, int screen, Object... objects) {
        MediaManager manager = MediaManager.getInstance();
        boolean playingThis = manager.player == this && url != null && url.equals(videoUrl);
        if (manager.player == this && !playingThis) {
            manager.release();
            reportPlayState(0);
        }
        videoUrl = url;
        currentScreen = screen;
        this.objects = objects == null ? new Object[0] : objects;
        onSetUp(this.objects);
        if (!playingThis) {
            setState(STATE_NORMAL);
        }
    }

    /** Shows the extra display values given to setUp. */
    protected void onSetUp(Object[] objects) {
    }

    public void startVideo() {
        if (videoUrl == null || videoUrl.length() == 0) {
            onMediaError();
            return;
        }
        MediaManager manager = MediaManager.getInstance();
        CustomVideoPlayer previous = manager.player;
        if (previous != null && previous != this) {
            manager.release();
            previous.setState(STATE_NORMAL);
            previous.reportPlayState(0);
        }
        setState(STATE_PREPARING);
        manager.prepare(this, videoUrl);
        if (textureView.isAvailable()) {
            manager.setSurface(textureView.getSurfaceTexture());
        }
    }

    /** Releases this player's video, if it plays one, and shows the thumbnail again. */
    public void release() {
        if (fullscreenPlayer != null && (fullscreenPlayer == this || fullscreenPlayer.normalPlayer == this)) {
            backPress();
        }
        MediaManager manager = MediaManager.getInstance();
        if (manager.player == this) {
            manager.release();
            reportPlayState(0);
        }
        setState(STATE_NORMAL);
    }

    public void setOnPlayState(OnPlayStateListener listener) {
        playStateListener = listener;
    }

    /** Shows this player's video full screen over the activity's content. */
    public void startFullscreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || fullscreenPlayer != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        CustomVideoPlayer copy;
        try {
            copy = getClass().getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            return;
        }
        copy.normalPlayer = this;
        copy.setUp(videoUrl, SCREEN_FULLSCREEN, objects);
        content.addView(copy, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullscreenPlayer = copy;
        copy.savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(fullscreenOrientation);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MediaManager manager = MediaManager.getInstance();
        if (manager.player == this) {
            manager.player = copy;
            copy.setState(currentState);
        }
        copy.playStateListener = playStateListener;
    }

    /**
     * Leaves full screen, if a player is full screen.
     *
     * @return true when it did
     */
    public static boolean backPress() {
        CustomVideoPlayer copy = fullscreenPlayer;
        if (copy == null) {
            return false;
        }
        fullscreenPlayer = null;
        ViewGroup parent = (ViewGroup) copy.getParent();
        if (parent != null) {
            parent.removeView(copy);
        }
        Activity activity = findActivity(copy.getContext());
        if (activity != null) {
            activity.setRequestedOrientation(copy.savedOrientation);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        CustomVideoPlayer normal = copy.normalPlayer;
        MediaManager manager = MediaManager.getInstance();
        if (normal != null && manager.player == copy) {
            manager.player = normal;
            normal.setState(copy.currentState);
            manager.setSurface(normal.textureView.isAvailable() ? normal.textureView.getSurfaceTexture() : null);
        }
        return true;
    }

    /** Leaves full screen and stops whatever video plays. */
    public static void releaseAllVideos() {
        backPress();
        MediaManager manager = MediaManager.getInstance();
        CustomVideoPlayer player = manager.player;
        manager.release();
        if (player != null) {
            player.setState(STATE_NORMAL);
            player.reportPlayState(0);
        }
    }

    // ------------------------------------------------------------ playback events

    void onMediaPlaying() {
        setState(STATE_PLAYING);
        reportPlayState(1);
    }

    void onMediaCompleted() {
        setState(STATE_AUTO_COMPLETE);
        reportPlayState(0);
    }

    void onMediaError() {
        setState(STATE_ERROR);
        reportPlayState(0);
    }

    /** Pauses a playing video, resumes a paused one, starts one that isn't running. */
    protected void togglePlay() {
        MediaManager manager = MediaManager.getInstance();
        if (manager.player == this && manager.mediaPlayer != null
                && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
            try {
                if (currentState == STATE_PLAYING) {
                    manager.mediaPlayer.pause();
                    setState(STATE_PAUSE);
                    reportPlayState(0);
                } else {
                    manager.mediaPlayer.start();
                    setState(STATE_PLAYING);
                    reportPlayState(1);
                }
            } catch (IllegalStateException e) {
                onMediaError();
            }
        } else if (currentState != STATE_PREPARING) {
            startVideo();
        }
    }

    private void setState(int state) {
        boolean changed = state != currentState;
        currentState = state;
        boolean running = state == STATE_PLAYING || state == STATE_PAUSE;
        thumbImageView.setVisibility(running ? INVISIBLE : VISIBLE);
        startButton.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        startButton.setContentDescription(state == STATE_PLAYING ? "暂停" : "播放");
        setKeepScreenOn(state == STATE_PLAYING);
        OnPlayStateListener listener = playStateListener;
        if (listener != null && changed) {
            if (state == STATE_PLAYING) {
                listener.onPlaying();
            } else if (state == STATE_PAUSE) {
                listener.onPaused();
            } else if (state == STATE_AUTO_COMPLETE) {
                listener.onCompleted();
            } else if (state == STATE_ERROR) {
                listener.onError();
            }
        }
    }

    private void reportPlayState(int state) {
        VideoPlayerManager.getInstance().notifyPlayState(videoUrl, state);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
