/*
 * Shows reward topics for the city id stored in preferences, fetched 20 per page, with
 * pull-to-refresh and a load-more when scrolling stops at the last row. onCreate builds the
 * toolbar and views, then initListeners wires the handlers and ends by calling loadTopics for page
 * 1. Each loader fetches on an io thread and applies the result on the main thread. pageNo holds
 * the next page to request, and canLoad is cleared by refresh and load-more during their fetch,
 * which makes the swipe and scroll handlers skip. Rows route to the topic detail screen, and the
 * two images route to the record screen and the rules page.
 */
package com.velrivex.youyu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.velrivex.youyu.adapter.RewardTopicAdapter;
import com.velrivex.youyu.api.RewardFreshTopicApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.AllTopicBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

/**
 * 悬赏话题列表
 */
@Route(path = "/main/RewardTopicActivity")
public class RewardTopicActivity extends MainBaseActivity implements View.OnClickListener
{
	private ImageView recordImage;// 举按钮
	private ImageView ruleTipImage;// 规则tip

	private ListView topicListView;// 悬赏话题列表
	private SwipeRefreshLayout swipeLayout;// 刷新
	private TextView noDataTip;// 没有数据的提示
	private RewardTopicAdapter adapter;// 悬赏话题列表适配器
	/**
	 * Next page number to request: loadTopics and a non-empty refresh set it to 2, refresh resets
	 * it to 1 before fetching, and loadMoreTopics increments it only when the fetched page added
	 * new rows.
	 */
	private int pageNo = 1;// 页码
	/**
	 * False from the start of a refresh or load-more fetch until that stream ends or errors; the
	 * swipe and scroll handlers do nothing while it is false. loadTopics neither reads nor sets
	 * it.
	 */
	private boolean canLoad = true;// 是否刷新

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reward);

		StatusBarHelper.setStatusBar(this);

		// onRestoreInstanceState runs after onCreate, so on recreation the saved page number
		// replaces this reset.
		pageNo = 1;// 页码
		initToolbar();
		initViews();

		initListeners();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("pageNo", pageNo);
		outState.putBoolean("loadNewFlag", true);// no request survives recreation
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// loadTopics, started in onCreate, may still deliver after this and set pageNo to 2 when
		// its page is non-empty.
		pageNo = savedInstanceState.getInt("pageNo");
		// Always restores true, since onSaveInstanceState stores true under this key.
		canLoad = savedInstanceState.getBoolean("loadNewFlag");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		releaseViews();
	}

	/**
	 * Runs after super.onDestroy. The fetch callbacks check adapter, swipeLayout and noDataTip for
	 * null before using them, so a result delivered after this point leaves those views alone.
	 */
	private void releaseViews()
	{
		recordImage = null;
		ruleTipImage = null;
		if (topicListView != null)
		{
			topicListView.setAdapter(null);
			topicListView = null;
		}
		noDataTip = null;
		if (swipeLayout != null)
		{
			swipeLayout.setRefreshing(false);
			swipeLayout = null;
		}

		if (adapter != null)
		{
			adapter.clear();
			adapter = null;
		}
		System.gc();
	}

	/**
	 * 设置标题栏
	 */
	private void initToolbar()
	{
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle("悬赏话题");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The back arrow removes this screen from ActivityStack before finishing it.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ActivityStack.getInstance().removeActivity(RewardTopicActivity.this);
				RewardTopicActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		recordImage = (ImageView)findViewById(R.id.imageJu);

		ruleTipImage = (ImageView)findViewById(R.id.imageSXTip);

		topicListView = (ListView)findViewById(R.id.topicSX);

		swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);

		noDataTip = (TextView)findViewById(R.id.noDataTipA);

		adapter = new RewardTopicAdapter(this);

		topicListView.setAdapter(adapter);
	}

	private void initListeners()
	{
		recordImage.setOnClickListener(this);

		ruleTipImage.setOnClickListener(this);

		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (NetworkUtils.isNetworkAvailable(RewardTopicActivity.this))
				{
					// The click position is used directly as an index into the adapter's items, so
					// rows and list entries must stay in the same order.
					AllTopicBean topic = adapter.getItems().get(position);
					String topicId = topic.getTopicId();

					// Opens the detail screen through its route, passing the topic id and comeType
					// 1.
					ARouter.getInstance().build("/main/RewardTopicDetailActivity")
							.withString("topicId", topicId)
							.withInt("comeType", 1)
							.navigation();
				} else
				{
					ToastUtil.showNoNetwork(RewardTopicActivity.this);
				}
			}
		});

		topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1))
					{
						if (canLoad)
						{
							if (NetworkUtils.isNetworkAvailable(RewardTopicActivity.this))
							{
								loadMoreTopics();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh()
			{
				// Each path that does not start a refresh turns the spinner off here, because the
				// swipe gesture has already shown it; refreshTopics turns it off itself when its
				// stream ends.
				if (NetworkUtils.isNetworkAvailable(RewardTopicActivity.this))
				{
					if (canLoad)
					{
						refreshTopics();
					} else
					{
						swipeLayout.setRefreshing(false);
					}
				} else
				{
					swipeLayout.setRefreshing(false);
				}
			}
		});

		// Called last, so the views and handlers are in place before the first page arrives.
		loadTopics();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imageJu:// 举
			{
				ARouter.getInstance().build("/main/RecordTopicActivity").navigation();
			}
			break;
			case R.id.imageSXTip:// 规则tip
			{
				ARouter.getInstance().build("/main/ShowWebViewActivity")
						.withString("url", AppUrls.rewardRuleUrl)
						.withInt("type", 1).navigation();// 类型 1: 悬赏话题规则
			}
			break;

			default:
				break;
		}
	}

	/**
	 * 加载悬赏话题
	 */
	private void loadTopics()
	{
		// Fetches page 1 once at start-up. A non-empty page replaces the adapter items, sets
		// pageNo to 2 and shows the list. An empty page, or a null adapter, shows the no-data tip
		// and hides the swipe layout. Errors are only printed and leave the list as it was.
		Flowable.create(new FlowableOnSubscribe<List<AllTopicBean>>() {
			@Override
			public void subscribe(FlowableEmitter<List<AllTopicBean>> emitter) throws Exception
			{
				String cityId = PreferenceUtils.getString3(RewardTopicActivity.this,"select_city_id");
				// Page 1 is passed directly rather than pageNo, and 20 is the page size, sent as a
				// string.
				List<AllTopicBean> items = RewardFreshTopicApi.fetchRewardTopics("20",1,cityId);
				emitter.onNext(items);
				emitter.onComplete();
			}
		}, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<AllTopicBean>>() {
					@Override
					public void accept(List<AllTopicBean> items) throws Exception
					{
						if(items.size() > 0)
						{
							if(adapter != null)
							{
								if(items.size() > 0)
								{
									pageNo = 2;
								}
								adapter.setItems(items);
								adapter.notifyDataSetChanged();

								if(swipeLayout != null)
								{
									swipeLayout.setVisibility(View.VISIBLE);
								}
								if(noDataTip != null)
								{
									noDataTip.setVisibility(View.GONE);
								}
							}else
							{
								if(noDataTip != null)
								{
									noDataTip.setVisibility(View.VISIBLE);
								}
								if(swipeLayout != null)
								{
									swipeLayout.setVisibility(View.GONE);
								}
							}
						}else
						{
							// Only the non-empty branch of this method makes the swipe layout
							// visible again, and this method runs once from onCreate, so
							// pull-to-refresh stays out of reach on this screen.
							if(noDataTip != null)
							{
								noDataTip.setVisibility(View.VISIBLE);
							}
							if(swipeLayout != null)
							{
								swipeLayout.setVisibility(View.GONE);
							}
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception
					{
						throwable.printStackTrace();
					}
				}, new Action() {
					@Override
					public void run() throws Exception
					{

					}
				});
	}

	/**
	 * 刷新悬赏话题
	 */
	private void refreshTopics()
	{
		// Resets to page 1 and replaces the whole list with that page.
		Flowable.create(new FlowableOnSubscribe<List<AllTopicBean>>() {
			@Override
			public void subscribe(FlowableEmitter<List<AllTopicBean>> emitter) throws Exception
			{
				// Set on the io thread when the fetch starts; the main-thread callbacks below set
				// it back.
				canLoad = false;
				pageNo = 1;
				String cityId = PreferenceUtils.getString3(RewardTopicActivity.this,"select_city_id");
				List<AllTopicBean> refreshItems = RewardFreshTopicApi.fetchRewardTopics("20",pageNo,cityId);
				emitter.onNext(refreshItems);
				emitter.onComplete();
			}
		}, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<AllTopicBean>>() {
					@Override
					public void accept(List<AllTopicBean> refreshItems) throws Exception
					{
						if(adapter != null)
						{
							if(refreshItems.size() > 0)
							{
								// An empty page leaves pageNo at 1 and, through setItems, empties
								// the list without showing the no-data tip.
								pageNo = 2;
							}
							adapter.setItems(refreshItems);
							adapter.notifyDataSetChanged();
						}
						// canLoad is reset and the spinner stopped in onNext, onError and
						// onComplete alike, so whichever runs last leaves the screen ready for
						// another refresh.
						canLoad = true;
						if(swipeLayout != null)
						{
							swipeLayout.setRefreshing(false);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception
					{
						throwable.printStackTrace();
						canLoad = true;
						if(swipeLayout != null)
						{
							swipeLayout.setRefreshing(false);
						}
					}
				}, new Action() {
					@Override
					public void run() throws Exception
					{
						canLoad = true;
						if(swipeLayout != null)
						{
							swipeLayout.setRefreshing(false);
						}
					}
				});
	}

	/**
	 * 加载更多悬赏话题
	 */
	private void loadMoreTopics()
	{
		// Fetches the page at pageNo and appends those of its topics that are not already listed.
		Flowable.create(new FlowableOnSubscribe<List<AllTopicBean>>() {
			@Override
			public void subscribe(FlowableEmitter<List<AllTopicBean>> emitter) throws Exception
			{
				canLoad = false;

				String cityId = PreferenceUtils.getString3(RewardTopicActivity.this,"select_city_id");
                List<AllTopicBean> refreshItems = RewardFreshTopicApi.fetchRewardTopics("20",pageNo,cityId);
				emitter.onNext(refreshItems);
				emitter.onComplete();
			}
		}, BackpressureStrategy.BUFFER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<AllTopicBean>>() {
					@Override
					public void accept(List<AllTopicBean> refreshItems) throws Exception
					{
						if(adapter != null)
						{
							if(refreshItems.size() > 0)
							{
								List<AllTopicBean> items = adapter.getItems();
								if(items != null && items.size() > 0)
								{
									// New topics are added in place to the adapter's own list. For
									// example, with 20 listed and a page of 20 of which 5 are
									// already present by AllTopicBean.equals, 15 are added, the
									// size goes to 35 > 20, and pageNo goes from 2 to 3. If every
									// topic is already present, pageNo stays and the same page is
									// requested on the next scroll.
									int allCount = items.size();
									for(AllTopicBean topic : refreshItems)
									{
										if(!items.contains(topic))
										{
											items.add(topic);
										}
									}
									// 页数+1 才能再次刷新
									if(items.size() > allCount)
									{
										pageNo++;
										adapter.notifyDataSetChanged();
									}
								}else
								{
									// When the list is empty, the fetched page becomes the list
									// and pageNo is advanced past it.
									pageNo++;
									adapter.setItems(refreshItems);
									adapter.notifyDataSetChanged();
								}
							}
						}
						// An empty page changes nothing and leaves pageNo as it is, so scrolling
						// to the end again requests the same page.
						canLoad = true;
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception
					{
						throwable.printStackTrace();
						canLoad = true;
					}
				}, new Action() {
					@Override
					public void run() throws Exception
					{
						canLoad = true;
					}
				});
	}

}
