/*
 * The follow list comes from UserRemoteApi on an io thread, and each page is appended on the main
 * thread. onCreate loads the first page, clearing the stored paging time. After that, the scroll
 * listener asks for the next page whenever the last row is visible, using the time the previous
 * answer left in CacheUtil. canLoadMore serves both as the in-flight guard and as the end marker.
 * A direct pick and a pick made in SearchFriendActivity both remove this screen from ActivityStack
 * and finish it.
 */
package com.velrivex.youyu.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.adapter.RecentContactAdapter;
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.app.im.service.UserRemoteApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.util.CacheUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks someone to mention (@): lists the people the user follows, page by page, with a search
 * entry leading to SearchFriendActivity. Extras: "myUserId", "type" (passed on to the search).
 * The pick is returned with result code 1 and the extra "userName".
 */
@Route(path = "/im/SendToChatActivity")
public class SendToChatActivity extends MainBaseActivity {

    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_SEARCH = 100;

    private ListView listView;
    private TextView noMessageTip;
    private RecentContactAdapter adapter;
    private String myUserId;
    private String type;
    /**
     * Cleared when a request starts; set again by an error, or by an answer that is not empty.
     */
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myUserId = getIntent().getStringExtra("myUserId");
        type = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_send_to_chat);
        StatusBarHelper.setStatusBar(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSendToChat);
        listView = (ListView) findViewById(R.id.listView);
        noMessageTip = (TextView) findViewById(R.id.noMessageTip);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().removeActivity(SendToChatActivity.this);
                finish();
            }
        });

        adapter = new RecentContactAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the click position indexes the adapter's
                // contacts directly.
                PersonAttentionBean person = adapter.getContacts().get(position);
                Intent intent = new Intent();
                intent.putExtra("userName", person.getNickname());
                setResult(1, intent);
                ActivityStack.getInstance().removeActivity(SendToChatActivity.this);
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often, also during layout; the canLoadMore guard keeps this to
                // one request at a time. An empty list never triggers it, so the first page comes
                // only from onCreate.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadAttentions(false);
                }
            }
        });
        findViewById(R.id.rlSearchFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with a request code, so the pick made in the search comes back to
                // onActivityResult.
                ARouter.getInstance().build("/im/SearchFriendActivity")
                        .withString("myUserId", myUserId)
                        .withString("type", type)
                        .navigation(SendToChatActivity.this, REQUEST_SEARCH);
            }
        });

        loadAttentions(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A user picked in the search is the answer of this screen too.
        if (requestCode == REQUEST_SEARCH && resultCode == 1) {
            setResult(1, data);
            ActivityStack.getInstance().removeActivity(this);
            finish();
        }
    }

    /**
     * First page (time "") or the next one (the paging time the last answer left in CacheUtil; none
     * means the list is complete).
     */
    private void loadAttentions(final boolean firstPage) {
        if (!canLoadMore || TextUtils.isEmpty(myUserId)) {
            return;
        }
        // The key is built the same way as the one cleared in subscribe; the two have to stay
        // equal.
        final String time = firstPage ? "" : CacheUtil.getInstance().getString(myUserId + myUserId + UserRemoteApi.prefix + "send_to_chat");
        // Returns before canLoadMore is cleared, so a later scroll checks the stored time again.
        if (!firstPage && TextUtils.isEmpty(time)) {
            return;
        }
        // Cleared before subscribing, so scroll events during the request cannot start a second
        // one.
        canLoadMore = false;
        Flowable.create(new FlowableOnSubscribe<List<PersonAttentionBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<PersonAttentionBean>> emitter) throws Exception {
                if (firstPage) {
                    // The old paging time is removed before the fetch, so a time left from an
                    // earlier visit is never used for the next page.
                    CacheUtil.getInstance().put(myUserId + myUserId + UserRemoteApi.prefix + "send_to_chat", null);
                }
                // A blocking network call on the io thread; an exception thrown here reaches the
                // error consumer instead of the list.
                emitter.onNext(UserRemoteApi.getPersonAttentions(myUserId, myUserId, PAGE_SIZE, time, UserRemoteApi.prefix));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PersonAttentionBean>>() {
                    @Override
                    public void accept(List<PersonAttentionBean> people) throws Exception {
                        // adapter is null after onDestroy, so an answer that arrives later is
                        // dropped here.
                        if (adapter == null) {
                            return;
                        }
                        List<PersonAttentionBean> contacts = adapter.getContacts();
                        // The first page replaces the list rather than appending, so reloading
                        // never duplicates rows.
                        if (firstPage || contacts == null) {
                            contacts = new ArrayList<>();
                            adapter.setContacts(contacts);
                        }
                        contacts.addAll(people);
                        adapter.notifyDataSetChanged();
                        noMessageTip.setVisibility(contacts.size() > 0 ? View.GONE : View.VISIBLE);
                        // An empty page ends the paging.
                        canLoadMore = people.size() > 0;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // After an error loading is allowed again, so the next scroll to the end
                        // retries with the same paging time.
                        canLoadMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            // Detaching the adapter first means no row is drawn from a list that clear is about to
            // drop.
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }
}
