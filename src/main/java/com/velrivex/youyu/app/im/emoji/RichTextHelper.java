/*
 * Turns text into a SpannableString in which each emoji token matched by EmojiManager's pattern is
 * drawn as a scaled image, then sets it on a TextView. show uses a fixed scale of 0.6 and
 * showWithScale takes any scale; both go through buildSpannable, which asks loadEmojiDrawable for
 * one image per match.
 */
package com.velrivex.youyu.app.im.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextHelper {

    private static Pattern emojiPattern = Pattern.compile("<a.*?>.*?</a>");

    /**
     * At 0.6, an emoji with an intrinsic size of 40x40 is drawn at 24x24.
     */
    public static void show(Context context, View textView, String content, int resourceId) {
        showWithScale(context, textView, content, resourceId, 0.6f);
    }

    /**
     * A view that is neither type keeps its text, and no error is raised.
     */
    private static void applyText(View view, SpannableString spannableString) {
        if (view instanceof TextView) {
            ((TextView) view).setText(spannableString);
        } else if (view instanceof EditText) {
            ((EditText) view).setText(spannableString);
        }
    }

    public static void showWithScale(Context context, View view, String content, int resourceId, float scale) {
        SpannableString spannableString = buildSpannable(context, content, scale, resourceId);
        applyText(view, spannableString);
    }

    private static SpannableString buildSpannable(final Context context, String text, final float scale, int resourceId) {
        // Null or empty input becomes "", giving an empty spannable with no spans.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        SpannableString spannableString = new SpannableString(text);
        Pattern regex = EmojiManager.getPattern();
        Matcher matcher = regex.matcher(text);
        Drawable drawable = null;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String emojiText = text.substring(start, end);
            // Tokens for which no drawable loads stay as plain text.
            drawable = loadEmojiDrawable(context, emojiText, scale);
            if (drawable != null) {
                // resourceId goes to ImageSpan as its vertical alignment; the exclusive flag keeps
                // text typed at either edge out of the image span.
                spannableString.setSpan(new ImageSpan(drawable, resourceId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private static Drawable loadEmojiDrawable(Context context, String emojiText, float scale) {
        Drawable drawable = EmojiManager.loadDrawable(context, emojiText);
        if (drawable != null) {
            // ImageSpan sizes and draws the image by these bounds; the casts truncate, so 33 x 0.6
            // = 19.8 gives 19 pixels.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
        }
        return drawable;
    }
}
