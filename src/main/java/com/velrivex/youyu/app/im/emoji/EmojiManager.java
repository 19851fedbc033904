/*
 * Turns an emoji tag matched in message text by getPattern into a drawable. findImagePath looks
 * the tag up by exact name in the first five groups of the express catalog. decode reads the
 * matching asset, and the static map keeps the decoded bitmap under its asset path for all later
 * calls. Nothing ever removes from that map, so each distinct emoji is decoded at most once per
 * process, unless concurrent first calls race. Every call still asks ExpressCatalog for the groups
 * again.
 */
package com.velrivex.youyu.app.im.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velrivex.youyu.app.im.view.express.ExpressCatalog;
import com.velrivex.youyu.app.im.view.express.ExpressImageBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Emoji tags such as "[微笑]" in message text and their pictures: the tag-to-file table is the one
 * ExpressCatalog reads from assets/emoji/emoji.xml (the first five pages are the emoji pages).
 */
public class EmojiManager {

    /**
     * Matches one to ten characters between a bracket pair, none of them a bracket: "[微笑]"
     * matches, "[]" does not, and in "[[ab]]" only the inner "[ab]" matches. A match is only a
     * candidate; loadDrawable returns null for unknown names.
     */
    private static final Pattern pattern = Pattern.compile("\\[[^\\[\\]]{1,10}\\]");

    /** Each emoji picture is decoded once; a drawable is made for each use (callers set its bounds). */
    private static final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();

    public static Pattern getPattern() {
        return pattern;
    }

    /**
     * @return the picture of the emoji tag, or null when the tag is not a known emoji
     */
    public static Drawable loadDrawable(Context context, String tagText) {
        if (context == null || tagText == null) {
            return null;
        }
        // Unknown tags end here without touching the cache, so text like "[note]" costs a catalog
        // scan each time.
        String path = findImagePath(context, tagText);
        if (path == null) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(path);
        // Two threads missing the same path at once may both decode it; the map then keeps
        // whichever put ran last.
        if (bitmap == null) {
            bitmap = decode(context, path);
            // A failed decode is not cached, so the next call for this tag tries the asset again.
            if (bitmap == null) {
                return null;
            }
            bitmaps.put(path, bitmap);
        }
        // A new drawable for every call lets each caller set its own bounds while all of them
        // share the one cached bitmap.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static Bitmap decode(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // decodeStream returns null for data it cannot decode, which loadDrawable passes on as
            // null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String findImagePath(Context context, String tagText) {
        List<List<ExpressImageBean>> groups = ExpressCatalog.loadExpressGroups(context.getApplicationContext());
        // The i < 5 bound limits the search to the emoji pages; a name that appears only in later
        // groups is never found. The first match in group order wins.
        for (int i = 0; i < groups.size() && i < 5; i++) {
            for (ExpressImageBean bean : groups.get(i)) {
                if (tagText.equals(bean.getName())) {
                    return bean.getImagePath();
                }
            }
        }
        return null;
    }
}
