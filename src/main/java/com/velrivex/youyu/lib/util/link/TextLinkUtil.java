/*
 * Turns plain text into a SpannableString whose topic and mention runs carry either a
 * ClickableSpan that reports the matched text or only a colour span. Both public builders create a
 * fresh spannable, run mark once per pattern, then prepare the TextView for clicks through
 * enableClicks. Topics are marked before mentions, and mark skips any match that overlaps an
 * existing span, so that order decides which mark wins.
 */
package com.velrivex.youyu.lib.util.link;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velrivex.youyu.lib.view.MyTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks "@nickname" mentions and "#topic#" tags in a text. With a listener each mark is
 * clickable and reports its own text, marker included ("@tom", "#travel#"); with a null listener
 * the marks are only coloured.
 */
public class TextLinkUtil
{
    private static final int LINK_COLOR = Color.parseColor("#4A6FA5");
    private static final Pattern MENTION = Pattern.compile("@[^@#\\s，。！？：；、,!?:;（）()]+");
    /**
     * A topic needs a closing '#' on the same line: "#travel#" matches, while a lone "#travel"
     * with no second '#' stays unmarked.
     */
    private static final Pattern TOPIC = Pattern.compile("#[^#\\r\\n]+#");

    public interface LinkClickListener
    {
        void onClick(String text);
    }

    /**
     * Mentions and topics.
     */
    public static SpannableString createLinkedText(String text, TextView textView, LinkClickListener listener)
    {
        // Null text becomes an empty spannable, so mark finds nothing and the result is never
        // null.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        mark(spannable, TOPIC, listener);
        mark(spannable, MENTION, listener);
        enableClicks(textView, listener);
        return spannable;
    }

    /**
     * Mentions only.
     */
    public static SpannableString createMentionText(String text, TextView textView, LinkClickListener listener)
    {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        mark(spannable, MENTION, listener);
        enableClicks(textView, listener);
        return spannable;
    }

    private static void mark(SpannableString spannable, Pattern pattern, final LinkClickListener listener)
    {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find())
        {
            int start = matcher.start();
            int end = matcher.end();
            // A mention inside a topic already marked keeps the topic's span.
            if (spannable.getSpans(start, end, ForegroundColorSpan.class).length > 0
                    || spannable.getSpans(start, end, ClickableSpan.class).length > 0)
            {
                continue;
            }
            // The value is captured per match, so each span reports its own text even though all
            // spans share one listener.
            final String value = matcher.group();
            if (listener != null)
            {
                spannable.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        listener.onClick(value);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds)
                    {
                        // Drawing the link colour without an underline here replaces
                        // ClickableSpan's default look.
                        ds.setColor(LINK_COLOR);
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else
            {
                spannable.setSpan(new ForegroundColorSpan(LINK_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void enableClicks(TextView textView, LinkClickListener listener)
    {
        // MyTextView handles span clicks itself and must stay unfocusable inside list rows.
        if (textView != null && listener != null && !(textView instanceof MyTextView))
        {
            // A plain TextView passes clicks to ClickableSpans only when it has a movement method;
            // the transparent highlight hides the background flash on the tapped span.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
    }
}
