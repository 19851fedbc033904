package com.velrivex.youyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.main.NavigationActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyFragment extends MainBaseFragment {

    private ListView listView;
    private LinearLayout emptyView;

    public NoticeAdapter adapter;
    private NavigationActivity activity;
    private int screenWidth;
    private boolean loading = true;
    private int pageIndex = 0;

    public static NotifyFragment newInstance() {
        return new NotifyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_notify, null);
        listView = (ListView) contentView.findViewById(R.id.showListViewNotice);
        emptyView = (LinearLayout) contentView.findViewById(R.id.layout_empty);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (NavigationActivity) getContext();
        screenWidth = DisplayUtil.getScreenWidth(activity);

        initAdapter();
        setListeners();
    }

    private void initAdapter() {
        adapter = new NoticeAdapter(activity);
        adapter.setMaxWidth(screenWidth / 4);
    }

    private void setListeners() {
        listView.setAdapter(adapter);
        adapter.setListener(new NoticeAdapter.NoticeClickListener() {
            @Override
            public void onHeadClick(NoticeMessageBean notice) {
                String userId = notice.getUserId();
                if (userId != null && userId.length() > 0) {
                    ARouter.getInstance().build("/main/UserHomeActivity")
                            .withString("otherId", userId).navigation();
                }
            }

            @Override
            public void onItemClick(NoticeMessageBean notice) {
                String noticeType = notice.getType();
                if ("4".equals(noticeType)) {
                    // 用户
                    String userId = notice.getUserId();
                    if (userId != null && userId.length() > 0) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId)
                                .navigation();
                    }
                } else if ("11".equals(noticeType)) {
                    //动态详情
                    String freshId = notice.getFreshId();
                    if (freshId != null && freshId.length() > 0) {
                        ARouter.getInstance().build("/main/AwesomeMomentsActivity")
                                .withString("freshId", freshId)
                                .withInt("type", 1).navigation();
                    }
                } else if ("12".equals(noticeType)) {
                    // 话题
                    if (LoginHelper.isLoggedIn(activity)) {
                        ARouter.getInstance().build("/main/TopicMyActivity").navigation();
                    }
                } else {
                    // 跳转指定的地址
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(notice.getShipData());
                        if (!jsonObject.isNull("url")) {
                            String url = jsonObject.getString("url");
                            LogUtils.log("Test", "url = " + url);
                            if (url != null && url.length() > 0 && url.startsWith("/")) {
                                ARouter.getInstance().build(url).navigation();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onItemLongClick(NoticeMessageBean notice) {
                showDeleteDialog("删除通知", "您确定要删除该通知吗?", notice.getTime(), 0);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 到达底部
                    if (loading) {
                        loading = false;
                        // The page is read on the io thread and shown on the main thread.
                        Flowable.create(new FlowableOnSubscribe<List<NoticeMessageBean>>() {
                            @Override
                            public void subscribe(FlowableEmitter<List<NoticeMessageBean>> e) throws Exception {
                                List<NoticeMessageBean> notices = IMMessageManager.getInstance().loadNotices(activity, "2", pageIndex);
                                e.onNext(notices != null ? notices : new ArrayList<NoticeMessageBean>());
                                e.onComplete();
                            }
                        }, BackpressureStrategy.BUFFER)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<NoticeMessageBean>>() {
                                    @Override
                                    public void accept(List<NoticeMessageBean> notices) throws Exception {
                        if (notices != null && notices.size() > 0) {
                            pageIndex = pageIndex + 1;
                            if (adapter != null) {
                                List<NoticeMessageBean> items = adapter.getNotices();
                                if (items != null && items.size() > 0) {
                                    for (NoticeMessageBean bean : notices) {
                                        items.add(bean);
                                    }
                                } else {
                                    adapter.setNotices(notices);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                        loading = true;
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        throwable.printStackTrace();
                                        loading = true;
                                    }
                                });
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        loadNotices();
    }

    private List<NoticeMessageBean> loadedNotices;

    private void loadNotices() {
        if (adapter != null && adapter.getNotices() != null && adapter.getNotices().size() > 0) {
            adapter.getNotices().clear();
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Every load starts again from page 0, so paging restarts there.
        pageIndex = 0;
        // 开线程加载数据
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) throws Exception {
                if (activity != null) {
                    loadedNotices = IMMessageManager.getInstance().loadNotices(activity, "2", 0);//"2"代表通知消息
                    e.onNext(0);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer == 0) {
                            if (loadedNotices != null && loadedNotices.size() > 0) {
                                pageIndex = pageIndex + 1;
                                if (adapter != null) {
                                    adapter.setNotices(loadedNotices);
                                    adapter.notifyDataSetChanged();
                                    if (emptyView != null) {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (emptyView != null) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (emptyView != null) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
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

    private void showDeleteDialog(String title, String content, long id, int type) {
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteNotice(id, type);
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

    private void deleteNotice(long id, int type) {
        Flowable.create(new FlowableOnSubscribe<Long>() {
            @Override
            public void subscribe(FlowableEmitter<Long> e) throws Exception {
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
                        if (type == 0) {
                            List<NoticeMessageBean> notices = adapter.getNotices();
                            Iterator<NoticeMessageBean> iterator = notices.iterator();
                            while (iterator.hasNext()) {
                                NoticeMessageBean bean = iterator.next();
                                if (aLong == bean.getTime()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            if (emptyView != null) {
                                if (notices.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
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

    public void addNotice(NoticeMessageBean notice) {
        if (notice != null && adapter != null) {
            List<NoticeMessageBean> notices = adapter.getNotices();
            if (notices != null && notices.size() > 0) {
                notices.add(0, notice);
            } else {
                notices = new ArrayList<>();
                notices.add(notice);
                adapter.setNotices(notices);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        loadNotices();
    }

    public void clearAndReload() {
        if (adapter != null && adapter.getNotices() != null) {
            adapter.getNotices().clear();
            adapter.notifyDataSetChanged();
        }
        pageIndex = 0;
        loadNotices();
    }
}
