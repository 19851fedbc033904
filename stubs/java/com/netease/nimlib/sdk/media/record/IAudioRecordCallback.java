package com.netease.nimlib.sdk.media.record;

import java.io.File;

/**
 * Stand-in for the NetEase IM SDK's recording callback; AudioRecorder calls it on the main thread.
 */
public interface IAudioRecordCallback {
    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    /** audioLength in milliseconds. */
    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordCancel();

    void onRecordReachedMaxTime(int maxTime);
}
