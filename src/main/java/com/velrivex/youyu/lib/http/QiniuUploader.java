/*
 * Holds one Qiniu UploadManager behind a singleton and offers a blocking and a callback upload of
 * a local file under a given key and token. Both paths go through getUploadManager, which rebuilds
 * the manager whenever the chosen host (uploadHost, or else the backend base url) differs from the
 * one it was built for. Changing either setting therefore takes effect on the next upload without
 * restarting anything.
 */
package com.velrivex.youyu.lib.http;

import android.content.Context;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.net.URI;

/**
 * Uploads files with the Qiniu SDK. The upload server is a setting, {@link #uploadHost}
 * (default: the app's backend, {@link FabulousUrls#httpBaseUrl}, which takes the upload and
 * serves the file back).
 */
public class QiniuUploader {

    /** Url of the upload server; null = {@link FabulousUrls#httpBaseUrl}. */
    public static String uploadHost;

    private static QiniuUploader instance;

    private UploadManager uploadManager;
    /**
     * Host the current uploadManager was built from; compared with the setting on every upload.
     */
    private String managerHost;

    public static synchronized QiniuUploader getInstance() {
        if (instance == null) {
            instance = new QiniuUploader();
        }
        return instance;
    }

    /** Uploads on the calling thread; returns Qiniu's answer (null if the SDK gave none). */
    public ResponseInfo uploadBlocking(String filePath, String key, String upToken) {
        return getUploadManager().syncPut(filePath, key, upToken, null);
    }

    /** Uploads in the background; the handler gets the result. */
    public void upload(Context context, String filePath, String key, String upToken,
                       UpCompletionHandler handler, UploadOptions options) {
        getUploadManager().put(filePath, key, upToken, handler, options);
    }

    private synchronized UploadManager getUploadManager() {
        String host = uploadHost != null ? uploadHost : FabulousUrls.httpBaseUrl;
        if (uploadManager == null || !host.equals(managerHost)) {
            // URI.create throws IllegalArgumentException for a malformed host, and that exception
            // leaves the upload call.
            URI uri = URI.create(host);
            String domain = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{domain}))
                    .useHttps("https".equals(uri.getScheme()))
                    .build();
            uploadManager = new UploadManager(config);
            // Recorded only after the new manager exists, so if building it throws, the next call
            // tries again.
            managerHost = host;
        }
        return uploadManager;
    }
}
