/*
 * Shows one post in full: the header media and text, the latest comments, a bottom bar for like,
 * comment, share and collect, and a two-column grid of similar posts. A freshId from the intent,
 * or a later setFreshInfo call, starts loadData. On an io thread it reads the cached post,
 * comments and author, then fetches them from the network, emitting string tags that a main-thread
 * subscriber turns into view updates. Like, collect, follow and comment requests use the same
 * Flowable pattern, and each is held back by a boolean field until its previous request ends. Data
 * passes through fields written on the io thread and read by the subscribers, and through app-wide
 * broadcasts, including comment broadcasts this page receives from itself.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.FreshInfoAdapter;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.app.loginandregister.ShareHelper;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.LikeBean;
import com.velrivex.youyu.bean.ShareInfoBean;
import com.velrivex.youyu.fragment.DividerGridItemDecoration;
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
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.ImageSizeUtil;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.ShareView;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.VpSwipeRefreshLayout;
import com.velrivex.youyu.lib.view.dialog.ActionDialog;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.view.AwesomeMomentsHeadViewSecond;
import com.velrivex.youyu.view.CommentThreeView;
import com.velrivex.youyu.view.FreshCommentView;
import com.velrivex.youyu.view.FreshInfoHeadHolder;
import com.velrivex.youyu.view.FreshInputView;
import com.velrivex.youyu.view.HeadVideoAndImagesView;
import com.velrivex.youyu.view.NewAttentionView;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The route path is the same one the similar-post grid navigates to, so tapping a grid item opens
 * a new instance of this class for that post.
 */
@Route(path = "/main/AwesomeMomentsActivity")
public class NewListFreshActivity extends MainBaseActivity implements View.OnClickListener {
    // region 成员变量
    private RelativeLayout backLayout;
    private CertifiedHead userHead;
    private TextView nickNameView;
    private NewAttentionView attentionView;
    private LinearLayout bottomLayout;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private LinearLayout collectLayout;
    private ImageView loveImage;
    private ImageView collectImage;
    private TextView likeNumView;
    private TextView commentNumView;
    private TextView collectNumView;
    private FreshInputView inputView;
    private ShareView shareView;
    private FrameLayout deleteLayout;
    private HeadVideoAndImagesView headVideoAndImages;
    private AwesomeMomentsHeadViewSecond headContentView;
    private CommentThreeView commentView;
    private TextView moreCommentView;
    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View listHeaderView;
    private View footerView;
    private FreshInfoHeadHolder viewFactory;
    private RelativeLayout rootLayout;
    private FreshInfoAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;//瀑布流布局管理器

    private String freshId;
    /**
     * Author id of the shown post, filled from setFreshInfo, the cached post or the server post.
     * The "view all comments" link passes it on and turns a null into an empty string first.
     */
    private String freshUserId = "";
    /**
     * Id of the comment being replied to, set by the comment menu's reply action and passed to
     * postComment by sendReply. It is cleared to empty when the chosen comment is the user's own,
     * so the send becomes a plain comment.
     */
    private String replyId = "";
    /**
     * Nickname of the replied-to author. It is shown in the input hint as the reply prefix plus
     * the name and is sent with the reply.
     */
    private String replyNickName = "";
    /**
     * When the input's send button fires, "1" sends through sendComment, "2" through sendReply,
     * and any other value sends nothing. The bottom-bar comment button resets it to "1".
     */
    private String commentType = "1";
    /**
     * Size applied to the input box in showInput: the screen width, and the bottom bar's height
     * measured after its first layout. Until then the height is 48 dp, for example 144 px at
     * density 3.0.
     */
    private int inputWidth = 0;
    private int inputHeight = 0;
    /**
     * Scroll distance in pixels past which the scroll listener pauses or resumes the header video.
     * It is set in onCreate and updateImageHeight.
     */
    private int firstViewHeight = 400;
    private int currentPosition = 0;
    private ShareInfoBean shareInfo;
    /**
     * The four *Busy flags mean "no request of this kind is running" when true. Each request sets
     * its flag to false on the io thread, and its subscriber sets it back to true on the main
     * thread. The click paths start a request only while the flag is true. They start true so the
     * first tap goes through, also after recreation, since no request carries over.
     */
    private boolean attentionBusy = true;
    private boolean likeBusy = true;
    private boolean sendBusy = true;
    /**
     * Guards pull-to-refresh rather than a single action. refreshData clears it on the io thread
     * and every subscriber callback sets it again, so a pull while a refresh runs does nothing.
     */
    private boolean loadMoreEnabled = true;
    private boolean collectBusy = true;
    /**
     * While true, the next onScrolled hides the input box, and onScrolled then sets it true again.
     * Code that opens the input or returns to it sets it false, which lets exactly one scroll
     * callback pass without closing the box.
     */
    private boolean inputAutoHide = true;
    /**
     * True only while the grid is at rest. Both comment buttons skip showInput during a drag or
     * fling but still clear inputAutoHide.
     */
    private boolean scrollIdle = true;

    /**
     * Cached copy read from NoveltyRepository in loadData. It is bound first so the page has
     * content before the network answers; the server copy then overwrites the same views.
     */
    private NoveltyTableBean novelty;//缓存加载
    /**
     * Server copy from fetchNoveltyDetail. loadData and refreshData both rebind the header,
     * counts, like and collect state from it, and it also supplies the author id for the user-info
     * fetch.
     */
    private NoveltyTableBean remoteNovelty;//网络加载
    /**
     * Author info from the cache and from the server. The follow button's click reads the relation
     * from the server copy first, then the cached copy.
     */
    private UserInfoTableBean localUserInfo, remoteUserInfo;
    private List<CommentTableBean> localComments;
    private List<CommentTableBean> remoteComments;
    /**
     * People who liked the post, shown as head images in the header. It is filled during loading,
     * during refresh, and again after a successful like.
     */
    private List<LikeBean> likeList;
    /**
     * Similar posts for the grid. updateSimilarList removes the current post from this list before
     * handing it to the adapter.
     */
    private List<NoveltyTableBean> similarFreshList;

    /**
     * Registered in onCreate for the comment send and delete actions and unregistered in
     * onDestroy. It is set to null after unregistering, so a second unregister call does nothing.
     */
    private CommentReceiver receiver;//评论变化接收器

    /**
     * Comes from the intent extra (-1 when missing) or from setFreshInfo, and is saved and
     * restored across recreation. Posts opened from the similar grid pass 1.
     */
    private int type;//新鲜事跳转进入

    /**
     * Built anew on each long press of a comment. Its four buttons close it through hide.
     */
    private ActionDialog commentPopup;//评论菜单

    //新鲜事已删除时延时关闭页面
    private Handler finishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 1 is posted 600 ms after showDeletedNotice and closes the page. onDestroy
            // removes a pending one. Any other message code is consumed with no effect.
            switch (message.what) {
                case 1:
                    finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    // endregion

    // region 生命周期
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_fresh_info);
        StatusBarHelper.setStatusBar(this);
        // A fresh start takes the post id and type from the intent. When the freshId extra is
        // missing, freshId stays null and loading waits for setFreshInfo.
        if (savedInstanceState == null) {
            freshId = getIntent().getStringExtra("freshId");
            type = getIntent().getIntExtra("type", -1);
        }
        if (savedInstanceState != null) {
            // Recreation restores the ids, the reply target, the comment type and the sizes saved
            // by onSaveInstanceState. inputWidth and inputHeight are restored here but replaced a
            // few lines below by the screen width and the 48 dp default.
            freshId = savedInstanceState.getString("freshId");
            replyId = savedInstanceState.getString("replyId");
            replyNickName = savedInstanceState.getString("replyNickName");
            commentType = savedInstanceState.getString("sendCommentType");
            // No request of the previous instance runs in this one, so these guards start true.
            attentionBusy = true;
            likeBusy = true;
            sendBusy = true;
            loadMoreEnabled = true;
            collectBusy = true;
            inputWidth = savedInstanceState.getInt("inputWidth");
            inputHeight = savedInstanceState.getInt("inputHeight");
            firstViewHeight = savedInstanceState.getInt("firstViewHeight");
            currentPosition = savedInstanceState.getInt("current");
            type = savedInstanceState.getInt("type");
        }
        // initViews must run first, because every later step uses the views, the layout manager
        // and the adapter it creates.
        initViews();
        inputWidth = DisplayUtil.getScreenWidth(this);
        inputHeight = DisplayUtil.dpToPx(this, 48.0F);
        // The bar's measured height is known only after layout, so this posted runnable replaces
        // the 48 dp guess once the bar has been measured. A showInput before that point uses the
        // guess.
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                inputHeight = bottomLayout.getMeasuredHeight();
            }
        });

        // Registered before any request can start, so the SEND_COMMENT and DELETE_COMMENT_SUCCESS
        // broadcasts sent by this page's own requests reach it.
        receiver = new CommentReceiver();
        registerCommentReceiver();

        // The 400 dp default is converted to pixels here, for example 1200 px at density 3.0.
        // updateImageHeight later replaces it with a pixel value; a restored value is already in
        // pixels.
        if (savedInstanceState == null) {
            firstViewHeight = DisplayUtil.dpToPx(NewListFreshActivity.this, firstViewHeight);
        }
        // initListeners attaches the adapter, the header and the click and scroll listeners, so it
        // must follow initViews. It also reads the stored user id for the share info.
        initListeners();
        // A page the pager embeds (BannerAdapter) comes without an id and gets its post from setFreshInfo.
        if (freshId != null) {
            loadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 comes from the input's @ typing action and request 102 from the @ button,
        // both set up in showInput. Result code 1 carries the chosen name in userName: 101 fills
        // the input text and 102 appends an @ mention.
        if (requestCode == 101) {
            if (resultCode == 1) {
                setInputText(data.getStringExtra("userName"));
            }
        } else if (requestCode == 102) {
            if (resultCode == 1) {
                setAtMsg(data.getStringExtra("userName"));
            }
        }
        //qq分享回调
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.getInstance().getListener());
        // Every result is also handed to the Tencent SDK with the share listener. Only request
        // 10100 with one of the three listed result codes additionally goes to handleResultData.
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, ShareHelper.getInstance().getListener());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo share helper reads the share result from the new intent. All three outcomes
        // show a toast, and only success also broadcasts share_success.
        WeiboShareHelper.getInstance().handleResult(intent, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                ToastUtil.showShort(NewListFreshActivity.this, "分享成功");
                sendBroadcast(new Intent("share_success"));
            }

            @Override
            public void onWbShareCancel() {
                ToastUtil.showShort(NewListFreshActivity.this, "取消分享");
            }

            @Override
            public void onWbShareFail() {
                ToastUtil.showShort(NewListFreshActivity.this, "分享失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes first and then removes the page from ActivityStack; exitPage runs the same
            // two steps in the opposite order.
            case R.id.rlBack:
                finish();
                ActivityStack.getInstance().removeActivity(this);
                break;
            // Opens the author's home page using the user id of the bean held by headContentView.
            // Before a post has been bound there is no bean and the tap does nothing.
            case R.id.amShowUserHead:
                if (headContentView != null) {
                    NoveltyTableBean noveltyTableBean = headContentView.getNoveltyBean();
                    if (noveltyTableBean != null) {
                        String userId = noveltyTableBean.getUserId();
                        //进入他人主页
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId)
                                .navigation();
                    }
                }
                break;
            case R.id.amBottomLl1://点赞
                // Only a logged-in user can like. toggleLike acts only on a post whose flag is
                // "0", and refreshHeadMedia then pauses the header media right after the request
                // has been queued.
                if (LoginHelper.isLoggedIn(this)) {
                    toggleLike();
                    refreshHeadMedia();
                }
                break;
            case R.id.amBottomLl2://评论
                // The input opens only while the grid is at rest. inputAutoHide is cleared either
                // way, so the next scroll callback does not close a box that is already open.
                if (scrollIdle) {
                    // A plain comment, whatever an earlier reply set.
                    commentType = "1";
                    inputView.setHindText(getString(R.string.home_write_comment));
                    showInput();
                }
                inputAutoHide = false;
                break;
            case R.id.amBottomLl3://分享
                showShareDialog();
                break;
            case R.id.amBottomLl4://收藏
                // A tap while a collect request is running is ignored, because collectBusy stays
                // false until that request completes or fails.
                if (LoginHelper.isLoggedIn(this)) {
                    if (collectBusy) {
                        toggleCollect();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Steps run in this order: videos stop, the receiver is unregistered, then the views are
        // released. Request callbacks that arrive after this find the view fields null and their
        // null checks skip the view work.
        CustomVideoPlayer.releaseAllVideos();
        unregisterCommentReceiver();
        releaseViews();
        // The shared ShareHelper keeps the listener set in showShareDialog, and that listener
        // refers to this page. Clearing it drops that reference.
        com.velrivex.youyu.view.ShareHelper.getInstance().listener = null;
        // Removing message 1 stops a delayed finish queued by showDeletedNotice from firing after
        // destruction. The handler is then set to null.
        if (finishHandler != null) {
            finishHandler.removeMessages(1);
            finishHandler = null;
        }
    }

    public void exitPage() {
        // Called after the post itself has been deleted. It removes the page from ActivityStack
        // and then finishes it.
        ActivityStack.getInstance().removeActivity(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When CustomVideoPlayer.backPress returns true, the back press is left to the player and
        // the page stays open. Only false finishes the page.
        if (!CustomVideoPlayer.backPress()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All videos are released whenever the page leaves the foreground, and the keyboard is
        // hidden if the input view still exists.
        CustomVideoPlayer.releaseAllVideos();
        if (inputView != null && inputView.getInputView() != null) {
            DisplayUtil.hideKeyboard(inputView.getInputView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate; commentType is stored under
        // "sendCommentType".
        outState.putString("freshId", freshId);
        outState.putString("replyId", replyId);
        outState.putString("replyNickName", replyNickName);
        outState.putString("sendCommentType", commentType);
        outState.putBoolean("attentionFlag", attentionBusy);
        outState.putBoolean("likeFlag", likeBusy);
        outState.putBoolean("sendMessageFlag", sendBusy);
        outState.putBoolean("loadMoreFlag", loadMoreEnabled);
        outState.putBoolean("collectFlag", collectBusy);
        outState.putInt("inputWidth", inputWidth);
        outState.putInt("inputHeight", inputHeight);
        outState.putInt("firstViewHeight", firstViewHeight);
        outState.putInt("current", currentPosition);
        outState.putInt("type", type);
    }
    // endregion

    // region 事件广播
    private void registerCommentReceiver() {
        // The receiver is null after unregistering, so this does nothing once the page is
        // destroyed. Passing a permission means only senders holding AppUtil.BROADCAST_PERMISSION
        // are delivered. The null handler makes onReceive run on the main thread.
        if (receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("DELETE_COMMENT_SUCCESS");//删除评论成功
            intentFilter.addAction("SEND_COMMENT");//添加评论成功
            registerReceiver(receiver, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    private void unregisterCommentReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
    // endregion

    /**
     * @description：释放view
     */
    public void releaseViews() {
        // Views that own resources are released through their own release methods before the field
        // is dropped. Plain views and lists are simply set to null.
        backLayout = null;
        if (userHead != null) {
            userHead.release();
            userHead = null;
        }
        nickNameView = null;
        if (attentionView != null) {
            attentionView.release();
            attentionView = null;
        }
        if (headVideoAndImages != null) {
            headVideoAndImages.release();
            headVideoAndImages = null;
        }
        if (headContentView != null) {
            headContentView.release();
            headContentView = null;
        }
        // The adapter is detached from the RecyclerView before the fields are dropped, and the
        // adapter's item listener, which refers back to this page, is cleared too.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            adapter = null;
        }
        listHeaderView = null;
        viewFactory = null;
        // Each FreshCommentView child of the comment area is recycled before the area is dropped.
        // Children of any other type are left alone.
        if (commentView != null) {
            int count = commentView.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = commentView.getChildAt(index);
                if (child != null && child instanceof FreshCommentView) {
                    ((FreshCommentView) child).recycle();
                }
            }
            commentView = null;
        }
        moreCommentView = null;
        bottomLayout = null;
        likeLayout = null;
        commentLayout = null;
        shareLayout = null;
        loveImage = null;
        likeNumView = null;
        commentNumView = null;
        if (inputView != null) {
            inputView.releaseViews();
            inputView = null;
        }
        if (shareView != null) {
            shareView.release();
            shareView = null;
        }
        deleteLayout = null;
        refreshLayout = null;
        rootLayout = null;
        if (localComments != null) {
            localComments = null;
        }
        if (remoteComments != null) {
            remoteComments = null;
        }
        if (likeList != null) {
            likeList = null;
        }
        if (similarFreshList != null) {
            similarFreshList = null;
        }
        // System.gc only asks the runtime for a collection, and the runtime may ignore the
        // request.
        System.gc();
    }

    /**
     * @description：初始化view
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // All of these ids belong to the page layout set in onCreate. The header block below comes
        // from a separate inflate.
        backLayout = (RelativeLayout) findViewById(R.id.rlBack);//返回键
        userHead = (CertifiedHead) findViewById(R.id.amShowUserHead);//用户头像
        nickNameView = (TextView) findViewById(R.id.amShowUserNickName);//用户昵称
        attentionView = (NewAttentionView) findViewById(R.id.amShowAttentionState);//关注状态
        bottomLayout = (LinearLayout) findViewById(R.id.amShowBottomLl);//底部栏
        likeLayout = (LinearLayout) findViewById(R.id.amBottomLl1);//点赞
        commentLayout = (LinearLayout) findViewById(R.id.amBottomLl2);//评论
        shareLayout = (LinearLayout) findViewById(R.id.amBottomLl3);//分享
        loveImage = (ImageView) findViewById(R.id.ivBottomLoveImage);//爱心图标
        likeNumView = (TextView) findViewById(R.id.amBottomLikeNum);//点赞数量
        commentNumView = (TextView) findViewById(R.id.amBottomCommentNum);//评论数量
        inputView = (FreshInputView) findViewById(R.id.freshInputView);//评论输入框
        shareView = (ShareView) findViewById(R.id.freshShareView);//分享视图
        recyclerView = (RecyclerView) findViewById(R.id.freshRecyclerView);//相似推荐
        rootLayout = (RelativeLayout) findViewById(R.id.rootViewFragment);//根布局
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.amSwipeRefresh);//刷新view
        deleteLayout = (FrameLayout) findViewById(R.id.flDelete);//已删除提示布局

        // The header holder inflates the post media, the text block, the comment area and the
        // comment tip as one view. Its parts become fields here, and the whole view is added as
        // the grid header in initListeners.
        viewFactory = new FreshInfoHeadHolder();//新鲜头部信息view工厂
        listHeaderView = viewFactory.inflate(this);
        // Inflated without a parent, so the root's layout attributes are not applied at inflate
        // time.
        footerView = LayoutInflater.from(this).inflate(R.layout.fresh_info_footer_view, null);
        headVideoAndImages = viewFactory.videoAndImagesView;
        headContentView = viewFactory.momentsView;
        commentView = viewFactory.commentView;
        moreCommentView = viewFactory.noCommentTip;

        collectLayout = (LinearLayout) findViewById(R.id.amBottomLl4);//收藏
        collectImage = (ImageView) findViewById(R.id.colImage);//收藏图标
        collectNumView = (TextView) findViewById(R.id.colTextView);//收藏数量

        // The adapter is created here but attached only in initListeners, after its header and
        // footer are set.
        adapter = new FreshInfoAdapter(this);//新鲜事信息适配器
        // Two vertical columns. GAP_HANDLING_NONE stops the manager from moving items around to
        // fill gaps between cards of different heights.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    }

    /**
     * @description：初始化监听器
     */
    private void initListeners() {
        // shareInfo starts with the current user id and content type "2". saveShareInfo later adds
        // the platform and the shared id. The same user id initialises UserInfoRepository.
        shareInfo = new ShareInfoBean();
        String userId = PreferenceUtils.getString3(this, "userId");
        UserInfoRepository.getInstance().init(this, userId);
        shareInfo.setUserId(userId);
        shareInfo.setContentType(String.valueOf(2));
        shareInfo.setUserType("");

        backLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        userHead.setOnClickListener(this);
        collectLayout.setOnClickListener(this);

        // The header and footer are set before setAdapter, so the first layout already includes
        // them.
        adapter.setHeaderView(listHeaderView);
        adapter.setFooterView(footerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setAdapter(adapter);
        // Item taps open this same route with type 1, which creates a new instance of this class
        // for the tapped post.
        adapter.setOnItemClickListener(new FreshInfoAdapter.OnItemClickListener() {
            @Override
            public void onContentClick(String id) {
                //新鲜事详情跳转
                ARouter.getInstance().build("/main/AwesomeMomentsActivity").withString("freshId", id).withInt("type",1).navigation();
            }

            @Override
            public void onUserClick(String id) {
                //进入他人主页
                ARouter.getInstance().build("/main/UserHomeActivity")
                        .withString("otherId", id)
                        .navigation();
            }
        });

        // The header's comment icon opens the input under the same rule as the bottom bar's
        // comment button. Unlike that button, it does not reset commentType, so a reply target
        // picked earlier stays in effect.
        headContentView.setOnViewListener(new AwesomeMomentsHeadViewSecond.CommentClickListener() {
            @Override
            public void onCommentClick() {
                if (scrollIdle) {
                    showInput();
                }
                inputAutoHide = false;
            }
        });
        //当RecyclerView列表滑动时，滑过第一屏的范围后，对头部视频进行暂停或恢复播放
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Signed distance scrolled since the last switch. Only downward dy counts while
            // playing, and only upward dy while paused. Example: with firstViewHeight 1200 and the
            // video playing, scrolls of 700 and 600 give 1300; the next onScrolled sees 1300 >
            // 1200, pauses the visible header video and resets the distance to 0.
            private int scrollOffset = 0;
            private boolean headPlaying = true;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll closes the input unless a caller has cleared inputAutoHide, and a
                // cleared flag protects only this one callback.
                if (inputAutoHide) {
                    hideInput();
                }
                inputAutoHide = true;
                // The check runs before this callback's dy is added, so the switch happens on the
                // callback after the one that crosses the threshold.
                if (scrollOffset > firstViewHeight && headPlaying) {//向下滑超过第一屏
                    if (headVideoAndImages != null) {
                        if (headVideoAndImages.getFreshHeadVideo() != null) {
                            if (headVideoAndImages.getFreshHeadVideo().getVisibility() == View.VISIBLE) {
                                headVideoAndImages.getFreshHeadVideo().pausePlay();
                            }
                        }
                    }
                    headPlaying = false;
                    scrollOffset = 0;
                } else if (scrollOffset < -firstViewHeight && !headPlaying) {//向上滑超过第一屏
                    // This is the upward mirror. While paused, scrolls of -800 and -500 reach
                    // -1300, and the next callback resumes the video if it is visible.
                    if (headVideoAndImages != null) {
                        if (headVideoAndImages.getFreshHeadVideo() != null) {
                            if (headVideoAndImages.getFreshHeadVideo().getVisibility() == View.VISIBLE) {
                                headVideoAndImages.getFreshHeadVideo().resumePlay();
                            }
                        }
                    }
                    headPlaying = true;
                    scrollOffset = 0;
                }
                // && binds tighter than ||, so this reads as (playing and moving down) or (paused
                // and moving up). Movement in the other direction is neither added nor subtracted.
                if (headPlaying && dy > 0 || !headPlaying && dy < 0) {
                    scrollOffset += dy;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, such as dragging or settling, marks the grid as
                // moving.
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        // A long press on one of the shown comments opens the copy, reply and delete menu for that
        // comment.
        commentView.setOnLongClick(new CommentThreeView.CommentClickListener() {
            @Override
            public void onClick(CommentTableBean item) {
                showCommentMenu(item);
            }
        });
        // initRefresh needs refreshLayout from initViews, so it runs here.
        initRefresh();

        // Tapping the header media likes the post when the user is logged in. It uses the same
        // toggleLike path as the bottom bar but does not pause the media.
        headVideoAndImages.setOnViewClick(new HeadVideoAndImagesView.OnViewClickListener() {
            @Override
            public void onViewClick() {
                if (LoginHelper.isLoggedIn(NewListFreshActivity.this)) {
                    toggleLike();
                }
            }
        });
    }

    /**
     * @description：保存分享信息到本地
     * @param：id分享信息的id
     * @param：type分享类型
     */
    public void saveShareInfo(String id, String type) {
        // shareInfo is null before initListeners runs, and in that case nothing is stored.
        if (shareInfo != null) {
            shareInfo.setPlatType(type);
            shareInfo.setId(id);
            // The whole bean is stored as JSON under share_info_message, including the user id and
            // content type set in initListeners.
            String json = JsonUtil.toJson(shareInfo);
            PreferenceUtils.putString2(this, "share_info_message", json);
        }
    }

    /**
     * Shows the given novelty on this page; used when the page is embedded in a pager
     * (BannerAdapter / NoveltyListViewPagerAdapter start it without a freshId). The novelty is
     * loaded and bound like one opened by id.
     */
    public void setFreshInfo(NoveltyTableBean bean, int type) {
        if (bean == null) {
            return;
        }
        // type, freshId and freshUserId are set before loadData, which reads freshId on its io
        // thread. A null bean returns before anything changes.
        this.type = type;
        freshId = bean.getNoveltyId();
        freshUserId = bean.getUserId();
        loadData();
    }

    /**
     * @description：加载数据
     */
    private void loadData() {
        //对线程进行管理
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // The credentials are read once per load and reused by every fetch below.
                String userId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                String accessToken = PreferenceUtils.getString3(NewListFreshActivity.this, "access_token");
                //本地新鲜事数据
                novelty = NoveltyRepository.getInstance().getNoveltyById(freshId);
                // The cache is read first. When the post is cached, its stored comments and then
                // its author info follow, and each is emitted only when found. A post missing from
                // the cache goes straight to the network part.
                if (novelty != null) {
                    e.onNext("LocalData_noveltyTableBean");
                    //本地新鲜事的评论数据
                    localComments = NoveltyDataManager.loadStoredComments(freshId);
                    if (localComments != null) {
                        e.onNext("LocalData_commentTableBean");
                    }
                    freshUserId = novelty.getUserId();
                }
                if (novelty != null) {
                    if (novelty.getUserId() != null) {
                        localUserInfo = NoveltyInfoDataManager.loadUserInfoFromCache(novelty.getUserId());
                        if (localUserInfo != null) {
                            e.onNext("LocalData_userInfoTableBean");
                        }
                    }
                }
                // Without a network, only the cached tags are emitted and the page keeps the
                // cached state.
                if (NetworkUtils.isNetworkAvailable(NewListFreshActivity.this)) {
                    //远程新鲜事数据
                    remoteNovelty = NoveltyDataManager.fetchNoveltyDetail(freshId, userId, accessToken);
                    // NUM_CHANGED carries the server's like and comment counts for this post. It
                    // is sent from the io thread before the tag is emitted.
                    if (remoteNovelty != null) {
                        //刷新之后再发送广播
                        sendBroadcast(new Intent("NUM_CHANGED")
                                .putExtra("freshId", remoteNovelty.getNoveltyId())
                                .putExtra("loveNum", remoteNovelty.getFabulousNum())
                                .putExtra("commentNum", remoteNovelty.getCommentNum()));
                        e.onNext("InternetData_noveltyTableBean");
                    }
                    // Comments, likers, author info and similar posts load only when the errorCode
                    // preference reads "0" after the detail fetch.
                    String noveltyErrorCode = PreferenceUtils.getString3(NewListFreshActivity.this, "errorCode");
                    if ("0".equals(noveltyErrorCode)) {
                        //远程新鲜事评论数据
                        remoteComments = NoveltyDataManager.fetchLatestComments(freshId, userId, accessToken, 3);
                        if (remoteComments != null) {
                            e.onNext("InternetData_commentTableBean");
                        }
                        // The latest comments above used the stored user id. From here on, the id
                        // is blanked when the checkIsLogin flag is false, so the likers, the
                        // author info and the similar posts are fetched without it.
                        boolean isLogin = PreferenceUtils.getBoolean2(NewListFreshActivity.this, "checkIsLogin");
                        if (!isLogin) {
                            userId = "";
                        }
                        //远程点赞信息数据
                        likeList = NoveltyDataManager.fetchLikers(userId, freshId, "");
                        // An empty or null likers list emits nothing, so the head images keep
                        // their earlier value.
                        if (likeList != null && likeList.size() > 0) {
                            e.onNext("InternetData_lkeBean");
                        }
                        //远程新鲜事用户信息
                        if (remoteNovelty != null && remoteNovelty.getUserId() != null) {
                            // The author-info tag is emitted whenever the server post has an
                            // author id, even if fetchUserInfo returned null; bindAttention
                            // ignores a null bean.
                            freshUserId = remoteNovelty.getUserId();
                            remoteUserInfo = NoveltyInfoDataManager.fetchUserInfo(userId, remoteNovelty.getUserId(), accessToken);
                            e.onNext("InternetData_userInfoTableBean");
                        }
                        //相似推荐信息
                        similarFreshList = NoveltyDataManager.fetchSimilarNovelties(freshId, userId, accessToken);
                        // The similar-posts tag is emitted even when the list is null, and
                        // updateSimilarList skips a null list.
                        e.onNext("InternetData_SimilarFreshData");
                    }
                    // The preference is read again after all fetches. "5001" or "1013" both emit
                    // freshDelete, which shows the deleted notice and closes the page after 600
                    // ms.
                    String errorCode = PreferenceUtils.getString3(NewListFreshActivity.this, "errorCode");
                    if ("5001".equals(errorCode)) {
                        e.onNext("freshDelete");
                    }else if ("1013".equals(PreferenceUtils.getString3(NewListFreshActivity.this, "errorCode"))){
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
                    public void accept(String flag) throws Exception {
                        // Each tag names the field the io thread has just filled. BUFFER keeps
                        // every tag queued, so the subscriber handles them in emission order:
                        // cached views are set first and server data overwrites them later.
                        if ("LocalData_noveltyTableBean".equals(flag)) {//从本地加载数据
                            bindHeader(novelty);
                            if (novelty != null) {
                                if (headVideoAndImages != null) {
                                    headVideoAndImages.setData(novelty);
                                }
                                if (headContentView != null) {
                                    headContentView.setData(novelty);
                                }
                                String moreComment = novelty.getCommentNum();
                                updateMoreComments(moreComment);
                            }
                            showNoveltyCounts(novelty);
                            if (novelty != null) {
                                String like = novelty.getNoveltyFlag();
                                setLikeState(like);
                                int collectionFlag = novelty.getCollectionFlag();
                                setCollectState(collectionFlag);
                            }
                            // The cached post also sets the scroll threshold for the header video.
                            // The server branch below repeats this with the server copy.
                            updateImageHeight(novelty);
                        } else if ("LocalData_commentTableBean".equals(flag)) {//评论数据显示
                            setComments(localComments);
                        } else if ("LocalData_userInfoTableBean".equals(flag)) {//用户信息显示
                            bindAttention(localUserInfo);
                        } else if ("InternetData_noveltyTableBean".equals(flag)) {
                            // remoteNovelty is emitted only after a null check. This branch
                            // additionally calls bindCollect, which sets the collect count and
                            // icon that showNoveltyCounts and setCollectState then set again from
                            // the same bean.
                            updateImageHeight(remoteNovelty);
                            int collectNum = remoteNovelty.getCollectNum();
                            int collectionFlag = remoteNovelty.getCollectionFlag();
                            bindCollect(collectNum, collectionFlag);
                            bindHeader(remoteNovelty);
                            if (remoteNovelty != null) {
                                if (headVideoAndImages != null) {
                                    headVideoAndImages.setData(remoteNovelty);
                                }
                                if (headContentView != null) {
                                    headContentView.setData(remoteNovelty);
                                }
                                String moreComment = remoteNovelty.getCommentNum();
                                updateMoreComments(moreComment);
                            }
                            showNoveltyCounts(remoteNovelty);
                            if (remoteNovelty != null) {
                                String like = remoteNovelty.getNoveltyFlag();
                                setLikeState(like);
                                int collectionFlag2 = remoteNovelty.getCollectionFlag();
                                setCollectState(collectionFlag2);
                            }
                        } else if ("InternetData_commentTableBean".equals(flag)) {
                            setComments(remoteComments);
                        } else if ("InternetData_lkeBean".equals(flag)) {
                            if (headContentView != null) {
                                headContentView.setFiveMemberHead(likeList);
                            }
                        } else if ("InternetData_userInfoTableBean".equals(flag)) {
                            bindAttention(remoteUserInfo);
                        } else if ("InternetData_SimilarFreshData".equals(flag)) {
                            updateSimilarList(similarFreshList);
                        } else if ("freshDelete".equals(flag)) {
                            showDeletedNotice();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are only printed. There is no retry and no message to the user, and
                    // any tags emitted before the error have already been applied.
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    /**
     * @description：初始化刷新
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a refresh runs, a further pull is ignored and the spinner keeps turning
                // until the running refresh's subscriber stops it. Without a network, the spinner
                // stops at once and a toast is shown.
                if (loadMoreEnabled) {
                    if (NetworkUtils.isNetworkAvailable(NewListFreshActivity.this)) {
                        refreshData();
                    } else {
                        ToastUtil.showNoNetwork(NewListFreshActivity.this);
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * @description：刷新数据
     */
    private void refreshData() {
        // Repeats the network half of loadData with the same tag strings, without the cache part
        // and without updating freshUserId. The collect views are refreshed through
        // showNoveltyCounts and setCollectState.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // Cleared on the io thread. Every subscriber path below sets it again and stops
                // the spinner, including after each single tag, so the spinner stops as soon as
                // the first tag is handled.
                loadMoreEnabled = false;
                String userId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                String accessToken = PreferenceUtils.getString3(NewListFreshActivity.this, "access_token");
                if (NetworkUtils.isNetworkAvailable(NewListFreshActivity.this)) {
                    remoteNovelty = NoveltyDataManager.fetchNoveltyDetail(freshId, userId, accessToken);
                    if (remoteNovelty != null) {
                        sendBroadcast(new Intent("NUM_CHANGED")
                                .putExtra("freshId", remoteNovelty.getNoveltyId())
                                .putExtra("loveNum", remoteNovelty.getFabulousNum())
                                .putExtra("commentNum", remoteNovelty.getCommentNum()));
                        e.onNext("InternetData_noveltyTableBean");
                    }
                    String errorCode = PreferenceUtils.getString3(NewListFreshActivity.this, "errorCode");
                    if ("0".equals(errorCode)) {
                        remoteComments = NoveltyDataManager.fetchLatestComments(freshId, userId, accessToken, 3);
                        if (remoteComments != null) {
                            e.onNext("InternetData_commentTableBean");
                        }
                        boolean isLogin = PreferenceUtils.getBoolean2(NewListFreshActivity.this, "checkIsLogin");
                        if (!isLogin) {
                            userId = "";
                        }
                        likeList = NoveltyDataManager.fetchLikers(userId, freshId, "");
                        if (likeList != null && likeList.size() > 0) {
                            e.onNext("InternetData_lkeBean");
                        }
                        if (remoteNovelty != null && remoteNovelty.getUserId() != null) {
                            remoteUserInfo = NoveltyInfoDataManager.fetchUserInfo(userId, remoteNovelty.getUserId(), accessToken);
                            e.onNext("InternetData_userInfoTableBean");
                        }
                        similarFreshList = NoveltyDataManager.fetchSimilarNovelties(freshId, userId, accessToken);
                        e.onNext("InternetData_SimilarFreshData");
                    }
                    String errorCode2 = PreferenceUtils.getString3(NewListFreshActivity.this, "errorCode");
                    if ("5001".equals(errorCode2)) {
                        e.onNext("freshDelete");
                    }else if ("1013".equals(PreferenceUtils.getString3(NewListFreshActivity.this, "errorCode"))){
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
                    public void accept(String flag) throws Exception {
                        if ("InternetData_noveltyTableBean".equals(flag)) {
                            updateImageHeight(remoteNovelty);
                            bindHeader(remoteNovelty);
                            if (remoteNovelty != null) {
                                if (headVideoAndImages != null) {
                                    headVideoAndImages.setData(remoteNovelty);
                                }
                                if (headContentView != null) {
                                    headContentView.setData(remoteNovelty);
                                }
                                String moreComment = remoteNovelty.getCommentNum();
                                updateMoreComments(moreComment);
                            }
                            showNoveltyCounts(remoteNovelty);
                            if (remoteNovelty != null) {
                                String like = remoteNovelty.getNoveltyFlag();
                                setLikeState(like);
                                int collectionFlag = remoteNovelty.getCollectionFlag();
                                setCollectState(collectionFlag);
                            }
                        } else if ("InternetData_commentTableBean".equals(flag)) {
                            setComments(remoteComments);
                        } else if ("InternetData_lkeBean".equals(flag)) {
                            if (headContentView != null) {
                                headContentView.setFiveMemberHead(likeList);
                            }
                        } else if ("InternetData_userInfoTableBean".equals(flag)) {
                            bindAttention(remoteUserInfo);
                        } else if ("InternetData_SimilarFreshData".equals(flag)) {
                            updateSimilarList(similarFreshList);
                        } else if ("freshDelete".equals(flag)) {
                            showDeletedNotice();
                        }
                        loadMoreEnabled = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        loadMoreEnabled = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        e.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        loadMoreEnabled = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * @description：绑定新鲜事用户头像和昵称
     * @param：NoveltyTableBean 新鲜事
     */
    private void bindHeader(NoveltyTableBean novelty) {
        if (novelty != null) {
            if (userHead != null) {
                // The avatar URL gets the display suffix from ImageUrlSuffix and is loaded at 400
                // by 400, cropped to a circle, with a placeholder shown until it arrives.
                ImageLoader.builder()
                        .loadResized(userHead.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(novelty.getUserHeadUrl(), "0"),400,400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .setPlaceholder(R.drawable.user_default_image_shape)
                        .apply();
            }
            String userType = novelty.getUserType();
            userHead.setTipSize(DisplayUtil.dpToPx(this, 10.0F));
            // User type "0" hides the small tip on the head image, and any other value, including
            // null, shows it. The tip size is 10 dp, for example 30 px at density 3.0.
            if ("0".equals(userType)) {
                userHead.setTipVisible(false);
            } else {
                userHead.setTipVisible(true);
            }
            if (nickNameView != null) {
                // A non-empty remark name wins over the nickname. A null nickname clears the text.
                if (novelty.getUserRemarkName() != null && novelty.getUserRemarkName().length() > 0) {
                    nickNameView.setText(novelty.getUserRemarkName());
                } else {
                    if (novelty.getUserNickName() != null) {
                        nickNameView.setText(novelty.getUserNickName());
                    } else {
                        nickNameView.setText("");
                    }
                }
            }
        }
    }

    /**
     * @description：新鲜事点赞数量、评论数量、收藏数量
     * @param：noveltyTableBean 新鲜事
     */
    @SuppressLint("SetTextI18n")
    private void showNoveltyCounts(NoveltyTableBean noveltyTableBean) {
        if (noveltyTableBean != null) {
            if (likeNumView != null) {
                String fabNum = noveltyTableBean.getFabulousNum();
                // Example: "12" shows 12, while "0" or an empty string shows the like label. "abc"
                // fails to parse and leaves the previous text. The comment count follows the same
                // rule, and the collect count is already an int, so it cannot fail to parse.
                if (fabNum != null && fabNum.length() > 0) {
                    try {
                        int num = Integer.parseInt(fabNum);
                        if (num > 0) {
                            likeNumView.setText(noveltyTableBean.getFabulousNum());
                        } else {
                            likeNumView.setText("点赞");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    likeNumView.setText("点赞");
                }
            }
            if (commentNumView != null) {
                String comment = noveltyTableBean.getCommentNum();
                if (comment != null && comment.length() > 0) {
                    try {
                        int num = Integer.parseInt(comment);
                        if (num > 0) {
                            commentNumView.setText(noveltyTableBean.getCommentNum());
                        } else {
                            commentNumView.setText("评论");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    commentNumView.setText("评论");
                }
            }
            if (collectNumView != null) {
                int collectNum = noveltyTableBean.getCollectNum();
                if (collectNum > 0) {
                    collectNumView.setText(String.valueOf(collectNum));
                } else {
                    collectNumView.setText("收藏");
                }
            }
        }
    }

    /**
     * @description：点赞状态
     * @param：likeState点赞状态值
     */
    private void setLikeState(String likeState) {
        // Only "1" counts as liked; null, "0" and any other value get the unliked look. The liked
        // color is the same value bindCollect writes as "#ff3d55".
        if ("1".equals(likeState)) {
            if (likeNumView != null) {
                likeNumView.setTextColor(0xFFFF3D55);
            }
            if (loveImage != null) {
                loveImage.setImageResource(R.mipmap.red_love_bottom);
            }
        } else {
            if (likeNumView != null) {
                likeNumView.setTextColor(0xFFFEFEFE);
            }
            if (loveImage != null) {
                loveImage.setImageResource(R.mipmap.white_love_bottom);
            }
        }
    }

    /**
     * @description：收藏状态
     * @param：value收藏状态值
     */
    private void setCollectState(int value) {
        // Same two looks as setLikeState, keyed by the int 1. bindCollect sets the same colors
        // from strings, but there any value except 0 counts as collected, while here only 1 does.
        if (1 == value) {
            if (collectNumView != null) {
                collectNumView.setTextColor(0xFFFF3D55);
            }
            if (collectImage != null) {
                collectImage.setImageResource(R.mipmap.col_have_image);
            }
        } else {
            if (collectNumView != null) {
                collectNumView.setTextColor(0xFFFEFEFE);
            }
            if (collectImage != null) {
                collectImage.setImageResource(R.mipmap.col_no_image);
            }
        }
    }

    /**
     * @description：绑定关注信息
     * @param：UserInfoTableBean 用户信息
     */
    private void bindAttention(UserInfoTableBean bean) {
        if (bean != null) {
            // Relation strings map to view states: "1" gives 2, "3" gives 3, and "0", "2" or
            // anything else gives 5. attentionRequest's subscriber repeats the same mapping for
            // the server's answer.
            String relation = bean.getAttentionType();
            String userId = bean.getUserId();
            // On the viewer's own post, as headContentView reports it, the follow button is hidden
            // and no click listener is set.
            if (headContentView.isSelf()) {
                attentionView.setVisibility(View.GONE);
            } else {
                if (attentionView != null) {
                    attentionView.setVisibility(View.VISIBLE);
                    if ("0".equals(relation)) {
                        attentionView.setAttentionState(5);
                    } else if ("1".equals(relation)) {
                        attentionView.setAttentionState(2);
                    } else if ("2".equals(relation)) {
                        attentionView.setAttentionState(5);
                    } else if ("3".equals(relation)) {
                        attentionView.setAttentionState(3);
                    } else {
                        attentionView.setAttentionState(5);
                    }
                }
                // This runs for both the cached and the server author info, and each call replaces
                // the earlier listener. The captured userId is the id from the bean that was bound
                // last.
                attentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginHelper.isLoggedIn(NewListFreshActivity.this)) {
                            // attentionBusy is false while a follow request runs, and a tap during
                            // that time is ignored.
                            if (attentionBusy) {
                                // Relation priority is the server info, then localUserInfo, then a
                                // fresh cache read in the first branch only. "1" or "3" asks to
                                // confirm an unfollow; anything else, including null, follows with
                                // action "1".
                                UserInfoTableBean userInfo = NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                                String relationStr = null;
                                if (userInfo != null) {
                                    relationStr = userInfo.getAttentionType();
                                    if (localUserInfo != null) {
                                        relationStr = localUserInfo.getAttentionType();
                                    }
                                    if (remoteUserInfo != null) {
                                        relationStr = remoteUserInfo.getAttentionType();
                                    }
                                    if ("1".equals(relationStr) || "3".equals(relationStr)) {
                                        confirmUnfollow(userId);
                                    } else {
                                        attentionRequest(userId, "1");
                                    }
                                } else {
                                    if (localUserInfo != null) {
                                        relationStr = localUserInfo.getAttentionType();
                                    }
                                    if (remoteUserInfo != null) {
                                        relationStr = remoteUserInfo.getAttentionType();
                                    }
                                    if ("1".equals(relationStr) || "3".equals(relationStr)) {
                                        confirmUnfollow(userId);
                                    } else {
                                        attentionRequest(userId, "1");
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * @description：取消关注确认
     * @param：userId 用户id
     */
    private void confirmUnfollow(final String userId) {
        // Only the confirm button sends action "2". Both buttons also force the keyboard hidden
        // through the window's soft input mode.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("取消关注").setMessage("确定不再关注Ta吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        attentionRequest(userId, "2");
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }).show();
    }

    /**
     * @description：关注请求
     * @param：userId 用户id
     * @param：action 关注状态
     */
    private void attentionRequest(final String userId, final String action) {
        // The follow-count broadcast goes out before the request is made, with +1 for action "1"
        // and -1 otherwise, whatever the server later answers.
        if ("1".equals(action)) {
            sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED").putExtra("follows", 1));
        } else {
            sendBroadcast(new Intent("FANS_AND_FOLLOWS_CHANGED").putExtra("follows", -1));
        }
        Flowable.create(new FlowableOnSubscribe<String[]>() {
            @Override
            public void subscribe(FlowableEmitter<String[]> e) throws Exception {
                attentionBusy = false;
                String userId2 = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                String accessToken = PreferenceUtils.getString3(NewListFreshActivity.this, "access_token");
                // The answer is read as three strings: index 0 is the result code and index 1 the
                // new relation. A null answer or one of any other length skips straight to
                // reopening the guard.
                String[] strs = NoveltyInfoDataManager.updateAttention(userId2, userId, accessToken, action);
                e.onNext(strs);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] strs) throws Exception {
                        // The button state changes only for code "0". On other codes it keeps the
                        // look it had before the tap.
                        if (strs != null && strs.length == 3) {
                            if ("0".equals(strs[0])) {
                                String relation = strs[1];
                                if (attentionView != null) {
                                    attentionView.setVisibility(View.VISIBLE);
                                    if ("0".equals(relation)) {
                                        attentionView.setAttentionState(5);
                                    } else if ("1".equals(relation)) {
                                        attentionView.setAttentionState(2);
                                    } else if ("2".equals(relation)) {
                                        attentionView.setAttentionState(5);
                                    } else if ("3".equals(relation)) {
                                        attentionView.setAttentionState(3);
                                    } else {
                                        attentionView.setAttentionState(5);
                                    }
                                }
                                // "1" or "3" means the user now follows and broadcasts
                                // ATTENTION_CHANGED with type 1. "0" or "2" broadcasts type 0.
                                // Both carry the target id and the new relation.
                                if ("1".equals(strs[1]) || "3".equals(strs[1])) {
                                    EmptyHelper.doNothing(NewListFreshActivity.this, "关注");
                                    sendBroadcast(new Intent("ATTENTION_CHANGED").putExtra("type", 1).putExtra("userId", userId).putExtra("relation", strs[1]));
                                } else {
                                    if ("0".equals(strs[1]) || "2".equals(strs[1])) {
                                        sendBroadcast(new Intent("ATTENTION_CHANGED").putExtra("type", 0).putExtra("userId", userId).putExtra("relation", strs[1]));
                                    }
                                }
                                // The new relation is written into both in-memory infos and into
                                // the cached record, so the next tap on the button reads it
                                // whichever source it uses.
                                if (remoteUserInfo != null) {
                                    remoteUserInfo.setAttentionType(relation);
                                }
                                if (localUserInfo != null) {
                                    localUserInfo.setAttentionType(relation);
                                }
                                UserInfoTableBean userInfo = NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                                if (userInfo != null) {
                                    userInfo.setAttentionType(relation);
                                    UserInfoRepository.getInstance().saveUserInfo(userInfo);
                                }
                            } else if ("1019".equals(strs[0])) {
                                // The remaining codes only choose a toast text; nothing else on
                                // the page changes.
                                ToastUtil.showShort(NewListFreshActivity.this, "对方已设置黑名单,无法关注");
                            } else if ("1018".equals(strs[0])) {
                                ToastUtil.showShort(NewListFreshActivity.this, "你已设置黑名单,无法关注");
                            } else if ("1020".equals(strs[0])) {
                                ToastUtil.showShort(NewListFreshActivity.this, "你已设置黑名单,无法关注");
                            } else if ("1013".equals(strs[0])) {
                                ToastUtil.showShort(NewListFreshActivity.this, "您的账号已被封停");
                            } else if ("2001".equals(strs[0])) {
                                ToastUtil.showShort(NewListFreshActivity.this, "您的账号已被封停");
                            } else if ("1031".equals(strs[0])) {
                                ToastUtil.showShort(NewListFreshActivity.this, "关注的人数达到上限");
                            } else {
                                ToastUtil.showShort(NewListFreshActivity.this, "请求失败");
                            }
                        }
                        attentionBusy = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        attentionBusy = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        attentionBusy = true;
                    }
                });
    }

    /**
     * @description：更多评论显示
     * @param：moreComment 评论数量
     */
    private void updateMoreComments(final String moreComment) {
        if (moreCommentView != null) {
            // The fetches request the latest 3 comments, and the link turns active at a count of 3
            // or more. Example: "5" makes the text clickable and opens the full comment page. "2",
            // an empty string, or "abc" (left at 0 after the parse failure) shows the no-more text
            // and disables clicks.
            if (moreComment != null && moreComment.length() > 0) {
                int comment = 0;
                try {
                    comment = Integer.parseInt(moreComment);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (comment >= 3) {
                    moreCommentView.setClickable(true);
                    moreCommentView.setText("查看全部评论");
                    moreCommentView.setTextColor(Color.parseColor("#969696"));
                    // The listener captures this call's moreComment, so the full-comment page
                    // receives the count from the most recent update.
                    moreCommentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (freshUserId == null) {
                                freshUserId = "";
                            }
                            ARouter.getInstance().build("/main/NoveltyNewCommentActivity")
                                    .withString("freshId", freshId)
                                    .withString("commentNum", moreComment)
                                    .withString("freshUserId", freshUserId).navigation();
                        }
                    });
                } else {
                    moreCommentView.setTextColor(Color.parseColor("#c8c8c8"));
                    moreCommentView.setText("没有更多评论啦");
                    moreCommentView.setClickable(false);
                }
            } else {
                moreCommentView.setTextColor(Color.parseColor("#c8c8c8"));
                moreCommentView.setText("没有更多评论啦");
                moreCommentView.setClickable(false);
            }
        }
    }

    /**
     * @description：设置新鲜事评论数据
     * @param：comments 评论集合
     */
    private void setComments(List<CommentTableBean> comments) {
        if (commentView != null) {
            commentView.setData(comments);
        }
    }

    /**
     * @description：更新相似推荐列表
     */
    private void updateSimilarList(List<NoveltyTableBean> list) {
        if (list != null) {
            // The current post is removed through the iterator, because removing during the walk
            // is allowed only that way.
            for (Iterator<NoveltyTableBean> iterator = list.iterator(); iterator.hasNext(); ) {
                NoveltyTableBean next = iterator.next();
                if (next.getNoveltyId().equals(freshId)) {
                    iterator.remove();
                }
            }
            if (adapter != null) {
                // The filtered list itself goes to the adapter, followed by a full refresh rather
                // than per-item updates.
                adapter.setNovelties(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * @description：显示分享
     */
    private void showShareDialog() {
        if (shareView != null && headContentView != null) {
            shareView.setVisibility(View.VISIBLE);
            // The helper receives the post held by headContentView. Its callbacks store share info
            // on a completed share, ask before deleting the whole post, and hide the share view on
            // dismiss.
            com.velrivex.youyu.view.ShareHelper.getInstance().init(shareView,headContentView.getNoveltyBean(),NewListFreshActivity.this,new com.velrivex.youyu.view.ShareHelper.OnShareListener() {
                @Override
                public void onShared(String id, String platType) {
                    saveShareInfo(id,platType);
                }

                @Override
                public void onDelete(String id) {
                    confirmDeleteFresh(id);
                }

                @Override
                public void onDismiss() {
                    if (shareView != null) {
                        shareView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * @description：新鲜事已删除提示
     */
    private void showDeletedNotice() {
        // The deleted overlay appears at once, and the delayed message closes the page 600 ms
        // later through finishHandler.
        deleteLayout.setVisibility(View.VISIBLE);
        finishHandler.sendEmptyMessageDelayed(1, 600);
    }

    /**
     * @description：收藏状态切换
     */
    private void toggleCollect() {
        if (headContentView != null) {
            NoveltyTableBean noveltyTableBean = headContentView.getNoveltyBean();
            if (noveltyTableBean != null) {
                int collectionFlag = noveltyTableBean.getCollectionFlag();//收藏状态
                String noveltyId = noveltyTableBean.getNoveltyId();
                // A collection flag of 0 sends "1" to add; any other value sends "2" to remove.
                // The flag comes from the bean headContentView holds, which collectRequest's
                // subscriber updates after each answer.
                if (collectionFlag == 0) {
                    collectRequest(noveltyId, "1");
                } else {
                    collectRequest(noveltyId, "2");
                }
            }
        }
    }

    /**
     * @description：点赞状态切换
     */
    private void toggleLike() {
        if (headContentView != null) {
            NoveltyTableBean noveltyTableBean = headContentView.getNoveltyBean();
            if (noveltyTableBean != null) {
                String flag = noveltyTableBean.getNoveltyFlag();
                // Only a post with flag "0" is liked, and only when its id is non-empty and no
                // like request is running. A second tap on a liked post does nothing here.
                if ("0".equals(flag)) {
                    String noveltyId = noveltyTableBean.getNoveltyId();
                    if (noveltyId != null && noveltyId.length() > 0) {
                        if (likeBusy) {
                            likeRequest(noveltyId);
                        }
                    }
                }
            }
        }
    }

    /**
     * @description：收藏请求
     * @param：noveltyId新鲜事id
     * @param：flag收藏状态
     */
    private void collectRequest(final String noveltyId, final String flag) {
        if (noveltyId == null || flag == null) {
            return;
        }
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // The onComplete action and the error consumer set this back to true.
                collectBusy = false;
                String userId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                String accessToken = PreferenceUtils.getString3(NewListFreshActivity.this, "access_token");
                // When the checkIsLogin flag is false, both the user id and the token are sent as
                // empty strings.
                if (!PreferenceUtils.getBoolean2(NewListFreshActivity.this, "checkIsLogin")) {
                    userId = "";
                    accessToken = "";
                }
                String code = ContentApi.addCollection(userId, accessToken, noveltyId, "1", flag);
                e.onNext(code);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String code1) throws Exception {
                        if (code1 != null) {
                            // Answer "1" counts as collected. The bean's flag becomes 1, its count
                            // rises by one (for example 4 to 5), the bar shows the new count, and
                            // ADD_SUPER_TIME_COLLECT carries the bean itself.
                            if ("1".equals(code1)) {
                                ToastUtil.showShort(NewListFreshActivity.this, "收藏成功");
                                if (headContentView != null) {
                                    NoveltyTableBean novelty = headContentView.getNoveltyBean();
                                    if (novelty != null) {
                                        novelty.setCollectionFlag(1);
                                        int collectNum = novelty.getCollectNum();
                                        novelty.setCollectNum(collectNum + 1);
                                        setCollectState(1);
                                        setCollectCount(collectNum + 1);

                                        //广播添加收藏信息
                                        Intent intent = new Intent("ADD_SUPER_TIME_COLLECT");
                                        intent.putExtra("bean", novelty);
                                        sendBroadcast(intent);
                                    }
                                }
                            } else {
                                // Any other non-null answer takes this branch. The flag becomes 0,
                                // the count drops by one, and REMOVE_SUPER_TIME_COLLECT carries
                                // the post id as collectionId.
                                ToastUtil.showShort(NewListFreshActivity.this, "取消收藏");
                                if (headContentView != null) {
                                    NoveltyTableBean novelty = headContentView.getNoveltyBean();
                                    if (novelty != null) {
                                        novelty.setCollectionFlag(0);
                                        int collectNum = novelty.getCollectNum();
                                        novelty.setCollectNum(collectNum - 1);
                                        setCollectState(0);
                                        setCollectCount(collectNum - 1);
                                        //移除收藏信息，参数：收藏的id
                                        Intent intent = new Intent("REMOVE_SUPER_TIME_COLLECT");
                                        intent.putExtra("collectionId", noveltyId);
                                        sendBroadcast(intent);
                                    }
                                }

                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // The onNext consumer does not touch collectBusy. It is set again only here on
                    // error and in the completion action.
                    @Override
                    public void accept(Throwable e) throws Exception {
                        collectBusy = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        collectBusy = true;
                    }
                });
    }

    /**
     * @description：点赞请求
     * @param：noveltyId新鲜事id
     */
    private void likeRequest(final String noveltyId) {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String userId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                String accessToken = PreferenceUtils.getString3(NewListFreshActivity.this, "access_token");
                // The guard is cleared only after the credentials have been read, on the io
                // thread.
                likeBusy = false;
                String code = NoveltyManager.addPraise(userId, noveltyId, accessToken);
                // The server code is emitted first. On "0", the likers are fetched and a second
                // item "likeBeanList" follows, so the subscriber sees at most two items per
                // request.
                e.onNext(code);
                if ("0".equals(code)) {
                    likeList = NoveltyDataManager.fetchLikers(userId, noveltyId, "");//头像
                    e.onNext("likeBeanList");
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String code) throws Exception {
                        ErrorLog.logError("code1=" + code);
                        // On success the bean is marked liked and its count rises by one, for
                        // example "7" becomes 8 in the bean, the header and the bottom bar. A
                        // count that fails to parse leaves the numbers unchanged, but the flag
                        // change and the NoveltyFlagChanged broadcast still happen.
                        if ("0".equals(code)) {
                            EmptyHelper.doNothing(NewListFreshActivity.this, "点赞");
                            if (headContentView != null) {
                                NoveltyTableBean novelty = headContentView.getNoveltyBean();
                                if (novelty != null) {
                                    novelty.setNoveltyFlag("1");
                                    try {
                                        int num = Integer.parseInt(novelty.getFabulousNum());
                                        novelty.setFabulousNum((num + 1) + "");
                                        headContentView.setLikeNum(num + 1);
                                        setLikeState("1");
                                        setLikeCount(num + 1);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent("NoveltyFlagChanged");
                                    intent.putExtra("freshId", noveltyId);
                                    sendBroadcast(intent);
                                }
                            }
                        } else if ("2001".equals(code)) {
                            // Code "2001" broadcasts USER_LOGOUT instead of showing a toast.
                            sendBroadcast(new Intent("USER_LOGOUT"));
                        } else if ("1019".equals(code)) {
                            ToastUtil.showShort(NewListFreshActivity.this, "对方已设置黑名单,无法点赞");
                        } else if ("1018".equals(code)) {
                            ToastUtil.showShort(NewListFreshActivity.this, "你已设置黑名单,无法点赞");
                        } else if ("1020".equals(code)) {
                            ToastUtil.showShort(NewListFreshActivity.this, "你已设置黑名单,无法点赞");
                        } else if ("likeBeanList".equals(code)) {
                            // The second item refreshes the header's liker images. An empty likers
                            // list leaves the previous images in place.
                            if (likeList != null && headContentView != null) {
                                if (likeList.size() > 0) {
                                    headContentView.setFiveMemberHead(likeList);
                                }
                            }
                        } else {
                            ToastUtil.showShort(NewListFreshActivity.this, "点赞失败");
                        }
                        // The guard is set again after each item. After the code item it is
                        // already open while the likers fetch still runs.
                        likeBusy = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        likeBusy = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        likeBusy = true;
                    }
                });
    }

    /**
     * @description：视频的暂停播放
     */
    private void refreshHeadMedia() {
        if (headVideoAndImages != null) {
            headVideoAndImages.pause();
        }
    }

    /**
     * @description：设置点赞数量
     * @param：count数量
     */
    @SuppressLint("SetTextI18n")
    private void setLikeCount(int count) {
        if (likeNumView != null) {
            // A count of 0 shows the like label instead of a number; 1 shows "1".
            if (count == 0) {
                likeNumView.setText("点赞");
            } else {
                likeNumView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * @description：设置收藏数量
     * @param：count数量
     */
    @SuppressLint("SetTextI18n")
    private void setCollectCount(int count) {
        if (collectNumView != null) {
            if (count == 0) {
                collectNumView.setText("收藏");
            } else {
                collectNumView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * @description：显示评论框
     */
    private void showInput() {
        // The box gets inputWidth by inputHeight before it becomes visible.
        ViewSizeUtil.setSize(inputView, inputWidth, inputHeight);
        inputView.setVisibility(View.VISIBLE);
        inputView.focusInput();
        // INVISIBLE, unlike GONE, keeps the bottom bar's space in the layout while the input box
        // covers that area.
        bottomLayout.setVisibility(View.INVISIBLE);
        // New listeners are set on every open and replace the earlier ones.
        inputView.setOnViewClick(new FreshInputView.InputActionListener() {
            @Override
            public void onAtClick() {
                // Both @ actions need a stored user id and open the chat picker for a result. The
                // button uses request 102 and typing uses 101, and onActivityResult routes them
                // back into the input.
                String myUserId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                if (myUserId != null && myUserId.length() > 0) {
                    ARouter.getInstance().build("/im/SendToChatActivity")
                            .withString("type", "1")
                            .withString("myUserId", myUserId).navigation(NewListFreshActivity.this, 102);
                    inputAutoHide = false;
                }
            }

            @Override
            public void onSendMessage(String content) {
                // The send uses commentType as it is at the moment of sending. The box is hidden
                // and the keyboard dropped even when sendBusy blocked the send.
                if ("1".equals(commentType)) {//直接评论
                    if (sendBusy) {
                        sendComment(content);
                    }
                } else if ("2".equals(commentType)) {//回复
                    if (sendBusy) {
                        sendReply(content);
                    }
                }
                hideInput();
                DisplayUtil.hideKeyboard(inputView);
                inputAutoHide = false;
            }

            @Override
            public void onAtInput() {
                String myUserId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                if (myUserId != null && myUserId.length() > 0) {
                    ARouter.getInstance().build("/im/SendToChatActivity")
                            .withString("type", "1")
                            .withString("myUserId", myUserId).navigation(NewListFreshActivity.this, 101);
                    inputAutoHide = false;
                }
            }
        });
        // Tapping the text field clears inputAutoHide, so the scroll callback that follows leaves
        // the box open.
        inputView.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputAutoHide = false;
            }
        });
        DisplayUtil.showKeyboard(inputView.getInputView());
    }

    /**
     * @description：隐藏评论框
     */
    private void hideInput() {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (inputView != null) {
            inputView.setVisibility(View.GONE);
            DisplayUtil.hideKeyboard(inputView.getInputView());
            // The typed text is cleared only when the checkIsLogin flag is set. Otherwise the
            // draft stays for the next open.
            boolean isLogin = PreferenceUtils.getBoolean2(this, "checkIsLogin");
            if (isLogin) {
                inputView.getInputView().setText("");
            }
        }
    }

    /**
     * @description：评论菜单-复制|删除|回复|退出
     */
    private void showCommentMenu(final CommentTableBean bean) {
        // The dialog is not cancelable and ignores outside touches, so one of its four buttons
        // must close it.
        commentPopup = new ActionDialog.Builder(this)
                .setLayoutId(R.layout.show_novelty_info_select)
                .setCancelable(false)
                .setViewBinder(new ActionDialog.ViewBinder() {
                    @Override
                    public void onBindView(View root) {
                        final TextView repMsg = (TextView) root.findViewById(R.id.requestTextView);
                        TextView copyMsg = (TextView) root.findViewById(R.id.copyTextView);
                        TextView deleteMsg = (TextView) root.findViewById(R.id.deleteTextView);
                        TextView quitMsg = (TextView) root.findViewById(R.id.quiteTextView);
                        final String userId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                        final NoveltyTableBean novelty = headContentView.getNoveltyBean();
                        if (novelty != null) {
                            // Reply is hidden on the user's own comments. Delete is shown to the
                            // post owner for any comment, and to a comment's author for their own
                            // comment.
                            if (userId.equals(bean.getUserId())) {
                                repMsg.setVisibility(View.GONE);
                            } else {
                                repMsg.setVisibility(View.VISIBLE);
                            }
                            if (userId.equals(novelty.getUserId())) {
                                deleteMsg.setVisibility(View.VISIBLE);
                            } else {
                                if (userId.equals(bean.getUserId())) {
                                    deleteMsg.setVisibility(View.VISIBLE);
                                } else {
                                    deleteMsg.setVisibility(View.GONE);
                                }
                            }
                        }
                        repMsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // replyId and the nickname are set before showInput. For the
                                // user's own comment, replyId is then cleared and the type becomes
                                // "1"; otherwise the type becomes "2" with a reply hint. The
                                // chosen type is also stored in preferences under commentType.
                                if (bean == null) {
                                    return;
                                }
                                // 显示回复输入框
                                NewListFreshActivity.this.replyId = bean.getOtherId();
                                NewListFreshActivity.this.replyNickName = bean.getNiceName();
                                String comUserId = bean.getUserId();
                                showInput();
                                inputAutoHide = false;
                                // 自己则回复为普通评论
                                if (userId.equals(comUserId)) {
                                    NewListFreshActivity.this.replyId = "";
                                    NewListFreshActivity.this.commentType = "1";
                                } else {
                                    commentType = "2";
                                    if (inputView != null) {
                                        inputView.setHindText("回复" + replyNickName);
                                    }
                                }
                                commentPopup.hide();
                                PreferenceUtils.putString2(NewListFreshActivity.this, "commentType", NewListFreshActivity.this.commentType);
                            }
                        });
                        copyMsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cmb = (ClipboardManager) NewListFreshActivity.this.getSystemService(CLIPBOARD_SERVICE);
                                if (bean != null) {
                                    cmb.setText(bean.getMessage());
                                }
                                commentPopup.hide();
                                ToastUtil.showShort(NewListFreshActivity.this, "复制成功");
                            }
                        });
                        deleteMsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Delete checks the same ownership rule again before the
                                // confirmation dialog. The menu closes and the input hides whether
                                // or not the dialog opens.
                                if (novelty != null) {
                                    if (userId.equals(novelty.getUserId())) {
                                        confirmDeleteComment(bean);
                                    } else {
                                        String comKank = bean.getUserId();
                                        if (userId.equals(comKank)) {
                                            confirmDeleteComment(bean);
                                        }
                                    }
                                }
                                commentPopup.hide();
                                hideInput();
                            }
                        });
                        quitMsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commentPopup.hide();
                                hideInput();
                            }
                        });
                    }
                }).setCanceledOnTouchOutside(false)
                .build();
        commentPopup.show();
    }

    /**
     * @description：确认删除评论
     * @param：bean 评论信息
     */
    private void confirmDeleteComment(final CommentTableBean bean) {
        if (bean != null) {
            // Only the confirm button starts deleteComment; cancel just closes the dialog.
            final MaterialDialog dialog = new MaterialDialog(this);
            dialog.setTitle("删除提醒").setMessage("确定删除该条评论吗?")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteComment(bean);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * @description：删除评论
     * @param：bean 评论信息
     */
    private void deleteComment(final CommentTableBean bean) {
        if (bean != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    String userId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                    String accessToken = PreferenceUtils.getString3(NewListFreshActivity.this, "access_token");
                    // On server code "0", the stored comment is deleted from CommentDao and
                    // updateCommentList removes the bean from the shown list. Both steps happen on
                    // the io thread, before the code reaches the main thread.
                    String errorCode = NoveltyDataManager.deleteComment(userId, accessToken, bean.getFreshId(), bean.getOtherId());
                    if ("0".equals(errorCode)) {
                        CommentDao.getInstance().deleteComment(bean.getFreshId(), bean.getOtherId());
                        updateCommentList(bean, 2);
                    }
                    e.onNext(errorCode);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String code) throws Exception {
                            if ("0".equals(code)) {
                                if (headContentView != null) {
                                    String commentCount = headContentView.getNoveltyBean().getCommentNum();
                                    try {
                                        int count = Integer.parseInt(commentCount);
                                        // The count is read before this page's receiver lowers it.
                                        // Example: with 6 comments, the latest three are fetched
                                        // again so a remaining comment fills the freed row.
                                        if (count > 4) {
                                            reloadCommentsFromServer();
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // This page's receiver also gets this broadcast. Through
                                // onCommentChanged it lowers the count by one and reloads from the
                                // server.
                                sendBroadcast(new Intent("DELETE_COMMENT_SUCCESS").putExtra("freshId", bean.getFreshId()));
                            } else {
                                ToastUtil.showShort(NewListFreshActivity.this, "删除失败");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    });
        }
    }

    /**
     * @description：发表评论
     * @param：content评论内容
     */
    private void sendComment(final String content) {
        // Content must be 1 to 200 characters. An empty string does nothing, and 201 characters
        // shows a "too long" toast. The network check comes before the login check.
        if (content.length() > 0) {
            if (content.length() <= 200) {
                if (NetworkUtils.isNetworkAvailable(NewListFreshActivity.this)) {
                    final String myUserId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                    if (LoginHelper.isLoggedIn(NewListFreshActivity.this)) {
                        postComment(freshId, myUserId, content, "", "");
                    }
                } else {
                    ToastUtil.showNoNetwork(NewListFreshActivity.this);
                }
            } else {
                ToastUtil.showShort(NewListFreshActivity.this, "评论过长");
            }
        }
    }

    /**
     * @description：发表回复
     * @param：content回复内容
     */
    private void sendReply(final String content) {
        if (content.length() > 0) {
            if (content.length() <= 200) {
                if (NetworkUtils.isNetworkAvailable(NewListFreshActivity.this)) {
                    final String myUserId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                    if (LoginHelper.isLoggedIn(NewListFreshActivity.this)) {
                        // Sends the stored replyId and nickname. A null replyId makes postComment
                        // do nothing.
                        postComment(freshId, myUserId, content, replyId, replyNickName);
                    }
                } else {
                    ToastUtil.showNoNetwork(NewListFreshActivity.this);
                }
            } else {
                ToastUtil.showShort(NewListFreshActivity.this, "回复过长");
            }
        }
    }

    /**
     * @description：提交评论
     * @param：freshId新鲜事id
     * @param：userId用户id
     * @param：content评论内容
     * @param：replyId回复id
     * @param：repUserNickName回复昵称
     */
    private void postComment(final String freshId, final String userId, final String content, final String replyId, final String repUserNickName) {
        // A null reply id stops here. An empty one means a plain comment, and a non-empty one a
        // reply.
        if (replyId != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    String accessToken = PreferenceUtils.getString3(NewListFreshActivity.this, "access_token");
                    sendBusy = false;
                    // The result is read as index 0 code, index 1 time and index 2 new comment id.
                    // A null result leaves the code at "-1", which ends in the failure toast.
                    String[] result = NoveltyDataManager.addComment(freshId, userId, content, replyId, accessToken);
                    String code = "-1";
                    if (result != null) {
                        code = result[0];
                    }
                    if ("0".equals(code)) {
                        // The local comment is built from the profile values stored in
                        // preferences. A non-numeric user_type leaves the comment's user type
                        // unset.
                        CommentTableBean commentBean = new CommentTableBean();
                        commentBean.setFreshId(freshId);
                        commentBean.setUserId(userId);
                        commentBean.setOtherId(result[2]);
                        commentBean.setTime(result[1]);
                        String userHeadUrl = PreferenceUtils.getString3(NewListFreshActivity.this, "user_head_url");
                        String userName = PreferenceUtils.getString3(NewListFreshActivity.this, "user_name");
                        String userType = PreferenceUtils.getString3(NewListFreshActivity.this, "user_type");
                        commentBean.setHeadUrl(userHeadUrl);
                        commentBean.setNiceName(userName);
                        try {
                            commentBean.setUserType(Integer.parseInt(userType));
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                        commentBean.setMessage(content);
                        commentBean.setReplyContent(content);
                        if (replyId.length() == 0) {//评论
                            commentBean.setCommentType(0);
                        } else {//回复
                            commentBean.setCommentType(1);
                            commentBean.setReplyId(replyId);
                            commentBean.setRepUserNickName(repUserNickName);
                        }
                        // The new comment is put in front of the shown ones through
                        // updateCommentList, which runs on this io thread.
                        updateCommentList(commentBean, 1);
                    }
                    e.onNext(code);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(final String code) throws Exception {
                            String msg;
                            if (replyId.length() == 0) {//评论
                                msg = "评论";
                            } else {//回复
                                msg = "回复";
                            }
                            if ("0".equals(code)) {
                                ToastUtil.showShort(NewListFreshActivity.this, msg + "成功");
                                if (inputView != null && inputView.getInputView() != null) {
                                    inputView.getInputView().setText("");
                                }
                                // reloadComments redraws the list that now holds the new comment.
                                // SEND_COMMENT then reaches this page's receiver as well, which
                                // raises the count and fetches the latest comments again.
                                reloadComments();
                                sendBroadcast(new Intent("SEND_COMMENT").putExtra("freshId", freshId));
                            } else if ("2001".equals(code)) {
                                sendBroadcast(new Intent("USER_LOGOUT"));
                            } else if ("1019".equals(code)) {
                                ToastUtil.showShort(NewListFreshActivity.this, "对方已设置黑名单,无法" + msg);
                            } else if ("1018".equals(code)) {
                                ToastUtil.showShort(NewListFreshActivity.this, "你已设置黑名单,无法" + msg);
                            } else if ("1020".equals(code)) {
                                ToastUtil.showShort(NewListFreshActivity.this, "你已设置黑名单,无法" + msg);
                            } else if ("5017".equals(code)) {
                                ToastUtil.showShort(NewListFreshActivity.this, "对方设置你无法评论");
                            } else if ("1013".equals(code)) {
                                ToastUtil.showShort(NewListFreshActivity.this, "该用户被封停," + "无法" + msg);
                            } else {
                                ToastUtil.showShort(NewListFreshActivity.this, msg + "失败");
                            }
                            sendBusy = true;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();
                            sendBusy = true;
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            sendBusy = true;
                        }
                    });
        }
    }

    /**
     * @description：更新评论列表
     * @param：bean评论数据
     * @param：type更新类型，1添加，2删除
     */
    private void updateCommentList(CommentTableBean bean, int type) {
        if (commentView != null) {
            if (bean != null) {
                List<CommentTableBean> list = commentView.getList();
                if (list != null && list.size() > 0) {
                    // The new comment goes first, followed by at most two of the shown comments.
                    // Example: [a, b, c] with new n gives [n, a, b], and [a] gives [n, a].
                    if (type == 1) {
                        List<CommentTableBean> commentBeans = new ArrayList<>();
                        commentBeans.add(bean);
                        int size = list.size();
                        if (size == 1) {
                            commentBeans.add(list.get(0));
                        } else if (size == 2 || size == 3) {
                            commentBeans.add(list.get(0));
                            commentBeans.add(list.get(1));
                        }
                        commentView.setList(commentBeans);
                    } else if (type == 2) {
                        // Removal relies on CommentTableBean equality to find the shown item
                        // matching the deleted bean.
                        list.remove(bean);
                    }
                } else if (list == null) {
                    // With no list yet, only an addition creates one.
                    List<CommentTableBean> commentBeans = new ArrayList<>();
                    if (type == 1) {
                        commentBeans.add(bean);
                        commentView.setList(commentBeans);
                    }
                } else if (list.size() == 0) {
                    list.add(bean);
                    commentView.setList(list);
                }
            }
        }
    }

    /**
     * @description：重新加载评论
     */
    private void reloadComments() {
        if (commentView != null) {
            List<CommentTableBean> list = commentView.getList();
            // Rebinding the list the view already holds redraws it after updateCommentList has
            // changed it.
            commentView.setData(list);
        }
    }

    /**
     * @description：从服务器加载评论
     */
    private void reloadCommentsFromServer() {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String userId = PreferenceUtils.getString3(NewListFreshActivity.this, "userId");
                String accessToken = PreferenceUtils.getString3(NewListFreshActivity.this, "access_token");
                // Fetches the latest three comments. A null result emits nothing, so the shown
                // comments stay as they are.
                remoteComments = NoveltyDataManager.fetchLatestComments(freshId, userId, accessToken, 3);
                if (remoteComments != null) {
                    e.onNext("InternetData_commentTableBean");
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String flag) throws Exception {
                        if ("InternetData_commentTableBean".equals(flag)) {
                            if (commentView != null) {
                                commentView.setData(remoteComments);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    /**
     * @description：粘接@信息
     * @param：msg添加信息
     */
    public void setAtMsg(String msg) {
        if (inputView != null) {
            inputView.setAtMsg(msg);
        }
        // Cleared so that the scroll callback after returning from the picker does not close the
        // input.
        inputAutoHide = false;
    }

    public void setInputText(String text) {
        if (inputView != null) {
            inputView.setInPutMsg(text);
        }
        inputAutoHide = false;
    }

    /**
     * @description：确定删除新鲜事
     * @param：id新鲜事id
     */
    private void confirmDeleteFresh(final String id) {
        // A null or empty id stops before any dialog appears. The network is checked only after
        // the user confirms.
        if (id == null || id.length() == 0) {
            return;
        }
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("确定删除").setMessage("确定要删除这条新鲜事?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (NetworkUtils.isNetworkAvailable(NewListFreshActivity.this)) {
                            Flowable.create(new FlowableOnSubscribe<String>() {
                                @Override
                                public void subscribe(FlowableEmitter<String> e) throws Exception {
                                    e.onNext(NoveltyDataManager.deleteNovelty(PreferenceUtils.getString3(NewListFreshActivity.this,
                                            "userId"), PreferenceUtils.getString3(NewListFreshActivity.this, "access_token"), id));
                                    e.onComplete();
                                }
                            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(final String code) throws Exception {
                                            // On success the page exits first and then broadcasts
                                            // deleteFreshSuccess with the id. Code "2001"
                                            // broadcasts USER_LOGOUT, and other codes show a
                                            // failure toast.
                                            if ("0".equals(code)) {
                                                exitPage();
                                                //删除成功
                                                sendBroadcast(new Intent("deleteFreshSuccess").putExtra("freshId", id));
                                            } else if ("2001".equals(code)) {
                                                sendBroadcast(new Intent("USER_LOGOUT"));
                                            } else {
                                                ToastUtil.showShort(NewListFreshActivity.this, "删除失败");
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable e) throws Exception {
                                            e.printStackTrace();
                                        }
                                    }, new Action() {
                                        @Override
                                        public void run() throws Exception {

                                        }
                                    });
                        } else {
                            ToastUtil.showNoNetwork(NewListFreshActivity.this);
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
     * @description：按缩放图片的尺寸计算第一屏高度
     * @param：NoveltyTableBean 新鲜事数据
     */
    private void updateImageHeight(NoveltyTableBean data) {
        if (data == null) {
            return;
        }
        String contentType = data.getContentType();
        // Only content type "2", whose first image has a non-empty tag list, changes the
        // threshold. Every other case keeps the previous value, for example the 1200 px default at
        // density 3.0.
        if ("2".equals(contentType)) {
            if (data.getImageBeanList() == null) {
                return;
            }
            if (data.getImageBeanList().size() == 0) {
                return;
            }
            NoveltyImageBean imageBean = (NoveltyImageBean) data.getImageBeanList().get(0);
            if (imageBean.getTagViewBeanList() == null) {
                return;
            }
            if (imageBean.getTagViewBeanList().size() == 0) {
                return;
            }
            int screenWidth = DisplayUtil.getScreenWidth(NewListFreshActivity.this);
            int screenHeight = DisplayUtil.getScreenHeight(NewListFreshActivity.this);
            // computeImageSize receives the screen and image sizes, and index 1 of its result
            // becomes the threshold.
            int[] values = ImageSizeUtil.computeImageSize(screenWidth, screenHeight, imageBean.getImageWidth(),
                    imageBean.getImageHeight());
            // A zero width and a zero height both fall back to the screen width. Example: on a
            // screen 1080 px wide, a zero height makes the threshold 1080.
            if (values[0] == 0) {
                values[0] = screenWidth;
            }
            if (values[1] == 0) {
                values[1] = screenWidth;
            }
            firstViewHeight = values[1];
        }
    }

    /**
     * @description：评论变化之后，再重新加载评论列表
     */
    public void onCommentChanged(String freshId, String status) {
        // Status "1" adds one to the comment count and "2" takes one away; a change on another
        // novelty is ignored. The server reload is asynchronous, so the count and the "more
        // comments" label change before the new comments arrive.
        if (freshId != null && !freshId.equals(this.freshId)) {
            return;
        }
        reloadCommentsFromServer();
        if (headContentView != null) {
            int total = 0;
            if ("1".equals(status)) {
                total = headContentView.updateCommentNum(1);
                headContentView.setCommentNum(total);
                updateMoreComments(total + "");
            } else if ("2".equals(status)) {
                total = headContentView.updateCommentNum(2);
                headContentView.setCommentNum(total);
                updateMoreComments(total + "");
            }
            // The bottom bar shows the new total as a number even when it is 0, whereas
            // showNoveltyCounts shows the comment label for 0.
            if (commentNumView != null) {
                commentNumView.setText(String.valueOf(total));
            }
        }
    }

    /**
     * @description：显示收藏数量和收藏状态
     */
    private void bindCollect(int collectNum, int collectionFlag) {
        if (collectNumView != null) {
            if (collectNum > 0) {
                collectNumView.setText(String.valueOf(collectNum));
            } else {
                collectNumView.setText("收藏");
            }
        }
        if (collectNumView != null && collectImage != null) {
            // Both views must exist before either is styled. A flag of 0 gets the plain look, and
            // any other value gets the collected look.
            if (collectionFlag == 0) {
                collectNumView.setTextColor(Color.parseColor("#fefefe"));
                collectImage.setImageResource(R.mipmap.col_no_image);
            } else {
                collectNumView.setTextColor(Color.parseColor("#ff3d55"));
                collectImage.setImageResource(R.mipmap.col_have_image);
            }
        }
    }

    private class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, because the receiver was registered with a null handler.
            String action = intent.getAction();
            // This receiver also picks up this page's own broadcasts. postComment sends
            // SEND_COMMENT and deleteComment sends DELETE_COMMENT_SUCCESS, so every successful
            // send or delete here also runs onCommentChanged. That changes the count by one and
            // fetches the latest comments again; onCommentChanged skips other novelties.
            if ("SEND_COMMENT".equals(action)) {
                String otherId = intent.getStringExtra("freshId");
                NewListFreshActivity.this.onCommentChanged(otherId, "1");
            } else if ("DELETE_COMMENT_SUCCESS".equals(action)) {
                String otherId = intent.getStringExtra("freshId");
                NewListFreshActivity.this.onCommentChanged(otherId, "2");
            }
        }
    }
}
