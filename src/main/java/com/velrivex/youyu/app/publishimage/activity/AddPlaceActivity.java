/*
 * Lets the user pick a place on an AMap map and returns its address to the caller. Each finished
 * camera move stores the map center in mLatLng. The search panel sends each text change to AMap
 * input tips, scoped to the user's city, and tapping a tip moves the camera there. The confirm
 * menu item saves mLatLng to preferences and starts a reverse geocode. onRegeocodeSearched then
 * stores the formatted address in place and posts message 0 to MapHandler, which returns place as
 * the "place" extra with RESULT_OK and finishes.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.animation.ViewAnimator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this route path so it can be opened through ARouter rather than by class.
 */
@Route(path = "/publishImage/AddPlaceActivity")
public class AddPlaceActivity extends PublishBaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener,
        Inputtips.InputtipsListener {

    // 标题栏
    private MyToolbar toolbar;

    // 地图
    private MapView mapView;
    /**
     * Taken from mapView in onCreate; nulled in releaseViews after the map is destroyed.
     */
    private AMap aMap;

    // 搜索控件
    private RelativeLayout searchLayout;
    /**
     * Typing here drives tip searches; clearing it hides the tip list and the clear button.
     */
    private EditText searchEdit;
    private ImageView clearButton;
    private ListView searchList;

    /**
     * Reverse geocoder whose results come back to this activity through onRegeocodeSearched.
     */
    private GeocodeSearch geocodeSearch;

    /**
     * Map center after the last finished camera move, or the restored value; confirm does nothing
     * while it is null.
     */
    private LatLng mLatLng;
    /**
     * Formatted address from the last successful reverse geocode; it is the value handed back to
     * the caller.
     */
    private String place;
    /**
     * City that scopes tip searches; onCreate overwrites the restored value with the "user_city"
     * preference.
     */
    private String mycity;
    /**
     * True while the search panel is slid into view; onBackPressed reads it to decide whether back
     * closes the panel or the screen.
     */
    private boolean isShowList = false;

    // 搜索列表名称集合
    private List<String> tipNames = null;

    /**
     * Created during construction, so its messages run on the thread that built the activity.
     */
    private MapHandler handler = new MapHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored fields are read before the views exist; mycity is replaced again further down
        // from preferences.
        if (savedInstanceState != null) {
            place = savedInstanceState.getString("place");
            mycity = savedInstanceState.getString("city");
            mLatLng = savedInstanceState.getParcelable("mLatLng");
            isShowList = savedInstanceState.getBoolean("isShowList");
        }

        setContentView(R.layout.activity_add_place);
        StatusBarHelper.setStatusBar(this);
        searchLayout = (RelativeLayout) findViewById(R.id.rlSearch);
        searchList = (ListView) findViewById(R.id.lvSearch);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        clearButton = (ImageView) findViewById(R.id.ivDelete);
        mycity = PreferenceUtils.getString2(AddPlaceActivity.this, "user_city", "");
        initToolbar();
        mapView = (MapView) findViewById(R.id.map);
        // Must receive the same bundle, because onSaveInstanceState writes the map's own state
        // into it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // 设置默认位置
        String latitude = PreferenceUtils.getString2(this, "user_latitude", "0");// 纬度
        // Both default to "0", which the check below treats as no saved location.
        String longitude = PreferenceUtils.getString2(this, "user_longitude", "0");// 经度
        // An unparsable stored value is logged and the camera stays at the map's default position.
        try {
            double latitude_local = Double.parseDouble(latitude);
            double lontitude_local = Double.parseDouble(longitude);
            // 纬度和经度都不为零时，移动到之前保存的位置
            if (latitude_local != 0 && lontitude_local != 0) {
                LatLng normalLatLng = new LatLng(latitude_local, lontitude_local);
                // Zoom 19, tilt 0 and bearing 0; the same camera settings are used when a tip is
                // chosen.
                CameraUpdate updateCameraPosition = CameraUpdateFactory.newCameraPosition(new CameraPosition(normalLatLng, 19, 0, 0));
                aMap.moveCamera(updateCameraPosition);// 将地图移动到指定位置
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 地图搜索
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // 定义地图移动动作，选中区域中心的点设置为搜索点
        AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only the finish callback updates mLatLng, so it holds the center where the
                // camera came to rest, not intermediate positions.
                mLatLng = new LatLng(
                        cameraPosition.target.latitude,
                        cameraPosition.target.longitude
                );
            }
        };
        aMap.setOnCameraChangeListener(cameraChangeListener);

        // 搜索框编辑动作监听
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is always consumed, even when no request is sent because the
                // network is down or the box is empty.
                boolean isConsume = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // Length is checked on the raw text and the query is trimmed only
                        // afterwards.
                        if (searchEdit.getText().length() > 0) {
                            searchTips(searchEdit.getText().toString().trim());
                        }
                    }
                    isConsume = true;
                }
                return isConsume;
            }
        };
        searchEdit.setOnEditorActionListener(editorActionListener);

        // 搜索框内容监听
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a new tip request, and the list is shown before any
                // result arrives.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.VISIBLE);
                    searchTips(s.toString().trim());
                } else {
                    searchList.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        searchEdit.addTextChangedListener(watcher);

        // 清空搜索框按钮点击监听
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which hides the list and
                // this button.
                searchEdit.setText("");
            }
        });
    }

    // 关键字搜索
    private void searchTips(String keyWord) {
        // 第二个参数表示搜索城市
        InputtipsQuery inputQuery = new InputtipsQuery(keyWord, mycity == null ? "" : mycity);
        Inputtips inputTips = new Inputtips(AddPlaceActivity.this, inputQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * 初始化标题栏Toolbar
     */
    private void initToolbar() {
        // Navigation icon simply closes the screen without setting a result.
        View.OnClickListener navigationListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPlaceActivity.this.finish();// 返回上个页面
            }
        };
        Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The search item shows the keyboard and slides the panel down 60dp while fading
                // it in.
                if (item.getItemId() == R.id.search) {
                    // 显示软键盘
                    DisplayUtil.showKeyboard(searchEdit);
                    isShowList = true;

                    // 显示搜索框/列表,并设置它们的动画
                    slideViews(
                            DisplayUtil.dpToPx(AddPlaceActivity.this, 60), searchLayout, searchList
                    );
                } else if (item.getItemId() == R.id.confirm) {
                    // Confirm is ignored until the camera has settled at least once or mLatLng was
                    // restored.
                    if (mLatLng != null) {
                        LatLonPoint latLonPoint = new LatLonPoint(
                                mLatLng.latitude, mLatLng.longitude
                        );
                        // 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
                        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                        geocodeSearch.getFromLocationAsyn(query);// 结果在onRegeocodeSearched中回调，然后在handler中处理

                        // 保存选中的位置
                        PreferenceUtils.putString2(AddPlaceActivity.this, "user_latitude", String.valueOf(mLatLng.latitude));// 纬度
                        // Coordinates are saved before the geocode answers, so they stay saved
                        // even if it fails and the screen stays open; the next visit then starts
                        // at this point.
                        PreferenceUtils.putString2(AddPlaceActivity.this, "user_longitude", String.valueOf(mLatLng.longitude));// 经度
                        PreferenceUtils.putBoolean2(AddPlaceActivity.this, "is_need_move_to_location", true);
                    }
                }
                // Returning false leaves the menu event unconsumed for both items.
                return false;
            }
        };
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setupToolbar(this, "添加位置",
                navigationListener,
                menuItemClickListener
        );
    }


    // 加载菜单并显示确认按钮
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);// 加载搜索menu

        MenuItem menuItem = menu.findItem(R.id.confirm);
        // The confirm item is made visible here each time the menu is built.
        menuItem.setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // With the panel open, the first back press only slides it up 60dp; the next one leaves
        // the screen.
        if (isShowList) {
            // 搜索框和列表隐藏
            slideViews(
                    -DisplayUtil.dpToPx(this, 60), searchLayout, searchList
            );
            isShowList = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 释放View对象
     */
    private void releaseViews() {
        // Nulled after the map is destroyed; onGetInputtips checks searchList so a late tip result
        // is dropped.
        toolbar = null;
        aMap = null;
        searchLayout = null;
        searchEdit = null;
        clearButton = null;
        searchList = null;
        geocodeSearch = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is torn down before its references are cleared.
        mapView.onDestroy();
        releaseViews();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its own state into the same bundle that onCreate passes to mapView.onCreate.
        mapView.onSaveInstanceState(outState);

        // Keys must match the ones onCreate reads back.
        outState.putString("place", place);
        outState.putString("city", mycity);
        outState.putParcelable("mLatLng", mLatLng);
        outState.putBoolean("isShowList", isShowList);
    }

    /**
     * 输入提示回调
     */
    @Override
    public void onGetInputtips(final List<Tip> tips, int rCode) {
        // A tip result can arrive after onDestroy has nulled the views.
        if (searchList == null) {
            return;
        }
        // 1000 is the success code; any other code is shown to the user in a toast.
        if (rCode == 1000) {// 正确返回
            // The name list is reused across results, and a new adapter is set each time.
            if (tipNames == null) {
                tipNames = new ArrayList<String>();
            } else {
                tipNames.clear();
            }
            for (Tip item : tips) {
                tipNames.add(item.getName());
            }
            ArrayAdapter<String> aAdapter = new ArrayAdapter<>(
                    this,
                    R.layout.support_simple_spinner_dropdown_item,
                    tipNames
            );
            searchList.setAdapter(aAdapter);

            // 列表项点击监听
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows are built from tips in the same order, so position i picks tips entry
                    // i; a tip without a point does nothing and the panel stays open.
                    LatLonPoint mLatLonPoint = tips.get(position).getPoint();// 获取坐标信息
                    if (mLatLonPoint != null) {
                        // 隐藏搜索框和列表
                        slideViews(
                                -DisplayUtil.dpToPx(AddPlaceActivity.this, 60), searchLayout, searchList
                        );
                        isShowList = false;

                        // 将地图移动到搜索的位置
                        LatLng tipPosition = new LatLng(
                                mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude()
                        );
                        CameraUpdate updateCameraPosition = CameraUpdateFactory.newCameraPosition(new CameraPosition(tipPosition, 19, 0, 0));
                        aMap.moveCamera(updateCameraPosition);// 将地图移动到指定位置
                        DisplayUtil.hideKeyboard(searchEdit);
                    }
                }
            };
            searchList.setOnItemClickListener(itemClickListener);
        } else {
            ToastUtil.showShort(this, "高德地图模糊搜索结果出错,结果码为:" + rCode);
        }
    }

    /**
     * 地理编码搜索回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 逆地理编码搜索回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // As with tips, only code 1000 is treated as success; otherwise a toast shows the code and
        // the screen stays open.
        if (rCode == 1000) {
            // 通过发送的经纬度参数获取结果中的格式化地址
            place = result.getRegeocodeAddress().getFormatAddress();
            // 通过Handler通知界面关闭
            handler.sendEmptyMessage(0);
        } else {
            ToastUtil.showShort(this, "高德地图逆地理搜索结果出错,结果码为:" + rCode);
        }
    }

    /**
     * 逆地理编码完成后返回位置结果并关闭界面
     */
    class MapHandler extends Handler {
        /**
         * The message is ignored once this reference has been cleared.
         */
        private SoftReference<AddPlaceActivity> activityRef;

        MapHandler(AddPlaceActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() == null) {
                return;
            }
            // Only what 0 is handled; other codes are ignored.
            switch (msg.what) {
                // 回调
                case 0:
                    Intent intent = new Intent();
                    // The caller reads the address under the "place" key.
                    intent.putExtra("place", place);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 控件移动动画
     */
    private void slideViews(float translateY, final View... views) {
        // A positive offset slides the views to translateY while fading them in from 0 to 1 over
        // 500 ms. Callers pass +60dp to show and -60dp to hide, and an offset of 0 takes the
        // fade-out branch.
        if (translateY > 0) {
            ViewAnimator
                    .animate(views)
                    .duration(500)
                    .translationY(translateY)
                    .alpha(0.0F, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)
                    .start();
        } else {
            ViewAnimator
                    .animate(views)
                    .duration(500)
                    .translationY(translateY)
                    .alpha(1.0f, 0.8f, 0.6f, 0.4f, 0.2f, 0.0F)
                    .start();
        }
    }
}
