/*
 * Shows a paged list of notices for the logged-in user, built from several notice kinds read
 * through IMMessageManager, and shows a login prompt instead when the stored login flag is off.
 * onActivityCreated takes the host activity and width, then initViews builds the adapter, loadData
 * fetches and merges the first pages off the main thread, and setListeners adds click handling and
 * a scroll-to-bottom trigger for loadMore. Only the first load merges kinds; later pages come from
 * a single kind. offset and canLoadMore are shared by the background work and the main-thread
 * callbacks. Long-pressing a row deletes it by its time value, and addMessage, refresh and reset
 * let the host push a row, reload, or show the logged-out view.
 */
package com.velrivex.youyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.IMMessageManager;
import com.velrivex.youyu.app.im.adapter.NoticeAdapter;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.lib.data.dao.NoticeMessageDao;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.main.NavigationActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CMsgFragment extends MainBaseFragment {

    private ListView listView;

    private LinearLayout emptyLayout;

    private RelativeLayout loginLayout;

    private TextView loginText;

    /**
     * Host activity from getContext(); loadData skips all work while it is null.
     */
    private NavigationActivity activity;
    private NoticeAdapter adapter;

    /**
     * Scroll-trigger gate: closed when loadMore's background work starts, reopened by its
     * completion or error callback.
     */
    private boolean canLoadMore = true;
    /**
     * Number of non-empty pages loaded so far; loadData sets it to 0 and then to 1 after a
     * non-empty first page, and loadMore passes it to its query.
     */
    private int offset = 0;
    private int screenWidth;

    /**
     * Merged first page, written on the io thread by loadData and read by its main-thread
     * callback; loadMore keeps its own local list.
     */
    private List<NoticeMessageBean> messages;


    public static CMsgFragment newInstance() {
        return new CMsgFragment();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dian_zan, null);
        listView = (ListView) view.findViewById(R.id.showListViewZan);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
        loginLayout = (RelativeLayout) view.findViewById(R.id.loginViewRl);
        loginText = (TextView) view.findViewById(R.id.loginTextView);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loadFlag", canLoadMore);
        // These keys must match the getInt calls in onActivityCreated.
        outState.putInt("zanOffSet", offset);
        outState.putInt("startX", screenWidth);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // A loadMore request never carries over into a new instance, so paging starts enabled.
            canLoadMore = true;
            // The restored offset lasts only until loadData, which sets it to 0 whenever the login
            // flag is on.
            offset = savedInstanceState.getInt("zanOffSet");
            screenWidth = savedInstanceState.getInt("startX");
        }

        // activity and screenWidth must be set before initViews builds and sizes the adapter; the
        // width is measured again even after a restore.
        activity = (NavigationActivity) getContext();
        screenWidth = DisplayUtil.getScreenWidth(activity);
        // initViews comes first because loadData and setListeners both use the adapter and list it
        // creates.
        initViews();
        loadData();
        setListeners();
    }

    private void initViews() {
        adapter = new NoticeAdapter(activity);
        // Rows get a quarter of the screen width; a 1080 px screen gives 270.
        adapter.setMaxWidth(screenWidth / 4);
        // The empty view shows until rows arrive; when logged out, the prompt below replaces it.
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        if (!PreferenceUtils.getBoolean2(getContext(), "checkIsLogin")) {
            // INVISIBLE keeps the list laid out; loadData shows it again once the login flag is
            // set.
            listView.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.navigateToLogin(getContext());
            }
        });
    }

    private void setListeners() {
        // adapter comes from initViews, so this only fails if setListeners ran before it.
        if (adapter != null) {
            adapter.setListener(new NoticeAdapter.NoticeClickListener() {
                @Override
                public void onHeadClick(NoticeMessageBean notice) {
                    String userId = notice.getUserId();
                    // Head taps on rows without a user id are ignored.
                    if (userId != null && userId.length() > 0) {
                        ARouter.getInstance()
                                .build("/main/UserHomeActivity")
                                .withString("otherId", userId)
                                .navigation();
                    }
                }

                @Override
                public void onItemClick(NoticeMessageBean notice) {
                    String freshId = notice.getFreshId();
                    String type = notice.getType();
                    String imageUrl = notice.getSpecialImage();
                    // Rows without a fresh id ignore the tap.
                    if (freshId != null && freshId.length() > 0) {
                        // Type "9" rows open the special screen, passing the fresh id as the url
                        // plus the row's special image; every other type opens the moment screen
                        // with type 1.
                        if ("9".equals(type)) {
                            ARouter.getInstance()
                                    .build("/main/SpecialActivity")
                                    .withString("url", freshId)
                                    .withString("imageUrl", imageUrl)
                                    .navigation();
                        } else {
                            ARouter.getInstance()
                                    .build("/main/AwesomeMomentsActivity")
                                    .withString("freshId", freshId)
                                    .withInt("type", 1)
                                    .navigation();
                        }

                    }
                }

                @Override
                public void onItemLongClick(NoticeMessageBean notice) {
                    // The notice's time is used as its id for the DAO delete and for matching rows
                    // afterwards.
                    showDeleteDialog(notice.getTime());
                }
            });
        }


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling settles on the last row with the gate open; with 20 rows,
                // the last visible position must be 19.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && canLoadMore) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void loadData() {
        // Nothing loads while logged out or before activity is set, which also makes refresh a
        // no-op then.
        if (activity != null && PreferenceUtils.getBoolean2(getContext(), "checkIsLogin")) {
            // Every load starts again from page 0, so paging restarts there.
            offset = 0;
            // Rows are cleared in place so the list is empty while the first page loads.
            if (adapter != null && adapter.getNotices() != null && adapter.getNotices().size() > 0) {
                adapter.getNotices().clear();
                adapter.notifyDataSetChanged();
            }

            if (emptyLayout != null) {
                // The empty view stays shown during the load and hides only when rows arrive.
                emptyLayout.setVisibility(View.VISIBLE);
            }

            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }

            if (loginLayout != null) {
                loginLayout.setVisibility(View.GONE);
            }

            Flowable.create(new FlowableOnSubscribe<Integer>() {
                @Override
                public void subscribe(FlowableEmitter<Integer> e) throws Exception {
                    // Runs on an io thread; page 0 of kind "2" opens the merged list stored in the
                    // field.
                    messages = IMMessageManager.getInstance().loadMoreNotices(activity, "2", 0);
                    // append type "9" and type "3" notices to the first page
                    List<NoticeMessageBean> specialMessages = IMMessageManager.getInstance().loadMoreNotices(activity, "9", offset);
                    // If the first query gave null, a list is created only when the extra query
                    // has rows, so messages can stay null and the callback then shows the empty
                    // view.
                    if (messages != null) {
                        if (specialMessages != null && specialMessages.size() > 0) {
                            messages.addAll(specialMessages);
                        }
                    } else {
                        if (specialMessages != null && specialMessages.size() > 0) {
                            messages = new ArrayList<>();
                            messages.addAll(specialMessages);
                        }
                    }

                    // offset was set to 0 above, so this query also reads its first page; for
                    // example 5, 2 and 1 rows from the three queries give an 8-row list.
                    List<NoticeMessageBean> barrageMessages = IMMessageManager.getInstance().loadMoreNotices(activity, "3", offset);
                    if (messages != null) {
                        if (barrageMessages != null && barrageMessages.size() > 0) {
                            messages.addAll(barrageMessages);
                        }
                    } else {
                        if (barrageMessages != null && barrageMessages.size() > 0) {
                            messages = new ArrayList<>();
                            messages.addAll(barrageMessages);
                        }
                    }

                    // The emitted 1 only tells the main-thread callback to read the merged field.
                    e.onNext(1);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            handleLoadResult(integer);
                        }

                        public void handleLoadResult(Integer integer) throws Exception {
                            // Only 1 is ever emitted above, so this branch runs after every
                            // successful load.
                            if (integer == 1) {//load comment success
                                if (messages != null && messages.size() > 0) {
                                    // A non-empty merged page sets offset to 1, which the first
                                    // loadMore passes to its kind "2" query.
                                    offset = offset + 1;
                                    if (adapter != null) {
                                        adapter.setNotices(messages);
                                        adapter.notifyDataSetChanged();
                                        if (emptyLayout != null) {
                                            emptyLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (emptyLayout != null) {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // A null or empty merged list keeps offset at 0 and the empty
                                    // view shown.
                                    if (emptyLayout != null) {    //load empty
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            // Failures are only printed, and the empty view stays visible.
                            throwable.printStackTrace();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    });
        }
    }

    private void loadMore() {
        Flowable.create(new FlowableOnSubscribe<List<NoticeMessageBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NoticeMessageBean>> e) throws Exception {
                // The gate closes when the background work starts, not when loadMore is called.
                canLoadMore = false;
                // Later pages come from kind "2" alone; the other kinds appear only in loadData's
                // first page.
                List<NoticeMessageBean> messages = IMMessageManager.getInstance().loadMoreNotices(activity, "2", offset);
                e.onNext(messages);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoticeMessageBean>>() {
                    @Override
                    public void accept(List<NoticeMessageBean> messageBeen) throws Exception {
                        handleMoreResult(messageBeen);
                    }

                    public void handleMoreResult(List<NoticeMessageBean> messages) throws Exception {
                        if (messages != null && messages.size() > 0) {
                            // offset grows only on a non-empty page, so an empty result makes the
                            // next scroll pass the same offset again.
                            offset = offset + 1;
                            if (adapter != null) {
                                List<NoticeMessageBean> notices = adapter.getNotices();
                                // An empty adapter list is replaced by the page instead of being
                                // appended to.
                                if (notices != null && notices.size() > 0) {
                                    notices.addAll(messages);
                                } else {
                                    adapter.setNotices(messages);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        // Reopens the gate after a failure so the next scroll retries; the error
                        // is not printed.
                        canLoadMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Paging is re-enabled here after onComplete, and in the error consumer
                        // after a failure.
                        canLoadMore = true;
                    }
                });
    }

    private void showDeleteDialog(final long time) {
        // Confirm dismisses and deletes; cancel only dismisses.
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle("删除评论")
                .setMessage("您确定要删除该品论消息吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteMessage(time);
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

    private void deleteMessage(final long id) {
        Flowable.create(new FlowableOnSubscribe<Long>() {
            @Override
            public void subscribe(FlowableEmitter<Long> e) throws Exception {
                // Deletes through the DAO on an io thread with the notice time as id, then emits
                // the value for row matching on the main thread.
                NoticeMessageDao.getInstance().deleteById(id);
                e.onNext(id);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        handleDeleteResult(aLong);
                    }

                    public void handleDeleteResult(Long time) throws Exception {
                        List<NoticeMessageBean> notices = adapter.getNotices();
                        Iterator<NoticeMessageBean> iterator = notices.iterator();
                        while (iterator.hasNext()) {
                            NoticeMessageBean messageBean = iterator.next();
                            long itemTime = messageBean.getTime();
                            // All rows sharing this time are removed, duplicates included; the
                            // Long is unboxed to compare.
                            if (time == itemTime) {
                                iterator.remove();
                            }
                        }
                        // The empty view's visibility follows whether any rows are left.
                        if (notices.size() > 0) {
                            if (emptyLayout != null) {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (emptyLayout != null) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    public void addMessage(NoticeMessageBean message) {
        // Does nothing for null or before initViews has created the adapter.
        if (message != null && adapter != null) {
            List<NoticeMessageBean> notices = adapter.getNotices();
            if (notices != null && notices.size() > 0) {
                // New notices go to the top at index 0 without changing offset.
                notices.add(0, message);
            } else {
                // With no rows yet, a fresh one-element list becomes the adapter's rows.
                notices = new ArrayList<>();
                notices.add(message);
                adapter.setNotices(notices);
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        // Reloads and re-merges the first page, resetting offset; a no-op while logged out.
        loadData();
    }

    /**
     * Puts the fragment into the logged-out state. Hides the empty view, clears rows and paging
     * state, and shows the login prompt. The list is hidden but still laid out, so the adapter is
     * notified of the cleared rows.
     */
    public void reset() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
        if (adapter != null && adapter.getNotices() != null) {
            adapter.getNotices().clear();
            adapter.notifyDataSetChanged();
        }
        canLoadMore = true;
        offset = 0;
        // Drops the merged first page kept by loadData, so the field holds nothing from before the
        // reset.
        messages = null;

        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }
        if (loginLayout != null) {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }
}
