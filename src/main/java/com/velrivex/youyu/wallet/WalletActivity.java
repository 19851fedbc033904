/*
 * Shows the wallet screen: the balance, the records of past withdrawals paged as the list is
 * scrolled to its end, and a withdraw button. Every server call runs on an io thread inside a
 * Flowable and is handled on the main thread. loadWallet always chains one first-page loadRecords
 * after the balance call ends, whether it failed or not. The flags canWithdraw and canLoadMore
 * keep a second check or page request from starting while one runs, and hasMore stops paging after
 * an empty page. A successful withdrawal reported through onActivityResult runs loadWallet again.
 */
package com.velrivex.youyu.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.MoneyRecordAdapter;
import com.velrivex.youyu.api.WalletDataManager;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.GetMoneyBean;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.MyToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * My wallet (MeFragment): the balance (WalletDataManager.fetchAllMoney), the withdraw button —
 * balanceJudge, then GetAllMoneyActivity and VerifyActivity (SMS code) — and the withdrawal
 * records (queryMoneyRecords, paged by the "money_start_time" cursor it stores).
 */
@Route(path = "/main/wallet/WalletActivity")
public class WalletActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Request code given to the withdraw page's navigation; onActivityResult reloads only for this
     * code.
     */
    private static final int REQUEST_WITHDRAW = 200;

    private MyToolbar toolbar;
    private TextView balanceText;
    private TextView totalText;
    private TextView withdrawButton;
    private TextView emptyText;
    private ListView recordList;
    private MoneyRecordAdapter adapter;

    /**
     * Last balance loaded by loadWallet, sent as it is to judgeBalance; it keeps its initial value
     * until a balance load succeeds.
     */
    private String balance = "";
    /** True while no withdraw check runs. */
    private boolean canWithdraw = true;
    /**
     * False while a records request runs, so the scroll listener cannot ask for the same page
     * twice.
     */
    private boolean canLoadMore = true;
    /**
     * Cleared when a page comes back empty, so scrolling to the end no longer requests pages; any
     * later non-empty page sets it again.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initViews();
        // Without a network nothing is requested, neither the balance nor the records, since the
        // first page is loaded only after the balance call.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadWallet();
        } else {
            ToastUtil.showNoNetwork(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views and the adapter are dropped here; the Rx callbacks that may still arrive
        // afterwards check these fields for null before using them.
        if (recordList != null) {
            recordList.setAdapter(null);
            recordList = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        toolbar = null;
        balanceText = null;
        totalText = null;
        withdrawButton = null;
        emptyText = null;
    }

    private void initViews() {
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        balanceText = (TextView) findViewById(R.id.tvWalletBalance);
        totalText = (TextView) findViewById(R.id.tvWalletTotal);
        withdrawButton = (TextView) findViewById(R.id.tvWalletWithdraw);
        emptyText = (TextView) findViewById(R.id.tvWalletEmpty);
        recordList = (ListView) findViewById(R.id.lvWalletRecord);
        toolbar.setupToolbar(this, "我的钱包", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().removeActivity(WalletActivity.this);
                finish();
            }
        });
        // The adapter starts with an empty list of its own; loadRecords edits that list through
        // getItems and then notifies.
        adapter = new MoneyRecordAdapter(this);
        adapter.setItems(new ArrayList<GetMoneyBean>());
        recordList.setAdapter(adapter);
        withdrawButton.setOnClickListener(this);
        recordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last row visible, for example position 19 in
                // a list of 20 rows, while no request runs and the last page was not empty.
                if (scrollState == SCROLL_STATE_IDLE && canLoadMore && hasMore
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    loadRecords(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** Balance first, then the first page of records. */
    private void loadWallet() {
        // Credentials are read on the main thread before subscribing; the io thread only sees
        // these captured values.
        final String userId = PreferenceUtils.getString3(this, "userId");
        final String token = PreferenceUtils.getString3(this, "access_token");
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> emitter) throws Exception {
                emitter.onNext(WalletDataManager.fetchAllMoney(userId, token));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] data) throws Exception {
                        // "0" stores and shows the balance, "2001" broadcasts USER_LOGOUT, and any
                        // other code only shows a toast; in all three cases the stream then
                        // completes, and the completion action loads the first record page.
                        if ("0".equals(data[0])) {
                            balance = data[1];
                            if (balanceText != null) {
                                balanceText.setText(balance);
                            }
                        } else if ("2001".equals(data[0])) {
                            sendBroadcast(new Intent("USER_LOGOUT"));
                        } else {
                            ToastUtil.showShort(WalletActivity.this, "获取余额失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtil.showShort(WalletActivity.this, "获取余额失败");
                        // An error ends the stream without completion, so the first record page is
                        // requested here too; the records load exactly once per loadWallet either
                        // way.
                        loadRecords(true);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        loadRecords(true);
                    }
                });
    }

    /** first: the newest records replace the list; else the page after the stored cursor. */
    private void loadRecords(final boolean first) {
        canLoadMore = false;
        final String userId = PreferenceUtils.getString3(this, "userId");
        final String token = PreferenceUtils.getString3(this, "access_token");
        // A first load does not read the stored money_start_time cursor, so pulling the newest
        // records does not depend on how far earlier paging went.
        final String cursor = first ? "" : PreferenceUtils.getString3(this, "money_start_time");
        Flowable.create(new FlowableOnSubscribe<List<GetMoneyBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<GetMoneyBean>> emitter) throws Exception {
                emitter.onNext(WalletDataManager.queryMoneyRecords(userId, token, cursor));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GetMoneyBean>>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void accept(List<GetMoneyBean> records) throws Exception {
                        // The Activity may have been destroyed while the request ran; onDestroy
                        // nulls the adapter, and the result is then dropped.
                        if (adapter == null) {
                            return;
                        }
                        if (first) {
                            // A first load, including the reload after a withdrawal, replaces the
                            // list rather than adding the newest records a second time.
                            adapter.getItems().clear();
                        }
                        adapter.getItems().addAll(records);
                        adapter.notifyDataSetChanged();
                        // Example: pages of 10, 10 and 0 records leave hasMore false after the
                        // third, and the scroll listener stops asking.
                        hasMore = !records.isEmpty();
                        if (emptyText != null) {
                            emptyText.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                        }
                        if (totalText != null) {
                            String total = PreferenceUtils.getString3(WalletActivity.this, "money_all_money");
                            // Reads the total kept in preferences under money_all_money and shows
                            // "0" when nothing is stored there.
                            totalText.setText("累计提现 " + (total.length() > 0 ? total : "0") + "元");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Only the end of the request, by error or by completion, opens the list
                        // to another page request.
                        canLoadMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        canLoadMore = true;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvWalletWithdraw) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.showNoNetwork(this);
            } else if (canWithdraw) {
                checkBalance();
            }
        }
    }

    /** Asks the server what can be withdrawn and at what fee, then opens the withdraw page. */
    private void checkBalance() {
        // Reset only by the error handler or the completion action, so a result handler that
        // returns early still reopens the button.
        canWithdraw = false;
        final String userId = PreferenceUtils.getString3(this, "userId");
        final String token = PreferenceUtils.getString3(this, "access_token");
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> emitter) throws Exception {
                emitter.onNext(WalletDataManager.judgeBalance(userId, token, balance));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] data) throws Exception {
                        // code, rate, phone_num, can_cash, rate_cash, actual_cash
                        if ("0".equals(data[0])) {
                            double canCash = 0;
                            try {
                                // A value that does not parse leaves canCash at 0 and gets the
                                // same nothing-to-withdraw toast as "0.00"; "12.5" goes on to the
                                // withdraw page.
                                canCash = Double.parseDouble(data[3]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (canCash <= 0) {
                                ToastUtil.showShort(WalletActivity.this, "暂无可提现金额");
                                return;
                            }
                            String nickName = "";
                            // The nickname comes from the locally stored profile and stays an
                            // empty string when no row or no name is stored.
                            UserInfoTableBean me = UserInfoRepository.getInstance().loadUserInfo(userId);
                            if (me != null && me.getUserName() != null) {
                                nickName = me.getUserName();
                            }
                            // The amount is passed as the server's string, not as the parsed
                            // double, and the request code routes the result back to
                            // onActivityResult.
                            ARouter.getInstance().build("/main/wallet/GetAllMoneyActivity")
                                    .withString("allMoney", data[3])
                                    .withString("nickName", nickName)
                                    .withString("rate", data[1])
                                    .withString("phoneNum", data[2])
                                    .withString("rate_cash", data[4])
                                    .withString("actual_cash", data[5])
                                    .navigation(WalletActivity.this, REQUEST_WITHDRAW);
                        } else if ("2001".equals(data[0])) {
                            sendBroadcast(new Intent("USER_LOGOUT"));
                        } else {
                            // After this toast the stream still completes, which reopens the
                            // button.
                            ToastUtil.showShort(WalletActivity.this, "暂时无法提现，请稍后再试");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        canWithdraw = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        canWithdraw = true;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GetAllMoneyActivity passes VerifyActivity's success (result 1) on: balance and records
        // are read again.
        if (requestCode == REQUEST_WITHDRAW && resultCode == 1) {
            loadWallet();
        }
    }
}
