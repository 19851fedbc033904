/*
 * Shows the signed-in user's blacklist, lets a long press remove an entry on the server, and opens
 * a user's home page on a tap. onCreate reads the user id and token from preferences, builds the
 * list and toolbar, then fetches the list. Each network call runs on the IO scheduler and hands a
 * result code to a switch on the main thread. The fetch and remove requests both write the shared
 * fields responseJson and resultCode, which their success handlers read. A receiver for the
 * "black_list_changed" broadcast either reloads the list or drops one user locally; it is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.BaseActivity;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.adapter.BlackListAdapter;
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.app.setinfo.model.BlackListModel;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单列表界面
 */
public class BlackListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

    // 黑名单列表
    private ListView blackListView;

    private Toolbar toolbar;

    // 用户id
    private String userId;

    // 用户token
    private String token;

    // 黑名单中用户id
    private String blackId;

    // 黑名单列表为空
    private LinearLayout emptyView;

    // 服务器返回Json
    private JSONObject responseJson;

    // 服务器返回状态码
    private String resultCode;

    // 当前选中的黑名单列表项
    private BlackListModel currentItem;

    // 黑名单中用户数据列表
    private List<BlackListModel> itemList;

    /**
     * Holds the rows that the remove handler and the receiver iterate and prune; it receives
     * itemList through setBlackList after each fetch that parsed at least one row.
     */
    private BlackListAdapter adapter;

    // 黑名单列表改变广播接收器
    private BlackListReceiver blackListReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values are partly overwritten: loadUserInfo below always reassigns token, and
        // reassigns userId when the stored user info yields a bean.
        if (savedInstanceState != null){
            userId = savedInstanceState.getString("userId");
            token = savedInstanceState.getString("token");
            blackId = savedInstanceState.getString("blackId");
            resultCode = savedInstanceState.getString("code");
        }
        setContentView(R.layout.activity_black_list);
        StatusBarHelper.setStatusBar(this);
        // itemList and the receiver must exist before the registration and the fetch that use
        // them.
        itemList = new ArrayList<>();
        blackListReceiver = new BlackListReceiver();
        // Registered before the first fetch, so a change broadcast that arrives while the list
        // loads already reaches this screen.
        registerBlackListReceiver();
        // loadUserInfo has to run before loadBlackList, because the request sends userId and
        // token.
        loadUserInfo();
        initListView();
        initToolbar();
        loadBlackList();
        // setItemClickListener dereferences blackListView, so it must come after initListView.
        setItemClickListener();
    }

    /**
     * Saves the request parameters and the last result code under the keys onCreate reads back;
     * the rows are not saved and are fetched again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putString("token", token);
        outState.putString("code", resultCode);
        outState.putString("blackId", blackId);
    }

    private void initListView() {
        emptyView = (LinearLayout) findViewById(R.id.layout_empty);
        blackListView = (ListView) findViewById(R.id.list_black);
        adapter = new BlackListAdapter(this);
        blackListView.setAdapter(adapter);
        // Long presses go to onItemLongClick in this class; plain taps are wired separately in
        // setItemClickListener.
        blackListView.setOnItemLongClickListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("黑名单");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 左上角导航按钮点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops this activity from ActivityStack, then finishes it, as the other screens
                // do.
                ActivityStack.remove(BlackListActivity.this);
                BlackListActivity.this.finish();
            }

        });

    }

    /**
     * 加载黑名单列表
     */
    private void loadBlackList() {
        // Without network only a toast appears, and the list keeps whatever it showed before.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // 子线程请求，主线程处理结果
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    // The literal "-100" is passed through as the code without parsing; any other
                    // reply is parsed as JSON.
                    String responseValue = UserApi.showBlackList("获取黑名单", userId, token);
                    // A missing "code" key throws here. responseJson is a field shared with the
                    // remove request, and the success branch reads the data from it.
                    if ("-100".equals(responseValue)) {
                        resultCode = responseValue;
                    } else {
                        responseJson = new JSONObject(responseValue);
                        resultCode = responseJson.getString("code");
                    }
                    // A JSON error above goes to the error consumer instead of onNext, and that
                    // consumer only prints it.
                    e.onNext(resultCode);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            String result = (String) o;
                            // Each code shows a toast, except that "0" fills the list; only "0", a
                            // parse failure inside "0", and "-1" change which of the list and the
                            // empty view is visible.
                            switch (result) {
                                case "0":
                                    try {
                                        if (emptyView != null) {
                                            emptyView.setVisibility(View.INVISIBLE);
                                        }

                                        if (blackListView != null) {
                                            blackListView.setVisibility(View.VISIBLE);
                                        }

                                        // Expected shape: data.black_list is an array of objects
                                        // with nickname, id, img_name and an optional type.
                                        JSONObject data = responseJson.getJSONObject("data");
                                        JSONArray blackArr = data.getJSONArray("black_list");
                                        int blackLength = blackArr.length();
                                        // 重新加载时先清空旧数据，避免重复
                                        if (itemList != null) {
                                            itemList.clear();
                                        }
                                        // An empty array hides the list and shows emptyView;
                                        // setBlackList is called only when at least one row was
                                        // parsed.
                                        if (blackLength > 0) {
                                            for (int i = 0; i < blackLength; i++) {
                                                JSONObject blackObject = blackArr.getJSONObject(i);
                                                // currentItem is reused here as the row being built,
                                                // so after a fetch it points at the last parsed row,
                                                // not at a long-pressed one.
                                                currentItem = new BlackListModel();
                                                currentItem.setName(blackObject.getString("nickname"));
                                                currentItem.setUserId(blackObject.getString("id"));
                                                // A null or missing type falls back to 0; getInt
                                                // would throw on a JSON null.
                                                if (!blackObject.isNull("type")){
                                                    currentItem.setType(blackObject.getInt("type"));
                                                } else {
                                                    currentItem.setType(0);
                                                }
                                                currentItem.setHeadImage(blackObject.getString("img_name"));
                                                if (itemList != null) {
                                                    itemList.add(currentItem);
                                                }
                                            }

                                            if (adapter != null && itemList != null) {
                                                adapter.setBlackList(itemList);
                                                adapter.notifyDataSetChanged();
                                            }

                                        } else {
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                            if (emptyView != null) {
                                                emptyView.setVisibility(View.VISIBLE);
                                            }

                                            if (blackListView != null) {
                                                blackListView.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A parse error, such as a missing nickname or img_name
                                        // key, hides the list and shows the empty view instead of
                                        // the rows parsed so far.
                                        e.printStackTrace();
                                        if (emptyView != null) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }

                                        if (blackListView != null) {
                                            blackListView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    break;
                                // Codes 1013, 1008, 1001, -100 and 2000 each show a fixed toast
                                // and leave visibility as it was; any code not listed falls to the
                                // default toast.
                                case "1013":
                                    ToastUtil.showShort(BlackListActivity.this, "用户被封停");
                                    break;
                                case "1008":
                                    ToastUtil.showShort(BlackListActivity.this, "用户不存在");
                                    break;
                                case "1001":
                                    ToastUtil.showShort(BlackListActivity.this, "用户id为空");
                                    break;
                                case "-1":
                                    ToastUtil.showShort(BlackListActivity.this, "获取黑名单列表失败");
                                    if (emptyView != null) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }

                                    if (blackListView != null) {
                                        blackListView.setVisibility(View.INVISIBLE);
                                    }
                                    break;
                                case "-100":
                                    ToastUtil.showShort(BlackListActivity.this, "服务器错误");
                                    break;
                                case "2000":
                                    ToastUtil.showShort(BlackListActivity.this, "获取黑名单失败");
                                    break;
                                default:
                                    ToastUtil.showShort(BlackListActivity.this, "获取黑名单失败");
                                    break;
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Errors are only logged here; no toast or view change follows.
                            Throwable throwable = (Throwable) o;
                            throwable.printStackTrace();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    });
        } else {
            // Only a toast; neither the empty view nor the list view changes.
            ToastUtil.showNoNetwork(this);
        }
    }

    /**
     * Reads the cached user JSON and the access token from preferences; if the JSON is absent or
     * yields no bean, userId keeps its previous value, which may be the restored one or null.
     */
    private void loadUserInfo() {
        String user_info = PreferenceUtils.getString3(this, "user_info");
        token = PreferenceUtils.getString3(this, "access_token");
        if (user_info != null) {
            UserInfoTableBean userInfoTableBean = (UserInfoTableBean) JsonUtil.fromJson(user_info, UserInfoTableBean.class);
            if (userInfoTableBean != null) {
                userId = userInfoTableBean.getUserId();
            }
        }
    }

    /**
     * 黑名单列表项长按监听
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The pressed row becomes currentItem and its id becomes blackId; the remove button sends
        // blackId and later matches rows by currentItem's id.
        if (adapter != null) {
            currentItem = adapter.getUser(position);
            blackId = currentItem.getUserId();
        }

        // Declared final so the negative button and the remove handler can dismiss it from their
        // anonymous classes.
        final MaterialDialog dialog = new MaterialDialog(BlackListActivity.this);
        dialog.setTitle("提示")
                .setCancelable(true)
                .setMessage("移出黑名单")
                .setPositiveButton("移出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network the dialog stays open, so the user can try again after
                        // reconnecting.
                        if (NetworkUtils.isNetworkAvailable(BlackListActivity.this)) {
                            Flowable.create(new FlowableOnSubscribe<String>() {
                                @Override
                                public void subscribe(FlowableEmitter<String> e) throws Exception {
                                    // The remove reply follows the same rule as the fetch: "-100"
                                    // passes through, and anything else must be JSON with a code
                                    // key.
                                    String responseValue = UserApi.removeBlackList("移出黑名单", userId, token, blackId);
                                    if ("-100".equals(responseValue)) {
                                        resultCode = responseValue;
                                    } else {
                                        responseJson = new JSONObject(responseValue);
                                        resultCode = responseJson.getString("code");
                                    }
                                    e.onNext(resultCode);
                                    e.onComplete();
                                }
                            }, BackpressureStrategy.BUFFER)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            String result = (String) o;
                                            switch (result) {
                                                // On success, the row whose id equals currentItem's
                                                // id is removed from the adapter's list; the break
                                                // stops at the first match, so one row is removed
                                                // even if ids repeat.
                                                case "0":
                                                    if (adapter != null) {
                                                        List<BlackListModel> userList = adapter.getBlackList();
                                                        if (userList != null && userList.size() > 0) {
                                                            Iterator<BlackListModel> it = userList.iterator();
                                                            while (it.hasNext()) {
                                                                BlackListModel blackListModel = it.next();
                                                                if (currentItem != null) {
                                                                    if (blackListModel.getUserId().equals(currentItem.getUserId())) {
                                                                        it.remove();
                                                                        adapter.notifyDataSetChanged();
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            // emptyView is updated only when the list held rows
                                                            // before this removal; blackListView stays visible
                                                            // either way.
                                                            if (adapter.isEmpty()) {
                                                                if (emptyView != null) {
                                                                    emptyView.setVisibility(View.VISIBLE);
                                                                }
                                                            } else {
                                                                if (emptyView != null) {
                                                                    emptyView.setVisibility(View.INVISIBLE);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    break;
                                                // Every failure code only shows a toast and leaves
                                                // the row in place.
                                                case "-1":
                                                    ToastUtil.showShort(BlackListActivity.this, "移出黑名单失败");
                                                    break;
                                                case "1008":
                                                    ToastUtil.showShort(BlackListActivity.this, "用户不存在");
                                                    break;
                                                case "1001":
                                                    ToastUtil.showShort(BlackListActivity.this, "用户id或者user_id为空");
                                                    break;
                                                case "1022":
                                                    ToastUtil.showShort(BlackListActivity.this, "用户不在黑名单列表中");
                                                    break;
                                                case "-100":
                                                    ToastUtil.showShort(BlackListActivity.this, "服务器错误");
                                                    break;
                                                case "2000":
                                                    ToastUtil.showShort(BlackListActivity.this, "获取黑名单失败");
                                                    break;
                                                case "2001":
                                                    ToastUtil.showShort(BlackListActivity.this, "获取黑名单失败");
                                                    break;
                                                default:
                                                    ToastUtil.showShort(BlackListActivity.this, "移出黑名单失败");
                                                    break;
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        // This subscribe call has no completion action; errors,
                                        // including a reply without a code key, are only printed.
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            throwable.printStackTrace();
                                        }
                                    });

                            // The dialog closes right after the request starts, before any reply
                            // arrives; failures surface only as toasts.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            ToastUtil.showNoNetwork(BlackListActivity.this);
                        }

                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
        // Returning true consumes the long press, so the item click listener does not also fire
        // for it.
        return true;
    }

    private void setItemClickListener() {
        blackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the user's home page through ARouter with the row's id as otherId;
                // blackId is overwritten here as well.
                if (adapter != null) {
                    BlackListModel blackListModel = adapter.getUser(position);
                    blackId = blackListModel.getUserId();
                    ARouter.getInstance().build("/main/UserHomeActivity")
                            .withString("otherId",blackId)
                            .navigation();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the views are released, so no broadcast reaches the
        // handlers after their views are nulled.
        unregisterBlackListReceiver();
        releaseViews();
    }

    private void releaseViews() {
        if (blackListView != null) {
            blackListView.setAdapter(null);
            blackListView = null;
        }
        toolbar = null;
        emptyView = null;
        responseJson = null;
        currentItem = null;
        itemList = null;
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    /**
     * Registered with AppUtil.BROADCAST_PERMISSION, so only senders holding that permission reach
     * the receiver; the null handler argument makes onReceive run on the main thread.
     */
    private void registerBlackListReceiver() {
        if (blackListReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("black_list_changed");
            registerReceiver(blackListReceiver, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Nulling the field after unregistering makes a second call skip unregisterReceiver, which
     * throws for a receiver that is no longer registered.
     */
    private void unregisterBlackListReceiver() {
        if (blackListReceiver != null) {
            unregisterReceiver(blackListReceiver);
            blackListReceiver = null;
        }
    }

    /**
     * Reacts to "black_list_changed": flag 0 fetches the whole list again from the server, flag 1
     * removes the row whose id equals the userId extra, and a missing or other flag does nothing.
     */
    private class BlackListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the adapter and views can be changed here directly.
            String action = intent.getAction();
            if ("black_list_changed".equals(action)) {
                int typeId = intent.getIntExtra("flag", -1);
                String otherId = intent.getStringExtra("userId");
                if (typeId == 0) {
                    loadBlackList();
                } else if (typeId == 1) {
                    if (adapter != null) {
                        List<BlackListModel> userList = adapter.getBlackList();
                        if (userList != null && userList.size() > 0) {
                            Iterator<BlackListModel> it = userList.iterator();
                            while (it.hasNext()) {
                                BlackListModel blackListModel = it.next();
                                // The comparison starts from the row's id, so a null userId extra
                                // matches no row.
                                if (blackListModel.getUserId().equals(otherId)) {
                                    it.remove();
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // As in the remove handler, emptyView is updated only when the list
                            // had rows before this broadcast.
                            if (adapter.isEmpty()) {
                                if (emptyView != null) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (emptyView != null) {
                                    emptyView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
