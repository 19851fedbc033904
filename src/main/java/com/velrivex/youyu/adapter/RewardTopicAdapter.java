/*
 * Backs the reward topic list from a list the host sets or clears, after which the host refreshes
 * the view. getView fills each reused row from the topic at its position. The cover is always
 * requested through the image loader at 400 by 400, with no fallback image. The remaining time
 * decides between a countdown text and the ended label.
 */
package com.velrivex.youyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.AllTopicBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DateUtil;

import java.util.List;

/**
 * Reward topic list: cover, #topic#, how many joined and the time left (or "已结束").
 * The host opens a topic by position.
 */
public class RewardTopicAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null until setItems and after clear; getCount reports 0 then, and getView is only called for
     * positions below that count.
     */
    private List<AllTopicBean> items;

    public RewardTopicAdapter(Context context) {
        this.context = context;
    }

    public List<AllTopicBean> getItems() {
        return items;
    }

    public void setItems(List<AllTopicBean> items) {
        this.items = items;
    }

    public void clear() {
        items = null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reward_topic, parent, false);
        }
        MImageView cover = (MImageView) convertView.findViewById(R.id.ivRewardTopic);
        TextView name = (TextView) convertView.findViewById(R.id.tvRewardTopicName);
        TextView joined = (TextView) convertView.findViewById(R.id.tvRewardTopicJoined);
        TextView time = (TextView) convertView.findViewById(R.id.tvRewardTopicTime);
        AllTopicBean topic = items.get(position);
        // Every bind starts a new load into the recycled cover view, replacing whatever the row
        // showed before.
        ImageLoader.builder().loadResized(cover, ImageUrlSuffix.appendShowSuffix(topic.getImageUrl(), "0"), 400, 400)
                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
        name.setText("#" + topic.getTopicName() + "#");
        // The count is concatenated as is, so 12 shows as "12人已参与".
        joined.setText(topic.getFreshNum() + "人已参与");
        // Zero or a negative value counts as ended; a positive value goes through
        // DateUtil.formatElapsed and gets the "剩余" prefix.
        time.setText(topic.getTimeRemaining() > 0 ? "剩余" + DateUtil.formatElapsed(topic.getTimeRemaining()) : "已结束");
        return convertView;
    }
}
