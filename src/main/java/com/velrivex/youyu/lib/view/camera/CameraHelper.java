/*
 * Supplies camera math and settings for the old android.hardware.Camera API through one lazily
 * created shared instance. It turns the screen rotation and the sensor mounting angle into a
 * preview orientation, rotates and mirrors a captured bitmap to match, picks a size from a
 * supported-size list, and switches the flash to torch mode depending on the current flash mode.
 * The methods keep no state between calls: each reads what it needs from the camera, its info or
 * its arguments.
 */
package com.velrivex.youyu.lib.view.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {
    private static CameraHelper instance = null;
    private WidthDescComparator widthDescComparator = new WidthDescComparator();
    private WidthAscComparator widthAscComparator = new WidthAscComparator();

    private CameraHelper() {
        super();
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /**
     * Set the camera display orientation.
     *
     * @param activity the activity which is current visible.
     * @param cameraId the id of the camera used to take picture.
     * @param camera the camera whose display orientation is set
     */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        // Reads, from the platform, the facing and the sensor mounting angle (orientation) for the
        // given id.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degree = 0;
        // Maps the current screen rotation constant to degrees; any other value leaves degree at
        // 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                break;
        }
        int result;
        // Front camera: add the two angles, then take the complement because the front preview is
        // mirrored. Example: sensor 270 at rotation 90 gives (270+90)%360=0, then (360-0)%360=0;
        // sensor 270 at rotation 0 gives 270, then 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degree) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera: subtract the screen rotation from the sensor angle, where +360 keeps
            // the value non-negative before the modulo. Example: sensor 90 at rotation 270 gives
            // (90-270+360)%360=180.
            result = (info.orientation - degree + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Correct the photo bitmap's orientation.
     *
     * @param cameraId the id of the camera used to take the picture
     * @param bitmap the original picture bitmap
     */
    public Bitmap correctBitmapOrientation(int cameraId, Bitmap bitmap) {
        // Rotates by the sensor mounting angle, not by the screen rotation, and passes the facing
        // so rotateAndMirror can decide whether to flip.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return rotateAndMirror(info.facing, info.orientation, bitmap);
    }

    /**
     * The id parameter is compared with the facing constant, so correctBitmapOrientation passes
     * info.facing here rather than a camera id.
     */
    public Bitmap rotateAndMirror(int id, int degree, Bitmap bitmap) {
        //We need to rotate it by the degree specified
        Matrix matrix = new Matrix();
        // createBitmap with a matrix sizes the result to the transformed bounds, so a 90 or 270
        // rotation swaps width and height.
        matrix.postRotate(degree);
        // Mirrors only when the facing equals CAMERA_FACING_FRONT. Example: degree 270 rotates the
        // bitmap by 270 and then flips it horizontally.
        if (id == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            //We need to mirror the bitmap as well
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Sorts options in place by ascending height, so the caller's list is reordered. It then
     * returns the first size at least windowHeight tall. Example: heights 480, 720, 1080 with
     * windowHeight 800 stop at index 2 and give 1080.
     */
    public Camera.Size pickPreviewSize(List<Camera.Size> options, int windowHeight) {
        Collections.sort(options, new HeightAscComparator());
        int index = 0;
        for (Camera.Size s : options) {
            if (s.height >= windowHeight) {
                break;
            }
            index++;
        }
        // The loop ran past the end because no size was tall enough, so the smallest height is
        // used. Example: windowHeight 2000 with the list above gives 480. An empty list also
        // reaches this branch, and get(0) then throws.
        if (index == options.size()) {
            // Forget about matching the window.
            index = 0;
        }
        return options.get(index);
    }

    /**
     * pickPreviewSize depends on this ascending height order; equal heights compare as 0.
     */
    public class HeightAscComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareHeight((Camera.Size) a, (Camera.Size) b);
        }

        public int compareHeight(Camera.Size a, Camera.Size b) {
            return a.height == b.height ? 0 : (a.height > b.height ? 1 : -1);
        }
    }

    /**
     * A wider a returns -1, so it sorts first, giving widest-to-narrowest order.
     */
    public class WidthDescComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareWidth((Camera.Size) a, (Camera.Size) b);
        }

        public int compareWidth(Camera.Size a, Camera.Size b) {
            return a.width == b.width ? 0 : (a.width < b.width ? 1 : -1);
        }
    }

    /**
     * The mirror of the descending comparator: narrowest width comes first.
     */
    public class WidthAscComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareWidth((Camera.Size) a, (Camera.Size) b);
        }

        public int compareWidth(Camera.Size a, Camera.Size b) {
            return a.width == b.width ? 0 : (a.width > b.width ? 1 : -1);
        }
    }

    /**
     * Switches to torch only when the camera lists supported flash modes, torch is among them, and
     * the current mode is not FLASH_MODE_ON. A null camera, null parameters or a null mode list
     * does nothing.
     */
    public void enableTorch(Camera camera) {
        if(camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                List<String> flashModes = parameters.getSupportedFlashModes();

                if (flashModes != null) {
                    String flashMode = parameters.getFlashMode();
                    if (!Camera.Parameters.FLASH_MODE_ON.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        // getParameters returns a copy, so the device changes only when
                        // setParameters writes it back.
                        camera.setParameters(parameters);
                    }
                }
            }
        }
    }

    /**
     * Same checks as enableTorch, but it is skipped when the current mode is auto.
     */
    public void enableTorchIfNotAuto(Camera camera) {
        if(camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                List<String> flashModes = parameters.getSupportedFlashModes();

                if (flashModes != null) {
                    String flashMode = parameters.getFlashMode();
                    if (!Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                    }
                }
            }
        }
    }

    /**
     * Same checks as enableTorch, but it is skipped when the current mode is off, so a flash that
     * is off stays off.
     */
    public void enableTorchIfNotOff(Camera camera) {
        if(camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                List<String> flashModes = parameters.getSupportedFlashModes();

                if (flashModes != null) {
                    String flashMode = parameters.getFlashMode();
                    if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                    }
                }
            }
        }
    }
}
