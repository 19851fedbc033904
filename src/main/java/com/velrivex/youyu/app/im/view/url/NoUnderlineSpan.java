/*
 * An UnderlineSpan whose drawing step switches underlining off, so text it covers, links included,
 * draws without an underline.
 */
package com.velrivex.youyu.app.im.view.url;

import android.annotation.SuppressLint;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 链接文本去下划线
 */
@SuppressLint("ParcelCreator")
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
