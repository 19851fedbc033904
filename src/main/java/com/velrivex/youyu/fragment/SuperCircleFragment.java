/*
 * Shows a signed-in user's feed of NoveltyTableBean entries in a pull-to-refresh ListView. It adds
 * a recommended-friends header when there are hot users, loads more entries when the list is
 * scrolled to the bottom, and shows tip views when the user is signed out or the list is empty.
 * onCreateView builds the views and adapter through initViews, then onActivityCreated wires
 * listeners with bindListeners and starts loadData, which shows cached entries before merging a
 * server response. refreshData and loadMore fetch on an io thread and apply results on the main
 * thread. The scroll and pull handlers check the shared canLoadMore flag before starting a fetch.
 * The other public methods let the host activity edit listed entries in place and then redraw the
 * adapter.
 */
package com.velrivex.youyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import cn.hy.CustomVideoPlayer;
import cn.hy.PlayStateListener;
import cn.hy.VideoPlayerManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.PublishTimeComparator;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.NoveltyAdapter;
import com.velrivex.youyu.api.FriendApi;
import com.velrivex.youyu.api.SuperCircleApi;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.FindNewFriendBean;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ThreadPoolUtil;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.view.RecommendFriendView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Must be attached to a NavigationActivity: onCreateView and onActivityCreated cast the context to
 * it, and the no-network tips are shown through its homeFragment.
 */
public class SuperCircleFragment extends MainBaseFragment {
    private SwipeRefreshLayout refreshLayout; //下拉刷新布局
    private ListView listView; //新鲜事物列表视图
    private NoveltyAdapter adapter;
    private NavigationActivity activity;
    private Context context;
    private ImageView tipImage; //未登录和无内容显示的提示图片
    private TextView tipMessage; //未登录和无内容显示的提示消息
    private TextView attentionButton; //马上关注 | 马上登录按钮
    /**
     * Last state reported by the VideoPlayerManager listener; the scroll handler treats 1 as the
     * entry at playUrl still playing. It is saved in onSaveInstanceState and restored in
     * onActivityCreated together with playUrl.
     */
    private int playState = 0;
    /**
     * URL from the last player callback, compared with each visible entry's URL when scrolling
     * stops.
     */
    private String playUrl = "";

    /**
     * Hot users fetched on the io thread while showRecommend is set and read on the main thread to
     * fill the header; a skipped fetch leaves the previous list in place.
     */
    List<FindNewFriendBean> recommendFriends = null;
    /**
     * Header added to listView the first time recommendations arrive; set back to null when the
     * user closes it, so the next non-empty result adds a fresh one.
     */
    private RecommendFriendView recommendView = null;

    // 新鲜事物列表
    private List<NoveltyTableBean> localList;
    /**
     * Result of the server fetch in loadData; as a field it keeps the previous load's list when a
     * later loadData runs without network, and is null before the first fetch.
     */
    private List<NoveltyTableBean> serverList;
    /**
     * Cleared when a load-more or refresh starts and set again when it ends; while it is false the
     * scroll handler loads nothing and a pull only stops the spinner.
     */
    private boolean canLoadMore = true;

    /**
     * Whether hot users are fetched and the header shown; closing the header clears it, while
     * reloadData and showNotLoggedIn set it back.
     */
    private boolean showRecommend = true;

    /**
     * Creates the fragment without arguments; the user id, token and login flag are read from
     * preferences when data loads.
     */
    public static SuperCircleFragment newInstance() {
        SuperCircleFragment fragment = new SuperCircleFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the layout parameters of the XML root are not applied, and container
        // is not used.
        View view = inflater.inflate(R.layout.fragment_home_follow, null);
        context = getContext();
        // Stored now so the adapter and listeners have a context; onActivityCreated repeats the
        // lookup if activity is still null.
        activity = (NavigationActivity) context;
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //恢复播放状态
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. canLoadMore starts
            // true here, since no fetch of this instance is running yet.
            playState = savedInstanceState.getInt("playState");
            playUrl = savedInstanceState.getString("playUrl");
            canLoadMore = true;
        }

        // Sets activity if onCreateView did not, before binding listeners whose no-network path
        // goes through activity.homeFragment.
        if (activity == null) {
            context = getContext();
            activity = (NavigationActivity) context;
        }

        // bindListeners relies on the adapter, list and refresh layout that initViews created in
        // onCreateView; loadData then fills the adapter.
        bindListeners();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the play state so a recreated fragment starts where this one stopped. The
        // load-more flag is also written.
        outState.putInt("playState", playState);
        outState.putString("playUrl", playUrl);
        outState.putBoolean("newFlag", canLoadMore);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and frees any video player when the fragment leaves the foreground; playState and
        // playUrl keep the last values the listener reported.
        CustomVideoPlayer.releaseAllVideos();
    }

    /**
     * 绑定视图
     *
     * @param view
     */
    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshQZ);
        listView = (ListView) view.findViewById(R.id.noveltyListViewQZ);
        tipImage = (ImageView) view.findViewById(R.id.showTipImage);
        tipMessage = (TextView) view.findViewById(R.id.tipMessage);
        attentionButton = (TextView) view.findViewById(R.id.nowAttention);
        // The adapter is set on listView here, but its click callbacks are attached later in
        // bindListeners, so that method must run after this one.
        adapter = new NoveltyAdapter(context);
        adapter.setShowTags(true);
        listView.setAdapter(adapter);

        // The button's action follows its current text: 马上关注 (follow now) opens the find-friend
        // screen, 马上登录 (log in now) starts the login flow, and any other text does nothing.
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = attentionButton.getText().toString().trim();
                if ("马上关注".equals(txt)) {
                    ARouter.getInstance().build("/main/FindNewFriendActivity").navigation();
                } else if ("马上登录".equals(txt)) {
                    LoginHelper.navigateToLogin(context);
                }
            }
        });
    }

    /**
     * 绑定事件
     */
    public void bindListeners() {
        // Each view and the adapter is null-checked on its own, so a missing one skips only its
        // own listener.
        if (context != null) {
            if (adapter != null) {
                adapter.setOnNoveltyClickListener(new NoveltyAdapter.OnNoveltyClickListener() {
                    @Override
                    public void onNoveltyClick(NoveltyTableBean novelty) {
                        if (novelty != null) {
                            boolean network = NetworkUtils.isNetworkAvailable(context);
                            if (network) {
                                if (!"1".equals(novelty.getSendState())) {
                                    String noveltyId = novelty.getNoveltyId();
                                    ARouter.getInstance()
                                            .build("/main/AwesomeMomentsActivity")
                                            .withString("freshId", noveltyId)
                                            .withInt("type", 1)
                                            .navigation();
                                }
                            } else {
                                // With no network the tip is shown through the host's homeFragment
                                // and no screen opens.
                                activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                activity.homeFragment.setTip("没有网络连接,请稍后再试");
                            }
                        }
                    }

                    @Override
                    public void onUserClick(String userId) {
                        // Opens the user's home page with the id passed as otherId, under the same
                        // network check as an entry click.
                        boolean network = NetworkUtils.isNetworkAvailable(context);
                        if (network) {
                            ARouter.getInstance()
                                    .build("/main/UserHomeActivity")
                                    .withString("otherId", userId)
                                    .navigation();
                        } else {
                            activity.homeFragment.setTip("没有网络连接,请稍后再试");
                            activity.homeFragment.setTip("没有网络连接,请稍后再试");
                        }
                    }
                });
            }

            if (listView != null) {
                // 滚动监听
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // All work happens only when scrolling settles; onScroll is left empty.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // True when the last visible row is the list's last row, headers
                            // included: with getCount() at 20 and last visible position 19, it
                            // compares 18 == 18 and loads more. Nothing starts while canLoadMore
                            // is false or the network is down.
                            if (view.getLastVisiblePosition() - 1 == view.getCount() - 2) {
                                if (canLoadMore) {
                                    boolean network = NetworkUtils.isNetworkAvailable(context);
                                    if (network) {
                                        loadMore();
                                    }
                                }
                            }

                            /**
                             * 可见范围内没有正在播放的视频时释放播放器
                             */
                            int firstIndex = Math.max(0, listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
                            int lastIndex = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                            List<NoveltyTableBean> list = adapter.getNovelties();

                            // The size check keeps each index up to lastIndex inside the adapter's
                            // list; when it fails, no player is released.
                            if (list != null && list.size() > lastIndex) {
                                boolean isPlaying = false;
                                for (int index = firstIndex; index <= lastIndex; index++) {
                                    NoveltyTableBean novelty = list.get(index);
                                    // Entries of content type "2" keep their URL in the first tag
                                    // of their first image; the loop stops at the first such entry
                                    // whose URL equals playUrl.
                                    if ("2".equals(novelty.getContentType())) {
                                        String vieoUrl = novelty.getImageBeanList().get(0).getTagViewBeanList().get(0).getTabMessage();
                                        if (vieoUrl.equals(playUrl)) {
                                            // A matching entry counts as playing only when the
                                            // last reported state was 1; a match with any other
                                            // state ends the search as not playing.
                                            isPlaying = playState == 1;
                                            break;
                                        }
                                    }
                                }

                                // With no visible entry holding the playing URL, all players are
                                // released, so playback stops once its row scrolls out of view.
                                if (!isPlaying) {
                                    CustomVideoPlayer.releaseAllVideos();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
            }

            if (refreshLayout != null) {
                // 下拉刷新
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull while another fetch is in flight only stops the spinner, since a
                        // load-more does not stop it when it ends.
                        if (canLoadMore) {
                            boolean network = NetworkUtils.isNetworkAvailable(context);
                            if (network) {
                                refreshData();
                            } else {
                                activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                activity.homeFragment.setTip("没有网络连接,请稍后再试");
                                // No fetch starts here, so nothing else would end the pull; the
                                // spinner is stopped directly.
                                refreshLayout.setRefreshing(false);
                            }
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            //视频播放器监听
            VideoPlayerManager.getInstance().setPlayStateListener(new PlayStateListener() {
                @Override
                public void onPlayStateChanged(String url, int state) {
                    playState = state;
                    playUrl = url;
                }
            });
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        if (context != null) {
            // A missing login flag counts as signed out, which clears the list and shows the login
            // prompt instead of fetching.
            boolean islogin = PreferenceUtils.getBoolean3(context, "checkIsLogin", false);
            if (!islogin) { //未登录
                showNotLoggedIn();
            } else {
                // Emits "localSuccess" after reading the cache and "internetSuccess" after the
                // server step, so cached entries appear first and the merged result follows. The
                // work runs on an io thread, and the consumer below handles each tag on the main
                // thread.
                Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(FlowableEmitter<String> e) throws Exception {
                        // Rebuilt on each load so entries from an earlier load are not listed
                        // twice.
                        localList = new ArrayList<>();
                        //加载本地缓存
                        String userId = PreferenceUtils.getString3(context, "userId");
                        // Sets the repository up for the current user before the cache reads and
                        // before the matching rows are removed further down.
                        NoveltyRepository.getInstance().init(context.getApplicationContext(), userId);
                        // The first cached set is sorted by publish time and placed first; the
                        // second cached set is appended after it in the order returned.
                        List<NoveltyTableBean> local1 = SuperCircleApi.getCachedNovelties("2");
                        if (local1 != null && local1.size() > 0) {
                            sortList(local1); //按发布时间排序
                            localList.addAll(local1);
                        }

                        List<NoveltyTableBean> local2 = SuperCircleApi.getCachedNovelties("0");
                        if (local2 != null && local2.size() > 0) {
                            localList.addAll(local2);
                        }
                        // Sent even when both cached sets are empty; the consumer then leaves the
                        // list and tip views as they are.
                        e.onNext("localSuccess");

                        // Without a network nothing is fetched: serverList keeps what the previous
                        // load left and recommendFriends is not refreshed.
                        boolean network = NetworkUtils.isNetworkAvailable(context);
                        if (network) {
                            userId = PreferenceUtils.getString3(context, "userId");
                            String token = PreferenceUtils.getString3(context, "access_token");
                            // Called with an empty third argument and 0, where loadMore passes the
                            // value cached under userId + "super" and 1.
                            serverList = SuperCircleApi.fetchSuperCircle(userId, token, "", 0);

                            if (showRecommend) {
                                recommendFriends = FriendApi.hotUsers(userId);
                            }
                        }

                        // Emitted whether or not the fetch ran, so the merge step follows the
                        // local pass even offline.
                        e.onNext("internetSuccess");

                        // Runs on the io thread after the emission, separately from the
                        // main-thread merge. Only the first cached set is checked, and contains
                        // decides a match with NoveltyTableBean's equals.
                        if (local1 != null && local1.size() > 0 && serverList != null && serverList.size() > 0) {
                            //本地数据在网络数据中已存在时，删除本地数据库记录
                            for (NoveltyTableBean item : local1) {
                                if (serverList.contains(item)) {
                                    NoveltyRepository.getInstance().removeNoveltyById(item.getUuid());
                                }
                            }
                        }

                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                                       @Override
                                       public void accept(String tag) throws Exception {
                                           //推荐好友
                                           if (showRecommend && recommendFriends != null && recommendFriends.size() > 0) {
                                               if (recommendView == null) {
                                                   recommendView = new RecommendFriendView(context);
                                                   listView.addHeaderView(recommendView);
                                               }

                                               // Each pass hands the header the refresh layout and
                                               // the data and sets its close listener again.
                                               recommendView.setRefreshLayout(refreshLayout);
                                               recommendView.setData(recommendFriends);
                                               recommendView.setOnItemClickListener(new RecommendFriendView.OnCloseListener() {
                                                   @Override
                                                   public void onClose() {
                                                       listView.removeHeaderView(recommendView);
                                                       showRecommend = false;
                                                       if (recommendView != null) {
                                                           recommendView.release();
                                                           recommendView = null;
                                                       }
                                                   }
                                               });
                                           }

                                           if ("localSuccess".equals(tag)) {
                                               //刷新视图
                                               if (localList != null && localList.size() > 0 && adapter != null) {
                                                   adapter.setNovelties(localList);
                                                   adapter.notifyDataSetChanged();
                                                   showState("0");
                                               }
                                           } else if ("internetSuccess".equals(tag)) {
                                               if (adapter != null) {
                                                   // The outcome comes from the resultCode preference
                                                   // read after the fetch: "0" merges serverList,
                                                   // "1023" and "5005" prune the list and store it
                                                   // again, and any other code leaves the list as it
                                                   // is.
                                                   if ("0".equals(PreferenceUtils.getString3(context, "resultCode"))) {
                                                       if (serverList != null) {
                                                           // An empty server result still drops entries with
                                                           // sendState "0", keeping entries in every other send
                                                           // state.
                                                           if (serverList.size() == 0) {
                                                               //请求成功返回为空，清除列表中已发送成功的数据
                                                               List<NoveltyTableBean> noveltTableBeen = adapter.getNovelties();
                                                               if (noveltTableBeen != null && noveltTableBeen.size() > 0) {
                                                                   Iterator<NoveltyTableBean> iterator = noveltTableBeen.iterator();
                                                                   while (iterator.hasNext()) {
                                                                       NoveltyTableBean item = iterator.next();
                                                                       if ("0".equals(item.getSendState())) {
                                                                           iterator.remove();
                                                                       }
                                                                   }
                                                                   adapter.notifyDataSetChanged();
                                                               }
                                                           } else if (serverList.size() > 0) {
                                                               //请求回来有服务端数据
                                                               List<NoveltyTableBean> noveltTableBeen = adapter.getNovelties();
                                                               // Merge example: list [A(sendState 2), B(0), C(1)]
                                                               // with server [C, D]. Dropping sendState "0" gives
                                                               // [A, C], dropping items the server also returned
                                                               // gives [A], and appending gives [A, C, D], so local
                                                               // entries the server lacks stay ahead of the
                                                               // server's.
                                                               if (noveltTableBeen != null && noveltTableBeen.size() > 0) { //有本地列表数据
                                                                   //先将已发送成功的从列表中清除
                                                                   Iterator<NoveltyTableBean> iterator = noveltTableBeen.iterator();

                                                                   while (iterator.hasNext()) {
                                                                       NoveltyTableBean item = iterator.next();
                                                                       if ("0".equals(item.getSendState())) {
                                                                           iterator.remove();
                                                                       }
                                                                   }

                                                                   //找出本地在服务端存在的列表数据，先从列表中删除，再追加服务端列表
                                                                   Iterator<NoveltyTableBean> iterator1 = noveltTableBeen.iterator();
                                                                   while (iterator1.hasNext()) {
                                                                       NoveltyTableBean novelty = iterator1.next();
                                                                       if (serverList.contains(novelty)) {
                                                                           iterator1.remove();
                                                                       }
                                                                   }
                                                                   noveltTableBeen.addAll(serverList);
                                                                   adapter.notifyDataSetChanged();
                                                               } else { //本地列表为空时直接使用服务端数据
                                                                   adapter.setNovelties(serverList);
                                                                   adapter.notifyDataSetChanged();
                                                               }
                                                           }
                                                       }
                                                   } else if ("1023".equals(PreferenceUtils.getString3(context, "resultCode"))) {
                                                       //清除列表中已发送成功的数据和数据库数据
                                                       List<NoveltyTableBean> noveltyTableBeen = adapter.getNovelties();
                                                       if (noveltyTableBeen != null && noveltyTableBeen.size() > 0) {
                                                           Iterator<NoveltyTableBean> iterator = noveltyTableBeen.iterator();
                                                           while (iterator.hasNext()) {
                                                               NoveltyTableBean item = iterator.next();
                                                               if ("0".equals(item.getSendState())) {
                                                                   iterator.remove();
                                                               }
                                                           }
                                                           adapter.notifyDataSetChanged();
                                                       }

                                                       NoveltyRepository.getInstance().clearNovelty("1");
                                                       if (noveltyTableBeen != null && noveltyTableBeen.size() > 0) { //将剩余未发送成功的数据保存到数据库
                                                           NoveltyRepository.getInstance().saveNoveltyList(noveltyTableBeen); //保存到数据库
                                                       }
                                                   } else if ("5005".equals(PreferenceUtils.getString3(context, "resultCode"))) {
                                                       //清除列表中已发送成功的数据和数据库数据
                                                       List<NoveltyTableBean> localList = adapter.getNovelties();
                                                       if (localList != null) {
                                                           if (localList.size() > 0) {
                                                               Iterator<NoveltyTableBean> iterator = localList.iterator();
                                                               while (iterator.hasNext()) {
                                                                   NoveltyTableBean item = iterator.next();
                                                                   if ("0".equals(item.getSendState())) {
                                                                       iterator.remove();
                                                                   }
                                                               }
                                                               adapter.notifyDataSetChanged();
                                                           }
                                                       }

                                                       NoveltyRepository.getInstance().clearNovelty("1");
                                                       if (localList != null && localList.size() > 0) { //将剩余未发送成功的数据保存到数据库
                                                           NoveltyRepository.getInstance().saveNoveltyList(localList); //保存到数据库
                                                       }
                                                   }

                                                   // Picks the view: entries present shows the list
                                                   // ("0"); an empty list shows "11" under result code
                                                   // 1023 and "12" otherwise; a null list shows "12".
                                                   if (adapter.getNovelties() != null) {
                                                       if (adapter.getNovelties().size() > 0) {
                                                           showState("0");
                                                       } else if (adapter.getNovelties().size() == 0) {
                                                           if ("1023".equals(PreferenceUtils.getString3(context, "resultCode"))) {
                                                               showState("11");
                                                           } else { //其他返回码
                                                               showState("12");
                                                           }
                                                       }
                                                   } else {
                                                       showState("12");
                                                   }
                                               }
                                           }
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Errors are only printed; the list and tip views stay as
                                        // they were.
                                        throwable.printStackTrace();
                                    }
                                }, new Action() {
                                    @Override
                                    public void run() throws Exception {
                                    }
                                });
            }
        }
    }

    //刷新数据,显示推荐好友
    public void reloadData() {
        // Turns recommendations back on before loading, so a header the user closed can come back.
        showRecommend = true;
        loadData();
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        if (context != null) {
            Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<NoveltyTableBean>> e) throws Exception {
                    // Cleared on the io thread before the request, so another idle-at-bottom event
                    // during this fetch starts nothing; the onNext, error and completion handlers
                    // below each set it back.
                    canLoadMore = false;
                    String userId = PreferenceUtils.getString3(context, "userId");
                    String token = PreferenceUtils.getString3(context, "access_token");
                    // The next-page value is read under the user id plus "super", so user 42 reads
                    // "42super"; when nothing is stored, no request is sent and the stream just
                    // completes.
                    String cacheFlag = CacheUtil.getInstance().getString(userId + "super");
                    if (cacheFlag != null && cacheFlag.length() > 0) {
                        List<NoveltyTableBean> bakupNovelties = SuperCircleApi.fetchSuperCircle(userId, token, cacheFlag, 1);
                        e.onNext(bakupNovelties);
                    }
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<NoveltyTableBean>>() {
                                   @Override
                                   public void accept(List<NoveltyTableBean> noveltyTableBeanList) throws Exception {
                                       // A null or empty page adds nothing; otherwise the page is
                                       // appended after the current entries.
                                       if (noveltyTableBeanList != null && noveltyTableBeanList.size() > 0 && adapter != null) {
                                           List<NoveltyTableBean> savedNovelties = adapter.getNovelties();
                                           if (savedNovelties != null) {
                                               savedNovelties.addAll(noveltyTableBeanList);
                                               // The extended list is set back on the adapter
                                               // before the redraw.
                                               adapter.setNovelties(savedNovelties);
                                               adapter.notifyDataSetChanged();
                                           }
                                       }
                                       canLoadMore = true;
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    canLoadMore = true;
                                    throwable.printStackTrace();
                                }
                            }, new Action() {
                                @Override
                                public void run() throws Exception {
                                    canLoadMore = true;
                                }
                            });
        }
    }

    /**
     * 下拉刷新数据
     */
    public void refreshData() {
        // When AppUtil.isLoadingRecent() reports a load in progress, the spinner is stopped and no
        // fetch starts.
        boolean isProcess = AppUtil.isLoadingRecent();
        if (isProcess) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            if (context != null) {
                Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<NoveltyTableBean>> e) throws Exception {
                        // Cleared for the length of the refresh; the consumer, error handler and
                        // completion action all set it back.
                        canLoadMore = false;
                        String userId = PreferenceUtils.getString3(context, "userId");
                        String token = PreferenceUtils.getString3(context, "access_token");

                        userId = PreferenceUtils.getString3(context, "userId");
                        NoveltyRepository.getInstance().init(context.getApplicationContext(), userId);

                        // Hot users are fetched before the feed, and only while showRecommend is
                        // set.
                        if (showRecommend) {
                            recommendFriends = FriendApi.hotUsers(userId);
                        }

                        // Same request as the first fetch in loadData: an empty third argument and
                        // 0.
                        List<NoveltyTableBean> recentNovelties = SuperCircleApi.fetchSuperCircle(userId, token, "", 0);
                        e.onNext(recentNovelties);
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<NoveltyTableBean>>() {
                                       @Override
                                       public void accept(List<NoveltyTableBean> noveltyTableBeenList) throws Exception {
                                           // Restored before the merge so load-more works as soon
                                           // as the new list is shown; the spinner also stops
                                           // here.
                                           canLoadMore = true;
                                           if (refreshLayout != null) {
                                               refreshLayout.setRefreshing(false);
                                           }

                                           //推荐好友
                                           if (showRecommend && recommendFriends != null && recommendFriends.size() > 0) {
                                               if (recommendView == null) {
                                                   recommendView = new RecommendFriendView(context);
                                                   listView.addHeaderView(recommendView);
                                               }

                                               recommendView.setRefreshLayout(refreshLayout);
                                               recommendView.setData(recommendFriends);
                                               recommendView.setOnItemClickListener(new RecommendFriendView.OnCloseListener() {
                                                   @Override
                                                   public void onClose() {
                                                       listView.removeHeaderView(recommendView);
                                                       showRecommend = false;
                                                       if (recommendView != null) {
                                                           recommendView.release();
                                                           recommendView = null;
                                                       }
                                                   }
                                               });
                                           }

                                           //获取成功刷新视图
                                           if (adapter != null) {
                                               // Same result-code handling as the internetSuccess
                                               // branch of loadData, with the emitted list in place
                                               // of serverList; see the merge example there.
                                               if ("0".equals(PreferenceUtils.getString3(context, "resultCode"))) {
                                                   if (noveltyTableBeenList != null) {
                                                       if (noveltyTableBeenList.size() == 0) {
                                                           //请求成功返回为空，清除列表中已发送成功的数据
                                                           List<NoveltyTableBean> noveltTableBeen = adapter.getNovelties();
                                                           if (noveltTableBeen != null && noveltTableBeen.size() > 0) {
                                                               Iterator<NoveltyTableBean> iterator = noveltTableBeen.iterator();
                                                               while (iterator.hasNext()) {
                                                                   NoveltyTableBean item = iterator.next();
                                                                   if ("0".equals(item.getSendState())) {
                                                                       iterator.remove();
                                                                   }
                                                               }
                                                               adapter.notifyDataSetChanged();
                                                           }
                                                       } else if (noveltyTableBeenList.size() > 0) {
                                                           //请求回来有服务端数据
                                                           List<NoveltyTableBean> noveltTableBeen = adapter.getNovelties();
                                                           if (noveltTableBeen != null && noveltTableBeen.size() > 0) { //有本地列表数据
                                                               //先将已发送成功的从列表中清除
                                                               Iterator<NoveltyTableBean> iterator = noveltTableBeen.iterator();
                                                               while (iterator.hasNext()) {
                                                                   NoveltyTableBean item = iterator.next();
                                                                   if ("0".equals(item.getSendState())) {
                                                                       iterator.remove();
                                                                   }
                                                               }

                                                               //找出本地在服务端存在的列表数据，先从列表中删除，再追加服务端列表
                                                               List<NoveltyTableBean> duplicateNovelties = new ArrayList<>();
                                                               Iterator<NoveltyTableBean> iterator1 = noveltTableBeen.iterator();
                                                               while (iterator1.hasNext()) {
                                                                   NoveltyTableBean novelty = iterator1.next();
                                                                   if (noveltyTableBeenList.contains(novelty)) {
                                                                       duplicateNovelties.add(novelty);
                                                                       iterator1.remove();
                                                                   }
                                                               }

                                                               //删除数据库中已在服务端存在的本地记录
                                                               if (duplicateNovelties.size() > 0) {
                                                                   // The database removals run on ThreadPoolUtil's
                                                                   // executor, off the main thread; the list change and
                                                                   // redraw do not wait for them.
                                                                   ThreadPoolUtil.getExecutor().execute(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           for (NoveltyTableBean item : duplicateNovelties) {
                                                                               NoveltyRepository.getInstance().removeNoveltyById(item.getUuid());
                                                                           }
                                                                       }
                                                                   });
                                                               }

                                                               //将服务端返回的列表追加到本地列表
                                                               noveltTableBeen.addAll(noveltyTableBeenList);
                                                               adapter.notifyDataSetChanged();
                                                           } else { //本地列表为空时直接使用服务端数据
                                                               adapter.setNovelties(noveltyTableBeenList);
                                                               adapter.notifyDataSetChanged();
                                                           }
                                                       }
                                                   }
                                               } else if ("1023".equals(PreferenceUtils.getString3(context, "resultCode"))) {
                                                   //清除列表中已发送成功的数据和数据库数据
                                                   List<NoveltyTableBean> localList = adapter.getNovelties();
                                                   // Shadows the localList field, as in loadData; the
                                                   // pruned list is what gets saved after
                                                   // clearNovelty("1").
                                                   if (localList != null && localList.size() > 0) {
                                                       Iterator<NoveltyTableBean> iterator = localList.iterator();
                                                       while (iterator.hasNext()) {
                                                           NoveltyTableBean item = iterator.next();
                                                           if ("0".equals(item.getSendState())) {
                                                               iterator.remove();
                                                           }
                                                       }
                                                       adapter.notifyDataSetChanged();
                                                   }

                                                   NoveltyRepository.getInstance().clearNovelty("1");
                                                   if (localList != null && localList.size() > 0) { //将剩余未发送成功的数据保存到数据库
                                                       NoveltyRepository.getInstance().saveNoveltyList(localList); //保存到数据库
                                                   }
                                               } else if ("5005".equals(PreferenceUtils.getString3(context, "resultCode"))) {
                                                   //清除列表中已发送成功的数据和数据库数据
                                                   List<NoveltyTableBean> localList = adapter.getNovelties();
                                                   if (localList != null) {
                                                       if (localList.size() > 0) {
                                                           Iterator<NoveltyTableBean> iterator = localList.iterator();
                                                           while (iterator.hasNext()) {
                                                               NoveltyTableBean item = iterator.next();
                                                               if ("0".equals(item.getSendState())) {
                                                                   iterator.remove();
                                                               }
                                                           }
                                                           adapter.notifyDataSetChanged();
                                                       }
                                                   }

                                                   NoveltyRepository.getInstance().clearNovelty("1");
                                                   if (localList != null && localList.size() > 0) { //将剩余未发送成功的数据保存到数据库
                                                       NoveltyRepository.getInstance().saveNoveltyList(localList); //保存到数据库
                                                   }
                                               }

                                               // Same view-state choice as in loadData: list for
                                               // entries, "11" for an empty list under 1023, "12"
                                               // otherwise.
                                               if (adapter.getNovelties() != null) {
                                                   if (adapter.getNovelties().size() > 0) {
                                                       showState("0");
                                                   } else if (adapter.getNovelties().size() == 0) {
                                                       if ("1023".equals(PreferenceUtils.getString3(context, "resultCode"))) {
                                                           showState("11");
                                                       } else {
                                                           showState("12");
                                                       }
                                                   }
                                               } else {
                                                   showState("12");
                                               }
                                           }
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // A failed refresh restores canLoadMore and stops the
                                        // spinner, leaving the list as it was.
                                        throwable.printStackTrace();
                                        canLoadMore = true;
                                        if (refreshLayout != null) {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    }
                                }, new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        canLoadMore = true;
                                    }
                                });
            }
        }
    }

    // 未登录状态
    public void showNotLoggedIn() {
        // Sets showRecommend back so recommendations return after the next load, shows the login
        // prompt and tips, hides the list, and empties the adapter's list in place.
        showRecommend = true;

        if (attentionButton != null) {
            attentionButton.setText("马上登录");
            attentionButton.setVisibility(View.VISIBLE);
        }

        if (tipImage != null) {
            tipImage.setVisibility(View.VISIBLE);
        }

        if (tipMessage != null) {
            tipMessage.setVisibility(View.VISIBLE);
        }

        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }

        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.INVISIBLE);
        }

        if (adapter != null) {
            // The list is cleared and redrawn only when it holds entries.
            if (adapter.getNovelties() != null && adapter.getNovelties().size() > 0) {
                adapter.getNovelties().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据状态显示UI
     *
     * @param state
     */
    private void showState(String state) {
        // State "0" depends on the login flag read with getBoolean2: signed in shows the list and
        // hides the tips and button, whose text becomes 马上关注; signed out gives the same login
        // prompt as state "1". Any state string other than 0, 1, 11 and 12 changes nothing.
        if ("0".equals(state)) { //正常显示列表
            if (PreferenceUtils.getBoolean2(context, "checkIsLogin")) { //登录状态
                if (attentionButton != null) {
                    attentionButton.setText("马上关注");
                    attentionButton.setVisibility(View.INVISIBLE);
                }

                if (tipImage != null) {
                    tipImage.setVisibility(View.INVISIBLE);
                }

                if (tipMessage != null) {
                    tipMessage.setVisibility(View.INVISIBLE);
                }

                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }

                if (refreshLayout != null) {
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            } else { //未登录
                if (attentionButton != null) {
                    attentionButton.setText("马上登录");
                    attentionButton.setVisibility(View.VISIBLE);
                }

                if (listView != null) {
                    listView.setVisibility(View.INVISIBLE);
                }

                if (refreshLayout != null) {
                    refreshLayout.setVisibility(View.INVISIBLE);
                }

                if (tipImage != null) {
                    tipImage.setVisibility(View.VISIBLE);
                }

                if (tipMessage != null) {
                    tipMessage.setVisibility(View.VISIBLE);
                }
            }
        } else if ("1".equals(state)) { //未登录，提示登录
            if (attentionButton != null) {
                attentionButton.setText("马上登录");
                attentionButton.setVisibility(View.VISIBLE);
            }

            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }

            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.INVISIBLE);
            }

            if (tipImage != null) {
                tipImage.setVisibility(View.VISIBLE);
            }

            if (tipMessage != null) {
                tipMessage.setVisibility(View.VISIBLE);
            }
        } else if ("11".equals(state)) { //列表为空，提示关注
            if (attentionButton != null) {
                attentionButton.setText("马上关注");
                attentionButton.setVisibility(View.VISIBLE);
            }

            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }

            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.INVISIBLE);
            }

            if (tipImage != null) {
                tipImage.setVisibility(View.VISIBLE);
            }

            if (tipMessage != null) {
                tipMessage.setVisibility(View.VISIBLE);
            }
        } else if ("12".equals(state)) { //列表为空显示提示标签
            if (attentionButton != null) {
                attentionButton.setText("马上关注");
                attentionButton.setVisibility(View.VISIBLE);
            }

            if (tipMessage != null) {
                tipMessage.setVisibility(View.VISIBLE);
            }

            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }

            if (tipImage != null) {
                tipImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加一条新鲜事物
     *
     * @param novelty
     */
    public void addNovelty(NoveltyTableBean novelty) {
        // The new entry takes the classify_type preference, or an empty string when none is
        // stored.
        String currentUserType = PreferenceUtils.getString2(context, "classify_type", "");
        novelty.setUserClassify(currentUserType);

        if (adapter != null) {
            List<NoveltyTableBean> localList = adapter.getNovelties();
            // A null list is replaced by a new one holding this entry; otherwise it goes in at
            // index 0, so in both cases the new entry is first.
            if (localList == null) {
                List<NoveltyTableBean> tempList = new ArrayList<>();
                tempList.add(novelty);
                adapter.setNovelties(tempList);
            } else {
                if (localList.size() == 0) {
                    localList.add(novelty);
                } else {
                    localList.add(0, novelty);
                }
            }

            // showState("0") brings the list back from a tip state when the user is signed in,
            // before the redraw.
            showState("0");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新用户信息
     *
     * @param userInfo
     */
    public void updateUserInfo(String userInfo) {
        if (adapter != null) {
            List<NoveltyTableBean> localList = adapter.getNovelties();
            if (localList != null && localList.size() > 0) {
                //解析UserInfoTableBean
                UserInfoTableBean infoBean = (UserInfoTableBean) JsonUtil.fromJson(userInfo, UserInfoTableBean.class);
                if (infoBean != null) {
                    String otherId = infoBean.getUserId();
                    String otherName = infoBean.getUserName();
                    String otherHeadUrl = infoBean.getBigHeadUrl();

                    if (otherId != null && otherId.length() > 0) {
                        // Every entry by that user takes the new name and avatar; empty fields in
                        // the update are skipped, keeping the old values.
                        for (NoveltyTableBean item : localList) {
                            if (otherId.equals(item.getUserId())) {
                                if (otherName != null && otherName.length() > 0) {
                                    item.setUserNickName(otherName); // 更新名称
                                }

                                if (otherHeadUrl != null && otherHeadUrl.length() > 0) {
                                    item.setUserHeadUrl(otherHeadUrl); //更新头像
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 评论数或点赞数加一
     *
     * @param noveltyId
     */
    public void incrementCount(String noveltyId, int type) {
        if (adapter != null) {
            List<NoveltyTableBean> localList = adapter.getNovelties();
            if (localList != null && localList.size() > 0) {
                for (NoveltyTableBean item : localList) {
                    if (item.getNoveltyId().equals(noveltyId)) {
                        String count;
                        // type 0 raises the comment count; any other value raises the like count
                        // and sets noveltyFlag to "1". For example a comment count of "7" becomes
                        // "8".
                        if (type == 0) {
                            count = item.getCommentNum();
                        } else {
                            count = item.getFabulousNum();
                        }

                        try {
                            // A count that is not a number is printed and left unchanged; either
                            // way the search stops at the first entry with that id.
                            int tempCount = Integer.parseInt(count) + 1;
                            if (type == 0) {
                                item.setCommentNum("" + tempCount);
                            } else {
                                item.setFabulousNum("" + tempCount);
                                item.setNoveltyFlag("1");
                            }
                            adapter.notifyDataSetChanged();
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * 删除新鲜事物
     *
     * @param noveltyId
     */
    public void removeNovelty(String noveltyId) {
        if (adapter != null) {
            List<NoveltyTableBean> localList = adapter.getNovelties();
            if (localList != null && localList.size() > 0) {
                Iterator<NoveltyTableBean> iterator = localList.iterator();
                while (iterator.hasNext()) {
                    NoveltyTableBean item = iterator.next();
                    // Only the first entry with that id is removed; its repository row is deleted
                    // too when both its user id and entry id are set.
                    if (noveltyId.equals(item.getNoveltyId())) {
                        iterator.remove(); //删除该条新鲜事物
                        adapter.notifyDataSetChanged();
                        if (item.getUserId() != null && item.getNoveltyId() != null) {
                            NoveltyRepository.getInstance().removeNovelty(item.getUserId(), item.getNoveltyId());
                        }
                        break;
                    }
                }
                // An emptied list switches to the follow prompt.
                if (localList.size() == 0) {
                    showState("11"); // 所有新鲜事物全删
                }
            }
        }
    }

    /**
     * 对列表按发布时间排序
     *
     * @param noveltyList
     */
    private void sortList(List<NoveltyTableBean> noveltyList) {
        if (noveltyList != null && noveltyList.size() > 0) {
            // PublishTimeComparator decides the order; the list passed in is sorted in place.
            Comparator<Object> PUBLISH_TIME_COMPARATOR = new PublishTimeComparator();
            Collections.sort(noveltyList, PUBLISH_TIME_COMPARATOR);
        }
    }

    /**
     * 评论数量减一
     *
     * @param commentId
     */
    public void decrementComment(String commentId) {
        if (adapter != null) {
            List<NoveltyTableBean> localList = adapter.getNovelties();
            if (localList != null && localList.size() > 0) {
                for (NoveltyTableBean item : localList) {
                    if (commentId.equals(item.getNoveltyId())) {
                        try {
                            int tempCount = Integer.parseInt(item.getCommentNum());
                            // The count does not go below zero: "0" stays "0" with no redraw,
                            // while "3" becomes "2".
                            if (tempCount > 0) {
                                tempCount--;
                                item.setCommentNum("" + tempCount);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新用户备注
     *
     * @param userId
     * @param remark
     */
    public void updateRemark(String userId, String remark) {
        if (adapter != null) {
            List<NoveltyTableBean> localList = adapter.getNovelties();
            if (localList != null && localList.size() > 0) {
                for (NoveltyTableBean entity : localList) {
                    // Every entry by that user gets the remark; the adapter redraws once after the
                    // loop, even when nothing matched.
                    if (entity.getUserId().equals(userId)) {
                        entity.setUserRemarkName(remark);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 修改发送状态
     *
     * @param oldId       老的新鲜事物ID
     * @param newId       发送成功后的新鲜事物ID
     * @param isSucceeded 是否发送成功
     * @param resend      重发标志 1重发
     */
    public void updateSendResult(String oldId, String newId, String publishTime, boolean isSucceeded, int resend) {
        // On success the entry with the temporary id takes the server id, sendState "0" and the
        // server's publish time.
        if (isSucceeded) { //发送成功时更新ID、状态和发布时间
            if (adapter != null) {
                List<NoveltyTableBean> remoteList = adapter.getNovelties();
                if (remoteList != null) {
                    for (NoveltyTableBean item : remoteList) {
                        // Only the first entry with oldId is updated; the loop breaks after it.
                        if (item.getNoveltyId().equals(oldId)) {
                            item.setNoveltyId(newId);
                            item.setSendState("0");
                            item.setPublishTime(publishTime); // 更新发布时间
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            // For a resend, the stored row under the old id is removed; this runs whether or not
            // an entry was found in the list.
            if (resend == 1) {
                NoveltyRepository.getInstance().removeNoveltyById(oldId);
            }
        } else { //发送失败添加到本地数据库
            if (adapter != null) {
                List<NoveltyTableBean> remoteList = adapter.getNovelties();
                if (remoteList != null) {
                    for (NoveltyTableBean item : remoteList) {
                        if (item.getNoveltyId().equals(oldId)) {
                            // On failure the entry is marked "2", which the click handler still
                            // opens; on a first attempt (resend 0) it is saved to the repository
                            // unless a row with its user id and entry id is already there.
                            item.setSendState("2");
                            adapter.notifyDataSetChanged();

                            if (resend == 0) {
                                if (NoveltyRepository.getInstance().getNovelty(item.getUserId(), item.getNoveltyId()) == null) {
                                    NoveltyRepository.getInstance().saveNovelty(item);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新点赞数和评论数
     *
     * @param noveltyId
     * @param fabulousNum
     * @param commentNum
     */
    public void updateCounts(String noveltyId, String fabulousNum, String commentNum) {
        if (adapter != null) {
            List<NoveltyTableBean> remoteList = adapter.getNovelties();
            if (remoteList != null && remoteList.size() > 0) {
                for (NoveltyTableBean item : remoteList) {
                    // Both counts are overwritten with the given strings on each entry with that
                    // id, with no break, and the adapter redraws once after the loop.
                    if (item.getNoveltyId().equals(noveltyId)) {
                        item.setCommentNum(commentNum);
                        item.setFabulousNum(fabulousNum);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据用户修改不同的新鲜事物事件
     *
     * @param type
     * @param userId
     * @param oldClassify
     */
    public void handleEvent(int type, String userId, String oldClassify) {
        // type 1 runs a full refresh; type 0 deletes the stored entries returned by
        // loadNoveltyList("1") that belong to userId; any other value does nothing.
        if (type == 1)
        {
            //刷新数据
            refreshData();
        } else if (type == 0)
        {
            List<NoveltyTableBean> localNovelties = NoveltyRepository.getInstance().loadNoveltyList("1");
            if (localNovelties != null && localNovelties.size() > 0) {
                List<NoveltyTableBean> tempList = new ArrayList<>();
                for (NoveltyTableBean item : localNovelties) {
                    if (item.getUserId().equals(userId)) {
                        tempList.add(item);
                    }
                }

                if (tempList.size() > 0) {
                    NoveltyRepository.getInstance().deleteNoveltyList(tempList);
                }
            }
        }
    }

    //显示刷新动画
    public void showRefreshing() {
        // Shows the spinner only; SwipeRefreshLayout does not call its OnRefreshListener when
        // setRefreshing(true) comes from code, so no fetch starts here.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }
}
