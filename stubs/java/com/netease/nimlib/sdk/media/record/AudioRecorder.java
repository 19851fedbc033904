package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * Stand-in for the NetEase IM SDK's audio recorder: records the microphone with
 * android.media.MediaRecorder into the app's cache directory. completeRecord(true) cancels (the
 * file is deleted), completeRecord(false) finishes; at the maximum length the recording finishes by
 * itself after onRecordReachedMaxTime. Callbacks run on the main thread.
 */
public class AudioRecorder {

    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;

    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                callback.onRecordReachedMaxTime(maxDuration);
                completeRecord(false);
            }
        }
    };

    /**
     * @param maxDuration longest recording in seconds
     */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordReady();
            }
        });
        File dir = new File(context.getCacheDir(), "nim_audio");
        dir.mkdirs();
        audioFile = new File(dir, System.currentTimeMillis() + recordType.getFileSuffix());
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Always records AAC in ADTS whatever the RecordType, which here picks only the file
            // suffix; the SDK records AMR when given RecordType.AMR.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            audioFile.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onRecordFail();
                }
            });
            return;
        }
        recorder = mediaRecorder;
        startTime = SystemClock.elapsedRealtime();
        final File file = audioFile;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRecordStart(file, recordType);
            }
        });
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
    }

    /**
     * @param cancel true drops the recording, false keeps it
     */
    public void completeRecord(final boolean cancel) {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(maxTimeReached);
        final long length = SystemClock.elapsedRealtime() - startTime;
        final File file = audioFile;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded
            stopped = false;
        }
        recorder.release();
        recorder = null;
        final boolean ok = stopped;
        post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    file.delete();
                    callback.onRecordCancel();
                } else if (ok) {
                    callback.onRecordSuccess(file, length, recordType);
                } else {
                    file.delete();
                    callback.onRecordFail();
                }
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
