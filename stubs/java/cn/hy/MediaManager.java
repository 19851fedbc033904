package cn.hy;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Stand-in for the cn.hy video player's media manager: the one android.media.MediaPlayer all
 * players share (one video plays at a time), the player view showing it, and the surface it draws
 * on.
 */
public class MediaManager {

    private static MediaManager instance;

    public MediaPlayer mediaPlayer;

    /** The view the current video belongs to. */
    CustomVideoPlayer player;
    private Surface surface;

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /** Stops what plays and prepares url for owner, which is told when it starts, ends or fails. */
    void prepare(final CustomVideoPlayer owner, String url) {
        release();
        player = owner;
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (mediaPlayer == p && player != null) {
                    p.start();
                    player.onMediaPlaying();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (mediaPlayer == p && player != null) {
                    CustomVideoPlayer ended = player;
                    release();
                    ended.onMediaCompleted();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (mediaPlayer == p && player != null) {
                    CustomVideoPlayer failed = player;
                    release();
                    failed.onMediaError();
                }
                return true;
            }
        });
        try {
            mp.setDataSource(url);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            owner.onMediaError();
        }
    }

    void setSurface(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
        }
        surface = texture == null ? null : new Surface(texture);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (IllegalStateException e) {
                // released meanwhile
            }
        }
    }

    void release() {
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            old.release();
        }
        player = null;
    }
}
