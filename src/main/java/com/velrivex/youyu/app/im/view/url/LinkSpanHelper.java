package com.velrivex.youyu.app.im.view.url;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

public class LinkSpanHelper {

    private static LinkSpanHelper instance = null;

    private LinkSpanHelper() {
    }

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * racing threads from both creating one.
     */
    public static LinkSpanHelper getInstance() {
        if (instance == null) {
            synchronized (LinkSpanHelper.class) {
                if (instance == null) {
                    instance = new LinkSpanHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 取消下划线
     */
    public void removeUnderline(TextView tv) {
        CharSequence css = tv.getText();
        if (!(css instanceof Spannable)) {
            return;
        }
        Spannable sp = (Spannable) tv.getText();
        int length = css.length();
        // The span covers 0..length with an inclusive start, so text later inserted at the very
        // start also draws without an underline.
        sp.setSpan(new NoUnderlineSpan(), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * 原始HTTP开始的链接变成自定义可点击的链接，方便修改其点击后的响应事件
     */
    public void linkifyUrls(TextView tv) {
        // Set before the early returns, so the view handles taps on links even when no spans end
        // up replaced.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence css = tv.getText();
        if (!(css instanceof Spannable)) {
            return;
        }
        int length = css.length();

        Spannable sp = (Spannable) tv.getText();
        URLSpan[] old = sp.getSpans(0, length, URLSpan.class);
        // With no URLSpan present there is nothing to replace, so the text is left as it is.
        if (old.length == 0) {
            return;
        }

        // Offsets are read from sp, which holds the same characters as the copy, so each new span
        // covers exactly its old link's range.
        SpannableStringBuilder ssb = new SpannableStringBuilder(css);
        for (URLSpan span : old) {
            String url = span.getURL();
            if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                ssb.setSpan(
                        new UrlClickableSpan(url),
                        sp.getSpanStart(span),
                        sp.getSpanEnd(span),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(ssb);
    }
}
