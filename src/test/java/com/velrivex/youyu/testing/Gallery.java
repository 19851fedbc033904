/*
 * Serves an in-memory SQLite database as the media provider, with one table for images and one for
 * videos, and writes a real file into DCIM for each row. install() registers it under
 * MediaStore.AUTHORITY. photo() and video() then create a file, build its MediaStore row and
 * insert the row through the application's ContentResolver, which routes back to insert() here.
 * Queries from the app reach query(), which picks the table from the URI and lets SQLite filter
 * and sort.
 */
package com.velrivex.youyu.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The device's media store ("media" provider): pictures and videos on external storage, each a
 * row of MediaStore columns that the provider filters and sorts as a device's would (SQLite).
 */
public class Gallery extends ContentProvider {
    /**
     * Created in onCreate and lost with the provider, so each install() starts empty.
     */
    private SQLiteDatabase db;

    /** Registers an empty media store for this test. */
    public static Gallery install() {
        return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this provider.
        db = SQLiteDatabase.create(null);
        // The column names match MediaStore's, so the app's projections, selections and sort
        // orders work unchanged. Only the video table has duration.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
                + " date_modified INTEGER, _size INTEGER, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
                + " date_modified INTEGER, _size INTEGER, width INTEGER, height INTEGER, duration INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1).equals("video") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // An item URI has four segments (volume, type, media, id), so more than three means a
        // single row. Its id condition is ANDed onto any selection the caller gave.
        if (uri.getPathSegments().size() > 3) {
            // content://media/<volume>/images/media/<id>: that one row
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row's id is appended to the URI it was inserted at. This gives the item URI that
        // query() recognises by its extra segment.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Takes a w x h photo of one colour into DCIM/&lt;folder&gt;/&lt;name&gt; (.png or .jpg), modified at that second. */
    public String photo(String folder, String name, long modified, int w, int h, int color) throws IOException {
        // The bitmap is filled with one colour and saved at quality 90, which PNG ignores. The row
        // is built after the file is written, so its size is the file's real length.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = file(folder, name);
        boolean png = name.endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = row(file, png ? "image/png" : "image/jpeg", modified, w, h);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    /** A photo of 640 x 480 in a colour of its own. */
    public String photo(String folder, String name, long modified) throws IOException {
        // The red channel follows the timestamp, so photos with nearby times differ in colour. The
        // cast applies to modified before the multiply: modified 3 gives 3*40 = 120, and 120 % 256
        // = 120.
        return photo(folder, name, modified, 640, 480, Color.rgb((int) modified * 40 % 256, 120, 200));
    }

    /** A video file of that length (ms) and size (bytes) in DCIM/&lt;folder&gt;/&lt;name&gt;. */
    public String video(String folder, String name, long modified, long durationMs, long bytes) throws IOException {
        File file = file(folder, name);
        // setLength makes a file of exactly that many bytes without writing any data, so the row's
        // size matches the file.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        // Every video row gets 720 x 1280, whatever the file holds.
        ContentValues row = row(file, "video/mp4", modified, 720, 1280);
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    private static File file(String folder, String name) {
        // Folders are created under DCIM as needed. mkdirs leaves an existing folder as it is.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    private static ContentValues row(File file, String mime, long modified, int w, int h) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Stored as given. MediaStore counts DATE_MODIFIED in seconds.
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.WIDTH, w);
        row.put(MediaStore.MediaColumns.HEIGHT, h);
        return row;
    }
}
