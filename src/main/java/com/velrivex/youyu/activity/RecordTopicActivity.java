/*
 * Shows the signed-in user's reward participation records as a list with a summary line. The first
 * batch of 20 loads on create, pull-to-refresh replaces it, and scrolling to the last row appends
 * the next batch. Each loader runs the blocking fetch on an IO thread through a Flowable and
 * applies the result on the main thread. canLoadMore is a gate shared by refresh and load-more:
 * each of those two loaders clears it before fetching and sets it again in its result, error and
 * completion callbacks, so the two don't run at the same time. Tapping a row opens the reward
 * topic detail screen through ARouter with that record's reward id.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.velrivex.youyu.R;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.adapter.TopicRecordAdapter;
import com.velrivex.youyu.api.RewardFreshTopicApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.RewardRecordBean;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

@Route(path = "/main/RecordTopicActivity")
public class RecordTopicActivity extends MainBaseActivity {

    private TextView countText;
    private ListView recordList;
    private SwipeRefreshLayout refreshLayout;
    private TextView noDataTip;

    /**
     * Holds the records currently shown; loadMoreRecords reads its last item to build the next
     * request and appends into its list in place.
     */
    private TopicRecordAdapter adapter;

    /**
     * False while a refresh or load-more fetch is in flight; both the scroll trigger and the
     * refresh listener check it before starting another fetch.
     */
    private boolean canLoadMore = true;
    /**
     * Set to 2 after a non-empty first page and incremented once per load-more batch that adds at
     * least one new record.
     */
    private int page = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_topic);
        StatusBarHelper.setStatusBar(this);

        // Puts the paging state back at the first page for each new instance before the first load
        // runs.
        page = 1;
        canLoadMore = true;

        initToolbar();
        initViews();
        initListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("悬赏记录");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this screen from the app's ActivityStack before finishing, so the stack
                // does not keep a finished activity.
                ActivityStack.getInstance().removeActivity(RecordTopicActivity.this);
                RecordTopicActivity.this.finish();
            }
        });
    }

    private void initViews() {
        countText = findViewById(R.id.numTextView);
        recordList = findViewById(R.id.recordListView);
        refreshLayout = findViewById(R.id.swipeLayout);
        noDataTip = findViewById(R.id.noDataTipR);

        adapter = new TopicRecordAdapter(this);
        recordList.setAdapter(adapter);
    }

    private void initListeners() {

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到悬赏帖详情页面
                String topicId = adapter.getItems().get(position).getRewardId();

                ARouter.getInstance().build("/main/RewardTopicDetailActivity").withString("topicId", topicId).navigation();
            }
        });

        recordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row visible, e.g. 20 rows means
                // last visible position 19, and only while no refresh or load-more is running.
                if (scrollState == SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1 &&
                        canLoadMore) {
                    // Without a network the scroll does nothing, and the next scroll to the bottom
                    // tries again.
                    if (NetworkUtils.isNetworkAvailable(RecordTopicActivity.this))
                        loadMoreRecords();

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner has to be stopped by hand whenever no refresh starts; when one does
                // start, refreshRecords stops it in its callbacks.
                if (NetworkUtils.isNetworkAvailable(RecordTopicActivity.this)) {
                    if (canLoadMore)
                        refreshRecords();
                    else if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                } else {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                }
            }
        });

        // The first load starts only after the scroll and refresh listeners are attached.
        loadRecords();
    }

    private void loadRecords() {
        Flowable.create(new FlowableOnSubscribe<List<RewardRecordBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<RewardRecordBean>> emitter) throws Exception {
                // Fetches with the stored user id, a batch size of "20" and an empty third
                // argument, which loadMoreRecords replaces with the last record's start time.
                List<RewardRecordBean> records = RewardFreshTopicApi.fetchUserRewardRecords(
                        PreferenceUtils.getString3(RecordTopicActivity.this, "userId"), "20", "");
                emitter.onNext(records);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RewardRecordBean>>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void accept(List<RewardRecordBean> list) throws Exception {
                        // An empty result hides the list and the summary and shows the no-data tip
                        // instead.
                        if (list.size() > 0) {
                            if (adapter != null) {
                                if (list.size() > 0) page = 2;

                                adapter.setItems(list);
                                adapter.notifyDataSetChanged();

                                noDataTip.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                countText.setVisibility(View.VISIBLE);
                            } else {
                                noDataTip.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                countText.setVisibility(View.GONE);
                            }
                        } else {
                            noDataTip.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            countText.setVisibility(View.GONE);
                        }

                        // The summary is rebuilt from totals held in RewardFreshTopicApi's static
                        // fields, even when the list came back empty.
                        if (countText != null)
                            countText.setText("参与了" + RewardFreshTopicApi.userRewardTimes + "次活动，" + "获得" + RewardFreshTopicApi.userMoneyAmount + "元");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first load is only logged, so the views keep whatever
                        // visibility the layout gave them.
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    private void refreshRecords() {
        Flowable.create(new FlowableOnSubscribe<List<RewardRecordBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<RewardRecordBean>> emitter) throws Exception {
                // Closes the gate on the IO thread before the fetch; every terminal callback below
                // opens it again.
                canLoadMore = false;
                page = 1;
                List<RewardRecordBean> records = RewardFreshTopicApi.fetchUserRewardRecords(
                        PreferenceUtils.getString3(RecordTopicActivity.this, "userId"), "20", "");
                emitter.onNext(records);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RewardRecordBean>>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void accept(List<RewardRecordBean> list) throws Exception {
                        // Unlike loadRecords, a refresh replaces the items even with an empty list
                        // and leaves the no-data views as they were.
                        if (adapter != null) {
                            if (list.size() > 0) page = 2;

                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }

                        if (countText != null)
                            countText.setText("参与了" + RewardFreshTopicApi.userRewardTimes + "次活动，" + "获得" + RewardFreshTopicApi.userMoneyAmount + "元");

                        // Opening the gate and stopping the spinner here, in onError and in
                        // onComplete covers every way the stream can end.
                        canLoadMore = true;
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        canLoadMore = true;
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        canLoadMore = true;
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Appends the next batch after the last shown record. It is triggered only from the scroll
     * listener when canLoadMore is true.
     */
    private void loadMoreRecords() {
        Flowable.create(new FlowableOnSubscribe<List<RewardRecordBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<RewardRecordBean>> emitter) throws Exception {
                canLoadMore = false;
                // The request cursor is the start time of the last record shown; with no records
                // it stays "" and the call matches a first-page fetch.
                String topicId = "";
                String userId = PreferenceUtils.getString3(RecordTopicActivity.this, "userId");
                if (adapter != null) {
                    List<RewardRecordBean> items = adapter.getItems();
                    if (items != null && items.size() > 0)
                        topicId = items.get(items.size() - 1).getStartTime();
                }

                List<RewardRecordBean> data = RewardFreshTopicApi.fetchUserRewardRecords(userId, "20", topicId);
                emitter.onNext(data);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RewardRecordBean>>() {
                    @Override
                    public void accept(List<RewardRecordBean> list) throws Exception {
                        // An empty batch leaves the list as it is, but the gate still reopens, so
                        // another scroll to the bottom fetches again.
                        if (list.size() > 0 && adapter != null) {
                            List<RewardRecordBean> items = adapter.getItems();
                            if (items != null && items.size() > 0) {
                                int oldCount = items.size();
                                // Skips records the list already holds, compared with the bean's
                                // equals, so overlapping batches don't add duplicate rows.
                                for (RewardRecordBean item : list)
                                    if (!items.contains(item))
                                        items.add(item);

                                // Counts a page only if something was added: 20 existing rows plus
                                // a batch of 20 with one duplicate gives 39 rows and one page
                                // increment.
                                if (items.size() > oldCount) {
                                    page += 1;
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // If the adapter had no items, the batch becomes the whole list.
                                adapter.setItems(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        canLoadMore = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        canLoadMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        canLoadMore = true;
                    }
                });
    }



}
