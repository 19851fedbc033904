/*
 * Shows the novelties held in NoveltyCache as swipeable pages, starting at the one whose id
 * arrives in the "freshId" extra. The pages are hosted through a LocalActivityManager, which this
 * activity drives with its own create, pause, resume and destroy calls. The "type" extra sets the
 * page type of NoveltyListViewPagerAdapter, while the pager itself is given the BannerAdapter.
 */
package com.velrivex.youyu.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.BannerAdapter;
import com.velrivex.youyu.adapter.NoveltyListViewPagerAdapter;
import com.velrivex.youyu.api.NoveltyCache;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

@Route(path = "/main/NoveltyListActivity")
public class NoveltyListActivity extends MainBaseActivity {
    private ViewPager viewPager;
    private boolean initialized = true;
    private LocalActivityManager activityManager;
    private NoveltyListViewPagerAdapter pagerAdapter;
    private BannerAdapter bannerAdapter;
    private int type = -1;
    private String otherId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fresh_list);

        StatusBarHelper.setStatusBar(this);

        // The second argument puts the manager in single mode, where only one embedded activity is
        // active at a time. dispatchCreate passes the saved state so embedded activities can
        // restore theirs.
        this.activityManager = new LocalActivityManager(this, true);
        this.activityManager.dispatchCreate(savedInstanceState);

        this.viewPager = (ViewPager) this.findViewById(R.id.freshList);
        this.pagerAdapter = new NoveltyListViewPagerAdapter(this, activityManager);

        String freshId = this.getIntent().getStringExtra("freshId");
        type = this.getIntent().getIntExtra("type", -1);

        // A missing "type" gives -1. That value, like any value other than 0, 1 or 2, leads to no
        // setPageType call at all; type 2 also reads "otherId".
        if (type == 0 || type == 1) {
            pagerAdapter.setPageType(0);
        } else if (type == 2) {
            this.pagerAdapter.setPageType(1);
            this.otherId = this.getIntent().getStringExtra("otherId");
        }

        this.bannerAdapter = new BannerAdapter(this, this.viewPager, activityManager);

        List<NoveltyTableBean> list = NoveltyCache.getInstance().getNoveltyList();
        // With an empty or missing cache list, no adapter is set and the pager stays empty.
        if (list != null && list.size() > 0) {
            // start on the page of the requested novelty, or the first one if it is not found
            int currentPosition = 0;
            for (int i = 0; i < list.size(); ++i) {
                // For ids [a, b, c] and freshId "c", the loop stops at 2 and selectPage(2) is
                // called. A null or unknown freshId keeps position 0, where the pager already
                // starts, so no selection is made.
                if (list.get(i).getNoveltyId().equals(freshId)) {
                    currentPosition = i;
                    break;
                }
            }

            this.bannerAdapter.setBeans(list);
            this.viewPager.setAdapter(this.bannerAdapter);
            if (currentPosition > 0) {
                this.bannerAdapter.selectPage(currentPosition);
            }

            this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.activityManager.dispatchPause(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.activityManager.dispatchResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells the manager whether the embedded activities are being finished or only
        // destroyed along with this instance.
        this.activityManager.dispatchDestroy(this.isFinishing());
    }
}
