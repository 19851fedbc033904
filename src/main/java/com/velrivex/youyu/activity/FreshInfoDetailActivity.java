/*
 * Shows one or more posts in a swipeable ViewPager, where each page is one of five reused
 * NewFreshInfoFragment instances pointed at the post id for its position. On a fresh start the id
 * list and starting page come from the launching Intent, and after recreation they come from the
 * Bundle that onSaveInstanceState fills. setPrimaryItem keeps currentFragment on the page the
 * pager treats as primary, and picked names from onActivityResult and comment-count broadcasts go
 * to that fragment. Videos are released on pause and on every page change, and share results are
 * passed back to the Tencent and Weibo SDK helpers.
 */
package com.velrivex.youyu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import cn.hy.CustomVideoPlayer;

import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.FragmentRemovePagerAdapter;
import com.velrivex.youyu.app.loginandregister.ShareHelper;
import com.velrivex.youyu.app.loginandregister.WeiboShareHelper;
import com.velrivex.youyu.CacheManager;
import com.velrivex.youyu.bean.ShareInfoBean;
import com.velrivex.youyu.fragment.NewFreshInfoFragment;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看动态详情页面的Activity
 */
public class FreshInfoDetailActivity extends AppCompatActivity {
    /**
     * The page to show. It is set from the Intent or the saved state, updated in onPageSelected
     * and saved again, so recreation reopens the same page.
     */
    private int currentIndex = 0;
    private ViewPager viewPager;

    private int type;//动态类型 1单条动态 2多条动态
    private String freshId;//当前点击的某条动态id
    /**
     * Set only in setPrimaryItem, so it stays null until the pager has shown a page; every caller
     * checks it first.
     */
    private NewFreshInfoFragment currentFragment;//当前的fragment

    private List<String> freshIds;//动态id列表
    private ShareInfoBean shareInfo;
    private CommentReceiver commentReceiver;//广播

    /**
     * A fixed pool of five instances filled in onCreate; the adapter picks one by position modulo
     * 5.
     */
    private List<NewFreshInfoFragment> fragments;//fragment列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fresh_detail_view);
        // The receiver must exist before registerCommentReceiver runs, because that method skips
        // registration when the field is null.
        commentReceiver = new CommentReceiver();
        registerCommentReceiver();

        StatusBarHelper.setStatusBar(this);

        freshIds = new ArrayList<>();
        // A null Bundle means a fresh start, so values come from the Intent; otherwise the keys
        // written by onSaveInstanceState are read back.
        if (savedInstanceState == null) {
            freshId = getIntent().getStringExtra("freshId");
            type = getIntent().getIntExtra("type", -1);

            // Type 1 wraps the single id in a one-element list, and type 2 takes the whole list
            // plus a starting index. Any other value, including the -1 default, leaves the list
            // empty and the pager with no pages.
            if (1 == type) {
                freshIds.add(freshId);
            } else if (2 == type) {
                freshIds = getIntent().getStringArrayListExtra("freshIds");
                currentIndex = getIntent().getIntExtra("current", 0);
            }
        } else {
            freshId = savedInstanceState.getString("freshId");
            currentIndex = savedInstanceState.getInt("current");
            type = savedInstanceState.getInt("type");
            freshIds = savedInstanceState.getStringArrayList("freshIds");
        }
        // Both list getters return null when the key is absent, so the list is reset to empty
        // before getCount and get use it.
        if (freshIds == null) {
            freshIds = new ArrayList<>();
        }

        fragments = new ArrayList<>();
        // Pages share these instances. For example, positions 2 and 7 both get fragments.get(2),
        // which getFragment re-targets with the id of whichever position asks.
        for (int i = 0;i<5;i++){
            fragments.add(NewFreshInfoFragment.newInstance());
        }

        initView();
        setupPager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", currentIndex);
        outState.putInt("type", type);
        outState.putString("freshId", freshId);
        // Copied into a new ArrayList because putStringArrayList takes an ArrayList while the
        // field is typed as List.
        outState.putStringArrayList("freshIds", new ArrayList<>(freshIds));
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheManager.getInstance().clearCache();
        unregisterCommentReceiver();
        if (viewPager != null) {
            viewPager = null;
        }
        if (currentFragment != null) {
            currentFragment.releaseViews();
            currentFragment = null;
        }
        shareInfo = null;
        if (freshIds != null) {
            freshIds.clear();
            freshIds = null;
        }
        ImageLoader.builder().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 passes the userName extra to setInputText, and 102 passes it to setAtText.
        // Both happen only when resultCode is 1, a primary fragment exists and the name is not a
        // single space.
        if (requestCode == 101) {
            if (resultCode == 1) {
                String message = data.getStringExtra("userName");
                if (currentFragment != null && !" ".equals(message)) {
                    currentFragment.setInputText(message);
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == 1) {
                String message = data.getStringExtra("userName");
                if (currentFragment != null && !" ".equals(message)) {
                    currentFragment.setAtText(message);
                }
            }
        }
        // Every result is also forwarded to the Tencent SDK with the shared ShareHelper listener.
        // Request 10100 with result 10103, 10104 or 11103 is further passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.getInstance().getListener());
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, ShareHelper.getInstance().getListener());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The Weibo share outcome arrives as a new Intent to this activity. Success shows a toast
        // and broadcasts share_success, while cancel and failure only show a toast.
        WeiboShareHelper.getInstance().handleResult(intent, new WbShareCallback() {

            @Override
            public void onWbShareSuccess() {
                ToastUtil.showShort(FreshInfoDetailActivity.this, "分享成功");
                sendBroadcast(new Intent("share_success"));
            }

            @Override
            public void onWbShareCancel() {
                ToastUtil.showShort(FreshInfoDetailActivity.this, "取消分享");
            }
            @Override
            public void onWbShareFail() {
                ToastUtil.showShort(FreshInfoDetailActivity.this, "分享失败");
            }
        });
    }

    /**
     * 查找ViewPager
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.freshViewPager);
    }

    /**
     * 设置viewPager的适配器
     */
    private void setupPager() {
        shareInfo = new ShareInfoBean();
        String userId = PreferenceUtils.getString3(this, "userId");
        shareInfo.setUserId(userId);
        shareInfo.setContentType("2");
        shareInfo.setUserType("");
        viewPager.setAdapter(new FragmentRemovePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // Position 7 gives index 7 % 5 = 2, so fragments.get(2) receives freshIds.get(7)
                // and reloads through initData before it is returned.
                String dynamicId = freshIds.get(position);
                int index = position%5;
                NewFreshInfoFragment fragment = fragments.get(index);
                fragment.setFreshId(dynamicId);
                fragment.initData();
                return fragment;
            }

            @Override
            public int getCount() {
                return freshIds.size();
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Tracking the primary page here lets activity results and comment broadcasts
                // reach the visible fragment.
                if (object != null && object instanceof NewFreshInfoFragment) {
                    currentFragment = (NewFreshInfoFragment) object;
                }
                super.setPrimaryItem(container, position, object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentIndex in step lets onSaveInstanceState restore this page, and
                // releasing videos stops playback from the page just left.
                currentIndex = position;
                CustomVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after the adapter is attached, so the starting index from the Intent or saved state
        // can be applied.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * 移除当前的activity
     */
    public void exitActivity() {
        ActivityStack.getInstance().removeActivity(this);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // finish runs only when backPress returns false; a true result leaves the activity open.
        if (!CustomVideoPlayer.backPress()){
            finish();
        }
    }


    //----------------------------广播-------------------------------------------------
    private void registerCommentReceiver() {
        if (commentReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("DELETE_COMMENT_SUCCESS");
            filter.addAction("SEND_COMMENT");
            // Registered with AppUtil.BROADCAST_PERMISSION, so only senders holding that
            // permission reach this receiver.
            registerReceiver(commentReceiver, filter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    private void unregisterCommentReceiver() {
        if (commentReceiver != null) {
            unregisterReceiver(commentReceiver);
            // Nulling the field makes a second call do nothing, instead of unregistering a
            // receiver that is no longer registered, which throws.
            commentReceiver = null;
        }
    }

    private class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A sent comment calls onCommentCountChanged with "1" and a deleted one with "2", both
            // using the freshId extra. Broadcasts that arrive before any page is primary are
            // dropped.
            if ("SEND_COMMENT".equals(action)) {
                String freshId = intent.getStringExtra("freshId");
                if (currentFragment != null) {
                    currentFragment.onCommentCountChanged(freshId, "1");
                }
            } else if ("DELETE_COMMENT_SUCCESS".equals(action)) {
                String userId = intent.getStringExtra("freshId");
                if (currentFragment != null) {
                    currentFragment.onCommentCountChanged(userId, "2");
                }
            }
        }
    }
}
