package com.martin.ads.omoshiroilib.glessential;

import android.content.Context;

import com.martin.ads.omoshiroilib.camera.CameraEngine;

/**
 * Stand-in for Omoshiroi's CameraView, the controller a camera screen creates over its preview:
 * it owns the camera engine and the renderer and follows the screen's lifecycle.
 */
public class CameraView {
    private final CameraEngine cameraEngine;
    private final GLRender glRender;

    /**
     * @param previewOffset height in pixels kept free above the preview
     */
    public CameraView(Context context, GLRootView rootView, int previewOffset, GLRootView previewView) {
        cameraEngine = new CameraEngine();
        glRender = new GLRender(context.getApplicationContext(), previewView != null ? previewView : rootView);
        glRender.start();
    }

    public void onPause() {
    }

    public void onResume() {
        glRender.start();
    }

    public void onDestroy() {
        glRender.release();
    }

    public CameraEngine getCameraEngine() {
        return cameraEngine;
    }

    public GLRender getGlRender() {
        return glRender;
    }
}
