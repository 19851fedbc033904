/*
 * A stateless, lazily created singleton. crop chooses the output format from the destination's
 * extension, wraps sourcePath as a file uri and starts uCrop's activity from the given activity,
 * so the result comes back to that activity and nowhere else.
 */
package com.velrivex.youyu.app.publishimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Opens uCrop's crop screen for a local picture. The result comes back to the activity's
 * onActivityResult with request code UCrop.REQUEST_CROP (UCrop.getOutput) or result code
 * UCrop.RESULT_ERROR.
 */
public class CropHelper {
    private static CropHelper instance;

    private CropHelper() {
    }

    /**
     * The whole method is synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized CropHelper getInstance() {
        if (instance == null) {
            instance = new CropHelper();
        }
        return instance;
    }

    /**
     * Crops the picture at sourcePath into destination, starting with the aspect ratio
     * aspectX:aspectY. A destination ending in ".png" is written as PNG, any other as JPEG.
     */
    public void crop(Activity activity, String sourcePath, Uri destination, int aspectX, int aspectY) {
        UCrop.Options options = new UCrop.Options();
        // getPath may be null for a uri without a path, and that case also falls to JPEG.
        String destPath = destination.getPath();
        // The check ignores case: "/x/out.PNG" is written as PNG, while "/x/out.webp" or
        // "/x/out.jpg" becomes JPEG.
        if (destPath != null && destPath.toLowerCase().endsWith(".png")) {
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        } else {
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        }
        // sourcePath must be a local file path; withAspectRatio sets the ratio the crop frame
        // opens with.
        UCrop.of(Uri.fromFile(new File(sourcePath)), destination)
                .withAspectRatio(aspectX, aspectY)
                .withOptions(options)
                .start(activity);
    }
}
