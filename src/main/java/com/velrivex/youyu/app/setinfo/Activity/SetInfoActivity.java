/*
 * Shows and edits the signed-in user's profile: gender, signature, nickname, avatar, and a
 * province/city address. onCreate restores a few string fields from saved state, reads the user
 * bean and token from the launching Intent, binds the row views, registers a receiver and renders
 * the bean. Row taps open one of two bottom popups, start a sibling editing screen, or launch the
 * camera or gallery, whose results return through onRequestPermissionsResult and onActivityResult.
 * Server calls run on RxJava's io scheduler and report on the main thread, where the shared
 * userInfo bean is changed, serialized to JSON and broadcast as UPDATE_USER_INFO with a type
 * extra. The receiver takes in signature and nickname changes made on other screens and puts back
 * the server avatar when an upload fails.
 */
package com.velrivex.youyu.app.setinfo.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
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
import com.velrivex.youyu.app.setinfo.BaseActivity;
import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.ActivityStack;
import com.velrivex.youyu.app.setinfo.api.UserApi;
import com.velrivex.youyu.app.setinfo.parser.ProvinceXmlHandler;
import com.velrivex.youyu.app.setinfo.model.CityInfoModel;
import com.velrivex.youyu.app.setinfo.model.ProvinceInfoModel;
import com.velrivex.youyu.app.setinfo.wheelView.WheelView;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.http.QiniuUploader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.lib.util.JsonUtil;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.util.ImageCompressor;
import com.velrivex.youyu.lib.util.LogUtils;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.qiniu.android.http.ResponseInfo;
import com.net.http.okhttp.HttpManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Registered with ARouter under this path, so other modules can open the screen by path string
 * instead of by class reference.
 */
@Route(path = "/SetInfo/Activity/SetInfoActivity")
public class SetInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The profile bean that the screen reads and edits. It is set only from the Intent bundle, not
     * from saved state, and is nulled in releaseViews; each successful edit changes it in place
     * and then serializes it to JSON.
     */
    private UserInfoTableBean userInfo;
    private Toolbar toolbar;
    private TextView sexView;// 性别
    private TextView nicknameView;// 昵称
    private MImageView avatarView;// 头像
    private TextView sloganView;// 签名
    private RelativeLayout addressRow;// 地址布局
    private TextView addressView;// 地址
    /**
     * Both wheels are rebound from a newly inflated layout each time the address popup opens.
     */
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private TextView addrCancelView; // 取消地址选择
    private TextView addrConfirmView; // 确认地址选择
    /**
     * The three option labels belong to the popup most recently inflated by showPop and are
     * replaced on every call, so their text and listeners must be set after showPop returns.
     */
    private TextView firstOptionView; // 选项1
    private TextView secondOptionView; // 选项2
    private TextView cancelOptionView; // 取消选项
    /**
     * A new PopupWindow is created on each avatar or gender tap; the field keeps only the latest
     * one.
     */
    private PopupWindow optionPopup;
    private PopupWindow addressPopup;
    private RelativeLayout nicknameRow;// 昵称布局
    private RelativeLayout sexRow;// 性别布局
    private RelativeLayout headPicRow;// 头像布局
    private RelativeLayout sloganRow;// 个性签名布局

    /**
     * Created in registerUpdateReceiver and set back to null after unregistering, which lets the
     * unregister step tell whether there is anything to remove.
     */
    private SetInfoReceiver receiver;
    private String userId;// 用户标识
    private String token;// 令牌
    /**
     * Holds the last code returned by updateSex or updateAddress. It is written on the io thread
     * and kept across recreation under the key "code".
     */
    private String resultCode;
    /**
     * Holds the camera target path or the picked gallery file path. The upload worker compresses
     * this field, not its own imagePath parameter, so the field must be set before uploadAvatar
     * runs.
     */
    private String imagePath;// 图片路径
    private String imageName;// 图片名称
    /**
     * Written on the io thread by alterOwnImg. Index 0 is the result code, with "0" meaning
     * success, and index 1 is the new head URL that the main-thread subscriber copies into the
     * bean.
     */
    private String updateResult[]; // 更改头像结果

    // 地址选择
    protected ArrayList<String> provinceNames;
    /**
     * Maps each province name to its city names, in the same order as cityWheel shows them.
     */
    protected Map<String, ArrayList<String>> cityMap = new HashMap<>();
    /**
     * The current selection in the address picker. updateAddress sends these two values, and
     * onSaveInstanceState keeps them.
     */
    protected String selectedProvince;
    protected String selectedCity;
    protected boolean provinceDataLoaded = false;

    /**
     * The order of steps matters: saved strings are restored first, then loadIntentData may
     * overwrite userId and token, and the views must be bound before initToolbar and showUserInfo
     * use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only strings are restored here. The bean itself comes back from the Intent bundle in
        // loadIntentData, because the system redelivers the same Intent when it recreates the
        // activity.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
            token = savedInstanceState.getString("token");
            imagePath = savedInstanceState.getString("imagePath");
            imageName = savedInstanceState.getString("imageName");
            selectedProvince = savedInstanceState.getString("province");
            selectedCity = savedInstanceState.getString("mCurrentCityName");
            resultCode = savedInstanceState.getString("code");
        }
        setContentView(R.layout.activity_set_info);
        StatusBarHelper.setStatusBar(this);
        // Fills userInfo, userId and token, and caches them in preferences, before anything reads
        // them.
        loadIntentData();
        initViews();
        // Registered here and unregistered in onDestroy, so broadcasts from the nickname and
        // signature screens reach this instance for as long as it lives.
        registerUpdateReceiver();
        initToolbar();
        // A null bean, which happens when the Intent had no bundle, leaves every row at its layout
        // default.
        showUserInfo(userInfo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read in onCreate; selectedCity is stored under
        // "mCurrentCityName" and resultCode under "code".
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putString("token", token);
        outState.putString("imagePath", imagePath);
        outState.putString("imageName", imageName);
        outState.putString("province", selectedProvince);
        outState.putString("mCurrentCityName", selectedCity);
        outState.putString("code", resultCode);
    }

    // ==================加载Intent传递过来的数据==================
    private void loadIntentData() {
        // The caller puts everything in a nested Bundle under "data". Without that bundle,
        // userInfo, userId and token stay as they were restored from saved state.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            // The bean is read as a Parcelable under "userInfoTableBean". When it is present it
            // becomes the screen's working copy, and its JSON and user id are cached under
            // "user_info" and "user_id".
            UserInfoTableBean userInfoFromJson = bundle.getParcelable("userInfoTableBean");
            if (userInfoFromJson != null) {
                this.userInfo = userInfoFromJson;
                PreferenceUtils.putString2(this, "user_info", JsonUtil.toJson(userInfo));// 缓存用户信息
                this.userId = this.userInfo.getUserId();
                PreferenceUtils.putString2(this, "user_id", userId);// 缓存用户标识
            }
            // The token is read and cached under "access_token" whether or not the bean was
            // present.
            String token = bundle.getString("token");
            this.token = token;
            PreferenceUtils.putString2(this, "access_token", this.token);// 缓存令牌
        }
    }

    // ==================初始化视图==================
    private void initViews() {
        // Binds every row and label in the main layout. The avatar image gets no listener of its
        // own; only the surrounding headPicRow reacts to taps.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        nicknameRow = (RelativeLayout) findViewById(R.id.rl_item_my_nickname);
        avatarView = (MImageView) findViewById(R.id.miv_show_avatar);
        sexRow = (RelativeLayout) findViewById(R.id.rl_item_my_sexual);
        sexRow.setOnClickListener(this);
        headPicRow = (RelativeLayout) findViewById(R.id.rl_my_headpic);
        headPicRow.setOnClickListener(this);
        sloganRow = (RelativeLayout) findViewById(R.id.rl_item_my_slogan);
        sloganRow.setOnClickListener(this);
        sexView = (TextView) findViewById(R.id.show_sexual);
        sloganView = (TextView) findViewById(R.id.show_slogan);
        nicknameView = (TextView) findViewById(R.id.tv_show_nickname);
        addressRow = (RelativeLayout) findViewById(R.id.rl_item_my_adress);
        addressView = (TextView) findViewById(R.id.show_adress);
        addressRow.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
    }

    // ==================加载数据==================
    private void showUserInfo(UserInfoTableBean userInfo) {
        // Only the codes "0" and "1" change the gender label, to 女 (female) and 男 (male)
        // respectively. Any other value leaves the text from the layout in place.
        if (userInfo != null) {
            // 设置性别
            if (userInfo.getSex().equals("0")) {
                sexView.setText("女");
            } else if (userInfo.getSex().equals("1")) {
                sexView.setText("男");
            }
            // An empty signature shows 未设置 (not set) instead of a blank label.
            if (userInfo.getSignMessage().equals("")) {
                sloganView.setText("未设置");
            } else {
                sloganView.setText(userInfo.getSignMessage());
            }
            // 设置地址
            if (userInfo.getAddress().equals("") && userInfo.getProvince().equals("")) {
                addressView.setText("未设置");
            } else {
                // 设置地址地点
                addressView.setText(userInfo.getProvince() + " " + userInfo.getAddress());
            }
            // 设置昵称
            nicknameView.setText(userInfo.getUserName());
            // 设置头像
            String smallHeadUrl = userInfo.getSmallHeadUrl();
            // The same "0" suffix variant is used by the failure branch of the receiver, so
            // restoring the avatar after a failed upload shows the same form of the server URL.
            String url = ImageUrlSuffix.appendShowSuffix(smallHeadUrl, "0");
            // The image is loaded at 200 by 200 with center crop from a network source, and the
            // placeholder stays visible until the load finishes.
            ImageLoader.builder()
                    .loadResized(avatarView, url, 200, 200)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .setPlaceholder(R.drawable.user_default_image_shape)
                    .apply();
        }
    }

    // ==================初始化Toolbar==================
    private void initToolbar() {
        // Sets the title 编辑资料 (edit profile) before setSupportActionBar, so the action bar takes
        // over the toolbar with this title already set.
        toolbar.setTitle("编辑资料");
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is removed from the app's ActivityStack before finish, so the stack
                // stops tracking the instance once it closes.
                ActivityStack.remove(SetInfoActivity.this);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked row's id. Each popup branch first inflates a new popup, then
        // relabels its two options and rewires them for this row.
        int id = v.getId();
        if (id == R.id.rl_my_headpic) {// 头像更改
            // 显示appwindow
            showPop(v);
            firstOptionView.setText("拍照");
            secondOptionView.setText("从手机相册选择");
            firstOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked before the camera or gallery opens, because the
                    // returned image is uploaded right away in onActivityResult.
                    if (NetworkUtils.isNetworkAvailable(SetInfoActivity.this)) {
                        // From Marshmallow on, CAMERA is a runtime permission. Request code 101
                        // sends the grant callback back to openCamera, and on older versions the
                        // camera opens directly.
                        if (PermissionUtils.isAtLeastMarshmallow()) {
                            String[] permissions = new String[]{Manifest.permission.CAMERA};
                            if (PermissionHelper.hasPermissions(SetInfoActivity.this, permissions)) {
                                openCamera();
                            } else {
                                PermissionHelper.requestPermissions(SetInfoActivity.this, 101, permissions);
                            }
                        } else {
                            openCamera();
                        }
                    } else {
                        ToastUtil.showNoNetwork(SetInfoActivity.this);
                    }
                    // The popup is dismissed whatever happened above, whether the camera opened,
                    // permission was requested or the user was offline.
                    optionPopup.dismiss();
                }
            });

            secondOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(SetInfoActivity.this)) {
                        if (PermissionUtils.isAtLeastMarshmallow()) {
                            // The gallery path asks for WRITE_EXTERNAL_STORAGE with request code
                            // 102, which onRequestPermissionsResult maps to openGallery.
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (PermissionHelper.hasPermissions(SetInfoActivity.this, permissions)) {
                                openGallery();
                            } else {
                                PermissionHelper.requestPermissions(SetInfoActivity.this, 102, permissions);
                            }
                        } else {
                            openGallery();
                        }
                    } else {
                        ToastUtil.showNoNetwork(SetInfoActivity.this);
                    }
                    optionPopup.dismiss();
                }
            });
            cancelOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionPopup.dismiss();
                }
            });

        } else if (id == R.id.rl_item_my_sexual) {// 性别更改
            // 显示appwindow
            showPop(v);
            // Male sends "1" and female sends "0", the same codes that showUserInfo and updateSex
            // use to pick the label.
            firstOptionView.setText("男");
            secondOptionView.setText("女");
            firstOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateSex dismisses the popup itself, so the two gender listeners do not.
                    updateSex("1");
                }
            });
            secondOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSex("0");
                }
            });
            cancelOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel label is set again before the popup closes. Because each tap
                    // inflates a new popup, the next one starts from the layout's text anyway.
                    cancelOptionView.setText("取消");
                    optionPopup.dismiss();
                }
            });

        } else if (id == R.id.rl_item_my_slogan) {
            // The signature editor receives the current text, the user id and the token. Its
            // result comes back as an UPDATE_SLOGAN_SUCCESS broadcast, not as an activity result,
            // and this branch needs userInfo to be non-null.
            Intent sloganIntent = new Intent(this, UpdateSloganActivity.class);
            sloganIntent.putExtra("slogan", userInfo.getSignMessage());
            sloganIntent.putExtra("userId", userInfo.getUserId());
            sloganIntent.putExtra("token", token);
            startActivity(sloganIntent);

        } else if (id == R.id.rl_item_my_adress) {
            // showSelectPop binds the confirm and cancel views of the new address popup, so their
            // listeners can only be attached after it returns.
            showSelectPop(v);
            addrConfirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateAddress reads selectedProvince and selectedCity on the io thread when
                    // it runs. Dismissing the popup then also fires its dismiss listener, which
                    // resets the alpha in the same way as the next line.
                    updateAddress();
                    addressPopup.dismiss();
                    setWindowAlpha(1.0f);
                }
            });
            addrCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressPopup.dismiss();
                    setWindowAlpha(1.0f);
                }
            });

        } else if (id == R.id.rl_item_my_nickname) {
            // The nickname is taken from the label on screen, not from the bean. The edited value
            // returns through an UPDATE_USER_INFO broadcast with type 2.
            if(nicknameView != null){
                String nickname = nicknameView.getText().toString().trim();
                Intent intent = new Intent(this, UpdateNicknameActivity.class);
                intent.putExtra("nickname", nickname);
                startActivity(intent);
            }
        }
    }

    // ==================打开相机==================
    private void openCamera() {
        // Each capture gets a new random file name. imagePath and imageName are kept in the saved
        // state, so the target path survives if the activity is recreated while the camera is in
        // front.
        imageName = UUID.randomUUID() + ".jpg";
        imagePath = FileUtils.getAppPicturesPath(this, imageName);
        // If FileUtils gives a null or empty path, the method returns without opening the camera
        // or showing any message.
        if (imagePath != null && imagePath.length() > 0) {
            File file = new File(imagePath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "SuperTeam", file);
            } else {
                uri = Uri.fromFile(file);
            }
            // This action string is the value of MediaStore.ACTION_IMAGE_CAPTURE. With
            // EXTRA_OUTPUT set, the camera writes the full image to imagePath, and request code 1
            // routes the result to the camera case of onActivityResult.
            Intent install = new Intent("android.media.action.IMAGE_CAPTURE");
            install.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(install, 1);
        }
    }

    private void openGallery() {
        // Request code 3 routes the picked image's URI to the gallery case of onActivityResult.
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 3);
    }

    // ==================处理权限获取回执==================
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is final so the callback can read it. A grant for 101 resumes the camera and
        // a grant for 102 resumes the gallery, while a denial shows 权限获取失败 (permission not
        // granted).
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess() {
                if (requestCode == 101) {
                    openCamera();
                } else if (requestCode == 102) {
                    openGallery();
                }
            }

            @Override
            public void onFail() {
                ToastUtil.showShort(SetInfoActivity.this, "权限获取失败");
            }
        });
    }

    // ==================处理返回结果==================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes 1 (camera) and 3 (gallery) are handled; any other request code falls through
        // the switch with no effect.
        switch (requestCode) {
            // 拍照
            case 1:
                // The local file is previewed at once and its path is broadcast, so other screens
                // can show the new avatar before the upload finishes.
                if (resultCode == RESULT_OK) {
                    ImageLoader.builder()
                            .loadResized(avatarView, imagePath, 200, 200)
                            .setSourceType(ImageLoader.SourceType.LocalUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                            .setPlaceholder(R.drawable.user_default_image_shape)
                            .apply();
                    broadcastLocalHeadUrl(imagePath);

                    File file = new File(imagePath);
                    // The upload key is built from the file's UUID name, which openCamera chose.
                    // No upload starts if the camera did not write the file.
                    if (file.exists()) {
                        String headImageName = AppUrls.headImagePath(file.getName());
                        uploadAvatar(userId, imagePath, headImageName, token);
                    }
                }
                break;
            // 图库
            case 3:
                if (resultCode == RESULT_OK) {
                    // The picked URI is resolved to a file path through the DATA column.
                    // getColumnIndexOrThrow throws IllegalArgumentException when that column is
                    // missing, and the catch below handles it.
                    Uri uri = data.getData();
                    if (uri != null) {
                        Cursor cursor = null;
                        try {
                            cursor = getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                // Reads only the header, so no bitmap is allocated; a width or
                                // height of -1 means the file could not be decoded as an image.
                                opt.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imagePath, opt);
                                int width = opt.outWidth;
                                int height = opt.outHeight;

                                // A zero or negative width or height means the file did not
                                // decode, so the user sees 图片已损坏 (image damaged) and no upload
                                // starts.
                                if (width <= 0 || height <= 0) {
                                    ToastUtil.showShort(SetInfoActivity.this, "图片已损坏");
                                } else {
                                    ImageLoader.builder()
                                            .loadResized(avatarView, imagePath, 200, 200)
                                            .setSourceType(ImageLoader.SourceType.LocalUrl)
                                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                            .setPlaceholder(R.drawable.user_default_image_shape)
                                            .apply();
                                    broadcastLocalHeadUrl(imagePath);

                                    File file = new File(imagePath);
                                    if (file.exists()) {
                                        // The field is set because the upload worker compresses
                                        // SetInfoActivity.this.imagePath, not the local variable.
                                        this.imagePath = imagePath;
                                        imageName = file.getName();
                                        // The extension is the text after the last dot. For
                                        // example, "IMG_1.png" gives "png"; a name with no dot
                                        // makes lastIndexOf return -1, so substring(0) returns the
                                        // whole name.
                                        String imageFormat = imageName.substring(imageName.lastIndexOf(".") + 1);
                                        // The key becomes a new UUID name that keeps the original
                                        // extension, and AppUrls.headImagePath then turns it into
                                        // the head image path used as the upload key.
                                        imageName = UUID.randomUUID() + "." + imageFormat;
                                        imageName = AppUrls.headImagePath(imageName);
                                        uploadAvatar(userId, this.imagePath, imageName, token);
                                    }
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed in finally, so it is released after a
                            // successful read, an empty result or the caught exception.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
                break;
        }
    }

    // ==================Activity销毁时调用==================
    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the views are released, so later broadcasts do not
        // reach labels that have been nulled.
        super.onDestroy();
        unregisterUpdateReceiver();
        releaseViews();
    }

    // ==================释放视图原始==================
    private void releaseViews() {
        // Every view, popup and data field is nulled here. Rx callbacks that arrive afterwards see
        // nulls; the sexView, addressView and userInfo uses in the subscribers check for null
        // first.
        userInfo = null;
        nicknameView = null;
        sexView = null;
        sloganView = null;
        avatarView = null;
        addressPopup = null;
        provinceWheel = null;
        cityWheel = null;
        addressView = null;
        addrCancelView = null;
        addrConfirmView = null;
        provinceNames = null;
        cityMap = null;
        firstOptionView = null;
        secondOptionView = null;
        cancelOptionView = null;
        optionPopup = null;
        nicknameRow = null;
        sexRow = null;
        headPicRow = null;
        sloganRow = null;
        addressRow = null;
        // Also clears the state that the ImageLoader builder holds.
        ImageLoader.builder().clear();
    }

    // ==================注册更新广播==================
    private void registerUpdateReceiver() {
        // Listens for the signature editor's result, profile updates and avatar upload failures.
        receiver = new SetInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_SLOGAN_SUCCESS");
        filter.addAction("UPDATE_USER_INFO");
        filter.addAction("sendMyUrlFail");
        // Passing AppUtil.BROADCAST_PERMISSION as the broadcastPermission argument means only
        // senders that hold that permission are delivered to this receiver.
        registerReceiver(receiver, filter, AppUtil.BROADCAST_PERMISSION, null);
    }

    // ==================取消广播==================
    private void unregisterUpdateReceiver() {
        // The null check lets this run more than once without calling unregisterReceiver on a
        // receiver that is no longer registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // ==================更新头像==================
    private void uploadAvatar(final String userId, final String imagePath, final String imageName, final String token) {
        // If any argument is null or empty, the method returns without uploading and without
        // broadcasting a failure, so the local preview stays on screen.
        if (userId == null || userId.length() == 0 || imagePath == null
                || imagePath.length() == 0 || imageName == null || imageName.length() == 0
                || token == null || token.length() == 0) {
            return;
        }
        Flowable<String> flowable = Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // The field imagePath is compressed. When compression returns null, the original
                // file is uploaded instead.
                File file = ImageCompressor.compressImage(SetInfoActivity.this, SetInfoActivity.this.imagePath);
                String uploadPath;
                if (file != null) {
                    uploadPath = file.getAbsolutePath();
                } else {
                    uploadPath = SetInfoActivity.this.imagePath;
                }
                String imageKey = imageName;
                if (uploadPath.length() > 0) {
                    // The first element is the upload token, which must be non-empty, and the
                    // second is the URL prefix that becomes headUrl below.
                    String[] infos = UserApi.acquireQiniuToken(userId, token);
                    if (infos != null && infos[0] != null && infos[0].length() > 0) {
                        ResponseInfo responseInfo = QiniuUploader.getInstance().uploadBlocking(uploadPath, imageKey, infos[0]);
                        // For a response that is not OK, a report with both tokens masked is
                        // broadcast as PUBLISH_ERROR_INFO to this package only. A null response
                        // skips the report but is still treated as a failure.
                        if (responseInfo != null && !responseInfo.isOK()) {
                            // 令牌不写入错误信息
                            StringBuilder builder = new StringBuilder();
                            builder.append("userPublishInfo = { ----------- start ------------\n");
                            builder.append("id = " + userId + "\n");
                            builder.append("filePath = " + imagePath + "\n");
                            builder.append("imageName = " + imageKey + "\n");
                            builder.append("token = ***\n");
                            builder.append(" -------------- end --------------- }\n");
                            builder.append("qiNiuHeadImageInfo = { -------------- start ------------\n");
                            builder.append("token = ***\n");
                            builder.append("ResponseInfo = " + responseInfo.toString() + "\n");
                            builder.append(" ------------ end -------------- }");
                            Intent intent = new Intent("PUBLISH_ERROR_INFO");
                            intent.setPackage(getPackageName());
                            intent.putExtra("errorInfo", builder.toString());
                            sendBroadcast(intent);
                        }

                        boolean success = responseInfo != null && responseInfo.isOK();
                        if (success) {
                            // The public URL is the prefix followed by the key; for example, a
                            // prefix "P/" and key "K" give "P/K". The GET for the "3" suffix
                            // variant is sent with a null callback, so its response is not read.
                            String headUrl = infos[1] + imageKey;
                            String url = ImageUrlSuffix.appendShowSuffix(headUrl, "3");
                            HttpManager.get().url(url).build().enqueue(null);
                            // The server is told the new image key. Only a result code of "0" at
                            // index 0 counts as success, and the array is kept in updateResult for
                            // the main-thread subscriber.
                            updateResult = UserApi.alterOwnImg("UpdateImage", userId, token, imageKey);
                            if ("0".equals(updateResult[0])) {
                                emitter.onNext("success");
                            } else {
                                emitter.onNext("fail");
                            }
                        } else {
                            emitter.onNext("fail");
                        }
                    } else {
                        emitter.onNext("fail");
                    }
                    // The compressed copy is deleted after each upload attempt, whether it
                    // succeeded or not. When compression produced no file, the failure message is
                    // logged even though nothing needed deleting.
                    if (file != null && file.delete()) {
                        LogUtils.log(null, "删除压缩后的图片成功");
                    } else {
                        LogUtils.log(null, "删除压缩后的图片失败");
                    }
                } else {
                    emitter.onNext("fail");
                }
                // Exactly one result string is emitted before completion on every path through
                // this worker that does not throw.
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        // Compression, token fetch, upload and the server call all run on the io scheduler, and
        // only the handling of the result runs on the main thread.
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if ("success".equals(result)) {
                            // The bean is changed only when the result has exactly two elements
                            // and a non-empty URL. Both the big and small head URLs get that URL
                            // and are broadcast as type 3; this path does not write to
                            // preferences.
                            if (updateResult != null && updateResult.length == 2) {
                                if (userInfo != null && updateResult[1] != null
                                        && updateResult[1].length() > 0) {
                                    userInfo.setBigHeadUrl(updateResult[1]);
                                    userInfo.setSmallHeadUrl(updateResult[1]);
                                    String infoJson = JsonUtil.toJson(userInfo);
                                    Intent intent = new Intent("UPDATE_USER_INFO");
                                    intent.setPackage(getPackageName());
                                    intent.putExtra("USER_INFO", infoJson);
                                    intent.putExtra("type", 3);
                                    sendBroadcast(intent);
                                    LogUtils.log(null, "图像更新成功");
                                }
                            }
                        } else {
                            LogUtils.log(null, "图像更新失败");
                            // The failure broadcast reaches this activity's own receiver, which
                            // reloads the last server avatar over the local preview.
                            broadcastUploadFailure();// 图片上传失败传播接口
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown exception, such as an IO error during the upload, is handled
                        // the same way as a "fail" result.
                        throwable.printStackTrace();
                        LogUtils.log(null, "图像更新失败");
                        broadcastUploadFailure();// 图片上传失败传播接口
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    // ==================选项PopupWindow==================
    public void showPop(View v) {
        // Each call inflates a new popup layout and binds the option fields to it. The popup is
        // focusable and closes on an outside touch, and the activity window is dimmed to 0.6 alpha
        // while it shows.
        View popView = LayoutInflater.from(this).inflate(R.layout.popup, null);
        optionPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        optionPopup.setBackgroundDrawable(dw);
        optionPopup.setFocusable(true);
        optionPopup.setOutsideTouchable(true);
        optionPopup.setAnimationStyle(R.style.PopupWindow);
        optionPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.6f);
        bindOptionViews(popView);
        // Any touch on the popup's root view dismisses the popup. The listener returns false, so
        // the touch event is not consumed here.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸弹窗视图时关闭弹窗
                if (optionPopup.isShowing()) {
                    optionPopup.dismiss();
                    setWindowAlpha(1);
                }
                return false;
            }
        });
        // Every way of dismissing the popup runs this listener, so the window alpha returns to 1
        // even when no option button did it.
        optionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    private void bindOptionViews(View popView) {
        // The view ids come from the popup layout and must match it exactly, or findViewById
        // returns null.
        firstOptionView = (TextView) popView.findViewById(R.id.pop_frist);
        secondOptionView = (TextView) popView.findViewById(R.id.pop_second);
        cancelOptionView = (TextView) popView.findViewById(R.id.pop_cencle);
    }

    // ==================本地地址PopupWindow==================
    public void showSelectPop(View v) {
        // Dims the window to 0.5 and binds the wheels, then reloads the province data on the io
        // thread each time the popup opens. The listeners are attached before the data arrives.
        View popView = LayoutInflater.from(this).inflate(R.layout.addr_picker, null);
        addressPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        addressPopup.setBackgroundDrawable(dw);
        addressPopup.setFocusable(true);
        addressPopup.setOutsideTouchable(true);
        addressPopup.setAnimationStyle(R.style.PopupWindow);
        addressPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.5f);
        bindAddressViews(popView);
        addressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
        // The id is the selected position in provinceNames. Choosing a different province reloads
        // the city wheel with that province's cities and resets the selection to its first city.
        provinceWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelected(int id, String text) {
                String province = provinceNames.get(id);
                if (!selectedProvince.equals(province)) {
                    selectedProvince = province;
                    ArrayList<String> cities = cityMap.get(selectedProvince);
                    cityWheel.refreshData(cities);
                    cityWheel.setDefault(0);
                    selectedCity = cities.get(0);
                }
            }

            @Override
            public void onScrolled(int id, String text) {

            }
        });
        cityWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelected(int id, String text) {
                // The city is looked up by position within the list of the selected province,
                // which is the list currently shown in cityWheel.
                String city = cityMap.get(selectedProvince).get(id);
                if (!selectedCity.equals(city)) {
                    selectedCity = city;
                }
            }

            @Override
            public void onScrolled(int id, String text) {

            }
        });
        // The XML is parsed off the main thread. The subscriber then fills the wheels on the main
        // thread from the fields that loadProvinceData set.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                provinceDataLoaded = loadProvinceData();// 本地读取省份和城市数据
                emitter.onNext("1");
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // Both wheels start at their first entries. If the user already has a
                        // city, the stored province and city are then searched by name and the
                        // matching rows are selected.
                        provinceWheel.setData(provinceNames);
                        provinceWheel.setDefault(0);
                        selectedProvince = provinceNames.get(0);
                        ArrayList<String> cities = cityMap.get(selectedProvince);
                        cityWheel.setData(cities);
                        cityWheel.setDefault(0);
                        selectedCity = cities.get(0);
                        // Only the city field is checked here. A stored province with an empty
                        // city leaves both wheels at their first entries.
                        if (!userInfo.getAddress().equals("")) {
                            for (int i = 0; i < provinceNames.size(); i++) {
                                if (provinceNames.get(i).equals(userInfo.getProvince())) {
                                    provinceWheel.setDefault(i);
                                    selectedProvince = userInfo.getProvince();
                                    break;
                                }
                            }
                            // The city list is loaded for the matched province, or for the first
                            // province when no name matched.
                            ArrayList<String> cityName = cityMap.get(selectedProvince);
                            cityWheel.setData(cityName);
                            for (int ii = 0; ii < cityName.size(); ii++) {
                                if (cityName.get(ii).equals(userInfo.getAddress())) {
                                    cityWheel.setDefault(ii);
                                    selectedCity = userInfo.getAddress();
                                    break;
                                }
                            }
                        } else {
                            cityWheel.setDefault(0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    private void bindAddressViews(View popView) {
        provinceWheel = (WheelView) popView.findViewById(R.id.province);
        cityWheel = (WheelView) popView.findViewById(R.id.city);
        // Logs the screen density under an error-level tag whenever the address popup is bound.
        Log.e("dm.density=", getResources().getDisplayMetrics().density + "");
        addrCancelView = (TextView) popView.findViewById(R.id.box_btn_cancel);
        addrConfirmView = (TextView) popView.findViewById(R.id.box_btn_ok);
    }

    /**
     * Parses assets/province_data.xml with SAX. success is set to true right after parsing and set
     * back to false if any Throwable occurs later in building the lists.
     */
    protected boolean loadProvinceData() {
        boolean success = false;
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            ProvinceXmlHandler handler = new ProvinceXmlHandler();
            parser.parse(input, handler);
            input.close();
            success = true;
            // 获取解析出来的数据
            List<ProvinceInfoModel> provinceList = handler.getProvinceList();
            // Pre-selects the first province and its first city, so the selection is never left
            // unset after a good parse.
            if (provinceList != null && !provinceList.isEmpty()) {
                selectedProvince = provinceList.get(0).getName();
                List<CityInfoModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    selectedCity = cityList.get(0).getName();
                }
            }
            // provinceNames is rebuilt on every call, while cityMap entries are replaced by name.
            // For example, provinces A (a1, a2) and B (b1) give [A, B] and {A: [a1, a2], B: [b1]}.
            provinceNames = new ArrayList<>();
            // If the list is null, the loop below throws, and the catch turns that into a false
            // return.
            assert provinceList != null;
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                provinceNames.add(provinceList.get(i).getName());
                List<CityInfoModel> cityList = provinceList.get(i).getCityList();
                ArrayList<String> cityNames = new ArrayList<String>();
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cityNames.add(cityList.get(j).getName());
                }
                cityMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    // ==================修改性别==================
    private void updateSex(final String sex) {
        // When offline, a no-network toast is shown. In both cases the popup is dismissed at the
        // end of the method.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Flowable<String> flowable = Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // The request label 更新性别 (update gender) is passed along with the credentials,
                    // and the code that comes back is also stored in resultCode.
                    resultCode = UserApi.alterSex("更新性别", userId, token, sex);
                    emitter.onNext(resultCode);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER);
            flowable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // "0" updates the bean, the cached JSON, the type 4 broadcast and the
                            // label. "1013" shows 用户被封停 (user banned), "-100" shows 服务器错误 (server
                            // error), and every other code shows 修改失败 (change failed).
                            switch (s) {
                                case "0":
                                    userInfo.setSex(sex);
                                    String infoJson = JsonUtil.toJson(userInfo);
                                    PreferenceUtils.putString2(SetInfoActivity.this, "user_info", infoJson);
                                    sendBroadcast(new Intent("UPDATE_USER_INFO")
                                            .setPackage(getPackageName())
                                            .putExtra("USER_INFO", infoJson)
                                            .putExtra("type", 4));
                                    if (sexView != null) {
                                        if ("0".equals(sex)) {
                                            sexView.setText("女");
                                        } else if ("1".equals(sex)) {
                                            sexView.setText("男");
                                        }
                                    }
                                    break;
                                case "1013":
                                    ToastUtil.showShort(SetInfoActivity.this, "用户被封停");
                                    break;
                                case "-100":
                                    ToastUtil.showShort(SetInfoActivity.this, "服务器错误");
                                    break;
                                case "-1":
                                    ToastUtil.showShort(SetInfoActivity.this, "修改失败");
                                    break;
                                default:
                                    ToastUtil.showShort(SetInfoActivity.this, "修改失败");
                                    break;
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    });
        } else {
            ToastUtil.showNoNetwork(this);
        }
        optionPopup.dismiss();
    }

    // ==================修改地址==================
    public void updateAddress() {
        // When offline this method does nothing at all, with no toast, although the confirm
        // listener still dismisses the popup.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Flowable<String> flowable = Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    // The selection is read when the worker runs on the io thread, not when
                    // confirm was tapped.
                    String province = selectedProvince;
                    String city = selectedCity;
                    resultCode = UserApi.alterAddress("更新地址", userId, token, province, city);
                    emitter.onNext(resultCode);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER);
            flowable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            switch (s) {
                                // On success the bean's province and address (the city) are set,
                                // the result is broadcast as type 6 and cached, and the label
                                // joins the two with two spaces.
                                case "0":
                                    // 更新本地用户信息
                                    if (userInfo != null) {
                                        userInfo.setProvince(selectedProvince);
                                        userInfo.setAddress(selectedCity);
                                        String infoJson = JsonUtil.toJson(userInfo);
                                        Intent intent = new Intent("UPDATE_USER_INFO");
                                        intent.setPackage(getPackageName());
                                        intent.putExtra("USER_INFO", infoJson);
                                        intent.putExtra("type", 6);
                                        sendBroadcast(intent);
                                        PreferenceUtils.putString2(SetInfoActivity.this, "user_info", infoJson);
                                        if (addressView != null) {
                                            addressView.setText(selectedProvince + "  " + selectedCity);
                                        }
                                    }
                                    break;
                                case "1000":
                                    ToastUtil.showShort(SetInfoActivity.this, "修改常驻地址失败");
                                    break;
                                case "1001":
                                    ToastUtil.showShort(SetInfoActivity.this, "修改常驻地址失败");
                                    break;
                                // Among the failure codes, only "1008", 用户不存在 (user does not
                                // exist), and "1013", user banned, get their own messages; every
                                // other code shows 修改常驻地址失败 (failed to change home address).
                                case "1008":
                                    ToastUtil.showShort(SetInfoActivity.this, "用户不存在");
                                    break;
                                case "1013":
                                    ToastUtil.showShort(SetInfoActivity.this, "用户被封停");
                                    break;
                                case "2000":
                                    ToastUtil.showShort(SetInfoActivity.this, "修改常驻地址失败");
                                    break;
                                case "2001":
                                    ToastUtil.showShort(SetInfoActivity.this, "修改常驻地址失败");
                                    break;
                                case "3002":
                                    ToastUtil.showShort(SetInfoActivity.this, "修改常驻地址失败");
                                    break;
                                case "-100":
                                    ToastUtil.showShort(SetInfoActivity.this, "修改常驻地址失败");
                                    break;
                                case "-1":
                                    ToastUtil.showShort(SetInfoActivity.this, "修改常驻地址失败");
                                    break;
                                default:
                                    ToastUtil.showShort(SetInfoActivity.this, "修改常驻地址失败");
                                    break;
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    });
        }
    }

    // ==================设置弹出框透明度==================
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the activity's own window, which dims the screen behind a popup. A
        // value of 1 restores full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    // ==================广播本地头像==================
    private void broadcastLocalHeadUrl(String headUrl) {
        // Sends the local file path under "MyUrl" to this app's package only, so other screens can
        // show the new avatar before the upload ends.
        sendBroadcast(new Intent("local_my_head_url")
                .setPackage(getPackageName())
                .putExtra("MyUrl", headUrl));
    }

    // ==================广播头像上传失败==================
    private void broadcastUploadFailure() {
        // The activity's own receiver handles this action by reloading the server avatar.
        sendBroadcast(new Intent("sendMyUrlFail").setPackage(getPackageName()));
    }

    /**
     * Registered for a null scheduler, so onReceive runs on the main thread and can update views
     * directly.
     */
    private class SetInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A non-empty signature is shown and cached. A null or empty one shows 未设置 but is
            // still stored in the bean as it came, null included.
            if ("UPDATE_SLOGAN_SUCCESS".equals(action)) {
                String slogan = intent.getStringExtra("slogan");
                if (slogan != null && slogan.length() > 0) {
                    sloganView.setText(slogan);
                    if (userInfo != null) {
                        userInfo.setSignMessage(slogan);
                        String infoJson = JsonUtil.toJson(userInfo);
                        PreferenceUtils.putString2(SetInfoActivity.this, "user_info", infoJson);
                    }
                } else {
                    sloganView.setText("未设置");
                    if (userInfo != null) {
                        userInfo.setSignMessage(slogan);
                        String infoJson = JsonUtil.toJson(userInfo);
                        PreferenceUtils.putString2(SetInfoActivity.this, "user_info", infoJson);
                    }
                }
            } else if ("UPDATE_USER_INFO".equals(action)) {
                String infoJson = intent.getStringExtra("USER_INFO");
                if (infoJson != null && infoJson.length() > 0) {
                    // This local userInfo shadows the field; the new nickname is copied into the
                    // field so later broadcasts carry it.
                    UserInfoTableBean userInfo = (UserInfoTableBean) JsonUtil.fromJson(infoJson, UserInfoTableBean.class);
                    if (userInfo != null) {
                        int type = intent.getIntExtra("type", -1);
                        // Only type 2 (nickname) is acted on. Any other value, including -1 when
                        // the extra is missing, is ignored.
                        switch (type) {
                            case 2://修改昵称
                                if(nicknameView != null){
                                    nicknameView.setText(userInfo.getUserName());
                                }
                                if (SetInfoActivity.this.userInfo != null) {
                                    SetInfoActivity.this.userInfo.setUserName(userInfo.getUserName());
                                }
                                break;
                        }
                    }
                }
            } else if ("sendMyUrlFail".equals(action)) {
                // Unlike showUserInfo, this load has no placeholder, so the local preview stays
                // visible until the server image arrives.
                if (SetInfoActivity.this.userInfo != null) {
                    String imageUrl = SetInfoActivity.this.userInfo.getSmallHeadUrl();
                    // Uses the same suffix and source as showUserInfo, so the local preview is
                    // replaced by the last server avatar.
                    imageUrl = ImageUrlSuffix.appendShowSuffix(imageUrl, "0");
                    ImageLoader.builder()
                            .loadResized(avatarView, imageUrl, 200, 200)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                            .apply();
                }
            }
        }
    }
}
