/*
 * Shows reward topic records, each row giving the topic name, message, prize amount, a status
 * line, and the start time with the participant count. getView splits on getIsMarch. The value "1"
 * hides the stop marker and shows the formatted end time with a suffix. Any other value shows the
 * stop marker and a status line with either the rank or a failure text. Both branches set the
 * marker, status text, status color and money background, so recycled rows carry nothing over.
 */
package com.velrivex.youyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.RewardRecordBean;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.RelativeTimeUtil;

import java.util.List;

public class TopicRecordAdapter extends BaseAdapter {

    private List<RewardRecordBean> items;
    private Context context;

    public TopicRecordAdapter(Context context) {
        this.context = context;
    }

    public List<RewardRecordBean> getItems() {
        return items;
    }

    public void setItems(List<RewardRecordBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.topic_record_item_view, null);
            holder.topicStop = convertView.findViewById(R.id.topicStop);
            holder.topicName = convertView.findViewById(R.id.topicName);
            holder.topicMessage = convertView.findViewById(R.id.topicMessage);
            holder.perMoney = convertView.findViewById(R.id.perMoney);
            holder.rewardMoney = convertView.findViewById(R.id.rewardMoney);
            holder.timeAndPer = convertView.findViewById(R.id.timeAndPer);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        RewardRecordBean rewardRecordBean = items.get(position);
        String isMarch = rewardRecordBean.getIsMarch();

        // Only the exact string "1" takes this branch. Null or any other value falls through to
        // the branch that shows the stop marker.
        if (("1").equals(isMarch)) {

            holder.topicStop.setVisibility(View.INVISIBLE);
            String endTime = DateUtil.formatElapsed(rewardRecordBean.getEndTime());
            holder.perMoney.setText(endTime + "后结束");
            holder.perMoney.setTextColor(Color.parseColor("#eb0541"));
            holder.rewardMoney.setText(rewardRecordBean.getAllMoney() + "元");
            // The two branches use different money backgrounds, so the background must be set in
            // both to undo a recycled row.
            holder.rewardMoney.setBackgroundResource(R.drawable.record_money_bg_shape);

        } else {

            holder.topicStop.setVisibility(View.VISIBLE);
            holder.rewardMoney.setText(rewardRecordBean.getAllMoney() + "元");
            holder.rewardMoney.setBackgroundResource(R.drawable.record_money_bg1_shape);

            // isSuccess "0" shows the rank line, and any other value, null included, shows the
            // failure text. A rank of 0 or less counts as no placing. For example, pmNum 3 shows
            // the rank 3 with the per-person money, while pmNum 0 shows the no-rank text in a
            // third color.
            if (("0").equals(rewardRecordBean.getIsSuccess())) {

                if (rewardRecordBean.getPmNum() > 0) {
                    holder.perMoney.setText("我的排名:" + rewardRecordBean.getPmNum() + " "  + rewardRecordBean.getPerMoney());
                    holder.perMoney.setTextColor(Color.parseColor("#008cee"));
                } else {
                    holder.perMoney.setText("我的排名:未获得名次");
                    holder.perMoney.setTextColor(Color.parseColor("#969696"));
                }

            } else {
                holder.perMoney.setText("活动失败");
                holder.perMoney.setTextColor(Color.parseColor("#eb0541"));
            }
        }

        // The lines from here on are set the same way for both states.
        holder.topicName.setText(rewardRecordBean.getTopicName());
        // The start time is formatted as relative time, while the end time above goes through
        // DateUtil.formatElapsed.
        String startTime = RelativeTimeUtil.formatRelativeTime(rewardRecordBean.getStartTime());
        holder.timeAndPer.setText(startTime + " " + rewardRecordBean.getPerNun() + "人参与");
        holder.topicMessage.setText(rewardRecordBean.getMessage());

        return convertView;
    }

    class ViewHolder {

        ImageView topicStop;
        TextView topicName;
        TextView topicMessage;
        TextView perMoney;
        TextView rewardMoney;
        TextView timeAndPer;
    }
}
