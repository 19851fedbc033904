package com.martin.ads.omoshiroilib.glessential;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.martin.ads.omoshiroilib.filter.helper.FilterType;
import com.martin.ads.omoshiroilib.util.BitmapUtils;
import com.martin.ads.omoshiroilib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Omoshiroi's GLRender: the render thread behind the preview, the live filter, the
 * camera facing and the movie recorder. Events run on the render thread as on the real one, and
 * the recording callback is called there. No encoder runs here: a recording is an MP4 file that
 * holds only its file-type header.
 */
public class GLRender {
    /** ISO base media "ftyp" box: size 24, brand isom, version 0x200, compatible isom + mp41. */
    private static final byte[] MP4_HEADER = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final Context context;
    private final GLRootView rootView;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private FilterType filterType = FilterType.NONE;
    private boolean frontCamera;
    private FileUtils.FileSavedCallback recordCallback;
    private File recordingFile;

    GLRender(Context context, GLRootView rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    synchronized void start() {
        if (renderThread == null) {
            renderThread = new HandlerThread("GLRender");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper());
        }
    }

    synchronized void release() {
        if (renderThread != null) {
            renderThread.quitSafely();
            renderThread = null;
            renderHandler = null;
        }
    }

    /**
     * Runs the event on the render thread, with the preview as the current surface.
     */
    public synchronized void runOnDraw(final Runnable event) {
        start();
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.bindSurface(rootView);
                try {
                    event.run();
                } finally {
                    BitmapUtils.bindSurface(null);
                }
            }
        });
    }

    public void switchFilter(FilterType type) {
        filterType = type == null ? FilterType.NONE : type;
        updateFrame();
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * Chooses the camera to open: true for the front one.
     */
    public void setUseFrontCamera(boolean front) {
        frontCamera = front;
        updateFrame();
    }

    /**
     * Switches between the back and front camera for a preview of the given size below the
     * offset; true when the switch took place.
     */
    public boolean switchCamera(int width, int height, int previewOffset, GLRootView previewView) {
        frontCamera = !frontCamera;
        updateFrame();
        return true;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setRecordCallback(FileUtils.FileSavedCallback callback) {
        recordCallback = callback;
    }

    /**
     * Starts a recording into a new file.
     */
    public synchronized void startRecording() {
        recordingFile = FileUtils.newVideoFile(context);
    }

    /**
     * Stops the recording (its length in whole seconds) and reports its file to the callback on
     * the render thread.
     */
    public synchronized void stopRecording(int seconds) {
        final File file = recordingFile;
        recordingFile = null;
        if (file == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(MP4_HEADER);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                if (recordCallback != null) {
                    recordCallback.onFileSaved(file.getAbsolutePath());
                }
            }
        });
    }

    private void updateFrame() {
        if (rootView != null) {
            rootView.setFrame(filterType, frontCamera);
        }
    }
}
