/*
 * Shows the detail page of one post: a header with its media, author, three comments and a like
 * strip, a two-column grid of similar posts below it, a bottom bar for like, comment, share and
 * collect, and an input box that overlays that bar. onCreateView binds the views, then
 * onActivityCreated restores saved fields and calls initData, which attaches listeners and starts
 * loadNoveltyData. Each load or user action runs a Flowable whose background part assigns a field
 * and emits a string tag; a main-thread consumer maps the tag to a binder that reads that field.
 * Boolean flags set false on the background thread and true again on result, error or completion
 * keep a second like, collect, follow, send or refresh from starting while one is running. The
 * host activity can push data in through setAtText, setInputText and onCommentCountChanged.
 */
package com.velrivex.youyu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.FreshInfoDetailActivity;
import com.velrivex.youyu.adapter.FreshInfoAdapter;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.LikeBean;
import com.velrivex.youyu.lib.data.dao.CommentDao;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.CommentTableBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.ImageSizeUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.ShareView;
import com.velrivex.youyu.lib.view.VpSwipeRefreshLayout;
import com.velrivex.youyu.lib.view.dialog.ActionDialog;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.view.AwesomeMomentsHeadViewSecond;
import com.velrivex.youyu.view.CommentThreeView;
import com.velrivex.youyu.view.FreshCommentView;
import com.velrivex.youyu.view.FreshErrorView;
import com.velrivex.youyu.view.FreshInfoHeadHolder;
import com.velrivex.youyu.view.FreshInputView;
import com.velrivex.youyu.view.HeadVideoAndImagesView;
import com.velrivex.youyu.view.NewAttentionView;
import com.velrivex.youyu.view.ShareHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements View.OnClickListener so the back button, the author avatar and the four bottom-bar
 * items share one handler that switches on the view id.
 */
public class NewFreshInfoFragment extends MainBaseFragment implements View.OnClickListener {

    /**
     * Assigned in initData and read by the background subscribe blocks for preferences and
     * broadcasts, so every request started before initData runs would see it null.
     */
    private Context context;
    /**
     * Id of the post on display; setFreshId or the saved state must provide it before initData,
     * and setSimilarFreshData drops the grid entry carrying this same id.
     */
    private String freshId;
    /**
     * Empty means the next send is a plain comment; the reply menu fills it with the tapped
     * comment's otherId, and sendCommentRequest returns at once if it is null.
     */
    private String replyId = "";
    private String replyNickName = "";
    /**
     * "1" sends through sendComment and "2" through sendReply; with any other value onSendMessage
     * sends nothing and only closes the input.
     */
    private String sendCommentType = "1";
    /**
     * Held in a field so the click handlers bound inside the menu can hide the same dialog that
     * showCommentMenu built.
     */
    private ActionDialog dialog;
    /**
     * Only the like request keeps its Disposable, so onDestroy can stop it; the other requests run
     * to their end.
     */
    private Disposable likeDisposable;
    /**
     * Each of these four flags reads true when no request of its kind is running: the background
     * code sets it false and the result, error and completion handlers set it true again.
     */
    private boolean attentionFlag = true;
    private boolean likeFlag = true;
    private boolean sendMessageFlag = true;
    private boolean loadMoreFlag = true;
    /**
     * Size given to the input box when it opens: screen width by the bottom bar's height, so the
     * box covers the bar exactly.
     */
    private int inputWidth = 0;
    private int inputHeight = 0;
    /**
     * Distance in pixels the list must scroll before the header video pauses or resumes; initData
     * turns the 400 dp default into pixels and adjustImageHeight can replace it with the first
     * image's height.
     */
    private int firstViewHeight = 400;
    /**
     * Lets one action skip the next auto-hide: onScrolled hides the input only when this is true
     * and then sets it back to true, so a false stored by a tap lasts for exactly one scroll
     * callback.
     */
    private boolean hideInputOnScroll = true;
    /**
     * True only while the list is at rest, as set by onScrollStateChanged; the comment buttons
     * open the input only then.
     */
    private boolean canShowInput = true;
    /**
     * The host cast from the context; confirmDeleteFresh calls exitActivity on it once the post is
     * deleted.
     */
    private FreshInfoDetailActivity detailActivity;
    public static NewFreshInfoFragment newInstance() {
        return new NewFreshInfoFragment();
    }

    /**
     * Must be called before the fragment reaches onActivityCreated, because initData starts the
     * load with whatever id is stored at that moment.
     */
    public void setFreshId(String freshId) {
        this.freshId = freshId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters declared on the layout's root
        // element are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_new_fresh_info, null);
        bindViews(view);
        // Defaults used until the bar is measured: the full screen width and 48 dp, e.g. 144 px at
        // a density of 3.
        inputWidth = DisplayUtil.getScreenWidth(getContext());
        inputHeight = DisplayUtil.dpToPx(getContext(), 48f);
        // The posted Runnable runs after the first layout pass, when the measured height is known,
        // and replaces the 48 dp guess with the bottom bar's real height.
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                inputHeight = bottomLayout.getMeasuredHeight();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keys match those written in onSaveInstanceState; a list that was null or empty at save
        // time was not written and comes back null here.
        if (savedInstanceState != null) {
            freshId = savedInstanceState.getString("freshId");
            replyId = savedInstanceState.getString("replyId");
            replyNickName = savedInstanceState.getString("replyNickName");
            sendCommentType = savedInstanceState.getString("sendCommentType");
            // No request of the previous instance runs in this one, so the four flags start true.
            attentionFlag = true;
            likeFlag = true;
            sendMessageFlag = true;
            loadMoreFlag = true;
            inputWidth = savedInstanceState.getInt("inputWidth");
            inputHeight = savedInstanceState.getInt("inputHeight");
            // Stored value is reused as it was saved, and initData then passes it through dpToPx
            // again like the 400 dp default.
            firstViewHeight = savedInstanceState.getInt("firstViewHeight");
            localNovelty = savedInstanceState.getParcelable("localNoveltyTableBean");
            localComments = savedInstanceState.getParcelableArrayList("localCommentTableBeanList");
            localUserInfo = savedInstanceState.getParcelable("localUserInfoBean");
            internetNovelty = savedInstanceState.getParcelable("internetNoveltyTableBean");
            internetComments = savedInstanceState.getParcelableArrayList("internetCommentTableBeanList");
            internetLikes = savedInstanceState.getParcelableArrayList("internetLikeBeanList");
            internetUserInfo = savedInstanceState.getParcelable("internetUserInfoBean");
            similarNovelties = savedInstanceState.getParcelableArrayList("similarFreshData");
        }
        // Runs on both a fresh start and a restore, so a restored page still loads from the
        // repository and the network again.
        initData();
    }

    public void initData() {
        if (getActivity() == null) return; // not attached yet: onActivityCreated loads the id set before
        context = getContext();
        // The host must be a FreshInfoDetailActivity; any other host fails this cast with a
        // ClassCastException.
        detailActivity = (FreshInfoDetailActivity) context;
        firstViewHeight = DisplayUtil.dpToPx(context, firstViewHeight);
        // Listeners and the adapter go in before loading, so the first emitted tag already finds
        // the header views wired to the list.
        bindListeners();
        loadNoveltyData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lists are copied into ArrayList because Bundle.putParcelableArrayList accepts only that
        // type; a null or empty list is skipped, so the restore reads null. The flags are written
        // but the restore path does not read them.
        super.onSaveInstanceState(outState);
        outState.putString("freshId", freshId);
        outState.putString("replyId", replyId);
        outState.putString("replyNickName", replyNickName);
        outState.putString("sendCommentType", sendCommentType);
        outState.putBoolean("attentionFlag", attentionFlag);
        outState.putBoolean("likeFlag", likeFlag);
        outState.putBoolean("sendMessageFlag", sendMessageFlag);
        outState.putBoolean("loadMoreFlag", loadMoreFlag);
        outState.putInt("inputWidth", inputWidth);
        outState.putInt("inputHeight", inputHeight);
        outState.putInt("firstViewHeight", firstViewHeight);
        outState.putParcelable("localNoveltyTableBean", localNovelty);
        ArrayList<CommentTableBean> commentBeanList = new ArrayList<>();
        if (localComments != null && localComments.size() > 0) {
            commentBeanList.addAll(localComments);
            outState.putParcelableArrayList("localCommentTableBeanList", commentBeanList);
        }
        outState.putParcelable("localUserInfoBean", localUserInfo);
        outState.putParcelable("internetNoveltyTableBean", internetNovelty);
        ArrayList<CommentTableBean> commentBeanList2 = new ArrayList<>();
        if (internetComments != null && internetComments.size() > 0) {
            commentBeanList2.addAll(internetComments);
            outState.putParcelableArrayList("internetCommentTableBeanList", commentBeanList2);
        }
        ArrayList<LikeBean> likeBeanList = new ArrayList<>();
        if (internetLikes != null && internetLikes.size() > 0) {
            likeBeanList.addAll(internetLikes);
            outState.putParcelableArrayList("internetLikeBeanList", likeBeanList);
        }
        outState.putParcelable("internetUserInfoBean", internetUserInfo);

        ArrayList<NoveltyTableBean> noveltyBeanList = new ArrayList<>();
        if (similarNovelties != null && similarNovelties.size() > 0) {
            noveltyBeanList.addAll(similarNovelties);
            outState.putParcelableArrayList("similarFreshData", noveltyBeanList);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from the layout bound in bindViews; unknown ids fall into the default branch
        // and do nothing.
        switch (v.getId()) {
            case R.id.rlBack:
                if (getActivity() != null) getActivity().finish();
                break;
            case R.id.amShowUserHead:
                // The header view holds the post that was bound last, local or network, so every
                // bottom-bar action works on that copy.
                if (momentsView != null) {
                    NoveltyTableBean noveltyTableBean = momentsView.getNoveltyBean();
                    if (noveltyTableBean != null) {
                        String otherId = noveltyTableBean.getUserId();
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", otherId).navigation();
                    }
                }
                break;
            case R.id.amBottomLl1:
                // A like needs a signed-in user; the header video is paused even when checkAndLike
                // finds nothing to do.
                if (LoginHelper.isLoggedIn(getContext())) {
                    checkAndLike();
                    pauseVideo();
                }
                break;
            case R.id.amBottomLl2:
                // Cleared after the open so the next onScrolled, fired as the layout shifts, does
                // not hide the box that has just appeared.
                if (canShowInput) showInputView();
                hideInputOnScroll = false;
                break;
            case R.id.amBottomLl3:
                shareNovelty();
                break;
            case R.id.amBottomLl4:
                // Ignored while a collect request is still running, which stops a double tap from
                // sending add and remove back to back.
                if (collectFlag) onCollectClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // View fields are kept here; releaseViews is the method that clears them and must be
        // called separately.
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        // Stops a like request still in flight so its handlers do not touch this fragment after
        // destruction.
        if (likeDisposable != null) likeDisposable.dispose();
        // The disposed request never sets the flag back, and the pager adds this instance again.
        likeFlag = true;
        super.onDestroy();
    }

    /**
     * Frees the custom views and drops every view reference; result handlers that arrive later
     * skip their view updates wherever they check for null.
     */
    public void releaseViews() {
        backView = null;
        if (userHead != null) {
            userHead.release();
            userHead = null;
        }
        nickNameText = null;
        if (attentionView != null) {
            attentionView.release();
            attentionView = null;
        }
        if (videoAndImagesView != null) {
            videoAndImagesView.release();
            videoAndImagesView = null;
        }
        if (momentsView != null) {
            momentsView.release();
            momentsView = null;
        }
        if (recyclerView != null) recyclerView = null;
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            adapter = null;
        }
        headerView = null;
        headHolder = null;
        if (commentView != null) {
            // Each FreshCommentView row inside the comment block is recycled before the block
            // itself is dropped.
            int childCount = commentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = commentView.getChildAt(i);
                if (childAt != null && childAt instanceof FreshCommentView) {
                    ((FreshCommentView) childAt).recycle();
                }
            }
            commentView = null;
        }
        viewMoreCommentText = null;
        bottomLayout = null;
        likeLayout = null;
        commentLayout = null;
        shareLayout = null;
        likeImage = null;
        likeNumText = null;
        commentNumText = null;
        if (inputView != null) {
            inputView.releaseViews();
            inputView = null;
        }
        if (shareView != null) {
            shareView.release();
            shareView = null;
        }
        errorView = null;
        refreshLayout = null;
        rootView = null;
    }

    /**
     * The header is built by FreshInfoHeadHolder rather than found in the fragment layout, and its
     * media, comment and tip views are copied into fields; the adapter and layout manager are
     * created here but attached in bindListeners.
     */
    private void bindViews(View view) {
        backView = (RelativeLayout) view.findViewById(R.id.rlBack);
        userHead = (CertifiedHead) view.findViewById(R.id.amShowUserHead);
        nickNameText = (TextView) view.findViewById(R.id.amShowUserNickName);
        attentionView = (NewAttentionView) view.findViewById(R.id.amShowAttentionState);
        bottomLayout = (LinearLayout) view.findViewById(R.id.amShowBottomLl);
        likeLayout = (LinearLayout) view.findViewById(R.id.amBottomLl1);
        commentLayout = (LinearLayout) view.findViewById(R.id.amBottomLl2);
        shareLayout = (LinearLayout) view.findViewById(R.id.amBottomLl3);
        collectLayout = (LinearLayout) view.findViewById(R.id.amBottomLl4);
        likeImage = (ImageView) view.findViewById(R.id.ivBottomLoveImage);
        collectImage = (ImageView) view.findViewById(R.id.colImage);
        likeNumText = (TextView) view.findViewById(R.id.amBottomLikeNum);
        collectText = (TextView) view.findViewById(R.id.colTextView);
        commentNumText = (TextView) view.findViewById(R.id.amBottomCommentNum);
        inputView = (FreshInputView) view.findViewById(R.id.freshInputView);
        shareView = (ShareView) view.findViewById(R.id.freshShareView);
        recyclerView = (RecyclerView) view.findViewById(R.id.freshRecyclerView);
        rootView = (RelativeLayout) view.findViewById(R.id.rootViewFragment);
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.amSwipeRefresh);
        headHolder = new FreshInfoHeadHolder();
        headerView = headHolder.inflate(getContext());
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.fresh_info_footer_view,
                null);
        videoAndImagesView = headHolder.videoAndImagesView;
        momentsView = headHolder.momentsView;
        commentView = headHolder.commentView;
        viewMoreCommentText = headHolder.noCommentTip;
        adapter = new FreshInfoAdapter(getContext());
        // Two vertical columns; GAP_HANDLING_NONE tells the manager not to move items around to
        // close gaps between the columns.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    }

    /**
     * Header and footer are handed to the adapter before setAdapter, so the first layout already
     * contains them above and below the grid.
     */
    private void bindListeners() {
        backView.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        userHead.setOnClickListener(this);
        adapter.setHeaderView(headerView);
        adapter.setFooterView(footerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(adapter);
        // A grid item opens the post screen with type 1 and the post id; the avatar on an item
        // opens that user's home page.
        adapter.setOnItemClickListener(new FreshInfoAdapter.OnItemClickListener() {
            @Override
            public void onContentClick(String noveltyId) {
                ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                        .withString("freshId", noveltyId)
                        .withInt("type", 1).navigation();
            }

            @Override
            public void onUserClick(String userId) {
                ARouter.getInstance().build("/main/UserHomeActivity")
                        .withString("otherId", userId).navigation();
            }
        });
        // The comment icon inside the header behaves like the comment button in the bottom bar.
        momentsView.setOnViewListener(new AwesomeMomentsHeadViewSecond.CommentClickListener() {
            @Override
            public void onCommentClick() {
                if (canShowInput) showInputView();
                hideInputOnScroll = false;
            }
        });
        // Pauses the header video after a long scroll down and resumes it after a long scroll back
        // up; the two fields live in this listener object, so they persist across callbacks.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollDistance = 0;
            private boolean videoPlaying = true;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (hideInputOnScroll) hideInputView();
                hideInputOnScroll = true;
                // The test runs before this call's dy is added, so the switch happens on the
                // callback after the threshold is passed. Example with a threshold of 1080: dy 600
                // gives 600, another 600 gives 1200, and the next call sees 1200 > 1080, pauses
                // and resets to zero.
                if (scrollDistance > firstViewHeight && videoPlaying) {
                    if (videoAndImagesView != null && videoAndImagesView.getFreshHeadVideo() != null
                            && videoAndImagesView.getFreshHeadVideo().getVisibility() == View.VISIBLE) {
                        videoAndImagesView.getFreshHeadVideo().pausePlay();
                    }
                    videoPlaying = false;
                    scrollDistance = 0;
                } else if (scrollDistance < -firstViewHeight && !videoPlaying) {
                    if (videoAndImagesView != null && videoAndImagesView.getFreshHeadVideo() != null
                            && videoAndImagesView.getFreshHeadVideo().getVisibility() == View.VISIBLE) {
                        videoAndImagesView.getFreshHeadVideo().resumePlay();
                    }
                    videoPlaying = true;
                    scrollDistance = 0;
                }
                // Only motion that would flip the state is counted, so while playing an upward
                // scroll does not lower the total gathered on the way down.
                if ((videoPlaying && dy > 0) || (!videoPlaying && dy < 0)) {
                    scrollDistance += dy;
                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, such as dragging or settling, blocks opening the
                // input box.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    canShowInput = true;
                } else canShowInput = false;
            }
        });
        // A long press on a header comment opens the reply, copy, delete and close menu for that
        // comment.
        commentView.setOnLongClick(new CommentThreeView.CommentClickListener() {
            @Override
            public void onClick(CommentTableBean commentTableBean) {
                showCommentMenu(commentTableBean);
            }
        });
        setupRefresh();
    }

    /**
     * Two-phase load: cached post, comments and author come first so the page fills fast, then the
     * network copies replace them as each arrives. Each field is assigned on the io thread before
     * its tag is emitted, and BUFFER keeps every tag until the main thread handles it.
     */
    private void loadNoveltyData() {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String userId = PreferenceUtils.getString3(context, "userId");
                String token = PreferenceUtils.getString3(context, "access_token");
                // Stored comments and the cached author are read only when the post itself is
                // found locally.
                localNovelty = NoveltyRepository.getInstance().getNoveltyById(freshId);
                if (localNovelty != null) {
                    e.onNext("LocalData_noveltyTableBean");
                    localComments = NoveltyDataManager.loadStoredComments(freshId);
                    if (localComments != null) {
                        e.onNext("LocalData_commentTableBean");
                    }
                }

                if (localNovelty != null && localNovelty.getUserId() != null) {
                    localUserInfo = NoveltyInfoDataManager.loadUserInfoFromCache(localNovelty.getUserId());
                    if (localUserInfo != null) {
                        e.onNext("LocalData_userInfoTableBean");
                    }
                }

                /**
                 * 加载网络数据
                 */
                if (NetworkUtils.isNetworkAvailable(context)) {

                    // Runs whether or not a local copy was found, so the network result replaces
                    // the cached one on screen.
                    internetNovelty = NoveltyDataManager.fetchNoveltyDetail(freshId, userId, token);

                    if (internetNovelty != null) {
                        // Carries the post id, like count and comment count as extras for any
                        // receiver registered for NUM_CHANGED.
                        context.sendBroadcast(new Intent("NUM_CHANGED").putExtra("freshId",
                                internetNovelty.getNoveltyId())
                                .putExtra("loveNum", internetNovelty.getFabulousNum()
                                ).putExtra("commentNum", internetNovelty.getCommentNum()));
                        e.onNext("InternetData_noveltyTableBean");
                    }
                    // The errorCode preference is read after the detail fetch; only "0" leads on
                    // to the comment, liker, author and similar-post requests.
                    if ("0".equals(PreferenceUtils.getString3(context, "errorCode"))) {

                        internetComments = NoveltyDataManager.fetchLatestComments(freshId, userId,
                                token, 3);

                        if (internetComments != null) {
                            e.onNext("InternetData_commentTableBean");
                        }
                        // Without the checkIsLogin preference the later likers, author and
                        // similar-post calls go out with an empty user id, while the token is
                        // still passed.
                        if (!PreferenceUtils.getBoolean2(context, "checkIsLogin")) {
                            userId = "";
                        }

                        // Its tag is sent only for a non-empty list, so an empty result leaves the
                        // liker strip as the post data drew it.
                        internetLikes = NoveltyDataManager.fetchLikers(userId, freshId, "");
                        if (internetLikes != null && internetLikes.size() > 0) {
                            e.onNext("InternetData_lkeBean");
                        }
                        if (internetNovelty != null && internetNovelty.getUserId() != null) {
                            internetUserInfo = NoveltyInfoDataManager.fetchUserInfo(userId,
                                    internetNovelty.getUserId(), token);
                            // Emitted even when fetchUserInfo returns null; bindAttention then
                            // returns without changing the follow button.
                            e.onNext("InternetData_userInfoTableBean");
                        }

                        similarNovelties = NoveltyDataManager.fetchSimilarNovelties(freshId, userId,
                                token);
                        // Emitted even for a null list, which setSimilarFreshData ignores, leaving
                        // the grid empty.
                        e.onNext("InternetData_SimilarFreshData");
                    }
                    // These two codes both lead to the same error overlay through the
                    // "freshDelete" tag.
                    if ("5001".equals(PreferenceUtils.getString3(context, "errorCode"))) {
                        e.onNext("freshDelete");
                    } else if ("1013".equals(PreferenceUtils.getString3(context, "errorCode"))) {
                        e.onNext("freshDelete");
                    }
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    private void handleResult(String s) throws Exception {
                        // Each tag selects one binder, and every binder reads the field the
                        // background code set just before emitting that tag.
                        if ("LocalData_noveltyTableBean".equals(s)) {

                            // Binds author, media, header text, the view-all tip, counts, like and
                            // collect state, then the image height that sets the video pause
                            // distance.
                            bindUserInfo(localNovelty);

                            if (localNovelty != null) {
                                if (videoAndImagesView != null) {
                                    videoAndImagesView.setData(localNovelty);
                                }
                                if (momentsView != null) {
                                    momentsView.setData(localNovelty);
                                }
                                setCommentMore(localNovelty.getCommentNum());
                            }

                            bindNumbers(localNovelty);

                            if (localNovelty != null) {
                                setLikeState(localNovelty.getNoveltyFlag());
                                setCollectState(localNovelty.getCollectionFlag());
                            }
                            adjustImageHeight(localNovelty);
                        } else if ("LocalData_commentTableBean".equals(s)) {
                            setComments(localComments);
                        } else if ("LocalData_userInfoTableBean".equals(s)) {
                            bindAttention(localUserInfo);
                        } else if ("InternetData_noveltyTableBean".equals(s)) {
                            adjustImageHeight(internetNovelty);
                            bindUserInfo(internetNovelty);
                            if (internetNovelty != null) {
                                if (videoAndImagesView != null) {
                                    videoAndImagesView.setData(internetNovelty);
                                }
                                if (momentsView != null) {
                                    momentsView.setData(internetNovelty);
                                }
                                setCommentMore(internetNovelty.getCommentNum());
                            }
                            bindNumbers(internetNovelty);

                            if (internetNovelty != null) {
                                setLikeState(internetNovelty.getNoveltyFlag());
                                setCollectState(internetNovelty.getCollectionFlag());
                            }
                        } else if ("InternetData_commentTableBean".equals(s)) {
                            setComments(internetComments);
                        } else if ("InternetData_lkeBean".equals(s)) {
                            // Shows the likers' avatars in the header strip.
                            if (momentsView != null)
                                momentsView.setFiveMemberHead(internetLikes);
                        } else if ("InternetData_userInfoTableBean".equals(s)) {
                            bindAttention(internetUserInfo);
                        } else if ("InternetData_SimilarFreshData".equals(s)) {
                            setSimilarFreshData(similarNovelties);
                        } else if ("freshDelete".equals(s)) {
                            showErrorView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    /**
     * Pull to refresh is ignored while loadMoreFlag is false; offline, it shows a toast and stops
     * the spinner at once.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loadMoreFlag) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        refreshNoveltyData();
                    } else {
                        ToastUtil.showNoNetwork(getContext());
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Repeats only the network half of loadNoveltyData, with the same tags and binders, and needs
     * no local read because the page is already filled.
     */
    private void refreshNoveltyData() {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // Cleared inside the background subscribe, so a pull that lands before this line
                // runs can still start a second refresh.
                loadMoreFlag = false;
                String userId = PreferenceUtils.getString3(context, "userId");
                String token = PreferenceUtils.getString3(context, "access_token");

                if (NetworkUtils.isNetworkAvailable(context)) {
                    internetNovelty = NoveltyDataManager.fetchNoveltyDetail(freshId, userId, token);

                    if (internetNovelty != null) {
                        context.sendBroadcast(new Intent("NUM_CHANGED").putExtra("freshId",
                                internetNovelty.getNoveltyId())
                                .putExtra("loveNum", internetNovelty.getFabulousNum()
                                ).putExtra("commentNum", internetNovelty.getCommentNum()));
                        e.onNext("InternetData_noveltyTableBean");
                    }
                    if ("0".equals(PreferenceUtils.getString3(context, "errorCode"))) {

                        internetComments = NoveltyDataManager.fetchLatestComments(freshId, userId,
                                token, 3);


                        if (internetComments != null) {
                            e.onNext("InternetData_commentTableBean");
                        }
                        if (!PreferenceUtils.getBoolean2(context, "checkIsLogin")) {
                            userId = "";
                        }

                        internetLikes = NoveltyDataManager.fetchLikers(userId, freshId, "");
                        if (internetLikes != null && internetLikes.size() > 0) {
                            e.onNext("InternetData_lkeBean");
                        }
                        if (internetNovelty != null && internetNovelty.getUserId() != null) {
                            internetUserInfo = NoveltyInfoDataManager.fetchUserInfo(userId,
                                    internetNovelty.getUserId(), token);
                            e.onNext("InternetData_userInfoTableBean");
                        }
                        similarNovelties = NoveltyDataManager.fetchSimilarNovelties(freshId, userId,
                                token);
                        e.onNext("InternetData_SimilarFreshData");
                    }
                    if ("5001".equals(PreferenceUtils.getString3(context, "errorCode"))) {
                        e.onNext("freshDelete");
                    } else if ("1013".equals(PreferenceUtils.getString3(context, "errorCode"))) {
                        e.onNext("freshDelete");
                    }
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    private void handleResult(String s) throws Exception {
                        if ("InternetData_noveltyTableBean".equals(s)) {
                            adjustImageHeight(internetNovelty);
                            bindUserInfo(internetNovelty);
                            if (internetNovelty != null) {
                                if (videoAndImagesView != null) {
                                    videoAndImagesView.setData(internetNovelty);
                                }
                                if (momentsView != null) {
                                    momentsView.setData(internetNovelty);
                                }
                                setCommentMore(internetNovelty.getCommentNum());
                            }
                            bindNumbers(internetNovelty);

                            if (internetNovelty != null) {
                                setLikeState(internetNovelty.getNoveltyFlag());
                                setCollectState(internetNovelty.getCollectionFlag());
                            }
                        } else if ("InternetData_commentTableBean".equals(s)) {
                            setComments(internetComments);
                        } else if ("InternetData_lkeBean".equals(s)) {
                            if (momentsView != null)
                                momentsView.setFiveMemberHead(internetLikes);
                        } else if ("InternetData_userInfoTableBean".equals(s)) {
                            bindAttention(internetUserInfo);
                        } else if ("InternetData_SimilarFreshData".equals(s)) {
                            setSimilarFreshData(similarNovelties);
                        } else if ("freshDelete".equals(s)) {
                            showErrorView();
                        }

                        // Reset after every tag, so the spinner stops once the first tag is
                        // handled even though later tags are still arriving.
                        loadMoreFlag = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    // On error the flag and the spinner are reset here as well, so a failed
                    // refresh can be retried.
                    private void handleError(Throwable throwable) throws Exception {
                        loadMoreFlag = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Covers the case where no tag is emitted at all, such as lost network or
                        // a non-zero errorCode, so the spinner still stops.
                        loadMoreFlag = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * dynamicType comes from onCollectClick: "1" adds the post to collections and "2" removes it;
     * a null id or type sends nothing.
     */
    private void requestCollect(final String noveltyId, final String dynamicType) {
        if (noveltyId == null || dynamicType == null) return;
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                collectFlag = false;
                String userId = PreferenceUtils.getString3(context, "userId");
                String token = PreferenceUtils.getString3(context, "access_token");
                // Signed-out users send an empty user id and token instead of their stored ones.
                if (!PreferenceUtils.getBoolean2(context, "checkIsLogin")) {
                    userId = "";
                    token = "";
                }
                final String result = ContentApi.addCollection(userId, token, noveltyId,
                        "1", dynamicType);
                e.onNext(result);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {

                    @Override
                    public void accept(String result) throws Exception {
                        handResult(result);
                    }

                    // A result of "1" marks the post as collected; any other non-null result is
                    // handled as a removal. Example with a count of 5: "1" shows 6 and broadcasts
                    // the bean, anything else shows 4 and broadcasts the post id.
                    private void handResult(String result) throws Exception {
                        if (result != null) {
                            if ("1".equals(result)) {
                                if (momentsView != null) {
                                    NoveltyTableBean bean = momentsView.getNoveltyBean();
                                    if (bean != null) {
                                        // The bean held by the header is changed in place, so the
                                        // next tap on collect reads the new flag and sends the
                                        // opposite request.
                                        bean.setCollectionFlag(1);
                                        int collectNum = bean.getCollectNum();
                                        bean.setCollectNum((collectNum + 1));
                                        setCollectState(1);
                                        setCollectNumText(collectNum + 1);
                                        Intent intent = new Intent("ADD_SUPER_TIME_COLLECT");
                                        intent.putExtra("bean", bean);
                                        context.sendBroadcast(intent);
                                    }
                                }
                            } else {
                                if (momentsView != null) {
                                    NoveltyTableBean bean = momentsView.getNoveltyBean();
                                    if (bean != null) {
                                        bean.setCollectionFlag(0);
                                        int collectNum = bean.getCollectNum();
                                        bean.setCollectNum((collectNum - 1));
                                        setCollectState(0);
                                        setCollectNumText(collectNum - 1);
                                        Intent intent = new Intent("REMOVE_SUPER_TIME_COLLECT");
                                        intent.putExtra("collectionId", noveltyId);
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handError(throwable);
                    }

                    // Re-enables the collect button after a failed request; the count and state on
                    // screen stay as they were.
                    private void handError(Throwable throwable) throws Exception {
                        collectFlag = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // collectFlag is set back to true in the completion action (and on an
                        // error), which re-enables the collect button.
                        collectFlag = true;
                    }
                });
    }

    /**
     * Fills the top bar's avatar and name from the post bean; a null bean leaves them unchanged.
     */
    private void bindUserInfo(NoveltyTableBean noveltyTableBean) {
        if (noveltyTableBean == null) return;
        if (userHead != null) {
            // Loads the avatar with the "0" suffix from ImageUrlSuffix, resized to 400 by 400,
            // center-cropped and drawn as a circle over a placeholder.
            ImageLoader.builder()
                    .loadResized(userHead.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(
                            noveltyTableBean.getUserHeadUrl(), "0"), 400,
                            400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .asCircle()
                    .setPlaceholder(R.drawable.user_default_image_shape)
                    .apply();
        }

        String userType = noveltyTableBean.getUserType();
        userHead.setTipSize(DisplayUtil.dpToPx(context, 10));
        // The badge on the avatar is hidden only for user type "0"; any other value, null
        // included, shows it.
        if ("0".equals(userType)) {
            userHead.setTipVisible(false);
        } else {
            userHead.setTipVisible(true);
        }
        if (nickNameText != null) {
            // A non-empty remark name wins over the nickname, and with neither the name field is
            // cleared.
            if (noveltyTableBean.getUserRemarkName() != null && noveltyTableBean.getUserRemarkName().length() > 0) {
                nickNameText.setText(noveltyTableBean.getUserRemarkName());
            } else if (noveltyTableBean.getUserNickName() != null) {
                nickNameText.setText(noveltyTableBean.getUserNickName());
            } else {
                nickNameText.setText("");
            }
        }
    }

    /**
     * 绑定点赞评论数
     */
    @SuppressLint("SetTextI18n")
    private void bindNumbers(NoveltyTableBean novelty) {
        // Counts arrive as strings for likes and comments; a null or empty string shows the action
        // label instead of a number. The collect count is an int, and zero or less shows the
        // label.
        if (novelty == null) return;
        if (likeNumText != null) {
            if (novelty.getFabulousNum() != null && novelty.getFabulousNum().length() > 0) {
                likeNumText.setText(novelty.getFabulousNum());
            } else {
                likeNumText.setText("点赞");
            }
        }
        if (commentNumText != null) {
            if (novelty.getCommentNum() != null && novelty.getCommentNum().length() > 0) {
                commentNumText.setText(novelty.getCommentNum());
            } else {
                commentNumText.setText("评论");
            }
        }
        if (collectText != null) {
            if (novelty.getCollectNum() > 0) {
                collectText.setText(String.valueOf(novelty.getCollectNum()));
            } else {
                collectText.setText("收藏");
            }
        }
    }

    /**
     * Only state 1 draws the collected icon and highlighted text; every other value draws the
     * plain look.
     */
    private void setCollectState(int state) {
        if (1 == state) {
            if (collectText != null) {
                collectText.setTextColor(0xFFFF3D55);
            }
            if (collectImage != null) collectImage.setImageResource(R.mipmap.col_have_image);
        } else {
            if (collectText != null) {
                collectText.setTextColor(0xFFFEFEFE);
            }
            if (collectImage != null) collectImage.setImageResource(R.mipmap.col_no_image);
        }
    }

    /**
     * Like state is a string flag; only "1" draws the red heart, and null or any other value draws
     * the white one.
     */
    private void setLikeState(String flag) {
        if ("1".equals(flag)) {
            if (likeNumText != null) {
                likeNumText.setTextColor(0xFFFF3D55);
            }
            if (likeImage != null) likeImage.setImageResource(R.mipmap.red_love_bottom);
        } else {
            if (likeNumText != null) {
                likeNumText.setTextColor(0xFFFEFEFE);
            }
            if (likeImage != null) likeImage.setImageResource(R.mipmap.white_love_bottom);
        }
    }

    /**
     * Sets up the follow button for the post's author; a null user info leaves the button as it
     * is.
     */
    private void bindAttention(UserInfoTableBean userInfo) {

        if (userInfo == null) return;

        final String attentionType = userInfo.getAttentionType();
        final String userId = userInfo.getUserId();
        // The follow button is hidden when the header reports that the post belongs to the
        // signed-in user.
        if (momentsView.isSelf()) {
            attentionView.setVisibility(View.GONE);
        } else {
            if (attentionView != null) {
                attentionView.setVisibility(View.VISIBLE);

                // Types "1" and "3" map to states 2 and 3, while "0", "2" and unknown types all
                // map to state 5.
                if ("0".equals(attentionType)) {
                    attentionView.setAttentionState(5);
                } else if ("1".equals(attentionType)) {
                    attentionView.setAttentionState(2);
                } else if ("2".equals(attentionType)) {
                    attentionView.setAttentionState(5);
                } else if ("3".equals(attentionType)) {
                    attentionView.setAttentionState(3);
                } else attentionView.setAttentionState(5);
            }

            // The listener reads the cached user info at tap time, not the value bound here, so a
            // change saved by requestAttention is seen. Types "1" or "3" ask to unfollow, and
            // anything else, or no cache entry, follows with type "1".
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginHelper.isLoggedIn(context)) {
                        // Taps are ignored while a follow request is running.
                        if (attentionFlag) {
                            UserInfoTableBean info = NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                            if (info != null) {
                                String attentionType = info.getAttentionType();
                                if ("1".equals(attentionType) || "3".equals(attentionType)) {
                                    showCancelAttentionDialog(userId);
                                } else {
                                    requestAttention(userId, "1");
                                }
                            } else {
                                requestAttention(userId, "1");
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Confirming sends requestAttention with type "2"; both buttons set the host window's soft
     * input mode to always hidden, which needs the context to be an Activity.
     */
    private void showCancelAttentionDialog(final String userId) {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("取消关注").setMessage("确定不再关注Ta吗?")
                .setPositiveButton("确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestAttention(userId, "2");
                                ((Activity) (context)).getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) (context)).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }).show();
    }

    /**
     * type "1" follows and "2" unfollows; the background call returns an array whose first entry
     * is a result code and whose second is the new relation type.
     */
    private void requestAttention(final String userId, final String type) {
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> e) throws Exception {
                attentionFlag = false;
                String myUserId = PreferenceUtils.getString3(context, "userId");
                String token = PreferenceUtils.getString3(context, "access_token");
                String[] results = NoveltyInfoDataManager.updateAttention(myUserId, userId,
                        token, type);
                e.onNext(results);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] strings) throws Exception {
                        handleAttentionResult(strings);
                    }

                    private void handleAttentionResult(String[] results) throws Exception {
                        // Anything other than an array of exactly three entries skips every
                        // update; only the busy flag is reset.
                        if (results != null && results.length == 3) {
                            if ("0".equals(results[0])) {
                                String attentionType = results[1];
                                if (attentionView != null) {
                                    attentionView.setVisibility(View.VISIBLE);
                                    // New relation type is mapped to a button state the same way
                                    // bindAttention maps it.
                                    if ("0".equals(attentionType)) {
                                        attentionView.setAttentionState(5);
                                    } else if ("1".equals(attentionType)) {
                                        attentionView.setAttentionState(2);
                                    } else if ("2".equals(attentionType)) {
                                        attentionView.setAttentionState(5);
                                    } else if ("3".equals(attentionType)) {
                                        attentionView.setAttentionState(3);
                                    } else {
                                        attentionView.setAttentionState(5);
                                    }
                                }

                                // Relations "1" and "3" broadcast ATTENTION_CHANGED with type 1,
                                // relations "0" and "2" with type 0; both carry the user id and
                                // the relation.
                                if ("1".equals(results[1]) || "3".equals(results[1])) {
                                    EmptyHelper.doNothing(context, "关注");
                                    context.sendBroadcast(new Intent("ATTENTION_CHANGED").putExtra("type", 1)
                                            .putExtra("userId", userId)
                                            .putExtra("relation", results[1]));
                                } else if ("0".equals(results[1]) || "2".equals(results[1])) {
                                    context.sendBroadcast(new Intent("ATTENTION_CHANGED").putExtra("type", 0)
                                            .putExtra("userId", userId).
                                                    putExtra("relation", results[1]));
                                }

                                // Writing the new type into the cached user info keeps the next
                                // tap on the follow button in step with the server.
                                UserInfoTableBean bean = NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                                if (bean != null) {
                                    bean.setAttentionType(attentionType);
                                    UserInfoRepository.getInstance().saveUserInfo(bean);
                                }
                            } else if ("1019".equals(results[0])) {
                                ToastUtil.showShort(context, "对方已设置黑名单,无法关注");
                            } else if ("1018".equals(results[0])) {
                                ToastUtil.showShort(context, "你已设置黑名单,无法关注");
                            } else if ("1020".equals(results[0])) {
                                ToastUtil.showShort(context, "你已设置黑名单,无法关注");
                            } else if ("1013".equals(results[0])) {
                                ToastUtil.showShort(context, "您的账号已被封停");
                            } else if ("2001".equals(results[0])) {
                                ToastUtil.showShort(context, "您的账号已被封停");
                            } else if ("1031".equals(results[0])) {
                                ToastUtil.showShort(context, "关注的人数达到上限");
                            } else {
                                ToastUtil.showShort(context, "请求失败");
                            }
                        }
                        // Reset on the main thread after each result, whatever the result code
                        // was.
                        attentionFlag = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        attentionFlag = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        attentionFlag = true;
                    }
                });
    }

    /**
     * Sets the tip below the header comments: a count of 3 or more turns it into a link to the
     * full comment list, and fewer shows the no-more-comments text.
     */
    private void setCommentMore(final String commentNum) {
        if (viewMoreCommentText != null) {
            if (commentNum == null || commentNum.length() <= 0) {
                viewMoreCommentText.setTextColor(Color.parseColor("#c8c8c8"));
                viewMoreCommentText.setText("没有更多评论啦");
                return;
            }
            // A count that cannot be parsed stays 0 and is handled as having no more comments.
            // Example: "2" or "abc" shows the plain tip, while "12" shows the link.
            int commentNumInt = 0;
            try {
                commentNumInt = Integer.parseInt(commentNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (commentNumInt >= 3) {
                viewMoreCommentText.setText("查看全部评论");
                viewMoreCommentText.setTextColor(Color.parseColor("#969696"));
                // The link sends the post id, the count string and the post owner's id, with an
                // empty owner when the header has no bean.
                viewMoreCommentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/main/NoveltyNewCommentActivity")
                                .withString("freshId", freshId)
                                .withString("commentNum", commentNum)
                                .withString("freshUserId", momentsView != null && momentsView.getNoveltyBean() != null
                                        ? momentsView.getNoveltyBean().getUserId() : "")
                                .navigation();
                    }
                });
            } else {
                viewMoreCommentText.setTextColor(Color.parseColor("#c8c8c8"));
                viewMoreCommentText.setText("没有更多评论啦");
            }
        }
    }

    private void setComments(List<CommentTableBean> dataList) {
        if (commentView != null) {
            commentView.setData(dataList);
        }
    }

    /**
     * Removes the post on display from the list in place, through the iterator, then hands the
     * same list to the adapter. Example: [A, current, B] becomes [A, B], and the similarNovelties
     * field holds that shortened list.
     */
    private void setSimilarFreshData(List<NoveltyTableBean> datas) {
        if (datas != null) {
            Iterator<NoveltyTableBean> it = datas.iterator();
            while (it.hasNext()) {
                NoveltyTableBean t = it.next();
                if (t.getNoveltyId().equals(freshId)) {
                    it.remove();
                }
            }
            if (adapter != null) {
                adapter.setNovelties(datas);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the share panel for the post currently in the header; a delete chosen there goes
     * through confirmDeleteFresh, and dismissing hides the panel again.
     */
    private void shareNovelty() {
        if (shareView != null && momentsView != null) {
            shareView.setVisibility(View.VISIBLE);
            ShareHelper.getInstance().init(shareView, momentsView.getNoveltyBean(),
                    getActivity(), new ShareHelper.OnShareListener() {
                        @Override
                        public void onShared(String shareCode, String result) {
                        }

                        @Override
                        public void onDelete(String noveltyId) {
                            confirmDeleteFresh(noveltyId);
                        }

                        @Override
                        public void onDismiss() {
                            if (shareView != null)
                                shareView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * The last error overlay added; showErrorView finds older ones by tag, not through this field.
     */
    private FreshErrorView errorView;

    /**
     * Removes any earlier overlay with the same tag before adding a new one, so a load followed by
     * a refresh leaves one overlay; added last, it draws above the other children of the root.
     */
    private void showErrorView() {
        if (rootView != null) {
            View view = rootView.findViewWithTag("errorViewF");
            if (view != null) {
                rootView.removeView(view);
            }
            errorView = new FreshErrorView(getContext());
            errorView.setTag("errorViewF");
            rootView.addView(errorView);
        }
    }

    /**
     * Chooses the request from the header bean's flag: 0 adds and any other value removes.
     */
    private void onCollectClick() {
        if (momentsView == null) return;
        NoveltyTableBean bean = momentsView.getNoveltyBean();
        if (bean == null) return;
        int collectionFlag = bean.getCollectionFlag();
        String noveltyId = bean.getNoveltyId();
        if (collectionFlag == 0) {
            requestCollect(noveltyId, "1");
        } else {
            requestCollect(noveltyId, "2");
        }
    }

    /**
     * 检查点赞动态
     */
    private void checkAndLike() {
        // A like is sent only when the header bean's flag is "0", the post id is non-empty and no
        // like request is running; a post already marked liked is left as it is.
        if (momentsView == null) return;
        NoveltyTableBean bean = momentsView.getNoveltyBean();
        if (bean == null) return;
        if ("0".equals(bean.getNoveltyFlag())) {
            String noveltyId = bean.getNoveltyId();
            if (noveltyId != null && noveltyId.length() > 0 && likeFlag) {
                requestLike(noveltyId);
            }
        }
    }

    /**
     * The parameter shadows the freshId field, though both hold the post id. The result string is
     * emitted first, and on "0" a second "likeBeanList" tag follows once the likers are fetched;
     * both go through the same handler.
     */
    private void requestLike(final String freshId) {
        likeDisposable = Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String userId = PreferenceUtils.getString3(getContext(), "userId");
                String token = PreferenceUtils.getString3(getContext(), "access_token");
                // Set inside the background subscribe, so the busy state begins only once the io
                // thread runs.
                likeFlag = false;
                String result = NoveltyManager.addPraise(userId,freshId,token);
                e.onNext(result);
                if ("0".equals(result)) {
                    internetLikes = NoveltyDataManager.fetchLikers(userId, freshId, "");
                    e.onNext("likeBeanList");
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    private void handleResult(String result) throws Exception {
                        // On "0" the header bean is marked liked and its count raised by one, e.g.
                        // "7" becomes "8" in the bean, the header and the bottom bar. A count that
                        // cannot be parsed skips those updates, but the NoveltyFlagChanged
                        // broadcast is still sent.
                        if ("0".equals(result)) {
                            // 添加点赞
                            EmptyHelper.doNothing(getContext(), "点赞");
                            if (momentsView != null) {
                                NoveltyTableBean bean2 = momentsView.getNoveltyBean();
                                if (bean2 != null) {
                                    bean2.setNoveltyFlag("1");
                                    try {
                                        int likeNum = Integer.parseInt(bean2.getFabulousNum());
                                        bean2.setFabulousNum(likeNum + 1 + "");
                                        momentsView.setLikeNum(likeNum + 1);
                                        setLikeState("1");
                                        setLikeNumText(likeNum+1);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent("NoveltyFlagChanged");
                                    intent.putExtra("freshId", freshId);
                                    getContext().sendBroadcast(intent);
                                }
                            }
                        } else if ("2001".equals(result)) {
                            // This code broadcasts USER_LOGOUT through the host activity instead
                            // of showing a toast.
                            getActivity().sendBroadcast(new Intent("USER_LOGOUT"));
                        } else if ("1019".equals(result)) {
                            ToastUtil.showShort(getContext(), "对方已设置黑名单,无法点赞");
                        } else if ("1018".equals(result)) {
                            ToastUtil.showShort(getContext(), "你已设置黑名单,无法点赞");
                        } else if ("1020".equals(result)) {
                            ToastUtil.showShort(getContext(), "你已设置黑名单,无法点赞");
                        } else if ("likeBeanList".equals(result)) {
                            if (internetLikes != null && momentsView != null &&
                                    internetLikes.size() > 0) {
                                momentsView.setFiveMemberHead(internetLikes);
                            }
                        } else {
                            ToastUtil.showShort(getContext(), "点赞失败");
                        }

                        // Reset after both emissions, so the like stays enabled even between the
                        // result and the liker update.
                        likeFlag = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        likeFlag = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        likeFlag = true;
                    }
                });
    }

    private void pauseVideo() {
        if (videoAndImagesView != null) {
            videoAndImagesView.pause();
        }
    }
    /**
     * Shows the bare count, as the other paths do.
     */
    @SuppressLint("SetTextI18n")
    private void setLikeNumText(int likeNum){
        if (likeNumText != null){
            likeNumText.setText(likeNum + "");
        }
    }
    /**
     * Zero or less shows the collect label instead of a number, e.g. removing the only collection
     * turns 1 into the label.
     */
    @SuppressLint("SetTextI18n")
    private void setCollectNumText(int collectNum){
        if (collectText != null) {
            if (collectNum > 0) {
                collectText.setText(String.valueOf(collectNum));
            } else {
                collectText.setText("收藏");
            }
        }
    }

    private LinearLayout bottomLayout;

    /**
     * Opens the input box over the bottom bar, sized to inputWidth by inputHeight; the bar is set
     * INVISIBLE rather than GONE so it keeps its space. The listeners are attached again on each
     * open.
     */
    private void showInputView() {
        ViewSizeUtil.setSize(inputView, inputWidth, inputHeight);
        inputView.setVisibility(View.VISIBLE);
        inputView.focusInput();
        bottomLayout.setVisibility(View.INVISIBLE);
        inputView.setOnViewClick(new FreshInputView.InputActionListener() {

            // Opens the chat picker only for a user with a stored id; onAtClick and onAtInput
            // differ only in the request code, 102 versus 101, passed to navigation.
            @Override
            public void onAtClick() {
                String userId = PreferenceUtils.getString3(getContext(), "userId");
                if (userId != null && userId.length() > 0) {
                    ARouter.getInstance()
                            .build("/im/SendToChatActivity")
                            .withString("type", "1")
                            .withString("myUserId", userId)
                            .navigation(getActivity(), 102);
                    hideInputOnScroll = false;
                }
            }

            @Override
            public void onSendMessage(String value) {
                // sendCommentType decides between a new comment and a reply; while a send is
                // running the text is dropped, and the box is closed and cleared in every case.
                if ("1".equals(sendCommentType)) {
                    if (sendMessageFlag) sendComment(value);
                } else if ("2".equals(sendCommentType)) {
                    if (sendMessageFlag) sendReply(value);
                }
                hideInputView();
                DisplayUtil.hideKeyboard(inputView);
                hideInputOnScroll = false;
            }

            @Override
            public void onAtInput() {
                String userId = PreferenceUtils.getString3(getContext(), "userId");
                if (userId != null && userId.length() > 0) {
                    ARouter.getInstance()
                            .build("/im/SendToChatActivity")
                            .withString("type", "1")
                            .withString("myUserId", userId)
                            .navigation(getActivity(), 101);
                    hideInputOnScroll = false;
                }
            }
        });
        // A tap inside the text field keeps the next scroll callback from closing the box.
        inputView.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputOnScroll = false;
            }
        });
        DisplayUtil.showKeyboard(inputView.getInputView());
    }

    /**
     * Closing also clears the text field, so an unsent draft is lost; sendCommentType and replyId
     * keep their values.
     */
    private void hideInputView() {
        if (bottomLayout != null) bottomLayout.setVisibility(View.VISIBLE);
        if (inputView != null) {
            inputView.setVisibility(View.GONE);
            DisplayUtil.hideKeyboard(inputView.getInputView());
            inputView.getInputView().setText("");
        }
    }

    /**
     * Builds the long-press menu for one comment; the menu cannot be closed by tapping outside, so
     * one of its four buttons has to close it.
     */
    private void showCommentMenu(final CommentTableBean comment) {
        dialog = new ActionDialog.Builder(getContext())
                .setLayoutId(R.layout.show_novelty_info_select)
                .setCancelable(false)
                .setViewBinder(new ActionDialog.ViewBinder() {
                    @Override
                    public void onBindView(View rootView) {
                        /**
                         *4个文本控件初始化
                         */
                        final TextView requestTextView = (TextView) rootView.findViewById(R.id
                                .requestTextView);
                        TextView copyTextView = (TextView) rootView.findViewById(R.id
                                .copyTextView);
                        final TextView deleteTextView = (TextView) rootView.findViewById(R.id
                                .deleteTextView);
                        TextView quiteTextView = (TextView) rootView.findViewById(R.id
                                .quiteTextView);

                        /**
                         * 4个文本控件的点击事件
                         */
                        final String currentUserId = PreferenceUtils.getString3(context, "userId");
                        // With no post bean in the header, the reply and delete buttons keep the
                        // visibility set in the layout.
                        final NoveltyTableBean novelty = momentsView.getNoveltyBean();
                        if (novelty != null) {
                            /**
                             * 判断回复或删除评论
                             */
                            if (currentUserId.equals(comment.getUserId())) {
                                requestTextView.setVisibility(View.GONE);
                            } else {
                                requestTextView.setVisibility(View.VISIBLE);
                            }
                            if (currentUserId.equals(novelty.getUserId())) {
                                deleteTextView.setVisibility(View.VISIBLE);
                            } else {
                                if (currentUserId.equals(comment.getUserId())) {
                                    deleteTextView.setVisibility(View.VISIBLE);
                                } else {
                                    deleteTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                        requestTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (comment != null) {
                                    // Reply target and nickname are stored before the box opens;
                                    // for the user's own comment it falls back to a plain comment
                                    // with an empty reply id.
                                    replyId = comment.getOtherId();
                                    replyNickName = comment.getNiceName();
                                    String commentUserId = comment.getUserId();
                                    showInputView();
                                    hideInputOnScroll = false;
                                    if (currentUserId.equals(commentUserId)) {
                                        replyId = "";
                                        sendCommentType = "1";
                                    } else {
                                        sendCommentType = "2";
                                        if (inputView != null) {
                                            inputView.setHindText("回复" + replyNickName);
                                        }
                                    }
                                    dialog.hide();
                                    // The chosen type is also written to the commentType
                                    // preference.
                                    PreferenceUtils.putString2(context, "commentType", sendCommentType);
                                }
                            }
                        });

                        copyTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Copies the comment's message text to the system clipboard.
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService
                                        (Context.CLIPBOARD_SERVICE);
                                if (comment != null) {
                                    cmb.setText(comment.getMessage());
                                }
                                dialog.hide();
                                ToastUtil.showShort(context, "复制成功");
                            }
                        });
                        deleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Repeats the visibility rule before deleting, so only the post
                                // owner or the comment's author reaches the confirmation dialog.
                                if (novelty != null) {
                                    if (currentUserId.equals(novelty.getUserId())) {
                                        confirmDeleteComment(comment);
                                    } else {
                                        String commentUserId = comment.getUserId();
                                        if (currentUserId.equals(commentUserId)) {
                                            confirmDeleteComment(comment);
                                        }
                                    }
                                }
                                dialog.hide();
                                hideInputView();
                            }
                        });
                        quiteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.hide();
                                hideInputView();
                            }
                        });
                    }
                })
                .setFullWidth(false)
                .setFullHeight(false)
                .setCanceledOnTouchOutside(false)
                .setAnimation(false)
                .build();
        dialog.show();
    }

    /**
     * 确认删除评论
     */
    private void confirmDeleteComment(final CommentTableBean comment) {
        // A null comment shows nothing; confirming calls deleteComment, cancelling only closes the
        // dialog.
        if (comment == null) return;
        final MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("删除提醒").setMessage("确定删除该条评论吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteComment(comment);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * On a server result of "0" the stored row is deleted and the comment is removed from the
     * header's list, both on the io thread, before the result reaches the main thread.
     */
    private void deleteComment(final CommentTableBean comment) {
        if (comment == null) return;
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String result = NoveltyDataManager.deleteComment(
                        PreferenceUtils.getString3(getContext(), "userId")
                        , PreferenceUtils.getString3(getContext(), "access_token"),
                        comment.getFreshId(), comment.getOtherId());
                if ("0".equals(result)) {
                    CommentDao.getInstance().deleteComment(comment.getFreshId(), comment.getOtherId());
                    updateCommentList(comment, 2);
                }
                e.onNext(result);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    private void handleResult(String result) throws Exception {
                        // Redraws the shortened list, then fetches the latest comments again when
                        // the post's count is above 4. Example: "6" triggers a fetch, while "4"
                        // keeps only the local removal.
                        if ("0".equals(result)) {
                            refreshCommentView();
                            if (momentsView != null) {
                                String count = momentsView.getNoveltyBean().getCommentNum();
                                try {
                                    int countInt = Integer.parseInt(count);
                                    if (countInt > 4) {
                                        loadLatestComments();
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Broadcast with the deleted comment's post id.
                            context.sendBroadcast(new Intent("DELETE_COMMENT_SUCCESS")
                                    .putExtra("freshId", comment.getFreshId()));
                        } else {
                            ToastUtil.showShort(getContext(), "删除失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    /**
     * 发表评论
     */
    private void sendComment(final String comment) {
        // Empty text sends nothing; more than 200 characters shows a too-long toast, and being
        // offline shows the no-network toast.
        if (comment.length() <= 0) {
            return;
        }
        if (comment.length() > 200) {
            ToastUtil.showShort(context, "评论过长");
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String userId = PreferenceUtils.getString3(context, "userId");
                if (LoginHelper.isLoggedIn(context)) {
                    // A plain comment goes out with empty reply id and reply nickname.
                    sendCommentRequest(freshId, userId, comment, "", "");
                }
            } else {
                ToastUtil.showNoNetwork(context);
            }
        }
    }

    /**
     * 回复评论
     */
    private void sendReply(final String reply) {
        // Same checks as sendComment, but the stored reply target and nickname go with the
        // request.
        if (reply.length() <= 0) {
            return;
        }
        if (reply.length() > 200) {
            ToastUtil.showShort(context, "回复过长");
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String userId = PreferenceUtils.getString3(context, "userId");
                if (LoginHelper.isLoggedIn(context)) {
                    sendCommentRequest(freshId, userId, reply, replyId, replyNickName);
                }
            } else {
                ToastUtil.showNoNetwork(context);
            }
        }
    }

    /**
     * The parameters shadow the freshId, replyId and replyNickName fields. The server reply is
     * read as code, time and new comment id; a null reply is treated as code "-1" and ends in the
     * generic failure toast.
     */
    private void sendCommentRequest(final String freshId, final String userId, final String message,
                                    final String replyId, final String replyNickName) {
        if (replyId == null) return;
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String accessToken = PreferenceUtils.getString3(context, "access_token");
                sendMessageFlag = false;
                String[] results = NoveltyDataManager.addComment(freshId, userId, message
                        , replyId, accessToken);
                String result = "-1";
                if (results != null) {
                    result = results[0];
                }
                // On success a comment bean is built from the reply and the user's stored avatar,
                // name and type, then put at the top of the header list on the io thread.
                if ("0".equals(result)) {
                    // 评论成功
                    CommentTableBean commentData = new CommentTableBean();
                    commentData.setFreshId(freshId);
                    commentData.setUserId(userId);
                    assert results != null;
                    commentData.setOtherId(results[2]);
                    commentData.setTime(results[1]);

                    // 设置评论头像、昵称、用户类型
                    String userHead = PreferenceUtils.getString3(context, "user_head_url");
                    String niceName = PreferenceUtils.getString3(context, "user_name");
                    String userType = PreferenceUtils.getString3(context,
                            "user_type");
                    commentData.setHeadUrl(userHead);
                    commentData.setNiceName(niceName);
                    // A stored user type that is not a number is skipped, leaving that field of
                    // the bean unset.
                    try {
                        commentData.setUserType(Integer.parseInt(userType));
                    } catch (NumberFormatException e2) {
                        e2.printStackTrace();
                    }
                    /**
                     * 设置消息内容
                     */
                    commentData.setMessage(message);
                    commentData.setReplyContent(message);
                    // Type 0 marks a plain comment; type 1 marks a reply and also stores its
                    // target id and nickname.
                    if (replyId.length() == 0) {
                        commentData.setCommentType(0);
                    } else {
                        commentData.setCommentType(1);
                        commentData.setReplyId(replyId);
                        commentData.setRepUserNickName(replyNickName);
                    }
                    updateCommentList(commentData, 1);
                }
                e.onNext(result);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    private void handleResult(String result) throws Exception {
                        String btnName;
                        // An empty reply id chooses the comment label and anything else the reply
                        // label, used to build each toast below.
                        if (replyId.length() == 0) {
                            btnName = "评论";
                        } else {
                            btnName = "回复";
                        }
                        if ("0".equals(result)) {
                            ToastUtil.showShort(context, btnName + "成功");
                            refreshCommentView();
                            // Success redraws the header comments and broadcasts SEND_COMMENT with
                            // the post id.
                            context.sendBroadcast(new Intent("SEND_COMMENT").putExtra
                                    ("freshId", freshId));
                        } else if ("2001".equals(result)) {
                            context.sendBroadcast(new Intent("USER_LOGOUT"));
                        } else if ("1019".equals(result)) {
                            ToastUtil.showShort(context, "对方已设置黑名单,无法" + btnName);
                        } else if ("1018".equals(result)) {
                            ToastUtil.showShort(context, "你已设置黑名单,无法" + btnName);
                        } else if ("1020".equals(result)) {
                            ToastUtil.showShort(context, "你已设置黑名单,无法" + btnName);
                        } else if ("5017".equals(result)) {
                            ToastUtil.showShort(context, "对方设置你无法评论");
                        } else if ("1013".equals(result)) {
                            ToastUtil.showShort(context, "该用户被封停,无法" + btnName);
                        } else {
                            ToastUtil.showShort(context, btnName + "失败");
                        }
                        sendMessageFlag = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        sendMessageFlag = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        sendMessageFlag = true;
                    }
                });
    }

    /**
     * 更新评论列表
     */
    private void updateCommentList(CommentTableBean comment, int commentType) {
        if (commentView != null && comment != null) {
            List<CommentTableBean> datas = commentView.getList();
            if (datas != null && datas.size() > 0) {
                if (commentType == 1) {
                    List<CommentTableBean> broadDataList = new ArrayList<>();
                    broadDataList.add(comment);
                    int commentNum = datas.size();
                    if (commentNum == 1) {
                        broadDataList.add(datas.get(0));
                    } else if (commentNum == 2 || commentNum == 3) {
                        broadDataList.add(datas.get(0));
                        broadDataList.add(datas.get(1));
                    }
                    commentView.setList(broadDataList);
                } else if (commentType == 2) {
                    // Removal edits the live list in place and matches entries by equals.
                    datas.remove(comment);
                }
            } else {
                // With no list yet, a new list holding only the new comment is set; an empty list
                // gets the comment added to it directly.
                if (datas == null) {
                    List<CommentTableBean> broadDataList = new ArrayList<>();
                    if (commentType == 1) {
                        broadDataList.add(comment);
                        commentView.setList(broadDataList);
                    }
                } else if (datas.size() == 0 && commentType == 1) {
                    datas.add(comment);
                    commentView.setList(datas);
                }
            }
        }
    }

    /**
     * 刷新评论视图
     */
    private void refreshCommentView() {
        // Hands the list the view already holds back to setData so it redraws after
        // updateCommentList changed it.
        if (commentView != null) {
            List<CommentTableBean> tempList = commentView.getList();
            commentView.setData(tempList);
        }
    }

    /**
     * 加载最新的评论
     */
    private void loadLatestComments() {
        // Replaces internetComments with a fresh network fetch and redraws the header comments; a
        // null result emits nothing and changes nothing.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String userId = PreferenceUtils.getString3(context, "userId");
                String token = PreferenceUtils.getString3(context, "access_token");
                internetComments = NoveltyDataManager.fetchLatestComments(freshId, userId,
                        token, 3);
                if (internetComments != null) {
                    e.onNext("InternetData_commentTableBean");
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    private void handleResult(String s) throws Exception {
                        if ("InternetData_commentTableBean".equals(s)) {
                            //设置评论
                            if (commentView != null)
                                commentView.setData(internetComments);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    /**
     * Called by the host after the chat picker returns; the next scroll callback is skipped so the
     * box stays open while the text is filled in.
     */
    public void setAtText(String userName) {
        if (inputView != null) {
            inputView.setAtMsg(userName);
        }
        hideInputOnScroll = false;
    }

    public void setInputText(String text) {
        if (inputView != null) {
            inputView.setInPutMsg(text);
        }
        hideInputOnScroll = false;
    }

    /**
     * Only updates for the post on display: it refetches the latest comments and, for type "1" or
     * "2", passes that value to the header's updateCommentNum and shows the returned count in the
     * header, the tip and the bottom bar.
     */
    public void onCommentCountChanged(String freshId, String commentType) {
        if (freshId.equals(this.freshId)) {
            loadLatestComments();

            if (momentsView != null) {
                int commentNum = 0;
                if ("1".equals(commentType)) {
                    commentNum = momentsView.updateCommentNum(1);
                    momentsView.setCommentNum(commentNum);
                    setCommentMore(commentNum + "");
                } else if ("2".equals(commentType)) {
                    commentNum = momentsView.updateCommentNum(2);
                    momentsView.setCommentNum(commentNum);
                    setCommentMore(commentNum + "");
                }

                if (commentNumText != null) {
                    commentNumText.setText(String.valueOf(commentNum));
                }
            }
        }
    }


    /**
     * Asks before deleting; on "0" the host activity exits and deleteFreshSuccess is broadcast,
     * "2001" broadcasts USER_LOGOUT, and offline shows a toast.
     */
    private void confirmDeleteFresh(final String freshId) {
        if (freshId == null || freshId.length() == 0) return;
        final MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("确定删除").setMessage("确定要删除这条新鲜事?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            Flowable.create(new FlowableOnSubscribe<String>() {
                                @Override
                                public void subscribe(FlowableEmitter<String> e) throws Exception {
                                    String myUserId = PreferenceUtils.getString3(getContext(), "userId");
                                    String token = PreferenceUtils.getString3(getContext(), "access_token");
                                    String result = NoveltyDataManager.deleteNovelty(myUserId, token, freshId);
                                    e.onNext(result);
                                    e.onComplete();
                                }
                            }, BackpressureStrategy.BUFFER)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String result) throws Exception {
                                            handleResult(result);
                                        }

                                        private void handleResult(String result) throws Exception {
                                            if ("0".equals(result)) {

                                                if (detailActivity != null) {
                                                    detailActivity.exitActivity();
                                                }
                                                getContext().sendBroadcast(new Intent("deleteFreshSuccess").putExtra("freshId", freshId));
                                            } else if ("2001".equals(result)) {
                                                getContext().sendBroadcast(new Intent("USER_LOGOUT"));
                                            } else {
                                                ToastUtil.showShort(getContext(), "删除失败");
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            handError(throwable);
                                        }

                                        private void handError(Throwable throwable) throws Exception {
                                            throwable.printStackTrace();
                                        }
                                    }, new Action() {
                                        @Override
                                        public void run() throws Exception {

                                        }
                                    });
                        } else {
                            ToastUtil.showNoNetwork(getContext());
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Only content type "2" whose first image carries tag views changes the pause distance; it
     * becomes the image height from computeImageSize. The parameter shadows the localNovelty
     * field.
     */
    private void adjustImageHeight(NoveltyTableBean localNovelty) {
        if (localNovelty == null) return;
        String noveltyType = localNovelty.getContentType();
        if ("2".equals(noveltyType)) {
            List<NoveltyImageBean> imageBeanList = localNovelty.getImageBeanList();
            if (imageBeanList != null && imageBeanList.size() != 0) {
                NoveltyImageBean bean = imageBeanList.get(0);
                if (bean.getTagViewBeanList() == null || bean.getTagViewBeanList().size() == 0) return;
                int screenWidth = DisplayUtil.getScreenWidth(getContext());
                int[] size = ImageSizeUtil.computeImageSize(screenWidth, DisplayUtil.getScreenHeight
                        (getContext()), bean.getImageWidth(), bean.getImageHeight());
                // A zero from computeImageSize falls back to the screen width. For example, on a
                // 1080-pixel-wide screen, {1080, 0} becomes {1080, 1080} and firstViewHeight
                // becomes 1080.
                if (size[0] == 0) {
                    size[0] = screenWidth;
                }
                if (size[1] == 0) {
                    size[1] = screenWidth;
                }
                firstViewHeight = size[1];
            }
        }
    }


    /**
     * Local copies read from the repository and cache on the io thread; they draw the first page
     * and are saved in the instance state.
     */
    private NoveltyTableBean localNovelty;
    private List<CommentTableBean> localComments;
    private UserInfoTableBean localUserInfo;

    private RelativeLayout backView;
    private CertifiedHead userHead;
    private TextView nickNameText;
    private NewAttentionView attentionView;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private LinearLayout collectLayout;
    private ImageView likeImage;
    private ImageView collectImage;
    private TextView likeNumText;
    private TextView collectText;
    private TextView commentNumText;
    private FreshInputView inputView;
    private ShareView shareView;
    private HeadVideoAndImagesView videoAndImagesView;
    private AwesomeMomentsHeadViewSecond momentsView;
    private CommentThreeView commentView;
    private TextView viewMoreCommentText;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private FreshInfoAdapter adapter;
    private View headerView;
    private FreshInfoHeadHolder headHolder;
    private VpSwipeRefreshLayout refreshLayout;
    private View footerView;
    private RelativeLayout rootView;

    /**
     * 网络数据
     */
    private NoveltyTableBean internetNovelty;
    /**
     * Network results assigned on the io thread before their tags are emitted, then read on the
     * main thread by the binders; they are saved in the instance state too.
     */
    private List<CommentTableBean> internetComments;
    private List<LikeBean> internetLikes;
    private UserInfoTableBean internetUserInfo;
    private List<NoveltyTableBean> similarNovelties;
    /**
     * Same contract as the other busy flags, for the collect request: true while no collect
     * request is running.
     */
    private boolean collectFlag=true;
}
