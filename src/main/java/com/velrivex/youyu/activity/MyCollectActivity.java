/*
 * Shows the user's collections on three tabs, each a fragment in a ViewPager, and keeps those
 * fragments up to date from broadcasts about collect and uncollect changes. onCreate creates and
 * registers the receiver, finds the views, then builds the pager. The adapter stores each fragment
 * it creates or restores in a field, and the receiver forwards each broadcast's extra to the
 * fragment for that action. A broadcast for a page whose fragment does not exist yet is dropped.
 * onDestroy drops the view references and unregisters the receiver.
 */
package com.velrivex.youyu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.fragment.CollectSpecialFragment;
import com.velrivex.youyu.fragment.CollectSuperTimeFragment;
import com.velrivex.youyu.fragment.CollectTrackFragment;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.lib.view.StatusBarHelper;

/**
 * Registers the activity with ARouter under this path, which a navigation call must use to open
 * it.
 */
@Route(path = "/main/MyCollectActivity")
public class MyCollectActivity extends MainBaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyToolbar toolbar;
    /**
     * Indexed by pager position: getPageTitle returns titles[position] for positions 0 to 2, so
     * the order here must match the fragment order in getItem.
     */
    private String[] titles = {"内容", "好去处", "文章"};
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        StatusBarHelper.setStatusBar(this);
        // The receiver must exist before registerCollectReceiver runs, because that method does
        // nothing while the field is null. Registering before the pager exists causes no trouble:
        // broadcasts are delivered on the main thread, so none can arrive before onCreate returns,
        // and the receiver checks each fragment field for null.
        receiver = new CollectReceiver();
        registerCollectReceiver();

        initViews();
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
        // Pairs with the registration in onCreate; without it the system would keep delivering to,
        // and holding, the receiver of a destroyed activity.
        if (this.receiver != null)
            this.unregisterReceiver(this.receiver);
    }

    private void releaseViews() {
        if (null != this.toolbar) this.toolbar = null;
        if (null != this.tabLayout) this.tabLayout = null;
        if (null != this.viewPager) this.viewPager = null;
        if (null != this.titles) this.titles = null;
        System.gc();
    }


    private void initViews() {
        this.toolbar = (MyToolbar)this.findViewById(R.id.toolbar);
        this.tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        this.viewPager = (ViewPager) this.findViewById(R.id.vpCollect);

        this.toolbar.setupToolbar(this, "我的收藏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the first tab is added as selected. setupWithViewPager later removes these tabs and
        // rebuilds them from getPageTitle, so the text shown comes from the adapter.
        this.tabLayout.addTab(this.tabLayout.newTab().setText(this.titles[0]), true);
        this.tabLayout.addTab(this.tabLayout.newTab().setText(this.titles[1]));
        this.tabLayout.addTab(this.tabLayout.newTab().setText(this.titles[2]));

    }

    private void initViewPager() {
        // With three pages, a limit of 2 keeps every page within reach of the current one: from
        // page 0, pages 1 and 2 are both within two steps. All three fragments are therefore
        // created and kept, and the receiver can reach each of them.
        this.viewPager.setOffscreenPageLimit(2);

        // FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem
        // only when none exists yet for a position.
        this.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions other than 0, 1 and 2 return null; getCount keeps the pager within
                // that range.
                MainBaseFragment fragment = null;

                if (position == 0) {
                    superTimeFragment = CollectSuperTimeFragment.newInstance();
                    fragment = superTimeFragment;
                } else if (1 == position) {
                    trackFragment = CollectTrackFragment.newInstance();
                    fragment = trackFragment;
                } else if (2 == position) {
                    specialFragment = CollectSpecialFragment.newInstance();
                    fragment = specialFragment;
                }

                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After the activity is recreated, the fragment manager already holds the
                // fragments, so super returns them without calling getItem. Matching on type here
                // refills the fields that getItem would otherwise have set.
                Object item = super.instantiateItem(container, position);
                if (item instanceof CollectSuperTimeFragment) {
                    superTimeFragment = (CollectSuperTimeFragment) item;
                } else if (item instanceof CollectTrackFragment) {
                    trackFragment = (CollectTrackFragment) item;
                } else if (item instanceof CollectSpecialFragment) {
                    specialFragment = (CollectSpecialFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

        });

        this.tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * These are set when the adapter instantiates or restores a fragment, so each may be null until
     * its page is created. That is why every receiver branch checks them first.
     */
    private CollectSuperTimeFragment superTimeFragment;
    private CollectTrackFragment trackFragment;
    private CollectSpecialFragment specialFragment;

    /**
     * Registered without a Handler, so onReceive runs on the main thread, the same thread on which
     * the adapter assigns the fragment fields.
     */
    private class CollectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action reads its own extra. Removals and deletions pass "collectionId", the
            // track and super-time adds pass a parcelable "bean", and NoveltyFlagChanged passes
            // "freshId". ADD_SPECIAL_COLLECT carries none and reloads the special fragment
            // instead. Actions matching no branch are ignored, and a missing extra reaches the
            // fragment as null.
            String action = intent.getAction();
            if ("REMOVE_SUPER_TIME_COLLECT".equals(action)) {
                String collectionId = intent.getStringExtra("collectionId");
                if (MyCollectActivity.this.superTimeFragment != null)
                    superTimeFragment.removeItem(collectionId);
            } else if ("REMOVE_TRACK_COLLECT".equals(action)) {
                String collectionId = intent.getStringExtra("collectionId");
                if (MyCollectActivity.this.trackFragment != null)
                    trackFragment.removeTrack(collectionId);
            } else if ("REMOVE_SPECIAL_COLLECT".equals(action)) {
                String collectionId = intent.getStringExtra("collectionId");
                if (MyCollectActivity.this.specialFragment != null)
                    specialFragment.removeItem(collectionId);
            } else if ("ADD_SPECIAL_COLLECT".equals(action)) {
                if (MyCollectActivity.this.specialFragment != null)
                    specialFragment.refresh();
            } else if ("ADD_TRACK_COLLECT".equals(action)) {
                TrackBean track = intent.getParcelableExtra("bean");
                if (MyCollectActivity.this.trackFragment != null)
                    trackFragment.addTrack(track);
            } else if ("ADD_SUPER_TIME_COLLECT".equals(action)) {
                NoveltyTableBean bean = intent.getParcelableExtra("bean");
                if (MyCollectActivity.this.superTimeFragment != null)
                    superTimeFragment.addItem(bean);
            } else if ("INTENT_SUPER_TIME_IS_DELETE".equals(action)) {
                // The *_IS_DELETE actions call the fragments' remove-and-cancel methods rather
                // than the plain removals used by the REMOVE_ actions.
                String collectionId = intent.getStringExtra("collectionId");
                if (MyCollectActivity.this.superTimeFragment != null)
                    superTimeFragment.removeAndCancel(collectionId);
            } else if ("INTENT_TRACK_IS_DELETE".equals(action)) {
                String collectionId = intent.getStringExtra("collectionId");
                if (MyCollectActivity.this.trackFragment != null)
                    trackFragment.removeTrackAndUncollect(collectionId);
            } else if ("INTENT_SPECIAL_IS_DELETE".equals(action)) {
                String collectionId = intent.getStringExtra("collectionId");
                if (MyCollectActivity.this.specialFragment != null)
                    specialFragment.removeAndCancel(collectionId);
            } else if ("NoveltyFlagChanged".equals(action)) {
                String freshId = intent.getStringExtra("freshId");
                if (MyCollectActivity.this.superTimeFragment != null)
                    superTimeFragment.incrementFabulous(freshId);
            }
        }
    }

    /**
     * The actions added here must stay the same as the branches in onReceive. An action only in
     * onReceive is never delivered, and one only here is received and ignored.
     */
    private void registerCollectReceiver() {
        if (this.receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("REMOVE_SUPER_TIME_COLLECT");
            filter.addAction("REMOVE_TRACK_COLLECT");
            filter.addAction("REMOVE_SPECIAL_COLLECT");
            filter.addAction("ADD_SPECIAL_COLLECT");
            filter.addAction("ADD_TRACK_COLLECT");
            filter.addAction("ADD_SUPER_TIME_COLLECT");
            filter.addAction("INTENT_SUPER_TIME_IS_DELETE");
            filter.addAction("INTENT_TRACK_IS_DELETE");
            filter.addAction("INTENT_SPECIAL_IS_DELETE");
            filter.addAction("NoveltyFlagChanged");
            // From API 33 the receiver is registered as not exported, so only broadcasts sent from
            // within this app reach it. Older versions require the app's own broadcast permission.
            if (Build.VERSION.SDK_INT >= 33) {
                this.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(this.receiver, filter, AppUtil.BROADCAST_PERMISSION, null);
            }
        }
    }

}
