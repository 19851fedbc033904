/*
 * Builds a four-page pager of message lists under tabs and keeps a reference to each page fragment
 * as the adapter instantiates it, so events from the host activity and the IM callback hub can be
 * routed to the matching page. onActivityCreated sets up the pager, picks the starting page from
 * the arguments, and registers this fragment with the activity and IMCallbackHub. onDestroy clears
 * only the hub registration, and only if this fragment still holds it. Every event handler checks
 * its page reference for null, because a page may not have been created yet.
 */
package com.velrivex.youyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.IMCallbackHub;
import com.velrivex.youyu.app.im.notice.ChatListener;
import com.velrivex.youyu.app.im.notice.ImListenerHolder;
import com.velrivex.youyu.app.im.notice.NoticeListener;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;
import com.velrivex.youyu.main.NavigationActivity;

/**
 * Message tab of NavigationActivity: private letters, comment/reply notices, follow notices and
 * system notices, one child fragment per page under a TabLayout. It receives the host's unread and
 * user-info events and hands each one to the children.
 */
public class MessageFragment extends MainBaseFragment implements NavigationActivity.UnReadMessageListener,
        NavigationActivity.UserInfoChangeListener, NoticeListener {

    /**
     * These indices must match the order of the titles array, the getItem switch and firstPage;
     * changing one means changing all four.
     */
    private static final int PAGE_LETTER = 0;
    private static final int PAGE_COMMENT = 1;
    private static final int PAGE_ATTENTION = 2;
    private static final int PAGE_NOTIFY = 3;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Set by instantiateItem rather than getItem, and null until that page exists.
     */
    private PrivateLetterFragment letterFragment;
    private CMsgFragment commentFragment;
    private AttentionFragment attentionFragment;
    private NotifyFragment notifyFragment;

    /**
     * @param unReadType the kind of the latest unread event as NavigationActivity keeps it: 1 a
     *                   comment or reply, 2 a notice, 3 a follow, 4 a system notice, 0 none.
     */
    public static MessageFragment newInstance(boolean hasUnReadMessage, boolean hasNotice, boolean hasSystemNotice,
                                              boolean hasOtherNotice, int unReadType) {
        // The values go into arguments so the system restores them when it recreates the fragment;
        // of the five, only unReadType is read in this class.
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putBoolean("hasUnReadMessage", hasUnReadMessage);
        args.putBoolean("hasNotice", hasNotice);
        args.putBoolean("hasSystemNotice", hasSystemNotice);
        args.putBoolean("hasOtherNotice", hasOtherNotice);
        args.putInt("unReadType", unReadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.messageTabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.messageViewPager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Titles are read here rather than in a field initializer, because getString needs the
        // fragment to be attached.
        final String[] titles = {getString(R.string.message_tab_letter), getString(R.string.message_tab_comment),
                getString(R.string.message_tab_attention), getString(R.string.message_tab_notify)};
        // getChildFragmentManager makes the pages children of this fragment, so they are saved and
        // restored along with it.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position past 2 falls through to NotifyFragment, which with a count of 4
                // only ever means position 3.
                switch (position) {
                    case PAGE_LETTER:
                        return PrivateLetterFragment.newInstance();
                    case PAGE_COMMENT:
                        return CMsgFragment.newInstance();
                    case PAGE_ATTENTION:
                        return AttentionFragment.newInstance();
                    default:
                        return NotifyFragment.newInstance();
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Also reached for pages the child FragmentManager restored, so the references
                // stay valid after a recreation.
                Object item = super.instantiateItem(container, position);
                // The instanceof checks, not the position, decide which field is set, so a
                // restored page lands in the right field whatever order the pager asks for pages.
                if (item instanceof PrivateLetterFragment) {
                    letterFragment = (PrivateLetterFragment) item;
                } else if (item instanceof CMsgFragment) {
                    commentFragment = (CMsgFragment) item;
                } else if (item instanceof AttentionFragment) {
                    attentionFragment = (AttentionFragment) item;
                } else if (item instanceof NotifyFragment) {
                    notifyFragment = (NotifyFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // All four pages stay alive, so every event reaches its page.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        // Only on a fresh start: after recreation the ViewPager restores its own current page, and
        // jumping here would override it.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(firstPage());
        }

        // The cast assumes NavigationActivity hosts this fragment; any other host throws
        // ClassCastException here.
        NavigationActivity activity = (NavigationActivity) getActivity();
        if (activity != null) {
            activity.setOnUnReadMessageListener(this);
            activity.setOnUserInfoChangeListener(this);
        }
        // The private letters' unread count shows or hides the main screen's dot on this tab.
        PrivateLetterFragment.setOnHaveNoReadListener(new PrivateLetterFragment.UnreadCountListener() {
            @Override
            public void onUnreadCountChanged(int count) {
                ChatListener listener = ImListenerHolder.getInstance().getChatListener();
                if (listener != null) {
                    // Passes true whenever at least one letter is unread: a count of 3 sends true
                    // and 0 sends false. Nothing happens if no ChatListener is registered.
                    listener.onSendingChanged(count > 0);
                }
            }
        });
        IMCallbackHub.getInstance().setStatusListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer MessageFragment's registration in place if that
        // fragment replaced this one before this one was destroyed.
        if (IMCallbackHub.getInstance().getStatusListener() == this) {
            IMCallbackHub.getInstance().setStatusListener(null);
        }
    }

    /**
     * The page the unread flags point at; the private letters otherwise.
     */
    private int firstPage() {
        // Missing arguments, for example after creation without newInstance, fall back to the
        // letters page.
        Bundle args = getArguments();
        if (args == null) {
            return PAGE_LETTER;
        }
        // Trace: 1 or 2 returns PAGE_COMMENT (1), 3 returns PAGE_ATTENTION (2), 4 returns
        // PAGE_NOTIFY (3), and 0 or any other value returns PAGE_LETTER (0).
        switch (args.getInt("unReadType", 0)) {
            case 1:
            case 2:
                return PAGE_COMMENT;
            case 3:
                return PAGE_ATTENTION;
            case 4:
                return PAGE_NOTIFY;
            default:
                return PAGE_LETTER;
        }
    }

    @Override
    public void onNoticeRead() {
        // Only the system-notice page is refreshed; the other pages are left as they are.
        if (notifyFragment != null) {
            notifyFragment.refresh();
        }
    }

    @Override
    public void onImLoginSuccess() {
        // After an IM login every page that exists reloads: letters through onLoginSuccess,
        // comments and follows through refresh, and system notices through clearAndReload.
        if (letterFragment != null) {
            letterFragment.onLoginSuccess();
        }
        if (commentFragment != null) {
            commentFragment.refresh();
        }
        if (attentionFragment != null) {
            attentionFragment.refresh();
        }
        if (notifyFragment != null) {
            notifyFragment.clearAndReload();
        }
    }

    @Override
    public void onLogout() {
        // On logout the comment and follow pages are reset instead of refreshed, while system
        // notices go through the same clearAndReload as on login.
        if (letterFragment != null) {
            letterFragment.onLogout();
        }
        if (commentFragment != null) {
            commentFragment.reset();
        }
        if (attentionFragment != null) {
            attentionFragment.reset();
        }
        if (notifyFragment != null) {
            notifyFragment.clearAndReload();
        }
    }

    @Override
    public void onRecentDataLoaded() {
        // Only the letters page reacts, and it reloads its list before refreshing its unread
        // count.
        if (letterFragment != null) {
            letterFragment.reloadIfCreated();
            letterFragment.refreshUnreadCount();
        }
    }

    /**
     * A notice just stored by CustomNotificationReceiver goes to the page that lists its type:
     * comments and replies (2, 3, 9), follows (4), the rest (but 1) as system notices.
     */
    @Override
    public void onNoticeReceived(NoticeMessageBean notice) {
        // A null notice is dropped without reaching any page.
        if (notice == null) {
            return;
        }
        String type = notice.getType();
        // The literal comes first in each comparison, so a null type throws nothing: it fails the
        // first two tests, passes the last, and is added to the system-notice page.
        if ("2".equals(type) || "3".equals(type) || "9".equals(type)) {
            if (commentFragment != null) {
                commentFragment.addMessage(notice);
            }
        } else if ("4".equals(type)) {
            if (attentionFragment != null) {
                attentionFragment.addMessage(notice);
            }
        } else if (!"1".equals(type)) {
            if (notifyFragment != null) {
                notifyFragment.addNotice(notice);
            }
        }
    }

    @Override
    public void onUserInfoChanged(String otherId, String otherName, String otherUrl, String otherType, String yXId) {
        // updateConversation keeps the user type in the bean's unread-count field, as
        // ImSessionManager does.
        if (letterFragment != null) {
            // The change is dropped if the letters page has not been created yet; no other page
            // receives profile changes.
            letterFragment.updateConversation(otherId, otherName, otherUrl, otherType, yXId);
        }
    }
}
