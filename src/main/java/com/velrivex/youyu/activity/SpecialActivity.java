package com.velrivex.youyu.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * A gathering-place note (专题): its page is the "url" extra, shown like any in-app web page.
 */
@Route(path = "/main/SpecialActivity")
public class SpecialActivity extends ShowWebViewActivity {
}
