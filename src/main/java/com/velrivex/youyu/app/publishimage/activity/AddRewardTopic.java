/*
 * Shows the reward topics for the current user and city, lets the user pick one, and returns the
 * chosen topic to the caller as an activity result. onCreate restores the preselected topic name
 * from saved state or the launching intent. It then builds the list with that name as the selected
 * key, starts a background load and attaches the click handler. The load reads the user and city
 * ids from preferences on an io thread and fills the adapter on the main thread, showing the empty
 * layout when nothing usable arrives. A topic flagged by the adapter asks for confirmation before
 * it is returned.
 */
package com.velrivex.youyu.app.publishimage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.app.publishimage.PublishBaseActivity;
import com.velrivex.youyu.app.publishimage.PublishDataManager;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.adapter.PublishRewardAdapter;
import com.velrivex.youyu.app.publishimage.bean.MediaBean;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.dialog.MaterialDialog;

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
 * Registered under this path so other modules can open the screen through ARouter without
 * referencing the class.
 */
@Route(path = "/publishImage/AddRewardTopic")
public class AddRewardTopic extends PublishBaseActivity
{
    private RecyclerView rewardList;
    private PublishRewardAdapter rewardAdapter;
    private RelativeLayout backLayout;
    private LinearLayout emptyLayout;
    /**
     * Currently selected topic name, read from the "topicName" extra or the saved state and given
     * to the adapter as its selected key; it may be null when the extra is absent.
     */
    private String topicName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence so the value survives recreation; only a first launch reads
        // the intent.
        if (savedInstanceState != null)
        {
            topicName = savedInstanceState.getString("topicName");
        }
        else
        {
            topicName = getIntent().getStringExtra("topicName");
        }

        setContentView(R.layout.activity_add_reward_topic);
        // Order matters: loadRewardTopics and setItemClickListener both use the adapter that
        // initViews creates.
        initViews();
        loadRewardTopics();
        setItemClickListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("topicName", topicName);
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        rewardList = findViewById(R.id.rvPublishReward);
        backLayout = findViewById(R.id.rlBack);
        emptyLayout = findViewById(R.id.layout_empty);

        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        rewardAdapter = new PublishRewardAdapter(this);
        // Set before any data arrives, so the adapter already knows the current name when rows are
        // first bound.
        rewardAdapter.setSelectedKey(topicName);
        rewardList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rewardList.setAdapter(rewardAdapter);
    }

    /**
     * 根据用户信息加载悬赏话题
     */
    private void loadRewardTopics()
    {
        // The fetch runs on an io thread and the result is handled on the main thread, where views
        // may be touched; one list is emitted per call.
        Flowable.create(new FlowableOnSubscribe<List<MediaBean>>()
        {
            @Override
            public void subscribe(FlowableEmitter<List<MediaBean>> emitter) throws Exception
            {
                String userId = PreferenceUtils.getString3(AddRewardTopic.this, "userId");
                String cityId = PreferenceUtils.getString3(AddRewardTopic.this, "city_id");

                // Missing preference values become empty strings, so getRewardTopics never
                // receives a null id.
                if (userId == null)
                {
                    userId = "";
                }

                if (cityId == null)
                {
                    cityId = "";
                }

                List<MediaBean> rewards = PublishDataManager.getRewardTopics(userId, cityId);
                emitter.onNext(rewards);
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<MediaBean>>()
            {
                @Override
                public void accept(List<MediaBean> rewards) throws Exception
                {
                    // A null list, an empty list and an error all leave the empty layout visible;
                    // only a non-empty list replaces the adapter data and hides it.
                    if (rewards != null)
                    {
                        if (rewards.size() > 0)
                        {
                            rewardAdapter.setRewards(rewards);
                            rewardAdapter.notifyDataSetChanged();
                            emptyLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }, new Action()
            {
                @Override
                public void run() throws Exception
                {

                }
            });
    }

    /**
     * 设置列表项点击监听器
     */
    private void setItemClickListener()
    {
        rewardAdapter.setOnItemClickListener(new PublishRewardAdapter.RewardClickListener()
        {
            @Override
            public void onClick(final String topic, boolean sure)
            {
                // A null topic is ignored. When sure is true, a dialog asks whether to replace;
                // only its positive button returns the topic, while the negative one just closes
                // the dialog and leaves the screen open.
                if (topic != null)
                {
                    if (sure)
                    {
                        final MaterialDialog dialog = new MaterialDialog(AddRewardTopic.this);
                        dialog.setTitle("确认替换")
                                .setMessage("已参与过该悬赏话题，是否替换成当前超赞时刻")
                                .setPositiveButton("替换", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        returnSelectedTopic(topic);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("暂时不", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    else
                    {
                        returnSelectedTopic(topic);
                    }
                }
            }
        });
    }

    /**
     * 将选择的话题返回给编辑页面
     *
     * @param topic 悬赏话题
     */
    private void returnSelectedTopic(String topic)
    {
        // Uses the same "topicName" key this screen reads on launch, so the caller can pass the
        // value straight back in next time.
        Intent intent = new Intent();
        intent.putExtra("topicName", topic);
        setResult(RESULT_OK, intent);
        finish();
    }
}
