/*
 * Shows every comment on one post and lets the user add comments, reply, copy and delete them.
 * Each network step runs as an RxJava Flowable: the work runs on the io thread and the consumers
 * run on the main thread, where they update one shared adapter list. The first load shows cached
 * comments and then the first network page of 15. Scrolling to the bottom appends the next page,
 * and a pull to refresh replaces the list with the first page again. The flag canLoadMore stops a
 * refresh and a load-more from overlapping, and canSend drops send taps while a post is running.
 * The comment menu sets a reply target that the input's send action reads, and post and delete
 * change the count in the title and broadcast intents.
 */
package com.velrivex.youyu.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.adapter.CommentListAdapter;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.data.dao.CommentDao;
import com.velrivex.youyu.lib.data.table.CommentTableBean;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.ChangedSizeListView;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.VpSwipeRefreshLayout;
import com.velrivex.youyu.lib.view.dialog.ActionDialog;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.view.FreshInputView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Screen for the full comment list of one post, opened through the ARouter path below. The caller
 * passes freshId, commentNum and freshUserId as string extras. The activity is also the click
 * listener handed to CommentListAdapter, so taps on item views arrive in onClick at the end.
 */
@Route(path = "/main/NoveltyNewCommentActivity")
public class NoveltyNewCommentActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * The list and the pull-to-refresh container found in initViews; releaseViews clears both when
     * the activity is destroyed.
     */
    private ChangedSizeListView commentListView;
    private VpSwipeRefreshLayout refreshLayout;
    private FreshInputView inputView;
    /**
     * Menu dialog for the last tapped comment. showCommentMenu builds a new one on every tap and
     * overwrites this field, and releaseViews dismisses whichever one it holds last.
     */
    private ActionDialog actionDialog;

    /**
     * Its own list is shared by every pipeline: loads replace it through setComments, load-more
     * and posting change it in place, and delete removes rows from it through an iterator.
     */
    private CommentListAdapter commentAdapter;
    /**
     * Filled on the io thread by loadComments or refreshComments and read on the main thread only
     * after the string signal that announces it has been emitted.
     */
    private List<CommentTableBean> localComments;
    private List<CommentTableBean> remoteComments;

    /**
     * Chooses what onSendMessage calls: "1" sends a new comment through sendComment, and "2" sends
     * a reply to replyId through sendReply. The reply menu item switches it. With any other value
     * a send tap does nothing.
     */
    private String sendCommentType = "1";//1-添加评论，2-回复评论
    /**
     * Id of the post whose comments are shown; every load, post and delete is scoped to it.
     */
    private String freshId;
    /**
     * Kept as text because it comes from extras and saved state. postComment and deleteComment
     * parse it, change it by one and write the result into the toolbar title.
     */
    private String commentNum;
    /**
     * Target of a reply, copied from the chosen comment's otherId by the reply menu item. An empty
     * value marks a plain comment in postComment, and a successful post empties it again.
     */
    private String replyId;
    private String replyNickName;
    /**
     * Compared with comment owners to hide the reply item and to show the delete item. onBindView
     * reloads it and blanks it when the login flag is off.
     */
    private String currentUserId = "";
    /**
     * Owner of the post. When it equals currentUserId, the delete item is offered on every
     * comment, not only on the user's own.
     */
    private String freshUserId = "";
    /**
     * Cursor index where a name picked through request 102 is inserted. It is set by onAtClick
     * and onAtInput, restored from saved state, and 0 at first.
     */
    private int atPos = 0;
    /**
     * Shared guard so that refresh and load-more never overlap. Both pipelines clear it at the
     * start of their io work and set it again in their value, error and completion callbacks, and
     * both listeners check it before starting.
     */
    private boolean canLoadMore = true;
    /**
     * postComment clears it on the io thread when a request starts, and each of its callbacks sets
     * it again, so onSendMessage drops send taps in between.
     */
    private boolean canSend = true;


    /**
     * Reads or restores the screen's arguments before building views, because initToolbar writes
     * commentNum into the title and loadComments needs freshId. initViews must run before
     * loadData, which attaches listeners to the views that initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first launch only the post id, the count and the post owner come from the intent. A
        // restore also brings back the reply target and the cursor position.
        if (savedInstanceState == null) {
            freshId = getIntent().getStringExtra("freshId");
            commentNum = getIntent().getStringExtra("commentNum");
            freshUserId = getIntent().getStringExtra("freshUserId");
        } else {
            freshId = savedInstanceState.getString("freshId");
            commentNum = savedInstanceState.getString("commentNum");
            sendCommentType = savedInstanceState.getString("sendCommentType");
            replyId = savedInstanceState.getString("replyId");
            replyNickName = savedInstanceState.getString("replyNickName");
            atPos = savedInstanceState.getInt("atPos");
            // No request of the previous instance runs in this one, so canSend starts true.
            canSend = true;
            freshUserId = savedInstanceState.getString("freshUserId");
        }

        setContentView(R.layout.activity_novelty_new_comment);
        StatusBarHelper.setStatusBar(this);
        // Read once here for the menu's ownership checks; the pipelines read the user id from
        // preferences themselves each time they run.
        currentUserId = PreferenceUtils.getString3(this, "userId");
        initToolbar();
        initViews();
        loadData();
    }

    /**
     * Saves every field that onCreate restores; canSend goes out under the key sendMessageFlag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("freshId", freshId);
        outState.putString("commentNum", commentNum);
        outState.putString("sendCommentType", sendCommentType);
        outState.putString("replyNickName", replyNickName);
        outState.putString("replyId", replyId);
        outState.putInt("atPos", atPos);
        outState.putBoolean("sendMessageFlag", canSend);
        outState.putString("freshUserId", freshUserId);
    }


    /**
     * The title is built from commentNum, for example "全部评论(12)". Later count changes rewrite it
     * through getSupportActionBar, not through this toolbar reference. The back action finishes
     * the activity.
     */
    private void initToolbar() {
        MyToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setupToolbar(this, "全部评论(" + commentNum + ")", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The adapter receives this activity as its click listener, which is how onClick gets the item
     * view with its position tag.
     */
    private void initViews() {
        commentListView = findViewById(R.id.amShowListView);
        refreshLayout = findViewById(R.id.amSwipeRefresh);
        inputView = findViewById(R.id.freshInputView);
        commentAdapter = new CommentListAdapter(this, this);
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Starts the first load, then wires the scroll, pull-to-refresh, input and item-tap listeners.
     */
    private void loadData() {
        loadComments(freshId);
        initScrollListener();
        initRefreshListener();
        initInputListener();
        initItemClickListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == 1) {
                    String userName = data.getStringExtra("userName");
                    if (!" ".equals(userName)) {
                        String strContent = inputView.getInputView().getText().toString();
                        // Example: the text "hi @" and the name "bob" give "hi @bob ", and the
                        // cursor moves to the end at index 8.
                        strContent = strContent + userName + " ";
                        inputView.getInputView().setText(strContent);
                        inputView.getInputView().setSelection(strContent.length());
                        setInputMode(1);
                    }
                }
                break;
            case 102:
                if (resultCode == 1) {
                    String userName = data.getStringExtra("userName");
                    if (!" ".equals(userName)) {
                        String edContent = inputView.getInputView().getText().toString();
                        String frontContent;
                        String behindContent;
                        // Splits the text at atPos. Example: "hi there" with atPos 3 and the name
                        // "bob" gives front "hi " and behind "there", so the text becomes "hi @bob
                        // there". When atPos is at or past the end, for example 5 on "hey", the
                        // name goes at the end: "hey@bob ".
                        if (edContent.length() > atPos) {
                            frontContent = edContent.substring(0, atPos);
                            behindContent = edContent.substring(atPos, edContent.length());
                        } else {
                            frontContent = edContent;
                            behindContent = "";
                        }
                        String strContent = frontContent + "@" + userName + " " + behindContent;
                        inputView.getInputView().setText(strContent);
                        // The cursor lands right after the inserted name and its space, not at the
                        // end of the text; in the example above that is index 8.
                        strContent = frontContent + "@" + userName + " ";
                        inputView.getInputView().setSelection(strContent.length());
                        setInputMode(1);
                    }
                }
                break;
        }
    }

    /**
     * Shows cached comments first and then replaces them with the first network page. Each source
     * signals with its own string tag once its field is filled, so the consumer may run once,
     * twice or not at all. The parameter hides the field of the same name.
     */
    private void loadComments(String freshId) {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                String currentUserId = PreferenceUtils.getString3(NoveltyNewCommentActivity.this, "userId");
                String accessToken = PreferenceUtils.getString3(NoveltyNewCommentActivity.this, "access_token");
                // When the login flag is off, the request goes out with a blank id and a blank
                // token.
                if (!PreferenceUtils.getBoolean2(NoveltyNewCommentActivity.this, "checkIsLogin")) {
                    currentUserId = "";
                    accessToken = "";
                }
                // A null or empty post id skips both sources; only completion follows, and the
                // list stays as it was.
                if (!TextUtils.isEmpty(freshId)) {
                    localComments = NoveltyDataManager.loadCachedComments(freshId);
                    if (localComments != null) {
                        emitter.onNext("LocalData_commentTableBean");
                    }

                    // The network page is fetched only when a connection exists and the stored
                    // errorCode is "0". The call asks for 15 comments from an empty key; its last
                    // argument is 0 here and 1 for the following pages in loadMoreComments.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext()) && "0".equals(PreferenceUtils.getString3(getApplicationContext(), "errorCode"))) {
                        remoteComments = NoveltyDataManager.fetchCommentsPage(currentUserId, freshId, "", 15, accessToken, 0);
                        if (remoteComments != null) {
                            emitter.onNext("InternetData_commentTableBean");
                        }
                    }
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String object) throws Exception {
                // The tag names which field to show. commentAdapter is null once onDestroy has
                // released it.
                if ("LocalData_commentTableBean".equals(object)) {
                    if (commentAdapter != null) {
                        commentAdapter.setComments(localComments);
                        commentAdapter.notifyDataSetChanged();
                    }
                } else if ("InternetData_commentTableBean".equals(object)) {
                    if (commentAdapter != null) {
                        commentAdapter.setComments(remoteComments);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An error is only printed, and the list keeps whatever it already shows.
                throwable.printStackTrace();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    /**
     * Loads the next page once scrolling stops with the last item visible. Example: with 15 rows,
     * the check passes when the last visible position is 14. It is skipped, with no message, while
     * canLoadMore is false or when there is no connection.
     */
    private void initScrollListener() {
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (canLoadMore) {
                        if (NetworkUtils.isNetworkAvailable(NoveltyNewCommentActivity.this)) {
                            loadMoreComments();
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
     * A pull starts refreshComments only when a connection exists. Without one, a no-network toast
     * shows and the spinner stops.
     */
    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while a load-more or another refresh is running, and the
                // spinner is stopped.
                if (canLoadMore) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        refreshComments();
                    } else {
                        ToastUtil.showNoNetwork(getApplicationContext());
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Both @ actions record the cursor end and open the same picker for the stored user id. They
     * differ only in the request code, which decides in onActivityResult whether the name is
     * inserted at the cursor or appended to the end.
     */
    private void initInputListener() {
        inputView.setOnViewClick(new FreshInputView.InputActionListener() {
            @Override
            public void onAtClick() {
                // The contact picker opens only for a stored, non-empty user id. Without one, the
                // tap does nothing. The cursor end is recorded for request 102.
                if (inputView.getInputView() != null) {
                    atPos = inputView.getInputView().getSelectionEnd();
                }
                // Read fresh from preferences on each tap, shadowing the field, so the picker
                // opens for the id stored at that moment.
                String currentUserId = PreferenceUtils.getString3(getApplicationContext(), "userId");
                if (currentUserId != null && currentUserId.length() > 0) {
                    ARouter.getInstance()
                            .build("/im/SendToChatActivity")
                            .withString("type", "1")
                            .withString("myUserId", currentUserId)
                            .navigation(NoveltyNewCommentActivity.this, 102);
                }
            }

            // The keyboard hides after every send tap, even one that is dropped because canSend is
            // false or because sendCommentType holds another value.
            @Override
            public void onSendMessage(String content) {
                if ("1".equals(sendCommentType)) {
                    // 添加评论
                    if (canSend) {
                        sendComment(content);
                    }
                } else if ("2".equals(sendCommentType)) {
                    // 回复评论
                    if (canSend) {
                        sendReply(content);
                    }
                }
                DisplayUtil.hideKeyboard(inputView);
            }

            // Works like onAtClick but uses request 101, whose result is appended to the end of
            // the text; atPos is still recorded, but that branch does not read it.
            @Override
            public void onAtInput() {
                if (inputView.getInputView() != null) {
                    atPos = inputView.getInputView().getSelectionEnd();
                }
                String currentUserId = PreferenceUtils.getString3(getApplicationContext(), "userId");
                if (currentUserId != null && currentUserId.length() > 0) {
                    ARouter.getInstance()
                            .build("/im/SendToChatActivity")
                            .withString("type", "1")
                            .withString("myUserId", currentUserId)
                            .navigation(NoveltyNewCommentActivity.this, 101);
                }
            }
        });
    }

    /**
     * The list takes focus first. A tap on a row opens the menu for that row's position, the same
     * menu that onClick opens for taps on an item view.
     */
    private void initItemClickListener() {
        commentListView.requestFocus();
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCommentMenu(position);
            }
        });
    }

    /**
     * Reloads the first page of 15. Only a non-empty answer replaces the list, so an empty or
     * failed answer keeps the rows already shown. canLoadMore is cleared on the io thread and is
     * restored, and the spinner stopped, in each callback, so an error or an empty answer with no
     * value still ends the refresh.
     */
    private void refreshComments() {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                canLoadMore = false;
                String currentUserId = PreferenceUtils.getString3(getApplicationContext(), "userId");
                String accessToken = PreferenceUtils.getString3(getApplicationContext(), "access_token");
                if (!PreferenceUtils.getBoolean2(NoveltyNewCommentActivity.this, "checkIsLogin")) {
                    currentUserId = "";
                    accessToken = "";
                }
                if (NetworkUtils.isNetworkAvailable(getApplicationContext()) && "0".equals(PreferenceUtils.getString3(getApplicationContext(), "errorCode"))) {
                    remoteComments = NoveltyDataManager.fetchCommentsPage(currentUserId, freshId, "", 15, accessToken, 0);
                    if (remoteComments != null && remoteComments.size() > 0) {
                        emitter.onNext("InternetData_commentTableBean");
                    }
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String object) throws Exception {
                if ("InternetData_commentTableBean".equals(object)) {
                    if (commentAdapter != null) {
                        commentAdapter.setComments(remoteComments);
                        if (commentListView != null) {
                            // When no adapter is attached to the list, the adapter is attached
                            // again instead of being notified.
                            if (commentListView.getAdapter() == null) {
                                commentListView.setAdapter(commentAdapter);
                            } else {
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                canLoadMore = true;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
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
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Fetches the page after the key cached under user id + post id + "fresh_info" and appends its
     * new rows. Example: user "u1" and post "88" read the key "u188fresh_info"; when logged out
     * the user id is blank, so the key is "88fresh_info". Without a stored key an empty list is
     * emitted and nothing changes.
     */
    private void loadMoreComments() {
        Flowable.create(new FlowableOnSubscribe<List<CommentTableBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<CommentTableBean>> emitter) throws Exception {
                canLoadMore = false;
                String currentUserId = PreferenceUtils.getString3(getApplicationContext(), "userId");
                String accessToken = PreferenceUtils.getString3(getApplicationContext(), "access_token");
                if (!PreferenceUtils.getBoolean2(NoveltyNewCommentActivity.this, "checkIsLogin")) {
                    currentUserId = "";
                    accessToken = "";
                }
                // An empty post id emits no list; completion alone restores canLoadMore.
                if (freshId != null && freshId.length() > 0) {
                    String lastKey = CacheUtil.getInstance().getString(currentUserId + freshId + "fresh_info");
                    if (lastKey != null && lastKey.length() > 0) {
                        // Passes lastKey and 1, unlike the first-page calls, which pass an empty
                        // key and 0.
                        List<CommentTableBean> comments = NoveltyDataManager.fetchCommentsPage(currentUserId, freshId, lastKey, 15, accessToken, 1);
                        emitter.onNext(comments);
                    } else {
                        emitter.onNext(new ArrayList<CommentTableBean>());
                    }
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CommentTableBean>>() {
            @Override
            public void accept(List<CommentTableBean> commentList) throws Exception {
                // An empty or null page changes nothing. Otherwise rows are appended to the
                // adapter's own list, so notify alone redraws them; an empty adapter list is
                // replaced by the page instead.
                if (commentList != null && commentList.size() > 0) {
                    if (commentAdapter != null) {
                        List<CommentTableBean> comments = commentAdapter.getComments();
                        if (comments != null && comments.size() > 0) {
                            // A row is skipped when any shown row has an equal time, so a page
                            // that overlaps what is shown adds no row twice. Example: shown times
                            // A and B and page times B and C append only C. Each new row is
                            // checked against every shown row, including rows appended earlier in
                            // this loop.
                            for (CommentTableBean comment : commentList) {
                                boolean flag = true;
                                for (CommentTableBean bean : comments) {
                                    if (comment.getTime().equals(bean.getTime())) {
                                        flag = false;
                                    }
                                }
                                if (flag) {
                                    comments.add(comment);
                                }
                            }
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            commentAdapter.setComments(commentList);
                            commentAdapter.notifyDataSetChanged();
                        }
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

    /**
     * Sends a new comment of 1 to 200 characters. An empty text does nothing, a longer text shows
     * a toast, a missing connection shows a no-network toast, and a failed login check sends
     * nothing here. The empty replyId passed on tells postComment that this is not a reply.
     */
    private void sendComment(final String content) {
        if (content.length() > 0) {
            if (content.length() <= 200) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    final String userId = PreferenceUtils.getString3(this, "userId");
                    if (LoginHelper.isLoggedIn(this)) {
                        postComment(freshId, userId, content, "", "");
                    }
                } else {
                    ToastUtil.showNoNetwork(this);
                }
            } else {
                ToastUtil.showShort(this, "评论过长");
            }
        }
    }

    /**
     * Uses the same length and network rules as sendComment, with the reply target taken from the
     * menu. It also needs inputView, which is null after onDestroy. A null replyId reaches
     * postComment, which then sends nothing.
     */
    private void sendReply(final String content) {
        if (inputView != null && content.length() > 0) {
            if (content.length() <= 200) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    final String userId = PreferenceUtils.getString3(this, "userId");
                    if (LoginHelper.isLoggedIn(this)) {
                        postComment(freshId, userId, content, replyId, replyNickName);
                    }
                } else {
                    ToastUtil.showNoNetwork(this);
                }
            } else {
                ToastUtil.showShort(this, "回复过长");
            }
        }
    }

    /**
     * Posts on the io thread and reports on the main thread. The array from addComment is read as
     * error code, time and new comment id, in that order. On "0" a bean is built from it and the
     * stored profile, put at the top of the list and announced with a SEND_COMMENT broadcast. A
     * null replyId makes the method do nothing.
     */
    private void postComment(final String freshId, final String userId, final String content, final String replyId, final String replyNickName) {
        if (replyId != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // Stays "-1" when addComment returns null, which then falls through to the
                    // generic failure toast.
                    String errorCode = "-1";
                    String accessToken = PreferenceUtils.getString3(NoveltyNewCommentActivity.this, "access_token");
                    // Cleared at the start of the io work; each callback below sets it back.
                    canSend = false;
                    String[] result = NoveltyDataManager.addComment(freshId, userId, content, replyId, accessToken);
                    if (result != null) {
                        errorCode = result[0];
                    }
                    if ("0".equals(errorCode)) {
                        CommentTableBean commentTableBean = new CommentTableBean();
                        commentTableBean.setFreshId(freshId);
                        commentTableBean.setUserId(userId);
                        // errorCode can only be "0" if result was non-null, since it starts as
                        // "-1" and is taken only from result[0].
                        assert result != null;
                        commentTableBean.setOtherId(result[2]);
                        commentTableBean.setTime(result[1]);
                        String headUrl = PreferenceUtils.getString3(NoveltyNewCommentActivity.this, "user_head_url");
                        String niceName = PreferenceUtils.getString3(NoveltyNewCommentActivity.this, "user_name");
                        String userType = PreferenceUtils.getString3(NoveltyNewCommentActivity.this, "user_type");
                        commentTableBean.setHeadUrl(headUrl);
                        commentTableBean.setNiceName(niceName);
                        // A missing or non-numeric user type leaves the bean's default value.
                        if (!TextUtils.isEmpty(userType)) {
                            try {
                                commentTableBean.setUserType(Integer.parseInt(userType));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        commentTableBean.setMessage(content);
                        // The same text goes into message and reply content; the copy item puts
                        // message on the clipboard.
                        commentTableBean.setReplyContent(content);
                        // Type 0 is a plain comment. Type 1 is a reply that also carries the
                        // target id and nickname.
                        if (replyId.length() == 0) {
                            commentTableBean.setCommentType(0);
                        } else {
                            commentTableBean.setCommentType(1);
                            commentTableBean.setReplyId(replyId);
                            commentTableBean.setRepUserNickName(replyNickName);
                        }
                        if (commentAdapter != null) {
                            // The new comment goes to the top of the adapter's own list, on the
                            // main thread ahead of the consumer, whose success branch redraws it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter's list may be null before any load; a new list
                                    // is made in that case.
                                    List<CommentTableBean> beans = commentAdapter.getComments();
                                    if (beans == null) {
                                        beans = new ArrayList<>();
                                    }
                                    beans.add(0, commentTableBean);
                                    commentAdapter.setComments(beans);
                                }
                            });
                            // Sent from the io thread right after the insert is queued, and only
                            // while the adapter still exists.
                            Intent intent = new Intent("SEND_COMMENT").putExtra("freshId", freshId);
                            sendBroadcast(intent);
                        }
                    }
                    emitter.onNext(errorCode);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                // Whether replyId is empty chooses the word in each toast: "评论" for a comment and
                // "回复" for a reply. On "0" the count goes up by one, for example from "12" to
                // "13"; a non-numeric count counts as 0 and becomes "1". The other listed codes
                // each show their own toast.
                @Override
                public void accept(String errorCode) throws Exception {
                    String text;
                    if (replyId.length() == 0) {
                        text = "评论";
                    } else {
                        text = "回复";
                    }
                    if ("0".equals(errorCode)) {
                        ToastUtil.showShort(NoveltyNewCommentActivity.this, text + "成功");
                        if (commentAdapter != null) {
                            int num = 0;
                            try {
                                num = Integer.parseInt(commentNum);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            commentNum = "" + (num + 1);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle("全部评论(" + commentNum + ")");
                            }
                            // Redraws the list so the bean inserted at the top from the io thread
                            // appears.
                            commentAdapter.notifyDataSetChanged();
                        }
                        if (inputView != null) {
                            inputView.getInputView().setHint("添加评论");
                            inputView.getInputView().setText("");
                        }
                        NoveltyNewCommentActivity.this.replyId = "";
                        NoveltyNewCommentActivity.this.replyNickName = "";
                    } else if ("2001".equals(errorCode)) {
                        // Code 2001 shows no toast. Only the USER_LOGOUT broadcast is sent, and
                        // the input is still cleared below.
                        sendBroadcast(new Intent("USER_LOGOUT"));
                    } else if ("1019".equals(errorCode)) {
                        ToastUtil.showShort(NoveltyNewCommentActivity.this, "对方已设置黑名单,无法" + text);
                    } else if ("1018".equals(errorCode)) {
                        ToastUtil.showShort(NoveltyNewCommentActivity.this, "你已设置黑名单,无法" + text);
                    } else if ("1020".equals(errorCode)) {
                        ToastUtil.showShort(NoveltyNewCommentActivity.this, "你已设置黑名单,无法" + text);
                    } else if ("5017".equals(errorCode)) {
                        ToastUtil.showShort(NoveltyNewCommentActivity.this, "对方设置你无法评论");
                    } else if ("1013".equals(errorCode)) {
                        ToastUtil.showShort(NoveltyNewCommentActivity.this, "该用户被封停,无法" + text);
                    } else {
                        ToastUtil.showShort(NoveltyNewCommentActivity.this, text + "失败");
                    }
                    // The text is cleared on every outcome, and canSend is set back so the next
                    // send can go out.
                    if (inputView != null) {
                        inputView.getInputView().setText("");
                    }
                    canSend = true;
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    canSend = true;
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    canSend = true;
                }
            });
        }
    }

    /**
     * Builds and shows a new menu for the comment at position, with reply, copy, delete and cancel
     * items. Reply is hidden for the user's own comment, and delete is shown when the user owns
     * the post or the comment. The dialog is built with cancelling turned off, so the item
     * handlers hide it.
     */
    private void showCommentMenu(final int position) {
        actionDialog = new ActionDialog.Builder(this).setLayoutId(R.layout.show_novelty_info_select).setFullWidth(false).setViewBinder(
                new ActionDialog.ViewBinder() {

                    // Kept on the binder so that the click handlers below act on the comment bound
                    // when the dialog was built.
                    CommentTableBean comment;
                    List<CommentTableBean> comments;

                    @Override
                    public void onBindView(View view) {
                        TextView requestTextView = view.findViewById(R.id.requestTextView);
                        TextView copyTextView = view.findViewById(R.id.copyTextView);
                        TextView deleteTextView = view.findViewById(R.id.deleteTextView);
                        TextView quitTextView = view.findViewById(R.id.quiteTextView);

                        if (commentAdapter != null) {
                            if (commentAdapter.getComments() != null) {
                                comments = commentAdapter.getComments();
                            }
                        }
                        // A position past the end of the list binds a new blank bean instead of
                        // failing.
                        if (position < comments.size()) {
                            comment = comments.get(position);
                        } else {
                            comment = new CommentTableBean();
                        }
                        String userId = comment.getUserId();
                        if (userId != null) {
                            if (currentUserId.equals(userId)) {
                                requestTextView.setVisibility(View.GONE);
                            } else {
                                requestTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            requestTextView.setVisibility(View.VISIBLE);
                        }
                        // From here on currentUserId is blank when the login flag is off; the
                        // delete check below and the item handlers read this value.
                        if (!PreferenceUtils.getBoolean2(NoveltyNewCommentActivity.this, "checkIsLogin")) {
                            currentUserId = "";
                        } else {
                            currentUserId = PreferenceUtils.getString3(NoveltyNewCommentActivity.this, "userId");
                        }

                        // The post owner may delete any comment; anyone else may delete only a
                        // comment whose user id matches their own.
                        if (freshUserId != null && freshUserId.equals(currentUserId)) {
                            deleteTextView.setVisibility(View.VISIBLE);
                        } else {
                            if (userId != null) {
                                if (userId.equals(currentUserId)) {
                                    deleteTextView.setVisibility(View.VISIBLE);
                                } else {
                                    deleteTextView.setVisibility(View.GONE);
                                }
                            } else {
                                deleteTextView.setVisibility(View.GONE);
                            }
                        }

                        // Reply stores the target id and nickname. For the user's own comment it
                        // clears the id and falls back to a plain comment instead. The mode is
                        // also written to preferences under commentType, and the keyboard is
                        // opened.
                        requestTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (comment != null) {
                                    replyId = comment.getOtherId();
                                    replyNickName = comment.getNiceName();
                                    String userId = comment.getUserId();
                                    if (userId != null) {
                                        if (currentUserId.equals(userId)) {
                                            replyId = "";
                                            sendCommentType = "1";
                                        } else {
                                            sendCommentType = "2";
                                            inputView.getInputView().setHint("回复" + replyNickName);
                                        }
                                    } else {
                                        sendCommentType = "2";
                                        inputView.getInputView().setHint("回复" + replyNickName);
                                    }
                                    actionDialog.hide();
                                    setInputMode(1);
                                    PreferenceUtils.putString2(getApplicationContext(), "commentType", sendCommentType);
                                }
                            }
                        });
                        // Copies the comment's message as plain text with no label, then hides the
                        // menu and the keyboard.
                        copyTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                if (comment != null) {
                                    String content = comment.getMessage();
                                    if (clipboardManager != null) {
                                        ClipData clipData = ClipData.newPlainText(null, content);
                                        clipboardManager.setPrimaryClip(clipData);
                                    }
                                }
                                actionDialog.hide();
                                setInputMode(0);
                            }
                        });
                        // Checks ownership again with the same rule as the visibility check before
                        // asking for confirmation; the menu closes in every case.
                        deleteTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (freshUserId != null) {
                                    if (freshUserId.equals(currentUserId)) {
                                        confirmDeleteComment(comment);
                                    } else {
                                        String userId = comment.getUserId();
                                        if (userId != null) {
                                            if (userId.equals(currentUserId)) {
                                                confirmDeleteComment(comment);
                                            }
                                        }
                                    }
                                }
                                actionDialog.hide();
                                setInputMode(0);
                            }
                        });
                        quitTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                actionDialog.hide();
                                setInputMode(0);
                            }
                        });
                    }
                }).setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setAnimation(false)
                .setDimEnabled(false)
                .build();
        actionDialog.show();
    }

    /**
     * Mode 0 hides the keyboard and any other value shows it; in both cases the input field is
     * made focusable and takes focus.
     */
    private void setInputMode(int mode) {
        if (inputView != null) {
            inputView.getInputView().setFocusable(true);
            inputView.getInputView().setFocusableInTouchMode(true);
            inputView.getInputView().requestFocus();
            if (mode == 0) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    /**
     * deleteComment runs only from the positive button; a null comment shows no dialog.
     */
    private void confirmDeleteComment(final CommentTableBean comment) {
        if (comment != null) {
            final MaterialDialog dialog = new MaterialDialog(this);
            dialog.setTitle("删除提醒")
                    .setMessage("确定删除该条评论吗?")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteComment(comment);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Deletes on the server first and, on "0", from the local CommentDao table in the same io run.
     * The main thread then removes the first row with the same otherId, broadcasts
     * DELETE_COMMENT_SUCCESS and lowers the title count by one. Any other code shows a failure
     * toast.
     */
    private void deleteComment(final CommentTableBean comment) {
        if (comment != null) {
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    String currentUserId = PreferenceUtils.getString3(getApplicationContext(), "userId");
                    String accessToken = PreferenceUtils.getString3(getApplicationContext(), "access_token");

                    // Uses the stored user id and token without the login-flag check that the load
                    // paths apply.
                    String errorCode = NoveltyDataManager.deleteComment(currentUserId, accessToken, comment.getFreshId(), comment.getOtherId());
                    if ("0".equals(errorCode)) {
                        CommentDao.getInstance().deleteComment(comment.getFreshId(), comment.getOtherId());
                    }
                    emitter.onNext(errorCode);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String errorCode) throws Exception {
                    if ("0".equals(errorCode)) {
                        if (commentAdapter != null) {
                            List<CommentTableBean> commentTableBeanList = commentAdapter.getComments();
                            Iterator<CommentTableBean> comments = commentTableBeanList.iterator();
                            while (comments.hasNext()) {
                                CommentTableBean bean = comments.next();
                                // Only the first match is removed; the break also stops the loop
                                // right after the iterator's remove.
                                if (comment.getOtherId().equals(bean.getOtherId())) {
                                    comments.remove();
                                    commentAdapter.notifyDataSetChanged();
                                    // Sent through the application context and carries the post id
                                    // of the deleted comment.
                                    Intent intent = new Intent("DELETE_COMMENT_SUCCESS").putExtra("freshId", comment.getFreshId());
                                    getApplicationContext().sendBroadcast(intent);
                                    break;
                                }
                            }
                            if (getSupportActionBar() != null) {
                                try {
                                    // For example "13" becomes "12". A non-numeric count stays as
                                    // it is, and the title is rewritten either way.
                                    int num = Integer.parseInt(commentNum);
                                    commentNum = "" + (num - 1);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                getSupportActionBar().setTitle("全部评论(" + commentNum + ")");
                            }
                        }
                    } else {
                        ToastUtil.showShort(getApplicationContext(), "删除失败");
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
    }

    /**
     * Views and the adapter are released after the base class finishes its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    /**
     * Drops the views, the dialog and the adapter, so pipelines still running after destruction
     * find null fields; the null checks in their callbacks depend on this. The input view's
     * listener is removed before the input view releases its own views.
     */
    private void releaseViews() {
        if (commentListView != null) {
            commentListView.clearListener();
            commentListView = null;
        }
        if (refreshLayout != null) {
            refreshLayout = null;
        }
        if (inputView != null) {
            inputView.setOnViewClick(null);
            inputView.releaseViews();
            inputView = null;
        }
        if (actionDialog != null) {
            actionDialog.dismiss();
            actionDialog = null;
        }
        if (commentAdapter != null) {
            commentAdapter = null;
        }
        System.gc();
    }

    /**
     * Receives taps passed on by CommentListAdapter; only amItemView is handled, and its tag must
     * hold the row position as an Integer. The position opens the menu and is stored in
     * preferences under oldPosition.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.amItemView:
                int position = (Integer) view.getTag();
                showCommentMenu(position);
                PreferenceUtils.putInt2(this, "oldPosition", position);
                break;
        }
    }

}
