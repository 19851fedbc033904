/*
 * Saves a response body to fileName inside dir and returns that File as the parsed result.
 * Progress is posted through the manager's delivery executor after each chunk is written. Reading,
 * writing and closing happen on the thread that calls parseResponse; only onProgress runs on the
 * delivery executor.
 */
package com.net.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.net.http.okhttp.HttpManager;

import okhttp3.Response;

public abstract class FileCallback extends Callback<File> {

    @Override
    public File parseResponse(Response response, int id) throws Exception {
        return parseFile(response, id);
    }

    private String dir;
    private String fileName;


    public FileCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public File parseFile(Response response, final int id) throws Exception {
        final File file = writeToFile(response, id);
        return file;
    }

    public File writeToFile(Response response, final int id) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            final long total = response.body().contentLength();
            long sum = 0;
            // Missing directories are created, and an existing file with the same name is
            // overwritten by the output stream.
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file = new File(dirFile, fileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // The running sum changes on every pass, so it is copied into finals that the
                // Runnable can capture. Progress is sum over total: 2048 bytes read of 8192 gives
                // 0.25.
                final long finalSum = sum;
                final long finalTotal = total;
                HttpManager.getInstance().getDelivery().execute(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(finalSum * 1.0f / finalTotal, finalTotal, id);
                    }
                });
            }
            fos.flush();
            return file;

        } finally {
            // Close errors are swallowed, so they cannot replace the returned file or an earlier
            // exception. The output stream is closed in its own try, so a failure while closing
            // the input still lets it close.
            try {
                response.body().close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }

        }
    }
}
