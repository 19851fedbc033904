/*
 * Shows one web address inside the app. onCreate picks the address from saved state or the
 * launching intent, and initViews wires the toolbar, the WebView settings and two clients. While
 * pages load, those clients drive the progress bar and the toolbar title. The address survives
 * recreation through onSaveInstanceState, and onDestroy detaches the clients before destroying the
 * WebView.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.view.MyToolbar;

/**
 * In-app web page: opens the "url" extra in a WebView (rules, help, points mall, banners, links
 * from chats). The page's own title becomes the toolbar title; back steps through the page
 * history before the screen closes.
 */
@Route(path = "/main/ShowWebViewActivity")
public class ShowWebViewActivity extends MainBaseActivity {

    private MyToolbar toolbar;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * The address loaded first. It is the value saved for recreation, not the page the user has
     * since navigated to.
     */
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_view);
        // Saved state wins over the intent, so a recreated screen reopens the same address. A null
        // or empty address leaves the WebView blank.
        url = savedInstanceState != null ? savedInstanceState.getString("url") : getIntent().getStringExtra("url");
        initViews();
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.webProgress);
        webView = (WebView) findViewById(R.id.webView);
        toolbar.setupToolbar(this, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar also drops the screen from ActivityStack before
                // finishing.
                ActivityStack.getInstance().removeActivity(ShowWebViewActivity.this);
                finish();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode lay the page out at its own width and then zoom out so
        // it fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Web links stay in this page; other schemes are handed to the system's apps.
                if (link.startsWith("http") || link.startsWith("file")) {
                    // Returning false lets the WebView load the link itself. startsWith("http")
                    // also matches https links.
                    return false;
                }
                try {
                    // Any other scheme, such as mailto: or tel:, goes to whatever app handles it.
                    // If none does, the exception is only logged and the link is still reported as
                    // handled, so the page stays where it is.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    // newProgress runs from 0 to 100, which is the bar's default range.
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (toolbar != null && title != null) {
                    // A null title keeps whatever the toolbar already shows, which starts out
                    // empty.
                    toolbar.setTitle(title);
                }
            }
        });
    }

    /** Back steps through the page's history first; the screen stays in ActivityStack meanwhile. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            // The clients are detached before destroy so no late load callback reaches the
            // progress bar or toolbar after they are nulled below.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        toolbar = null;
        progressBar = null;
    }
}
