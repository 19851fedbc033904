/*
 * Searches tracks by keyword, running the search again on each text change and once with an empty
 * keyword when the screen opens. searchTracks reads the user id, city id and coordinates from
 * preferences on an io thread and calls SearchManager.searchTracks. On the main thread it then
 * either replaces the adapter's tracks or shows the no-data text. flag is false while a search
 * runs, and onTextChanged only starts a search while it is true, so edits made during a search are
 * dropped rather than queued. The clear image empties the field, which goes back through the text
 * watcher.
 */
package com.velrivex.youyu.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.SearchManager;
import com.velrivex.youyu.adapter.CollectTrackAdapter;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.StatusBarHelper;

import java.util.List;

@Route(path = "/main/SearchTrackActivity")
public class SearchTrackActivity extends PublishBaseActivity implements View.OnClickListener
{
    private RecyclerView trackRecyclerView;
    private EditText messageEdit;// 关键词
    private ImageView deleteImage;// 删除
    private TextView noDataText;// 没有数据提示
    private ProgressBar progressBar;// 加载动画

    private CollectTrackAdapter adapter;// 轨迹适配器

    private int count = 0;
    /**
     * Set to false on the io thread when a search fetch starts and back to true on completion or
     * error; while it is false, typing starts no search.
     */
    private boolean flag = true;// 是否可搜索

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null)
        {
            count = savedInstanceState.getInt("count");
            flag = true;// no request of the previous instance runs in this one
        }

        setContentView(R.layout.activity_search_place);
        StatusBarHelper.setStatusBar(this);

        initToolbar();
        initViews();

        initListeners();
        // 以空关键词加载
        searchTracks("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("count",count);
        outState.putBoolean("flag",flag);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        releaseViews();
    }

    /**
     * progressBar and noDataText are kept, so a search that finishes after destroy still hides the
     * progress bar. onNext skips the adapter once it is null, and setResultVisible does nothing
     * once the list view is null.
     */
    private void releaseViews()
    {
        if(trackRecyclerView != null)
        {
            trackRecyclerView = null;
        }

        if(adapter != null)
        {
            adapter.setTracks(null);
            adapter = null;
        }

        if(messageEdit != null)
        {
            messageEdit = null;
        }
        if(deleteImage != null)
        {
            deleteImage = null;
        }
        System.gc();
    }

    private void initViews()
    {
        trackRecyclerView = (RecyclerView)findViewById(R.id.rvSearchPlace);

        deleteImage = (ImageView)findViewById(R.id.deleteImage);

        messageEdit = (EditText) findViewById(R.id.editMessage);

        noDataText = (TextView)findViewById(R.id.tvNoData);

        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        adapter = new CollectTrackAdapter(this);
        adapter.setCoverMode(false);
        trackRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        trackRecyclerView.setAdapter(adapter);
        // 弹出键盘
        DisplayUtil.showKeyboard(messageEdit);
    }

    /**
     * 设置标题栏
     */
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SearchTrackActivity.this.finish();
            }
        });
    }

    private void initListeners()
    {
        deleteImage.setOnClickListener(this);

        if (trackRecyclerView != null)
        {
            trackRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Every state change, including the return to idle, hides the keyboard.
                    DisplayUtil.hideKeyboard(messageEdit);
                }
            });
        }

        if (messageEdit != null)
        {
            messageEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                    // 当edittext内容大于0 出现清空edittext按钮文字
                    if (charSequence.length() > 0)
                    {
                        deleteImage.setVisibility(View.VISIBLE);
                    } else
                    {
                        deleteImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2)
                {
                    // 当edittext内容大于0 出现清空edittext按钮文字
                    if (charSequence.length() > 0)
                    {
                        deleteImage.setVisibility(View.VISIBLE);
                    } else
                    {
                        deleteImage.setVisibility(View.GONE);
                    }

                    if(flag)
                    {
                        if (NetworkUtils.isNetworkAvailable(SearchTrackActivity.this))
                        {
                            // The text is trimmed, so a field holding only spaces searches with
                            // the empty keyword, the same as the start-up search.
                            searchTracks(charSequence.toString().trim());
                        } else
                        {
                            ToastUtil.showNoNetwork(SearchTrackActivity.this);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                }
            });
        }
    }

    /**
     * 搜索轨迹
     *
     * @param message 输入的文本
     */
    private void searchTracks(final String message)
    {
        // Both callers pass non-null strings (the empty keyword or the trimmed field text), so
        // this branch always runs here. The progress bar shows on the main thread before the fetch
        // is scheduled.
        if (message != null)
        {
            // 查询一次先进度条运动
            progressBar.setVisibility(View.VISIBLE);

            Flowable.create(new FlowableOnSubscribe<List<TrackBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<TrackBean>> emitter) throws Exception
                {
                    flag = false;

                    String userId = AppUtil.sanitizeUserId(PreferenceUtils
                            .getString2(SearchTrackActivity.this,"userId", ""));
                    String cityId = PreferenceUtils.getString2(SearchTrackActivity.this,"select_city_id", "");
                    String lat = PreferenceUtils.getString2(SearchTrackActivity.this,"city_lat", "");
                    String lng = PreferenceUtils.getString2(SearchTrackActivity.this,"city_lng", "");
                    // Missing preferences reach the search as empty strings, through the defaults
                    // given to getString2.
                    List<TrackBean> newTracks = SearchManager.searchTracks(userId,message,cityId,lng,lat,"1");
                    emitter.onNext(newTracks);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<TrackBean>>() {
                        @Override
                        public void accept(List<TrackBean> tracks) throws Exception
                        {
                            // A null or empty result hides the list behind the no-data text but
                            // leaves the previous tracks in the adapter.
                            if(adapter != null && tracks != null && tracks.size() > 0)
                            {
                                if(adapter.getTracks() != null)
                                {
                                    // The old list is emptied before the new list is set.
                                    adapter.getTracks().clear();
                                }
                                setResultVisible(true);
                                adapter.setTracks(tracks);
                                adapter.notifyDataSetChanged();

                            }else
                            {
                                //	 没有搜索结果显示的文字
                                setResultVisible(false);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            throwable.printStackTrace();
                            // The error and complete paths both restore flag and hide the progress
                            // bar; onNext leaves that to onComplete, which follows it.
                            flag = true;
                            progressBar.setVisibility(View.GONE);
                        }
                    },new Action(){
                        @Override
                        public void run() throws Exception
                        {
                            flag = true;
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            }
    }

    @Override
    public void onClick(View view)
    {
        if(view == deleteImage)// 清空
        {
            if(messageEdit != null)
            {
                // Setting empty text fires onTextChanged. That hides this image and, when flag is
                // true and a network is present, searches with the empty keyword.
                messageEdit.setText("");
            }
        }
    }

    /**
     * 判断是否显示 没有搜索结果 页面
     */
    private void setResultVisible(boolean visible)
    {
        // Does nothing once either view is null.
        if(trackRecyclerView != null && noDataText != null)
        {
            if (visible)
            {
                trackRecyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            } else
            {
                trackRecyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }
}
