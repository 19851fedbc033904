/*
 * Shows the entries of one topic in a RecyclerView and lets the user refresh, page, share, delete,
 * report and recommend them. onCreateView takes the TopicActivity host, the topic key and the
 * host's share menu, and onActivityCreated then loads the first page and binds listeners, so it
 * needs that state. Loads run on the io thread and deliver on the main thread. The first load
 * shows cached entries before network ones, a refresh replaces the list, and scrolling to the end
 * appends the page after a stored last id. refreshEnabled and loadMoreEnabled block a second
 * refresh or page request while one is running. The host pushes like and delete events in through
 * a FreshSaveListener, and the share menu's actions go to share helpers, a delete dialog, a report
 * screen or the recommend call.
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
import com.velrivex.youyu.app.loginandregister.ShareHelper;
import com.velrivex.youyu.app.loginandregister.ShareAppChecker;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.ShareInfoBean;
import com.velrivex.youyu.lib.data.dao.NoticeMessageDao;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.http.RequestLoader;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.AppUtil;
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
 * Implementing the adapter's action listener routes item, avatar and share taps back to this
 * fragment. The host activity must be a TopicActivity, since the context is cast to it.
 */
public class AllTopicFragment extends MainBaseFragment implements TopicDetailAdapter.OnTopicActionListener{
    /**
     * Set in onCreateView and used later by share callbacks, the delete dialog and broadcasts.
     * Those paths can therefore only run after the view has been created.
     */
    Context context;
    private RecyclerView recyclerView;
    private VpSwipeRefreshLayout refreshLayout;
    private TopicDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ImageView emptyView;
    private TopicActivity activity;
    /**
     * Cleared on the io thread when a refresh request starts, and set back to true when it
     * completes or fails. While it is false, pull-to-refresh gestures do nothing.
     */
    private boolean refreshEnabled = true; // 刷新标志
    /**
     * Guards paging the same way: cleared when a load-more request starts and restored on
     * completion or error. Reaching the end of the list again during a request does not start
     * another.
     */
    private boolean loadMoreEnabled = true; // 加载标志
    /**
     * Identifies the topic whose entries are listed. It comes from the host, is saved under
     * "freshContent", and every request skips the network when AppUtil.allNotEmpty rejects it.
     */
    public String topicKey;


    /**
     * Belongs to the host activity. This fragment only sets its state and click listener and shows
     * or hides it.
     */
    private ShareView shareView;

    /**
     * Built once in initViews with the current user id. onShareClick sets the entry id, and each
     * share branch sets a platform type before serialising the object into preferences under
     * "share_info_message".
     */
    private ShareInfoBean shareInfo ;     //分享好友的信息

    /**
     * The code passed to shareView.setState. onShareClick picks it from edit mode, ownership and
     * the recommend flag.
     */
    private int menuType;
    /**
     * The owner of the entry whose menu was opened last. Menu action 5 compares it with the
     * signed-in user to choose between delete and report.
     */
    private String ownerId;
    /**
     * Optional callback. loadTopics passes it reward values from preferences when its request
     * completes without error.
     */
    private OnGetDataListener onGetDataListener;


    /**
     * Stores no arguments, because the topic key is read from the host activity instead.
     */
    public static AllTopicFragment newInstance() {
        return new AllTopicFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_topic_all, null);
        context = getContext();
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity = (TopicActivity) getContext();
        topicKey = activity.getFreshContent();
        initViews(view);
        return view;
    }

    // 记住fragment中数据状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // "newFlag" and "flag" are written here, but onActivityCreated only reads "freshContent"
        // back.
        outState.putBoolean("newFlag", refreshEnabled);
        outState.putBoolean("flag", loadMoreEnabled);
        outState.putString("freshContent", topicKey);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // No request of the previous instance runs in this one, so both guards start true.
            refreshEnabled = true;
            loadMoreEnabled = true;
            // A restored key replaces the one read in onCreateView. If none was saved this gives
            // null, and the host is asked again below.
            topicKey = savedInstanceState.getString("freshContent");
        }
        // Covers the case where the host reference is still unset at this point.
        if (activity == null){
            activity = (TopicActivity) getContext();
        }
        if (topicKey == null){
            topicKey = activity.getFreshContent();
        }
        // The first load starts before the listeners are attached. Both depend on the views and
        // adapter that initViews created.
        loadTopics();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references so late callbacks find nulls. The request callbacks check
        // adapter, refreshLayout and emptyView for null for this reason.
        releaseViews();
    }

    private void releaseViews() {
        if (recyclerView != null){
            // Detaching the adapter before dropping the reference lets the RecyclerView release
            // its view holders.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        refreshLayout = null;
        if (adapter != null){
            // Clears the adapter's listener so the adapter no longer points back at this fragment.
            adapter.setListener(null);
            adapter = null;
        }
        emptyView = null;
        layoutManager = null;
    }

    // 初始化view
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvTopic);
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.vsrlTopic);
        emptyView = (ImageView) view.findViewById(R.id.ivTopicNoAll);

        // If the host has no share menu, onShareClick does nothing at all.
        shareView = activity.shareView;

        adapter = new TopicDetailAdapter(getContext());
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // DividerGridItemDecoration is not imported, so it resolves from this fragment's own
        // package.
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(adapter);

        shareInfo = new ShareInfoBean();
        // The user id is read once here. A later change of signed-in user is not reflected in the
        // share record until the view is created again.
        shareInfo.setUserId(PreferenceUtils.getString3(context,"userId"));
        shareInfo.setContentType("2");
        shareInfo.setUserType("");
    }

    // 添加监听
    private void bindListeners() {
        if (activity != null){
            // item操作监听
            if (adapter != null){
                // The adapter then calls onItemClick, onUserClick and onShareClick.
                adapter.setListener(this);
            }
            // 滑动及滚动监听
            if (recyclerView != null){
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                    // Latches for each direction, so the floating button moves once per change of
                    // direction instead of on every scroll event.
                    int scrolledDownFlag = 0;
                    int scrolledUpFlag = 0;
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Subtracting one from both sides makes this true exactly when the final
                        // item is fully visible. For example, with 15 items a last visible
                        // position of 14 gives 13 == 13, and paging starts.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                                linearLayoutManager.findLastCompletelyVisibleItemPosition() -1 == adapter.getItemCount() - 2){
                            // 滑动到最后一条信息并已停止滚动时加载更多
                            if (loadMoreEnabled){
                                // Offline users only get a toast, and the guard stays true so a
                                // later scroll can retry.
                                if (NetworkUtils.isNetworkAvailable(activity)){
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
                        if (dy > 0) {
                            // The 20-pixel threshold ignores small moves. A large downward scroll
                            // calls translateFab(0, 500) once until the direction reverses.
                            if (dy > 20 && scrolledDownFlag == 0) {
                                scrolledDownFlag = 1;
                                activity.translateFab(0, 500);
                            }
                            // Any downward event re-arms the upward latch, so the next large
                            // upward scroll triggers again.
                            scrolledUpFlag = 0;
                        } else {
                            // A large upward scroll calls translateFab(500, 0) once, mirroring the
                            // downward case.
                            if (dy < -20 && scrolledUpFlag == 0) {
                                scrolledUpFlag = 1;
                                activity.translateFab(500, 0);
                            }
                            // A dy of 0 also lands in this branch and re-arms the downward latch.
                            scrolledDownFlag = 0;
                        }
                    }
                });
            }
            // 刷新操作监听
            if (refreshLayout != null){
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // While a refresh is in flight the gesture is ignored, and that request's
                        // completion or error stops the spinner.
                        if (refreshEnabled) {
                            if (NetworkUtils.isNetworkAvailable(activity)) {
                                refreshTopics();
                            } else {
                                ToastUtil.showNoNetwork(activity);
                                // No request will run to stop the spinner the swipe started, so it
                                // is stopped here.
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }

            // The host forwards like and delete events for single entries, so the list updates
            // without a reload.
            activity.setOnSaveFreshListener(new TopicActivity.FreshSaveListener() {
                @Override
                public void onNoveltyChanged(String noveltyId) {
                    // Finds the first entry with this id, raises its like count by one and sets
                    // its flag to "1"; for example, "7" becomes "8". A count that is not a number
                    // is logged and left unchanged, and the search stops at the first match either
                    // way.
                    if (noveltyId == null){
                        return;
                    }
                    if (adapter == null){
                        return;
                    }
                    List<NoveltyTableBean> beans = adapter.getBeans();
                    if (beans == null || beans.size() <= 0){
                        return;
                    }
                    for (NoveltyTableBean bean : beans){
                        if (noveltyId.equals(bean.getNoveltyId())){
                            String count = bean.getFabulousNum();
                            try {
                                int number = Integer.parseInt(count);
                                number++;
                                bean.setFabulousNum(number+"");
                                bean.setNoveltyFlag("1");
                                adapter.notifyDataSetChanged();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                }

                @Override
                public void onFreshDeleted(String noveltyId) {
                    // Null or empty ids are ignored, as are calls made after the views were
                    // released.
                    if (noveltyId == null || noveltyId.length() == 0){
                        return;
                    }
                    if (adapter == null){
                        return;
                    }
                    List<NoveltyTableBean> beans = adapter.getBeans();
                    if (beans == null || beans.size() <= 0){
                        return;
                    }
                    // Removal goes through the iterator because removing inside a for-each over
                    // the same list would throw ConcurrentModificationException.
                    Iterator it1 = beans.iterator();
                    while (it1.hasNext()){
                        NoveltyTableBean bean = (NoveltyTableBean) it1.next();
                        if (noveltyId.equals(bean.getNoveltyId())){
                            // Removes the entry from the adapter's own list, so
                            // notifyDataSetChanged shows the change without calling setBeans.
                            it1.remove();
                            // The empty view is only shown when the last entry goes. Otherwise its
                            // visibility is left as it was.
                            if (beans.size()==0){
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            // Lowers the host's entry counter and its text, but never below zero.
                            if (activity.newCount >0) {
                                activity.newCount--;
                                activity.contentCountView.setText(activity.newCount + "");
                            }
                            ToastUtil.showShort(activity, "");
                            if (bean.getUserId() != null && bean.getNoveltyId() != null){
                                // Also removes the stored local copy, keyed by author id and entry
                                // id, when both are present.
                                NoveltyRepository.getInstance().removeNovelty(bean.getUserId(), bean.getNoveltyId());
                            }
                            return;
                        }
                    }
                }
            });
        }
    }

    /**
     * Installs a new click listener on the shared menu, replacing any earlier one. The bean is
     * read now, so a tap acts on the entry that was at this position when the menu opened.
     */
    private void handleShareItem(final int position,final String recommendFlag,final String noveltyId) {
        if (activity != null){
            // position must be a valid index into the adapter's list when the menu is opened.
            final NoveltyTableBean bean = adapter.getBeans().get(position);
            if (shareView!=null) {
                shareView.setOnItemClickListener(new ShareView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int action) {
                        // Every action needs a network, including delete, report and recommend.
                        // Offline taps only show a toast.
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            // Action 0 requires isWeChatInstalled and isWeChatSupported. It shares
                            // the first image, loaded at 60x60, through shareImage, uses the app
                            // icon if loading fails, and records platform type "2".
                            if (action == 0) {
                                if (ShareAppChecker.getInstance().isWeChatInstalled(context)) {
                                    ShareAppChecker.getInstance().registerWeChat(context);
                                    if (ShareAppChecker.getInstance().isWeChatSupported()) {
                                        if (bean != null && bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0) {
                                            String url = ImageUrlSuffix.appendShowSuffix(bean.getImageBeanList().get(0).getInternetImageUrl(), "0");
                                            ImageLoader.loadImageResized(context, url, 60, 60, new ImageLoader.LoadCallback() {
                                                @Override
                                                public void onSuccess(Bitmap bitmap) {
                                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("", noveltyId, bitmap, "");
                                                    // After each share call, the platform type is set
                                                    // and shareInfo is serialised into preferences,
                                                    // overwriting the previous record.
                                                    shareInfo.setPlatType("2");
                                                    String fresh = JsonUtil.toJson(shareInfo);
                                                    PreferenceUtils.putString2(context,"share_info_message",fresh);
                                                }

                                                @Override
                                                public void onFail() {
                                                    Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                                    com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImage("", noveltyId, defaultBitmap, "");
                                                    shareInfo.setPlatType("2");
                                                    String fresh = JsonUtil.toJson(shareInfo);
                                                    PreferenceUtils.putString2(context,"share_info_message",fresh);
                                                }
                                            });
                                        } else {
                                            // Entries with no images send the app icon through
                                            // shareImageCopy instead of shareImage.
                                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                            com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");
                                            shareInfo.setPlatType("2");
                                            String fresh = JsonUtil.toJson(shareInfo);
                                            PreferenceUtils.putString2(context,"share_info_message",fresh);
                                        }
                                    } else {
                                        ToastUtil.showShort(context, "您手机系统不支持！");
                                    }
                                } else {
                                    ToastUtil.showShort(context, "您手机没有安装微信！");
                                }
                            } else if (action == 1) {
                                if (ShareAppChecker.getInstance().isWeChatInstalled(context)) {
                                    ShareAppChecker.getInstance().registerWeChat(context);
                                    if (bean != null && bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0) {
                                        String url = ImageUrlSuffix.appendShowSuffix(bean.getImageBeanList().get(0).getInternetImageUrl(), "0");
                                        ImageLoader.loadImageResized(context, url, 60, 60, new ImageLoader.LoadCallback() {
                                            @Override
                                            public void onSuccess(Bitmap bitmap) {
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");
                                                shareInfo.setPlatType("1");
                                                String fresh = JsonUtil.toJson(shareInfo);
                                                PreferenceUtils.putString2(context,"share_info_message",fresh);
                                            }

                                            @Override
                                            public void onFail() {
                                                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, defaultBitmap, "");
                                                shareInfo.setPlatType("1");
                                                String fresh = JsonUtil.toJson(shareInfo);
                                                PreferenceUtils.putString2(context,"share_info_message",fresh);
                                            }
                                        });
                                    } else {
                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageCopy("2", noveltyId, bitmap, "");
                                        shareInfo.setPlatType("1");
                                        String fresh = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(context,"share_info_message",fresh);
                                    }
                                } else {
                                    ToastUtil.showShort(context, "您手机没有安装微信！");
                                }
                            } else if (action == 2) {
                                if (ShareAppChecker.getInstance().isQQInstalled(context)) {
                                    if (bean != null && bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0) {
                                        String url = ImageUrlSuffix.appendShowSuffix(bean.getImageBeanList().get(0).getInternetImageUrl(), "0");
                                        ShareHelper.getInstance().init(activity);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLink(activity, "", noveltyId, url, "");
                                        shareInfo.setPlatType("3");
                                        String fresh = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(context,"share_info_message",fresh);
                                    }
                                } else {
                                    ToastUtil.showShort(context, "您手机没有安装QQ！");
                                }
                            } else if (action == 3) {
                                if (ShareAppChecker.getInstance().isQQInstalled(context)) {
                                    ShareHelper.getInstance().init(activity);
                                    if (bean != null && bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0) {
                                        String url = ImageUrlSuffix.appendShowSuffix(bean.getImageBeanList().get(0).getInternetImageUrl(), "0");
                                        ShareHelper.getInstance().init(activity);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareLinkCopy(activity, "2", noveltyId, url, "");
                                        shareInfo.setPlatType("3");
                                        String fresh = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(context,"share_info_message",fresh);
                                    }
                                } else {
                                    ToastUtil.showShort(context, "您手机没有安装QQ！");
                                }
                            } else if (action == 4) {
                                if (ShareAppChecker.getInstance().isWeiboInstalled(context)) {
                                    if (bean != null && bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0) {
                                        String url = ImageUrlSuffix.appendShowSuffix(bean.getImageBeanList().get(0).getInternetImageUrl(), "1");
                                        // The SDK is installed on every tap, before
                                        // WeiboShareHelper is initialised and before the image
                                        // load starts.
                                        WbSdk.install(context,new AuthInfo(context, "", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
                                        WeiboShareHelper.getInstance().init(activity);
                                        ImageLoader.loadImageResized(context, url, 600, 600, new ImageLoader.LoadCallback() {
                                            @Override
                                            public void onSuccess(Bitmap bitmap) {
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, bitmap, "");
                                                shareInfo.setPlatType("5");
                                                String fresh = JsonUtil.toJson(shareInfo);
                                                PreferenceUtils.putString2(context,"share_info_message",fresh);
                                            }

                                            @Override
                                            public void onFail() {
                                                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                                com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, defaultBitmap, "");
                                                shareInfo.setPlatType("5");
                                                String fresh = JsonUtil.toJson(shareInfo);
                                                PreferenceUtils.putString2(context,"share_info_message",fresh);
                                            }
                                        });
                                    } else {
                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fab_icon);
                                        com.velrivex.youyu.app.loginandregister.share.ShareHelper.shareImageDirect("2", noveltyId, bitmap, "");
                                        shareInfo.setPlatType("5");
                                        String fresh = JsonUtil.toJson(shareInfo);
                                        PreferenceUtils.putString2(context,"share_info_message",fresh);
                                    }
                                } else {
                                    ToastUtil.showShort(context, "您手机没有安装微博！");
                                }
                            }
                            else if (action ==5){
                                String userId = PreferenceUtils.getString3(context, "userId");
                                if (ownerId.equals(userId)) {
                                    confirmDelete(noveltyId);
                                }else{
                                    if (shareView != null) {
                                        shareView.hide();
                                    }
                                    ARouter.getInstance().build("/main/ReportActivity")
                                            .withString("ActivityType", "2")
                                            .withString("freshId",noveltyId)
                                            .navigation();
                                }
                            }
                            else if (action ==6){
                                if (shareView != null){
                                    shareView.hide();
                                }
                                    setTopicRecommend(position,recommendFlag,noveltyId);
                            }
                        } else {
                            ToastUtil.showShort(context, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation, then deletes on the io thread. A result of "0" only broadcasts
     * "deleteFreshSuccess" with the id and does not change the list here. "2001" broadcasts
     * "USER_LOGOUT", and any other result shows a toast.
     */
    private void confirmDelete(final String freshId) {
        // A null or empty id shows no dialog and does nothing.
        if (!TextUtils.isEmpty(freshId)){
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle("")
                    .setMessage("确定要删除这条新鲜事?")
                    .setPositiveButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null){
                                dialog.dismiss();
                            }
                            if (NetworkUtils.isNetworkAvailable(context)){
                                Flowable.create(new FlowableOnSubscribe<String>() {

                                    @Override
                                    public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                                        // Credentials are read on the io thread at the moment the
                                        // request runs.
                                        emitter.onNext(NoveltyDataManager.deleteNovelty(PreferenceUtils.getString3(context,"userId"),
                                                PreferenceUtils.getString3(context,"access_token"),freshId));
                                        emitter.onComplete();
                                    }
                                }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {
                                        handleDeleteResult(s);
                                    }

                                    private void handleDeleteResult(String s) throws Exception {
                                        if ("0".equals(s)){
                                            context.sendBroadcast(new Intent("deleteFreshSuccess").putExtra("freshId", freshId));
                                        }else if ("2001".equals(s)){
                                            context.sendBroadcast(new Intent("USER_LOGOUT"));
                                        }else{
                                            ToastUtil.showShort(context, "");
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        logError(throwable);
                                    }

                                    private void logError(Throwable throwable) throws Exception {
                                        throwable.printStackTrace();
                                    }
                                }, new Action() {
                                    @Override
                                    public void run() throws Exception {
                                    }
                                });
                            }else{
                                ToastUtil.showNoNetwork(context);
                            }
                        }
                    }).setNegativeButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).show();
        }
    }


    /**推荐话题*/
    private void setTopicRecommend(final int position,final String flag,final String noveltyId) {
        if (activity != null ){
            final String accessToken = PreferenceUtils.getString3(activity,"access_token");
            final String userId = PreferenceUtils.getString3(activity, "userId");
            new RequestLoader<String>().load(new RequestLoader.LoadCallback<String>() {

                @Override
                public void onSubscribe(FlowableEmitter<String> e, long time) {
                    // A server result of "0" is mapped to "success" so onNext can tell it apart.
                    // Any other string is passed on and shown in a toast.
                    String result = TopicApi.recommendTopic(userId, accessToken, activity.topicId,noveltyId,flag);
                    if ("0".equals(result)){
                        e.onNext("success");
                    }else {
                        e.onNext(result);
                    }
                    e.onComplete();

                }

                @Override
                public void onNext(String result, long time) {
                    // A non-null refreshLayout shows the view has not been released, so the
                    // adapter can still be used.
                    if (refreshLayout != null){
                        if ("success".equals(result)){
                            if(flag.equals("0")){
                                // Uses the position captured when the menu opened. If the list
                                // changed in between, a different row may be updated.
                                adapter.getBeans().get(position).setIsTopicRecommend("1");
                                ToastUtil.showShort(activity, "");
                            }else{
                                adapter.getBeans().get(position).setIsTopicRecommend("0");
                                ToastUtil.showShort(activity, "");
                            }
                            // Broadcasts "recommend_topic" and rebinds only the changed row.
                            context.sendBroadcast(new Intent("recommend_topic"));
                            adapter.notifyItemChanged(position);
                        }else {
                            ToastUtil.showShort(activity, "" + result);
                        }
                    }
                }

                @Override
                public void onError(long time) {
                }

                @Override
                public void onComplete(long time) {
                }
            }, 2L);
        }
    }


    // 第一次获取数据
    private void loadTopics() {
        // Can emit twice, first the cached list and then the fetched one, and each replaces the
        // adapter's contents. For example, 10 cached entries followed by 15 fetched leaves 15.
        // Null or empty emissions are skipped, so the cached entries stay if the fetch returns
        // nothing.
        if (activity != null){
            Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {

                @Override
                public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                    String userId = PreferenceUtils.getString3(activity, "userId");
                    String accessToken = PreferenceUtils.getString3(activity, "access_token");
                    // The DAO is set up with the stored user id before the login flag is checked.
                    NoticeMessageDao.getInstance().init(activity.getApplicationContext(), userId);
                    List<NoveltyTableBean> cachedTopic = TopicListFetcher.getCachedTopics(topicKey);
                    if (cachedTopic != null) {
                        emitter.onNext(cachedTopic);
                    }
                    // 最新新鲜事
                    boolean loginFlag = PreferenceUtils.getBoolean2(activity, "checkIsLogin");
                    if (!loginFlag){
                        userId = "";
                        accessToken = "";
                    }
                    if (AppUtil.allNotEmpty(topicKey)){
                        // The third argument is empty here and in refreshTopics. loadMoreTopics
                        // passes the stored last id in that slot.
                        List<NoveltyTableBean> allTopics = TopicListFetcher.fetchAllTopics(userId, topicKey, "",15,accessToken);
                        emitter.onNext(allTopics);
                    }
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<NoveltyTableBean>>() {
                        @Override
                        public void accept(List<NoveltyTableBean> list) throws Exception {
                            bindTopics(list);
                        }

                        // Replaces the list rather than appending to it.
                        private void bindTopics(List<NoveltyTableBean> list) throws Exception {
                            if (list != null && list.size() > 0){
                                if (adapter != null){
                                    adapter.setBeans(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            logError(throwable);
                        }

                        private void logError(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    }, new Action() {
                        // Runs only when no error occurred. If the stored topicCode is "5022", a
                        // toast appears and the empty view is forced visible. Otherwise the empty
                        // view shows only when the adapter has no items.
                        @Override
                        public void run() throws Exception {
                            // 通知数据已获取
                            if (onGetDataListener != null) {
                                onGetDataListener.onGetData(
                                        PreferenceUtils.getInt2(activity, "rewardTag"),
                                        PreferenceUtils.getString3(activity, "rewardTopicId")
                                );
                            }
                            // 查询之后的操作,顺便将emptyView显示或隐藏
                            if ("5022".equals(PreferenceUtils.getString3(activity, "topicCode"))){
                                ToastUtil.showShort(activity, "");
                                if (emptyView != null){
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }else{
                                if (emptyView != null){
                                    if (adapter != null && adapter.getItemCount() > 0){
                                        emptyView.setVisibility(View.GONE);
                                    }else{
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    // 刷新获取数据
    public void refreshTopics() {
        // Unlike loadTopics, this reads no cache and does not check the host for null. The guard
        // is cleared on the io thread once the request actually starts.
        Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {

            @Override
            public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                refreshEnabled = false;
                String userId = PreferenceUtils.getString3(activity, "userId");
                String accessToken = PreferenceUtils.getString3(activity, "access_token");
                NoticeMessageDao.getInstance().init(activity.getApplicationContext(), userId);
                // 最新新鲜事
                boolean loginFlag = PreferenceUtils.getBoolean2(activity, "checkIsLogin");
                if (!loginFlag){
                    userId = "";
                    accessToken = "";
                }
                if (AppUtil.allNotEmpty(topicKey)){
                    List<NoveltyTableBean> allTopics = TopicListFetcher.fetchAllTopics(userId, topicKey,"", 15,accessToken);
                    // The fetched list replaces the current one. A null or empty result leaves the
                    // current entries in place.
                    emitter.onNext(allTopics);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoveltyTableBean>>() {
                    @Override
                    public void accept(List<NoveltyTableBean> list) throws Exception {
                        bindTopics(list);
                    }

                    private void bindTopics(List<NoveltyTableBean> list) throws Exception {
                        if (list != null && list.size() > 0){
                            if (adapter != null){
                                adapter.setBeans(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logError(throwable);
                    }

                    private void logError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // The guard must be restored on error too, or every later pull-to-refresh
                        // would be ignored.
                        refreshEnabled = true;
                        if (refreshLayout != null){
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // The toast for topicCode "5022" does not force the empty view here.
                        // Visibility depends only on the item count.
                        if ("5022".equals(PreferenceUtils.getString3(activity, "topicCode"))){
                            ToastUtil.showShort(activity, "");
                        }
                        refreshEnabled = true;
                        if (refreshLayout != null){
                            refreshLayout.setRefreshing(false);
                        }
                        // 查询之后的操作,顺便将emptyView显示或隐藏
                        if (emptyView != null){
                            if (adapter != null && adapter.getItemCount() > 0){
                                emptyView.setVisibility(View.GONE);
                            }else{
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    // 获取更多分页数据
    private void loadMoreTopics() {
        // Requests the page after the last id stored in CacheUtil. The key joins user id, topic
        // key and "all_topic", so user "u1" and key "k" give "u1kall_topic". When logged out, the
        // key starts with the topic key.
        if (activity != null){
            Flowable.create(new FlowableOnSubscribe<List<NoveltyTableBean>>() {

                @Override
                public void subscribe(FlowableEmitter<List<NoveltyTableBean>> emitter) throws Exception {
                    loadMoreEnabled = false;
                    String userId = PreferenceUtils.getString3(activity, "userId");
                    String accessToken = PreferenceUtils.getString3(activity, "access_token");
                    boolean loginFlag = PreferenceUtils.getBoolean2(activity, "checkIsLogin");
                    if (!loginFlag){
                        userId = "";
                        accessToken = "";
                    }
                    // 请求所需参数
                    String lastFreshId = CacheUtil.getInstance().getString(userId + topicKey + "all_topic"); // 最后一条ID
                    // 最新新鲜事
                    if (AppUtil.allNotEmpty(topicKey, lastFreshId)){
                        List<NoveltyTableBean> moreTopics = TopicListFetcher.fetchAllTopics(
                                userId,
                                topicKey,
                                lastFreshId,
                                15,accessToken);
                        emitter.onNext(moreTopics);
                    }
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<NoveltyTableBean>>() {
                        @Override
                        public void accept(List<NoveltyTableBean> list) throws Exception {
                            appendTopics(list);
                        }

                        // Appends to the adapter's own list and notifies only the new range. For
                        // example, 15 current entries plus 15 new ones notifies an insert at 15
                        // with a count of 15.
                        private void appendTopics(List<NoveltyTableBean> list) throws Exception {
                            if (list != null && list.size() > 0){
                                if (adapter != null){
                                    List<NoveltyTableBean> currList = adapter.getBeans();
                                    int currSize = currList.size();
                                    currList.addAll(list);
                                    adapter.notifyItemRangeInserted(currSize, currList.size() - currSize);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            logError(throwable);
                        }

                        private void logError(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // Without this reset, any failed page would stop paging until the view
                            // was recreated.
                            loadMoreEnabled = true;
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            // Completion re-arms paging even when nothing was appended, so the
                            // next time the list is scrolled to the end it asks again.
                            loadMoreEnabled = true;
                        }
                    });
        }
    }

    @Override
    public void onItemClick(NoveltyTableBean bean) {
        if (bean != null) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (!"1".equals(bean.getSendState())) {
                    ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                            .withString("freshId", bean.getNoveltyId())
                            .withInt("type" , 1)
                            .navigation();
                }
            } else {
                ToastUtil.showNoNetwork(activity);
            }
        }
    }
    @Override
    public void onUserClick(String userId) {
        // An empty or null user id is ignored. Otherwise the user's home screen opens if a network
        // is available.
        if (AppUtil.allNotEmpty(userId)) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                    ARouter.getInstance().build("/main/UserHomeActivity")
                            .withString("otherId", userId)
                            .navigation();
            } else {
                ToastUtil.showNoNetwork(activity);
            }
        }
    }

    @Override
    public void onShareClick(final int position,final String recommendFlag,final String noveltyId , final String owner) {
        ownerId = owner;
        if (shareView != null){
            String currentUserId = PreferenceUtils.getString3(activity, "userId");
            if ("1".equals(activity.editFlag)){
                if (owner.equals(currentUserId)){
                    if (recommendFlag.equals("0")){
                        menuType = 6;
                    }else {
                        menuType = 7;
                    }
                }else {
                    if (recommendFlag.equals("0")){
                        menuType = 8;
                    }else {
                        menuType = 9;
                    }
                }

            }else {
                if (owner.equals(currentUserId)){
                    menuType = 2;
                }else {
                    menuType = 3;
                }
            }
            shareView.setState(menuType);

            // The entry id is set before any share action serialises shareInfo.
            shareInfo.setId(noveltyId);

            shareView.show();
            // The listener is installed after the menu is shown, and each open replaces the
            // previous entry's listener.
            handleShareItem(position,recommendFlag,noveltyId);
        }
    }


    /**
     * Only loadTopics' completion uses this listener, so it must be set before that request
     * completes to be called.
     */
    public void setOnGetDataListener(OnGetDataListener onGetDataListener) {
        this.onGetDataListener = onGetDataListener;
    }

    /**
     * Receives the "rewardTag" and "rewardTopicId" values from preferences after the first load.
     */
    public interface OnGetDataListener{
        void onGetData(int rewardTag, String rewardTopicId);
    }


}
