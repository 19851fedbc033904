/*
 * Routed guide screen that only inflates its topic layout on top of MainBaseActivity, with no
 * further setup.
 */
package com.velrivex.youyu.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;

@Route(path = "/main/GuideTopicActivity")
public class GuideTopicActivity extends MainBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_topic);
    }
}
