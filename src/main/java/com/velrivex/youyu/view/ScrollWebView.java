/*
 * A WebView that, on every scroll change, reports to an optional listener whether the page is at
 * its bottom, at its top or in between. The same four scroll values are passed to each callback.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    public OnScrollChangeListener scrollListener;

    /**
     * The rendered page height is contentHeight times scale, and the bottom is reached when it
     * lies within 1 px of height plus scrollY. For example, 1000 × 2.0 = 2000 and 800 + 1200 =
     * 2000, which counts as the bottom. The bottom is checked first, so a page that exactly fits
     * the view reports bottom even at scrollY 0.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener == null) {
            return;
        }

        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
            scrollListener.onScrollToBottom(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            scrollListener.onScrollToTop(l, t, oldl, oldt);
        } else {
            scrollListener.onScrolling(l, t, oldl, oldt);
        }
    }


    public interface OnScrollChangeListener {
        /**
         * 滚动中
         */
        void onScrolling(int l, int t, int oldl, int oldt);

        /**
         * 滚动到顶端
         */
        void onScrollToTop(int l, int t, int oldl, int oldt);

        /**
         * 滚动到底部
         */
        void onScrollToBottom(int l, int t, int oldl, int oldt);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }


}
