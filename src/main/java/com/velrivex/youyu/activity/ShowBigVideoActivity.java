/*
 * Plays one video full screen from the videoUrl extra, with the imagePath extra as its thumbnail.
 * The Ver extra picks the orientation: 0 locks portrait and any other value locks landscape. The
 * static CustomVideoPlayer.fullscreenOrientation is set to match before the player starts.
 * CustomVideoPlayer.releaseAllVideos is called on pause and on destroy, and startVideo is called
 * only in onCreate.
 */
package com.velrivex.youyu.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import cn.hy.CustomBigMediaPlayer;
import cn.hy.CustomVideoPlayer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.R;
import com.velrivex.youyu.base.MainBaseActivity;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.view.StatusBarHelper;

/**
 * 功能:全屏播放视频
 */
@Route(path = "/main/ShowBigVideoActivity")
public class ShowBigVideoActivity  extends MainBaseActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 整数值 0 表示视频竖版 !0的值表示视频横板
        int Ver = getIntent().getIntExtra("Ver",0);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        String imagePath = getIntent().getStringExtra("imagePath");

        // Requested before setContentView. A missing Ver extra defaults to 0, which gives
        // portrait.
        if(Ver == 0)
        {
            // 设置手机竖板
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_custom_big_player);

        StatusBarHelper.setStatusBar(this);

        if(Ver == 0)
        {
            // fullscreenOrientation is static and shared across players. It gets 1 when Ver is 0 and 0
            // otherwise.
            CustomVideoPlayer.fullscreenOrientation = 1;
        }else
        {
            CustomVideoPlayer.fullscreenOrientation = 0;
        }


        CustomBigMediaPlayer mediaPlayer = (CustomBigMediaPlayer) findViewById(R.id.customBigPlayer);

        // The thumbnail is loaded from a network url at 800 by 800 and fitted centred into the
        // player's thumbnail view.
        ImageLoader.builder()
                .loadResized(mediaPlayer.thumbImageView,imagePath,
                        800,
                        800)
                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                .apply();

        mediaPlayer.setUp(videoUrl, 0, "");
        mediaPlayer.startVideo();
        // The player's own back button only finishes this screen.
        mediaPlayer.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        CustomVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Released on every pause; this code does not start the video again, since startVideo runs
        // only in onCreate.
        CustomVideoPlayer.releaseAllVideos();
    }
}
