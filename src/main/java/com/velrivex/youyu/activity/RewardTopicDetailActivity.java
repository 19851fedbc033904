/*
 * Shows one reward topic and keeps it current. loadTopic fetches the detail, the ranking and the
 * first page of all posts on an io thread and emits two items: a TopicSection that bindSection
 * stores, shows in the header and uses to start the countdown, and a post list that replaces
 * allList. showTab points the single adapter at rankList or allList, and loadMore appends later
 * pages to allList. canLoad is shared by refresh and paging so only one load runs at a time, and
 * CountdownHandler ticks remainingTime down once a second.
 */
package com.velrivex.youyu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.TopicDetailRecycleAdapter;
import com.velrivex.youyu.api.RewardFreshTopicApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.RecordTopicDetailBean;
import com.velrivex.youyu.bean.TopicDetailBean;
import com.velrivex.youyu.bean.TopicSection;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.view.DetailTopicHeadView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One reward topic (extras "topicId", optional int "comeType": 1 when opened from the reward
 * topic list, which "show all reward topics" then simply returns to). The header
 * (DetailTopicHeadView) shows the prize, the countdown and the viewer's own entry; below it a
 * two-column list shows either the ranking (RewardFreshTopicApi.topFresh) or every post, newest
 * first (fetchRewardFreshList, paged by the last post's time).
 */
@Route(path = "/main/RewardTopicDetailActivity")
public class RewardTopicDetailActivity extends MainBaseActivity {

    /**
     * Number of ranked posts asked for in one topFresh call.
     */
    private static final int RANK_SIZE = 20;
    /**
     * Posts per page of the all-posts list; a page shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 20;

    /** Read by DetailTopicHeadView's "all reward topics" button. */
    public int comeType;
    private String topicId;

    private MyToolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout loadLayout;
    private DetailTopicHeadView headView;
    private TopicDetailRecycleAdapter adapter;

    private TopicSection section;
    private List<TopicDetailBean> rankList = new ArrayList<>();
    private List<TopicDetailBean> allList = new ArrayList<>();
    /** 0 shows the ranking, 1 every post. */
    private int currentTab = 0;
    /**
     * False while loadTopic or loadMore runs; pull-to-refresh and scroll paging both check it, and
     * endLoad or loadMore's callbacks set it back.
     */
    private boolean canLoad = true;
    /**
     * Set from the size of the last page fetched; once false, scrolling stops calling loadMore
     * until a refresh sets it again.
     */
    private boolean hasMore = true;
    /** Milliseconds left, counted down once a second while the topic runs. */
    private long remainingTime;

    /**
     * Built while the activity is created on the main thread, so ticks run there; it holds the
     * activity only weakly, so queued ticks do not keep a finished screen alive.
     */
    private final CountdownHandler countdownHandler = new CountdownHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved topic, origin and tab are used; comeType defaults to 0 when
        // the extra is missing.
        if (savedInstanceState != null) {
            topicId = savedInstanceState.getString("topicId");
            comeType = savedInstanceState.getInt("comeType");
            currentTab = savedInstanceState.getInt("tab");
        } else {
            topicId = getIntent().getStringExtra("topicId");
            comeType = getIntent().getIntExtra("comeType", 0);
        }
        setContentView(R.layout.activity_reward_topic_detail);
        // The adapter starts on rankList even when a restored tab is 1; loadTopic's results call
        // showTab(currentTab) to switch it.
        initViews();
        loadTopic();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("topicId", topicId);
        outState.putInt("comeType", comeType);
        outState.putInt("tab", currentTab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued ticks are dropped first, so onCountdownTick cannot run on views that are about to
        // be released.
        countdownHandler.removeCallbacksAndMessages(null);
        if (headView != null) {
            headView.setOnViewClick(null);
            headView.release();
            headView = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.setListener(null);
            adapter.clear();
            adapter = null;
        }
        refreshLayout = null;
        loadLayout = null;
        toolbar = null;
    }

    private void initViews() {
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.rvRewardDetail);
        loadLayout = (LinearLayout) findViewById(R.id.loadLl);
        toolbar.setupToolbar(this, getString(R.string.activities_reward_topic_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen leaves ActivityStack before it finishes.
                ActivityStack.getInstance().removeActivity(RewardTopicDetailActivity.this);
                finish();
            }
        });

        headView = new DetailTopicHeadView(this);
        adapter = new TopicDetailRecycleAdapter(this);
        adapter.setHeaderView(headView);
        // Display type "1" is the ranking style; showTab switches to "2" for all posts.
        adapter.setDisplayType("1");
        adapter.setItems(rankList);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new TopicDetailRecycleAdapter.OnTopicDetailClickListener() {
            @Override
            public void onItemClick(String freshId) {
                openNovelty(freshId);
            }

            @Override
            public void onUserClick(String userId) {
                ARouter.getInstance().build("/main/UserHomeActivity")
                        .withString("otherId", userId)
                        .navigation();
            }
        });
        headView.setOnViewClick(new DetailTopicHeadView.OnHeadViewClickListener() {
            @Override
            public void onImageClick(String freshId) {
                openNovelty(freshId);
            }

            @Override
            public void onRePushClick(int type) {
                publishToTopic();
            }

            @Override
            public void onTabSelected(int position) {
                showTab(position);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load runs or with no network; either way the
                // spinner is stopped so it does not stay up.
                if (canLoad && NetworkUtils.isNetworkAvailable(RewardTopicDetailActivity.this)) {
                    loadTopic();
                } else {
                    // When only a running load blocked it, the refresh ends without a toast.
                    if (!NetworkUtils.isNetworkAvailable(RewardTopicDetailActivity.this)) {
                        ToastUtil.showNoNetwork(RewardTopicDetailActivity.this);
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Only the list of every post pages; the ranking is one answer.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && currentTab == 1 && canLoad && hasMore
                        && !view.canScrollVertically(1)) {
                    // Reached only when the list has stopped at its bottom; loadMore clears
                    // canLoad, so further idle events do not start a second page.
                    loadMore();
                }
            }
        });
    }

    private void openNovelty(String freshId) {
        // A null or empty post id opens nothing.
        if (freshId != null && freshId.length() > 0) {
            ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                    .withString("freshId", freshId)
                    .withInt("type", 1)
                    .navigation();
        }
    }

    /** Publishing again into this reward topic goes through the normal photo picker. */
    private void publishToTopic() {
        // Stops here when LoginHelper reports no login, so no picker opens.
        if (!LoginHelper.isLoggedIn(this)) {
            return;
        }
        // The topic name goes as XSContent and stays an empty string until bindSection has stored
        // a section with a name.
        String topicName = "";
        if (section != null && section.getTopicDetail() != null && section.getTopicDetail().getTopicName() != null) {
            topicName = section.getTopicDetail().getTopicName();
        }
        ARouter.getInstance().build("/publishImage/ShowImagesActivity")
                .withBoolean("isLogin", PreferenceUtils.getBoolean2(this, "checkIsLogin"))
                .withString("userId", PreferenceUtils.getString3(this, "userId"))
                .withString("XSContent", topicName)
                .withString("cityId", PreferenceUtils.getString3(this, "select_city_id"))
                .withTransition(R.anim.bottom_in, R.anim.animo_no)
                .navigation(this);
    }

    private void showTab(int position) {
        currentTab = position;
        // currentTab is stored first, so the choice survives even when the views are gone and is
        // saved in onSaveInstanceState.
        if (adapter == null || headView == null) {
            return;
        }
        // One adapter serves both tabs; the header shows the matching empty-list tip when the
        // chosen list has no items.
        List<TopicDetailBean> items = position == 0 ? rankList : allList;
        adapter.setDisplayType(position == 0 ? "1" : "2");
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        headView.setNoDataTip(items.isEmpty(), position == 0 ? "暂无上榜的超赞时刻" : "还没有人参与,快来发布吧");
    }

    /** Loads the topic, its ranking and the first page of every post. */
    private void loadTopic() {
        // Without a topic id nothing is fetched and canLoad stays true.
        if (topicId == null || topicId.length() == 0) {
            return;
        }
        canLoad = false;
        // The full loading layout covers only the first load; later refreshes keep the shown topic
        // and use the swipe spinner.
        if (section == null && loadLayout != null) {
            loadLayout.setVisibility(View.VISIBLE);
        }
        // A viewer who is not logged in is sent as an empty user id.
        final String userId = PreferenceUtils.getBoolean2(this, "checkIsLogin")
                ? PreferenceUtils.getString3(this, "userId") : "";
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> emitter) throws Exception {
                // The three calls run in sequence on an io thread; an exception from any of them
                // goes to the error consumer, which ends the load.
                RecordTopicDetailBean detail = RewardFreshTopicApi.fetchRewardTopicDetail(userId, topicId);
                TopicSection top = RewardFreshTopicApi.topFresh(userId, topicId, RANK_SIZE, "");
                // A missing ranking still yields an empty section, so the topic detail is
                // delivered.
                if (top == null) {
                    top = new TopicSection();
                }
                top.setTopicDetail(detail);
                // Two items of different types share this Flowable; the subscriber tells them
                // apart with instanceof and casts anything that is not a TopicSection to a post
                // list.
                emitter.onNext(top);
                // The first page is asked for with an empty time cursor; loadMore passes the last
                // post's createTime instead.
                emitter.onNext(RewardFreshTopicApi.fetchRewardFreshList(userId, topicId, "", PAGE_SIZE));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void accept(Object result) throws Exception {
                        if (result instanceof TopicSection) {
                            bindSection((TopicSection) result);
                        } else {
                            List<TopicDetailBean> page = (List<TopicDetailBean>) result;
                            // allList is refilled in place rather than replaced, so the adapter's
                            // reference to it stays valid.
                            allList.clear();
                            allList.addAll(page);
                            // Example: 20 posts back means another page may exist; 13 means this
                            // was the last.
                            hasMore = page.size() >= PAGE_SIZE;
                            showTab(currentTab);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        endLoad();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // endLoad runs on completion and on error, so canLoad, the spinner and the
                        // loading layout are reset whichever way the load ends.
                        endLoad();
                    }
                });
    }

    private void bindSection(TopicSection top) {
        section = top;
        RecordTopicDetailBean detail = top.getTopicDetail();
        // Without a topic name the lists, header and countdown are left untouched.
        if (detail == null || detail.getTopicName() == null) {
            // An unknown or closed topic comes back empty.
            ToastUtil.showShort(this, "该悬赏话题不存在");
            return;
        }
        rankList.clear();
        if (top.getDetails() != null) {
            rankList.addAll(top.getDetails());
        }
        if (headView != null) {
            headView.setData(top);
        }
        // Called after rankList is refilled, so the ranking tab shows the new data at once.
        showTab(currentTab);
        remainingTime = detail.getTime();
        // Old ticks are dropped before a new countdown starts, so a refresh never runs two
        // countdowns.
        countdownHandler.removeCallbacksAndMessages(null);
        // Ticking starts only when getIsMarch() is "1" and time remains; example: getTime() of
        // 5000 gives five ticks, the last reaching 0 and scheduling no more.
        if ("1".equals(detail.getIsMarch()) && remainingTime > 0) {
            countdownHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    private void loadMore() {
        // The last post's createTime is the cursor, so with no posts there is nothing to page from
        // and canLoad is left true.
        if (allList.isEmpty()) {
            return;
        }
        canLoad = false;
        final String userId = PreferenceUtils.getBoolean2(this, "checkIsLogin")
                ? PreferenceUtils.getString3(this, "userId") : "";
        // The next page is asked for relative to the last loaded post's createTime.
        final String time = allList.get(allList.size() - 1).getCreateTime();
        Flowable.create(new FlowableOnSubscribe<List<TopicDetailBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<TopicDetailBean>> emitter) throws Exception {
                emitter.onNext(RewardFreshTopicApi.fetchRewardFreshList(userId, topicId, time, PAGE_SIZE));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TopicDetailBean>>() {
                    @Override
                    public void accept(List<TopicDetailBean> page) throws Exception {
                        // Appends to the same allList the adapter holds while tab 1 shows, so
                        // notifyDataSetChanged is enough; on tab 0 the new posts appear when
                        // showTab switches back.
                        allList.addAll(page);
                        hasMore = page.size() >= PAGE_SIZE;
                        if (currentTab == 1 && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        canLoad = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // canLoad is restored on error and on completion; loadMore never touches
                        // the refresh spinner or the loading layout.
                        canLoad = true;
                    }
                });
    }

    private void endLoad() {
        canLoad = true;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadLayout != null) {
            loadLayout.setVisibility(View.GONE);
        }
    }

    /** One tick a second: the header's countdown, until the topic ends. */
    private void onCountdownTick() {
        // Clamped at 0; example: 1500 ms left becomes 500, then 0, and ticking stops.
        remainingTime = Math.max(0L, remainingTime - 1000L);
        if (section != null && section.getTopicDetail() != null) {
            // Kept in the section's detail too, so the stored value matches what the header shows.
            section.getTopicDetail().setTime(remainingTime);
        }
        if (headView != null) {
            headView.updateRemainingTime(remainingTime);
        }
        if (remainingTime > 0) {
            countdownHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    private static class CountdownHandler extends Handler {
        private final WeakReference<RewardTopicDetailActivity> activityRef;

        CountdownHandler(RewardTopicDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RewardTopicDetailActivity activity = activityRef.get();
            // Ticks for a collected activity are dropped, and only what == 1 is handled.
            if (activity != null && msg.what == 1) {
                activity.onCountdownTick();
            }
        }
    }
}
