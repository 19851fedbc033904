package com.netease.nimlib.sdk.media.player;

/**
 * Stand-in for the NetEase IM SDK's audio playback listener; AudioPlayer calls it on the main
 * thread.
 */
public interface OnPlayListener {
    void onPrepared();

    void onCompletion();

    /** Playback was stopped before its end. */
    void onInterrupt();

    void onError(String error);

    /** Current position in milliseconds, reported about twice a second while playing. */
    void onPlaying(long curPosition);
}
