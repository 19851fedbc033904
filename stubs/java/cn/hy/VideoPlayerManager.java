package cn.hy;

/**
 * Stand-in for the cn.hy video player's manager: holds the one listener told of every playback
 * change of any player (see PlayStateListener).
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;

    private PlayStateListener playStateListener;

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    void notifyPlayState(String url, int state) {
        PlayStateListener listener = playStateListener;
        if (listener != null) {
            listener.onPlayStateChanged(url, state);
        }
    }
}
