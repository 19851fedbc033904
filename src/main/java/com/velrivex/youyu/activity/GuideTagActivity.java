/*
 * Guide screen that inflates the tag layout and binds its sixteen text views to fields. This class
 * attaches no listeners or data to them, so the screen shows what the layout itself defines.
 */
package com.velrivex.youyu.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;

@Route(path = "/main/GuideTagActivity")
public class GuideTagActivity extends MainBaseActivity {
    TextView jumpText;
    TextView selectMoreText;
    TextView likeText;
    TextView oneText;
    TextView twoText;
    TextView threeText;
    TextView fourText;
    TextView fiveText;
    TextView sixText;
    TextView sevenText;
    TextView eightText;
    TextView nineText;
    TextView tenText;
    TextView elevenText;
    TextView twelveText;
    TextView selectText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_tag);
        bindViews();
    }

    /**
     * Each field is looked up by its layout id once, right after setContentView; calling this
     * before the layout is set would give null for every view.
     */
    private void bindViews() {
        jumpText = (TextView) findViewById(R.id.tv_tag_jump);
        selectMoreText = (TextView) findViewById(R.id.tv_tag_select_more);
        likeText = (TextView) findViewById(R.id.tv_tag_like);
        oneText = (TextView) findViewById(R.id.tv_tag_one);
        twoText = (TextView) findViewById(R.id.tv_tag_two);
        threeText = (TextView) findViewById(R.id.tv_tag_three);
        fourText = (TextView) findViewById(R.id.tv_tag_four);
        fiveText = (TextView) findViewById(R.id.tv_tag_five);
        sixText = (TextView) findViewById(R.id.tv_tag_six);
        sevenText = (TextView) findViewById(R.id.tv_tag_seven);
        eightText = (TextView) findViewById(R.id.tv_tag_eight);
        nineText = (TextView) findViewById(R.id.tv_tag_nine);
        tenText = (TextView) findViewById(R.id.tv_tag_ten);
        elevenText = (TextView) findViewById(R.id.tv_tag_eleven);
        twelveText = (TextView) findViewById(R.id.tv_tag_twelve);
        selectText = (TextView) findViewById(R.id.tv_tag_select);
    }
}
