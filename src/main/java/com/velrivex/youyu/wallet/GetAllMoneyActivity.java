/*
 * Shows a withdrawal summary passed in through the intent and starts verification. onCreate reads
 * the extras, then sets up the toolbar, views and data in that order, since initData writes to
 * views that initViews looks up. Tapping the confirm label opens VerifyActivity with request code
 * 100 when both the actual amount and the rate are non-empty. When that screen returns result 1,
 * this activity also sets result 1 and finishes.
 */
package com.velrivex.youyu.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.view.StatusBarHelper;

@Route(path = "/main/wallet/GetAllMoneyActivity")
public class GetAllMoneyActivity extends MainBaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private TextView allMoneyText;
    private TextView realMoneyText;
    private TextView feeText;
    private TextView countText;
    private TextView txButton;

    private String nickName;
    private String allMoney;
    /**
     * onCreate overwrites these defaults with getStringExtra, which returns null for a missing
     * extra, so each of these fields may be null afterwards.
     */
    private String realMoney = "";
    private String rate = "";
    private String phoneNum = "";
    private String rateCash = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_all_money);

        StatusBarHelper.setStatusBar(this);

        allMoney = getIntent().getStringExtra("allMoney");
        nickName = getIntent().getStringExtra("nickName");
        rate = getIntent().getStringExtra("rate");
        phoneNum = getIntent().getStringExtra("phoneNum");
        // The fee shown comes from "rate_cash" and the net amount from "actual_cash"; neither
        // value is computed here.
        rateCash = getIntent().getStringExtra("rate_cash");
        realMoney = getIntent().getStringExtra("actual_cash");

        initToolbar();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    /**
     * Runs after super.onDestroy. updateFeeText checks its views for null, so it still works after
     * this.
     */
    private void releaseViews() {
        allMoneyText = null;
        realMoneyText = null;
        feeText = null;
        countText = null;
        txButton = null;
        toolbar = null;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("提现");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is removed from ActivityStack before it finishes, the same order
                // used when verification succeeds.
                ActivityStack.getInstance().removeActivity(GetAllMoneyActivity.this);
                finish();
            }
        });
    }

    private void initViews() {
        allMoneyText = (TextView) findViewById(R.id.showAllNum);
        realMoneyText = (TextView) findViewById(R.id.realNum);
        feeText = (TextView) findViewById(R.id.sxfTextView);
        countText = (TextView) findViewById(R.id.showCount);
        txButton = (TextView) findViewById(R.id.txTextView);
    }

    private void initData() {
        txButton.setOnClickListener(this);
        allMoneyText.setText(allMoney);
        countText.setText(nickName);
        updateFeeText();
    }

    private void updateFeeText() {
        if (realMoneyText != null) {
            realMoneyText.setText(realMoney);
        }
        if (feeText != null) {
            feeText.setText("手续费 -" + rateCash);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txTextView:
                // Requires a non-null, non-empty realMoney and rate. Otherwise the tap does
                // nothing and no message is shown.
                if (realMoney != null
                        && realMoney.length() > 0
                        && rate != null
                        && rate.length() > 0) {
                    ARouter.getInstance().build("/main/wallet/VerifyActivity")
                            .withString("phoneNum", phoneNum)
                            .withString("allMoney", allMoney)
                            .withString("realMoney", realMoney)
                            .withString("rate", rate)
                            .navigation(this, 100);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1, which VerifyActivity sets after a successful withdrawal, closes this
        // screen. Any other result leaves it open.
        if (requestCode == 100 && resultCode == 1) {
            setResult(1, new Intent());
            ActivityStack.getInstance().removeActivity(this);
            finish();
        }
    }
}
