/*
 * Lists the moments the user has liked, fetched from the server ten at a time and appended page by
 * page. loadFavourites runs the request on an IO thread and reads the user id and token back from
 * the preferences that loadUserInfo filled from the launching intent. On the main thread it parses
 * the JSON into FavouriteModel items, re-sorts them newest first and hands them to the adapter.
 * lastTime carries the server's time cursor into the next request, and tipFlag gates the
 * scroll-to-bottom trigger so only one page loads at a time. A broadcast receiver patches remark
 * names in the loaded items in place, and onDestroy disposes pending requests before releasing the
 * views.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.BaseActivity;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.adapter.FavouriteAdapter;
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.app.setinfo.model.FavouriteModel;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ================================================
 * 我赞过的页面
 * ================================================
 */

@Route(path = "/SetInfo/Activity/MyFavouriteActivity")
public class MyFavouriteActivity extends BaseActivity {

    /**
     * userId and token are refilled from preferences at each load. jsonResult holds the raw reply
     * of the latest request; it is written on the IO thread and parsed on the main thread.
     */
    private String userId, token, lastTime, jsonResult;
    /**
     * Gate for loading another page: loadFavourites clears it when its request starts, and the
     * result and error handlers set it again.
     */
    private boolean tipFlag = true;
    private ListView listView;
    /**
     * Grows across pages and is the same list instance handed to the adapter on every page.
     */
    private List<FavouriteModel> favouriteList;
    private LinearLayout emptyLayout;

    private FavouriteAdapter adapter;
    private UserNameReceiver userNameReceiver;
    /**
     * Holds each page subscription so onDestroy can cancel any request still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation favouriteList starts empty and no request carries over, so paging
        // restarts from the first page.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
            token = savedInstanceState.getString("token");
            jsonResult = savedInstanceState.getString("jsonResult");
            lastTime = "";
        } else {
            lastTime = "";
        }
        setContentView(R.layout.activity_my_favourite);
        StatusBarHelper.setStatusBar(this);
        setupToolbar();

        listView = (ListView) findViewById(R.id.lv_show_my_favourite);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        favouriteList = new ArrayList<>();
        adapter = new FavouriteAdapter(this);
        listView.setAdapter(adapter);
        userNameReceiver = new UserNameReceiver();
        registerUserNameReceiver();

        loadUserInfo();
        // Starts with lastTime empty, which requests the first page. loadUserInfo runs just
        // before, so the preferences read on the IO thread already hold the intent's user id and
        // token.
        loadFavourites(lastTime);
        setListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putString("token", token);
        outState.putString("jsonResult", jsonResult);
        outState.putString("lastTime", lastTime);
        outState.putBoolean("tipFlag", tipFlag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops a page result from reaching handleResult after the views below are
        // released. The receiver is then unregistered so it cannot reach the adapter once that is
        // null.
        disposables.dispose();
        unregisterUserNameReceiver();
        releaseResources();
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        emptyLayout = null;
    }

    /**
     * 监听器
     */
    private void setListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling stops with the last row visible. While a request is in
                // flight tipFlag is false, and reaching the bottom then just refreshes the
                // adapter.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (tipFlag) {
                            loadFavourites(lastTime);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The moment id was stored through setThumbUrl in handleResult, so getThumbUrl
                    // here yields the fresh_id that is passed to the detail route with type 1.
                    FavouriteModel model = (FavouriteModel) adapter.getItem(position);
                    String freshId = model.getThumbUrl();
                    ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                            .withString("freshId", freshId)
                            .withInt("type", 1)
                            .navigation();
                }

            }
        });
    }

    /**
     * 初始化toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我赞过的");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.remove(MyFavouriteActivity.this);
                finish();
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // The user data arrives as a Bundle under the data extra. When it is absent nothing is
        // written, and the loads use whatever the preferences already hold.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            UserInfoTableBean userInfoTableBean = bundle.getParcelable("userInfoTableBean");
            if (userInfoTableBean != null) {
                userId = userInfoTableBean.getUserId();

                // The whole bean is saved as JSON alongside its id.
                PreferenceUtils.putString2(this, "user_info", JsonUtil.toJson(userInfoTableBean));
                PreferenceUtils.putString2(this, "user_id", userId);
            }

            // The token is stored even when the bean is missing. Bundle.getString returns null for
            // a missing key, and that null is passed on.
            token = bundle.getString("token");
            PreferenceUtils.putString2(this, "access_token", token);
        }
    }

    /**
     * 加载我喜欢的列表
     */
    private void loadFavourites(final String time) {
        // Without a network the request is skipped and tipFlag stays as it was, so a later scroll
        // can retry.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showNoNetwork(this);
            return;
        }

        //读取数据
        Flowable<String> flowable = Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // Cleared before the request so scroll events cannot start a second load. It is
                // set back to true once the page is handled or has failed.
                tipFlag = false;
                // The credentials are re-read from preferences on each call rather than taken from
                // the fields, so values saved by loadUserInfo are picked up.
                userId = PreferenceUtils.getString3(MyFavouriteActivity.this, "user_id");
                token = PreferenceUtils.getString3(MyFavouriteActivity.this, "access_token");
                // The page size is fixed at ten, and time is the cursor from the previous reply,
                // which is empty for the first page.
                jsonResult = UserApi.likedFreshInfoList("获取我喜欢的列表", userId, time, token, "10");

                /** 触发handleResult() */
                e.onNext("handle");
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);

        Consumer consumer = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                String str = (String) o;
                handleResult(str);
            }

            private void handleResult(String s) throws Exception {
                if ("handle".equals(s)) {
                    // A reply that is not JSON or lacks code throws here. RxJava routes an
                    // exception thrown in this consumer to consumerError, which sets tipFlag back
                    // to true.
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        JSONObject resultDataObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = resultDataObject.getJSONArray("freshList");
                        // The cursor is taken before the items are read, so it moves forward even
                        // if a later item fails to parse.
                        lastTime = resultDataObject.getString("time");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            FavouriteModel favouriteModel = new FavouriteModel();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            //时刻id
                            String freshId = jsonObject1.getString("fresh_id");
                            favouriteModel.setThumbUrl(freshId);
                            // 发布者头像
                            String headUrl = jsonObject1.getString("user_img_url");
                            favouriteModel.setHeadUrl(headUrl);
                            // 备注名
                            String remarkName = jsonObject1.getString("remark_name");
                            favouriteModel.setRemarkName(remarkName);
                            // 发布者Id
                            String fId = jsonObject1.getString("user_id");
                            favouriteModel.setUserId(fId);
                            //昵称
                            String userName = jsonObject1.getString("user_nickname");
                            favouriteModel.setUserName(userName);
                            //喜欢的时间
                            String tempTime = jsonObject1.getString("time");
                            favouriteModel.setTime(tempTime);
                            // 发布者类型
                            String userType = jsonObject1.getString("user_type");
                            favouriteModel.setUserType(userType);
                            // contentType is optional and defaults to 1 when it is missing or
                            // null.
                            int type;
                            // 内容类型
                            if (!jsonObject1.isNull("contentType")) {
                                type = jsonObject1.getInt("contentType");
                            } else {
                                type = 1;
                            }
                            favouriteModel.setType(type);
                            // 时刻图片数组
                            String thumbUrl = jsonObject1.getString("fresh_img_list");
                            // fresh_img_list is a JSON array held as a string, and only its first
                            // image name is kept. An empty array throws at index 0, which ends
                            // this page through the error consumer.
                            JSONArray jsonArray1 = new JSONArray(thumbUrl);
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(0);
                            String picUrl = jsonObject2.getString("imgName");
                            favouriteModel.setFirstPicUrl(picUrl);

                            // Items are appended to those from earlier pages, and the whole list
                            // is then sorted together, so it stays newest first overall rather
                            // than in page order.
                            favouriteList.add(favouriteModel);
                        }

                        // 按时间排序(新的放在前面)
                        sortFavourites(favouriteList);

                        tipFlag = true;
                        if (adapter != null) {
                            adapter.setItems(favouriteList);
                            adapter.notifyDataSetChanged();
                        }
                        // The empty view shows only when no items at all have been loaded after
                        // this reply.
                        if (favouriteList.size() < 1) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }

                    } else if ("2001".equals(code)) {
                        // Non-zero codes keep the list and cursor as they were and only reopen
                        // paging after a message. Code 2001 has its own text, and any other code
                        // is appended to a generic failure message.
                        tipFlag = true;
                        ToastUtil.showShort(MyFavouriteActivity.this, "您的账户已被封停");
                    } else {
                        tipFlag = true;
                        ToastUtil.showShort(MyFavouriteActivity.this, "拉取我喜欢的列表失败" + code);
                    }
                }
            }
        };

        // 处理错误
        Consumer consumerError = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable throwable = (Throwable) o;
                handleError(throwable);
            }

            // Any failure reopens paging, including an exception from the API call or a parse
            // error; the error is only printed.
            private void handleError(Throwable throwable) throws Exception {
                tipFlag = true;
                throwable.printStackTrace();
            }
        };

        Action action = new Action() {
            @Override
            public void run() throws Exception {

            }
        };
        // The request runs on the IO scheduler and every handler runs on the main thread, which is
        // why views and the adapter are touched only inside the consumers.
        disposables.add(flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, consumerError, action));
    }

    /**
     * 按喜欢的时间排序
     *
     * @param list 数据源
     * @return 排序后的数据源
     */
    private List<FavouriteModel> sortFavourites(List<FavouriteModel> list) {
        // Sorts the given list in place and returns the same instance; the caller ignores the
        // return value.
        Collections.sort(list, new FavouriteComparator());
        return list;
    }

    /**
     * 注册用户名变化广播
     */
    private void registerUserNameReceiver() {
        if (userNameReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("USER_NAME_CHANGED");
            // Only broadcasts whose sender holds AppUtil.BROADCAST_PERMISSION are delivered to
            // this receiver.
            registerReceiver(userNameReceiver, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 注销用户名变化广播
     */
    private void unregisterUserNameReceiver() {
        if (userNameReceiver != null) {
            unregisterReceiver(userNameReceiver);
            userNameReceiver = null;
        }
    }

    /**
     * 用户名变换广播
     */
    private class UserNameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates every loaded item whose publisher id matches the broadcast id, changing the
            // shared model objects in place. A null id in the intent matches nothing.
            if ("USER_NAME_CHANGED".equals(intent.getAction())) {

                String userId = intent.getStringExtra("id");
                String remarkName = intent.getStringExtra("remark");

                if (adapter != null) {
                    List<FavouriteModel> list = adapter.getItems();
                    if (list != null && list.size() > 0) {
                        for (FavouriteModel model : list) {
                            if (model.getUserId().equals(userId)) {
                                model.setRemarkName(remarkName);
                                // notifyDataSetChanged runs once for each matching item.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 比较器
     */
    private class FavouriteComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // The Comparator is raw, so each argument is cast; an element that is not a
            // FavouriteModel would throw ClassCastException.
            FavouriteModel A = (FavouriteModel) lhs;
            FavouriteModel B = (FavouriteModel) rhs;
            return compareByTime(A, B);
        }

        // 按喜欢的时间排序(新的放在前面)
        public int compareByTime(FavouriteModel A, FavouriteModel B) {
            // Reversed comparison puts the later time string first; a longer string is the later
            // one, so "10" sorts ahead of "9".
            if (A.getTime().length() != B.getTime().length()) {
                return B.getTime().length() - A.getTime().length();
            }
            // Strings of equal length compare by characters, reversed: for times 205 and 198,
            // "205" is greater, so B.compareTo(A) places it first.
            return B.getTime().compareTo(A.getTime());
        }
    }
}
