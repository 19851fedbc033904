package com.velrivex.youyu.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Master certification and its guide: the page is the "url" extra, shown like any in-app web page.
 */
@Route(path = "/main/MasterCertifiedActivity")
public class MasterCertifiedActivity extends ShowWebViewActivity {
}
