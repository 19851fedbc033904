package com.martin.ads.omoshiroilib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for Omoshiroi's FileUtils: where recordings are written and the callback that reports
 * a finished recording.
 */
public class FileUtils {

    /**
     * Told the path of a recording once its file is complete.
     */
    public interface FileSavedCallback {
        void onFileSaved(String filePath);
    }

    /**
     * A new file for a recording in the app's movies folder, named after the current time.
     */
    public static File newVideoFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "movies");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
    }
}
