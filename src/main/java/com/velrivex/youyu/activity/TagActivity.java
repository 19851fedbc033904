/*
 * Shows one topic as a two-page screen: the topic text comes from saved state or the intent and
 * becomes the toolbar title and header, and a ViewPager holds a hot list at page 0 and a new list
 * at page 1, both given that text. onCreate must run initViews before initToolbar and
 * initListeners, because those two use the views and fragments initViews looks up. Tab taps and
 * page swipes both recolor the two tab labels and show or hide titleLayout from hotShowTitle or
 * newShowTitle. A receiver registered in onCreate and unregistered in onDestroy forwards like and
 * comment count changes, keyed by item id, to both fragments, and both fragments' count callbacks
 * write into the same count label.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.fragment.HotTagFragment;
import com.velrivex.youyu.fragment.NewTagFragment;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.loadview.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情页面
 */
@Route(path = "/main/TagActivity")
public class TagActivity extends MainBaseActivity implements View.OnClickListener {

    private ActionReceiver actionReceiver;                                                          //广播接收
    private LoadingView loadView;                                                                   //加载动画
    private LinearLayout loadLayout;                                                                //加载动画区域
    private Toolbar toolbar;                                                                        //顶部标题栏
    private TextView contentText;                                                                   //话题内容
    private TextView numText;                                                                       //超赞时刻条数
    private TextView hotText;                                                                       //最热
    private TextView newText;                                                                       //最新
    private RelativeLayout titleLayout;                                                             //标题区域
    private ViewPager viewPager;                                                                    //显示区域
    /**
     * Holds the hot fragment at index 0 and the new fragment at index 1; the pager adapter and the
     * page-change listener both depend on this order.
     */
    private List<MainBaseFragment> fragments;                                                       //数据源
    private FragmentStatePagerAdapter pagerAdapter;                                                 //适配器
    private HotTagFragment hotFragment;                                                             //热门
    private NewTagFragment newFragment;                                                             //最新
    private String content;                                                                         //话题内容
    /**
     * Read whenever page 0 becomes current, by swipe or tab tap, to choose between VISIBLE and
     * GONE for titleLayout; no method in this class assigns it after initialization.
     */
    private boolean hotShowTitle = true;                                                            //热门是否可显示标题
    private boolean newShowTitle = true;                                                            //最新是否可显示标题

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity reads the topic from the bundle written by onSaveInstanceState, so
        // it no longer needs the intent extra.
        if (null != savedInstanceState) {
            content = savedInstanceState.getString("content");
        } else {
            content = getIntent().getStringExtra("content");
        }
        // Must come before initViews, whose findViewById lookups need this layout inflated.
        setContentView(R.layout.activity_tag);
        StatusBarHelper.setStatusBar(this);
        // Created before registerReceivers, which skips registration while the field is null.
        actionReceiver = new ActionReceiver();
        registerReceivers();
        initViews();
        initToolbar();
        initListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "content" key that onCreate reads on recreation.
        outState.putString("content", content);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        contentText = findViewById(R.id.tagContent);                                                //话题内容
        numText = findViewById(R.id.tagNum);                                                        //超赞时刻条数
        viewPager = findViewById(R.id.showViewPager);                                               //显示区域
        hotText = findViewById(R.id.textHot);                                                       //最热
        newText = findViewById(R.id.textNew);                                                       //最新
        loadLayout = findViewById(R.id.loadLl);                                                     //加载动画区域
        loadView = findViewById(R.id.loadView);                                                     //加载动画
        titleLayout = findViewById(R.id.showTitleMs);                                               //标题区域

        fragments = new ArrayList<>();
        // After recreation the fragment manager may already hold a HotTagFragment; that instance
        // is reused, otherwise a new one is made, and either way it receives the current topic
        // text.
        hotFragment = findRestoredFragment(HotTagFragment.class);
        if (null == hotFragment) {
            hotFragment = HotTagFragment.newInstance();
        }
        hotFragment.setContent(content);
        fragments.add(hotFragment);
        // Both fragments write into this one label, so it shows the count from whichever fragment
        // reported last; a count of 12 becomes "共有12条超赞时刻".
        hotFragment.setFreshNumListener(new HotTagFragment.OnFreshNumListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFreshNumChanged(int num) {
                // numText is set to null in releaseResources, so a count reported after onDestroy
                // is ignored instead of throwing.
                if (null != numText) {
                    numText.setText("共有" + String.valueOf(num) + "条超赞时刻");
                }
            }
        });

        newFragment = findRestoredFragment(NewTagFragment.class);
        if (null == newFragment) {
            newFragment = NewTagFragment.newInstance();
        }
        // The new list is given the same topic text, through setTagId rather than setContent.
        newFragment.setTagId(content);
        fragments.add(newFragment);
        newFragment.setFreshNumListener(new NewTagFragment.FreshNumListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFreshNumChanged(int num) {
                if (null != numText) {
                    numText.setText("共有" + String.valueOf(num) + "条超赞时刻");
                }
            }
        });
    }

    /**
     * 查找恢复的碎片
     */
    private <T extends Fragment> T findRestoredFragment(Class<T> type) {
        // Returns the first fragment in the manager that is an instance of type; it returns null
        // when the list is null, empty or has no match, and when several match the earliest one
        // wins.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (null != list) {
            for (Fragment f : list) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
            }
        }
        return null;
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        // The loading overlay is shown here and hidden only when the hot fragment signals the end
        // of its data in initListeners.
        loadLayout.setVisibility(View.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(content);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().removeActivity(TagActivity.this);
                finish();
            }
        });

        contentText.setText(content);
        FragmentManager fm = getSupportFragmentManager();
        // The adapter only hands out the fragments prepared in initViews by position, so getCount
        // is 2 once initViews has run.
        pagerAdapter = new FragmentStatePagerAdapter(fm) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return fragments.get(arg0);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Position 0 is the hot page and 1 the new page, matching the fragments list; the
                // selected tab label gets #ff3d55 and the other #343434.
                if (arg0 == 0) {
                    if (null != hotText) {
                        hotText.setTextColor(Color.parseColor("#ff3d55"));
                    }
                    if (null != newText) {
                        newText.setTextColor(Color.parseColor("#343434"));
                    }
                    if (hotShowTitle) {
                        titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleLayout.setVisibility(View.GONE);
                    }
                } else if (arg0 == 1) {
                    if (null != hotText) {
                        hotText.setTextColor(Color.parseColor("#343434"));
                    }
                    if (null != newText) {
                        newText.setTextColor(Color.parseColor("#ff3d55"));
                    }
                    if (newShowTitle) {
                        titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 初始化事件
     */
    private void initListeners() {
        // Both tab labels are routed to this activity's onClick.
        hotText.setOnClickListener(TagActivity.this);
        newText.setOnClickListener(TagActivity.this);

        // Only the hot fragment's data-end signal hides the loading overlay; the new fragment has
        // no such callback here.
        hotFragment.setOnGetDataEndListener(new HotTagFragment.OnGetDataEndListener() {
            @Override
            public void onDataEnd() {
                loadLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                ActivityStack.getInstance().removeActivity(TagActivity.this);
                finish();
                break;
            case R.id.textHot:
                // Colors and title visibility are set here as well as in onPageSelected, because
                // setCurrentItem on the page that is already current does not call onPageSelected.
                hotText.setTextColor(Color.parseColor("#ff3d55"));
                newText.setTextColor(Color.parseColor("#343434"));
                viewPager.setCurrentItem(0);
                if (hotShowTitle) {
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.textNew:
                hotText.setTextColor(Color.parseColor("#343434"));
                newText.setTextColor(Color.parseColor("#ff3d55"));
                viewPager.setCurrentItem(1);
                if (newShowTitle) {
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before releaseResources means onReceive, whose login branch calls both
        // fragments without null checks, cannot run after those fields are cleared.
        unregisterReceivers();
        releaseResources();
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        loadLayout = null;
        contentText = null;
        numText = null;
        hotText = null;
        newText = null;
        titleLayout = null;
        fragments = null;
        toolbar = null;
        if (null != viewPager) {
            viewPager = null;
        }
        if (null != pagerAdapter) {
            pagerAdapter = null;
        }
        if (null != hotFragment) {
            // Clearing the callbacks stops the fragments from holding the anonymous listeners, and
            // through them this activity, after it is destroyed.
            hotFragment.setFreshNumListener(null);
            hotFragment.setOnGetDataEndListener(null);
            hotFragment = null;
        }
        if (null != newFragment) {
            newFragment.setFreshNumListener(null);
            newFragment.release();
            newFragment = null;
        }
        fragments = null;
        if (null != loadView) {
            loadView.release();
            loadView = null;
        }
        // System.gc only asks the runtime for a collection; it does not force one.
        System.gc();
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // Registers for five actions with AppUtil.BROADCAST_PERMISSION as the broadcaster
        // permission, so only senders holding that permission reach this receiver.
        if (null != actionReceiver) {
            IntentFilter mainFilter = new IntentFilter();
            mainFilter.addAction("NoveltyFlagChanged");
            mainFilter.addAction("SEND_COMMENT");
            mainFilter.addAction("DELETE_COMMENT_SUCCESS");
            mainFilter.addAction("NUM_CHANGED");
            mainFilter.addAction("login_To_Main");
            registerReceiver(actionReceiver, mainFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 取消注册广播
     */
    private void unregisterReceivers() {
        if (null != actionReceiver) {
            // Setting the field to null afterwards makes a second call a no-op, avoiding the
            // IllegalArgumentException thrown when unregistering a receiver twice.
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    /**
     * 广播接收器
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After a successful login both lists reload their data.
            if ("login_To_Main".equals(action)) {                                                   //登陆成功返回
                hotFragment.loadData();
                newFragment.loadData();
            } else if ("NoveltyFlagChanged".equals(action)) {                                       //赞量改变
                // Every count broadcast carries the item id in "freshId"; a missing or empty id
                // drops the broadcast, and the same id goes to both fragments through their
                // differently named methods.
                String flag = intent.getStringExtra("freshId");
                if (null != flag && flag.length() > 0) {
                    if (null != hotFragment) {
                        hotFragment.incrementFabulousNum(flag);
                    }
                    if (null != newFragment) {
                        newFragment.increaseFabulousNum(flag);
                    }
                }
            } else if ("SEND_COMMENT".equals(action)) {                                             //发表评论
                String flag = intent.getStringExtra("freshId");
                if (null != flag && flag.length() > 0) {
                    if (null != hotFragment) {
                        hotFragment.incrementCommentNum(flag);
                    }
                    if (null != newFragment) {
                        newFragment.increaseCommentNum(flag);
                    }
                }
            } else if ("DELETE_COMMENT_SUCCESS".equals(action)) {                                   //删除评论
                String flag = intent.getStringExtra("freshId");
                if (null != flag && flag.length() > 0) {
                    if (null != hotFragment) {
                        hotFragment.decrementCommentNum(flag);
                    }
                    if (null != newFragment) {
                        newFragment.decreaseCommentNum(flag);
                    }
                }
            } else if ("NUM_CHANGED".equals(action)) {                                              //数量改变
                String flag = intent.getStringExtra("freshId");
                // Both counts arrive as strings and may be null; they are passed to the fragments
                // unchanged.
                String loveNum = intent.getStringExtra("loveNum");
                String commentNum = intent.getStringExtra("commentNum");
                if (null != flag && flag.length() > 0) {
                    if (null != hotFragment) {
                        hotFragment.updateNoveltyCounts(flag, loveNum, commentNum);
                    }
                    if (null != newFragment) {
                        newFragment.updateNoveltyCounts(flag, loveNum, commentNum);
                    }
                }
            }
        }
    }

}
