/*
 * Lets the user pick a place for a post by typing a keyword. Each non-empty text change starts an
 * AMap POI search for page 0 (searchPoi) and a backend lookup (loadRecommendedPlaces) that fills
 * the header view, and scrolling to the bottom fetches further pages through loadNextPage. Both
 * POI paths share the searchResults list and the paging fields pageNum, noMoreData, canLoadMore
 * and pageLoading. The poiQuery field marks the latest request so that older callbacks are
 * dropped. Picking a row, a header entry, or a place created in FindNewPlaceActivity ends in
 * finishWithBean, which returns the chosen SearchBean to the caller.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.PublishDataManager;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.MyPlaceAdapter;
import com.velrivex.youyu.app.publishimage.bean.SearchBean;
import com.velrivex.youyu.app.publishimage.view.FindNewPlaceView;
import com.velrivex.youyu.app.publishimage.view.MyGoodPlaceView;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through ARouter under this path; callers read the chosen place from the "bean" extra of
 * a RESULT_OK result.
 */
@Route(path = "/publishImage/SearchPlaceActivity")
public class SearchPlaceActivity extends PublishBaseActivity implements View.OnClickListener {

    private RecyclerView placeRecycler;
    private ImageView clearButton;
    private EditText messageInput;

    private MyPlaceAdapter placeAdapter;
    private ProgressBar progressBar;
    private MyGoodPlaceView goodPlaceView;
    private FindNewPlaceView findNewPlaceView;

    /**
     * Latest POI query; every new request replaces it, and each callback compares its own captured
     * query against it by reference.
     */
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    /**
     * Rows shown in the list: emptied on every keystroke and by each successful page-0 response,
     * appended to by loadNextPage, and then handed to placeAdapter.
     */
    private List<SearchBean> searchResults;

    /**
     * Page index sent by the next loadNextPage request; a full first page sets it to 2, and each
     * later full page adds one.
     */
    private int pageNum = 0;
    /**
     * Gate checked before starting any search; the next-page callback sets it false while it
     * processes a response and true again before returning.
     */
    private boolean canLoadMore = true;
    /**
     * Set once a page returns fewer than 20 items or none; while it is true, loadNextPage
     * responses are discarded.
     */
    private boolean noMoreData = false;
    /**
     * True while a next-page request is in flight, so a second scroll does not request it again.
     */
    private boolean pageLoading = false;
    /**
     * Current input text, used as the POI keyword and passed to FindNewPlaceActivity as placeName.
     */
    private String searchKeyword;
    /**
     * City that restricts POI searches, taken from the "city" intent extra on first start or from
     * saved state after recreation.
     */
    private String city;
    private boolean citySearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the keys written by onSaveInstanceState, so the paging position and keyword
        // survive recreation.
        if (savedInstanceState != null) {
            pageNum = savedInstanceState.getInt("count", 0);
            canLoadMore = true;// no request of the previous instance runs in this one
            citySearch = savedInstanceState.getBoolean("citySearch");
            searchKeyword = savedInstanceState.getString("searchMsg");
            city = savedInstanceState.getString("city");
            noMoreData = savedInstanceState.getBoolean("isNoNumber");
        } else {
            city = getIntent().getStringExtra("city");
        }
        // Views must be bound before setupViews runs, because it registers listeners on them.
        setContentView(R.layout.activity_search_place);
        setupToolbar();
        bindViews();
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int pageNumTemp = this.pageNum;
        outState.putInt("count", pageNumTemp);
        outState.putBoolean("flag", canLoadMore);
        outState.putBoolean("isNoNumber", noMoreData);
        outState.putBoolean("citySearch", citySearch);
        outState.putString("searchMsg", searchKeyword);
        outState.putString("city", city);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    /**
     * Detaches listeners from the adapter, the header view and the POI search, then nulls the
     * references, so callbacks that check these fields for null skip their work after destroy.
     */
    private void releaseViews() {
        if (placeRecycler != null) {
            placeRecycler = null;
        }

        if (placeAdapter != null) {
            placeAdapter.setPlaces(null);
            placeAdapter.setOnItemClickListener(null);
            placeAdapter = null;
        }

        if (messageInput != null) {
            messageInput = null;
        }

        if (clearButton != null) {
            clearButton = null;
        }

        if (poiQuery != null) {
            poiQuery = null;
        }

        if (poiSearch != null) {
            poiSearch.setOnPoiSearchListener(null);
            poiSearch = null;
        }

        if (searchResults != null) {
            searchResults.clear();
            searchResults = null;
        }

        if (goodPlaceView != null) {
            goodPlaceView.setOnItemClickListener(null);
            goodPlaceView.recycle();
            goodPlaceView = null;
        }

        if (findNewPlaceView != null) {
            findNewPlaceView.recycle();
            findNewPlaceView = null;
        }
        System.gc();
    }

    /**
     * 绑定对象
     **/
    private void bindViews() {
        placeRecycler = findViewById(R.id.rvSearchPlace);
        clearButton = findViewById(R.id.deleteImage);
        messageInput = findViewById(R.id.editMessage);
        progressBar = findViewById(R.id.progressbar);
    }

    /**
     * Builds the list with goodPlaceView as header and findNewPlaceView as footer, then wires item
     * clicks, scrolling, the search key and text changes; the footer stays invisible until the
     * input has text.
     */
    private void setupViews() {
        DisplayUtil.showKeyboard(messageInput);

        searchResults = new ArrayList<>();

        placeAdapter = new MyPlaceAdapter(this);

        // good place
        goodPlaceView = new MyGoodPlaceView(this);
        // new place view
        findNewPlaceView = new FindNewPlaceView(this);
        placeAdapter.setHeaderView(goodPlaceView);
        placeAdapter.setFooterView(findNewPlaceView);
        findNewPlaceView.setVisibility(View.INVISIBLE);

        placeRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        placeRecycler.setAdapter(placeAdapter);


        // Clears the category choice saved by SelectTypeActivity and the move-to-location flag,
        // then opens FindNewPlaceActivity with the keyword under request code 10, which
        // onActivityResult matches.
        findNewPlaceView.setOnItemClickListener(new FindNewPlaceView.ItemClickListener() {
            @Override
            public void onClick() {
                PreferenceUtils.putString2(
                        SearchPlaceActivity.this,
                        "user_select_type_id",
                        ""
                );
                PreferenceUtils.putString2(
                        SearchPlaceActivity.this,
                        "user_select_type_id_one",
                        ""
                );
                PreferenceUtils.putBoolean2(
                        SearchPlaceActivity.this,
                        "is_need_move_to_location",
                        false
                );
                ARouter.getInstance()
                        .build("/publishImage/FindNewPlaceActivity")
                        .withString("placeName", searchKeyword)
                        .navigation(SearchPlaceActivity.this, 10);
            }
        });

        placeAdapter.setOnItemClickListener(new MyPlaceAdapter.OnItemClickListener() {
            @Override
            public void onClick(SearchBean bean) {
               finishWithBean(bean);
            }
        });

        if (goodPlaceView != null) {
            goodPlaceView.setOnItemClickListener(new MyGoodPlaceView.ItemClickListener() {
                @Override
                public void onClick(SearchBean bean) {
                    // 拿到 bean 数据之后，返回上一个页面
                    finishWithBean(bean);
                }
            });
        }
        clearButton.setOnClickListener(this);

        // 设置可以加载更多
        setupScrollListener();

        // 点击搜索键时进行搜索
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key reruns the page-0 POI search and the header lookup for the
                // current keyword; it is consumed even when offline, while other editor actions
                // fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        if (canLoadMore) {
                            // 高德按照类别，关键词进行搜索，异步
                            searchPoi(searchKeyword, city);
                            loadRecommendedPlaces(searchKeyword);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This runs before the change, so it reflects the old text; onTextChanged sets the
                // final visibility.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /*
                 每次输入改变时，页数置为0，清空列表，并且城市搜索置为false
              */
                pageNum = 0;
                noMoreData = false;
                citySearch = false;
                if (searchResults != null) {
                    searchResults.clear();
                }
                // The adapter's list is emptied as well, so old rows disappear before the new
                // response arrives.
                if (placeAdapter != null && placeAdapter.getPlaces() != null) {
                    placeAdapter.getPlaces().clear();
                    placeAdapter.notifyDataSetChanged();
                }

                searchKeyword = s.toString();
                // Every non-empty change starts both searches, so typing four letters sends four
                // POI queries; only the latest one's response reaches the list because of the
                // poiQuery check.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);

                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        if (canLoadMore) {
                            // 高德按照类别，关键词进行搜索，异步
                            searchPoi(searchKeyword, city);
                            loadRecommendedPlaces(searchKeyword);
                        }
                    }

                    findNewPlaceView.setVisibility(View.VISIBLE);
                    findNewPlaceView.setText(searchKeyword);

                } else {
                    // Empty input hides the footer, so no new place can be created from a blank
                    // name.
                    findNewPlaceView.setVisibility(View.INVISIBLE);
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the FindNewPlaceActivity launch above, and -1 equals RESULT_OK; the
        // returned "bean" is passed straight on to this activity's own caller.
        if (10 == requestCode) {
            if (-1 == resultCode) {
                SearchBean retBean = data.getParcelableExtra("bean");
                finishWithBean(retBean);
            }
        }
    }

    /**
     * Returns the bean under "bean" with RESULT_OK, hides the keyboard and removes this activity
     * from PublishActivityStack before finishing.
     */
    private void finishWithBean(SearchBean bean) {
        Intent intent = new Intent();
        intent.putExtra("bean", bean);
        setResult(RESULT_OK, intent);
        DisplayUtil.hideKeyboard(messageInput);
        PublishActivityStack.removeActivity(this);
        finish();
    }

    private void setupToolbar() {
        Toolbar placeToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(placeToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        placeToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Any scroll state change hides the keyboard. When scrolling comes to rest with the last
     * adapter position visible, this loads the next page if canLoadMore is set, or shows a
     * no-network toast when offline.
     */
    private void setupScrollListener() {
        if (placeRecycler != null) {
            placeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (placeRecycler != null) {
                        // 滚动时隐藏键盘
                        DisplayUtil.hideKeyboard(messageInput);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager instanceof LinearLayoutManager) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                // For example, with 25 items this holds when position 24 is
                                // visible.
                                if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                                    if (canLoadMore) {
                                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                            loadNextPage();
                                        } else {
                                            ToastUtil.showNoNetwork(getApplicationContext());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 按关键词加载地点数据
     **/
    private void loadRecommendedPlaces(final String keyword) {
        // Calls PublishDataManager.searchPlaces on an io thread with the stored userId and the
        // keyword (null becomes empty), then on the main thread adjusts the names and binds the
        // list into the header view.
        Flowable.create(new FlowableOnSubscribe<List<SearchBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<SearchBean>> e) throws Exception {
                String objId = PreferenceUtils.getString2(SearchPlaceActivity.this, "userId", "");
                List<SearchBean> beans = PublishDataManager.searchPlaces(objId, keyword == null ? "" : keyword, "", "", "");
                e.onNext(beans);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SearchBean>>() {


                    @Override
                    public void accept(List<SearchBean> searchBeans) throws Exception {

                        if (goodPlaceView != null) {
                            if (searchBeans != null) {
                                for (SearchBean bean : searchBeans) {
                                    // Names become city·name; for example, city Hangzhou and name
                                    // West Lake give Hangzhou·West Lake, and beans with no city
                                    // keep their name.
                                    if (AppUtil.allNotEmpty(bean.getCity())) {
                                        bean.setName(bean.getCity() + "·" + bean.getName());
                                    }
                                }
                            }
                            goodPlaceView.bindPlaces(searchBeans, null);
                        }

                    }
                }, new Consumer<Throwable>() {


                    // A failed lookup leaves the header as it was.
                    @Override

                    public void accept(Throwable t1) throws Exception {

                    }
                }, new Action() {


                    @Override

                    public void run() throws Exception {

                    }
                });
    }

    /**
     * @param keyWord 关键字
     *                搜索地址位置行为
     */
    private void searchPoi(String keyWord, String city) {
        // Only a non-empty keyword starts a search; an empty one leaves the list and the progress
        // bar as they are.
        if (!TextUtils.isEmpty(keyWord)) {
            // The query is kept both in a final local and in poiQuery, so the callback can tell
            // whether a newer request has replaced it.
            final PoiSearch.Query query = poiQuery = new PoiSearch.Query(keyWord, "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|自然地名|热点地名|标志性建筑物|室内设施", city);
            poiQuery.setPageSize(20);// 设置每页查最多返回多少条poiitem
            poiQuery.setPageNum(0);

            poiSearch = new PoiSearch(getApplicationContext(), poiQuery);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int rCode) {
                    // Responses to a query that has since been replaced are ignored.
                    if (query != poiQuery) {
                        return;
                    }
                    // 1000 is treated as success; any other code shows a toast with that code and
                    // leaves the list unchanged.
                    if (1000 == rCode) {
                        if (poiResult != null) {
                            ArrayList<PoiItem> poiItems = poiResult.getPois();
                            if (poiItems != null && poiItems.size() > 0) {
                                searchResults.clear();
                                for (PoiItem item : poiItems) {
                                    SearchBean searchBean = new SearchBean();
                                    String name = item.getTitle();
                                    // 名字要带上所属的位置： 上海·月亮湾购物中心
                                    if (!TextUtils.isEmpty(name)) {
                                        String curCity = item.getCityName();
                                        if (!TextUtils.isEmpty(curCity)) {
                                            name = curCity + "·" + name;
                                            searchBean.setName(name);
                                        } else {
                                            searchBean.setName(name);
                                        }
                                    }

                                    String address = item.getSnippet();
                                    if (!TextUtils.isEmpty(address)) {
                                        searchBean.setAddress(address);
                                    }

                                    // A coordinate of exactly 0.0 is left unset; any other value
                                    // is stored as text through string concatenation, so 121.47
                                    // becomes "121.47".
                                    double longitude = item.getLatLonPoint().getLongitude();
                                    if (0.0d != longitude) {
                                        searchBean.setLongitude(longitude + "");
                                    }
                                    double latitude = item.getLatLonPoint().getLatitude();
                                    if (0.0d != latitude) {
                                        searchBean.setLatitude(latitude + "");
                                    }
                                    String placeId = item.getPoiId();
                                    if (AppUtil.allNotEmpty(placeId)) {
                                        searchBean.setPlaceId(placeId);
                                    }
                                    searchBean.setCounty(item.getAdName());
                                    searchBean.setCity(item.getCityName());
                                    searchBean.setClassify("");
                                    searchBean.setCoverImgUrl("");

                                    // Results are appended to the list, which is cleared when this
                                    // page-0 response arrives, so each search starts from an empty list.
                                    searchResults.add(searchBean);
                                }

                                // Exactly 20 items means a full page, so more may follow and the
                                // next request asks for page 2; 13 items, for example, mark the
                                // end of the results.
                                if (20 == poiItems.size()) {
                                    pageNum = 2;
                                    noMoreData = false;
                                } else {
                                    noMoreData = true;
                                }

                                if (placeAdapter != null) {
                                    // If the input was cleared while this request ran, the results
                                    // are dropped and the list is reset instead of shown.
                                    if (TextUtils.isEmpty(searchKeyword)) {
                                        pageNum = 0;
                                        noMoreData = false;
                                        citySearch = false;
                                        if (searchResults != null) {
                                            searchResults.clear();
                                        }
                                        if (placeAdapter.getPlaces() != null) {
                                            placeAdapter.getPlaces().clear();
                                            placeAdapter.notifyDataSetChanged();
                                        }
                                        searchKeyword = "";
                                    } else {
                                        placeAdapter.setPlaces(searchResults);
                                        placeAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtil.showShort(getApplicationContext(), "地理信息获取失败,错误码是: " + rCode);
                    }
                    // The progress bar is hidden for both success and error codes, but not for a
                    // replaced query, which returns earlier.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                    // not using yet
                }
            });

            // The request is sent asynchronously; the progress bar is shown right after it starts
            // and hidden in the callback.
            poiSearch.searchPOIAsyn();

            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载下一页
     **/
    private void loadNextPage() {
        // 获取下一页
        if (!TextUtils.isEmpty(searchKeyword) && !pageLoading) {
            // Builds the same query as searchPoi but at pageNum, and its callback appends to
            // searchResults instead of clearing it; pageLoading blocks a second request until this
            // one answers.
            final PoiSearch.Query query = poiQuery = new PoiSearch.Query(searchKeyword, "餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|自然地名|热点地名|标志性建筑物|室内设施", city);
            poiQuery.setPageSize(20);// 设置每页查最多返回多少条poiitem
            poiQuery.setPageNum(pageNum);
            pageLoading = true;

            poiSearch = new PoiSearch(getApplicationContext(), poiQuery);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int rCode) {
                    // Cleared before the stale check, so a replaced request still releases the
                    // in-flight guard.
                    pageLoading = false;
                    // Responses to a query that has since been replaced are ignored.
                    if (query != poiQuery) {
                        return;
                    }
                    canLoadMore = false;
                    // Once the end has been reached, the response is discarded and only
                    // canLoadMore is restored.
                    if (!noMoreData) {
                        if (1000 == rCode) {
                            if (poiResult != null) {
                                ArrayList<PoiItem> poiItems = poiResult.getPois();
                                if (poiItems != null && poiItems.size() > 0) {
                                    for (PoiItem item : poiItems) {
                                        SearchBean searchBean = new SearchBean();
                                        String name = item.getTitle();
                                        // 名字要带上所属的位置： 上海·月亮湾购物中心
                                        if (!TextUtils.isEmpty(name)) {
                                            String curCity = item.getCityName();
                                            if (!TextUtils.isEmpty(curCity)) {
                                                name = curCity + "·" + name;
                                                searchBean.setName(name);
                                            } else {
                                                searchBean.setName(name);
                                            }
                                        }

                                        String address = item.getSnippet();
                                        if (!TextUtils.isEmpty(address)) {
                                            searchBean.setAddress(address);
                                        }

                                        double longitude = item.getLatLonPoint().getLongitude();
                                        if (0.0d != longitude) {
                                            searchBean.setLongitude(longitude + "");
                                        }
                                        double latitude = item.getLatLonPoint().getLatitude();
                                        if (0.0d != latitude) {
                                            searchBean.setLatitude(latitude + "");
                                        }
                                        String placeId = item.getPoiId();
                                        if (AppUtil.allNotEmpty(placeId)) {
                                            searchBean.setPlaceId(placeId);
                                        }
                                        searchBean.setCounty(item.getAdName());
                                        searchBean.setCity(item.getCityName());
                                        searchBean.setClassify("");
                                        searchBean.setCoverImgUrl("");

                                        searchResults.add(searchBean);
                                    }

                                    // A full 20-item page advances pageNum, for example from 2 to
                                    // 3; fewer items, or none, set noMoreData, so later scrolls
                                    // send requests whose responses are discarded.
                                    if (20 == poiItems.size()) {
                                        pageNum = pageNum + 1;
                                        noMoreData = false;
                                    } else {
                                        noMoreData = true;
                                    }

                                    if (placeAdapter != null) {
                                        // The whole accumulated list is handed back to the
                                        // adapter, so rows from earlier pages stay above the new
                                        // ones.
                                        placeAdapter.setPlaces(searchResults);
                                        placeAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    noMoreData = true;
                                }
                            }
                        } else {
                            ToastUtil.showShort(getApplicationContext(), "地理信息获取失败,错误码是: " + rCode);
                        }
                        canLoadMore = true;
                    } else {
                        canLoadMore = true;
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                    // not use yet
                }
            });

            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires onTextChanged, which resets paging and hides the footer and the
        // clear button; searchKeyword is then set to empty explicitly.
        if (v == clearButton) {
            if (messageInput != null) {
                messageInput.setText("");
                searchKeyword = "";
            }
        }
    }
}
