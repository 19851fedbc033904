/*
 * Shows reward topics as fixed-size cards followed by one extra cell with a total amount, using
 * one holder type whose two layouts are switched by position. setRewardTopic supplies both the
 * topic list and the total, and the last adapter position is always the total cell, even when no
 * topics are set. Amounts of 10000 or more are shown in 万 with one decimal. Taps open a topic or
 * the topic list through ARouter when the network is available and show a toast otherwise.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.TopicListResult;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.util.List;

public class FindXSTopicAdapter extends RecyclerView.Adapter {

    private Context context;
    private TopicListResult rewardTopic;
    private List<TopicListResult.TopicItem> topics;

    public FindXSTopicAdapter(Context context) {
        this.context = context;
    }

    /**
     * The argument must be non-null because its topic items are read at once; the list is kept by
     * reference, and the caller must notify the adapter.
     */
    public void setRewardTopic(TopicListResult rewardTopic) {
        this.rewardTopic = rewardTopic;
        topics = rewardTopic.getTopicItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position uses the same holder type, which is what makes this cast hold.
        bindTopicViewHolder((TopicViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // One more than the topic count for the trailing total cell; with no list there is only
        // that cell.
        return topics == null ? 1 : topics.size() + 1;
    }

    public TopicViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_find_xs_topic, null);
        return new TopicViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    public void bindTopicViewHolder(TopicViewHolder holder, int position) {
        // Every position before the last is a topic card, and the last is the total cell.
        if (position < getItemCount() - 1) {
            holder.topicLayout.setVisibility(View.VISIBLE);
            holder.allMoneyLayout.setVisibility(View.GONE);
            if (rewardTopic != null && topics != null && topics.size() > 0) {
                final TopicListResult.TopicItem topic = topics.get(position);
                holder.titleText.setText("#" + topic.getTopicName());
                holder.messageText.setText(topic.getIntroduce());
                double money = topic.getMoney();
                // Example: 12345 gives 12.345, rounds to 12, then divides to 1.2, shown as
                // "￥1.2万". Below 10000 the value is cut to whole units, so 9999.9 shows "￥9999元".
                if (money >= 10000) {
                    float yuan = Math.round(((float) money) / 1000);
                    float wan = yuan / 10;
                    holder.moneyText.setText("￥" + wan + "万");
                } else {
                    holder.moneyText.setText("￥" + (int) topic.getMoney() + "元");
                }
                holder.topicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail route gets the topic id as "topicId"; without network only
                        // the no-network toast is shown.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            ARouter.getInstance().build("/main/RewardTopicDetailActivity")
                                    .withString("topicId", topic.getId())
                                    .navigation();
                        } else {
                            ToastUtil.showNoNetwork(context);
                        }
                    }
                });
            }
        } else {
            // Visibility changes only when a total is present; otherwise the holder keeps the
            // layout state it already had.
            if (rewardTopic!= null && rewardTopic.getCount() != null) {
                holder.topicLayout.setVisibility(View.GONE);
                holder.allMoneyLayout.setVisibility(View.VISIBLE);
                Integer count = rewardTopic.getCount();
                // Uses the same 万 rounding as the topic amounts, with a space after the currency
                // sign.
                if (count >= 10000) {
                    float yuan = Math.round(((float) count) / 1000);
                    float wan = yuan / 10;
                    holder.allMoneyText.setText("￥ " + wan + "万");
                } else {
                    holder.allMoneyText.setText("￥ " + rewardTopic.getCount() + "元");
                }
            }
            // This listener is set even when no count was shown.
            holder.allMoneyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ARouter.getInstance().build("/main/RewardTopicActivity").navigation();
                    } else {
                        ToastUtil.showNoNetwork(context);
                    }

                }
            });
        }
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView messageText;
        TextView moneyText;
        TextView allMoneyText;
        RelativeLayout topicLayout;
        RelativeLayout allMoneyLayout;

        private TopicViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tvXSTitle);
            messageText = (TextView) itemView.findViewById(R.id.tvXSMessage);
            moneyText = (TextView) itemView.findViewById(R.id.tvXSMoney);
            allMoneyText = (TextView) itemView.findViewById(R.id.tvAllMoney);
            topicLayout = (RelativeLayout) itemView.findViewById(R.id.rlXSTopic);
            allMoneyLayout = (RelativeLayout) itemView.findViewById(R.id.rlAllMoney);

            // Both layouts get a width of 160/360 and a height of 80/360 of the screen width, in
            // integer math; a 1080 px wide screen gives 480 by 240. The cast requires context to
            // be an Activity.
            ViewSizeUtil.setSize(topicLayout, ViewSizeUtil.getScreenWidth((Activity) context) * 160 / 360, ViewSizeUtil.getScreenWidth((Activity) context) * 80 / 360);
            ViewSizeUtil.setSize(allMoneyLayout, ViewSizeUtil.getScreenWidth((Activity) context) * 160 / 360, ViewSizeUtil.getScreenWidth((Activity) context) * 80 / 360);
        }
    }


}
