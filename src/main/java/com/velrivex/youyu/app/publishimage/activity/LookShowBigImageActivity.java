/*
 * Full-screen pager over a list of images, either NoveltyImageBean (contentType 0) or
 * SelectImageBean (contentType 1), opened at a chosen position with a "current/total" label. The
 * list, type, position and view height come from the intent or from the saved bundle. setupPager
 * picks the matching adapter, and the page listener keeps selectNum and the label current. For
 * type 0 a save button loads the current image, stamps the app logo on it, writes a JPEG and
 * signals the handler to show a toast. onDestroy releases page views, adapters and the handler.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.LookShowBigPagerNoveltyAdapter;
import com.velrivex.youyu.app.publishimage.adapter.LookShowBigPagerSelectAdapter;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.app.publishimage.nineview.ShowImageBigItem;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.image.EditViewPager;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.util.BitmapSaver;
import com.velrivex.youyu.lib.util.FileUtils;
import com.velrivex.youyu.lib.util.BitmapUtils;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.ArrayList;

/**
 * 查看大图
 */
@Route(path = "/publishImage/LookShowBigImageActivity")
public class LookShowBigImageActivity extends PublishBaseActivity {
    private EditViewPager imagePager;
    private int position;//哪一个被点击
    /**
     * imageCount is set in setupPager from the list size. selectNum tracks the page on screen and
     * is what the save button and the saved state use.
     */
    private int imageCount = 0;//总数量
    private int viewHeight = 0;
    private TextView pageNumView;
    private RelativeLayout saveImageLayout;//保存图片
    private int selectNum = 0;
    /**
     * The default constructor binds this handler to the main thread it is created on, so
     * handleMessage runs there. Message 1 means the save finished and shows the toast, whatever
     * thread the loader callback ran on.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(LookShowBigImageActivity.this, "图片保存成功");
                    break;
                default:
                    break;
            }
        }
    };
    private ArrayList<NoveltyImageBean> noveltyImages;
    private ArrayList<SelectImageBean> selectImages;
    private int contentType;//0 NoveltyImageBean，1 SelectImageBean
    private LookShowBigPagerNoveltyAdapter noveltyAdapter;
    private LookShowBigPagerSelectAdapter selectAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
            contentType = savedInstanceState.getInt("type");
            imageCount = savedInstanceState.getInt("size");
            selectNum = savedInstanceState.getInt("selectNum");
            // The restored position is replaced by selectNum. After recreation the pager opens on
            // the last viewed page, not the one first tapped.
            position = selectNum;
            viewHeight = savedInstanceState.getInt("viewHeight");
            // The saved list is read back according to the restored type. Any other type value
            // leaves both lists null, and no adapter is set.
            if (contentType == 0) {
                noveltyImages = savedInstanceState.getParcelableArrayList("data");
            } else if (contentType == 1) {
                selectImages = savedInstanceState.getParcelableArrayList("data");
            }
        } else {
            contentType = getIntent().getIntExtra("contentType", -1);
            position = getIntent().getIntExtra("position", -1);
            viewHeight = getIntent().getIntExtra("viewHeight", 0);
            if (contentType == 0) {
                noveltyImages = getIntent().getParcelableArrayListExtra("data");
            } else if (contentType == 1) {
                selectImages = getIntent().getParcelableArrayListExtra("data");
            }
            // A missing position extra leaves position at -1 and selectNum at 0.
            if (-1 != position) selectNum = position;
        }
        setContentView(R.layout.look_show_big_image);
        StatusBarHelper.setStatusBar(this);
        bindViews();
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageNumView = null;
        saveImageLayout = null;
        if ( selectImages != null ) {
            int count = selectImages.size();
            // Releases each pager child that is a ShowImageBigItem. The loop runs up to the list
            // size; getChildAt returns null past the child count, and the null check skips those.
            for ( int i = 0; i < count; i++ ) {
                View view = imagePager.getChildAt(i);
                if ( view != null && view instanceof ShowImageBigItem ) {
                    ((ShowImageBigItem)view).release();//释放view内存
                }
            }
        }
        if ( noveltyImages != null ) {
            int count = noveltyImages.size();
            for ( int i = 0; i < count; i++ ) {
                View view = imagePager.getChildAt(i);
                if ( view != null && view instanceof ShowImageBigItem ) {
                    ((ShowImageBigItem)view).release();//释放view内存
                }
            }
        }
        if(selectAdapter!=null){
            selectAdapter.release();//释放内存
            selectAdapter = null;
        }
        // Pending messages are removed and the handler is nulled. A save finishing later then
        // sends no toast, because onSuccess checks messageHandler for null.
        if(messageHandler!=null){
            messageHandler.removeMessages(1);
            messageHandler = null;
        }
        if (noveltyAdapter != null) {
            noveltyAdapter.release();//释放内存
            noveltyAdapter = null;
        }
        imagePager = null;
        ImageLoader.builder().clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putInt("type", contentType);
        outState.putInt("size", imageCount);
        outState.putInt("selectNum", selectNum);
        outState.putInt("viewHeight", viewHeight);
        // Only the list matching contentType is stored under "data", the same key onCreate reads.
        if (contentType == 0) {
            outState.putParcelableArrayList("data", noveltyImages);
        } else if (contentType == 1) {
            outState.putParcelableArrayList("data", selectImages);
        }
    }

    // 初始化控件
    private void bindViews() {
        pageNumView = (TextView) findViewById(R.id.showNum);
        imagePager = (EditViewPager) findViewById(R.id.showImagePagerView);
        saveImageLayout = (RelativeLayout) findViewById(R.id.saveImageRelativeLayout);
    }

    // 设置图片添加到pager
    private void setupPager() {
        if (contentType == 0) {
            if (noveltyImages != null) {
                imageCount = noveltyImages.size();
                noveltyAdapter = new LookShowBigPagerNoveltyAdapter(this, noveltyImages);
                noveltyAdapter.setViewHeight(viewHeight);
                imagePager.setAdapter(noveltyAdapter);
                imagePager.setCurrentItem(position);
            }
        } else if (contentType == 1) {
            if (selectImages != null) {
                imageCount = selectImages.size();
                selectAdapter = new LookShowBigPagerSelectAdapter(this, selectImages);
                selectAdapter.setViewHeight(viewHeight);
                imagePager.setAdapter(selectAdapter);
                imagePager.setCurrentItem(position);
            }
        }
        // With position 2 and 5 images the label reads "3/5". A position of -1 or an absent list
        // leaves the label as laid out until a page is selected.
        if (position > -1 && imageCount > 0) {
            pageNumView.setText((position + 1) + "/" + imageCount);
        }
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This value is what the save button uses and what onSaveInstanceState stores.
                selectNum = position;
                pageNumView.setText((position + 1) + "/" + imageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Saving is offered only for type 0, and the click handler checks contentType again.
        if (contentType == 0) saveImageLayout.setVisibility(View.VISIBLE);
        else saveImageLayout.setVisibility(View.GONE);
        saveImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentType != 0) return;
                if (noveltyImages == null || noveltyImages.size() <= 0) return;
                // Only entries whose getType() is "0" are saved; a tap on any other entry does
                // nothing.
                if (!"0".equals(noveltyImages.get(selectNum).getType())) return;

                String url = noveltyImages.get(selectNum).getInternetImageUrl();
                int width = noveltyImages.get(selectNum).getImageWidth();
                int height = noveltyImages.get(selectNum).getImageHeight();
                // A missing size falls back: width 0 becomes the screen width and height 0 becomes
                // that width. On a 1080-pixel-wide screen, an image with no stored size is loaded
                // at 1080 by 1080.
                if (width == 0) width = DisplayUtil.getScreenWidth(LookShowBigImageActivity.this);
                if (height == 0) height = width;
                try {
                    ImageLoader.loadImageResized(LookShowBigImageActivity.this, url, width, height, new ImageLoader.LoadCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (bitmap == null) return;
                            // The logo is decoded from resources and drawn by addWatermark at
                            // offset 0,0. A null at any step stops silently without saving.
                            Bitmap logoSrc = BitmapFactory.decodeResource(getResources(), R.mipmap.show_image_super_logo);
                            if (logoSrc == null) return;
                            bitmap = BitmapUtils.addWatermark(LookShowBigImageActivity.this, bitmap, logoSrc, 0, 0);
                            if (bitmap == null) return;
                            // The file name is the current time in milliseconds plus ".jpg" under
                            // the app pictures path, and the bitmap is written at quality 100.
                            String imagePath = FileUtils.getAppPicturesPath(LookShowBigImageActivity.this, System.currentTimeMillis() + ".jpg");
                            BitmapSaver.saveBitmap(LookShowBigImageActivity.this, bitmap, imagePath, 100);// 保存图片
                            if (messageHandler != null) messageHandler.sendEmptyMessage(1);// 保存成功
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
