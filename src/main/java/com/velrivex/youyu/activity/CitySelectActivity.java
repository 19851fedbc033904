/*
 * Shows a list of cities, fetched in the background, and lets the user pick one. onCreate builds
 * the toolbar, list and adapter, then attaches the city click listener. It fetches the list only
 * when the network is available. Tapping a city stores it in preferences under "selected_city",
 * broadcasts the "select_city" action with the name in "areaName", and closes the page. onDestroy
 * drops the views and the adapter, so callbacks that arrive later check the adapter for null
 * first.
 */
package com.velrivex.youyu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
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
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.ContentApi;
import com.velrivex.youyu.adapter.CitySelectAdapter;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.bean.FreshTopicBean;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.view.SpaceItemView;

import java.util.List;

/**
 * 选择城市页面
 */
@Route(path = "/main/CitySelectActivity")
public class CitySelectActivity extends MainBaseActivity {

    private MyToolbar toolbar;
    private RecyclerView recyclerView;
    private CitySelectAdapter adapter;
    // 列表底部 View
    private SpaceItemView footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        StatusBarHelper.setStatusBar(this);

        // initViews must run before setCityClickListener, because the listener is attached to the
        // adapter created there. In the other order, the null check in setCityClickListener would
        // silently skip it.
        initViews();
        setCityClickListener();
        // 拿数据
        if(NetworkUtils.isNetworkAvailable(this)){
            // Without a network the list is never requested and stays empty. Only a toast is
            // shown, and nothing on this page retries.
            loadCities();
        }else {
            ToastUtil.showNoNetwork(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    /*
        释放view
    */
    private void releaseViews() {
        recyclerView = null;
        toolbar = null;
        footerView = null;
        if(adapter!=null){
            // The click listener is detached before the adapter reference is dropped, so the
            // adapter no longer holds this activity's anonymous listener.
            adapter.setOnClickListener(null);
            adapter = null;
        }
        System.gc();
    }


    /*
        界面初始化
    */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rvCity);

        // The back button only finishes the page, so no "select_city" broadcast is sent and the
        // stored city is unchanged.
        toolbar.setupToolbar(this, "选择城市", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 列表底部样式
        footerView = new SpaceItemView(this);
        footerView.setBackgroundColor(Color.WHITE);
        TextView noMore = new TextView(this);
        noMore.setText(R.string.noMoreCity);
        noMore.setTextColor(Color.parseColor("#969696"));
        noMore.setGravity(Gravity.CENTER_HORIZONTAL);
        noMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The 16 dp value is converted by DisplayUtil and used as equal top and bottom padding
        // around the text.
        int padding = DisplayUtil.dpToPx(this, 16);
        noMore.setPadding(0, padding, 0, padding);
        noMore.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        footerView.addView(noMore);

        adapter = new CitySelectAdapter(this);
        // The view built above is registered through setHeaderView, so where it appears in the
        // list is decided by CitySelectAdapter.
        adapter.setHeaderView(footerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    /*
        加载城市列表数据
    */
    private void loadCities() {
        // The adapter's current list is emptied before each load. getCities may return null, so it
        // is checked before clear().
        if(adapter!=null){
            if(adapter.getCities()!=null){
                adapter.getCities().clear();
            }
        }
        // ContentApi.loadCityList runs on an io thread, and its result is handed to the consumers
        // on the main thread. An exception thrown by loadCityList goes to the error consumer
        // instead.
        Flowable.create(new FlowableOnSubscribe<List<FreshTopicBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<FreshTopicBean>> e) throws Exception {
                e.onNext(ContentApi.loadCityList());
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleCities((List<FreshTopicBean>) o);
                    }

                    private void handleCities(List<FreshTopicBean> cities) throws Exception {
                        // The adapter can be null here if the page was destroyed before the result
                        // arrived. A null or empty list leaves the adapter as cleared at the start
                        // of loadCities.
                        if (adapter != null && cities != null && cities.size() > 0) {
                            adapter.setCities(cities);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The error handler's body is empty, so after a failed load the list stays
                        // as it was cleared, with no message.
                        handleError((Throwable) o);
                    }

                    private void handleError(Throwable t) throws Exception {
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }


    private void setCityClickListener() {
        // This only has an effect after initViews has created the adapter.
        if (adapter != null) {
            adapter.setOnClickListener(new CitySelectAdapter.OnCityClickListener() {
                @Override
                public void onClick(String city) {

                    // 保存所选城市并广播
                    if (AppUtil.allNotEmpty(new String[]{city})) {
                        // The city is saved first, then broadcast, and then the page finishes. All
                        // three happen only when AppUtil.allNotEmpty accepts the name.
                        PreferenceUtils.putString2(CitySelectActivity.this,"selected_city", city);
                        Intent intent = new Intent("select_city");
                        intent.putExtra("areaName", city);
                        sendBroadcast(intent);
                        finish();
                    }

                }
            });
        }
    }
}
