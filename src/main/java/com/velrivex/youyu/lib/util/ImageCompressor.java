/*
 * Produces a compressed copy of an image file in a fixed folder on external storage when
 * CompressPredicate.needCompress accepts it for a limit of 1024 × 1024. A null return covers
 * invalid input, a missing file, no compression needed and a failed compression, so callers need
 * their own fallback to the original path.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;
import android.os.Environment;

import com.velrivex.youyu.lib.util.compress.CompressBuilder;
import com.velrivex.youyu.lib.util.compress.CompressPredicate;

import java.io.File;
import java.io.IOException;

public class ImageCompressor {


    public static File compressImage(Context cxt, String imagePath) {
        File f = null;
        if (cxt == null || imagePath == null || imagePath.length() <= 0 || !new File(imagePath).exists()) {
            return f;
        }
        try {
            // The limit passed is 1024 × 1024 = 1,048,576, together with the image path.
            if(CompressPredicate.needCompress(1024L * 1024L, imagePath)) {
                f = CompressBuilder.with(cxt)
                        .setTargetDir(getCompressDir())
                        .load(imagePath)
                        .get(imagePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }


    private static String getCompressDir(){
        // Gives "<external storage root>/Luban/image/"; mkdirs returns false when the folder
        // already exists, and the path is returned either way.
        String compressImageDir = Environment.getExternalStorageDirectory() + "/Luban/image/";
        File f = new File(compressImageDir);
        if (f.mkdirs()) {
        }
        return compressImageDir;
    }
}
