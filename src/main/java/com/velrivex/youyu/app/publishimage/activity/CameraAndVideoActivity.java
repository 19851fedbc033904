/*
 * Shows a live, filtered camera preview and lets the user either take a still by tapping or record
 * a short video by long-pressing. The long press is offered only when the "flag" extra is false. A
 * still takes this path: permission check, then startCapture, then takePhoto grabs a frame on the
 * render thread, then handler message 1 shows it, then savePhoto writes it on an io thread,
 * broadcasts its path and finishes. A video takes this path: startCapture hides the controls and
 * starts the 100 ms handler tick that drives the progress bar and stops at 15 s. The record
 * callback then deletes the file if cancelled, or else opens ShowVideoActivity. The flags
 * recording, photoTaking and cancelled and the field previewBitmap are shared by the main thread,
 * the render thread and the record callback.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.FilterBannerAdapter;
import com.velrivex.youyu.app.publishimage.service.StickerDataManager;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.BitmapSaver;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.animation.AnimatorBuilder;
import com.velrivex.youyu.lib.view.animation.ViewAnimator;
import com.martin.ads.omoshiroilib.debug.removeit.GlobalContext;
import com.martin.ads.omoshiroilib.filter.helper.FilterType;
import com.martin.ads.omoshiroilib.flyu.hardcode.HardCodeHelper;
import com.martin.ads.omoshiroilib.flyu.openglfilter.detector.DirectionDetector;
import com.martin.ads.omoshiroilib.flyu.openglfilter.gpuimage.base.GPUImageFilter;
import com.martin.ads.omoshiroilib.flyu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.martin.ads.omoshiroilib.flyu.openglfilter.gpuimage.filtergroup.GPUImageFilterGroup;
import com.martin.ads.omoshiroilib.flyu.sdk.FaceSdk;
import com.martin.ads.omoshiroilib.glessential.CameraView;
import com.martin.ads.omoshiroilib.glessential.GLRootView;
import com.martin.ads.omoshiroilib.util.BitmapUtils;
import com.martin.ads.omoshiroilib.util.FileUtils.FileSavedCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CameraAndVideoActivity extends PublishBaseActivity implements View.OnClickListener {
    private LinearLayout filterTipLayout, closeLayout, lightLayout, cameraChangeLayout, beautifyLayout;
    private ImageView photoPreview, videoButton, filterCycleButton, beautifyIcon, flashIcon, cameraIcon, cameraTurnIcon;
    private TextView filterNameText, videoTipText;
    private GLRootView cameraView;
    private CameraView cameraController;
    /**
     * 0 selects the rear camera and 1 the front; it is read from the "mCameraId" preference in
     * onCreate and checked once in initCamera.
     */
    private int cameraId = 0;
    /**
     * 0 means the torch is off and 1 means it is on; toggleFlash flips between them and ignores
     * any other value.
     */
    private int flashState = 0;
    private ViewPager filterPager;
    /**
     * recording is true from startVideoRecording until a stopRecording call. photoTaking blocks a
     * second still until the current one fails or the screen finishes. pendingCapture holds the
     * mode last requested (true for a still, false for video) so a permission grant can resume it.
     */
    private boolean recording, photoTaking, openFlag = false, pendingCapture = true, isLogin;
    protected GPUImageFilterGroupBase filterChain;
    /**
     * Written on the render thread by takePhoto's runnable, then read on the main thread by the
     * handler and on an io thread by savePhoto.
     */
    private Bitmap previewBitmap;
    protected DirectionDetector filterEngine;
    private int filterIndex = 0;
    private int screenWidth, screenHeight;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    /**
     * Taken from the "flag" extra, default true; when false the shutter gets a long-press for
     * video and the video tip text is shown.
     */
    private boolean dataFlag = true;
    /**
     * Wall-clock milliseconds at the start of recording; videoTime is the whole seconds since
     * then, so 3.8 s becomes 3.
     */
    private long recordStartTime = 0;
    /**
     * recordProgress grows by 100 on each 100 ms tick, so it tracks recorded milliseconds, for
     * example 2000 after 20 ticks.
     */
    private int videoTime = 0, recordProgress = 0;
    /**
     * cancelled tells the record callback to delete the file instead of opening the preview;
     * portrait picks the capture size and the orientation locked while recording.
     */
    private boolean beautifyEnabled, cancelled = false, portrait = true;
    private FilterBannerAdapter filterAdapter;
    /**
     * Time of the last camera switch; onClick ignores switches less than 500 ms after it.
     */
    private long lastSwitchTime = 0;
    private String userId;
    private boolean fromShowImage = false;
    private ImageView videoTipImage;
    private int firstTip = 0;
    private String deviceBrand;
    /**
     * Holds 167 in dp until initViews converts it to pixels; it is the height removed from the
     * screen height to size the preview and the captured frame.
     */
    private int previewOffset = 167;
    /**
     * Registered in onCreate and unregistered in onDestroy; it listens for the camera and audio
     * failure actions.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState stored; on a fresh start only the "flag" and
        // "firstTip" extras are read.
        if (savedInstanceState != null) {
            flashState = savedInstanceState.getInt("light_num");
            recording = savedInstanceState.getBoolean("isRecord");
            openFlag = savedInstanceState.getBoolean("openFlag");
            dataFlag = savedInstanceState.getBoolean("dataFlag");
            recordProgress = savedInstanceState.getInt("process");
            beautifyEnabled = savedInstanceState.getBoolean("isBeautiful");
            isLogin = savedInstanceState.getBoolean("isLogin");
            fromShowImage = savedInstanceState.getBoolean("fromShowImage");
            userId = savedInstanceState.getString("userId");
            filterIndex = savedInstanceState.getInt("selectFilterName");
            deviceBrand = savedInstanceState.getString("deviceBrand");
        } else {
            dataFlag = getIntent().getBooleanExtra("flag", true);
            firstTip = getIntent().getIntExtra("firstTip", 0);
        }
        //获取设备品牌
        deviceBrand = StatusBarHelper.getBrand();
        //设置滑动退出手势拦截
        getSwipeBackLayout().setEnableGesture(false);
        //注册广播
        receiver = new CameraStateReceiver();
        // Registered before the views exist, so failure broadcasts can arrive at any point in this
        // screen's life.
        registerCameraReceiver();
        Intent intent = getIntent();
        fromShowImage = intent.getBooleanExtra("fromShowImage", false);
        PreferenceUtils.putBoolean2(this, "fromShowImage", fromShowImage);
        //设置默认摄像头
        cameraId = PreferenceUtils.getInt3(this, "mCameraId", 0);
        // The effects library reads this shared context; clearViews sets it back to null.
        GlobalContext.context = getApplicationContext();
        // Only ROTATION_0 and ROTATION_90 change portrait; any other rotation keeps the default of
        // true.
        int currentOrientation = getWindowManager().getDefaultDisplay().getRotation();
        if (currentOrientation == Surface.ROTATION_0) {
            portrait = true;
        } else if (currentOrientation == Surface.ROTATION_90) {
            portrait = false;
        }
        // Starting the debounce clock now means a camera switch is ignored for the first 500 ms
        // after creation.
        lastSwitchTime = System.currentTimeMillis();
        setContentView(R.layout.activity_camera_video);
        StatusBarHelper.setStatusBar(this);
        initViews();
        initListeners();
        if (firstTip == 1) {
            PreferenceUtils.putBoolean2(this, "first_send", true);
        }
        // A new publish session binds the sticker service, clears the stored draft fields and
        // stores the city, user and login extras; onDestroy unbinds under the same condition.
        if (!fromShowImage) {
            StickerDataManager.getInstance().bindService(getApplicationContext());
            PreferenceUtils.putString2(this, "write_message", "");
            PreferenceUtils.putString2(this, "place_user_upload", "");
            PreferenceUtils.putBoolean2(this, "is_user_selected_place", false);
            PreferenceUtils.putString2(this, "place_user_selected", "");
            PreferenceUtils.putString2(this, "place_user_selected_latitude", "");
            PreferenceUtils.putString2(this, "place_user_selected_longitude", "");
            PreferenceUtils.putString2(this, "track_id", "");
            PreferenceUtils.putString2(this, "XSContent", "");
            PreferenceUtils.putString2(this, "CircleSuper", "");
            PreferenceUtils.putString2(this, "freshContent", "");
            PreferenceUtils.putBoolean2(this, "sign", false);
            PreferenceUtils.putString2(this, "city_id", getIntent().getStringExtra("cityId"));
            PreferenceUtils.putString2(this, "userId", getIntent().getStringExtra("userId"));
            PreferenceUtils.putBoolean2(this, "isLogin", getIntent().getBooleanExtra("isLogin", false));
        }
    }

    /**
     * 保存值
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key here matches a read in onCreate; cameraId is not saved because it already lives
        // in the "mCameraId" preference.
        super.onSaveInstanceState(outState);
        outState.putInt("light_num", flashState);
        outState.putBoolean("isRecord", recording);
        outState.putBoolean("openFlag", openFlag);
        outState.putBoolean("dataFlag", dataFlag);
        outState.putInt("process", recordProgress);
        outState.putBoolean("isBeautiful", beautifyEnabled);
        outState.putBoolean("fromShowImage", fromShowImage);
        outState.putBoolean("isLogin", isLogin);
        outState.putString("userId", userId);
        outState.putInt("selectFilterName", filterIndex);
        outState.putString("deviceBrand", deviceBrand);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview and rebuilds the detector that onPause released; on the first resume
        // initListeners has already built it, so initPipeline is skipped.
        if (cameraController != null) {
            cameraController.onResume();
        }
        if (filterEngine == null) {
            initPipeline();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraController != null) {
            cameraController.onPause();
        }
        // The detector is stopped on every pause and rebuilt on the next resume.
        releasePipeline();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops late failure broadcasts from opening dialogs on a dying
        // screen.
        unregisterCameraReceiver();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
        if (cameraController != null) {
            cameraController.onDestroy();
        }
        releasePipeline();
        if (!fromShowImage) {
            StickerDataManager.getInstance().unbindService(getApplicationContext());
        }
        // Removing messages 1 and 2 stops the recording tick loop and any pending photo display
        // before the views are cleared.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        // Runs last, because the earlier steps still use the camera, the adapter and the views.
        clearViews();
        PublishActivityStack.removeActivity(this);
    }

    /**
     * Drops view, camera and filter references so they are not held after destroy.
     */
    private void clearViews() {
        filterTipLayout = null;
        closeLayout = null;
        lightLayout = null;
        flashIcon = null;
        cameraIcon = null;
        cameraTurnIcon = null;
        cameraChangeLayout = null;
        beautifyLayout = null;
        beautifyIcon = null;
        filterCycleButton = null;
        photoPreview = null;
        videoButton = null;
        progressBar = null;
        videoTipText = null;
        videoTipImage = null;
        filterNameText = null;
        filterEngine = null;
        filterChain = null;
        cameraController = null;
        filterPager = null;
        cameraView = null;
        if (filterAdapter != null) {
            // Detaches the listener, which refers back to this activity, before the adapter is
            // dropped.
            filterAdapter.setListener(null);
            filterAdapter = null;
        }
        GlobalContext.context = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Anything other than landscape counts as portrait; the result picks the capture size and
        // the orientation locked while recording.
        portrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Behaves like the close button. Because cancelled is set, a recording stopped here has
        // its file deleted by the record callback. Returning super keeps the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PublishActivityStack.removeActivity(this);
            finish();
            cancelled = true;
            if (cameraController != null && recording) {
                cameraController.getGlRender().stopRecording(videoTime);
                recording = false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        filterTipLayout = (LinearLayout) findViewById(R.id.llFilterTip);
        beautifyLayout = (LinearLayout) findViewById(R.id.llBeautiful);
        cameraChangeLayout = (LinearLayout) findViewById(R.id.camera_changed);
        beautifyIcon = (ImageView) findViewById(R.id.ivBeautiful);
        closeLayout = (LinearLayout) findViewById(R.id.camera_close);
        lightLayout = (LinearLayout) findViewById(R.id.camera_light);
        flashIcon = (ImageView) findViewById(R.id.flash_light);
        cameraIcon = (ImageView) findViewById(R.id.img_camera);
        cameraTurnIcon = (ImageView) findViewById(R.id.camera_turn);
        filterCycleButton = (ImageView) findViewById(R.id.beautifulImageView);
        photoPreview = (ImageView) findViewById(R.id.showPhotoImage);
        cameraView = (GLRootView) findViewById(R.id.camera_view);
        filterPager = (ViewPager) findViewById(R.id.selectFilter);
        filterNameText = (TextView) findViewById(R.id.showName);
        screenWidth = DisplayUtil.getScreenWidth(this);
        screenHeight = DisplayUtil.getScreenHeight(this);
        // The conversion must come before initCamera, which passes the offset in pixels to the
        // preview.
        previewOffset = DisplayUtil.dpToPx(this, previewOffset);
        // The camera must exist before initListeners, whose setBeautify call drives its renderer.
        initCamera();
        // The six titles line up by position with cases 0 to 5 in applyFilter.
        List<String> titles = new ArrayList<>();
        titles.add("无滤镜");
        titles.add("红粉佳人");
        titles.add("长岛冰茶");
        titles.add("玛格丽特");
        titles.add("蓝莓之夜");
        titles.add("幻夜精灵");
        filterAdapter = new FilterBannerAdapter(this, filterPager, titles);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoButton = (ImageView) findViewById(R.id.showVideoImage);
        progressBar = (ProgressBar) findViewById(R.id.showProgressBar);
        videoTipText = (TextView) findViewById(R.id.videoTextTip);
        videoTipImage = (ImageView) findViewById(R.id.videoImageA);
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        // The preview is built inside cameraView, minus previewOffset pixels of height.
        cameraController = new CameraView(this, cameraView, previewOffset, cameraView);
        if (cameraId == 1) {
            cameraController.getGlRender().setUseFrontCamera(true);
        }
    }

    private void initListeners() {
        // Beautify state comes from the "isBeautiful" preference and is applied at once through
        // setBeautify.
        beautifyEnabled = PreferenceUtils.getBoolean3(this, "isBeautiful", false);
        beautifyLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        lightLayout.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        cameraChangeLayout.setOnClickListener(this);
        filterCycleButton.setOnClickListener(this);
        filterTipLayout.setOnClickListener(this);
        setBeautify(beautifyEnabled);
        // The filter tip stays visible until it is tapped once, which sets the preference to
        // false.
        if (PreferenceUtils.getBoolean3(this, "is_first_use_filter", true)) {
            filterTipLayout.setVisibility(View.VISIBLE);
        }
        //初始化滤镜Pager
        filterPager.setAdapter(filterAdapter);
        // The pager always starts on index 0, "no filter".
        filterAdapter.selectPosition(0);
        // Beautify and the colour filters share the renderer's single filter slot, so picking a
        // filter first switches beautify off and then applies the chosen one.
        filterAdapter.setListener(new FilterBannerAdapter.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                if (beautifyEnabled) {
                    setBeautify(false);
                }
                applyFilter(index);
            }
        });
        // Filter resources are unpacked before initPipeline creates the face SDK and the detector.
        HardCodeHelper.decompressAllResource(this);
        initPipeline();
        videoButton.setOnClickListener(this);
        // The long-press is attached only here, and only when dataFlag is false, so video mode
        // exists only for screens opened with flag=false.
        if (!dataFlag && !photoTaking && !recording) {
            cameraIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Setting false first lets a later permission grant resume video rather than a
                    // still.
                    pendingCapture = false;
                    checkPermissionAndStart(pendingCapture);
                    return true;
                }
            });
        }
        if (!dataFlag) {
            videoTipText.setVisibility(View.VISIBLE);
        } else {
            videoTipText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 执行拍照或录像
     *
     * @param isPhoto true 拍照，false 录像
     */
    private void startCapture(boolean isPhoto) {
        // A still only hides the tip and calls takePhoto; the video branch prepares the whole
        // recording UI.
        if (isPhoto) {
            videoTipText.setVisibility(View.INVISIBLE);
            takePhoto();
        } else {
            animateControls(0);
            videoTipText.setVisibility(View.INVISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            cameraIcon.setVisibility(View.INVISIBLE);
            if (handler != null) {
                // The handler runs this message after the method returns, by which point
                // startVideoRecording has set recording, so the tick keeps rescheduling itself.
                handler.sendEmptyMessage(2);
            }
            startTipAnimation();
            // The start time is set just before recording starts, so the stop button's videoTime
            // measures from here.
            recordStartTime = System.currentTimeMillis();
            startVideoRecording();
        }
    }

    private void checkPermissionAndStart(boolean isPhoto) {
        // From Marshmallow on, the runtime permissions and their app-ops are checked together. On
        // older versions only the raw app-op codes are checked through checkAppOps.
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (hasPermissions(this
                    , Manifest.permission.CAMERA
                    , Manifest.permission.RECORD_AUDIO
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) {
                // All four permissions pass, so capture starts at once; otherwise request code 107
                // brings the answer to onRequestPermissionsResult.
                startCapture(isPhoto);
            } else {
                //请求权限
                PermissionHelper.requestPermissions(CameraAndVideoActivity.this,
                        107,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else {
            // app-op codes for camera, audio recording, storage read and storage write
            if (checkAppOps(CameraAndVideoActivity.this, new int[]{26, 27, 59, 60})) {
                startCapture(isPhoto);
            } else {
                // Older versions cannot request at runtime, so the user is sent to the settings
                // dialog instead.
                showPermissionDialog("视频");
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(CameraAndVideoActivity.this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess() {
                // pendingCapture tells whether the grant should resume a still or a video.
                if (requestCode == 107) {
                    startCapture(pendingCapture);
                }
            }

            @Override
            public void onFail() {
                if (requestCode == 107) {
                    showPermissionDialog("视频");
                }
            }
        });
    }

    /**
     * Each permission must pass both the app-op note and the runtime check, and the loop stops at
     * the first failure. A null or empty list returns true. A permission with no mapped op also
     * returns true at once, without checking the ones after it.
     */
    private static boolean hasPermissions(@NonNull Context context, @Nullable String... permissions) {
        boolean hasAllPermissions = true;
        if (permissions != null) {
            for (String permission : permissions) {
                final String op = AppOpsManagerCompat.permissionToOp(permission);
                if (op == null) {
                    return true;
                }
                // noteOp records an access for this app's uid as well as returning the mode.
                final int result = AppOpsManagerCompat.noteOp(context, op, android.os.Process.myUid(),
                        context.getPackageName());
                hasAllPermissions = result == AppOpsManagerCompat.MODE_ALLOWED
                        && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasAllPermissions) {
                    break;
                }
            }
        }
        return hasAllPermissions;
    }

    /**
     * Calls AppOpsManager.noteOp(int, int, String) through reflection for each code and stops at
     * the first result other than MODE_ALLOWED. An empty list returns true.
     */
    public static boolean checkAppOps(Context context, final int... ops) {
        // Below KitKat we don't have appops so we assume all is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsMgr == null) {
            return true;
        }
        try {
            // If the method cannot be found, the outer catch returns true, so every op is then
            // treated as allowed.
            final Method method = AppOpsManager.class.getDeclaredMethod("noteOp", int.class, int.class, String.class);
            boolean canAccess = true;
            for (int op : ops) {
                int result;
                try {
                    // A failing call for one op counts as allowed, and the loop goes on to the
                    // next code.
                    result = (Integer) method.invoke(appOpsMgr, op, android.os.Process.myUid(), context.getPackageName());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    result = AppOpsManager.MODE_ALLOWED;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    result = AppOpsManager.MODE_ALLOWED;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    result = AppOpsManager.MODE_ALLOWED;
                }
                canAccess = result == AppOpsManager.MODE_ALLOWED;
                if (!canAccess) {
                    break;
                }
            }
            return canAccess;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * 显示其它UI
     *
     * @param type 0退场， 1进场
     */
    private void animateControls(int type) {
        // Both branches use 500 px vertical moves over 200 ms. Type 0 moves the controls out;
        // otherwise they come back from -500 / 500 to their places.
        if (type == 0) {//视频模式
            ViewAnimator.animate(new View[]{closeLayout})
                    .translationY(0, -500)
                    .duration(200)
                    .start();
            ViewAnimator.animate(new View[]{lightLayout})
                    .translationY(0, -500)
                    .duration(200)
                    .start();
            ViewAnimator.animate(new View[]{beautifyLayout})
                    .translationY(0, -500)
                    .duration(200)
                    .start();
            ViewAnimator.animate(new View[]{filterCycleButton})
                    .translationY(0, 500)
                    .duration(200)
                    .start();
            ViewAnimator.animate(new View[]{cameraTurnIcon})
                    .translationY(0, 500)
                    .duration(200)
                    .start();
        } else {
            ViewAnimator.animate(new View[]{closeLayout})
                    .translationY(-500, 0)
                    .duration(200)
                    .start();
            ViewAnimator.animate(new View[]{lightLayout})
                    .translationY(-500, 0)
                    .duration(200)
                    .start();
            ViewAnimator.animate(new View[]{beautifyLayout})
                    .translationY(-500, 0)
                    .duration(200)
                    .start();
            ViewAnimator.animate(new View[]{filterCycleButton})
                    .translationY(500, 0)
                    .duration(200)
                    .start();
            ViewAnimator.animate(new View[]{cameraTurnIcon})
                    .translationY(500, 0)
                    .duration(200)
                    .start();
        }
    }

    @Override
    public void onClick(View v) {
        // Closing sets cancelled, so a running recording is stopped and its file is deleted by the
        // record callback.
        if (v.getId() == R.id.camera_close) {//关闭拍摄界面
            PublishActivityStack.removeActivity(this);
            finish();
            cancelled = true;
            if (cameraController != null && recording) {
                cameraController.getGlRender().stopRecording(videoTime);
                recording = false;
            }
        } else if (v.getId() == R.id.camera_light) {//闪光灯
            // The flash is offered only for the rear camera, judged by the stored "mCameraId"
            // preference.
            if (PreferenceUtils.getInt2(this, "mCameraId") == 1) {
                ToastUtil.showShort(this, "请切换为后置摄像头开启闪光灯");
            } else {
                toggleFlash();
            }
        } else if (v.getId() == R.id.llBeautiful) {//美颜
            if (beautifyEnabled) {
                setBeautify(false);
                ToastUtil.showShort(this, "美颜模式关闭");
            } else {
                setBeautify(true);
                ToastUtil.showShort(this, "美颜模式开启");
            }
        } else if (v.getId() == R.id.camera_changed) {//切换镜头
            // The 500 ms debounce drops taps that come too quickly after the last switch.
            if (cameraController != null && System.currentTimeMillis() - lastSwitchTime > 500) {
                lastSwitchTime = System.currentTimeMillis();
                int width = DisplayUtil.getScreenWidth(this);
                int height = DisplayUtil.getScreenHeight(this);
                // The new preview is sized to the screen width and the height minus the offset.
                // For example, 1080 by 1920 with a 501 px offset gives 1080 by 1419. The camera
                // choice is persisted only if the switch succeeds.
                if (cameraController.getGlRender().switchCamera(width, height - previewOffset, previewOffset, cameraView)) {
                    if (cameraController.getGlRender().isFrontCamera()) {
                        PreferenceUtils.putInt2(this, "mCameraId", 1);
                    } else {
                        PreferenceUtils.putInt2(this, "mCameraId", 0);
                    }
                }
            }
        } else if (v.getId() == R.id.img_camera) {
            // A tap always means a still, so pendingCapture is reset to true before the permission
            // check.
            pendingCapture = true;
            checkPermissionAndStart(pendingCapture);
        } else if (v.getId() == R.id.llFilterTip) {
            // Hiding the tip and clearing the preference means it is never shown again.
            filterTipLayout.setVisibility(View.GONE);
            PreferenceUtils.putBoolean2(this, "is_first_use_filter", false);
        } else if (v.getId() == R.id.beautifulImageView) {
            if (beautifyEnabled) {
                setBeautify(false);
            }
            if (filterAdapter != null) {
                // Steps to the next filter and wraps around. With six titles, index 5 gives (5 +
                // 1) % 6 = 0, "no filter".
                int index = (filterAdapter.getCurrentIndex() + 1) % filterAdapter.getTitleCount();
                filterAdapter.selectPosition(index);
                applyFilter(index);
            }
        } else if (v.getId() == R.id.showVideoImage) {
            // Elapsed whole seconds since recordStartTime are passed to the renderer. This button
            // is clickable only once the handler's progress passes 1900.
            videoTime = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            cameraController.getGlRender().stopRecording(videoTime);
            recording = false;
        }
    }

    /**
     * Beautify occupies the same filter slot as the colour filters. Turning it off switches to
     * NONE, which also drops any colour filter that was showing. Each call persists the state.
     */
    private void setBeautify(boolean enabled) {
        beautifyEnabled = enabled;
        if (enabled) {
            cameraController.getGlRender().switchFilter(FilterType.BEAUTIFY_A);
            PreferenceUtils.putBoolean2(this, "isBeautiful", enabled);
            beautifyIcon.setImageResource(R.mipmap.btn_beautiful_on);
        } else {
            cameraController.getGlRender().switchFilter(FilterType.NONE);
            PreferenceUtils.putBoolean2(this, "isBeautiful", enabled);
            beautifyIcon.setImageResource(R.mipmap.btn_beautiful_off);
        }
    }

    private void toggleFlash() {
        switch (flashState) {
            case 0:
                flashState = 1;
                flashIcon.setImageResource(R.mipmap.btn_camera_flash_on);
                if (cameraController != null) {
                    cameraController.getCameraEngine().openFlashLight(true);
                }
                break;
            case 1:
                flashState = 0;
                flashIcon.setImageResource(R.mipmap.btn_camera_flash_off);
                if (cameraController != null) {
                    cameraController.getCameraEngine().closeFlashLight();
                }
                break;
            default:
                break;
        }
    }

    public void takePhoto() {
        // No photo while one is already pending or while recording. photoTaking is set before
        // the capture request is queued and cleared if queuing or capturing fails.
        if (!photoTaking && !recording) {
            photoTaking = true;
            try {
                // The capture runs inside runOnDraw, so the frame is read on the renderer's side
                // instead of the main thread.
                cameraController.getGlRender().runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        // Portrait grabs screen width by (screen height minus offset); landscape
                        // swaps the two sides.
                        if (portrait) {
                            previewBitmap = BitmapUtils.captureFrame(screenWidth, screenHeight - previewOffset);
                        } else {
                            previewBitmap = BitmapUtils.captureFrame(screenHeight - previewOffset, screenWidth);
                        }
                        // Message 1 moves the display and the save onto the main thread; a null
                        // bitmap clears photoTaking so the user can try again.
                        if (previewBitmap != null && handler != null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            photoTaking = false;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                photoTaking = false;
            }
        }
    }

    /**
     * 录制视频
     */
    private void startVideoRecording() {
        // The callback fires once the recorded file is saved. A cancelled recording is deleted;
        // otherwise the controls return and the video goes to ShowVideoActivity.
        cameraController.getGlRender().setRecordCallback(new FileSavedCallback() {
            @Override
            public void onFileSaved(String path) {
                if (cancelled) {
                    File videoFile = new File(path);
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                } else {
                    // The callback runs on the library's thread; the animators need the main one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            animateControls(1);
                        }
                    });
                    // Blocks the callback's thread for one second before the file size is read.
                    SystemClock.sleep(1000);
                    long size = FileUtils.getFileSize(path);
                    // The preview screen gets the file URL, the whole seconds, the byte size and
                    // the progress value, and this screen then finishes.
                    Intent intent = new Intent(CameraAndVideoActivity.this, ShowVideoActivity.class);
                    intent.putExtra("url", "file://" + path);
                    intent.putExtra("videoTime", videoTime);
                    intent.putExtra("size", size);
                    intent.putExtra("progress", recordProgress);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Locks the orientation that was current when recording started, so it cannot rotate
        // mid-recording.
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // recording is set only after startRecording, and the tick handler reads it to decide
        // whether to reschedule.
        cameraController.getGlRender().startRecording();
        recording = true;
    }

    /**
     * Each call builds a fresh filter group with one base filter. The detector is created and
     * started only when none exists, so repeated resumes do not start a second one.
     */
    protected void initPipeline() {
        FaceSdk.init(getApplicationContext());
        filterChain = new GPUImageFilterGroup();
        filterChain.addFilter(new GPUImageFilter());
        if (filterEngine == null) {
            filterEngine = new DirectionDetector(this, false);
            filterEngine.start();
        }
    }

    /**
     * Stops the detector and drops both references; initPipeline can rebuild them later.
     */
    private void releasePipeline() {
        if (filterEngine != null) {
            filterEngine.stop();
            filterEngine = null;
        }
        filterChain = null;
    }

    private void savePhoto() {
        // The JPEG is named by the current time in milliseconds. The bitmap is written on an io
        // thread, and the result is handled on the main thread.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> flowableEmitter) throws Exception {
                String path = FileUtils.getPicturesPath(System.currentTimeMillis() + ".jpg");
                if (previewBitmap != null) {
                    BitmapSaver.saveBitmap(CameraAndVideoActivity.this, previewBitmap, path, 100);
                    flowableEmitter.onNext(path);
                } else {
                    // "fail" is a marker value that the subscriber checks for when there was no
                    // bitmap to save.
                    flowableEmitter.onNext("fail");
                }
                flowableEmitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        // A failed save hides the preview and clears photoTaking, so the user can
                        // shoot again.
                        if ("fail".equals(path)) {
                            ToastUtil.showShort(CameraAndVideoActivity.this, "图片保存失败");
                            photoTaking = false;
                            if (photoPreview != null) {
                                photoPreview.setVisibility(View.GONE);
                            }
                        } else {
                            Intent broadcastIntent;
                            // The broadcast action depends on whether this screen was opened from
                            // the image display flow.
                            if (fromShowImage) {
                                broadcastIntent = new Intent("Save_Image_to");
                            } else {
                                broadcastIntent = new Intent("Save_Image_to1");
                            }
                            broadcastIntent.putExtra("imagePath", path);
                            sendBroadcast(broadcastIntent);
                            ToastUtil.showShort(CameraAndVideoActivity.this, "照片已保存到相册");
                            // A successful save ends this screen. A failure hides the preview
                            // and clears photoTaking.
                            PublishActivityStack.removeActivity(CameraAndVideoActivity.this);
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        photoTaking = false;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }


    /**
     * 开启录制动画
     */
    private void startTipAnimation() {
        // Fades the tip image in and out twice over 2 s; it is visible only while the animation
        // runs.
        if (videoTipImage != null) {
            ViewAnimator.animate(new View[]{videoTipImage})
                    .alpha(0.0f, 0.5f, 1.0f, 0.5f, 0f, 0.5f, 1.0f, 0.5f, 0.0f)
                    .duration(2000)
                    .onStart(new AnimatorBuilder.AnimationStartListener() {
                        @Override
                        public void onStart() {
                            videoTipImage.setVisibility(View.VISIBLE);
                        }
                    })
                    .onEnd(new AnimatorBuilder.AnimationEndListener() {
                        @Override
                        public void onEnd() {
                            videoTipImage.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Maps a pager index to a renderer filter, matching the title order set in initViews. An index
     * outside 0 to 5 changes nothing, but the current title is still shown.
     */
    private void applyFilter(int index) {
        switch (index) {
            case 0:
                cameraController.getGlRender().switchFilter(FilterType.NONE);
                break;
            case 1:
                cameraController.getGlRender().switchFilter(FilterType.NATURE);
                break;
            case 2:
                cameraController.getGlRender().switchFilter(FilterType.CLEAN);
                break;
            case 3:
                cameraController.getGlRender().switchFilter(FilterType.SWEETY);
                break;
            case 4:
                cameraController.getGlRender().switchFilter(FilterType.LOLITA);
                break;
            case 5:
                cameraController.getGlRender().switchFilter(FilterType.SUNSET);
                break;
            default:
                break;
        }
        showFilterName();
    }

    /**
     * The name rises 42 dp into place, stays visible for most of the 1500 ms and then fades out
     * upward. Clearing the earlier animation first lets quick filter changes restart it.
     */
    private void showFilterName() {
        if (filterNameText != null && filterAdapter != null) {
            filterNameText.setVisibility(View.VISIBLE);
            filterNameText.setText(filterAdapter.getCurrentTitle());
            int translationY = DisplayUtil.dpToPx(this, 42.0f);
            filterNameText.clearAnimation();
            ViewAnimator.animate(new View[]{filterNameText})
                    .alpha(0f, 0.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.5f, 0f)
                    .translationY(translationY, 0, 0, 0, 0, -translationY)
                    .duration(1500)
                    .start();
        }
    }

    /**
     * 注册广播
     */
    private void registerCameraReceiver() {
        // Only senders holding AppUtil.BROADCAST_PERMISSION can deliver these two actions.
        if (receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("CameraClosed");
            intentFilter.addAction("AudioClosed");
            registerReceiver(receiver, intentFilter, AppUtil.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 取消注册广播
     */
    private void unregisterCameraReceiver() {
        // Setting the field to null turns a second call into a no-op.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * "前往" opens this app's system details page, and "取消" closes the screen. The dialog is made
     * non-cancelable so one of the two must be chosen.
     */
    private void showPermissionDialog(String type) {
        dialog = new AlertDialog.Builder(this)
                .setTitle("获取" + type + "权限失败")
                .setMessage("当前" + type + "权限获取失败,请前往设置界面打开" + type + "权限,方能正常使用该功能")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PublishActivityStack.removeActivity(CameraAndVideoActivity.this);
                        finish();
                    }
                })
                .create();
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * 接收摄像头以及音频管道出错时的广播
     */
    private class CameraStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A camera that fails to open leads straight to the settings dialog.
            if ("CameraClosed".equals(action)) {//摄像头开启失败
                showPermissionDialog("视频");
            } else if ("AudioClosed".equals(action)) {//录制音频失败
                // Setting cancelled first means the stopped recording's file is deleted by the
                // record callback; the only button then leaves the screen.
                cancelled = true;
                if (cameraController != null && recording) {
                    cameraController.getGlRender().stopRecording(videoTime);
                    recording = false;
                }
                dialog = new AlertDialog.Builder(CameraAndVideoActivity.this)
                        .setTitle("获取音频权限失败")
                        .setMessage("未获得音频权限,录像功能不可使用,请进入系统设置界面进行授权")
                        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PublishActivityStack.removeActivity(CameraAndVideoActivity.this);
                                finish();
                            }
                        })
                        .create();
                dialog.show();
                dialog.setCancelable(false);
            }
        }
    }

    /**
     * Created during construction on the main thread, so messages from the render thread and from
     * startCapture are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://拍照
                    // Shows the grabbed frame at once, then saves it in the background.
                    photoPreview.setVisibility(View.VISIBLE);
                    photoPreview.setImageBitmap(previewBitmap);
                    savePhoto();
                    break;
                case 2://录像
                    // Each 100 ms tick adds 100. Up to 1900 (the first 19 ticks) the stop button
                    // is disabled, which gives a minimum length of about 2 s. From 2000 it is
                    // enabled.
                    recordProgress = recordProgress + 100;
                    if (recordProgress <= 1900) {
                        videoButton.setClickable(false);
                        if (recording) {
                            sendEmptyMessageDelayed(2, 100);
                        }
                        videoButton.setImageResource(R.mipmap.video_no_pressed_image);
                    } else if (recordProgress < 15000) {
                        videoButton.setClickable(true);
                        videoButton.setImageResource(R.mipmap.video_pressed_image);
                        if (recording) {
                            sendEmptyMessageDelayed(2, 100);
                        }
                    } else {
                        videoTime = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                        cameraController.getGlRender().stopRecording(videoTime);
                        recording = false;
                    }
                    // The bar runs from 0 to 100 over the 15 s limit, for example 7500 / 150 = 50.
                    progressBar.setProgress(recordProgress / 150);
                    break;
                default:
                    break;
            }
        }
    };
}
