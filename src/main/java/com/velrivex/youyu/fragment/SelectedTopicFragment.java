/*
 * Shows the posts of the topic held by the hosting TopicActivity, in pages of 15 that are fetched
 * on an RxJava io thread and applied on the main thread. The first page loads once the activity is
 * created. Pulling to refresh replaces the list, and settling at the last item appends the next
 * page using a cursor read from CacheUtil. The canLoadMore flag is checked before either a refresh
 * or a load-more starts. Item callbacks open detail or user pages, and host callbacks patch like
 * counts or drop deleted items in place. The activity's ShareView then shares an item to WeChat,
 * QQ or Weibo, deletes or reports it, or toggles its topic recommendation, storing each share as
 * JSON in preferences.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.TopicActivity;
import com.velrivex.youyu.adapter.TopicDetailAdapter;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.api.TopicApi;
import com.velrivex.youyu.api.TopicListFetcher;
import com.velrivex.youyu.app.loginandregister.ShareAppChecker;
import com.velrivex.youyu.app.loginandregister.ShareHelper;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.ShareInfoBean;
import com.velrivex.youyu.lib.data.dao.NoticeMessageDao;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.http.RequestLoader;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.ShareView;
import com.velrivex.youyu.lib.view.VpSwipeRefreshLayout;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 描述 精选title fragment
 */
public class SelectedTopicFragment extends MainBaseFragment {
    /**
     * Public and bound in initViews, then set to null by release; the scroll listener added in
     * setupAdapter reads its layout manager to decide when to page.
     */
    public RecyclerView recyclerView;
    /*
    上一次下拉newFlag， 进行刷新的时候防止出错
     */
    private boolean canLoadMore = true;
    /**
     * Swipe container whose spinner is stopped on every path of refreshTopics, and in onRefresh
     * when a refresh cannot start; once release nulls it, the async callbacks that check it skip
     * their UI work.
     */
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Placeholder image made visible when a load or refresh ends with no items, when the topicCode
     * check forces it, or when onFreshDeleted removes the last item.
     */
    private ImageView emptyView;
    /**
     * Captured in onCreateView; the share, toast, preference and delete code all go through it, so
     * it must be set before any of those callbacks run.
     */
    Context context;

    /**
     * Holds the list of NoveltyTableBean shown. loadMoreTopics appends to the list returned by
     * getBeans, and onFreshDeleted removes from it, so that list is changed in place rather than
     * replaced.
     */
    private TopicDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Host cast to TopicActivity; it supplies topicContent, topicId, editFlag, the ShareView, the
     * FAB animation and the selected-count view, so the fragment only works inside that activity.
     */
    private TopicActivity activity;

    /**
     * Reused for every share: the id is set per item and the platform type per target before the
     * bean is serialized into the share_info_message preference.
     */
    private ShareInfoBean shareInfo;//分享bean
    private ShareView shareView;
    /**
     * Code passed to ShareView.setState, chosen in onShareClick from edit mode, authorship and
     * item state; worked cases are given there.
     */
    private int shareType;
    /**
     * Topic text sent with every fetch and used as part of the load-more cursor cache key; it is
     * saved and restored with the instance state.
     */
    public String topicContent;
    /**
     * Author of the item whose share panel was opened last; the pos 5 choice compares it with the
     * current user id to pick delete or report.
     */
    private String authorId;

    /**
     * Takes no arguments: the topic is read from the host activity in onCreateView rather than
     * from a Bundle.
     */
    public static SelectedTopicFragment newInstance() {
        SelectedTopicFragment fragment = new SelectedTopicFragment();

        return fragment;
    }


    /**
     * Reads the host and its topic before initViews, because initViews borrows the activity's
     * ShareView. Building the adapter and the first load wait until onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_topic_selected, null);
        // Throws ClassCastException if the host is not a TopicActivity.
        activity = (TopicActivity) getActivity();
        context = getContext();
        // Set here so the first load has a topic; onActivityCreated may replace it from saved
        // state.
        topicContent = activity.getFreshContent();
        initViews(view);

        return view;
    }

    /**
     * Saves the paging flag under newFlag and the topic under freshContent; onActivityCreated
     * reads back only freshContent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("newFlag", canLoadMore);
        outState.putString("freshContent", topicContent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // No request of the previous instance runs in this one, so canLoadMore starts true.
            canLoadMore = true;
            // The restored topic overrides the one read in onCreateView, unless the null-activity
            // branch below overwrites it again.
            topicContent = savedInstanceState.getString("freshContent");
        }
        // Only reached when onCreateView did not set activity; the topic is then taken fresh from
        // the host.
        if (activity == null) {
            activity = (TopicActivity) getActivity();
            topicContent = activity.getFreshContent();
        }

        // setupAdapter must come first: it creates the adapter that loadTopics fills and attaches
        // the listeners that page and refresh.
        setupAdapter();
        loadTopics();
    }

    /**
     * Drops the views, the layout manager and the adapter, and clears the adapter listener. After
     * this, the async callbacks that null-check these fields skip their UI updates. setupAdapter
     * can only run again after new views are bound.
     */
    public void release() {
        if (recyclerView != null) {
            // Detaching the adapter first lets the RecyclerView recycle its view holders before
            // the reference is dropped.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        refreshLayout = null;
        emptyView = null;
        layoutManager = null;

        if (adapter != null) {
            // Clearing the listener drops the anonymous callbacks that hold a reference to this
            // fragment.
            adapter.setListener(null);
            adapter = null;
        }
    }

    /**
     * Binds the list, the swipe container and the empty image, and takes the ShareView from the
     * activity rather than from this layout.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvTopic);
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.vsrlTopic);
        emptyView = (ImageView) view.findViewById(R.id.ivTopicNoSelected);
        shareView = activity.shareView;
        // A fresh shareInfo on each view creation, prefilled with the stored user id and content
        // type "2"; the per-share fields are set later.
        shareInfo = new ShareInfoBean();
        shareInfo.setUserId(PreferenceUtils.getString3(context, "userId"));
        shareInfo.setContentType("2");
        shareInfo.setUserType("");
    }

    /**
     * Builds the list and hides the empty view until a load says otherwise. It then wires four
     * sets of callbacks: item actions, scroll paging with FAB motion, pull-to-refresh, and the
     * host's change notifications.
     */
    private void setupAdapter() {
        adapter = new TopicDetailAdapter(activity);
        emptyView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Item decorations accumulate, so this must run only once per view; it is called from
        // onActivityCreated.
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerView.setPadding(0, 0, 0, 0);//设置边距为0
        recyclerView.setAdapter(adapter);

        if (adapter != null) {
            adapter.setListener(new TopicDetailAdapter.OnTopicActionListener() {
                // Opens the detail page for the item's noveltyId with type 1, but only when online
                // and when sendState is not "1"; offline it shows the no-network toast instead.
                @Override
                public void onItemClick(NoveltyTableBean bean) {
                    if (bean != null) {
                        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
                        if (isNetworkAvailable) {
                            String sendState = bean.getSendState();
                            // An item whose sendState is "1" ignores the click entirely, with no
                            // toast.
                            if (!"1".equals(sendState)) {
                                ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                                        .withString("freshId", bean.getNoveltyId())
                                        .withInt("type", 1)
                                        .navigation();
                            }
                        } else {
                            ToastUtil.showNoNetwork(activity);
                        }
                    }
                }

                // Opens the user home page keyed by otherId when online; otherwise it shows the
                // no-network toast.
                @Override
                public void onUserClick(String myId) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", myId)
                                .navigation();
                    } else {
                        ToastUtil.showNoNetwork(activity);
                    }
                }

                // Stores the author for the later delete-or-report choice, maps edit mode,
                // authorship and state to a panel state, then shows the panel and installs its
                // item listener. Example: editFlag "1", own item, state "0" gives 6; the same item
                // outside edit mode gives 2; another user's item with state "1" in edit mode gives
                // 9.
                @Override
                public void onShareClick(final int pos, String state, final String freshId, String freshAuthor) {
                    authorId = freshAuthor;
                    // With no ShareView on the activity the click does nothing, and authorId is
                    // still updated.
                    if (shareView != null) {
                        // freshAuthor is compared by calling equals on it, so it must be non-null
                        // here.
                        String userId = PreferenceUtils.getString3(activity, "userId");
                        //编辑态
                        if ("1".equals(activity.editFlag)) {
                            //自己的
                            if (freshAuthor.equals(userId)) {
                                if (state.equals("0")) {
                                    shareType = 6;
                                }
                                else {
                                    shareType = 7;
                                }
                            }
                            //他人的
                            else {
                                if (state.equals("0")) {
                                    shareType = 8;
                                }
                                else {
                                    shareType = 9;
                                }
                            }
                        }
                        //非编辑状态
                        else {
                            //自己的
                            if (freshAuthor.equals(userId)) {
                                shareType = 2;
                            }
                            //他人的
                            else {
                                shareType = 3;
                            }
                        }
                        // setState runs before show and before showShareDialog installs the
                        // listener. state is forwarded unchanged and later decides the direction
                        // of the recommend toggle.
                        shareView.setState(shareType);
                        shareInfo.setId(freshId);
                        shareView.show();
                        showShareDialog(pos, state, freshId);
                    }
                }
            });
        }

        // Pages when scrolling settles at the list end, and slides the activity's FAB as the user
        // scrolls.
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scrollingDown = false;
                // Latches that keep translateFab from firing on every scroll event; each is
                // cleared once the opposite direction is seen.
                int hideFired = 0;
                int showFired = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // The end-of-list check runs only when scrolling settles, not on every frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastCompletelyVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition();
                        // Passes when the last item is completely visible: with 15 items, position
                        // 14 gives 13 == 13. canLoadMore blocks a second request while one is
                        // marked as running.
                        if (lastCompletelyVisibleItemPosition - 1 ==
                                adapter.getItemCount() - 2 && canLoadMore) {

                            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
                            if (isNetworkAvailable) {
                                loadMoreTopics();
                            } else {
                                ToastUtil.showNoNetwork(activity);
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A downward dy over 20 calls translateFab(0, 500) once, and any downward
                    // event re-arms the show latch. An upward dy under -20 calls translateFab(500,
                    // 0) once. dy of 0 takes the upward branch and re-arms the hide latch, and a
                    // small move such as dy 10 only resets the opposite latch.
                    if (dy > 0) {
                        if (dy > 20) {
                            if (hideFired == 0) {
                                activity.translateFab(0, 500);
                                hideFired = 1;
                            }
                        }
                        showFired = 0;
                        scrollingDown = true;
                    } else {
                        if (dy < -20) {
                            if (showFired == 0) {
                                activity.translateFab(500, 0);
                                showFired = 1;
                            }
                        }
                        hideFired = 0;
                        scrollingDown = false;
                    }
                }
            });
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh starts only when canLoadMore is true; offline it stops the spinner
                    // straight away so it does not keep spinning.
                    if (canLoadMore) {
                        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
                        if (isNetworkAvailable) {
                            refreshTopics();
                        } else {
                            ToastUtil.showNoNetwork(activity);
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        // A load-more in flight does not stop the spinner when it ends.
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }

        // Registers callbacks with the host so items can be patched in place by novelty id instead
        // of reloading the list.
        activity.setOnSaveFreshListener(new TopicActivity.FreshSaveListener() {
            @Override
            public void onNoveltyChanged(String freshId) {
                if (adapter != null) {
                    List<NoveltyTableBean> beans = adapter.getBeans();
                    if (beans != null && beans.size() > 0) {
                        for (NoveltyTableBean bean : beans) {
                            if (bean.getNoveltyId().equals(freshId)) {
                                String fabulousNum = bean.getFabulousNum();
                                try {
                                    int i = Integer.parseInt(fabulousNum);
                                    bean.setFabulousNum("" + (i + 1));
                                    bean.setNoveltyFlag("1");
                                    adapter.notifyDataSetChanged();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFreshDeleted(String noveltyId) {
                // A null or empty id is ignored, so no item is removed and no count changes.
                if (noveltyId == null || noveltyId.length() == 0) {
                    return;
                }
                if (adapter != null) {
                    List<NoveltyTableBean> beans = adapter.getBeans();
                    if (beans != null && beans.size() > 0) {
                        // Removes the first matching item through the iterator, which avoids
                        // ConcurrentModificationException while looping over the same list.
                        Iterator<NoveltyTableBean> iterator = beans.iterator();
                        while (iterator.hasNext()) {
                            NoveltyTableBean bean = iterator.next();
                            if (noveltyId.equals(bean.getNoveltyId())) {
                                iterator.remove();
                                // The empty view shows once the last item is gone.
                                if (beans.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                                // The host's selected count is decremented only while it is above
                                // zero, so it never goes negative, and the new value is written to
                                // its count view.
                                if (activity.selectedCount>0){
                                    activity.contentCountView.setText(--activity.selectedCount +"");
                                }
                                ToastUtil.showShort(activity, "");
                                // The local repository row is removed only when both the user id
                                // and the novelty id are present.
                                if (bean.getUserId() != null && bean.getNoveltyId() != null) {
                                    NoveltyRepository.getInstance().removeNovelty(bean.getUserId(), bean.getNoveltyId());
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * First page: fetches 15 items with an empty cursor on the io thread, then replaces the
     * adapter list on the main thread. The completion action decides whether the empty view shows.
     * A logged-out user is fetched with an empty user id and token.
     */
    private void loadTopics() {
        if (activity == null) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                String userId = PreferenceUtils.getString3(activity, "userId");
                String accessToken = PreferenceUtils.getString3(activity, "access_token");

                // NoticeMessageDao is initialised with the stored user id before that id is
                // blanked for a logged-out user.
                NoticeMessageDao.getInstance().init(activity.getApplicationContext(), userId);

                boolean checkIsLogin = PreferenceUtils.getBoolean2(activity, "checkIsLogin");
                if (!checkIsLogin) {
                    userId = "";
                    accessToken = "";
                }
                List<NoveltyTableBean> fetchFresh = TopicListFetcher.fetchRecommendTopics(userId, topicContent, "", 15, accessToken);
                // A null or empty result emits nothing, so the adapter keeps its current list and
                // only the completion action runs.
                if (fetchFresh != null && fetchFresh.size() > 0) {
                    emitter.onNext(fetchFresh);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> beans) throws Exception {
                        onLoaded(beans);
                    }

                    private void onLoaded(List<NoveltyTableBean> list) throws Exception {
                        if (adapter != null) {
                            adapter.setBeans(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        onError(e);
                    }

                    // Errors are only logged. onError ends the stream, so the completion action
                    // does not run and the empty view keeps its current state.
                    private void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // When the stored topicCode is "5022", a toast is shown and the empty view
                        // is forced visible. Otherwise the empty view follows the adapter's item
                        // count.
                        String topicCode = PreferenceUtils.getString3(activity, "topicCode");
                        if (("5022").equals(topicCode)) {
                            ToastUtil.showShort(activity, "");
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (emptyView != null) {
                                if (adapter != null && adapter.getItemCount() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Next page: sends the cursor cached for this user and topic with a page size of 15, and
     * appends the results. canLoadMore is cleared when the work starts on the io thread, and is
     * set back on the next, error and complete paths.
     */
    private void loadMoreTopics() {
        if (activity == null) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                canLoadMore = false;
                String userId = PreferenceUtils.getString3(activity, "userId");
                String accessToken = PreferenceUtils.getString3(activity, "access_token");

                NoticeMessageDao.getInstance().init(activity.getApplicationContext(), userId);

                boolean checkIsLogin = PreferenceUtils.getBoolean2(activity, "checkIsLogin");
                if (!checkIsLogin) {
                    userId = "";
                    accessToken = "";
                }
                // The key joins user id, topic and a fixed suffix; for user "42" and topic "cats"
                // it is "42catsselected_topic". With no cached cursor nothing is fetched and only
                // onComplete runs, which re-enables paging.
                String cacheValue = CacheUtil.getInstance().getString(userId + topicContent + "selected_topic");
                if (cacheValue != null && cacheValue.length() > 0) {
                    List<NoveltyTableBean> fetchFresh = TopicListFetcher.fetchRecommendTopics(userId, topicContent, cacheValue, 15, accessToken);
                    emitter.onNext(fetchFresh);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> beans) throws Exception {
                        onLoaded(beans);
                    }

                    private void onLoaded(List<NoveltyTableBean> list) throws Exception {
                        if (adapter != null) {
                            List<NoveltyTableBean> adapterBeans = adapter.getBeans();
                            // Example: 15 items shown and 15 fetched give
                            // notifyItemRangeInserted(15, 15); a null or empty page gives a count
                            // of 0.
                            int updateStart = adapterBeans.size();
                            if (list != null && list.size() > 0) {
                                for (NoveltyTableBean bean : list) {
                                    adapterBeans.add(bean);
                                }
                            }
                            adapter.notifyItemRangeInserted(updateStart, adapterBeans.size() - updateStart);
                        }
                        // Paging is re-enabled here and again in onComplete; either one alone
                        // would be enough.
                        canLoadMore = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        onError(e);
                    }

                    private void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // onError replaces onComplete, so paging must be re-enabled here or it
                        // would stay blocked.
                        canLoadMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        canLoadMore = true;
                    }
                });
    }

    /**
     * Pull-to-refresh reload from an empty cursor. Unlike loadTopics, it emits the fetched list
     * even when it is empty, so the adapter is reset to it. Each path re-enables paging and stops
     * the spinner.
     */
    public void refreshTopics() {
        if (activity == null) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                canLoadMore = false;
                String userId = PreferenceUtils.getString3(activity, "userId");
                String accessToken = PreferenceUtils.getString3(activity, "access_token");

                NoticeMessageDao.getInstance().init(activity.getApplicationContext(), userId);

                boolean checkIsLogin = PreferenceUtils.getBoolean2(activity, "checkIsLogin");
                if (!checkIsLogin) {
                    userId = "";
                    accessToken = "";
                }
                List<NoveltyTableBean> fetchFresh = TopicListFetcher.fetchRecommendTopics(userId, topicContent, "", 15, accessToken);
                emitter.onNext(fetchFresh);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> beans) throws Exception {
                        onLoaded(beans);
                    }

                    // Replaces the list, re-enables paging and stops the spinner; the completion
                    // action then repeats the last two.
                    private void onLoaded(List<NoveltyTableBean> list) throws Exception {
                        if (adapter != null) {
                            adapter.setBeans(list);
                            adapter.notifyDataSetChanged();
                        }
                        canLoadMore = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        onError(e);
                    }

                    // An error ends the stream without onComplete, so this path must stop the
                    // spinner and re-enable paging itself.
                    private void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        canLoadMore = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Same topicCode check as loadTopics; in the "5022" case the empty view is
                        // left as it is.
                        String topicCode = PreferenceUtils.getString3(activity, "topicCode");
                        if (("5022").equals(topicCode)) {
                            ToastUtil.showShort(activity, "");
                            canLoadMore = true;
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                        } else {
                            canLoadMore = true;
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (emptyView != null) {
                                if (adapter != null && adapter.getItemCount() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 分享
     */
    private void showShareDialog(final int position, final String state, final String noveltyId) {
        if (activity == null) {
            return;
        }
        // The item is looked up by adapter position when the panel opens, so the position must
        // still index adapter.getBeans(). Any previous ShareView listener is replaced by one bound
        // to this item.
        final NoveltyTableBean bean = adapter.getBeans().get(position);
        shareInfo.setId(noveltyId);

        if (shareView != null) {
            shareView.setOnItemClickListener(new ShareView.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Every choice is handled only when online: pos 0 and 1 share to WeChat, 2 and
                    // 3 to QQ, 4 to Weibo, 5 deletes or reports, and 6 toggles the recommendation.
                    boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
                    if (isNetworkAvailable) {
                        //判断微信是否安装
                        if (pos == 0) {
                            if (ShareAppChecker.getInstance().isWeChatInstalled(activity)) {
                                ShareAppChecker.getInstance().registerWeChat(context);

                                // pos 0 also requires isWeChatSupported; the pos 1 branch below
                                // skips that check.
                                if (ShareAppChecker.getInstance().isWeChatSupported()) {
                                    // An item without images shares the fab_icon resource bitmap.
                                    // Otherwise the first image is loaded at 60 by 60, and the
                                    // same icon is used if loading fails.
                                    if (bean == null || bean.getImageBeanList() == null || bean.getImageBeanList().size() <= 0) {
                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");

                                        // After each share call, the platform type is set on
                                        // shareInfo and its JSON is stored under
                                        // share_info_message; pos 0 records "2".
                                        shareInfo.setPlatType("2");
                                        String shareMessage = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                    } else {
                                        String imageUrl = ((NoveltyImageBean) bean.getImageBeanList().get(0)).getInternetImageUrl();
                                        // Suffix "0" pairs with the 60 by 60 loads; the Weibo
                                        // branch uses "1" with a 600 by 600 load.
                                        imageUrl = ImageUrlSuffix.appendShowSuffix(imageUrl, "0");
                                        ImageLoader.loadImageResized(context, imageUrl, (60), (60), new ImageLoader.LoadCallback() {
                                            @Override
                                            public void onSuccess(Bitmap bitmap) {
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("", noveltyId, bitmap, "");

                                                shareInfo.setPlatType("2");
                                                String shareMessage = JsonUtil.toJson(shareInfo);
                                                PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                            }

                                            @Override
                                            public void onFail() {
                                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("", noveltyId, bitmap, "");

                                                shareInfo.setPlatType("2");
                                                String shareMessage = JsonUtil.toJson(shareInfo);
                                                PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                            }
                                        });
                                    }
                                } else {
                                    ToastUtil.showShort(context, "您手机系统不支持！");
                                }
                            } else {
                                ToastUtil.showShort(context, "您手机没有安装微信！");
                            }
                        }
                        //判断微信是否安装
                        else if (pos == 1) {
                            if (ShareAppChecker.getInstance().isWeChatInstalled(activity)) {
                                ShareAppChecker.getInstance().registerWeChat(context);

                                if (bean == null || bean.getImageBeanList() == null || bean.getImageBeanList().size() <= 0) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");

                                    // pos 1 records platform type "1" and calls shareImageCopy in
                                    // all three cases: no image, loaded image and failed load.
                                    shareInfo.setPlatType("1");
                                    String shareMessage = JsonUtil.toJson(shareInfo);
                                    PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                } else {
                                    String imageUrl = ((NoveltyImageBean) bean.getImageBeanList().get(0)).getInternetImageUrl();
                                    imageUrl = ImageUrlSuffix.appendShowSuffix(imageUrl, "0");
                                    ImageLoader.loadImageResized(context, imageUrl, (60), (60), new ImageLoader.LoadCallback() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");

                                            shareInfo.setPlatType("1");
                                            String shareMessage = JsonUtil.toJson(shareInfo);
                                            PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                        }

                                        @Override
                                        public void onFail() {
                                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");

                                            shareInfo.setPlatType("1");
                                            String shareMessage = JsonUtil.toJson(shareInfo);
                                            PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                        }
                                    });
                                }
                            } else {
                                ToastUtil.showShort(context, "您手机没有安装微信！");
                            }
                        }
                        //QQ
                        else if (pos == 2) {
                            if (ShareAppChecker.getInstance().isQQInstalled(activity)) {
                                // QQ shares need an image URL: an item with no images returns with
                                // nothing shared and no toast.
                                if (bean == null || bean.getImageBeanList() == null || bean.getImageBeanList().size() <= 0) {
                                    return;
                                }
                                String imageUrl = ((NoveltyImageBean) bean.getImageBeanList().get(0)).getInternetImageUrl();
                                imageUrl = ImageUrlSuffix.appendShowSuffix(imageUrl, "0");
                                // ShareHelper is initialised with the activity before the link is
                                // shared.
                                ShareHelper.getInstance().init(activity);
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLink(activity, "", noveltyId, imageUrl, "");

                                shareInfo.setPlatType("3");
                                String shareMessage = JsonUtil.toJson(shareInfo);
                                PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                            } else {
                                ToastUtil.showShort(context, "您手机没有安装QQ！");
                            }
                        }
                        else if (pos == 3) {
                            if (ShareAppChecker.getInstance().isQQInstalled(activity)) {
                                ShareHelper.getInstance().init(activity);
                                if (bean == null || bean.getImageBeanList() == null || bean.getImageBeanList().size() <= 0) {
                                    return;
                                }
                                String imageUrl = ((NoveltyImageBean) bean.getImageBeanList().get(0)).getInternetImageUrl();
                                imageUrl = ImageUrlSuffix.appendShowSuffix(imageUrl, "0");
                                ShareHelper.getInstance().init(activity);
                                // pos 3 shares through shareLinkCopy; both QQ branches record
                                // platform type "3".
                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLinkCopy(activity, "2", noveltyId, imageUrl, "");

                                shareInfo.setPlatType("3");
                                String shareMessage = JsonUtil.toJson(shareInfo);
                                PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                            } else {
                                ToastUtil.showShort(context, "您手机没有安装QQ！");
                            }
                        }
                        //新浪微博
                        else if (pos == 4) {
                            if (ShareAppChecker.getInstance().isWeiboInstalled(activity)) {
                                // Without images, Weibo gets the icon bitmap and returns early, so
                                // the SDK install below is skipped.
                                if (bean == null || bean.getImageBeanList() == null || bean.getImageBeanList().size() <= 0) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, bitmap, "");

                                    shareInfo.setPlatType("5");
                                    String shareMessage = JsonUtil.toJson(shareInfo);
                                    PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                    return;
                                }

                                String imageUrl = ((NoveltyImageBean) bean.getImageBeanList().get(0)).getInternetImageUrl();
                                imageUrl = ImageUrlSuffix.appendShowSuffix(imageUrl, "1");

                                // The Weibo SDK is installed and WeiboShareHelper initialised
                                // before the 600 by 600 image load whose callbacks do the share.
                                WbSdk.install(context, new AuthInfo(context, "",
                                        "https://api.weibo.com/oauth2/default.html",
                                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
                                WeiboShareHelper.getInstance().init(activity);

                                ImageLoader.loadImageResized(context, imageUrl, (600), (600), new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, bitmap, "");

                                        shareInfo.setPlatType("5");
                                        String shareMessage = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                    }

                                    @Override
                                    public void onFail() {
                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, bitmap, "");

                                        shareInfo.setPlatType("5");
                                        String shareMessage = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(context, "share_info_message", shareMessage);
                                    }
                                });

                            } else {
                                ToastUtil.showShort(context, "您手机没有安装微博！");
                            }
                        }
                        //删除或者举报
                        else if (pos == 5) {
                            // Uses the authorId stored by the latest onShareClick. An own item
                            // gets the delete dialog while the panel stays open. Another user's
                            // item hides the panel and opens the report page with ActivityType
                            // "2".
                            String userId = PreferenceUtils.getString3(activity, "userId");
                            //自己的
                            if (authorId.equals(userId)) {
                                showDeleteDialog(noveltyId);
                            }
                            //他人
                            else {
                                if (shareView != null) {
                                    shareView.hide();
                                }
                                ARouter.getInstance().build("/main/ReportActivity")
                                        .withString("ActivityType", "2")
                                        .withString("freshId", noveltyId)
                                        .navigation();
                            }
                        } else if (pos == 6) {//推荐
                            if (shareView != null) {
                                shareView.hide();
                            }
                            // The item's current state is passed on and decides whether
                            // setTopicRecommend sets or clears the recommendation.
                            setTopicRecommend(position, state, noveltyId);
                        }
                    } else {
                        // An offline choice only shows a toast, and the panel stays as it is.
                        ToastUtil.showShort(activity, "");
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation, then deletes the item on the server on the io thread. It never edits
     * the adapter: on result "0" it broadcasts deleteFreshSuccess with the id, on "2001" it
     * broadcasts USER_LOGOUT, and any other result shows a toast.
     */
    private void showDeleteDialog(final String id) {
        // A null or empty id returns without showing a dialog.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("")
                .setMessage("确定要删除这条新鲜事?")
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the network check, so an offline confirm
                        // also closes it.
                        dialog.dismiss();
                        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
                        if (isNetworkAvailable) {
                            Flowable.create(new FlowableOnSubscribe<String>() {
                                @Override
                                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                                    // Reads the stored user id and token as they are, without the
                                    // logged-in check used by the loaders.
                                    String userId = PreferenceUtils.getString3(context, "userId");
                                    String accessToken = PreferenceUtils.getString3(context, "access_token");

                                    String result = NoveltyDataManager.deleteNovelty(userId, accessToken, id);
                                    emitter.onNext(result);
                                    emitter.onComplete();
                                }
                            }, BackpressureStrategy.BUFFER)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String s) throws Exception {
                                            onDeleteResult(s);
                                        }

                                        private void onDeleteResult(String result) throws Exception {
                                            if ("0".equals(result)) {
                                                context.sendBroadcast(new Intent("deleteFreshSuccess").putExtra("freshId", id));
                                            } else {
                                                if ("2001".equals(result)) {
                                                    context.sendBroadcast(new Intent("USER_LOGOUT"));
                                                } else {
                                                    ToastUtil.showShort(context, "");
                                                }
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable e) throws Exception {
                                            onError(e);
                                        }

                                        // Failures are only logged; the completion action that
                                        // follows has no work to do.
                                        private void onError(Throwable throwable) throws Exception {
                                            throwable.printStackTrace();
                                        }
                                    }, new Action() {
                                        @Override
                                        public void run() throws Exception {

                                        }
                                    });
                        } else {
                            ToastUtil.showNoNetwork(context);
                        }
                    }
                })
                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Sends the recommend toggle for item id within the activity's topicId on RequestLoader
     * channel 2. A server result of "0" is mapped to "success" before it is emitted to onNext.
     */
    private void setTopicRecommend(final int pos, final String state, final String id) {
        if (activity == null) {
            return;
        }
        final String accessToken = PreferenceUtils.getString3(activity, "access_token");
        final String userId = PreferenceUtils.getString3(activity, "userId");

        new RequestLoader<String>()
                .load(new RequestLoader.LoadCallback<String>() {
                    @Override
                    public void onSubscribe(FlowableEmitter<String> emitter, long channelId) {
                        String result = TopicApi.recommendTopic(userId, accessToken, activity.topicId, id, state);
                        if (("0").equals(result)) {
                            result = "success";
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onNext(String s, long channelId) {

                        // A non-null refreshLayout means the views have not been released; the
                        // adapter is then expected to be present and pos to still index its list.
                        if (refreshLayout != null) {
                            if (("success").equals(s)) {
                                // State "0" marks the item recommended with "1", and any other
                                // state clears it to "0". The row at pos is redrawn and a
                                // recommend_topic broadcast is sent.
                                if (state.equals("0")) {
                                    adapter.getBeans().get(pos).setIsTopicRecommend("1");
                                    ToastUtil.showShort(activity, "");
                                } else {
                                    adapter.getBeans().get(pos).setIsTopicRecommend("0");
                                    ToastUtil.showShort(activity, "");
                                }
                                Intent intent = new Intent("recommend_topic");
                                context.sendBroadcast(intent);
                                adapter.notifyItemChanged(pos);
                            } else {
                                // Any result other than "success" is shown in a toast together
                                // with that result.
                                ToastUtil.showShort(activity, "" + s);
                            }
                        }
                    }

                    @Override
                    public void onError(long channelId) {

                    }

                    @Override
                    public void onComplete(long channelId) {

                    }
                }, 2L);
    }
    
}
