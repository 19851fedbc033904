/*
 * A clickable span that keeps the URL it was built with and, when tapped, asks ARouter to open the
 * route /main/ShowWebViewActivity with that url and a type of 0.
 */
package com.velrivex.youyu.app.im.view.url;

import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

public class UrlClickableSpan extends ClickableSpan {

    private String url;

    public UrlClickableSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        ARouter.getInstance().build("/main/ShowWebViewActivity")
                .withString("url",url)
                .withInt("type", 0)
                .navigation();
    }
}
