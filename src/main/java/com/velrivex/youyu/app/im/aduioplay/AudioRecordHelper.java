package com.velrivex.youyu.app.im.aduioplay;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velrivex.youyu.lib.util.LogUtils;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;

/**
 * 录音帮助类
 */
public class AudioRecordHelper {
    /**
     * One recorder per process, built from the application context so that the static field holds
     * no Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static AudioRecorder recorder;
    /**
     * Single global slot; every recorder callback is dropped while it is null.
     */
    public static RecordListener listener;

    // 自定义的回调
    public interface RecordListener {
        void onRecordReady2();

        void onRecordSuccess2(File file, long audioLength, RecordType recordType);

        void onRecordFail2();

        void onRecordCancel2();

        void onRecordStart2(File file, RecordType recordType);

        void onRecordReachedMaxTime2(int maxTime);
    }

    // 云信录音的监听
    private static IAudioRecordCallback recordCallback = new IAudioRecordCallback() {
        @Override
        public void onRecordReady() {
            if (listener != null) {
                listener.onRecordReady2();
            }
        }

        @Override
        public void onRecordStart(File audioFile, RecordType recordType) {
            if (listener != null) {
                listener.onRecordStart2(audioFile, recordType);
            }
        }

        @Override
        public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
            if (listener != null) {
                listener.onRecordSuccess2(audioFile, audioLength, recordType);
            }
        }

        @Override
        public void onRecordFail() {
            if (listener != null) {
                listener.onRecordFail2();
            }
        }

        @Override
        public void onRecordCancel() {
            if (listener != null) {
                listener.onRecordCancel2();
            }
        }

        @Override
        public void onRecordReachedMaxTime(int time) {
            if (listener != null) {
                listener.onRecordReachedMaxTime2(time);
            }
        }
    };

    // 初始化录音器
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Only the first init with a non-null context builds the recorder; later calls keep its
        // AAC type and the 120 setting.
        if (recorder == null) {
            recorder = new AudioRecorder(context.getApplicationContext(), RecordType.AAC, 120, recordCallback);
        }
    }

    /**
     * Does nothing until init has run.
     */
    public static void startRecord() {
        if (recorder != null) {
            // A thrown exception is only logged; callers get no return value or callback from
            // here.
            try {  // 开启录制
                recorder.startRecord();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.log("null", "录音异常");
            }
        }
    }

    /**
     * Does nothing before init. completeRecord and cancelRecord differ only in the flag passed to
     * the recorder.
     */
    public static void completeRecord() {
        if (recorder != null) {
            recorder.completeRecord(true);
        }
    }

    public static void cancelRecord() {
        if (recorder != null) {
            recorder.completeRecord(false);
        }
    }
}
