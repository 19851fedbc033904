/*
 * Builds the home screen: a swipeable pager of feed pages with matching tabs, a city label, a
 * search entry and a tip banner. Once the activity exists, category titles are fetched off the
 * main thread and appended to a list that starts with one placeholder entry, and the pager and
 * tabs are built from that list. The pager adapter records which child page is current and keeps
 * the latest instance of each page type. Listeners registered on the host activity forward like,
 * comment, reload, login and network events to those cached pages. The title list is saved with
 * the instance state so a restored fragment can rebuild its tabs without fetching again.
 */
package com.velrivex.youyu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.CitySelectActivity;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.CommentTitleBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.TopAssistTextView;
import com.velrivex.youyu.main.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by a NavigationActivity: the context is cast to it to register event listeners
 * and to launch the search screen.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends MainBaseFragment {

    /**
     * Host activity, taken from getContext() the first time it is needed; listeners are registered
     * on it and search navigates from it.
     */
    private NavigationActivity mActivity;

    //公用UI
    private RelativeLayout searchLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index 0 is a placeholder entry with title "0" that backs the 推荐 page, and fetched categories
     * follow from index 1, each becoming its own page. A size above 2 is what the code reads as
     * titles already being loaded.
     */
    private ArrayList<CommentTitleBean> titleList;
    /**
     * Page the pager last reported as primary; refreshCurrentPage chooses what to refresh from its
     * runtime type.
     */
    private MainBaseFragment currentTab;
    private TextView addressText;
    private LinearLayout addressLayout;
    private TopAssistTextView tipTextView;
    /**
     * Subscription for the title fetch, disposed in onDestroyView so a late result cannot add tabs
     * to views that are gone.
     */
    private Disposable titleDisposable;

    //公用监听
    private SuperCircleFragment superCircleFragment;
    /**
     * Together with the fields beside it, this holds the most recent page of its type that
     * setPrimaryItem saw. It stays set after the user swipes away, and when there are several
     * category pages only the last one shown receives forwarded events.
     */
    private SelectedTitleItemFragment selectedTitleItemFragment;
    private SelectedTitleItemRecyclerFragment selectedTitleItemRecyclerFragment;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; findViews keeps the child views in fields that later setup
        // steps and the public setters use.
        View view = inflater.inflate(R.layout.fragment_home, null);
        findViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onActivityCreated can restore it; when the saved list already holds fetched
        // titles, the fetch is skipped and the tabs are built at once.
        outState.putParcelableArrayList("titleList", titleList);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending title fetch before the views go away, so its callback cannot call
        // setupTabs on released views.
        if (titleDisposable != null) {
            titleDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored list is used as is; a fresh start begins with only the placeholder, so its
        // size is 1 and loadTitles will fetch.
        if (savedInstanceState != null) {
            titleList = savedInstanceState.getParcelableArrayList("titleList");
        }else{
            titleList = new ArrayList<>();
            CommentTitleBean topTitle = new CommentTitleBean();
            topTitle.setTitle("0");
            titleList.add(0, topTitle);
        }
        if (mActivity == null) {
            // Throws ClassCastException if the host is not a NavigationActivity.
            mActivity = ((NavigationActivity) getContext());
        }
        Log.e("2","2");
        // loadTitles only fetches while the list has 2 or fewer entries, and in that case its
        // callback builds the tabs. For a restored list of 3 or more it does nothing, and the
        // check below builds the tabs here instead.
        loadTitles();
        if (titleList != null && titleList.size() > 2) {
            setupTabs();
        }
        // Also registers the activity listeners, so event forwarding starts before any page has
        // become primary; early events simply find null page fields.
        setupSearchClick();
    }

    private void findViews(View view) {
        if (view != null) {
            tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
            tipTextView = (TopAssistTextView) view.findViewById(R.id.tv_tip_assist);
            viewPager = (ViewPager) view.findViewById(R.id.showHomeViewPager);
            searchLayout = (RelativeLayout) view.findViewById(R.id.mainSearchRL);
            addressText= (TextView) view.findViewById(R.id.showAddressTv);
            addressLayout= (LinearLayout) view.findViewById(R.id.addressLl);
        }
    }

    /**
     * This and the two setters below ignore calls made before onCreateView has found the tip view.
     */
    public void setTip(String str) {
        if (tipTextView != null) {
            tipTextView.showTemporarily(str);
        }
    }

    public void setAssistText(String assistText) {
        if (tipTextView != null) {
            tipTextView.showText(assistText);
        }
    }

    public void setAssistNotice(String noticeText) {
        if (tipTextView != null) {
            tipTextView.showTextIfVisible(noticeText);
        }
    }

    /**
     * Builds a leading 关注 page plus one page per list entry. For example, a list of placeholder, A
     * and B gives a count of 4: page 0 is SuperCircleFragment, page 1 is SelectedTitleItemFragment
     * with the placeholder, and pages 2 and 3 are SelectedTitleItemRecyclerFragment with A and B.
     */
    private void setupTabs() {
        // These tabs do not last, because setupWithViewPager below clears the tab strip and
        // repopulates it with one tab per adapter page.
        tabLayout.addTab(tabLayout.newTab(), 0);
        if(titleList != null && titleList.size()>0) {
            for (int i = 0; i < titleList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab(), i + 1);
            }
        }else {
            tabLayout.addTab(tabLayout.newTab(),1);
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A page n with n of 2 or more uses titleList.get(n - 1), so list index 0 is
                // reached only through page 1.
                return position == 0 ? SuperCircleFragment.newInstance() :1 == position ? SelectedTitleItemFragment.newInstance(titleList.get(0)) : SelectedTitleItemRecyclerFragment.newInstance(titleList.get(position - 1));
            }
            @Override
            public int getCount() {
                // One extra page for 关注 at position 0, so the list must be non-null here; a list
                // of size 1 still yields 关注 and 推荐.
                return titleList.size() + 1;
            }
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Runs as the visible page settles. It records the page in currentTab and in the
                // matching cached field so that forwarded events and refreshCurrentPage reach it;
                // a null object skips even the super call.
                if (object != null) {
                    currentTab = ((MainBaseFragment) object);
                    if (object instanceof SelectedTitleItemFragment) {
                        selectedTitleItemFragment = (SelectedTitleItemFragment) object;
                    } else if (object instanceof SelectedTitleItemRecyclerFragment) {
                        selectedTitleItemRecyclerFragment = (SelectedTitleItemRecyclerFragment) object;
                    } else if (object instanceof SuperCircleFragment) {
                        superCircleFragment = (SuperCircleFragment) object;
                    }
                    super.setPrimaryItem(container, position, object);
                }
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Releases the recommendation page's views when the adapter destroys it; the
                // cached field may still point to that instance.
                super.destroyItem(container, position, object);
                if (object != null) {
                    if (object instanceof SelectedTitleItemFragment) {
                        ((SelectedTitleItemFragment) object).releaseViews();
                    }
                }
            }
        });
        // Opens on 推荐 rather than 关注, and the loop below highlights index 1 to match.
        viewPager.setCurrentItem(1);
        if (tabLayout != null && viewPager != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // Each tab gets the item_comment_title layout so the listener below can toggle
                    // selected state and bold text on its tvTitle.
                    tab.setCustomView(R.layout.item_comment_title);
                    if (tab.getCustomView() != null) {
                        TextView title = (TextView) tab.getCustomView().findViewById(R.id.tvTitle);
                        if (0 == i) {
                            title.setText("关注");
                        } else if (1 == i) {
                            title.setText("推荐");
                            title.setSelected(true);
                            title.getPaint().setFakeBoldText(true);
                        } else {
                            // The tab index is shifted by one against the list, the same offset
                            // getItem uses, so tab 2 shows titleList.get(1).
                            title.setText(titleList.get(i - 1).getTitle());
                        }
                    }
                }
            }
        }
        // Only the bold flag is reset on unselect; this listener never clears the selected flag it
        // sets.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null && tab.getCustomView().findViewById(R.id.tvTitle) != null) {
                    TextView title = (TextView) tab.getCustomView().findViewById(R.id.tvTitle);
                    title.setSelected(true);
                    title.getPaint().setFakeBoldText(true);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null && tab.getCustomView().findViewById(R.id.tvTitle) != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tvTitle)).getPaint().setFakeBoldText(false);
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //设置地址显示
        String city=PreferenceUtils.getString2(getContext(),"selected_city","宁波");
        // The city comes from the selected_city preference and falls back to 宁波 when unset.
        // CitySelectActivity is opened to change it, and setAddressText updates the label.
        addressText.setText(city);
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CitySelectActivity.class));
            }
        });
    }

    private void setupSearchClick() {
        if (searchLayout != null) {
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the search screen by ARouter path with a bottom-in enter animation,
                    // navigating from the host activity.
                    ARouter.getInstance().build("/main/MainSearchActivity").withTransition(R.anim.bottom_in, R.anim.animo_no).navigation(mActivity);
                }
            });
        }
        registerNavigationListeners();
    }

    /**
     * Public so the network listener can retry. The size check means nothing is fetched once 3 or
     * more titles are present. The fetch runs on the io scheduler and the result is delivered on
     * the main thread.
     */
    public void loadTitles() {
        if (titleList != null && titleList.size() <= 2) {
            titleDisposable = Flowable.create(new FlowableOnSubscribe<List<CommentTitleBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<CommentTitleBean>> e) throws Exception {
                    // Any exception thrown by the fetch reaches the error consumer rather than the
                    // caller.
                    e.onNext(NoveltyManager.fetchClassificationTitles());
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CommentTitleBean>>() {
                @Override
                public void accept(List<CommentTitleBean> list) throws Exception {
                    // Checked again on arrival because another loadTitles call may already have
                    // filled the list while this fetch was running.
                    if (titleList.size() < 3) {
                        titleList.addAll(list);
                        // Runs even for an empty result, which leaves 关注 and 推荐 only; the list
                        // then stays at size 1, so a later loadTitles call fetches again.
                        setupTabs();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A failure is only printed; the tabs stay unbuilt until a later loadTitles
                    // call, such as one from onNetworkAvailable, succeeds.
                    throwable.printStackTrace();
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                }
            });
        }
    }

    /**
     * Each callback forwards to whichever cached pages are non-null, so a page type that has never
     * been primary misses the event.
     */
    private void registerNavigationListeners() {
        if (mActivity == null) {
            mActivity = ((NavigationActivity) getContext());
        }
        mActivity.setOnSaveFreshListener(new NavigationActivity.FreshSaveListener() {
            @Override
            public void onNoveltyAdded(NoveltyTableBean noveltyTableBean) {
                if (superCircleFragment != null) {
                    superCircleFragment.addNovelty(noveltyTableBean);
                }
            }
            @Override
            public void onLiked(String dynamicId) {
                if (superCircleFragment != null) {
                    // The second argument is 1 here and 0 in onCommented, so one method handles
                    // both counters on these two page types.
                    superCircleFragment.incrementCount(dynamicId, 1);
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.increaseCount(dynamicId, 1);
                }
                if (selectedTitleItemRecyclerFragment != null) {
                    selectedTitleItemRecyclerFragment.likeItem(dynamicId);
                }
            }
            @Override
            public void onReload() {
                if (superCircleFragment != null) {
                    superCircleFragment.reloadData();
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.reloadData();
                }
                if (selectedTitleItemRecyclerFragment != null) {
                    selectedTitleItemRecyclerFragment.reload();
                }
            }
            @Override
            public void onUserInfoUpdated(String userId) {
                if (superCircleFragment != null) {
                    superCircleFragment.updateUserInfo(userId);
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.updateUserInfo(userId);
                }
                if (selectedTitleItemRecyclerFragment != null) {
                    selectedTitleItemRecyclerFragment.updateUserInfo(userId);
                }
            }
            // The recycler page type gets no comment count updates, neither here nor in
            // onCommentRemoved.
            @Override
            public void onCommented(String dynamicId) {
                if (superCircleFragment != null) {
                    superCircleFragment.incrementCount(dynamicId, 0);
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.increaseCount(dynamicId, 0);
                }
            }
            @Override
            public void onNoveltyRemoved(String dynamicId) {
                if (superCircleFragment != null) {
                    superCircleFragment.removeNovelty(dynamicId);
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.removeNovelty(dynamicId);
                }
                if (selectedTitleItemRecyclerFragment != null) {
                    selectedTitleItemRecyclerFragment.removeItem(dynamicId);
                }
            }
            @Override
            public void onCommentRemoved(String dynamicId) {
                if (superCircleFragment != null) {
                    superCircleFragment.decrementComment(dynamicId);
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.decreaseCommentCount(dynamicId);
                }
            }
            @Override
            public void onLoginStateChanged() {
                if (superCircleFragment != null) {
                    // Each page reacts in its own way: the follow page shows its not-logged-in
                    // state while the other two start a refresh.
                    superCircleFragment.showNotLoggedIn();
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.pullToRefresh();
                }
                if (selectedTitleItemRecyclerFragment != null) {
                    selectedTitleItemRecyclerFragment.retryRefresh();
                }
            }
            @Override
            public void onRemarkUpdated(String tagId, String content) {
                if (superCircleFragment != null) {
                    superCircleFragment.updateRemark(tagId, content);
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.updateRemarkName(tagId, content);
                }
                if (selectedTitleItemRecyclerFragment != null) {
                    selectedTitleItemRecyclerFragment.updateRemarkName(tagId, content);
                }
            }
            @Override
            public void onSendResult(String dynamicId, String errorMsg, String order, boolean fromAuto, int isVideo) {
                if (superCircleFragment != null) {
                    superCircleFragment.updateSendResult(dynamicId, errorMsg, order, fromAuto, isVideo);
                }
            }
            @Override
            public void onCountsUpdated(String noveltyId, String session, String noveltyType) {
                if (superCircleFragment != null) {
                    superCircleFragment.updateCounts(noveltyId, session, noveltyType);
                }
                if (selectedTitleItemFragment != null) {
                    selectedTitleItemFragment.updateNoveltyCounts(noveltyId, session, noveltyType);
                }
                if (selectedTitleItemRecyclerFragment != null) {
                    selectedTitleItemRecyclerFragment.setFabulousNum(noveltyId, session);
                }
            }
            @Override
            public void onSessionEvent(int sessionDealType, String behaviorMsg, String followerNum) {
                if (superCircleFragment != null) {
                    superCircleFragment.handleEvent(sessionDealType, behaviorMsg, followerNum);
                }
            }
        });
        mActivity.setOnNetworkListener(new NavigationActivity.NetworkListener() {
            @Override
            public void onNetworkAvailable() {
                // Both checks are needed because mActivity is read inside a callback that the
                // activity itself holds.
                if (selectedTitleItemFragment != null && mActivity != null) {
                    selectedTitleItemFragment.updateEmptyState(mActivity);
                }
                if (selectedTitleItemRecyclerFragment != null && mActivity != null) {
                    selectedTitleItemRecyclerFragment.updateEmptyState(mActivity);
                }
                Log.e("1","1");
                // Retries the title fetch, which does nothing if titles are already loaded.
                loadTitles();
            }
        });
    }

    /**
     * Skips refreshing while AppUtil.isLoadingRecent() is true. The follow page refreshes only
     * when the checkIsLogin preference is true, and a page type whose cached field is null is
     * skipped.
     */
    public void refreshCurrentPage() {
        if (currentTab instanceof SelectedTitleItemRecyclerFragment && selectedTitleItemRecyclerFragment != null && !AppUtil.isLoadingRecent()) {
            selectedTitleItemRecyclerFragment.showRefreshing();
            selectedTitleItemRecyclerFragment.refreshData();
        } else if (currentTab instanceof SelectedTitleItemFragment && selectedTitleItemFragment != null && !AppUtil.isLoadingRecent()) {
            selectedTitleItemFragment.startRefreshing();
            selectedTitleItemFragment.refreshData();
        } else if (currentTab instanceof SuperCircleFragment && superCircleFragment != null && !AppUtil.isLoadingRecent() && PreferenceUtils.getBoolean2(mActivity, "checkIsLogin")) {
            superCircleFragment.showRefreshing();
            superCircleFragment.refreshData();
        }
    }

    /**
     * Acts only on the last recycler page that was primary, removing the given item from it.
     */
    public void refreshRecommend(String pubId) {
        if (selectedTitleItemRecyclerFragment != null) {
            selectedTitleItemRecyclerFragment.removeItem(pubId);
        }
    }

    public void setAddressText( String address ){
        // A null address, or a call made before the views exist, leaves the label unchanged.
        if ( addressText!=null && address!=null ){
            addressText.setText( address );
        }
    }
}
