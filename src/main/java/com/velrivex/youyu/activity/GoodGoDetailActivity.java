/*
 * Shows a filterable list of places for one city, driven by three tabs: area, category and sort
 * order. Tapping a tab slides in a drop-down panel. switchTab and loadSubClasses fill its right
 * list, and on the category tab its left list too. A pick in the right list writes countyId,
 * secondSelectId or orderType and reloads page one through loadGoods. The filter fields and
 * clickType are shared state that every load reads and that survives recreation, while
 * loadClassData rebuilds addressNames, classList, classNames and classIds and then triggers the
 * first load. Scrolling to the end appends a page through loadMoreGoods, gated by flagLoadMore,
 * and every fetch runs on the io scheduler with results handled on the main thread.
 */
package com.velrivex.youyu.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.DetailLeftAdapter;
import com.velrivex.youyu.adapter.DetailRightAdapter;
import com.velrivex.youyu.adapter.FootprintAdapter;
import com.velrivex.youyu.api.DataLoader;
import com.velrivex.youyu.api.PrintFootApi;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.app.publishimage.bean.ClassGroupBean;
import com.velrivex.youyu.bean.FreshTopicBean;
import com.velrivex.youyu.app.publishimage.bean.ClassTypeBean;
import com.velrivex.youyu.bean.GoToDetailBean;
import com.velrivex.youyu.bean.PagedResult;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.animation.AnimatorBuilder;
import com.velrivex.youyu.lib.view.animation.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：寻好去处界面<br>
 */
@Route(path = "/main/GoodGoDetailActivity")
public class GoodGoDetailActivity extends MainBaseActivity implements View.OnClickListener{

    /**
     * Tab headers for area, category and sort, in that order. Each has an arrow image that
     * updateTabColors swaps between its up and down drawables.
     */
    private LinearLayout sortLayout1;
    private ImageView sortImage1;
    private LinearLayout sortLayout2;
    private ImageView sortImage2;
    private LinearLayout sortLayout3;
    private ImageView sortImage3;
    /**
     * Overlay that holds the drop-down. togglePanel tests its visibility to decide whether to
     * animate at all, and a click on it closes the panel.
     */
    private LinearLayout sortLayout;
    /**
     * The left list shows first-level categories and is visible only on the category tab. All
     * three tabs reuse the right list for their choices.
     */
    private ListView leftList;
    private ListView rightList;
    /**
     * The sliding panel: setPanelHeight sets its height and togglePanel translates it vertically
     * by moveY.
     */
    private LinearLayout showSelLayout;
    private ListView mainList;
    /**
     * Made visible when a replacing load returns no items, and hidden when it returns any.
     */
    private RelativeLayout noDataLayout;

    /**
     * Tab labels that also act as selection state: switchTab and loadSubClasses match their text
     * against list entries to decide which row to highlight.
     */
    private TextView addressView;
    private TextView typeView;
    private TextView sortView;
    private Toolbar toolbar;
    private DetailRightAdapter rightAdapter;
    private DetailLeftAdapter leftAdapter;
    private FootprintAdapter mainAdapter;

    /**
     * Category groups from PrintFootApi.getClassifyList. loadClassData assigns this on the io
     * thread, and it stays null until that fetch finishes.
     */
    private List<ClassGroupBean> classList;
    /**
     * Entry 0 is the whole-city label added in onCreate, and area names are appended after it. The
     * right-list handler therefore maps row p to DataLoader.currentArea item p-1.
     */
    private List<String> addressNames = new ArrayList<>();//区域列表
    private List<String> classNames = new ArrayList<>();//一级分类标题列表
    /**
     * Runs parallel to classNames and holds each group's class image value. switchTab passes it to
     * the left adapter as its image list.
     */
    private List<String> classIds = new ArrayList<>();

    /**
     * Filter state that every load reads. cityId and firstSelectId start from the intent, countyId
     * and secondSelectId are empty for the "all" choice, and orderType is the 1-based sort row,
     * starting at "1".
     */
    private String title = "";
    private String cityId = "";
    private String firstSelectId = "";
    private String secondSelectId = "";
    private String orderType = "1";
    private String countyId = "";
    /**
     * Active tab: 0 area, 1 category, 2 sort. switchTab sets it, and both list click handlers read
     * it to tell what a pick means.
     */
    private int clickType = 0;
    /**
     * Index into classList of the chosen first-level group, used to look up second-level ids in
     * the right-list handler.
     */
    private int firstNum = 0;
    /**
     * Distance in pixels that the panel slides when it opens and closes.
     */
    private int moveY = 0;
    /**
     * Height in pixels of one panel row (40dp), the unit that setPanelHeight multiplies by a row
     * count.
     */
    private int itemHeight = 0;
    /**
     * False while a page append is in flight, so the scroll listener does not start a second
     * request for the same page.
     */
    private boolean flagLoadMore = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_go_detail);
        StatusBarHelper.setStatusBar(this);
        // Computed before the restore branch, so a recreated activity ends up with the saved value
        // instead.
        itemHeight = DisplayUtil.dpToPx(this,40);

        // A fresh start reads title, city and first-level category from the intent. A recreated
        // activity reads those plus the tab and filter state from the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            title = getIntent().getStringExtra("title");
            cityId = getIntent().getStringExtra("cityId");
            firstSelectId = getIntent().getStringExtra("classifyId");
        } else {
            title = savedInstanceState.getString("title");
            cityId = savedInstanceState.getString("cityId");
            firstSelectId = savedInstanceState.getString("firstSelectId");
            clickType = savedInstanceState.getInt("clickType");
            secondSelectId = savedInstanceState.getString("secondSelectId");
            orderType = savedInstanceState.getString("orderType");
            countyId = savedInstanceState.getString("countyId");
            firstNum = savedInstanceState.getInt("firstNum");
            moveY = savedInstanceState.getInt("moveY");
            itemHeight = savedInstanceState.getInt("itemHeight");
        }
        // Seeds the area list with the whole-city entry, the choice that maps to an empty
        // countyId.
        String city = PreferenceUtils.getString2(this, "selected_city", "宁波");
        addressNames.add("全"+city);

        // Assigned after the restore branch, so the slide distance is always 260dp whatever value
        // was saved.
        moveY = DisplayUtil.dpToPx(this, 260);
        // Order matters: initToolbar sets the title that switchTab later reads, initViews creates
        // the views and adapters that initListeners wires up, and initListeners ends by starting
        // loadClassData.
        initToolbar();
        initViews();
        initListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate. The lists are not saved, because loadClassData
        // rebuilds them after recreation.
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("cityId", cityId);
        outState.putString("firstSelectId", firstSelectId);
        outState.putInt("clickType", clickType);
        outState.putString("secondSelectId", secondSelectId);
        outState.putString("orderType", orderType);
        outState.putString("countyId", countyId);
        outState.putInt("firstNum", firstNum);
        outState.putInt("moveY", moveY);
        outState.putInt("itemHeight", itemHeight);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The search action opens the search screen through ARouter with from=1. The event is
        // still passed on to the superclass.
        if (R.id.search == itemId){
            ARouter.getInstance().build("/main/SearchTrackActivity").withInt("from",1).navigation();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        // Starts as the title from the intent. The left-list handler later replaces it with the
        // chosen group's name, and switchTab reads it back to find the highlighted group.
        toolbar = (Toolbar)findViewById(R.id.goodGoTitle);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation arrow simply closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Only finds views and creates empty adapters. Data arrives later from loadClassData and
        // loadGoods, so these fields must exist before initListeners runs.
        addressView = (TextView)findViewById(R.id.detailAddress);
        typeView = (TextView)findViewById(R.id.detailType);
        sortView = (TextView)findViewById(R.id.detailSort);
        mainList = (ListView)findViewById(R.id.detailMainList);
        sortLayout = (LinearLayout)findViewById(R.id.detailSortLl);
        leftList = (ListView)findViewById(R.id.detailLeftListView);
        rightList = (ListView)findViewById(R.id.detailRightListView);

        sortLayout1 = (LinearLayout)findViewById(R.id.sortLl1);
        sortImage1 = (ImageView)findViewById(R.id.sortImage1);
        sortLayout2 = (LinearLayout)findViewById(R.id.sortLl2);
        sortImage2 = (ImageView)findViewById(R.id.sortImage2);
        sortLayout3 = (LinearLayout)findViewById(R.id.sortLl3);
        sortImage3 = (ImageView)findViewById(R.id.sortImage3);

        showSelLayout = (LinearLayout)findViewById(R.id.detailShowSel);
        noDataLayout = (RelativeLayout)findViewById(R.id.noDataRl);

        rightAdapter = new DetailRightAdapter(this);
        leftAdapter = new DetailLeftAdapter(this);
        mainAdapter = new FootprintAdapter(this);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private void initListeners(){
        sortLayout1.setOnClickListener(this);
        sortLayout2.setOnClickListener(this);
        sortLayout3.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        // Starts with no tab highlighted and the panel hidden, which is the state
        // togglePanel(true) needs in order to animate the first open.
        updateTabColors(3);
        sortLayout.setVisibility(View.GONE);
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        mainList.setAdapter(mainAdapter);
        mainList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚到底部自动加载更多
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Fires only when scrolling has stopped with the last row on screen. For
                    // example, with 20 rows the last visible position must be 19, which is count -
                    // 1.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // flagLoadMore blocks overlapping appends, and no request is sent while
                        // the network is unavailable.
                        if (flagLoadMore && NetworkUtils.isNetworkAvailable(GoodGoDetailActivity.this)){
                            loadMoreGoods(cityId,countyId,"",firstSelectId,secondSelectId,orderType);
                        }
                    }

                }
            }
        });

        // Left-list picks are acted on only while the category tab is active.
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickType == 1) {
                    leftAdapter.setSelectedPosition(position);
                    leftAdapter.notifyDataSetChanged();
                    // loadSubClasses records firstNum, takes the group's id as firstSelectId and
                    // clears secondSelectId. The type label is therefore reset to the "all" entry
                    // to match.
                    loadSubClasses(position);//加载子分类
                    if (null != typeView) {
                        typeView.setText("全部");
                    }
                    if (classList != null && classList.size() > 0) {
                        ClassGroupBean group= classList.get(position);
                        // Panel height is the larger of the group count and the chosen group's
                        // sub-type count plus its "all" row. With 4 groups and 7 sub-types this
                        // gives max(4, 8) = 8, which setPanelHeight caps at 6 rows.
                        int itemSize = Math.max(classList.size(), group.getClassTypes() != null ? group.getClassTypes().size() + 1:0);
                        setPanelHeight(itemSize);
                    }
                    // The toolbar title now holds the chosen group's name, which switchTab(1)
                    // compares against to restore the left selection next time.
                    toolbar.setTitle(leftAdapter.getItems().get(position));
                    //加载内容
                    loadGoods(cityId,countyId,"",firstSelectId,secondSelectId,orderType,"1");
                }

            }
        });

        // Every right-list pick closes the panel first, then clickType decides which filter the
        // row sets. Each branch reloads page "1" and clears the tab highlight.
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                togglePanel(false);
                if (clickType == 0) {
                    rightAdapter.setSelectedPosition(position);
                    rightAdapter.notifyDataSetChanged();
                    // Row 0 is the whole-city entry and clears countyId. Otherwise row p takes the
                    // title of area item p-1, and the size check keeps p-1 in range; for p = 3 at
                    // least 3 items are needed and item 2 is used.
                    if (position > 0) {
                        PagedResult temp = DataLoader.currentArea;
                        if (temp != null && temp.getItems() != null && temp.getItems().size() >= position) {
                            countyId = temp.getItems().get(position - 1).getTitle();
                        }
                    }else {
                        countyId = "";
                    }
                    // The picked text goes into the address label, which switchTab(0) matches to
                    // highlight the same row later.
                    addressView.setText(rightAdapter.getItems().get(position));
                    loadGoods(cityId,countyId,"",firstSelectId,secondSelectId,orderType,"1");
                    updateTabColors(3);
                }else if (clickType == 1) {
                    rightAdapter.setSelectedPosition(position);
                    rightAdapter.notifyDataSetChanged();
                    if (classList != null) {
                        ClassGroupBean group = classList.get(firstNum);
                        // Row 0 is the "all" entry added by loadSubClasses and clears
                        // secondSelectId. Row p uses sub-type p-1 of group firstNum.
                        if (position > 0 && group.getClassTypes() != null) {
                            secondSelectId = group.getClassTypes().get(position - 1).getObjId();
                        } else {
                            secondSelectId = "";
                        }
                    }
                    typeView.setText(rightAdapter.getItems().get(position));
                    loadGoods(cityId,countyId,"",firstSelectId,secondSelectId,orderType,"1");
                    updateTabColors(3);
                }else if (clickType == 2) {
                    rightAdapter.setSelectedPosition(position);
                    rightAdapter.notifyDataSetChanged();
                    // Sort rows map to 1-based order types: row 0 gives "1" and row 4 gives "5".
                    // The initial "1" therefore matches the first row.
                    orderType = position+1+"";
                    sortView.setText(rightAdapter.getItems().get(position));
                    loadGoods(cityId,countyId,"",firstSelectId,secondSelectId,orderType,"1");
                    updateTabColors(3);
                }

            }
        });
        // Same label as addressNames entry 0, so the area tab opens on the whole-city row.
        String city = PreferenceUtils.getString2(this, "selected_city", "宁波");
        addressView.setText("全"+city);
        //动态加载所有分类
        loadClassData();
    }

    @Override
    public void onClick(View v) {
        // A tab header closes the panel only when its tab is already active and the panel is
        // showing. In every other case it opens the panel on that tab.
        switch (v.getId()) {
            case R.id.sortLl1:
                if (clickType == 0) {
                    if (sortLayout.getVisibility() == View.VISIBLE) {
                        togglePanel(false);
                        updateTabColors(3);
                    }else {
                        // togglePanel(true) must run before sortLayout becomes visible, because it
                        // animates only while sortLayout is still gone.
                        togglePanel(true);
                        sortLayout.setVisibility(View.VISIBLE);
                        switchTab(0);
                        updateTabColors(0);
                        if (addressNames != null) {
                            // Height in rows equals the number of area entries, including the
                            // whole-city row.
                            setPanelHeight(addressNames.size());
                        }
                    }
                }else {
                    togglePanel(true);
                    sortLayout.setVisibility(View.VISIBLE);
                    switchTab(0);
                    updateTabColors(0);
                    if (addressNames != null) {
                        setPanelHeight(addressNames.size());
                    }
                }
                break;
            case R.id.sortLl2:
                if (clickType == 1) {
                    if (sortLayout.getVisibility() == View.VISIBLE) {
                        togglePanel(false);
                        updateTabColors(3);
                    }else {
                        togglePanel(true);
                        sortLayout.setVisibility(View.VISIBLE);
                        switchTab(1);
                        updateTabColors(1);
                        if (classList != null && classList.size() > 0) {
                            // Sized from group 0: the larger of the group count and group 0's
                            // sub-type count plus the "all" row. The left-list handler recomputes
                            // it when a group is picked.
                            setPanelHeight(Math.max(classList.size(), (classList.get(0).getClassTypes() != null ? classList.get(0).getClassTypes().size() + 1 : 0)));
                        }
                    }
                }else {
                    togglePanel(true);
                    sortLayout.setVisibility(View.VISIBLE);
                    switchTab(1);
                    updateTabColors(1);
                    if (classList != null && classList.size() > 0) {
                        setPanelHeight(Math.max(classList.size(), (classList.get(0).getClassTypes() != null ? classList.get(0).getClassTypes().size() +1 : 0)));
                    }
                }
                break;
            case R.id.sortLl3:
                if (clickType == 2) {
                    if (sortLayout.getVisibility() == View.VISIBLE) {
                        togglePanel(false);
                        updateTabColors(3);
                    }else {
                        togglePanel(true);
                        sortLayout.setVisibility(View.VISIBLE);
                        switchTab(2);
                        updateTabColors(2);
                        // The sort list always has five rows, so the height is fixed.
                        setPanelHeight(5);
                    }
                }else {
                    togglePanel(true);
                    sortLayout.setVisibility(View.VISIBLE);
                    switchTab(2);
                    updateTabColors(2);
                    setPanelHeight(5);
                }
                break;
            case R.id.detailSortLl:
                // A tap on the overlay itself closes the panel and clears the tab highlight.
                togglePanel(false);
                updateTabColors(3);
                break;
        }
    }

    /**
     * Fills the panel lists for a tab and records the tab in clickType. The highlighted row is
     * found by matching the tab's label text and falls back to row 0 when nothing matches.
     */
    private void switchTab(int which) {
        clickType = which;
        if (which == 0) {//区域地址
            leftList.setVisibility(View.GONE);
            int selectedPos = 0;
            for (int pos=0;pos<addressNames.size();pos++) {
                if (addressNames.get(pos).equals(addressView.getText().toString().trim())) {
                    selectedPos = pos;
                    break;
                }
            }
            if (addressNames != null) {
                rightAdapter.setSelectedPosition(selectedPos);
                rightAdapter.setItems(addressNames);
                rightAdapter.notifyDataSetChanged();
            }else {
                loadAddressData();
            }
        }else if (which == 1) {//分类类型
            leftList.setVisibility(View.VISIBLE);
            if (classNames != null) {
                leftAdapter.setItems(classNames);
                // classIds supplies the left adapter's image values in the same order as
                // classNames.
                leftAdapter.setImageUrls(classIds);
                // The left selection is found by comparing the toolbar title with the group names.
                String selectTitle = toolbar.getTitle().toString();
                int firstPos = 0;
                for (int pos=0;pos<classNames.size();pos++) {
                    if (classNames.get(pos).equals(selectTitle)) {
                        firstPos = pos;
                        break;
                    }
                }
                leftAdapter.setSelectedPosition(firstPos);
                leftAdapter.notifyDataSetChanged();
                // Besides filling the right list, this re-derives firstSelectId from the matched
                // group and clears secondSelectId.
                loadSubClasses(firstPos);//动态加载子分类
            }else {
                loadClassData();
            }
        }else if (which == 2) {//排序
            leftList.setVisibility(View.GONE);
            // Fixed sort labels. Their order must stay in step with the position + 1 mapping to
            // orderType in the right-list handler.
            List<String> sortNames = new ArrayList<>();
            sortNames.add("人气");
            sortNames.add("离我最近");
            sortNames.add("最新收录");
            sortNames.add("人均(从低到高)");
            sortNames.add("人均(从高到低)");
            int selectSortPos = 0;
            for (int pos=0;pos<sortNames.size();pos++) {
                if (sortNames.get(pos).equals(sortView.getText().toString().trim())) {
                    selectSortPos = pos;
                    break;
                }
            }
            rightAdapter.setItems(sortNames);
            rightAdapter.setSelectedPosition(selectSortPos);
            rightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the group index, takes the group's id as the first-level filter and resets the
     * second level. It then fills the right list with an "all" row followed by the group's
     * sub-type names, so list index k is sub-type k-1.
     */
    private void loadSubClasses(int position) {
        firstNum = position;
        // When classList is missing or the position is out of range, the filters and right list
        // stay as they were, though firstNum is still updated.
        if (classList != null && classList.size() > position) {
            ClassGroupBean group = classList.get(position);
            firstSelectId = group.getClassType() != null ? group.getClassType().getObjId() : "";
            secondSelectId = "";

            if (group.getClassTypes() != null) {
                List<ClassTypeBean> gotos = group.getClassTypes();
                List<String> subNames = new ArrayList<>();
                subNames.add("全部");
                for (ClassTypeBean goTo : gotos) {
                    subNames.add(goTo.getClassifyName());
                }
                if (rightAdapter != null) {
                    rightAdapter.setItems(subNames);
                    int secondPos = 0;
                    // The current type label decides the highlighted row. After a new group is
                    // picked the label reads "all", so row 0 is selected.
                    String secondName = typeView.getText().toString().trim();
                    for (int pos=0;pos<subNames.size();pos++) {
                        if (subNames.get(pos).equals(secondName)) {
                            secondPos = pos;
                            break;
                        }
                    }
                    rightAdapter.setSelectedPosition(secondPos);
                    rightAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 动态加载所有分类数据
     */
    private void loadClassData() {

        // Emits two markers from the io thread: "addressType" before the category fetch and
        // "classType" after it. The area names can therefore reach the list without waiting for
        // categories.
        Flowable.create(new FlowableOnSubscribe<String>() {

            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                emitter.onNext("addressType");
                //加载分类类型数据
                classList = PrintFootApi.getClassifyList();
                // classList is assigned on the io thread before this marker is sent, and the
                // main-thread handler reads it only after receiving the marker.
                emitter.onNext("classType");
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    private void handleResult(String type) throws Exception{
                        // Area names come from each item's image-url field and are appended after
                        // the whole-city entry. Items whose value is null are skipped.
                        if ("addressType".equals(type)) {
                            PagedResult areaPageResult = DataLoader.currentArea;
                            if (areaPageResult != null && areaPageResult.getItems() != null) {
                                for (FreshTopicBean areaBean : areaPageResult.getItems()) {
                                    if (areaBean.getImageUrl() != null) {
                                        addressNames.add(areaBean.getImageUrl());
                                    }
                                }
                            }
                        }else if ("classType".equals(type)) {
                            // classNames and classIds are filled in parallel. Groups without a
                            // class type are skipped, and null values become empty strings so both
                            // lists keep the same length.
                            if (classList != null) {
                                for (ClassGroupBean temp : classList) {
                                    if (temp.getClassType() != null) {
                                        String name = temp.getClassType().getClassifyName();
                                        if (name != null) {
                                            classNames.add(name);
                                        }else {
                                            classNames.add("");
                                        }

                                        String objId = temp.getClassType().getClassImage();
                                        if (objId != null) {
                                            classIds.add(objId);
                                        }else {
                                            classIds.add("");
                                        }
                                    }

                                }
                                // The first content load happens here, once categories are known,
                                // using the filters from the intent or from saved state.
                                if (classList.size() > 0) {//第一个分类
                                    loadGoods(cityId, countyId, "", firstSelectId, secondSelectId, orderType,"1");
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    // Errors are dropped without feedback, and the lists keep whatever was already
                    // added.
                    private void handleError(Throwable e) throws Exception{
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });

    }
    /**
     * 动态加载所有区域数据
     */
    private void loadAddressData() {

        // Fetches area info for the stored city name on the io thread. On the main thread it then
        // appends the current item's name and each area name to addressNames.
        final String cityName = PreferenceUtils.getString3(this,"selected_city");
        Flowable.create(new FlowableOnSubscribe<String>() {

            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                //加载区域地址数据
                DataLoader.fetchAreaInfo(cityName);
                emitter.onNext("addressType");
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    private void handleResult(String type) throws Exception{
                        if ("addressType".equals(type)) {
                            PagedResult areaPageResult = DataLoader.currentArea;
                            if (areaPageResult!=null) {
                                if (areaPageResult.getCurrentItem() != null) {
                                    String fullName = areaPageResult.getCurrentItem().getImageUrl();
                                    addressNames.add(fullName);
                                }
                                if (areaPageResult.getItems() != null) {
                                    for (FreshTopicBean areaBean : areaPageResult.getItems()) {
                                        if (areaBean.getImageUrl() !=null) {
                                            addressNames.add(areaBean.getImageUrl());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable e) throws Exception{
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });

    }
    /**
     * 按条件加载列表，替换当前数据
     */
    private void loadGoods(final String citId, final String cntyId, final String keyWord, final String firstId, final String secondId, final String orderstyle, final String pnum) {
        // Coordinates from preferences are sent with the filters on every request.
        String lng = PreferenceUtils.getString3(this,"city_lng");
        final String longTitude = lng;
        String lat = PreferenceUtils.getString3(this,"city_lat");
        final String latTitude = lat;

            Flowable.create(new FlowableOnSubscribe<List<GoToDetailBean>>() {

                @Override
                public void subscribe(FlowableEmitter<List<GoToDetailBean>> emitter) throws Exception {
                    // Runs on the io thread with the given page number, which every caller passes
                    // as "1".
                    List<GoToDetailBean> goodBeans = PrintFootApi.getFootList(citId, cntyId,keyWord,firstId,secondId,longTitude,latTitude,orderstyle,pnum);
                    // RxJava 2 rejects null items, so a null result becomes an empty list and the
                    // handler always receives a list.
                    if (goodBeans == null) {
                        goodBeans = new ArrayList<>();
                    }
                    emitter.onNext(goodBeans);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<GoToDetailBean>>() {
                        @Override
                        public void accept(List<GoToDetailBean> goToDetailBeen) throws Exception {
                            handleGoods(goToDetailBeen);
                        }

                        private void handleGoods(List<GoToDetailBean> datas) throws Exception{
                            // Replaces the adapter's data rather than appending to it, then jumps
                            // back to the first row.
                            if (mainAdapter != null) {
                                mainAdapter.setGoods(datas);
                                mainAdapter.notifyDataSetChanged();
                                if (mainList != null) {
                                    mainList.setSelection(0);
                                }
                            }

                            // An empty result shows the no-data layout, and any items hide it
                            // again.
                            if (datas != null && datas.size() > 0) {
                                if (noDataLayout != null) {
                                    noDataLayout.setVisibility(View.GONE);
                                }
                            }else {
                                if (noDataLayout != null) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        private void handleError(Throwable e) throws Exception{
                            // Errors are only printed, so the list keeps its previous contents.
                            e.printStackTrace();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                        }
                    });
   }


    /**
     * Indexes 0 to 2 highlight one tab with a down arrow and dark text, while the other two get up
     * arrows and grey text. Index 3 resets all three, and any other value changes nothing.
     */
    private void updateTabColors(int index) {
        switch (index) {
            case 0:
                sortImage1.setBackgroundResource(R.mipmap.sj_down_image);
                sortImage2.setBackgroundResource(R.mipmap.sj_up_image);
                sortImage3.setBackgroundResource(R.mipmap.sj_up_image);
                addressView.setTextColor(Color.parseColor("#343434"));
                typeView.setTextColor(Color.parseColor("#969696"));
                sortView.setTextColor(Color.parseColor("#969696"));
                break;
            case 1:
                sortImage1.setBackgroundResource(R.mipmap.sj_up_image);
                sortImage2.setBackgroundResource(R.mipmap.sj_down_image);
                sortImage3.setBackgroundResource(R.mipmap.sj_up_image);
                addressView.setTextColor(Color.parseColor("#969696"));
                typeView.setTextColor(Color.parseColor("#343434"));
                sortView.setTextColor(Color.parseColor("#969696"));
                break;
            case 2:
                sortImage1.setBackgroundResource(R.mipmap.sj_up_image);
                sortImage2.setBackgroundResource(R.mipmap.sj_up_image);
                sortImage3.setBackgroundResource(R.mipmap.sj_down_image);
                addressView.setTextColor(Color.parseColor("#969696"));
                typeView.setTextColor(Color.parseColor("#969696"));
                sortView.setTextColor(Color.parseColor("#343434"));
                break;
            case 3:
                sortImage1.setBackgroundResource(R.mipmap.sj_up_image);
                sortImage2.setBackgroundResource(R.mipmap.sj_up_image);
                sortImage3.setBackgroundResource(R.mipmap.sj_up_image);
                addressView.setTextColor(Color.parseColor("#969696"));
                typeView.setTextColor(Color.parseColor("#969696"));
                sortView.setTextColor(Color.parseColor("#969696"));
                break;
            default:
                break;
        }
    }

    /**
     * Show and hide both depend on sortLayout's visibility, so a second call in the same direction
     * does nothing.
     */
    public void togglePanel(boolean isShow){
        if (isShow) {
            if (sortLayout.getVisibility() == View.GONE) {
                // The panel is hidden first and made visible when the animation starts, so it is
                // not seen in place before it slides from -moveY down to 0 over 300 ms.
                showSelLayout.setVisibility(View.GONE);
                // Animate
                ViewAnimator.animate(new View[]{showSelLayout}).translationY(moveY*-1, 0).duration(300L)
                        .onStart(new AnimatorBuilder.AnimationStartListener() {
                            @Override
                            public void onStart() {
                                showSelLayout.setVisibility(View.VISIBLE);
                            }
                        }).start();

            }
        }else{
            // Slides up to -moveY. sortLayout is hidden only when the animation ends, so it still
            // reads as visible during the slide.
            if (sortLayout.getVisibility() == View.VISIBLE) {
                // Animate
                ViewAnimator.animate(new View[]{showSelLayout}).translationY(0, moveY*-1).duration(300L)
                        .onEnd(new AnimatorBuilder.AnimationEndListener() {
                            @Override
                            public void onEnd() {
                                sortLayout.setVisibility(View.GONE);
                            }
                        }).start();
            }
        }

    }
    /**
     * 滚动加载更多
     */
    private void loadMoreGoods(final String citId, final String cntyId, final String keyWord, final String firstId, final String secondId, final String orderstyle) {
        // Coordinates come from preferences, the same as in loadGoods.
        String lng = PreferenceUtils.getString3(this,"city_lng");
        final String longTitude = lng;
        String lat = PreferenceUtils.getString3(this,"city_lat");
        final String latTitude = lat;
        Flowable.create(new FlowableOnSubscribe<List<GoToDetailBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<GoToDetailBean>> emitter) throws Exception {
                // Cleared when the io-thread work starts. onNext, onError and onComplete each set
                // it back to true.
                flagLoadMore = false;
                // 加载更多商品数据
                List<GoToDetailBean> goodBeans = PrintFootApi.getFootList(citId, cntyId,keyWord,firstId,secondId,longTitude,latTitude,orderstyle,PrintFootApi.pageNum);
                if (goodBeans == null) {
                    goodBeans = new ArrayList<>();
                }
                emitter.onNext(goodBeans);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GoToDetailBean>>() {
                    @Override
                    public void accept(List<GoToDetailBean> goToDetailBeen) throws Exception {
                        handleGoods(goToDetailBeen);
                    }

                    private void handleGoods(List<GoToDetailBean> dataList) throws Exception{
                        if (mainAdapter != null) {
                            List<GoToDetailBean> goods = mainAdapter.getGoods();
                            // When the current data has items, the new page is appended only if it
                            // is non-empty. When the current data is null or empty, the page
                            // replaces it.
                            if (goods!=null && goods.size()>0) {
                                if (dataList.size()>0) {
                                    goods.addAll(dataList);
                                    mainAdapter.notifyDataSetChanged();
                                }
                            }else {
                                mainAdapter.setGoods(dataList);
                                mainAdapter.notifyDataSetChanged();
                            }

                        }
                        flagLoadMore = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable e) throws Exception{
                        e.printStackTrace();
                        flagLoadMore = true;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        flagLoadMore = true;
                    }
                });

    }

    /**
     * 设置下拉选择面板最大高度
     */
    private void setPanelHeight(int itemSize) {
        // More than 5 rows is capped at 6, so the tallest panel is six 40dp rows (240dp). For
        // example, 3 area entries give 120dp, 8 entries give 240dp, and 0 gives height 0.
        if (itemSize > 5) {
            itemSize = 6;
        }
        int height = itemHeight * itemSize;
        // The cast requires the panel's layout params to be LinearLayout params, and the new
        // height takes effect when they are set back.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)showSelLayout.getLayoutParams();
        params.height = height;
        showSelLayout.setLayoutParams(params);
    }
}
