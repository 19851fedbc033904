/*
 * Sends crash log files from the ErrorLog folder on external storage to ErrorReporter in the
 * background and deletes each file after reading it. uploadErrorLogs scans the folder on an io
 * thread and emits one "success" per file handled. Each emission is logged on the main thread,
 * errors are printed, and completion does nothing. A static copy of the last sent text stops the
 * same content from being reported twice in a row.
 */
package com.velrivex.youyu;

import android.os.Environment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.api.ErrorReporter;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.util.LogUtils;

import java.io.File;

public class ErrorLogUploader {


    /**
     * Starts empty and lives for the whole process, so duplicate suppression carries across calls;
     * empty logs are never sent because of the length check.
     */
    private static String lastErrorMessage = "";

    public static void uploadErrorLogs() {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ErrorLog";
                File fileDir = new File(filePath);
                // listFiles returns null when the folder is missing or unreadable, and then the
                // stream completes without emitting anything.
                File[] fileArr = fileDir.listFiles();
                if (fileArr != null && fileArr.length > 0) {
                    for (File file : fileArr) {
                        if (file.isDirectory()) {
                            continue;
                        } else {
                            String content = FileUtils.readTextFile(file.getAbsolutePath(), "utf-8", "\n", 1024);
                            // Known fragment instantiation crashes are discarded without reporting
                            if (content.contains("android.support.v4.app.Fragment$InstantiationException: " +
                                    "Unable to instantiate fragment com.velrivex.youyu.fragment.CommentFragment:")) {
                                file.delete();
                            } else {
                                if (content != null && content.length() > 0 && !content.equals(lastErrorMessage)) {
                                    ErrorReporter.pushErrorMsg(content);
                                    lastErrorMessage = content;
                                }
                                file.delete();
                            }
                            // Emitted once per regular file, whether it was sent, skipped as a
                            // duplicate or discarded, so the number of "success" logs equals the
                            // number of files processed.
                            emitter.onNext("success");
                        }
                    }
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleResult((String) o);
            }

            public void handleResult(String result) throws Exception {
                LogUtils.log("pushError", "result = " + result);
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            public void handleError(Throwable t) throws Exception {
                t.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

}
