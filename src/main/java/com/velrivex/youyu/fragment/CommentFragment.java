/*
 * Builds a tabbed pager of comment categories. A title list that starts with one placeholder entry
 * is extended with NoveltyManager.fetchClassificationTitles on a background thread, then setupTabs
 * creates a FragmentStatePagerAdapter that serves SelectedTitleItemFragment for page 0 and
 * SelectedTitleItemRecyclerFragment for the other pages, and styles one custom tab view per page.
 * The title list is saved in the instance state, so a restored list with more than one entry skips
 * the request and builds the tabs directly. The request's Disposable is disposed in onDestroyView,
 * so a late result does not call setupTabs on released views.
 */
package com.velrivex.youyu.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltyManager;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.CommentTitleBean;
import com.velrivex.youyu.main.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */

public class CommentFragment extends MainBaseFragment {
    /**
     * Index 0 is the placeholder whose tab is labelled "精选". The fetched titles follow it, one per
     * pager page.
     */
    private ArrayList<CommentTitleBean> titles;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    //选中标题
    private SelectedTitleItemFragment selectedTitleFragment;
    private SelectedTitleItemRecyclerFragment selectedTitleRecyclerFragment;
    private NavigationActivity activity;
    private Disposable disposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the bundle lacks the key, getParcelableArrayList returns null, and loadTitles then
        // does nothing.
        if (savedInstanceState != null) {
            titles = savedInstanceState.getParcelableArrayList("titleList");
        } else {
            this.titles = new ArrayList<CommentTitleBean>();
            // The placeholder keeps page 0 in place, so fetched titles start at index 1.
            CommentTitleBean bean = new CommentTitleBean();
            bean.setTitle("0");
            this.titles.add(0, bean);
        }
        // The host must be a NavigationActivity, or this cast throws ClassCastException.
        activity = (NavigationActivity) getContext();
        return inflater.inflate(R.layout.fragment_home_find, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        //选中标题
        viewPager = (ViewPager) view.findViewById(R.id.vpSelectedItem);
        loadTitles();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("titleList", titles);
    }

    @Override
    public void onDestroyView() {
        // Disposing cancels delivery of a title request that is still running, so onNext cannot
        // touch tabLayout after the view is gone.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroyView();
    }

    /**
     * 设置导航项
     */
    private void setupTabs() {
        if (titles != null && titles.size() > 0) {
            for (int i = 0; i < titles.size(); i++) {
                // setupWithViewPager below rebuilds the tabs from the adapter, so the final tab
                // count equals titles.size().
                tabLayout.addTab(tabLayout.newTab(), i);
            }
        } else {
            tabLayout.addTab(tabLayout.newTab(), 0);
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                //精选
                if (position == 0) {
                    // Page 0 receives the placeholder bean, and every later page receives its
                    // fetched title.
                    return SelectedTitleItemFragment.newInstance(titles.get(position));
                } else {
                    return SelectedTitleItemRecyclerFragment.newInstance(titles.get(position));
                }
            }

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Keeps a reference to the latest primary page of each fragment type. super runs
                // only for a non-null object.
                if (object != null) {
                    if (object instanceof SelectedTitleItemFragment) {
                        selectedTitleFragment = (SelectedTitleItemFragment) object;
                    } else if (object instanceof SelectedTitleItemRecyclerFragment) {
                        selectedTitleRecyclerFragment = (SelectedTitleItemRecyclerFragment) object;
                    }
                    super.setPrimaryItem(container, position, object);
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                // Only SelectedTitleItemFragment pages get releaseViews when the pager destroys
                // them.
                if (object != null && object instanceof SelectedTitleItemFragment) {
                    ((SelectedTitleItemFragment) object).releaseViews();
                }
            }
        });

        if (tabLayout != null && viewPager != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // Example: titles [placeholder, A, B] give tabs "精选", "A", "B", with the first
                    // one bold and selected.
                    tab.setCustomView(R.layout.item_comment_title);
                    if (tab.getCustomView() != null) {
                        TextView textView = ((TextView) tab.getCustomView().findViewById(R.id.tvTitle));
                        if (i == 0) {
                            textView.setSelected(true);
                            textView.setTypeface(null, Typeface.BOLD);
                            textView.setText("精选");
                        } else {
                            textView.setText(titles.get(i).getTitle());
                        }
                    }
                }
            }
        }
        viewPager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so the first tab's selected style is set
        // by hand in the loop above. Later changes toggle the bold and selected state.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null && tab.getCustomView().findViewById(R.id.tvTitle) != null) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tvTitle);
                    textView.setSelected(true);
                    textView.setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null && tab.getCustomView().findViewById(R.id.tvTitle) != null) {
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tvTitle);
                    textView.setSelected(false);
                    textView.setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 加载导航标题
     */
    public void loadTitles() {
        // A request is made only while the list holds at most the placeholder. Example: a restored
        // list of 5 titles goes straight to setupTabs, and a null list does nothing.
        if (titles != null && titles.size() <= 1) {
            Flowable<List<CommentTitleBean>> flowable = Flowable.create(new FlowableOnSubscribe<List<CommentTitleBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<CommentTitleBean>> e) throws Exception {
                    List<CommentTitleBean> commentTitles = NoveltyManager.fetchClassificationTitles();
                    // In RxJava 2, a null list passed to onNext is turned into a
                    // NullPointerException error, so onError prints it and no tabs are set up.
                    e.onNext(commentTitles);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER);
            Consumer<List<CommentTitleBean>> onNext = new Consumer<List<CommentTitleBean>>() {
                @Override
                public void accept(List<CommentTitleBean> newsTitles) throws Exception {
                    // Fetched titles are appended after the placeholder, so page and tab indexes
                    // line up with list indexes.
                    titles.addAll(newsTitles);
                    setupTabs();
                }
            };
            Consumer<Throwable> onError = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            };
            Action onComplete = new Action() {
                @Override
                public void run() throws Exception {
                }
            };
            //发起请求
            disposable = flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError, onComplete);
        } else if (titles != null) {
            setupTabs();
        }
    }
}
