/*
 * Shows recommended users in a one-column list below a header view, and lets the user follow or
 * unfollow each one. loadFriends fetches users on an io thread with the userId and access_token
 * from preferences. changeAttention first writes a marker relation on the tapped row, then calls
 * NoveltyInfoDataManager.updateAttention. It broadcasts "ATTENTION_CHANGED" on success and updates
 * the cached user record. AttentionReceiver listens for that same action from onCreate until
 * onDestroy and writes the new relation into the matching row. attentionFlag keeps a new follow
 * tap from starting while a request runs. The header's contacts entry either opens the contacts
 * page or asks for phone-state and contacts permissions under request code 101.
 */
package com.velrivex.youyu.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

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
import com.velrivex.youyu.R;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.api.FriendApi;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.adapter.FindNewFriendAdapter;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.FindNewFriendBean;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.lib.view.loadview.LoadingView;
import com.velrivex.youyu.view.FindNewFriendHeadView;

import java.util.List;

/**
 * 添加新鲜事好友(发现新朋友)
 */
@Route(path = "/main/FindNewFriendActivity")
public class FindNewFriendActivity extends MainBaseActivity {

    private MyToolbar toolbar;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private LinearLayout loadLayout;
    private FindNewFriendAdapter adapter;
    // 列表头 View
    private FindNewFriendHeadView headView;

    /**
     * This flag is true when a follow or unfollow request may start. It is cleared while one runs
     * and set back on result, error or completion. It starts true again after recreation,
     * because no request carries over to the new page.
     */
    private boolean attentionFlag = true;

    /**
     * Set to this in onCreate. changeAttention returns without doing anything while it is null.
     */
    private Context context;

    /**
     * Created in onCreate, and set back to null after unregistering, so
     * unregisterAttentionReceiver acts at most once.
     */
    private AttentionReceiver receiver;

    /**
     * Updates the first row whose userId equals the broadcast "userId", then refreshes the whole
     * list once. Every listed user must have a non-null userId, because equals is called on it. A
     * null broadcast "userId" matches no row.
     */
    private class AttentionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ATTENTION_CHANGED".equals(intent.getAction())) {
                String userId = intent.getStringExtra("userId");
                String relation = intent.getStringExtra("relation");

                if (adapter != null) {
                    List<FindNewFriendBean> users = adapter.getUsers();

                    if (users != null && users.size() > 0) {
                        for (FindNewFriendBean user : users) {
                            if (user.getUserId().equals(userId)) {
                                user.setRelation(relation);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_find_friend);
        StatusBarHelper.setStatusBar(this);

        if (savedInstanceState != null) {
            attentionFlag = true;
        }

        // context and receiver must exist before registering and before any follow click can reach
        // changeAttention.
        context = this;
        receiver = new AttentionReceiver();

        // The receiver is registered before the adapter exists. onReceive checks adapter for null,
        // so a broadcast that arrives this early is ignored.
        registerAttentionReceiver();
        initToolbar();
        initViews();
        // initList uses the head view and adapter that initViews creates, and it starts the first
        // load.
        initList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("attentionFlag", attentionFlag);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes before releaseViews, so no broadcast reaches the receiver after the
        // adapter is gone.
        unregisterAttentionReceiver();
        releaseViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated search item is handled by the menu listener given to setupToolbar in
        // initToolbar.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    /*
        释放View
    */
    private void releaseViews() {
        toolbar = null;
        loadLayout = null;
        if(recyclerView!=null){
            // The adapter is detached from the RecyclerView before both references are dropped.
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        if(adapter!=null){
            adapter.setOnFriendActionListener(null);
        }
        adapter = null;
        if(headView!=null){
            headView.setOnTelPhoneClick(null);
            headView.recycle();
        }
        headView = null;
        if(loadingView!=null){
            loadingView.release();
        }
        loadingView = null;
        System.gc();
    }

    /*
           初始化toolbar
       */
    private void initToolbar() {
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setupToolbar(this, "发现新朋友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button removes this page from ActivityStack before finishing.
                ActivityStack.getInstance().removeActivity(FindNewFriendActivity.this);
                finish();
            }
        }, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Only R.id.search navigates, with the bottom_in transition, but every menu item
                // is reported as handled by returning true.
                if (itemId == R.id.search) {
                    ARouter.getInstance().build("/main/NewFriendSearchActivity")
                            .withTransition(R.anim.bottom_in, R.anim.animo_no).navigation();
                }
                return true;
            }
        });
    }

    /*
        初始化界面
    */
    private void initViews() {
        loadLayout =  findViewById(R.id.loadLl);
        recyclerView =  findViewById(R.id.showNewFriendListView);
        loadingView =findViewById(R.id.loadView);

        // Both views are only created here. initList attaches them.
        headView = new FindNewFriendHeadView(this);
        adapter = new FindNewFriendAdapter(this);
    }

    /*
    * 初始化列表
    * */
    private void initList() {
        // The header is set before the adapter is attached to the RecyclerView.
        adapter.setHeaderView(headView);
        // 布局管理器
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        headView.setOnTelPhoneClick(new FindNewFriendHeadView.OnTelPhoneClickListener() {
            @Override
            public void onTelPhoneClick() {
                openTelPhoneFriends();
            }
        });

        // Results are posted to the main thread, so they arrive after this method returns, by
        // which time the action listener below has been set.
        loadFriends();

        adapter.setOnFriendActionListener(new FindNewFriendAdapter.OnFriendActionListener() {
            @Override
            public void onUserClick(String userId) {
                ARouter.getInstance().build("/main/UserHomeActivity")
                        .withString("otherId", userId)
                        .navigation();
            }

            @Override
            public void onFollowClick(FindNewFriendBean user) {
                // Follow taps are ignored with no message while attentionFlag is false or the
                // network is unavailable.
                if (attentionFlag && NetworkUtils.isNetworkAvailable(context)) {
                    String relation = user.getRelation();
                    // 已关注
                    if ("1".equals(relation) || "3".equals(relation)) {
                        showUnfollowDialog(FindNewFriendActivity.this, user.getUserId());
                        // 未关注
                    } else {
                        // The fans broadcast with follows +1 goes out as soon as the request
                        // starts, without waiting for its result.
                        changeAttention(user.getUserId(), "1");
                        // 发送对方的粉丝数改变的广播
                        sendBroadcast(
                                new Intent("FANS_AND_FOLLOWS_CHANGED")
                                        .putExtra("follows", 1)
                        );
                    }
                }
            }

            @Override
            public void onImageClick(String freshId) {
                // Opens the moments page for the tapped image's freshId, with type 1.
                ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                        .withString("freshId", freshId)
                        .withInt("type", 1)
                        .navigation();
            }
        });
    }

    /*
    * 请求好友数据
    * */
    private void loadFriends() {
        // This layout is hidden by the completion action or by the error consumer.
        if (loadLayout != null) {
            loadLayout.setVisibility(View.VISIBLE);
        }

        // Both the userId and the access_token are read from preferences on the io thread, just
        // before the request.
        Flowable.create(new FlowableOnSubscribe<List<FindNewFriendBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<FindNewFriendBean>> e) throws Exception {
                e.onNext(FriendApi.recommendUsers(PreferenceUtils.getString3(FindNewFriendActivity.this, "userId"),
                        PreferenceUtils.getString3(FindNewFriendActivity.this, "access_token")));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FindNewFriendBean>>() {
                    @Override
                    public void accept(List<FindNewFriendBean> users) throws Exception {
                        // A null or empty result still makes the list visible and shows the
                        // header's like image. The adapter keeps whatever users it already had.
                        if (users != null && users.size() > 0) {
                            if (adapter != null) {
                                adapter.setUsers(users);
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            // 显示头部的喜欢图
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            headView.showLikeImage();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // RxJava calls either the error consumer or the completion action, never
                        // both. That is why the loading layout is hidden here as well as on
                        // completion.
                        throwable.printStackTrace();
                        if (loadLayout != null) {
                            loadLayout.setVisibility(View.GONE);
                        }
                        ToastUtil.showShort(FindNewFriendActivity.this, "请求失败");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if (loadLayout != null) {
                            loadLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /*
    * 关注和取消关注
    * */
    private void changeAttention(final String userId, final String relation) {
        // context is null only before onCreate has run.
        if (context == null) {
            return;
        }

        if (adapter != null) {
            List<FindNewFriendBean> users = adapter.getUsers();
            if (users != null && users.size() > 0) {
                for (FindNewFriendBean user : users) {
                    if (user.getUserId().equals(userId)) {
                        // The tapped row is marked "-2" right away, before the request is sent.
                        // The result handler or the error handler later changes the mark.
                        user.setRelation("-2");
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> e) throws Exception {
                // The flag is cleared on the io thread when the request actually starts, not at
                // the tap.
                attentionFlag = false;
                String myUserId = PreferenceUtils.getString3(context, "userId");
                String access_token = PreferenceUtils.getString3(context, "access_token");
                // Only a three-element result is handled. Index 0 is compared against status codes
                // and index 1 holds the new relation value.
                String[] results = NoveltyInfoDataManager.updateAttention(myUserId, userId, access_token, relation);
                e.onNext(results);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] results) throws Exception {
                        handleResult(results);
                    }

                    private void handleResult(String[] results) throws Exception {
                        // A null result or one of another length changes no row and shows no
                        // toast, but the flag is still reset below.
                        if (results != null && results.length == 3) {
                            if ("0".equals(results[0])) {
                                String attentionType = results[1];
                                // 关注成功
                                if ("1".equals(results[1]) || "3".equals(results[1])) {
                                    EmptyHelper.doNothing(FindNewFriendActivity.this, "关注");
                                    sendBroadcast(
                                            new Intent("ATTENTION_CHANGED")
                                                    .putExtra("type", 1)
                                                    .putExtra("userId", userId)
                                                    .putExtra("relation", results[1])
                                    );
                                    // 取消关注成功
                                } else if ("0".equals(results[1]) || "2".equals(results[1])) {
                                    sendBroadcast(
                                            new Intent("ATTENTION_CHANGED")
                                                    .putExtra("type", 0)
                                                    .putExtra("userId", userId)
                                                    .putExtra("relation", results[1])
                                    );
                                }

                                // The new attentionType is stored on the cached record of the
                                // followed user.
                                UserInfoTableBean bean =
                                        NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                                // The cache update runs for every "0" status. It is skipped when
                                // no cached record exists for userId.
                                if (bean != null) {
                                    bean.setAttentionType(attentionType);
                                    UserInfoRepository.getInstance().saveUserInfo(bean);
                                }
                            } else if ("1019".equals(results[0])) {
                                ToastUtil.showShort(FindNewFriendActivity.this, "对方已设置黑名单,无法关注");
                            } else if ("1018".equals(results[0])) {
                                ToastUtil.showShort(FindNewFriendActivity.this, "你已设置黑名单,无法关注");
                            } else if ("1020".equals(results[0])) {
                                ToastUtil.showShort(FindNewFriendActivity.this, "你已设置黑名单,无法关注");
                                // 关注的用户达到上限
                            } else if ("1031".equals(results[0])) {
                                ToastUtil.showShort(FindNewFriendActivity.this, "关注的人数达到上限");
                            } else {
                                ToastUtil.showShort(FindNewFriendActivity.this, "请求失败");
                            }

                            // Every non-"0" status marks the row "-3", replacing the "-2" written
                            // before the request.
                            if (!"0".equals(results[0])) {
                                if (adapter != null) {
                                    List<FindNewFriendBean> users = adapter.getUsers();
                                    if (users != null && users.size() > 0) {
                                        for (FindNewFriendBean user : users) {
                                            if (user.getUserId().equals(userId)) {
                                                user.setRelation("-3");
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The completion action also resets the flag, but it runs after this
                        // consumer, so the flag is true by then either way.
                        attentionFlag = true;

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error resets the flag and marks the row "-3" with no toast. The
                        // completion action does not run after an error.
                        throwable.printStackTrace();
                        attentionFlag = true;

                        if (adapter != null) {
                            List<FindNewFriendBean> users = adapter.getUsers();
                            if (users != null && users.size() > 0) {
                                for (FindNewFriendBean user : users) {
                                    if (user.getUserId().equals(userId)) {
                                        user.setRelation("-3");
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        attentionFlag = true;
                    }
                });
    }


    /*
        打开手机通讯录好友
    */
    private void openTelPhoneFriends() {
        // Runtime permissions are checked only on Android 6.0 and later. On older versions the
        // contacts page opens directly.
        if (PermissionUtils.isAtLeastMarshmallow() ) {
            if ( PermissionHelper.hasPermissions(FindNewFriendActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS})) {

                ARouter.getInstance().build("/main/TelPhoneFriendActivity").navigation();
            } else {
                // The request code 101 is matched again in onRequestPermissionsResult.
                PermissionHelper.requestPermissions(FindNewFriendActivity.this, 101,
                        new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS}
                );
            }
        } else {
            ARouter.getInstance().build("/main/TelPhoneFriendActivity").navigation();
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper decides whether onSuccess or onFail runs. Both callbacks act only for
        // request code 101.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        if (requestCode == 101) {
                            ARouter.getInstance().build("/main/TelPhoneFriendActivity")
                                    .navigation();
                            ToastUtil.showShort(FindNewFriendActivity.this, "可以把新鲜事分享给你的通讯录好友");
                        }
                    }

                    @Override
                    public void onFail() {
                        if (requestCode == 101) {
                            ToastUtil.showShort(FindNewFriendActivity.this, "权限获取失败,无法获取通讯录！");
                        }
                    }
                }
        );
    }

    /*
    * 不再关注回调
    * */
    private void showUnfollowDialog(Activity activity, final String userId) {
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle("取消关注")
                .setMessage("确定不再关注Ta吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // attentionFlag was checked when the dialog opened, not when the user
                        // confirms. The follows -1 broadcast is sent without waiting for the
                        // request's result.
                        changeAttention(userId, "2");
                        // 发送对方的粉丝数和关注数改变的广播
                        sendBroadcast(
                                new Intent("FANS_AND_FOLLOWS_CHANGED")
                                        .putExtra("follows", -1)
                        );
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }


    private void registerAttentionReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ATTENTION_CHANGED");
            // Only senders holding AppUtil.BROADCAST_PERMISSION reach this receiver. The null
            // handler makes onReceive run on the main thread.
            registerReceiver(receiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    private void unregisterAttentionReceiver() {
        if (receiver != null) {
            // Android throws IllegalArgumentException when the same receiver is unregistered
            // twice, and clearing the field prevents that.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
