/*
 * Lists previously used tag messages and returns the tapped one to the caller. onCreate binds the
 * list to a TagMoreMessageAdapter, registers a TagListCallback with PublishImageRegistry, then
 * calls StickerDataManager.requestTagsByOffset(-1). Loaded tags reach the adapter through that
 * callback. Tapping an item finishes with RESULT_OK and the text under "message", while the
 * toolbar's back arrow finishes with no result. Both exits first remove the activity from
 * PublishActivityStack.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.publishimage.PublishActivityStack;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.TagMoreMessageAdapter;
import com.velrivex.youyu.app.publishimage.service.StickerDataManager;
import com.velrivex.youyu.app.publishimage.service.PublishImageRegistry;
import com.velrivex.youyu.app.publishimage.service.TagListCallback;
import com.velrivex.youyu.lib.data.table.TagMessageBean;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

@Route(path = "/publishImage/HistoryTagMessageActivity")
public class HistoryTagMessageActivity extends PublishBaseActivity {
    private ListView historyListView;
    private Toolbar toolbar;
    private TagMoreMessageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_tag_message);
        StatusBarHelper.setStatusBar(this);
        initViews();
        setupListView();
        setupToolbar();

        // The callback is registered before the request is made, so the loaded list has somewhere
        // to go. A null or empty list is ignored and the current rows stay. The adapter check
        // covers a callback arriving after releaseViews has cleared it.
        PublishImageRegistry.getInstance().setStyleProvider(new TagListCallback() {
            @Override
            public void onTagsLoaded(List<TagMessageBean> messages) {
                if (messages != null && messages.size() > 0) {
                    if (adapter != null) {
                        adapter.setMessages(messages);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        StickerDataManager.getInstance().requestTagsByOffset(-1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    // 释放view
    private void releaseViews() {
        // Detaches the adapter from the list before clearing it, so the list no longer reads rows
        // from the cleared adapter.
        if (historyListView != null) {
            historyListView.setAdapter(null);
            historyListView = null;
        }
        toolbar = null;
        if ( adapter != null ) {
            adapter.clear();
            adapter = null;
        }
    }

    // 设置toolbar的标题
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("历史标签");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublishActivityStack.removeActivity(HistoryTagMessageActivity.this);
                HistoryTagMessageActivity.this.finish();
            }
        });
    }

    // 初始化控件
    private void initViews() {
        historyListView = (ListView) findViewById(R.id.historyListView);
        adapter = new TagMoreMessageAdapter(this);
    }

    // 设置ListView相应事件
    private void setupListView() {
        historyListView.setAdapter(adapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    List<TagMessageBean> messages = adapter.getMessages();
                    // Reads the adapter's current list. With an empty list a tap does nothing and
                    // the screen stays open.
                    if (messages != null && messages.size() > 0) {
                        String historyContent = messages.get(position).getTagMessage();
                        Intent intent = new Intent();
                        intent.putExtra("message", historyContent);
                        setResult(RESULT_OK, intent);
                        PublishActivityStack.removeActivity(HistoryTagMessageActivity.this);
                        HistoryTagMessageActivity.this.finish();
                    }
                }
            }
        });
    }
}
