/*
 * Shows the discovery tab: a list whose header holds banners, channel shortcuts, hot chat topics
 * and a reward topic, with a list of gathered notes below it. onCreateView binds the views and
 * onActivityCreated wires the clicks and a first-run guide overlay, then starts the first load.
 * loadData runs the network fetches in turn on an io thread and emits a string tag after each one;
 * the main thread reads the matching field and updates the header or the adapter. The selected
 * city, kept in preferences, sets which area each fetch asks for, and setCity, refresh and
 * pull-to-refresh all start a fresh load.
 */
package com.velrivex.youyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.velrivex.youyu.LoginHelper;
import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.CitySelectActivity;
import com.velrivex.youyu.adapter.SuperGoodAdapter;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.api.DataLoader;
import com.velrivex.youyu.api.RewardFreshTopicApi;
import com.velrivex.youyu.base.MainBaseFragment;
import com.velrivex.youyu.bean.GoToBean;
import com.velrivex.youyu.bean.HotChatBean;
import com.velrivex.youyu.bean.PageQuery;
import com.velrivex.youyu.bean.PagedResult;
import com.velrivex.youyu.bean.TopicListResult;
import com.velrivex.youyu.lib.data.table.BannerDataBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.VpSwipeRefreshLayout;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.view.FindHeadView;

import java.util.List;

/**
 * Serves as the single click listener for the guide overlay, the search bar, the city picker, the
 * sign-in icon and the header's "more topics" text, telling them apart by view id.
 */
public class FindFragment extends MainBaseFragment implements View.OnClickListener {

    private LinearLayout searchLayout;
    private TextView addressText;
    private RelativeLayout findSearchLayout;
    private VpSwipeRefreshLayout refreshLayout;
    private ListView listView;

    private ImageView signInIcon;

    private SuperGoodAdapter adapter;

    /**
     * Built in code, not inflated from the layout; its headView becomes the list header, and its
     * moreTopicText, rewardImage and footView are used below.
     */
    private FindHeadView header;
    private View headerView;
    private TextView headerText;
    private ImageView headerIcon;
    private NavigationActivity activity;


    private List<BannerDataBean> localBanners;
    private List<BannerDataBean> netBanners;
    private List<GoToBean> localTypes;
    private List<GoToBean> netTypes;
    private List<HotChatBean> netHotChats;
    private List<HotChatBean> localHotChats;
    private TopicListResult rewardTopic;
    private List<PageQuery> netGoodBeans;
    private List<PageQuery> localGoodBeans;

    /**
     * Cleared on the io thread when a load starts and set again on the main thread when it
     * completes or fails; while it is false, a pull-to-refresh starts no second load.
     */
    private boolean canRefresh = true;
    /**
     * Held so the next loadData can dispose of a load that is still running.
     */
    private Disposable loadDisposable;

    /**
     * These views belong to the host activity, not to this fragment's layout, and are assigned in
     * setupViews.
     */
    private RelativeLayout guideLayout;
    private ImageView guideText;
    private ImageView guideArrow;

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and returned as is, so the container does not supply layout
        // params for the root.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_find, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a NavigationActivity or this cast throws; setupViews reads its guide
        // views, so it can only run once the activity is known.
        activity = (NavigationActivity) getActivity();
        setupViews();
    }

    private void initViews(View view) {
        searchLayout = (LinearLayout) view.findViewById(R.id.llAddress);
        addressText = (TextView) view.findViewById(R.id.findAddress);
        findSearchLayout = (RelativeLayout) view.findViewById(R.id.findSearch);
        listView = (ListView) view.findViewById(R.id.findListView);
        signInIcon = (ImageView) view.findViewById(R.id.ivSignIn);

        // The header view and its child views are taken from FindHeadView and not looked up with
        // findViewById in the fragment layout.
        header = new FindHeadView(getActivity());
        headerView = header.headView;
        headerText = header.moreTopicText;
        headerIcon = header.rewardImage;

        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayoutFind);
        adapter = new SuperGoodAdapter(getActivity());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // When a load is already running, nothing happens here and the spinner keeps
                    // turning until that load's completion or error handler stops it.
                    if (canRefresh) {
                        loadData();
                    }
                } else {
                    // With no network the spinner is stopped at once, since no load will run to
                    // stop it.
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showNoNetwork(getContext());
                }
            }
        });
    }

    private void setupViews() {
        guideLayout = activity.guideLayout;
        guideText = activity.guideTwoImage;
        guideArrow = activity.guideThreeImage;
        // The guide overlay is shown until "FirstFindClick" holds "1", which onClick stores once
        // the user has stepped through both guide images.
        if (!"1".equals(PreferenceUtils.getString3(activity, "FirstFindClick"))) {
            guideLayout.setVisibility(View.VISIBLE);
            guideText.setVisibility(View.VISIBLE);
            guideLayout.setOnClickListener(this);
        } else {
            guideLayout.setVisibility(View.GONE);
            guideText.setVisibility(View.GONE);
            guideArrow.setVisibility(View.GONE);
        }
        // An empty stored value falls back to the same default city name that is shown when the
        // preference is missing.
        String selectName = PreferenceUtils.getString2(activity, "selected_city", "宁波");
        if (addressText != null) {
            if (AppUtil.allNotEmpty(new String[]{selectName})) {
                addressText.setText(selectName);
            } else {
                addressText.setText("宁波");
            }
        }
        findSearchLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        signInIcon.setOnClickListener(this);
        headerText.setOnClickListener(this);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // The first load begins only once the header and adapter are attached, so the tags it
        // emits have views to update.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The guide runs in two taps: the first hides the text image and shows the arrow, the
            // second hides the arrow and the whole overlay and saves the flag.
            case R.id.layout_guide:
                // The arrow is checked before the text; reversed, the first tap would show the
                // arrow and hide it in the same call, skipping the second step.
                if (guideArrow.getVisibility() == View.VISIBLE) {
                    guideArrow.setVisibility(View.GONE);
                    guideLayout.setVisibility(View.GONE);
                    PreferenceUtils.putString2(activity, "FirstFindClick", "1");
                }
                if (guideText.getVisibility() == View.VISIBLE) {
                    guideText.setVisibility(View.GONE);
                    guideArrow.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_find_more_topic:
                ARouter.getInstance().build("/main/TopicAllActivity").navigation();
                break;
            case R.id.llAddress:
                startActivity(new Intent(activity, CitySelectActivity.class));
                break;
            // Does nothing when the user is not logged in; otherwise it opens the points mall web
            // page in the web view route.
            case R.id.ivSignIn:
                if (LoginHelper.isLoggedIn(activity)) {
                    if (LoginHelper.isLoggedIn(activity)) {
                        String userId = PreferenceUtils.getString3(activity, "userId");
                        String token = PreferenceUtils.getString3(activity, "access_token");
                        // The token goes into the URL as its MD5 hash next to the plain user id.
                        String Md5 = Md5Utils.md5(token);
                        String url = AppUrls.integralMallUrl + "?userId="
                                + userId + "&token=" + Md5;
                        ARouter.getInstance().build("/main/ShowWebViewActivity")
                                .withString("url", url)
                                .withInt("type", 1)
                                .withBoolean("point", true)
                                .navigation();
                    }
                }
                break;
            // Opens search with a slide-in-from-bottom transition.
            case R.id.findSearch:
                ARouter.getInstance().build("/main/MainSearchActivity")
                        .withTransition(R.anim.bottom_in, R.anim.animo_no)
                        .navigation();
                break;
        }
    }

    private void loadData() {

        // Each fetch result is stored in a field, then its tag is emitted so the main thread
        // applies it. Cached banners are shown before any network call. Fetches run in order, and
        // an exception from any of them skips the rest and goes to the error consumer.
        // Starting a new load cancels the one still running, so only the latest load updates the views.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // BUFFER keeps every tag queued until the main thread takes it, so no update is dropped
        // however quickly the fetches return.
        loadDisposable = Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // Set on the io thread when loading starts, so a pull-to-refresh during loading is
                // ignored until the load has ended.
                canRefresh = false;
                localBanners = ContentApi.getCachedNewsList();
                emitter.onNext("localBannerData");
                // The stored city name is sent to the area lookup; the city id is the title of the
                // result's current item, or an empty string when the result, the item or the title
                // is null.
                PagedResult areaResult = DataLoader.fetchAreaInfo(PreferenceUtils.getString2(getContext(), "selected_city", "宁波"));
                String cityId = "";
                if (areaResult != null && areaResult.getCurrentItem() != null && areaResult.getCurrentItem().getTitle() != null) {
                    cityId = areaResult.getCurrentItem().getTitle();
                }
                // getContext is null once the fragment is detached, which can happen while this
                // runs on the io thread, so the id is only saved while attached.
                if (getContext() != null) {
                    PreferenceUtils.putString2(getContext(), "select_city_id", cityId);
                }
                netBanners = ContentApi.loadNewsList(cityId);
                emitter.onNext("netBannerData");
                netTypes = DataLoader.fetchChannelList(cityId);
                emitter.onNext("netTypeData");
                // 获取热门聊天话题列表
                String userId = PreferenceUtils.getString3(getContext(), "userId");
                String token = PreferenceUtils.getString3(getContext(), "access_token");
                netHotChats = DataLoader.fetchHotChatTopics(userId, token, cityId);
                emitter.onNext("netHotChatData");
                //get rewardTopic
                rewardTopic = RewardFreshTopicApi.fetchRewardTopicsByCity(cityId);
                emitter.onNext("rewardTopicInFind");
                netGoodBeans = DataLoader.fetchGatheringNotes(cityId, userId, "", "30");
                emitter.onNext("netSuperGoodBeanList");

                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Each tag selects which field to apply; the field is read on the main
                        // thread after the io thread has written it and emitted the tag.
                        if ("localBannerData".equals(s)) {
                            if (header != null) {
                                header.setBanners(localBanners);
                            }
                        } else if ("netBannerData".equals(s)) {
                            if (header != null) {
                                header.setBanners(netBanners);
                            }
                        } else if ("localTypeData".equals(s)) {
                            if (header != null && localTypes != null) {
                                header.setGoToItems(localTypes);
                            }
                        } else if ("netTypeData".equals(s)) {
                            if (header != null && netTypes != null) {
                                header.setGoToItems(netTypes);
                            }
                        } else if ("localHotChatData".equals(s)) {
                            if (header != null && localHotChats != null) {
                                header.setHotChats(localHotChats);
                            }
                        } else if ("netHotChatData".equals(s)) {
                            if (header != null && netHotChats != null) {
                                header.setHotChats(netHotChats);
                            }
                        } else if ("rewardTopicInFind".equals(s)) {
                            if (header != null) {
                                //set rewardTopic
                                header.setXsTopics(rewardTopic);
                                // While the guide is still pending, the arrow is placed next to
                                // the reward image, which the list may first have to scroll into
                                // view.
                                if (!"1".equals(PreferenceUtils.getString3(activity, "FirstFindClick"))) {
                                    // Scroll the list so the guide arrow stays on screen, then place it above the reward image
                                    int screenHeight = DisplayUtil.getScreenHeight(activity)
                                            - DisplayUtil.dpToPx(activity, 48.0F)
                                            - DisplayUtil.getActionBarHeight(activity);
                                    float iconY = headerIcon.getY();
                                    float arrowY = headerIcon.getY();
                                    int textHeight = DisplayUtil.dpToPx(activity, 127.0F);
                                    // Example with 1608px usable height, the icon at y = 1600 and
                                    // 381px for 127dp: 1600 + 381 = 1981 overflows by 373, so the
                                    // arrow's y becomes 1600 - 373 = 1227 and the list scrolls up
                                    // by 373px.
                                    if (iconY + textHeight > screenHeight) {
                                        int move = (int) arrowY;
                                        arrowY -= (iconY + textHeight - screenHeight);
                                        listView.scrollBy(0, move + textHeight - screenHeight);
                                    }
                                    // The arrow is then lifted by 19dp above the computed point
                                    // before being placed.
                                    arrowY = arrowY - DisplayUtil.dpToPx(activity, 19.0F);
                                    guideArrow.setY(arrowY);
                                }
                            }
                        } else if ("localSuperGoodBeanList".equals(s)) {
                            if (adapter != null && localGoodBeans != null) {
                                if (listView != null && header != null && listView.getFooterViewsCount() == 0) {
                                    listView.addFooterView(header.footView);
                                }
                                adapter.setItems(localGoodBeans);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (listView != null && header != null && listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(header.footView);
                                }
                            }
                        } else if ("netSuperGoodBeanList".equals(s)) {
                            // The footer is added only while the list has none, so repeated loads
                            // do not stack copies of it.
                            if (adapter != null && netGoodBeans != null) {
                                if (listView != null && header != null && listView.getFooterViewsCount() == 0) {
                                    listView.addFooterView(header.footView);
                                }
                                adapter.setItems(netGoodBeans);
                                adapter.notifyDataSetChanged();
                                // The header's tip for this section is hidden when the fetch
                                // returns an empty list and shown otherwise.
                                if (netGoodBeans.size() == 0) {
                                    if (header != null) {
                                        header.setGoodTipVisible(false);
                                    }
                                } else {
                                    if (header != null) {
                                        header.setGoodTipVisible(true);
                                    }
                                }
                            } else {
                                // A null result removes the footer, if one is attached, instead of
                                // leaving it under stale items.
                                if (listView != null && header != null && listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(header.footView);
                                }
                            }
                        }
                        // Refresh is allowed again and the spinner stops once the whole load
                        // has ended (completion or error below).
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception from a fetch ends the load here, so refresh is allowed
                        // again and the spinner stops even though later fetches never ran.
                        throwable.printStackTrace();
                        canRefresh = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs once after the last fetch has been emitted; tags queued before it
                        // have already been handled.
                        canRefresh = true;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Public entry for the host to reload; like every load, it first disposes of one still in
     * progress.
     */
    public void refresh() {
        loadData();
    }

    /**
     * Example: a name ending in "市" is stored without that last character; a null or empty name
     * stores an empty string, which setupViews later replaces with the default city.
     */
    public void setCity(String city) {
        String tempCity = "";
        if (city != null && city.length() > 0) {
            int lastIndex = city.length();
            String tempString = city.substring(lastIndex - 1, lastIndex);
            // Drop a trailing "市" suffix from the city name
            if ("市".equals(tempString)) {
                tempCity = city.substring(0, lastIndex - 1);
            } else {
                tempCity = city;
            }
        }
        // The trimmed name is what the next load reads from "selected_city" to look up the area.
        PreferenceUtils.putString2(getActivity(), "selected_city", tempCity);
        if (addressText != null) {
            // The label is updated only when AppUtil.allNotEmpty accepts the raw name; it is given
            // the trimmed name.
            if (AppUtil.allNotEmpty(new String[]{city})) {
                addressText.setText(tempCity);
            }
        }
        // The reload runs whether or not the label changed, so the fetches pick up the new city
        // id.
        loadData();
    }
}
