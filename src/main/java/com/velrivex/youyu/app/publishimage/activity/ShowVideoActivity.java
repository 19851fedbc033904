/*
 * Plays back a recorded video and lets the user go on to publishing or throw the recording away.
 * url, videoTime, progress and size come from the intent on first start and from saved state after
 * recreation. setupPlayer fills the progress bar, shows the first-frame thumbnail and starts
 * playback. "Next" sends a "save_video_to" broadcast and opens PublishVideoActivity. Both the
 * discard button and the back key open a confirm dialog. Confirming deletes the local file, asks
 * the media scanner to rescan it and reopens the camera screen. Playback stops in onPause, and the
 * player is released in onDestroy.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.hy.CustomPublishMediaPlay;
import cn.hy.CustomVideoPlayer;

import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

import java.io.File;

/**
 * 显示录制好的视频，可放弃或进入下一步
 */
public class ShowVideoActivity extends PublishBaseActivity{

    private ImageView discardButton;//丢弃按钮
    private ImageView nextButton;//下一步按钮
    private ProgressBar progressBar;//视频进度
    private String url;//视频地址
    private int videoTime = 0;//录制的视频时间
    private int progress; //录制的时间
    private CustomPublishMediaPlay videoPlayer;//播放器
    private long size = 0; // 视频大小

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            url = savedInstanceState.getString("url");
            videoTime = savedInstanceState.getInt("videoTime");
            progress = savedInstanceState.getInt("progress");
            size = savedInstanceState.getLong("size");
        }else{
            url = getIntent().getStringExtra("url");
            videoTime = getIntent().getIntExtra("videoTime",0);
            progress = getIntent().getIntExtra("progress",0);
            size = getIntent().getLongExtra("size",0);
        }
        setContentView(R.layout.show_video_activity);
        // 设置沉浸栏
        StatusBarHelper.setStatusBar(this);
        initViews();
        setupPlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("progress",progress);
        savedInstanceState.putInt("videoTime",videoTime);
        savedInstanceState.putString("url",url);
        savedInstanceState.putLong("size",size);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every playing video whenever the screen leaves the foreground, so playback does
        // not go on in the background.
        CustomVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The player may handle back first; when it reports true, this screen stays open.
        if (CustomVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * 释放播放器
     * 清除资源 置空
     */
    private void releasePlayer() {
        discardButton = null;
        nextButton = null;
        progressBar = null;
        if (videoPlayer != null) {
            // The play-state callback is removed before release so it cannot call back into a
            // screen that is being destroyed.
            videoPlayer.setOnPlayState(null);
            videoPlayer.release();
            videoPlayer=null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //打开确认对话框
            showDiscardDialog();
            // The dialog decides: back itself neither closes the screen nor keeps the file.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化
     */
    private void initViews() {
        progressBar= (ProgressBar) findViewById(R.id.showProgressBar);
        discardButton= (ImageView) findViewById(R.id.videoRecordButton);
        videoPlayer= (CustomPublishMediaPlay) findViewById(R.id.customPublishMediaPlay);
        nextButton= (ImageView) findViewById(R.id.videoNextButton);
    }

    /**
     * 设置播放器状态
     */
    private void setupPlayer() {
        // Uses integer division; for example, a progress of 4500 sets the bar to 30, and anything
        // under 150 sets it to 0.
        progressBar.setProgress(progress/150);
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscardDialog();//丢弃
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast is sent before the publish screen opens; the video's url,
                // videoTime and size are then passed on with type 0.
                Intent intent1=new Intent("save_video_to");  // 新建意图
                sendBroadcast(intent1);                        // 发送广播
                Intent intent=new Intent(ShowVideoActivity.this, PublishVideoActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("videoTime",videoTime);
                intent.putExtra("size",size);
                intent.putExtra("type",0);
                startActivity(intent);
                finish();
            }
        });

        Uri videoUri = Uri.parse(url);
        if (videoUri != null) {
            // Uses a frame from the video as the player's thumbnail until playback draws; if no
            // frame can be read, the thumbnail is left unchanged.
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(this, videoUri);
            Bitmap wb = media.getFrameAtTime();
            if (wb != null) {
                videoPlayer.thumbImageView.setImageBitmap(wb);
            }
            try {
                media.release(); // declares IOException since API 29
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        //设置视频播放的 url
        videoPlayer.setUp(url,0, "");
        //开始播放
        videoPlayer.startVideo();
    }

    /**
     * 丢弃弹窗
     */
    private void showDiscardDialog() {
       final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("提醒").setMessage("确定放弃这段视频吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if(url != null && url.length()>0) {
                            String temp = url;
                            if(url.startsWith("file")) {
                                temp = url.substring(7);
                            }
                            File f = new File(temp);
                            if(f.exists()) {
                                f.delete();
                                // After the file is deleted, the media scanner is asked to scan
                                // that path again so that media listings can drop the file.
                                Intent intent1=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent1.setData(Uri.fromFile(f));
                                sendBroadcast(intent1);
                            }
                        }
                        // Discarding always returns to the camera screen with flag false. It
                        // passes the stored isLogin, userId, cityId and fromShowImage, and
                        // fromShowImage defaults to false.
                        Intent intent = new Intent(ShowVideoActivity.this,CameraAndVideoActivity.class);
                        intent.putExtra("flag", false);
                        intent.putExtra("isLogin",PreferenceUtils.getBoolean2(ShowVideoActivity.this,"isLogin"));
                        intent.putExtra("userId",PreferenceUtils.getString3(ShowVideoActivity.this,"userId"));
                        intent.putExtra("cityId",PreferenceUtils.getString3(ShowVideoActivity.this,"city_id"));
                        intent.putExtra("fromShowImage",PreferenceUtils.getBoolean3(ShowVideoActivity.this,"fromShowImage",false));
                        startActivity(intent);
                        // This screen is removed from the publish stack as well as finished, so
                        // going back from the camera screen does not return to it.
                        PublishActivityStack.removeActivity(ShowVideoActivity.this);
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();

    }
}
