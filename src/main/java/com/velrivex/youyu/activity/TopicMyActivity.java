/*
 * Lists the topics the signed-in user follows, with pull-to-refresh and load-more paging on a
 * RecyclerView. A refresh or load-more sets the user id and page cursor, then RequestLoader calls
 * onSubscribe to fetch a page through TopicApi. It delivers the result to onNext, which replaces
 * the adapter data when the cursor is empty and appends to it otherwise. The inherited flags
 * mCanRefresh and mCanLoadMore block new requests while one is running or after the last page. A
 * broadcast receiver keeps the last-clicked row's attention count current and reloads the list
 * when a topic is created.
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
import com.velrivex.youyu.adapter.TopicMyAdapter;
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

@Route(path = "/main/TopicMyActivity")
public class TopicMyActivity extends MainBaseActivity
    implements View.OnClickListener, TopicMyAdapter.OnTopicMyClickListener,
    RequestLoader.LoadCallback<List<ContactInfo>>, RecyclerRefreshHelper.OnRefreshLoadListener {
  ImageView leftIcon;
  TextView titleView;
  Button rightButton;
  Toolbar toolbar;
  RecyclerView recyclerView;
  SwipeRefreshLayout refreshLayout;
  TopicMyAdapter adapter;
  TextView emptyText;
  LinearLayout emptyLayout;
  LinearLayout loadingLayout;

  private String userId;
  private TopicBroadcastReceiver focusReceiver;
  /**
   * Item and row index of the most recent topic click, kept so a later focus_change broadcast
   * updates that same row.
   */
  private ContactInfo topicBean;
  private int position;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic_all);
    initViews();
    setupToolbar();
    bindListeners();
  }

  /**
   * Besides binding views, this registers the receiver, attaches the adapter with refresh and
   * load-more hooks, shows the loading layout and starts the first page load.
   */
  private void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    rightButton = (Button) findViewById(R.id.btn_toolbar_right);
    leftIcon = (ImageView) findViewById(R.id.iv_toolbar_left);
    titleView = (TextView) findViewById(R.id.tv_toolbar_title);
    recyclerView = (RecyclerView) findViewById(R.id.ry);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
    emptyText = (TextView) findViewById(R.id.tv_empty);
    emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
    loadingLayout = (LinearLayout) findViewById(R.id.loadLl);

    focusReceiver = new TopicBroadcastReceiver();
    registerFocusReceiver();

    loadingLayout.setVisibility(View.VISIBLE);
    emptyText.setText("你还没关注过话题哦");
    adapter = new TopicMyAdapter(this);
    adapter.setListener(this);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(manager);
    recyclerView.setAdapter(adapter);
    RecyclerRefreshHelper.setupRefreshAndLoadMore(refreshLayout, recyclerView, adapter, this);
    onRefresh2();
  }

  private void bindListeners() {
    rightButton.setOnClickListener(this);
    leftIcon.setOnClickListener(this);
  }

  private void setupToolbar() {
    titleView.setText(R.string.topic_facus);
    rightButton.setText(R.string.topic_publish);
    leftIcon.setVisibility(View.VISIBLE);
    titleView.setVisibility(View.VISIBLE);
    rightButton.setVisibility(View.VISIBLE);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_toolbar_left:
        finish();
        break;
      case R.id.btn_toolbar_right:
        // Navigation to the create screen happens only when isLoggedIn returns true; otherwise
        // this method does nothing further.
        if (LoginHelper.isLoggedIn(this)) {
          ARouter.getInstance()
              .build("/main/TopicCreateActivity")
              .withString("from", "TopicMyActivity")
              .navigation();
        }
        break;
      default:
        break;
    }
  }

  /**
   * An empty mPage marks a first-page request, which onNext treats as a replace rather than an
   * append. mCanLoadMore is re-enabled whenever the refresh is not skipped, even when offline, so
   * paging can resume after an earlier last page.
   */
  @Override public void onRefresh2() {
    if (!mCanRefresh) { //如果不能刷新，跳过
      return;
    }
    if (NetworkUtils.isNetworkAvailable(TopicMyActivity.this)) {
      userId = PreferenceUtils.getString3(TopicMyActivity.this, "userId");
      mPage = "";
      new RequestLoader<List<ContactInfo>>().load(TopicMyActivity.this, 1L);
    } else {
      ToastUtil.showNoNetwork(this);
      refreshLayout.setRefreshing(false);
    }
    mCanLoadMore = true;
  }

  /**
   * The cursor for the next page is read from CacheUtil under the user id followed by topic_hot.
   * The current time serves as the request id, unlike the fixed 1L of a refresh.
   */
  @Override public void onLoadMore() {
    if (!mCanLoadMore) {
      return;
    }
    if (NetworkUtils.isNetworkAvailable(TopicMyActivity.this)) {
      userId = PreferenceUtils.getString3(TopicMyActivity.this, "userId");
      mPage = CacheUtil.getInstance().getString(userId + "topic_hot");
      long id = System.currentTimeMillis();
      new RequestLoader<List<ContactInfo>>().load(TopicMyActivity.this, id);
    } else {
      ToastUtil.showNoNetwork(this);
      refreshLayout.setRefreshing(false);
    }
  }

  @Override public void onScrolled2() {

  }

  /**
   * Fetches with the user id set by the caller, the stored access token, the page size mNum and
   * the current cursor, emits that one result, then completes. mCanRefresh is cleared first, so
   * onRefresh2 is skipped until onNext, onError or onComplete sets it again.
   */
  @Override public void onSubscribe(FlowableEmitter emitter, long id) {
    mCanRefresh = false;
    String token = PreferenceUtils.getString3(this, "access_token");

    emitter.onNext(TopicApi.fetchMyTopics(userId, token, mNum, mPage));
    emitter.onComplete();
  }

  @Override public void onNext(List<ContactInfo> contactInfoList, long id) {
    loadingLayout.setVisibility(View.GONE);
    mCanRefresh = true;
    refreshLayout.setRefreshing(false);
    // A null or empty page shows the empty layout and stops further load-more calls.
    if (contactInfoList != null && contactInfoList.size() != 0) {
      if (adapter != null) {
        if (TextUtils.isEmpty(mPage)) {
          adapter.setData(contactInfoList);
        } else {
          adapter.addData(contactInfoList);
        }
        adapter.notifyDataSetChanged();
        // A page shorter than mNum is taken as the last one. For example, with mNum 10 and 7 items
        // returned, load-more stays off until the next refresh.
        if (contactInfoList.size() < mNum) {
          mCanLoadMore = false;
        }
        emptyLayout.setVisibility(View.GONE);
      } else {
        emptyLayout.setVisibility(View.VISIBLE);
      }
    } else {
      emptyLayout.setVisibility(View.VISIBLE);
      mCanLoadMore = false;
    }
  }

  /**
   * Hides the spinner and the loading layout and re-enables refresh, so a failed request does not
   * lock the list.
   */
  @Override public void onError(long id) {
    refreshLayout.setRefreshing(false);
    loadingLayout.setVisibility(View.GONE);
    mCanRefresh = true;
  }

  @Override public void onComplete(long id) {
    refreshLayout.setRefreshing(false);
    loadingLayout.setVisibility(View.GONE);
    mCanRefresh = true;
  }

  /**
   * Updates the tapped item locally before opening the topic screen. A focus value of "1" sets its
   * update tag to "0", and the view count goes up by one, so attent "41" becomes "42". attent must
   * be a decimal integer string, or parseInt throws NumberFormatException.
   */
  @Override public void onTopicClick(int position, String topicId, String focus, String attent) {
    this.position = position;
    if (NetworkUtils.isNetworkAvailable(TopicMyActivity.this)) {
      topicBean = adapter.getData().get(position);
      if ("1".equals(focus)) {
        topicBean.setUpdateTag("0");
      }
      int i = Integer.parseInt(attent) + 1;
      topicBean.setViewNumber(String.valueOf(i));
      adapter.notifyItemChanged(position);
      ARouter.getInstance().build("/main/TopicActivity").withString("freshContent",topicId).navigation();
    } else {
      ToastUtil.showNoNetwork(TopicMyActivity.this);
    }
  }

  /**
   * The receiver is unregistered and its field nulled, so the guard in unregisterFocusReceiver
   * prevents a second unregister. The adapter's listener is cleared and the view references are
   * released.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterFocusReceiver();
    if (loadingLayout != null) {
      loadingLayout = null;
    }
    if (emptyLayout != null) {
      emptyLayout = null;
    }
    if (emptyText != null) {
      emptyText = null;
    }
    if (recyclerView != null) {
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
    if (leftIcon != null) {
      leftIcon = null;
    }
    System.gc();
  }

  private void registerFocusReceiver() {
    if (focusReceiver != null) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("focus_change");
      filter.addAction("create_topic");
      // Delivery is limited to senders holding AppUtil.BROADCAST_PERMISSION; the two actions match
      // those handled in TopicBroadcastReceiver.
      registerReceiver(focusReceiver, filter, AppUtil.BROADCAST_PERMISSION, null);
    }
  }

  private void unregisterFocusReceiver() {
    if (focusReceiver != null) {
      unregisterReceiver(focusReceiver);
      focusReceiver = null;
    }
  }

  private class TopicBroadcastReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Applies only to the row from the last onTopicClick. It is ignored before any click, or
      // after onDestroy has cleared the adapter.
      if ("focus_change".equals(action)) {
        if (adapter == null || topicBean == null) {
          return;
        }
        String attentionTotal = intent.getStringExtra("attentionNum");
        topicBean.setAttentionNum(attentionTotal);
        adapter.notifyItemChanged(position);
      } else if("create_topic".equals(action)){
        // A newly created topic triggers a full first-page reload, subject to the same mCanRefresh
        // gate.
        onRefresh2();
      }
    }
  }
}
