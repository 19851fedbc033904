package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.AttentionUserAdapter;
import com.velrivex.youyu.api.FriendApi;
import com.velrivex.youyu.api.NoveltyInfoDataManager;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.lib.data.dao.UserInfoRepository;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.view.TelPhoneHeadView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/main/TelPhoneFriendActivity")
public class TelPhoneFriendActivity extends MainBaseActivity {

    private TextView emptyText;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AttentionUserAdapter adapter;
    private TelPhoneHeadView headView;

    private LinearLayout emptyLayout;
    private LinearLayout loadLayout;

    private boolean attentionFlag = true;
    private boolean refreshable = true;
    private List<ContactEntry> contacts;
    private AttentionReceiver attentionReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_att_face);
        StatusBarHelper.setStatusBar(this);
        this.attentionReceiver = new AttentionReceiver();
        this.registerAttentionReceiver();
        initViews();
        initToolbar();
        initListeners();
        // Without a network the empty layout set in initToolbar stays visible until a
        // pull-to-refresh succeeds.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String userId = PreferenceUtils.getString3(TelPhoneFriendActivity.this, "userId");
            this.loadFriends(userId);
        } else {
            ToastUtil.showNoNetwork(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and then nulled, so a second call does nothing.
        this.unregisterAttentionReceiver();
        this.releaseViews();
    }

    /**
     * Every field is nulled here, which is why the async callbacks null-check each view and the
     * adapter before using them.
     */
    private void releaseViews() {
        if (this.listView != null) {
            this.listView.setAdapter(null);
            this.listView = null;
        }
        this.emptyLayout = null;
        this.emptyText = null;
        this.loadLayout = null;
        this.swipeRefreshLayout = null;
        if (this.adapter != null) {
            this.adapter.clear();
            this.adapter.setOnAttentionClickListener(null);
            this.adapter = null;
        }
        if (this.headView != null) {
            this.headView.release();
            this.headView = null;
        }
        this.contacts = null;
        System.gc();
    }

    private void initViews() {
        this.loadLayout = (LinearLayout) findViewById(R.id.loadLl);
        this.contacts = new ArrayList<ContactEntry>();
        this.emptyText = (TextView) findViewById(R.id.tvBlackMessage);
        this.listView = (ListView) findViewById(R.id.lisViewTagAF);
        this.emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        this.headView = new TelPhoneHeadView(this);
        this.adapter = new AttentionUserAdapter(this);
        this.listView.addHeaderView(this.headView);
        this.listView.setAdapter(this.adapter);
    }

    @SuppressLint("SetTextI18n")
    private void initToolbar() {
        this.emptyText.setText("没有通讯录用户\n快邀请你的好友加入超赞～");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("通讯录");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removed from ActivityStack before finishing so the stack does not keep a
                // finished activity.
                ActivityStack.getInstance().removeActivity(TelPhoneFriendActivity.this);
                TelPhoneFriendActivity.this.finish();
            }
        });
        // The empty layout is the default view. The list is shown only once a non-empty result
        // arrives.
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
    }

    private void initListeners() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && TelPhoneFriendActivity.this.adapter != null) {
                    // Position 0 is the header view added in initViews, so list rows are offset by
                    // one.
                    String userId = TelPhoneFriendActivity.this.adapter.getUsers().get(position - 1).getUserId();
                    if (null != userId && userId.length() > 0) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId)
                                .navigation();
                    }
                }
            }
        });
        this.adapter.setOnAttentionClickListener(new AttentionUserAdapter.AttentionClickListener() {
            @Override
            public void onClick(PersonAttentionBean attention, int position) {
                if (LoginHelper.isLoggedIn(TelPhoneFriendActivity.this) && TelPhoneFriendActivity.this.attentionFlag) {
                    if (NetworkUtils.isNetworkAvailable(TelPhoneFriendActivity.this)) {
                        int relation = attention.getRelation();
                        // Relations 1 and 3 first ask for confirmation and then send "2". Every
                        // other relation sends "1" straight away.
                        if (relation == 1 || relation == 3) {
                            TelPhoneFriendActivity.this.showCancelAttentionDialog(TelPhoneFriendActivity.this, attention.getUserId(), position);
                        } else {
                            TelPhoneFriendActivity.this.changeAttention(attention.getUserId(), position, "1");
                        }
                    } else {
                        ToastUtil.showNoNetwork(TelPhoneFriendActivity.this);
                    }
                }
            }
        });
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (TelPhoneFriendActivity.this.refreshable) {
                    if (NetworkUtils.isNetworkAvailable(TelPhoneFriendActivity.this)) {
                        String userId = PreferenceUtils.getString3(TelPhoneFriendActivity.this, "userId");
                        TelPhoneFriendActivity.this.loadFriends(userId);
                    } else {
                        ToastUtil.showNoNetwork(TelPhoneFriendActivity.this);
                        TelPhoneFriendActivity.this.swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    private void changeAttention(final String userId, final int position, final String relation) {
        if (this.adapter != null) {
            List<PersonAttentionBean> list = this.adapter.getUsers();
            if (null != list && position < list.size()) {
                // The row is shown with relation -2 while the request runs. Failure paths set it
                // to -3. On success the row is updated only through the ATTENTION_CHANGED
                // broadcast, which carries the relation the server returned.
                list.get(position).setRelation(-2);
                this.adapter.notifyDataSetChanged();
            }
        }

        // While false, taps on the attention button are ignored. All three callbacks (result,
        // error, completion) set it back to true.
        this.attentionFlag = false;
        Flowable
                .create(new FlowableOnSubscribe<String[]>() {
                    @Override
                    public void subscribe(FlowableEmitter<String[]> e) throws Exception {
                        String currentUserId = PreferenceUtils.getString3(TelPhoneFriendActivity.this, "userId");
                        String accessToken = PreferenceUtils.getString3(TelPhoneFriendActivity.this, "access_token");
                        boolean isLogin = PreferenceUtils.getBoolean2(TelPhoneFriendActivity.this, "checkIsLogin");
                        // When not logged in, an empty id and token are sent instead of the stored
                        // values.
                        if (!isLogin) {
                            currentUserId = "";
                            accessToken = "";
                        }
                        // If userId or relation is empty, no value is emitted and only completion
                        // runs. That resets attentionFlag without touching the row.
                        if (AppUtil.allNotEmpty(new String[]{userId, relation})) {
                            String[] results = NoveltyInfoDataManager.updateAttention(currentUserId, userId, accessToken, relation);
                            e.onNext(results);
                        }
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] result) throws Exception {
                        // Only a 3-element result is handled. result[0] is the status code, where
                        // "0" means success, and result[1] is the new relation. Any other shape
                        // just falls through to the flag reset.
                        if (result != null && result.length == 3) {
                            if ("0".equals(result[0])) {
                                String type = result[1];
                                // Relation "1" or "3" is sent as type 1 and also logs the event.
                                // Relation "0" or "2" is sent as type 0. Any other value sends no
                                // broadcast.
                                if ("1".equals(result[1]) || "3".equals(result[1])) {
                                    EmptyHelper.doNothing(TelPhoneFriendActivity.this, "关注");
                                    TelPhoneFriendActivity.this.sendBroadcast(new Intent("ATTENTION_CHANGED")
                                            .putExtra("type", 1)
                                            .putExtra("userId", userId)
                                            .putExtra("relation", result[1]));
                                } else if ("0".equals(result[1]) || "2".equals(result[1])) {
                                    TelPhoneFriendActivity.this.sendBroadcast(new Intent("ATTENTION_CHANGED")
                                            .putExtra("type", 0)
                                            .putExtra("userId", userId)
                                            .putExtra("relation", result[1]));
                                }
                                // After a success, the followed user's stored record gets the new attention
                                // type from result[1].
                                String currentUserId = PreferenceUtils.getString3(TelPhoneFriendActivity.this, "userId");
                                UserInfoRepository.getInstance().init(TelPhoneFriendActivity.this.getApplicationContext(), currentUserId);
                                UserInfoTableBean bean = NoveltyInfoDataManager.loadUserInfoFromCache(userId);
                                if (bean != null) {
                                    bean.setAttentionType(type);
                                    UserInfoRepository.getInstance().saveUserInfo(bean);
                                }
                            } else if ("1019".equals(result[0])) {
                                ToastUtil.showShort(TelPhoneFriendActivity.this, "对方已设置黑名单,无法关注");
                            } else if ("1018".equals(result[0])) {
                                ToastUtil.showShort(TelPhoneFriendActivity.this, "你已设置黑名单,无法关注");
                            } else if ("1020".equals(result[0])) {
                                ToastUtil.showShort(TelPhoneFriendActivity.this, "你已设置黑名单,无法关注");
                            } else if ("1031".equals(result[0])) {
                                ToastUtil.showShort(TelPhoneFriendActivity.this, "关注的人数达到上限");
                            } else {
                                ToastUtil.showShort(TelPhoneFriendActivity.this, "请求失败");
                            }
                            // Every non-success code puts the row into the -3 state after its
                            // toast.
                            if (!"0".equals(result[0])) {
                                if (TelPhoneFriendActivity.this.adapter != null) {
                                    List<PersonAttentionBean> list = TelPhoneFriendActivity.this.adapter.getUsers();
                                    if (null != list && position < list.size()) {
                                        list.get(position).setRelation(-3);
                                        TelPhoneFriendActivity.this.adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        TelPhoneFriendActivity.this.attentionFlag = true;
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                        ((Throwable) throwable).printStackTrace();
                        TelPhoneFriendActivity.this.attentionFlag = true;
                        if (TelPhoneFriendActivity.this.adapter != null) {
                            List<PersonAttentionBean> list = TelPhoneFriendActivity.this.adapter.getUsers();
                            if (null != list && position < list.size()) {
                                list.get(position).setRelation(-3);
                                TelPhoneFriendActivity.this.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        TelPhoneFriendActivity.this.attentionFlag = true;
                    }
                });
    }

    /**
     * Reads contact numbers, asks ContactApi which of them belong to users, and fills the list and
     * header count. The loading layout is shown first.
     */
    private void loadFriends(final String userId) {
        if (this.loadLayout != null) {
            this.loadLayout.setVisibility(View.VISIBLE);
        }
        Flowable
                .create(new FlowableOnSubscribe<List<PersonAttentionBean>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<PersonAttentionBean>> e) throws Exception {
                        // Blocks pull-to-refresh while a load is running. Every terminal callback
                        // sets it back to true.
                        TelPhoneFriendActivity.this.refreshable = false;
                        String accessToken = PreferenceUtils.getString3(TelPhoneFriendActivity.this, "access_token");
                        boolean isLogin = PreferenceUtils.getBoolean2(TelPhoneFriendActivity.this, "checkIsLogin");
                        if (!isLogin) {
                            accessToken = "";
                        }
                        String admirer = TelPhoneFriendActivity.this.readContactPhones();
                        // With no user id or no usable contact numbers, an empty list is emitted.
                        // The empty layout is then shown.
                        if (AppUtil.allNotEmpty(new String[]{userId, admirer})) {
                            List<PersonAttentionBean> admirers = FriendApi.fetchContacts(userId, accessToken, admirer);
                            //给号码增加昵称
                            for (PersonAttentionBean admirers1 : admirers) {
                                // Gives each matched user the display name of the first contact
                                // whose normalized phone is equal to theirs.
                                for (ContactEntry contactEntry : TelPhoneFriendActivity.this.contacts) {
                                    if (admirers1.getPhone().equals(contactEntry.getPhone())) {
                                        admirers1.setContactName(contactEntry.getName());
                                        break;
                                    }
                                }
                            }
                            e.onNext(admirers);
                        } else {
                            e.onNext(new ArrayList<PersonAttentionBean>());
                        }
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object bloggers) throws Exception {
                        List<PersonAttentionBean> list = (List<PersonAttentionBean>) bloggers;
                        if (null != list && list.size() > 0) {
                            if (TelPhoneFriendActivity.this.emptyLayout != null) {
                                TelPhoneFriendActivity.this.emptyLayout.setVisibility(View.GONE);
                            }
                            if (TelPhoneFriendActivity.this.listView != null) {
                                TelPhoneFriendActivity.this.listView.setVisibility(View.VISIBLE);
                            }
                            // All three are checked because releaseViews nulls them in onDestroy,
                            // and this callback can still arrive afterwards.
                            if (TelPhoneFriendActivity.this.adapter != null && TelPhoneFriendActivity.this.headView != null && TelPhoneFriendActivity.this.listView != null) {
                                TelPhoneFriendActivity.this.adapter.setUsers(list);
                                TelPhoneFriendActivity.this.headView.setData(list.size());
                                TelPhoneFriendActivity.this.adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (TelPhoneFriendActivity.this.emptyLayout != null) {
                                TelPhoneFriendActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // Also reset here so a later refresh is accepted even if completion never
                        // arrives.
                        TelPhoneFriendActivity.this.refreshable = true;
                        if (TelPhoneFriendActivity.this.swipeRefreshLayout != null) {
                            TelPhoneFriendActivity.this.swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                        ((Throwable) throwable).printStackTrace();
                        TelPhoneFriendActivity.this.refreshable = true;
                        if (TelPhoneFriendActivity.this.swipeRefreshLayout != null) {
                            TelPhoneFriendActivity.this.swipeRefreshLayout.setRefreshing(false);
                        }
                        if (TelPhoneFriendActivity.this.loadLayout != null) {
                            TelPhoneFriendActivity.this.loadLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        TelPhoneFriendActivity.this.refreshable = true;
                        if (TelPhoneFriendActivity.this.swipeRefreshLayout != null) {
                            TelPhoneFriendActivity.this.swipeRefreshLayout.setRefreshing(false);
                        }
                        // The loading overlay shown at the start of loadFriends is hidden here.
                        if (TelPhoneFriendActivity.this.loadLayout != null) {
                            TelPhoneFriendActivity.this.loadLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns the kept numbers joined by commas. Each kept number is also appended to contacts
     * with its display name, for the name lookup in loadFriends.
     */
    private String readContactPhones() {
        Cursor cursor = null;
        String contactsPhone = "";
        try {
            // 1.获取内容解析者
            ContentResolver resolver = getContentResolver();
            // 2.内容提供者的地址
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // 3.开始查询
            cursor = resolver.query(uri, null, null, null, null);
            int k = 0;
            // Reads every phone row from the system contacts. The first row is handled here and
            // the rest in the while loop below. An empty cursor leaves the result as "". Any
            // exception is caught below, so whatever was gathered before it is still returned.
            if (cursor.moveToFirst()) {
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                if (number != null) {
                    number = normalizePhone(number);
                    // Only numbers that are exactly 11 characters after normalizing are kept. For
                    // example "+86 138-0000-0000" becomes "+8613800000000" and then "13800000000",
                    // which passes. Shorter landline-style numbers are dropped.
                    if (number.length() == 11) {
                        ContactEntry contactEntry = new ContactEntry();
                        contactEntry.setName(name);
                        contactEntry.setPhone(number);
                        contacts.add(contactEntry);
                        contactsPhone += number + ",";
                        k++;
                    }
                }

                while (cursor.moveToNext()) {
                    number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (number != null) {
                        number = normalizePhone(number);
                        if (number.length() == 11) {
                            ContactEntry contactEntry = new ContactEntry();
                            contactEntry.setName(name);
                            contactEntry.setPhone(number);
                            contacts.add(contactEntry);
                            contactsPhone += number + ",";
                            k++;
                            // k counts kept numbers, and the first row also counts. The loop
                            // therefore stops once the 1001st number has been added, so the
                            // request carries at most 1001 numbers.
                            if (k > 1000) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭
            if (cursor != null) {
                cursor.close();
            }
        }
        if (contactsPhone.length() > 0) {
            // Drops the trailing comma. For example "13800000000,13900000000," becomes
            // "13800000000,13900000000". An empty string stays empty.
            contactsPhone = contactsPhone.substring(0, contactsPhone.length() - 1);
        }
        return contactsPhone;
    }

    private String normalizePhone(String phone) {
        if (phone.contains("-")) {
            phone = phone.replace("-", "");
        }
        if (phone.contains(" ")) {
            phone = phone.replace(" ", "");
        }
        if (phone != null && phone.length() > 1
                && "+".equals(phone.substring(0, 1))) {
            // A leading "+" is taken to start a prefix three characters long, so "+86..." loses
            // "+86". A prefix of any other length leaves extra digits, and the 11-digit check in
            // readContactPhones then rejects the number.
            phone = phone.substring(3, phone.length());
        }
        return phone;
    }

    /**
     * On confirm, sends relation "2" for this user. Cancel only closes the dialog.
     */
    private void showCancelAttentionDialog(Activity context, final String userId, final int position) {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("取消关注").setMessage("确定不再关注Ta吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        TelPhoneFriendActivity.this.changeAttention(userId, position, "2");
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * One contact row with a display name and an 11-character normalized phone.
     */
    private static class ContactEntry {
        private String name;
        private String phone;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    private void registerAttentionReceiver() {
        if (this.attentionReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ATTENTION_CHANGED");
            this.registerReceiver(this.attentionReceiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    private void unregisterAttentionReceiver() {
        if (this.attentionReceiver != null) {
            this.unregisterReceiver(this.attentionReceiver);
            this.attentionReceiver = null;
        }
    }

    private class AttentionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This also receives the broadcasts that changeAttention sends itself, which is how a
            // successful change reaches the row.
            if ("ATTENTION_CHANGED".equals(intent.getAction())) {
                String userId = intent.getStringExtra("userId");
                String relation = intent.getStringExtra("relation");
                if (TelPhoneFriendActivity.this.adapter != null) {
                    List<PersonAttentionBean> list = TelPhoneFriendActivity.this.adapter.getUsers();
                    if (null != list && list.size() > 0) {
                        for (PersonAttentionBean attention : list) {
                            // Only the first user with a matching id is updated. A relation that
                            // is not a number leaves the old value in place.
                            if (attention.getUserId().equals(userId)) {
                                try {
                                    attention.setRelation(Integer.parseInt(relation));
                                    TelPhoneFriendActivity.this.adapter.notifyDataSetChanged();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
