package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for update-app's UpdateAppManager: asks the update url through the app's HttpManager
 * (POST or GET), lets the UpdateCallback read the answer, and for a new version shows a dialog
 * whose "升级" downloads the apk with HttpManager.download and opens it with the package
 * installer. A constraint update can't be put off. One download runs at a time.
 */
public class UpdateAppManager {

    private static boolean downloading;

    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final boolean post;
    private final Map<String, String> params;
    private final boolean hideDialogOnDownloading;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        post = builder.post;
        params = builder.params;
        hideDialogOnDownloading = builder.hideDialogOnDownloading;
    }

    public void checkNewApp(final UpdateCallback callback) {
        if (callback == null || httpManager == null || updateUrl == null) {
            return;
        }
        callback.onBefore();
        if (downloading) {
            callback.onAfter();
            Toast.makeText(activity, "app正在更新", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAfter();
                        readAnswer(result, callback);
                    }
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAfter();
                        callback.noNewApp();
                    }
                });
            }
        };
        Map<String, String> query = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        if (post) {
            httpManager.asyncPost(updateUrl, query, answer);
        } else {
            httpManager.asyncGet(updateUrl, query, answer);
        }
    }

    private void readAnswer(String result, UpdateCallback callback) {
        try {
            updateApp = callback.parseJson(result);
        } catch (Exception e) {
            e.printStackTrace();
            updateApp = null;
        }
        if (updateApp != null && updateApp.isUpdate()) {
            callback.hasNewApp(updateApp, this);
        } else {
            callback.noNewApp();
        }
    }

    /**
     * Shows the new version with its update log; "升级" starts the download.
     */
    public void showDialogFragment() {
        // A plain AlertDialog is shown here; the update-app library shows its own dialog fragment
        // instead.
        if (activity == null || activity.isFinishing() || updateApp == null) {
            return;
        }
        final UpdateAppBean app = updateApp;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle("是否升级到" + app.getNewVersion() + "版本？")
                .setMessage(app.getUpdateLog())
                .setCancelable(!app.isConstraint())
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        download(app);
                    }
                });
        if (!app.isConstraint()) {
            dialog.setNegativeButton("暂不升级", null);
        }
        dialog.show();
    }

    private void download(final UpdateAppBean app) {
        if (downloading || app.getApkFileUrl() == null || app.getApkFileUrl().length() == 0) {
            return;
        }
        File target = app.getTargetPath() != null && app.getTargetPath().length() > 0
                ? new File(app.getTargetPath())
                : new File(activity.getCacheDir(), "update_" + app.getNewVersion() + ".apk");
        File dir = target.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // Here the apk downloads straight through HttpManager behind a ProgressDialog, where
        // update-app runs the download in its own service.
        downloading = true;
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(!app.isConstraint());
        httpManager.download(app.getApkFileUrl(), dir == null ? "" : dir.getAbsolutePath(), target.getName(),
                new HttpManager.FileCallback() {
                    @Override
                    public void onBefore() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!hideDialogOnDownloading && !activity.isFinishing()) {
                                    progressDialog.show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(final float progress, long total) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(Math.round(progress * 100));
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloading = false;
                                progressDialog.dismiss();
                                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(final File file) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloading = false;
                                progressDialog.dismiss();
                                install(file);
                            }
                        });
                    }
                });
    }

    private void install(File apk) {
        Uri uri;
        try {
            uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, "SuperTeam", apk) : Uri.fromFile(apk);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "无法安装新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stand-in for update-app's UpdateAppManager.Builder.
     */
    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean post;
        private Map<String, String> params;
        private boolean hideDialogOnDownloading;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** true: the check goes through HttpManager.asyncPost, false: asyncGet. */
        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** true: no progress dialog while the apk downloads. */
        public Builder hideDialogOnDownloading(boolean hide) {
            this.hideDialogOnDownloading = hide;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
