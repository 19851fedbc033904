package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Stand-in for the NetEase IM SDK's image attachment: the file plus its pixel size, read from the
 * file when the message is built (0 when it can't be decoded).
 */
public class ImageAttachment extends FileAttachment {

    private int width;
    private int height;

    public ImageAttachment(File file) {
        super(file);
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
