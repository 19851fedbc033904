package cn.hy;

/**
 * Stand-in for the cn.hy video player's play state listener (see VideoPlayerManager).
 */
public interface PlayStateListener {
    /**
     * @param url   the video the report is about
     * @param state 1 when it plays, 0 when it paused, ended, failed or was released
     */
    void onPlayStateChanged(String url, int state);
}
