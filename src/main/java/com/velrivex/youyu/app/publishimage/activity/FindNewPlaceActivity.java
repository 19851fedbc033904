/*
 * Screen for proposing a new place to be published: it reverse-geocodes the user coordinates
 * stored in preferences to fill the address and city, centres the map there, and lets the user
 * pick an address and a category through routed screens that report back in onActivityResult.
 * Submitting checks the category, the network and the login flag, then uploads on an IO thread and
 * returns a SearchBean as the activity result. The fields placeName, place and city are shared by
 * the geocoding callback, the picker results and the upload, and they survive recreation through
 * the instance-state bundle. A private receiver records login details when a login broadcast
 * arrives.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishDataManager;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.SearchBean;
import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.MyToolbar;
import com.velrivex.youyu.lib.view.StatusBarHelper;

/**
 * Registered with ARouter, so other screens open it by this path string.
 */
@Route(path = "/publishImage/FindNewPlaceActivity")
public class FindNewPlaceActivity extends PublishBaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    private MapView mapView;
    private TextView addPlaceView, placeView, placeNameView, typeView;
    private EditText moneyEdit, phoneEdit;
    private MyToolbar toolbar;
    /**
     * placeName comes from the launching intent; place and city are filled by reverse geocoding or
     * the address picker, and all three are saved in onSaveInstanceState.
     */
    private String placeName, place, city;
    private AMap aMap;
    private LoginReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation all three values come from the bundle. On a fresh start place and city
        // begin empty and placeName is read from the intent extra, which may be null.
        if (savedInstanceState != null) {
            this.placeName = savedInstanceState.getString("placeName");
            this.place = savedInstanceState.getString("place");
            this.city = savedInstanceState.getString("city");
        } else {
            this.place = "";
            this.city = "";
            this.placeName = getIntent().getStringExtra("placeName");
        }

        setContentView(R.layout.activity_find_new_place);
        StatusBarHelper.setStatusBar(this);
        mapView = (MapView) findViewById(R.id.map);
        addPlaceView = (TextView) findViewById(R.id.tvClick);
        placeView = (TextView) findViewById(R.id.tvPlace);
        placeNameView = (TextView) findViewById(R.id.tvPlaceName);
        typeView = (TextView) findViewById(R.id.tvSelectType);
        moneyEdit = (EditText) findViewById(R.id.etMoney);
        phoneEdit = (EditText) findViewById(R.id.etPhone);
        // The map view needs the bundle before getMap is called. Its other lifecycle calls are
        // forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }

        // The receiver must exist first, because registerLoginReceiver does nothing while the
        // field is null.
        loginReceiver = new LoginReceiver();
        registerLoginReceiver();

        // The query is asynchronous; its answer arrives in onRegeocodeSearched and overwrites
        // place and city.
        reverseGeocodeUser();
        moveCameraToUser();
        setupToolbarAndSubmit();
        setupPlaceClicks();
    }

    // 用户地理编码（从经纬度获取地理位置）
    private void reverseGeocodeUser() {
        // Coordinates are stored as strings and default to "0". A non-numeric value throws
        // NumberFormatException, which is caught and logged, so the screen still opens with no
        // address.
        String userLatitude = PreferenceUtils.getString2(this, "user_latitude", "0");
        String userLongitude = PreferenceUtils.getString2(this, "user_longitude", "0");
        try {
            double latitude = Double.parseDouble(userLatitude);
            double longitude = Double.parseDouble(userLongitude);

            // A zero in either coordinate counts as no known location. For example, when nothing
            // is stored the default "0" parses to 0.0 and no query is sent.
            if (latitude != 0 && longitude != 0) {
                final GeocodeSearch geocodeSearch = new GeocodeSearch(this);
                geocodeSearch.setOnGeocodeSearchListener(this);

                LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                // Searches within 200 metres of the point, using the "autonavi" coordinate type.
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                geocodeSearch.getFromLocationAsyn(regeocodeQuery);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    // 移动相机到用户当前位置
    private void moveCameraToUser() {
        String userLatitude = PreferenceUtils.getString2(this, "user_latitude", "0");
        String userLongitude = PreferenceUtils.getString2(this, "user_longitude", "0");
        try {
            double latitude = Double.parseDouble(userLatitude);
            double longitude = Double.parseDouble(userLongitude);

            if (latitude != 0 && longitude != 0) {
                // Zoom 19 with no tilt or bearing, applied instantly by moveCamera rather than
                // animated.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 19, 0, 0));
                aMap.moveCamera(cameraUpdate);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("placeName", placeName);
        outState.putString("place", place);
        outState.putString("city", city);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match setupPlaceClicks: 1 is the address picker and 2 is the type
        // picker. A result code of -1 equals RESULT_OK.
        switch (requestCode) {
            case 1:
                if (-1 == resultCode) {
                    place = data.getStringExtra("place");
                    placeView.setText(place == null ? "" : place);
                    // Text longer than 18 characters drops to 12sp. A 20-character address shows
                    // at 12sp and a 10-character one at 16sp. onRegeocodeSearched applies the same
                    // rule.
                    if (placeView.getText().length() > 18) placeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    else placeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // The camera is re-centred on the coordinates stored in preferences, not on
                    // the address just picked.
                    moveCameraToUser();
                }
                break;
            case 2:
                if (-1 == resultCode) {
                    String typeName = data.getStringExtra("name");
                    typeView.setText(typeName == null ? "" : typeName);
                }
                break;
            default:
                break;
        }
    }

    private void setupToolbarAndSubmit() {
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setupToolbar(this, "发现新地点", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button submit = (Button) findViewById(R.id.btnSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A category is required; without one the submit stops with a toast.
                if (typeView.getText() == null || typeView.getText().length() == 0) {
                    ToastUtil.showShort(FindNewPlaceActivity.this, "分类不能为空");
                    return;
                }
                // Network is checked before login. When the user is not logged in, the code only
                // broadcasts a request to log in. LoginReceiver later sets isLogin, so the user
                // has to tap submit again.
                if (NetworkUtils.isNetworkAvailable(FindNewPlaceActivity.this)) {
                    if (PreferenceUtils.getBoolean2(FindNewPlaceActivity.this, "isLogin")) {
                        submitPlace();
                    } else {
                        sendBroadcast(new Intent("GO_TO_LOGIN_activity"));
                    }
                } else {
                    ToastUtil.showNoNetwork(FindNewPlaceActivity.this);
                }
            }
        });
    }

    private void setupPlaceClicks() {
        placeNameView.setText(placeName == null ? "" : placeName);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under request code 2.
                ARouter.getInstance().build("/publishImage/SelectTypeActivity").navigation(FindNewPlaceActivity.this, 2);
            }
        });
        addPlaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This and the place text both open the same address picker under request code 1.
                ARouter.getInstance().build("/publishImage/AddPlaceActivity").navigation(FindNewPlaceActivity.this, 1);
            }
        });
        placeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/publishImage/AddPlaceActivity").navigation(FindNewPlaceActivity.this, 1);
            }
        });
    }

    /**
     * Forward geocoding is never requested here, so this callback is empty.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // releaseViews nulls placeView in onDestroy, so a geocode answer that arrives after the
        // screen is destroyed is ignored.
        if (placeView == null) return;
        // 1000 is the AMap success code; any other code is shown in a toast.
        if (1000 == rCode) {
            place = result.getRegeocodeAddress().getFormatAddress();
            city = result.getRegeocodeAddress().getCity();
            placeView.setText(place == null ? "" : place);
            if (placeView.getText().length() > 18) placeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            else placeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            ToastUtil.showShort(this, "高德地图逆地理搜索结果出错,结果码为:" + rCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: the map is destroyed first, then the login receiver is unregistered,
        // then the view fields are cleared.
        mapView.onDestroy();
        unregisterLoginReceiver();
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

    /**
     * Clearing placeView is what onRegeocodeSearched checks to detect a destroyed screen.
     */
    private void releaseViews() {
        toolbar = null;
        placeView = null;
        placeNameView = null;
        typeView = null;
        phoneEdit = null;
        moneyEdit = null;
    }

    private void submitPlace() {
        // Cost and phone are read from the views on the main thread before work moves to the IO
        // thread, and are kept as final locals for the callbacks.
        final String cost = moneyEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // Credentials, coordinates and the two selected type ids are read from preferences
                // inside subscribe, so they are read on the io scheduler.
                String userId = PreferenceUtils.getString2(FindNewPlaceActivity.this, "userId", "");
                String accessToken = PreferenceUtils.getString2(FindNewPlaceActivity.this, "access_token", "");
                String location_longitude = PreferenceUtils.getString2(FindNewPlaceActivity.this, "user_longitude", "");
                String location_latitude = PreferenceUtils.getString2(FindNewPlaceActivity.this, "user_latitude", "");
                String user_select_type_id = PreferenceUtils.getString2(FindNewPlaceActivity.this, "user_select_type_id", "");
                String user_select_type_id_one = PreferenceUtils.getString2(FindNewPlaceActivity.this, "user_select_type_id_one", "");
                // uploadPlace runs synchronously on the io thread. It returns the new place id,
                // and the consumer treats "-1" as failure.
                String placeId = PublishDataManager.uploadPlace(userId, accessToken, location_longitude, location_latitude,
                        placeName, place == null ? "" : place, user_select_type_id_one, user_select_type_id, cost, phone);
                e.onNext(placeId);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String placeId) throws Exception {
                // On "-1" nothing happens and the screen stays open for another try.
                if (!"-1".equals(placeId)) {
                    SearchBean bean = new SearchBean();
                    bean.setName(placeName == null ? "" : placeName);
                    bean.setPlaceId(placeId == null ? "" : placeId);
                    bean.setLatitude(PreferenceUtils.getString2(FindNewPlaceActivity.this, "user_latitude", ""));
                    bean.setLongitude(PreferenceUtils.getString2(FindNewPlaceActivity.this, "user_longitude", ""));
                    bean.setAddress(place == null ? "" : place);
                    bean.setCity(city == null ? "" : city);
                    // County is always left empty; the classification is the visible category
                    // text.
                    bean.setCounty("");
                    bean.setCost(cost);
                    bean.setClassify(typeView.getText().toString().trim());

                    Intent intent = new Intent();
                    intent.putExtra("bean", bean);
                    // The bean goes back to the caller as the result. The keyboard is hidden
                    // through moneyEdit, and the activity is removed from PublishActivityStack
                    // before it finishes.
                    setResult(RESULT_OK, intent);
                    //收起键盘
                    DisplayUtil.hideKeyboard(moneyEdit);
                    PublishActivityStack.removeActivity(FindNewPlaceActivity.this);
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            // Upload errors are ignored, so a failure leaves the screen unchanged with no message.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
            }
        });
    }

    /**
     * 判断用户是否登陆成功。
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled. A missing bean leaves preferences untouched; otherwise
            // the token, user id and isLogin flag are stored for the next submit.
            if ("login_success_flag".equals(action)) {
                LoginBean bean = intent.getParcelableExtra("bean");
                if (bean != null) {
                    PreferenceUtils.putString2(context, "access_token", bean.getAccess_token());
                    PreferenceUtils.putString2(context, "userId", bean.getUserId());
                    PreferenceUtils.putBoolean2(FindNewPlaceActivity.this, "isLogin", true);
                }
            }
        }
    }

    private void registerLoginReceiver() {
        if (loginReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("login_success_flag");
            // Only senders holding AppUtil.BROADCAST_PERMISSION are delivered. With a null
            // handler, onReceive runs on the main thread.
            registerReceiver(loginReceiver, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            // Nulling the field makes a second call a no-op.
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }
}
