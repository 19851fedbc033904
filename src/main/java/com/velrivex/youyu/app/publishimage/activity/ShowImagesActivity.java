/*
 * Lets the user pick up to nine local photos, or one local video, for a new post, and sends the
 * choice on to the edit, preview, camera and video-publish screens. onCreate copies launch extras
 * into preferences, clears the shared image, video, sticker and tag singletons, then wires the
 * views. Photo and video lists load on an io thread through ImageListManager and VideoListManager
 * and are shown on the main thread. selectedImages is the shared state: grid taps, broadcasts from
 * other screens and camera captures add or remove entries, and syncSelectState then rewrites each
 * visible ImageBean's select flag and number from it. The arrow image's tag records whether the
 * album list is open, and the three show*Panel methods switch which of the album list, photo grid
 * and video grid is visible.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.AlbumAdapter;
import com.velrivex.youyu.app.publishimage.adapter.ImageAdapter;
import com.velrivex.youyu.app.publishimage.adapter.VideoAdapter;
import com.velrivex.youyu.app.publishimage.bean.AlbumBean;
import com.velrivex.youyu.app.publishimage.bean.AlbumItemBean;
import com.velrivex.youyu.app.publishimage.bean.ImageBean;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.bean.VideoBean;
import com.velrivex.youyu.app.publishimage.util.ImageListManager;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.app.publishimage.util.VideoListManager;
import com.velrivex.youyu.app.publishimage.view.StickerManager;
import com.velrivex.youyu.app.publishimage.view.VideoFooterView;
import com.velrivex.youyu.app.publishimage.service.BigImageDataManager;
import com.velrivex.youyu.app.publishimage.service.StickerDataManager;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.permission.PermissionHelper;
import com.velrivex.youyu.lib.util.permission.PermissionUtils;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered with ARouter under this path, so it can be opened by path string, the same way this
 * class opens the edit and big-image screens.
 */
@Route(path = "/publishImage/ShowImagesActivity")
public class ShowImagesActivity extends PublishBaseActivity implements View.OnClickListener {
    /**
     * Picked photos in selection order; entry i gets badge number i + 1 from syncSelectState and
     * pointNum i + 1 before the edit screen opens. The grid tap paths refuse a tenth entry.
     */
    public ArrayList<SelectImageBean> selectedImages;
    private LinearLayout albumLayout;
    private TextView albumText;
    private ImageView tipImage;
    private Button nextButton;
    private ListView albumListView;
    private GridView imageGridView;
    private GridView videoGridView;
    private RelativeLayout backLayout;
    private ImageAdapter imageAdapter;
    /**
     * Created in onCreate and set to null on unregister, so registerActionReceiver and
     * unregisterActionReceiver each act on it at most once.
     */
    private ImageActionReceiver receiver;
    private AlbumAdapter albumAdapter;
    private boolean isLogin;
    private String userId;
    private RelativeLayout navigationLayout;//导航布局
    /**
     * Decides which grid toggleAlbumPanel goes back to when the album list closes.
     */
    private boolean showingVideos = false;//是否显示视频
    private VideoFooterView videoFooter;
    /**
     * True while the photo grid shows the full camera roll; false after filterImages shows a
     * single album. The Save_Image_to handler reads it to decide whether the cached full list also
     * needs the new capture.
     */
    private boolean imageListShown = true;
    private OnSelectedChangeListener selectedChangeListener;
    /**
     * Armed when the next selection change should be reported as "selected"; cleared once true has
     * been reported, so later additions stay silent, and re-armed by every removal.
     */
    private boolean selectionAllowed = true;
    /**
     * Read by the video grid click handler at index position - 1 and by the album footer for its
     * count and cover.
     */
    private List<VideoBean> videos;
    private VideoAdapter videoAdapter;
    /**
     * Last AppOps results from checkAppOp for camera and audio; saved and restored with the
     * instance state.
     */
    private int cameraPermission, audioPermission;
    private RelativeLayout imageTipLayout;
    /**
     * Read only from the launch intent; 1 shows the one-time tip overlay. It is not saved in
     * instance state, so after a restore it stays 0 and the tip stays hidden.
     */
    private int firstTip = 0;
    /**
     * Brand string read once in onCreate; it decides whether the extra AppOps check runs before
     * the camera opens.
     */
    private String manufacturer;//手机厂商

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance only re-reads the four saved values; the preference writes in the
        // else branch ran on the first launch and are not repeated.
        if (savedInstanceState != null) {
            isLogin = savedInstanceState.getBoolean("flag");
            userId = savedInstanceState.getString("userId");
            cameraPermission = savedInstanceState.getInt("cameraPermission");
            audioPermission = savedInstanceState.getInt("audioPermission");
        } else {
            isLogin = getIntent().getBooleanExtra("isLogin", false);
            userId = getIntent().getStringExtra("userId");
            firstTip = getIntent().getIntExtra("firstTip", 0);
            // Launch extras are copied into preferences. Apart from isLogin and userId, which are
            // written again below, this class never reads them back. A missing extra is stored as
            // null.
            PreferenceUtils.putString2(this, "XSContent", getIntent().getStringExtra("XSContent"));
            PreferenceUtils.putString2(this, "CircleSuper", getIntent().getStringExtra("circleSuper"));
            //根据sign标记保存投稿内容
            boolean sign = getIntent().getBooleanExtra("sign", false);
            // freshContent is kept only when sign is true; otherwise it is overwritten with an
            // empty string, so a value left by an earlier launch does not carry over.
            if (sign) {
                PreferenceUtils.putString2(this, "freshContent", getIntent().getStringExtra("freshContent"));
            } else
                PreferenceUtils.putString2(this, "freshContent", "");
            PreferenceUtils.putBoolean2(this, "sign", sign);
            // The written message is reset to empty on every fresh launch.
            PreferenceUtils.putString2(this, "write_message", "");
            //位置
            PreferenceUtils.putString2(this, "city_id", getIntent().getStringExtra("cityId"));
            boolean isUserSelectedPlace = getIntent().getBooleanExtra("is_user_selected_place", false);
            PreferenceUtils.putString2(this, "place_user_upload", getIntent().getStringExtra("place_user_upload"));
            PreferenceUtils.putBoolean2(this, "is_user_selected_place", isUserSelectedPlace);
            PreferenceUtils.putString2(this, "place_user_selected", getIntent().getStringExtra("place_user_selected"));
            // Missing coordinates default to 0 and are stored as text, so a launch without a
            // chosen place writes "0.0" for both latitude and longitude.
            PreferenceUtils.putString2(this, "place_user_selected_latitude", String.valueOf(getIntent().getDoubleExtra("place_user_selected_latitude", 0)));
            PreferenceUtils.putString2(this, "place_user_selected_longitude", String.valueOf(getIntent().getDoubleExtra("place_user_selected_longitude", 0)));

            PreferenceUtils.putString2(this, "track_id", getIntent().getStringExtra("track_id"));
        }
        // Read before any camera tap can happen; checkCameraPermission and the permission callback
        // both test it.
        manufacturer = StatusBarHelper.getBrand();
        setContentView(R.layout.activity_show_images);

        StatusBarHelper.setStatusBar(this);//设置状态栏样式
        // Written on both fresh and restored starts, so these two preferences always match the
        // fields now in use.
        PreferenceUtils.putBoolean2(this, "isLogin", isLogin);
        PreferenceUtils.putString2(this, "userId", userId);
        //释放数据
        TagViewManager.releaseTagViews();
        StickerManager.getInstance().clear();
        ImageListManager.getInstance().clearImages();
        VideoListManager.getInstance().clearVideos();
        //初始化布局
        initViews();
        //监听
        initListeners();
        //注册广播
        receiver = new ImageActionReceiver();
        registerActionReceiver();
        //绑定贴纸服务
        StickerDataManager.getInstance().bindService(getApplicationContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the login flag, user id and the two AppOps results survive recreation; the
        // selection list and firstTip start fresh.
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", isLogin);
        outState.putString("userId", userId);
        outState.putInt("audioPermission", audioPermission);
        outState.putInt("cameraPermission", cameraPermission);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before releaseViews, so no broadcast reaches handlers that
        // use adapters and views set to null there.
        super.onDestroy();
        //注销广播
        unregisterActionReceiver();
        //解绑定贴纸服务
        StickerDataManager.getInstance().unbindService(getApplicationContext());
        //释放资源
        releaseViews();
    }

    /**
     * Detaches each adapter from its list view before clearing it, then nulls the fields. After
     * this, the imageAdapter != null guards elsewhere skip grid updates.
     */
    private void releaseViews() {
        if (videoFooter != null) {
            videoFooter.release();
            videoFooter = null;
        }
        albumLayout = null;
        tipImage = null;
        nextButton = null;
        imageTipLayout = null;
        navigationLayout = null;
        backLayout = null;
        if (albumListView != null) {
            albumListView.setAdapter(null);
            albumListView = null;
        }
        if (imageGridView != null) {
            imageGridView.setAdapter(null);
            imageGridView = null;
        }
        if (videoGridView != null) {
            videoGridView.setAdapter(null);
            videoGridView = null;
        }
        if (imageAdapter != null) {
            imageAdapter.clearImages();
            imageAdapter.setOnTextClickListener(null);
            imageAdapter = null;
        }
        if (albumAdapter != null) {
            albumAdapter.clearAlbums();
            albumAdapter = null;
        }
        if (videoAdapter != null) {
            videoAdapter.clear();
            videoAdapter = null;
        }
    }

    /**
     * Looks up every view and creates the footer that later serves as the album list's video
     * entry; the footer is attached only once videos are found.
     */
    private void initViews() {
        albumLayout = findViewById(R.id.albumLayout);
        tipImage = findViewById(R.id.imageTip);
        nextButton = findViewById(R.id.nextButton);
        albumListView = findViewById(R.id.listViewImage);
        imageGridView = findViewById(R.id.gridViewImage);
        videoGridView = findViewById(R.id.gridViewVideo);
        backLayout = findViewById(R.id.backRelativeLayout);
        selectedImages = new ArrayList<>();
        albumText = findViewById(R.id.textalbum);
        navigationLayout = findViewById(R.id.navigationRelativeLayout);
        imageTipLayout = findViewById(R.id.imageTipRl);
        videoFooter = new VideoFooterView(this);
        //首次提示
        if (firstTip == 1) {
            PreferenceUtils.putBoolean2(this, "first_send", true);
            imageTipLayout.setVisibility(View.VISIBLE);
            imageTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageTipLayout.setVisibility(View.GONE);
                }
            });
        } else
            imageTipLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the three adapters, attaches the click handlers, then starts the first load, which
     * waits for a storage permission request on Marshmallow and above. Must run after initViews,
     * because every view and videoFooter is used here.
     */
    private void initListeners() {
        // Replaces the list made in initViews; nothing has been added to it in between.
        selectedImages = new ArrayList<>();
        imageAdapter = new ImageAdapter(this);
        videoAdapter = new VideoAdapter(this);
        imageGridView.setAdapter(imageAdapter);
        videoGridView.setAdapter(videoAdapter);
        //设置文字点击输入事件
        imageAdapter.setOnTextClickListener(new ImageAdapter.ImageClickListener() {
            @Override
            public void onTextClick(int position) {
                toggleSelect(selectedImages, position);
            }
        });
        albumAdapter = new AlbumAdapter(this);
        albumListView.setAdapter(albumAdapter);
        backLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The tag stores the arrow drawable's id as the panel state: down means the album list is
        // closed. toggleAlbumPanel casts it back to int, so it must be set before the first album
        // tap.
        tipImage.setTag(R.mipmap.ic_arrow_drop_down_black_36dp);

        // Posted so it runs after the first layout pass; read at once, the measured height would
        // still be 0.
        navigationLayout.post(new Runnable() {
            @Override
            public void run() {
                int navigationLayoutHeight = navigationLayout.getMeasuredHeight();
                PreferenceUtils.putInt2(ShowImagesActivity.this, "view_height", navigationLayoutHeight);
            }
        });
        //设置视频点击
        videoFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showingVideos = true;
                albumText.setText("视频");
                loadVideos();
            }
        });
        // Cell 0 is the camera cell. Other positions index the adapter's list directly, with no
        // offset, unlike the video grid; tapping position 3 previews imageList.get(3).
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    List<ImageBean> imageList = imageAdapter.getImages();
                    String originImageUrl = imageList.get(position).getImageUrl();
                    //点击查看大图
                    if (originImageUrl == null || originImageUrl.length() <= 0) {
                        return;
                    } else {
                        openBigImage(originImageUrl, position);
                    }
                } else {//开启相机
                    // The camera counts toward the nine-photo cap, so it is refused when nine are
                    // already picked.
                    if (selectedImages != null) {
                        if (selectedImages.size() < 9) {
                            checkCameraPermission();
                        } else {
                            ToastUtil.showShort(ShowImagesActivity.this, "最多只能选择9张图片");
                        }
                    }else{
                        checkCameraPermission();
                    }
                }
            }
        });
        // This list has no camera entry, so grid position p reads videos.get(p - 1); tapping
        // position 1 opens videos.get(0).
        videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    VideoBean videoBean = videos.get(position - 1);
                    File file = new File(videoBean.getPath());
                    if (!file.exists()) {//判断是否存在
                        ToastUtil.showShort(ShowImagesActivity.this, "所选视频不存在或已损坏");
                    } else if (!isVideoTooLarge(videoBean.getSize())) {//判定是否太大
                        Intent intent = new Intent(ShowImagesActivity.this, PublishVideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", videoBean.getPath());
                        bundle.putInt("width", videoBean.getWidth());
                        bundle.putInt("height", videoBean.getHeight());
                        bundle.putLong("duration", videoBean.getDuration());
                        bundle.putLong("size", videoBean.getSize());
                        // The video's path, size, dimensions and duration travel in a nested
                        // bundle under "bundle", with type 1 set beside it.
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                } else {//开启相机
                    checkCameraPermission();
                }
            }
        });
        //获取权限
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                loadImages();
            } else {
                PermissionHelper.requestPermissions(this, 102,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else {
            loadImages();
        }

        // Row 0 is the whole camera roll and reloads it through loadImages; any other row shows
        // just that album's items through filterImages.
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<AlbumBean> list = albumAdapter.getAlbums();
                AlbumBean albumBean = list.get(position);
                if (position == 0) {
                    albumText.setText("相册胶卷");
                    showImagePanel(tipImage);
                    loadImages();
                } else {
                    albumText.setText(albumBean.getAlbumName());
                    filterImages(albumBean.getImages());
                    showingVideos = false;
                }
            }
        });
        //设置选择监听
        setOnSelectedChangeListener(new OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(boolean selected) {
                videoAdapter.selectMode = selected;
                videoAdapter.notifyDataSetChanged();
            }
        });
    }

    private boolean isVideoTooLarge(long size) {
        // Integer division rounds down, so only sizes of 101 MiB or more are refused: 105,000,000
        // bytes gives 100 and passes, while 106,000,000 bytes gives 101 and is rejected.
        long sizeMb = size / (1024 * 1024);
        if (sizeMb > 100) {//视频大于100M则不让发送或者编辑
            ToastUtil.showShort(this, "视频大小不得超过100M");
            return true;
        } else
            return false;
    }

    /**
     * 加载手机图片
     */
    private void loadImages() {
        // Reuses the manager's cached list when it has entries. Otherwise it scans videos and
        // photos on an io thread and emits one token, so the main thread reads both managers only
        // after both scans have finished.
        List<ImageBean> imageBeans = ImageListManager.getInstance().getImages();
        if (imageBeans != null && imageBeans.size() > 0) {
            showImages(imageBeans);
        } else {//加载图片
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    //加载视频
                    VideoListManager.getInstance().loadVideos(getApplicationContext());
                    //加载图片
                    ImageListManager.getInstance().loadImages(getApplicationContext());
                    // The token's value is ignored; it only signals that both loads finished.
                    emitter.onNext("0");
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String value) throws Exception {
                            List<ImageBean> imageBeans = ImageListManager.getInstance().getImages();
                            List<VideoBean> videoBeans = VideoListManager.getInstance().getVideos();
                            // The video footer is attached only when videos exist; the cached path
                            // above never reaches this code.
                            if (videoBeans != null && videoBeans.size() > 0) {
                                albumListView.addFooterView(videoFooter);
                                videos = videoBeans;
                            }
                            if (imageBeans != null && imageBeans.size() > 0)
                                showImages(imageBeans);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Load failures are only printed; the grid stays empty and no message
                            // is shown.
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
     * 设置图片到适配器
     */
    private void showImages(List<ImageBean> imageBeans) {
        // Switches to the photo grid first, then re-marks the new list from selectedImages, so
        // photos picked earlier keep their badges after the list changes.
        showImagePanel(tipImage);
        if (imageAdapter != null) {
            imageListShown = true;
            imageAdapter.setImages(imageBeans);
            syncSelectState(imageBeans);
            imageAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 加载相册数据
     */
    private void loadAlbums() {
        // The album scan runs on an io thread each time the album list is opened.
        Flowable.create(new FlowableOnSubscribe<List<AlbumBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AlbumBean>> emitter) throws Exception {
                List<AlbumBean> albumList = ImageListManager.getInstance().loadAlbums(getApplicationContext());
                // RxJava 2 rejects null in onNext, so a null scan result becomes an empty list,
                // which the subscriber then ignores.
                if (albumList == null)
                    albumList = new ArrayList<>();
                emitter.onNext(albumList);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AlbumBean>>() {
                    @Override
                    public void accept(List<AlbumBean> albumBeans) throws Exception {
                        // With no albums, or after releaseViews has nulled the adapter, the list
                        // keeps its previous contents.
                        if (albumBeans != null && albumBeans.size() > 0 && albumAdapter != null) {
                            //初始化视频封面
                            if (videos != null && videos.size() > 0) {
                                // The label shows the count, so 12 videos gives 视频(12). The cover
                                // is the first video's path loaded as an image at 400 by 400 and
                                // center-cropped.
                                videoFooter.albumName.setText(String.valueOf("视频(" + videos.size() + ")"));
                                ImageLoader.builder()
                                        .loadResized(videoFooter.firstImage, videos.get(0).getPath(), 400, 400)
                                        .setSourceType(ImageLoader.SourceType.LocalUrl)
                                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                        .apply();
                            }
                            albumAdapter.setAlbums(albumBeans);
                            albumAdapter.notifyDataSetChanged();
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

    /**
     * Converts an album's items into grid beans; an album that yields nothing leaves the current
     * grid untouched. Setting imageListShown to false tells the Save_Image_to handler that the
     * grid now holds only this album.
     */
    private void filterImages(List<AlbumItemBean> albumItems) {
        List<ImageBean> imageBeans = ImageListManager.getInstance().buildCameraImages(albumItems);
        if (imageBeans != null && imageBeans.size() > 0) {
            showImagePanel(tipImage);
            if (imageAdapter != null) {
                imageListShown = false;
                imageAdapter.setImages(imageBeans);
                syncSelectState(imageBeans);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Switches to the video grid only when the manager holds videos; with none, the album list
     * stays open.
     */
    private void loadVideos() {
        List<VideoBean> videoList = VideoListManager.getInstance().getVideos();
        if (videoList != null && videoList.size() > 0) {
            showVideoPanel(tipImage);
            if (imageAdapter != null) {
                imageListShown = true;
                videoAdapter.setVideos(videoList);
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks the tapped photo before changing anything: the file must exist and its header must
     * decode. Select flag "0" appends it to the selection, flag "1" removes the entry with the
     * same URL, and any other flag, such as "2", does nothing.
     */
    private void toggleSelect(List<SelectImageBean> selectedImages, int pos) {
        if (selectedImages == null)
            selectedImages = new ArrayList<>();
        List<ImageBean> imageBeans = imageAdapter.getImages();
        if (imageBeans != null) {
            String imageSelectState = imageBeans.get(pos).getIsSelect();//图片是否被选中
            String originImageUrl = imageBeans.get(pos).getImageUrl();//原图片地址
            if (originImageUrl != null && originImageUrl.length() != 0) {
                File file = new File(originImageUrl);
                if (!file.exists()) {//判断是否存在
                    ToastUtil.showShort(ShowImagesActivity.this, "所选照片不存在或已损坏");
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, only the header is read, so no bitmap memory is
                    // allocated; -1 in both sizes means the decoder could not read the file.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(originImageUrl, options);
                    if (options.outWidth == -1
                            && options.outHeight == -1) {
                        ToastUtil.showShort(ShowImagesActivity.this, "所选照片不存在或已损坏");
                    } else {
                        int mSelectedImagesSize = selectedImages.size();//选中的总的数量
                        if (("0").equals(imageSelectState)) {
                            // With eight picked, a tap adds the ninth; with nine picked, the toast
                            // shows and the list is unchanged.
                            if (mSelectedImagesSize < 9) {
                                SelectImageBean selectedImage = new SelectImageBean();
                                selectedImage.setImageUrl(imageBeans.get(pos).getImageUrl());
                                // sorNum keeps the grid position at selection time. fromType 0
                                // here, against 1 in the Save_Image_to handler, separates grid
                                // picks from pictures that arrive through that broadcast.
                                selectedImage.setSorNum(pos);
                                selectedImage.setFromBumName(imageBeans.get(pos).getBumName());//图片来源
                                selectedImage.setType(0);//未被编辑过
                                selectedImage.setProcessImageUrl("");//编辑后图片地址
                                selectedImage.setFromType(0);
                                selectedImages.add(selectedImage);
                                if (imageAdapter != null) {
                                    syncSelectState(imageBeans);
                                    imageAdapter.notifyDataSetChanged();
                                    //首次选中时通知选择状态变化
                                    if (selectionAllowed) {
                                        selectedChangeListener.onSelectedChanged(true);
                                        selectionAllowed = false;
                                    }
                                }
                            } else {
                                ToastUtil.showShort(this, "最多只能选择9张图片");
                            }
                        } else if (("1").equals(imageSelectState)) {
                            // Every removal re-arms the flag, so the listener below is always
                            // called: with true when photos remain, with false when the list is
                            // now empty.
                            selectionAllowed = true;
                            Iterator<SelectImageBean> iter = selectedImages.iterator();//移除选中的图片
                            while (iter.hasNext()) {
                                SelectImageBean imageBean = iter.next();
                                // Matches by URL and removes only the first match, so a duplicated
                                // URL would leave one copy in the selection.
                                if (originImageUrl.equals(imageBean.getImageUrl())) {
                                    iter.remove();
                                    break;
                                }
                            }
                            if (imageAdapter != null) {
                                syncSelectState(imageBeans);
                                imageAdapter.notifyDataSetChanged();
                                if (selectedImages.size() > 0) {
                                    if (selectionAllowed) {
                                        selectedChangeListener.onSelectedChanged(true);
                                        selectionAllowed = false;
                                    }
                                } else {
                                    selectedChangeListener.onSelectedChanged(false);
                                    selectionAllowed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This activity is the click listener for the back area, the album title and the next
        // button, so the handler dispatches on view id.
        int id = v.getId();
        if (id == R.id.backRelativeLayout) {
            // Removes itself from the publish stack before finishing; the exit animation is set
            // right after finish so it applies to this close.
            PublishActivityStack.removeActivity(this);
            finish();
            overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);
        } else if (id == R.id.albumLayout) {
            toggleAlbumPanel(tipImage);
        } else if (id == R.id.nextButton) {
            if (selectedImages == null) {
                ToastUtil.showShort(ShowImagesActivity.this, "至少选择1张图片");
            } else if (selectedImages.size() == 0) {
                ToastUtil.showShort(ShowImagesActivity.this, "至少选择1张图片");
            } else {
                Bundle bundle = new Bundle();
                // pointNum is rewritten as 1..n from the current order, so removals leave no gaps;
                // after the second of three is removed, the remaining two get 1 and 2.
                for (int i = 0; i < selectedImages.size(); i++) {//重新设置顺序
                    selectedImages.get(i).setPointNum(i + 1);
                }
                // The selection goes as a parcelable list inside the "data" bundle to the edit
                // screen.
                bundle.putParcelableArrayList("imageList", selectedImages);
                ARouter.getInstance()
                        .build("/publishImage/EditImageActivity")
                        .withBundle("data", bundle).navigation();
            }
        }
    }

    /**
     * A down arrow means the album list is closed, so the tap opens it and rescans albums;
     * otherwise the tap closes it back to whichever grid showingVideos names.
     */
    private void toggleAlbumPanel(ImageView tipImage) {
        if (tipImage != null) {
            // The cast depends on the tag set in initListeners; an unset tag would be null and
            // fail to unbox.
            int state = (int) tipImage.getTag();
            if (R.mipmap.ic_arrow_drop_down_black_36dp == state) {
                showAlbumPanel(tipImage);
                loadAlbums();
            } else {
                if (showingVideos)
                    showVideoPanel(tipImage);
                else
                    showImagePanel(tipImage);
            }
        }
    }

    /**
     * Also hides the back area and next button, so neither can be used while the album list is
     * open.
     */
    private void showAlbumPanel(ImageView tipImage) {
        if (tipImage != null) {
            tipImage.setImageResource(R.mipmap.ic_arrow_drop_up_black_36dp);
            tipImage.setTag(R.mipmap.ic_arrow_drop_up_black_36dp);//tag记录
            albumListView.setVisibility(View.VISIBLE);//显示列表
            imageGridView.setVisibility(View.GONE);//隐藏图片列表
            videoGridView.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Points the arrow down and records that in the tag, which toggleAlbumPanel reads as the
     * closed state.
     */
    private void showImagePanel(ImageView tipImage) {
        if (tipImage != null) {
            tipImage.setImageResource(R.mipmap.ic_arrow_drop_down_black_36dp);
            tipImage.setTag(R.mipmap.ic_arrow_drop_down_black_36dp);//tag记录
            albumListView.setVisibility(View.GONE);//隐藏列表
            imageGridView.setVisibility(View.VISIBLE);//显示图片列表
            videoGridView.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the arrow and buttons as showImagePanel does, with the video grid visible instead of
     * the photo grid.
     */
    private void showVideoPanel(ImageView tipImage) {
        if (tipImage != null) {
            tipImage.setImageResource(R.mipmap.ic_arrow_drop_down_black_36dp);
            tipImage.setTag(R.mipmap.ic_arrow_drop_down_black_36dp);//tag记录
            albumListView.setVisibility(View.GONE);//隐藏列表
            imageGridView.setVisibility(View.GONE);//隐藏图片列表
            videoGridView.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开大图界面
     *
     * @param originImageUrl 原图片
     */
    private void openBigImage(String originImageUrl, int position) {
        // Repeats toggleSelect's file and header checks, then hands the adapter's whole list to
        // the BigImageDataManager singleton and passes only the selection and the grid position
        // through router extras; the position indexes that shared list.
        if (originImageUrl == null) {
            ToastUtil.showShort(ShowImagesActivity.this, "所选照片不存在或已损坏");
        } else if (originImageUrl.length() == 0) {
            ToastUtil.showShort(ShowImagesActivity.this, "所选照片不存在或已损坏");
        } else {
            File file = new File(originImageUrl);
            if (!file.exists()) {//判断是否存在
                ToastUtil.showShort(ShowImagesActivity.this, "所选照片不存在或已损坏");
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(originImageUrl, options);
                if (options.outWidth == -1
                        && options.outHeight == -1) {
                    ToastUtil.showShort(ShowImagesActivity.this, "所选照片不存在或已损坏");
                } else {
                    if (imageAdapter != null) {
                        List<ImageBean> imageList = imageAdapter.getImages();
                        BigImageDataManager.getInstance().setImages(imageList);
                        ARouter.getInstance()
                                .build("/publishImage/ShowAllBigImageActivity")
                                .withParcelableArrayList("selectImageList", selectedImages)
                                .withInt("position", position).navigation();
                    }
                }
            }
        }
    }

    /**
     * On Marshmallow and above, runtime grants for camera and audio come first; a missing grant
     * starts request 101, which resumes in onRequestPermissionsResult. For brands whose name
     * contains the checked strings, both AppOps results must also be MODE_ALLOWED; otherwise the
     * camera stays closed and only checkAppOp's toast, if any, appears.
     */
    private void checkCameraPermission() {
        if (PermissionUtils.isAtLeastMarshmallow()) {
            if (PermissionHelper.hasPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})) {
                //小米手机额外检查AppOps权限
                if (!TextUtils.isEmpty(manufacturer) && (manufacturer.contains("xiaomi") || manufacturer.contains("Xiaomi"))) {
                    cameraPermission = checkAppOp(AppOpsManager.OPSTR_CAMERA);
                    audioPermission = checkAppOp(AppOpsManager.OPSTR_RECORD_AUDIO);
                    if (cameraPermission == AppOpsManager.MODE_ALLOWED && audioPermission == AppOpsManager.MODE_ALLOWED) {
                        openCamera();
                    }
                } else
                    openCamera();
            } else {
                PermissionHelper.requestPermissions(this, 101,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
            }
        } else {
            //小米手机额外检查AppOps权限
            String manufacturer = StatusBarHelper.getBrand();
            if (!TextUtils.isEmpty(manufacturer) && (manufacturer.contains("xiaomi")
                    || manufacturer.contains("Xiaomi") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                cameraPermission = checkAppOp(AppOpsManager.OPSTR_CAMERA);
                audioPermission = checkAppOp(AppOpsManager.OPSTR_RECORD_AUDIO);
                if (cameraPermission == AppOpsManager.MODE_ALLOWED && audioPermission == AppOpsManager.MODE_ALLOWED) {
                    openCamera();
                }
            } else
                openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routes by request code: 101 resumes the camera path with the same AppOps check as
        // checkCameraPermission, and 102 starts the first storage load. Any other code is ignored
        // in both callbacks.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSuccess() {
                if (requestCode == 101) {
                    //小米手机额外检查AppOps权限
                    if (!TextUtils.isEmpty(manufacturer) && (manufacturer.contains("xiaomi") || manufacturer.contains("Xiaomi"))) {
                        cameraPermission = checkAppOp(AppOpsManager.OPSTR_CAMERA);
                        audioPermission = checkAppOp(AppOpsManager.OPSTR_RECORD_AUDIO);
                        if (cameraPermission == AppOpsManager.MODE_ALLOWED && audioPermission == AppOpsManager.MODE_ALLOWED) {
                            openCamera();
                        }
                    } else
                        openCamera();
                } else if (requestCode == 102) {
                    loadImages();
                }
            }

            @Override
            public void onFail() {
                if (requestCode == 101) {
                    ToastUtil.showShort(ShowImagesActivity.this, "权限获取失败,无法启动相机！");
                } else if (requestCode == 102) {
                    ToastUtil.showShort(ShowImagesActivity.this, "权限获取失败,无法打开相册！");
                }
            }
        });
    }

    private void openCamera() {
        Intent intent = new Intent(this, CameraAndVideoActivity.class);
        // flag tells the camera screen whether photos are already picked; fromShowImage is always
        // true from here.
        if (this.selectedImages != null && this.selectedImages.size() > 0) {
            intent.putExtra("flag", true);
            intent.putExtra("fromShowImage", true);
        } else {
            intent.putExtra("flag", false);
            intent.putExtra("fromShowImage", true);
        }
        startActivity(intent);
    }

    /**
     * 解决小米手机魔改了权限检查机制
     *
     * @param op 检查权限Key
     * @return AppOps检查结果，低版本或出错时返回-1
     */
    private int checkAppOp(String op) {
        // Asks AppOpsManager for this app's mode for the op. The mode itself is returned for
        // allowed, ignored, errored and unlisted values, with a toast for ignored and errored; -1
        // is returned below KITKAT or when the service lookup throws. Callers open the camera only
        // on MODE_ALLOWED.
        int stateAllow = -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                assert appOps != null;
                int state = 0;
                try {
                    // Outside an incoming binder call, getCallingUid returns this process's own
                    // uid, which matches the package name passed. If the call throws, state keeps
                    // its initial 0.
                    state = appOps.checkOpNoThrow(op, Binder.getCallingUid(), getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (state) {
                    case AppOpsManager.MODE_ALLOWED://允许
                        return state;
                    case AppOpsManager.MODE_IGNORED://拒绝
                        ToastUtil.showShort(getApplicationContext(), "权限申请失败,部分功能使用将受到限制");
                        break;
                    case AppOpsManager.MODE_ERRORED://错误
                        ToastUtil.showShort(getApplicationContext(), "获取权限出现错误");
                        return state;
                    // For mode 4, granted runtime camera and audio permissions on Marshmallow and
                    // above turn the result into MODE_ALLOWED; otherwise 4 is returned and callers
                    // leave the camera closed.
                    case 4:
                        if (PermissionUtils.isAtLeastMarshmallow()) {
                            if (PermissionHelper.hasPermissions(this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}))
                                return AppOpsManager.MODE_ALLOWED;// the caller opens the camera
                        }
                        return state;
                }
                return state;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stateAllow;
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // super finishes the activity by default; the stack removal and exit animation below match
        // how the back area is handled in onClick.
        super.onBackPressed();
        PublishActivityStack.removeActivity(this);
        finish();
        overridePendingTransition(R.anim.animo_no, R.anim.bottom_out);
    }

    /**
     * 注册广播
     */
    private void registerActionReceiver() {
        if (receiver != null) {
            // One receiver serves all five actions, and onReceive dispatches on the action string.
            IntentFilter filter = new IntentFilter();
            filter.addAction("SELECT_CAST");
            filter.addAction("DeleteImage");//删除图片
            filter.addAction("CROP_IMAGE");
            filter.addAction("Save_Image_to");
            filter.addAction("save_video_to");
            if (Build.VERSION.SDK_INT >= 33) {
                //Context.RECEIVER_NOT_EXPORTED,仅接收本应用发出的广播
                registerReceiver(receiver, filter, 0x4);
            } else {
                // Below API 33, senders must hold AppUtil.BROADCAST_PERMISSION, and the null
                // handler makes onReceive run on the main thread.
                registerReceiver(receiver, filter, AppUtil.BROADCAST_PERMISSION, null);
            }
        }
    }

    /**
     * 注销广播
     */
    private void unregisterActionReceiver() {
        if (receiver != null) {
            // The field is nulled after unregistering, so a second call does nothing;
            // unregistering the same receiver twice makes the platform throw.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 同步数据
     *
     * @param imageBeans 当前显示的图片列表
     */
    private void syncSelectState(List<ImageBean> imageBeans) {
        // Rebuilds every visible badge from selectedImages. First each bean not flagged "2" is
        // reset to "0" with number 0, then each selected URL found in the list is set to "1" with
        // number i + 1. Selection [a, c] over grid [a, b, c] marks a as 1 and c as 2 and leaves b
        // unselected.
        if (selectedImages != null && selectedImages.size() > 0) {
            if (imageBeans != null && imageBeans.size() > 0) {
                for (ImageBean imageBean : imageBeans) {
                    if (!("2").equals(imageBean.getIsSelect())) {//重置所有图片
                        imageBean.setIsSelect("0");
                        imageBean.setImageNum(0);
                    }
                }
                for (int i = 0; i < selectedImages.size(); i++) {//设置已选中的
                    SelectImageBean selectedImageBean = selectedImages.get(i);
                    ImageBean bean = new ImageBean();
                    bean.setImageUrl(selectedImageBean.getImageUrl());
                    // The probe bean carries only the URL, so a match depends on ImageBean's
                    // equals treating beans with equal URLs as equal; URLs not in this list, such
                    // as photos from another album, are skipped.
                    int index = imageBeans.indexOf(bean);
                    if (index != -1) {
                        imageBeans.get(index).setIsSelect("1");
                        imageBeans.get(index).setImageNum(i + 1);
                    }
                }
            }
        } else if (selectedImages != null && selectedImages.size() == 0) {
            if (imageBeans != null && imageBeans.size() > 0) {
                for (ImageBean imageBean : imageBeans) {//同步数据,取消选中的
                    if (!("2").equals(imageBean.getIsSelect())) {
                        imageBean.setIsSelect("0");
                        imageBean.setImageNum(0);
                    }
                }
            }
        }
    }


    /**
     * Handles results from other publish screens and keeps selectedImages and the grids in step
     * with them; every branch edits the same shared list the grid handlers edit.
     */
    private class ImageActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("SELECT_CAST".equals(action)) {//选中或取消选中图片
                // type 0 adds imageUrl to the selection and 1 removes it; the default -1 for a
                // missing extra matches neither branch.
                int state = intent.getIntExtra("type", -1);
                String imageUrl = intent.getStringExtra("selectImageUrl");
                ErrorLog.logError("imageUrl=" + imageUrl);
                if (imageAdapter != null) {
                    List<ImageBean> imageBeans = imageAdapter.getImages();
                    if (state == 0) {//选中
                        if (imageUrl != null && imageUrl.length() > 0) {
                            SelectImageBean selectedImage = new SelectImageBean();
                            selectedImage.setImageUrl(imageUrl);
                            // sorNum is 0 and fromType is left unset here, whereas a grid pick
                            // records its position.
                            selectedImage.setSorNum(0);
                            selectedImage.setType(0);//未被编辑过
                            selectedImage.setProcessImageUrl("");//编辑后图片地址
                            selectedImages.add(selectedImage);
                            if (imageAdapter != null) {
                                syncSelectState(imageBeans);
                                imageAdapter.notifyDataSetChanged();
                                //首次选中时通知选择状态变化
                                if (selectionAllowed) {
                                    selectedChangeListener.onSelectedChanged(true);
                                    selectionAllowed = false;
                                }
                            }
                        }
                    } else if (state == 1) {//取消选中
                        // Same re-arming rule as toggleSelect: after any removal the listener
                        // hears true if photos remain and false if none do.
                        selectionAllowed = true;
                        if (imageUrl != null && imageUrl.length() > 0) {
                            Iterator<SelectImageBean> iter = selectedImages.iterator();//移除未选中的图片
                            while (iter.hasNext()) {
                                SelectImageBean imageBean = iter.next();
                                if (imageUrl.equals(imageBean.getImageUrl())) {
                                    iter.remove();
                                    break;
                                }
                            }
                            if (imageAdapter != null) {
                                syncSelectState(imageBeans);
                                imageAdapter.notifyDataSetChanged();
                                if (selectedImages.size() > 0) {
                                    if (selectionAllowed) {
                                        selectedChangeListener.onSelectedChanged(true);
                                        selectionAllowed = false;
                                    }
                                } else {
                                    selectedChangeListener.onSelectedChanged(false);
                                    selectionAllowed = true;
                                }
                            }
                        }
                    }
                }
            } else if ("DeleteImage".equals(action)) {//是否删除图片,是则从选中集合中移除
                // Drops the deleted file's URL from the selection and refreshes the badges; the
                // grid's own entry for that image is not removed here.
                if (imageAdapter != null) {
                    List<ImageBean> imageBeans = imageAdapter.getImages();
                    String url = intent.getStringExtra("deleteImageUrl");
                    if (url != null && url.length() > 0 && selectedImages != null) {
                        Iterator<SelectImageBean> iter = selectedImages.iterator();
                        while (iter.hasNext()) {
                            SelectImageBean imageBean = iter.next();
                            if (url.equals(imageBean.getImageUrl())) {
                                iter.remove();
                                break;
                            }
                        }
                        if (imageAdapter != null) {
                            syncSelectState(imageBeans);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("CROP_IMAGE".equals(action)) {
                // Marks the first selection entry whose URL equals imagePath as edited, type 1,
                // and stores the result path; nothing changes when no entry matches.
                String processImagePath = intent.getStringExtra("processImagePath");
                String imagePath = intent.getStringExtra("imagePath");
                if (selectedImages != null && selectedImages.size() > 0) {
                    for (SelectImageBean imageBean : selectedImages) {
                        if (imageBean.getImageUrl().equals(imagePath)) {
                            imageBean.setType(1);
                            imageBean.setProcessImageUrl(processImagePath);
                            break;
                        }
                    }
                }
            } else if ("save_video_to".equals(action)) {
                // If the manager already had videos, the old videos list is emptied; otherwise the
                // footer is attached here, since loadImages added it only when videos existed.
                List<VideoBean> videoBeans = VideoListManager.getInstance().getVideos();
                if (videoBeans != null && videoBeans.size() > 0)
                    videos.clear();
                else
                    albumListView.addFooterView(videoFooter);
                // Rescans videos on an io thread, then points videos at the manager's list and
                // refreshes the video adapter on the main thread.
                Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                        //加载视频
                        VideoListManager.getInstance().loadVideos(getApplicationContext());
                        emitter.onNext("0");
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String value) throws Exception {
                                List<VideoBean> videoBeans = VideoListManager.getInstance().getVideos();
                                if (videoBeans != null && videoBeans.size() > 0) {
                                    videos = videoBeans;
                                    videoAdapter.notifyDataSetChanged();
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
            } else if ("Save_Image_to".equals(action)) {
                // Handles a camera capture: the video grid enters select mode, the new path joins
                // the selection with fromType 1, the edit screen opens with the renumbered list,
                // and the picture is inserted into the grid right after the camera cell.
                if (videoAdapter != null) {
                    videoAdapter.selectMode = true;
                    videoAdapter.notifyDataSetChanged();
                }
                String imagePath = intent.getStringExtra("imagePath");
                if (selectedImages == null) {
                    selectedImages = new ArrayList<>();
                }
                if (imagePath != null && imagePath.length() > 0) {
                    SelectImageBean selectImageBean = new SelectImageBean();
                    selectImageBean.setImageUrl(imagePath);
                    selectImageBean.setSorNum(1);
                    // The renumbering loop below overwrites this with the same value, the size
                    // before the add plus one; with two picked, the capture gets 3.
                    selectImageBean.setPointNum(selectedImages.size() + 1);
                    selectImageBean.setType(0);
                    selectImageBean.setProcessImageUrl("");
                    selectImageBean.setFromType(1);
                    selectedImages.add(selectImageBean);
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < selectedImages.size(); i++) {//重新设置顺序
                        selectedImages.get(i).setPointNum(i + 1);
                    }
                    bundle.putParcelableArrayList("imageList", selectedImages);
                    ARouter.getInstance()
                            .build("/publishImage/EditImageActivity")
                            .withBundle("data", bundle).navigation();
                    if (imageAdapter != null) {
                        ImageBean imageBean = new ImageBean();
                        imageBean.setImageUrl(imagePath);
                        imageBean.setIsSelect("1");
                        //放到所有图片列表
                        if (!imageListShown) {
                            List<ImageBean> imageBeans = ImageListManager.getInstance().getImages();
                            if (imageBeans != null)
                                imageBeans.add(1, imageBean);
                        }
                        List<ImageBean> imageBeans = imageAdapter.getImages();
                        // Index 1 places it first after the camera cell; syncSelectState then
                        // gives it the badge number of its place in the selection.
                        imageBeans.add(1, imageBean);
                        syncSelectState(imageBeans);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 数据选中接口
     */
    public interface OnSelectedChangeListener {
        /**
         * Reports whether the selection became non-empty (true) or empty (false); the only
         * implementation here toggles the video grid's select mode.
         */
        void onSelectedChanged(boolean selected);
    }

    /**
     * Must be set before any selection change, because toggleSelect and the receiver call the
     * listener without a null check.
     */
    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        selectedChangeListener = listener;
    }

}
