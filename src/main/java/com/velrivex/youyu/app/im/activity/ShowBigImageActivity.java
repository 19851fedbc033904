package com.velrivex.youyu.app.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.ActivityStack;
import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.adapter.ShowBigAdapter;
import com.velrivex.youyu.base.MainBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the images of a chat. Extras: "list" (local path or url of every image,
 * in chat order) and "clickPath" (the one tapped, shown first). A tap on an image closes it.
 */
@Route(path = "/im/ShowBigImageActivity")
public class ShowBigImageActivity extends MainBaseActivity {

    private ViewPager viewPager;
    private ShowBigAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        viewPager = (ViewPager) findViewById(R.id.bigImagePager);

        List<String> paths = getIntent().getStringArrayListExtra("list");
        String clickPath = getIntent().getStringExtra("clickPath");
        List<String> images = new ArrayList<>();
        // Stays 0 when the list extra is missing, clickPath is null or clickPath matches no entry,
        // so the pager then opens on the first image.
        int current = 0;
        if (paths != null) {
            for (String path : paths) {
                if (path == null) {
                    continue;
                }
                if (path.equals(clickPath)) {
                    current = images.size();
                }
                // Local files are handed to the image loader as file:// uris, urls as they are.
                images.add(path.startsWith("/") ? "file://" + path : path);
            }
        }

        adapter = new ShowBigAdapter(this, images);
        adapter.setOnClickImageListener(new ShowBigAdapter.OnClickImageListener() {
            @Override
            public void onImageClick() {
                ActivityStack.getInstance().removeActivity(ShowBigImageActivity.this);
                finish();
            }
        });
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, because the index refers to the adapter's pages.
        viewPager.setCurrentItem(current);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The checks cover an onCreate that stopped before the fields were assigned.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (adapter != null) {
            // The listener is cleared before clear() so no tap can reach this finishing activity
            // through the adapter.
            adapter.setOnClickImageListener(null);
            adapter.clear();
            adapter = null;
        }
    }
}
