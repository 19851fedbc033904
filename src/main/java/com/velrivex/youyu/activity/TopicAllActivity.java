/*
 * Shows the list of hot topics with pull-to-refresh and load-more, and lets the user follow a
 * topic, open it, open their own topics or start creating one. A refresh (onRefresh2) clears mPage
 * and a load-more reads the next page token from CacheUtil. Both start a RequestLoader whose
 * onSubscribe fetches with userId, mNum and mPage, and onNext replaces or appends the adapter data
 * depending on whether mPage is empty. The flags mCanRefresh and mCanLoadMore, shared with the
 * base class, keep refresh and load-more from overlapping. A receiver for "create_topic" and
 * "login_To_Main" triggers a refresh, and onDestroy unregisters it and nulls the views so late
 * callbacks return early.
 */
package com.velrivex.youyu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.FlowableEmitter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.TopicAllAdapter;
import com.velrivex.youyu.api.TopicApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.ContactInfo;
import com.velrivex.youyu.lib.http.RequestLoader;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.RecyclerRefreshHelper;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.util.List;

/**
 * Description:话题页面
 */
@Route(path = "/main/TopicAllActivity")
public class TopicAllActivity extends MainBaseActivity
        implements View.OnClickListener,
        TopicAllAdapter.TopicItemListener,
        RequestLoader.LoadCallback<List<ContactInfo>>,
        RecyclerRefreshHelper.OnRefreshLoadListener {

    TextView titleView, emptyView;
    Button rightButton;
    ImageView backButton;
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayout emptyLayout, loadingLayout;
    TopicAllAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    private String userId;
    /**
     * Created and registered in initViews, and set back to null by unregisterTopicReceiver so a
     * second unregister call does nothing.
     */
    private TopicUpdateReceiver topicReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_all);
        // initViews must run first because setupToolbar and setListeners use the views it finds;
        // it also registers the receiver and starts the first refresh.
        initViews();
        setupToolbar();
        setListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rightButton = (Button) findViewById(R.id.btn_toolbar_right);
        backButton = (ImageView) findViewById(R.id.iv_toolbar_left);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.ry);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        loadingLayout = (LinearLayout) findViewById(R.id.loadLl);
        // The loading layout stays visible until onNext, onError or onComplete hides it after the
        // first request.
        loadingLayout.setVisibility(View.VISIBLE);
        topicReceiver = new TopicUpdateReceiver();
        registerTopicReceiver();
        emptyView.setText("最近没有热门话题哦");
        // setupToolbar runs after this and replaces the button text with R.string.topic_publish.
        rightButton.setText("发起话题");
        adapter = new TopicAllAdapter(this);
        adapter.setListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The helper calls back onRefresh2 and onLoadMore on this activity.
        RecyclerRefreshHelper.setupRefreshAndLoadMore(refreshLayout, recyclerView, adapter, this);
        // Starts the first page load directly instead of waiting for a pull gesture.
        onRefresh2();
    }

    /**
     * 注册"话题"广播
     */
    private void registerTopicReceiver() {
        if (null != topicReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("create_topic");
            intentFilter.addAction("login_To_Main");
            // Registered with AppUtil.BROADCAST_PERMISSION, so only broadcasters holding that
            // permission reach the receiver.
            registerReceiver(topicReceiver, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 注销"话题"广播
     */
    private void unregisterTopicReceiver() {
        if (null != topicReceiver) {
            unregisterReceiver(topicReceiver);
            topicReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops broadcasts from calling onRefresh2 after the views below are
        // cleared.
        unregisterTopicReceiver();
        if (loadingLayout != null) {
            // The request callbacks test loadingLayout for null, so clearing it here makes any
            // response that arrives after destruction return without touching views.
            loadingLayout = null;
        }
        if (emptyLayout != null) {
            emptyLayout = null;
        }
        if (emptyView != null) {
            emptyView = null;
        }
        if (recyclerView != null) {
            // Detaching the adapter and clearing its listener drops the references that lead back
            // to this activity.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.setListener(null);
            adapter = null;
        }
        if (refreshLayout != null) {
            refreshLayout = null;
        }
        if (toolbar != null) {
            toolbar = null;
        }
        if (rightButton != null) {
            rightButton = null;
        }
        if (titleView != null) {
            titleView = null;
        }
        if (backButton != null) {
            backButton = null;
        }
        System.gc();
    }

    /**
     * 各种监听
     */
    private void setListeners() {
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * 顶部工具条
     */
    private void setupToolbar() {
        titleView.setText(R.string.topic_all);
        rightButton.setText(R.string.topic_publish);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        toolbar.setTitle("");//用一个自定义的TextView充当Title显示
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;

            case R.id.btn_toolbar_right:
                // Opens the create screen only when LoginHelper.isLoggedIn returns true, and
                // "from" tells that screen which page launched it.
                if (LoginHelper.isLoggedIn(this))
                    ARouter.getInstance().build("/main/TopicCreateActivity").withString("from", "TopicAllActivity").navigation();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh2() {
        // While a request is in flight mCanRefresh is false, so a pull during a load does not
        // start a second request.
        if (mCanRefresh) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                userId = PreferenceUtils.getString3(this, "userId");
                // An empty mPage marks this as a refresh: onSubscribe asks for the first page and
                // onNext replaces the adapter data instead of appending.
                mPage = "";
                new RequestLoader<List<ContactInfo>>().load(this, 1L);
            } else {
                ToastUtil.showNoNetwork(this);
                // Offline, the spinner is stopped at once because no request will finish it.
                refreshLayout.setRefreshing(false);
            }
            // A refresh re-enables load-more even when offline, so paging that stopped at the end
            // of the list can resume.
            mCanLoadMore = true;
        }
    }

    @Override
    public void onLoadMore() {
        // Runs only when paging has not reached the end and no request is pending.
        if (mCanLoadMore && mCanRefresh) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                userId = PreferenceUtils.getString3(this, "userId");
                // The next page token is read from the cache under the user id plus "topic_hot";
                // if that gives an empty string, onNext treats the result as a refresh and
                // replaces the list.
                mPage = CacheUtil.getInstance().getString(userId + "topic_hot");
                long timestamp = System.currentTimeMillis();
                // Cleared here as well as in onSubscribe, so a second scroll event before the
                // request starts does not queue another load.
                mCanRefresh = false;
                new RequestLoader<List<ContactInfo>>().load(this, timestamp);
            } else {
                ToastUtil.showNoNetwork(this);
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onScrolled2() {

    }

    @Override
    public void onSubscribe(FlowableEmitter<List<ContactInfo>> emitter, long payload) {
        // From here until onNext, onError or onComplete runs, onRefresh2 does nothing.
        mCanRefresh = false;
        // onRefresh2 or onLoadMore must set userId and mPage before load runs, because the fetch
        // reads these fields.
        emitter.onNext(TopicApi.fetchHotTopics(userId, mNum, mPage));
        emitter.onComplete();
    }

    @Override
    public void onNext(List<ContactInfo> data, long payload) {
        // loadingLayout is null only after onDestroy, so a late result is dropped.
        if (loadingLayout == null)
            return;
        loadingLayout.setVisibility(View.GONE);
        mCanRefresh = true;
        refreshLayout.setRefreshing(false);

        // A null or empty page stops further load-more; after a refresh it also shows the empty
        // layout.
        if (data == null || data.size() == 0) {
            // The empty layout is shown only for an empty first page; an empty later page just
            // ends paging and keeps the rows already shown.
            if (TextUtils.isEmpty(mPage)) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            mCanLoadMore = false;
        } else {
            if (adapter != null) {
                if (TextUtils.isEmpty(mPage)) {//刷新逻辑
                    adapter.setData(data);
                } else {//加载更多逻辑
                    adapter.addData(data);
                }
                adapter.notifyDataSetChanged();
                // A short page means there is nothing more to fetch: for example, with a page size
                // of 10 and 7 items returned, load-more is turned off.
                if (data.size() < mNum) {
                    mCanLoadMore = false;
                }
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onError(long payload) {
        if (loadingLayout == null)
            return;
        // Same cleanup as onComplete, so the spinner and the refresh flag recover when the fetch
        // fails.
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        mCanRefresh = true;
    }

    @Override
    public void onComplete(long payload) {
        if (loadingLayout == null)
            return;
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        mCanRefresh = true;
    }

    @Override
    public void onHeaderClick(int position) {
        // Opens the user's own topic list only when LoginHelper.isLoggedIn returns true.
        if (LoginHelper.isLoggedIn(this))
            ARouter.getInstance().build("/main/TopicMyActivity").navigation();
    }

    @Override
    public void onTitleClick(int topicId, String topicTitle) {
        // The title is passed under "freshContent"; without a network connection only a toast is
        // shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ARouter.getInstance().build("/main/TopicActivity").withString("freshContent", topicTitle).navigation();
        } else {
            ToastUtil.showNoNetwork(this);
        }
    }

    @Override
    public void onFocusClick(final int position, final String topicId, final String state, final TextView view, final String count) {
        // toggleLike runs only when LoginHelper.isLoggedIn returns true.
        if (LoginHelper.isLoggedIn(this))
            toggleLike(position, topicId, state, view, count);
    }

    /**
     * Sends a follow request for one topic and, on success, updates that row's follow flag and
     * count in place. It does nothing when state is "1". The tapped view is disabled for the
     * duration and re-enabled by onNext, onError or onComplete.
     */
    private void toggleLike(final int position, final String topicId, final String state, final TextView view, final String count) {
        if (!"1".equals(state)) {
            if (view != null)
                view.setEnabled(false);
            final String accessToken = PreferenceUtils.getString3(this, "access_token");
            userId = PreferenceUtils.getString3(this, "userId");
            new RequestLoader<String>()
                    .load(new RequestLoader.LoadCallback<String>() {
                        @Override
                        public void onSubscribe(FlowableEmitter<String> emitter, long payload) {
                            String code = TopicApi.setTopicAttention(userId, accessToken, topicId, state);
                            // Server code "0" becomes "success"; any other code is passed through
                            // unchanged for the error toast.
                            if ("0".equals(code))
                                emitter.onNext("success");
                            else
                                emitter.onNext(code);
                            emitter.onComplete();
                        }

                        @Override
                        public void onNext(String val, long payload) {
                            // If the view or the adapter is null, the update is skipped; the
                            // adapter is cleared in onDestroy.
                            if (null != view && null != adapter) {
                                if ("success".equals(val)) {
                                    // count must be a decimal integer string. For example, count
                                    // "5" with state "0" gives number "6" and flag "1". Any other
                                    // state gives "4" and flag "0", and a count of "0" stays "0"
                                    // instead of going negative.
                                    int num = Integer.parseInt(count);
                                    String nba_number = null;
                                    String nba_result = null;
                                    if (state.equals("0")) {
                                        num = num + 1;
                                        nba_number = String.valueOf(num);
                                        nba_result = "1";
                                    } else {
                                        if (num > 0) {
                                            num = num - 1;
                                            nba_number = String.valueOf(num);
                                        } else
                                            nba_number = "0";
                                        nba_result = "0";
                                    }
                                    ((ContactInfo) adapter.getData().get(position - 1)).setAttentionFlag(nba_result);
                                    ((ContactInfo) adapter.getData().get(position - 1)).setAttentionNum(nba_number);
                                    adapter.notifyItemChanged(position);
                                } else
                                    ToastUtil.showShort(TopicAllActivity.this, "操作失败，错误码：" + val);
                                view.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(long payload) {
                            if (view != null)
                                view.setEnabled(true);
                        }

                        @Override
                        public void onComplete(long payload) {
                            if (view != null)
                                view.setEnabled(true);
                        }
                    }, 2L);
        }

    }

    private class TopicUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("create_topic".equals(action)) {
                onRefresh2();
            } else if ("login_To_Main".equals(action)) {
                onRefresh2();
            }
        }
    }


}
