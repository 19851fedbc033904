package com.velrivex.youyu.app.im.aduioplay;

import android.content.Context;
import android.media.AudioManager;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

/**
 * 播放语音的帮助类
 */
public class AudioPlayHelper {
    private static AudioPlayer player;

    /**
     * Each call builds a new player and keeps only that one, so stop and isPlaying see the latest
     * player.
     */
    public static void play(Context context, String filePath, OnPlayListener listener) {
        if (player != null) {
            player.stop();
        }
        player = new AudioPlayer(context, filePath, listener);
        player.start(AudioManager.STREAM_MUSIC);
    }

    public static void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
