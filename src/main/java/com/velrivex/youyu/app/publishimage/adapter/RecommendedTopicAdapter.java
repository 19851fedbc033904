/*
 * Feeds a list view with suggested topics, each row built from an ImageDetailBean whose fields are
 * read as a topic name, a display switch and a count. The owner supplies data through setTopics
 * and drops it with clear; getCount, getTopic and getItemId all treat a missing list as zero rows.
 * Because getCount reports zero, getView is only reached while a list is set. Rows are recycled
 * through a holder stored in each row's tag.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.ImageDetailBean;

import java.util.List;

public class RecommendedTopicAdapter extends BaseAdapter {
    private Context context;
    private List<ImageDetailBean> topics;

    public RecommendedTopicAdapter(Context context) {
        this.context = context;
    }

    public List<ImageDetailBean> getTopics() {
        return topics;
    }

    public void setTopics(List<ImageDetailBean> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    public ImageDetailBean getTopic(int position) {
        // Returns null only when no list is set; a position outside the list still reaches
        // List.get and throws.
        return topics == null ? null : topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, or 0 when there is no list.
        return topics == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendedTopicViewHolder toipicHolder;
        // A new row is inflated and its two text views are looked up once; a recycled row gets
        // them back from its tag, so that tag must always hold a RecommendedTopicViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommended_topic, null);
            toipicHolder = new RecommendedTopicViewHolder();
            toipicHolder.nameText = (TextView) convertView.findViewById(R.id.tvRecommendedTopicName);
            toipicHolder.numText = (TextView) convertView.findViewById(R.id.tvRecommendedTopicNum);
            convertView.setTag(toipicHolder);
        } else {
            toipicHolder = (RecommendedTopicViewHolder) convertView.getTag();
        }
        ImageDetailBean topicBean = getTopic(position);
        // The name line shows the bean's original-path value.
        toipicHolder.nameText.setText(topicBean.getOriginalPath());
        // Visibility is set on every branch because a recycled row may still carry the previous
        // topic's state. A folder name of "0" hides the count line; a date-taken of "0" shows the
        // fixed "添加" label; otherwise the thumb-path value is read as a count.
        if ("0".equals(topicBean.getFolderName())) {
            toipicHolder.numText.setVisibility(View.GONE);
        } else {
            toipicHolder.numText.setVisibility(View.VISIBLE);
            if ("0".equals(topicBean.getDateTaken())) {
                toipicHolder.numText.setText("添加");
            } else {
                String topicLikeNumStr = topicBean.getThumbPath();
                int topicLikeNum = 0;
                // A non-numeric value leaves the count at 0, and the finally block still writes
                // the text: "12" gives "12条超赞时刻", and "abc" gives "0条超赞时刻".
                try {
                    topicLikeNum = Integer.parseInt(topicLikeNumStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    toipicHolder.numText.setText(topicLikeNum + "条超赞时刻");
                }
            }
        }
        return convertView;
    }

    class RecommendedTopicViewHolder {
        TextView nameText;
        TextView numText;
    }

    public void clear() {
        topics = null;
    }
}
