/*
 * Lets the user pick one of four share options and hands the pick back to the calling screen. Each
 * of the four rows sends its clicks to onClick, which moves the check mark to that row and sets
 * selectedType from 0 to 3. The toolbar's save menu returns selectedType as the "type" extra under
 * result code 1, while back closes the screen with no result. The pick survives recreation through
 * saved state under "type" and is replayed after the views exist. For that reason initViews must
 * run before bindListeners and before the replay.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.view.BaseToolBar;

@Route(path = "/publishImage/ShareTypeActivity")
public class ShareTypeActivity extends PublishBaseActivity implements View.OnClickListener {
    private RelativeLayout option1Layout;
    private RelativeLayout option2Layout;
    private RelativeLayout option3Layout;
    private RelativeLayout option4Layout;
    //是否选中标志
    private ImageView option1Check;
    private ImageView option2Check;
    private ImageView option3Check;
    private ImageView option4Check;
    //选中的分享类型
    private int selectedType=0;
    private BaseToolBar toolBar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved value is read before the layout exists; its check mark can only be drawn
        // further down, once the views have been found.
        if (savedInstanceState!=null){
            selectedType=savedInstanceState.getInt("type");
        }
        setContentView(R.layout.activity_share_type);
        initToolBar();
        initViews();
        bindListeners();
        if (savedInstanceState!=null){
            // Replays the saved pick through the normal click path, which redraws the check marks
            // and re-sets selectedType; for example, a saved 2 picks option3Layout, marks image3
            // and sets selectedType to 2 again.
            onClick(new View[]{option1Layout,option2Layout,option3Layout,option4Layout}[selectedType]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type",selectedType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearViews();
    }

    /**
     * 清理资源
     */
    private void clearViews(){
        option1Layout=null;
        option2Layout=null;
        option3Layout=null;
        option1Check=null;
        option2Check=null;
        option3Check=null;
        option4Check=null;
        toolBar=null;
    }

    /**
     * ToolBar
     */
    private void initToolBar(){
        toolBar = (BaseToolBar) findViewById(R.id.baseToolBar);
        toolBar.setMenuVisible(false);
        toolBar.setMenuViewVisible(true);
        toolBar.setTitleText("选择分享内容");
        toolBar.setMenuText("保存","ff3d55");
        toolBar.setOnClickViewListener(new BaseToolBar.ToolBarClickListener() {
            @Override
            public void onBackClick() {
                // No setResult call is made here, so the caller receives a cancelled result and no
                // "type" extra.
                PublishActivityStack.removeActivity(ShareTypeActivity.this);
                finish();
            }

            @Override
            public void onMenuClick() {
                Intent intent=new Intent();
                intent.putExtra("type",selectedType);
                // The result code is 1 rather than RESULT_OK, so the caller has to test for 1 to
                // read the "type" extra.
                setResult(1,intent);
                PublishActivityStack.removeActivity(ShareTypeActivity.this);
                finish();
            }
        });
    }

    /**
     * 初始化views
     */
    private void initViews() {
        option1Layout= (RelativeLayout) findViewById(R.id.relativeLayout1);
        option2Layout= (RelativeLayout) findViewById(R.id.relativeLayout2);
        option3Layout= (RelativeLayout) findViewById(R.id.relativeLayout3);
        option4Layout= (RelativeLayout) findViewById(R.id.relativeLayout4);
        option1Check= (ImageView) findViewById(R.id.image1);
        option2Check= (ImageView) findViewById(R.id.image2);
        option3Check= (ImageView) findViewById(R.id.image3);
        option4Check= (ImageView) findViewById(R.id.image4);
    }

    /**
     * 绑定点击事件
     */
    private void bindListeners() {
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks exactly one icon and unchecks the other three, so at most one row
        // ever looks selected; a view with any other id changes nothing.
        if (v.getId()==R.id.relativeLayout1){
            option1Check.setImageResource(R.mipmap.publish_select_have);
            option2Check.setImageResource(R.mipmap.publish_select_no_have);
            option3Check.setImageResource(R.mipmap.publish_select_no_have);
            option4Check.setImageResource(R.mipmap.publish_select_no_have);
            selectedType=0;
        }else if(v.getId()==R.id.relativeLayout2){
            option1Check.setImageResource(R.mipmap.publish_select_no_have);
            option2Check.setImageResource(R.mipmap.publish_select_have);
            option3Check.setImageResource(R.mipmap.publish_select_no_have);
            option4Check.setImageResource(R.mipmap.publish_select_no_have);
            selectedType=1;
        }else if(v.getId()==R.id.relativeLayout3){
            option1Check.setImageResource(R.mipmap.publish_select_no_have);
            option2Check.setImageResource(R.mipmap.publish_select_no_have);
            option3Check.setImageResource(R.mipmap.publish_select_have);
            option4Check.setImageResource(R.mipmap.publish_select_no_have);
            selectedType=2;
        }else if(v.getId()==R.id.relativeLayout4){
            option1Check.setImageResource(R.mipmap.publish_select_no_have);
            option2Check.setImageResource(R.mipmap.publish_select_no_have);
            option3Check.setImageResource(R.mipmap.publish_select_no_have);
            option4Check.setImageResource(R.mipmap.publish_select_have);
            selectedType=3;
        }
    }
}
