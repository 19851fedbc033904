package com.velrivex.youyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.PublishTimeComparator;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.RecentContactAdapter;
import com.velrivex.youyu.api.ImSessionManager;
import com.velrivex.youyu.api.NoveltyActionCallback;
import com.velrivex.youyu.api.ConversationManager;
import com.velrivex.youyu.app.im.notice.ImListenerHolder;
import com.velrivex.youyu.app.im.notice.ImSessionHelper;
import com.velrivex.youyu.app.im.notice.P2PChatRouter;
import com.velrivex.youyu.app.im.notice.RefreshListener;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.RecentContactBean;
import com.velrivex.youyu.lib.data.dao.YunXinUserInfoRepository;
import com.velrivex.youyu.lib.data.table.YunXinUserInfo;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;
import com.velrivex.youyu.main.NavigationActivity;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PrivateLetterFragment extends MainBaseFragment {

    private ListView listView;
    private LinearLayout emptyView;
    private RelativeLayout loginView;
    private TextView loginText;

    private NavigationActivity activity;

    private RecentContactAdapter adapter;
    private boolean created = false;
    private static UnreadCountListener unreadListener;

    public static PrivateLetterFragment newInstance() {
        return new PrivateLetterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_private_letter, null);
        listView = (ListView) contentView.findViewById(R.id.showRecentContact);
        emptyView = (LinearLayout) contentView.findViewById(R.id.layout_empty);
        loginView = (RelativeLayout) contentView.findViewById(R.id.loginViewRl);
        loginText = (TextView) contentView.findViewById(R.id.loginTextView);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (NavigationActivity) getActivity();
        created = true;
        PreferenceUtils.putBoolean2(getContext(), "is_message_create", true);
        setupList();
        refreshList();
        checkLogin();
    }

    public void setupList() {
        adapter = new RecentContactAdapter(activity);
        listView.setAdapter(adapter);

        ConversationManager.getInstance().registerCallback(new NoveltyActionCallback() {
            @Override
            public void onComplete() {
                if (adapter != null) {
                    if (adapter.getCount() > 0) {
                        setListVisible(true);
                    } else {
                        setListVisible(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure() {
                if (adapter != null) {
                    List<RecentContactBean> items = adapter.getItems();
                    if (items != null) {
                        Collections.sort(items, new PublishTimeComparator());
                        setListVisible(true);
                        adapter.notifyDataSetChanged();
                        updateUnreadCount();

                    } else {
                        items = ImSessionManager.getContacts();
                        if (items != null && items.size() > 0) {
                            Collections.sort(items, new PublishTimeComparator());
                            adapter.setItems(items);
                            setListVisible(true);
                            adapter.notifyDataSetChanged();
                            updateUnreadCount();

                        } else {
                            setListVisible(false);
                        }
                    }

                }
            }
        });
        ImListenerHolder.getInstance().setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                updateUnreadCount();
            }
        });
        adapter.setOnContactClickListener(new RecentContactAdapter.ContactClickListener() {
            @Override
            public void onClick(String otherId) {
                if (LoginHelper.isLoggedIn(activity)) {
                    ARouter.getInstance().build("/main/UserHomeActivity")
                            .withString("otherId", otherId).navigation();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LoginHelper.isLoggedIn(activity)) {
                    RecentContactBean recentContactInfo = adapter.getItems().get(position);
                    String otherId = recentContactInfo.getUserId();
                    String otherAccId = recentContactInfo.getAccount();
                    String otherHeadUrl = recentContactInfo.getHeadUrl();
                    // ImSessionManager keeps the contact's super_user_type in the bean's unreadCount
                    // (the real unread count is on getRecentContact()), so this is the otherType.
                    String unReadCount = "" + recentContactInfo.getUnreadCount();
                    String otherName = recentContactInfo.getName();

                    String acctId = PreferenceUtils.getString3(activity, "userId");
                    String acctAccId = PreferenceUtils.getString3(activity, "acc_id");
                    String headUrl = PreferenceUtils.getString3(activity, "user_head_url");
                    String userType = PreferenceUtils.getString3(activity, "user_type");

                    String uuid = recentContactInfo.getRecentContact().getRecentMessageId();
                    IMMessage imMessage = ImSessionHelper.queryMessageByUuid(uuid);
                    ErrorLog.logError("uuid=" + uuid);
                    if (otherHeadUrl == null) {
                        otherHeadUrl = ImageUrlSuffix.appendAvatarShowSuffix(AppUrls.defaultHeadImageUrl, "0");
                    }
                    if (otherHeadUrl.length() == 0) {
                        otherHeadUrl = ImageUrlSuffix.appendAvatarShowSuffix(AppUrls.defaultHeadImageUrl, "0");
                    }
                    if (headUrl == null) {
                        headUrl = ImageUrlSuffix.appendAvatarShowSuffix(AppUrls.defaultHeadImageUrl, "0");
                    }
                    if (headUrl.length() == 0) {
                        headUrl = ImageUrlSuffix.appendAvatarShowSuffix(AppUrls.defaultHeadImageUrl, "0");
                    }

                    if (otherAccId != null && otherAccId.length() > 0 && !"null".equals(otherAccId) && !"NULL".equals(otherAccId)) {
                        // 可以发送消息
                        P2PChatRouter.startP2PChat(
                                otherId,
                                otherAccId,
                                otherHeadUrl,
                                unReadCount,
                                otherName,
                                imMessage,
                                acctId,
                                headUrl,
                                userType,
                                acctAccId);
                    } else {
                        // 不可以发送消息
                        ToastUtil.showShort(getContext(), "对方当前状态无法发起聊天");
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (LoginHelper.isLoggedIn(activity)) {
                    showDeleteDialog(activity, "删除提示", "您确定删除该条信息吗？", position);
                }
                return true;
            }
        });
    }

    private void checkLogin() {
        if (!PreferenceUtils.getBoolean2(getContext(), "checkIsLogin")) {
            listView.setVisibility(View.INVISIBLE);
            loginView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.navigateToLogin(getContext());
            }
        });
    }

    public void refreshList() {
        List<RecentContactBean> contacts = ImSessionManager.getContacts();
        if (adapter != null) {
            if (contacts != null && contacts.size() > 0) {
                adapter.setItems(contacts);
                adapter.notifyDataSetChanged();
                setListVisible(true);

            } else {
                setListVisible(false);
            }
        }
    }

    private void showDeleteDialog(Context context, String title, String content, int position) {
        final MaterialDialog materialDialog = new MaterialDialog(context);
        materialDialog.setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        deleteItem(position);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    public void deleteItem(int position) {
        if (adapter != null) {
            List<RecentContactBean> contacts = adapter.getItems();
            if (contacts != null && contacts.size() > 0) {
                String targetAccId = contacts.get(position).getAccount();
                Iterator<RecentContactBean> iterator = contacts.iterator();
                while (iterator.hasNext()) {
                    RecentContactBean item = iterator.next();
                    String accId = item.getAccount();
                    if (targetAccId.equals(accId)) {
                        ImSessionManager.deleteRecentContact2(contacts.get(position).getRecentContact());
                        ImSessionManager.clearChatHistory(targetAccId);
                        iterator.remove();
                        adapter.notifyDataSetChanged();
                        updateUnreadCount();
                        break;
                    }
                }
                if (contacts.size() > 0) {
                    setListVisible(true);
                } else {
                    setListVisible(false);
                }
            }
        }
    }

    private void updateUnreadCount() {
        int count = 0;
        if (adapter != null) {
            List<RecentContactBean> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                for (RecentContactBean bean : items) {
                    count = count + bean.getRecentContact().getUnreadCount();
                }
            }
        }
        if (getContext() != null) {
            PreferenceUtils.putInt2(getContext(), "un_read_count", count);
        }
        if (unreadListener != null) {
            unreadListener.onUnreadCountChanged(count);
        }
    }

    private void setListVisible(boolean isVisible) {
        if (emptyView != null && listView != null) {
            if (isVisible) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    public static void setOnHaveNoReadListener(UnreadCountListener listener) {
        unreadListener = listener;
    }

    public void updateConversation(String acctId, String name, String headUrl, String unReadCount, String acctYUUId) {
        if (adapter != null) {
            List<RecentContactBean> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                Iterator<RecentContactBean> iterator = items.iterator();
                boolean changed = false;
                while (iterator.hasNext()) {
                    RecentContactBean item = iterator.next();
                    String id = item.getUserId();
                    if (acctId.equals(id)) {
                        String storedName = item.getName();
                        if (!name.equals(storedName)) {
                            item.setName(name);
                            changed = true;
                        }
                        String storedHead = item.getHeadUrl();
                        if (!headUrl.equals(storedHead)) {
                            item.setHeadUrl(headUrl);
                            changed = true;
                        }
                        String storedUnReadCount = "" + item.getUnreadCount();
                        if (!unReadCount.equals(storedUnReadCount)) {
                            try {
                                item.setUnreadCount(Integer.parseInt(unReadCount));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            changed = true;
                        }
                        if (changed) {
                            setListVisible(true);
                            adapter.notifyDataSetChanged();
                        }
                        if (changed) {
                            if (acctYUUId != null && acctYUUId.length() > 0) {
                                YunXinUserInfo userInfo = YunXinUserInfoRepository.getUser(acctYUUId);
                                if (userInfo != null) {
                                    userInfo.setAvatar(headUrl);
                                    userInfo.setName(name);
                                    YunXinUserInfoRepository.saveUser(userInfo);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    public void reloadIfCreated() {
        if (created) {
            refreshList();
        }
    }

    public void onLoginSuccess() {
        if (listView != null) listView.setVisibility(View.VISIBLE);
        if (loginView != null) loginView.setVisibility(View.GONE);
        refreshList();
    }

    public void onLogout() {
        setListVisible(true);
        if (listView != null) listView.setVisibility(View.INVISIBLE);
        if (loginView != null) loginView.setVisibility(View.VISIBLE);
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshUnreadCount() {
        updateUnreadCount();
    }

    public interface UnreadCountListener {
        void onUnreadCountChanged(int count);
    }
}
