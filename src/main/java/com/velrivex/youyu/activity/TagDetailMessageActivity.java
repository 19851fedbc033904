/*
 * Shows one topic's items for another user as a grid: the "bean" extra fills the title, header and
 * count and supplies tagId, and the user id comes from saved state or the intent. The first 15
 * items are fetched on an io thread and set into the adapter on the main thread; when scrolling
 * stops with the last cell visible, the next page is appended, using a time read from CacheUtil
 * under userId plus tagId. hasMore is false while a load-more request runs and is restored by its
 * result, error or completion callback, so only one such request runs at a time. Tapping a cell
 * opens the moment screen for that item's id.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.velrivex.youyu.adapter.NoveltyTableAdapter;
import com.velrivex.youyu.api.TagRemoteFetcher;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.TaTagBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

/**
 * 话题下数据详情(他人主页)
 */
@Route(path = "/main/TagDetailMessageActivity")
public class TagDetailMessageActivity extends MainBaseActivity {

    private Toolbar toolbar;                                                                        //标题栏
    private TextView contentText;                                                                   //话题内容
    private TextView countText;                                                                     //超赞时刻条数
    private GridView freshGrid;                                                                     //显示列表
    private NoveltyTableAdapter adapter;                                                            //适配器
    private String otherUserId;                                                                     //目标用户ID
    /**
     * Starts empty so initData skips loading when the intent has no bean; a value restored from
     * the bundle can be null, which the same check also handles.
     */
    private String tagId = "";                                                                      //话题id
    /**
     * True while no load-more request is running; loadMore sets it false and each of its outcome
     * callbacks sets it back to true.
     */
    private boolean hasMore = true;                                                                 //当前请求是否结束

    /**
     * On restore, tagId comes from the bundle. initData still reads the "bean" extra from the
     * intent and overwrites tagId when the bean is present.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            otherUserId = savedInstanceState.getString("otherId");
            tagId = savedInstanceState.getString("tagId");
            // No request of the previous instance runs in this one, so hasMore starts true.
            hasMore = true;
        } else {
            otherUserId = getIntent().getStringExtra("otherId");
        }
        setContentView(R.layout.activity_tag_detail);
        StatusBarHelper.setStatusBar(this);
        initViews();
        initData();
        setListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("otherId", otherUserId);
        outState.putString("tagId", tagId);
        outState.putBoolean("flag", hasMore);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);                                             //标题栏
        contentText = (TextView) findViewById(R.id.tagContent);                                     //话题内容
        countText = (TextView) findViewById(R.id.tagNum);                                           //超赞时刻条数
        freshGrid = (GridView) findViewById(R.id.showOneImageFresh);                                //显示列表
        // The adapter exists before initData runs, so the first page's result always has an
        // adapter to fill.
        adapter = new NoveltyTableAdapter(this);
        freshGrid.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    /**
     * 释放资源
     */
    private void releaseViews() {
        contentText = null;
        countText = null;
        if (null != freshGrid) {
            // The adapter is detached from the grid before it is cleared, so the grid does not
            // read from an emptied adapter.
            freshGrid.setAdapter(null);
            freshGrid = null;
        }
        toolbar = null;
        if (null != adapter) {
            adapter.clear();
            adapter = null;
        }
        System.gc();
    }

    /**
     * 初始化数据
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        // Without a bean the header stays blank and tagId keeps its initial or restored value;
        // with one, a count of 8 is shown as "8条超赞时刻".
        TaTagBean tagBean = getIntent().getParcelableExtra("bean");
        if (null != tagBean) {
            toolbar.setTitle(tagBean.getContent());
            contentText.setText(tagBean.getContent());
            countText.setText(tagBean.getFreshCount() + "条超赞时刻");
            tagId = tagBean.getLabelId();
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActivityStack.getInstance().removeActivity(TagDetailMessageActivity.this);
                finish();
            }
        });
        // Loading needs a non-empty tagId here, and loadFirstPage also returns early for an empty
        // user id.
        if (null != tagId && tagId.length() > 0) {
            loadFirstPage(otherUserId);
        }
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        freshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (null != adapter) {
                    // The clicked position indexes the adapter's item list directly, and that
                    // item's id is sent as "freshId" with type 1.
                    List<NoveltyTableBean> list = adapter.getItems();
                    if (null != list && list.size() > 0) {
                        ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                                .withString("freshId", list.get(arg2).getNoveltyId())
                                .withInt("type", 1)
                                .navigation();
                    }
                }
            }
        });
        freshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Triggers only when scrolling stops with the last cell visible; with 15 items
                    // the last visible position must be 14, which equals count minus 1.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (hasMore) {                                                              //当前请求结束
                            // Without a network only a toast is shown and hasMore stays true, so
                            // the next stop at the bottom tries again.
                            if (NetworkUtils.isNetworkAvailable(TagDetailMessageActivity.this)) {
                                loadMore(otherUserId);
                            } else {
                                ToastUtil.showNoNetwork(TagDetailMessageActivity.this);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 加载第一页数据
     *
     * @param userId 目标用户ID
     */
    private void loadFirstPage(final String userId) {
        if (null == userId || userId.length() <= 0) {
            return;
        }
        Flowable<List<NoveltyTableBean>> flowable = Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> e) throws Exception {
                // The first page passes an empty string where loadMore passes the cached time, and
                // asks for 15 items.
                e.onNext(TagRemoteFetcher.fetchFreshByLabel(userId, tagId, "", 15));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> list) throws Exception {
                        // A null or empty first page leaves the adapter untouched; otherwise
                        // setItems replaces its contents.
                        if (null != list && list.size() > 0 && null != adapter) {
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    /**
     * 加载更多
     *
     * @param userId 目标用户ID
     */
    private void loadMore(final String userId) {
        if (null == userId || userId.length() <= 0) {
            return;
        }
        // Cleared before subscribing so further stops at the bottom start no second request while
        // this one runs.
        hasMore = false;
        Flowable<List<NoveltyTableBean>> flowable = Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> e) throws Exception {
                // The cache key is the two ids joined, so userId "u1" and tagId "t9" read the
                // entry "u1t9".
                String time = CacheUtil.getInstance().getString(userId + tagId);
                // With no cached time nothing is emitted and the stream only completes, which
                // still sets hasMore back to true.
                if (null != time && time.length() > 0) {
                    e.onNext(TagRemoteFetcher.fetchFreshByLabel(userId, tagId, time, 15));
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> list) throws Exception {
                        if (null != list && list.size() > 0 && null != adapter) {
                            List<NoveltyTableBean> oldList = adapter.getItems();
                            if (null != oldList) {
                                // New items are appended to the adapter's own list in place, so
                                // notifyDataSetChanged is enough to show them.
                                oldList.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        hasMore = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // An error ends the stream without completion, so hasMore must also be
                        // restored here or loading more would stop for good.
                        hasMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Covers the case where nothing was emitted, when the result callback
                        // never runs.
                        hasMore = true;
                    }
                });
    }

}
