/*
 * Fills the video fields from saved state, the gallery bundle or the recording extras, then shows
 * the duration and a cover picture in place of the image grid. A cover restored from saved state
 * is shown at once; otherwise makeCover runs on an io thread and its path reaches coverPath only
 * on the main thread. When sending, a cover that is still missing is made on the calling thread,
 * and the post's single image entry plus one tag describe the video to SendImageService.
 * onSaveInstanceState keeps all five values so a recreated screen skips frame extraction.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.duration.DurationFormatter;
import com.velrivex.youyu.app.publishimage.service.SendImageService;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.BitmapSaver;
import com.velrivex.youyu.lib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Compose screen of a video post: the same text, topic, reward topic, share scope and place as
 * PublishActivity, with the video's cover instead of pictures. Opened with "type" 1 from the
 * gallery ("bundle": url, width, height, duration in ms, size) or "type" 0 after recording (url
 * "file://…", videoTime in s, size). A cover frame is taken from the video; publishing starts
 * SendImageService type "3", which uploads the cover, then the video.
 */
public class PublishVideoActivity extends PublishActivity {
    private String videoUrl;
    private int videoWidth;
    private int videoHeight;
    /**
     * Whole seconds; a gallery duration of 12999 ms becomes 12.
     */
    private int videoSeconds;
    /**
     * Null until a cover exists; loadCover stores only non-empty paths, but sendPost stores
     * whatever makeCover returns, including "".
     */
    private String coverPath;
    private MImageView coverView;

    @Override
    protected void initMedia(Bundle savedInstanceState) {
        // Saved state wins over the intent, so a recreated screen keeps the dimensions and the
        // cover it already has.
        if (savedInstanceState != null) {
            videoUrl = savedInstanceState.getString("videoUrl");
            videoWidth = savedInstanceState.getInt("videoWidth");
            videoHeight = savedInstanceState.getInt("videoHeight");
            videoSeconds = savedInstanceState.getInt("videoSeconds");
            coverPath = savedInstanceState.getString("coverPath");
        } else if (getIntent().getIntExtra("type", 0) == 1) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            // Without a bundle videoUrl stays null, so hasMedia returns false.
            if (bundle != null) {
                videoUrl = bundle.getString("url");
                videoWidth = bundle.getInt("width");
                videoHeight = bundle.getInt("height");
                videoSeconds = (int) (bundle.getLong("duration") / 1000);
            }
        } else {
            videoUrl = getIntent().getStringExtra("url");
            videoSeconds = getIntent().getIntExtra("videoTime", 0);
        }
        imageGrid.setVisibility(View.GONE);
        RelativeLayout coverLayout = (RelativeLayout) findViewById(R.id.rlVideoCover);
        coverLayout.setVisibility(View.VISIBLE);
        coverView = (MImageView) findViewById(R.id.ivVideoCover);
        ((TextView) findViewById(R.id.tvVideoTime)).setText(DurationFormatter.formatDuration(videoSeconds));
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the video in the preview screen's player.
                Intent intent = new Intent(PublishVideoActivity.this, ShowVideoActivity.class);
                intent.putExtra("url", videoUrl != null && !videoUrl.startsWith("file") ? "file://" + videoUrl : videoUrl);
                intent.putExtra("videoTime", videoSeconds);
                startActivity(intent);
            }
        });
        // A restored cover is shown directly, without reading the video again.
        if (coverPath != null) {
            showCover();
        } else {
            loadCover();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoUrl", videoUrl);
        outState.putInt("videoWidth", videoWidth);
        outState.putInt("videoHeight", videoHeight);
        outState.putInt("videoSeconds", videoSeconds);
        outState.putString("coverPath", coverPath);
    }

    /**
     * Takes the cover off the main thread.
     */
    private void loadCover() {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // makeCover returns "" rather than null on failure, which matters because RxJava 2
                // rejects a null onNext value.
                emitter.onNext(makeCover());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        // The null check keeps a cover that sendPost made in the meantime; an
                        // empty path means saving failed, and coverPath stays null so sendPost
                        // tries again.
                        if (path.length() > 0 && coverPath == null) {
                            coverPath = path;
                            showCover();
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

    private void showCover() {
        if (coverView != null) {
            // The 400 by 400 size applies only to this preview; the file at coverPath keeps the
            // full frame.
            ImageLoader.builder().loadResized(coverView, coverPath, 400, 400)
                    .setSourceType(ImageLoader.SourceType.LocalUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .apply();
        }
    }

    private String localVideoPath() {
        if (videoUrl != null && videoUrl.startsWith("file://")) {
            return videoUrl.substring(7);
        }
        return videoUrl;
    }

    /**
     * Writes the video's first frame as a JPEG in the app's pictures folder and returns its path
     * ("" when it could not be written). When no frame can be read, the cover is a black picture
     * of the video's size.
     */
    private String makeCover() {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A null or unreadable path makes setDataSource throw IllegalArgumentException, which
            // the catch below takes, leaving frame null.
            retriever.setDataSource(localVideoPath());
            frame = retriever.getFrameAtTime();
            // Metadata is read only when the intent supplied no size, as in the recording branch.
            if (videoWidth <= 0 || videoHeight <= 0) {
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (width != null && height != null) {
                    // A non-numeric value throws NumberFormatException, a RuntimeException caught
                    // below, with the frame already read.
                    videoWidth = Integer.parseInt(width);
                    videoHeight = Integer.parseInt(height);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // In finally, so the retriever is released whether or not extraction failed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (frame == null) {
            // Falls back to 720 by 1280 for an unknown size; the fields are not updated here, so
            // they can stay 0.
            frame = Bitmap.createBitmap(videoWidth > 0 ? videoWidth : 720, videoHeight > 0 ? videoHeight : 1280,
                    Bitmap.Config.RGB_565);
            frame.eraseColor(Color.BLACK);
        } else if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = frame.getWidth();
            videoHeight = frame.getHeight();
        }
        // The timestamp gives every call its own file, so a second cover made by sendPost does not
        // overwrite the first.
        String path = FileUtils.getAppPicturesPath(this, "VideoCover_" + System.currentTimeMillis() + ".jpg");
        // "" is the failure signal that both loadCover and sendPost check for or pass on.
        if (path == null || path.length() == 0 || !BitmapSaver.saveJpeg(frame, new File(path))) {
            return "";
        }
        return path;
    }

    @Override
    protected boolean hasMedia() {
        // A null or empty url counts as no media.
        return videoUrl != null && videoUrl.length() > 0;
    }

    /**
     * Starts the video upload (service type "3"). The pending post's one image entry is the cover;
     * its first tag carries the video path and length, as the lists and a resend read them.
     */
    @Override
    protected void sendPost(Bundle bundle, NoveltyTableBean novelty) {
        // If the background extraction has not stored a cover yet, extraction runs here on the
        // calling thread.
        if (coverPath == null) {
            coverPath = makeCover();
        }
        // "2" marks video content, both on the pending post and in the bundle below.
        novelty.setContentType("2");
        // Index 1 matches the tag's picIndex.
        NoveltyImageBean imageBean = newImageBean(novelty, 1, coverPath, "");
        imageBean.setImageWidth(videoWidth);
        imageBean.setImageHeight(videoHeight);
        TagViewBean videoTag = new TagViewBean();
        videoTag.setFreshId(novelty.getNoveltyId());
        videoTag.setNoveltyBeanType(novelty.getBeanType());
        videoTag.setPicIndex(1);
        // The tag's fields are reused: tabMessage holds the stripped local path and direction
        // holds the length in seconds.
        videoTag.setTabMessage(localVideoPath());
        videoTag.setDirection(videoSeconds);
        videoTag.setWidth(videoWidth);
        videoTag.setHeight(videoHeight);
        List<TagViewBean> tags = new ArrayList<>();
        tags.add(videoTag);
        imageBean.setTagViewBeanList(tags);
        List<NoveltyImageBean> imageBeans = new ArrayList<>();
        imageBeans.add(imageBean);
        novelty.setImageBeanList(imageBeans);

        bundle.putString("videoUrl", videoUrl);
        bundle.putString("contentType", "2");
        bundle.putString("imagePath", coverPath);
        bundle.putInt("time", videoSeconds);

        Intent intent = new Intent(this, SendImageService.class);
        // Type "3" selects the service's video path.
        intent.putExtra("type", "3");
        intent.putExtra("data", bundle);
        startService(intent);
    }
}
