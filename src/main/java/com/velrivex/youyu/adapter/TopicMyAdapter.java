/*
 * Binds ContactInfo records from the base class's dataList into rows. Each row shows a title, a
 * views and follows line, an update marker and a publisher tag. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindItem, which use the inflater and dataList from
 * BaseRecyclerViewAdapter. A row tap hands the position, title, update tag and view count to
 * OnTopicMyClickListener.
 */
package com.velrivex.youyu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.ContactInfo;
import com.velrivex.youyu.lib.view.BaseAdapter.BaseRecyclerViewAdapter;

public class TopicMyAdapter extends BaseRecyclerViewAdapter<ContactInfo> {

    /**
     * Checked while binding, so it must be set before rows are bound for them to receive click
     * handlers.
     */
    private OnTopicMyClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder is the only place holders are made here.
        bindItem((ViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public TopicMyAdapter(Context context) {
        super(context);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the row's XML layout params apply while
        // RecyclerView does the attaching.
        View view = inflater.inflate(R.layout.item_topic_my, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, final int position) {
        // The position indexes dataList directly, since this adapter adds no header row.
        ContactInfo contactInfo = dataList.get(position);

        final String title = contactInfo.getContent();

        final String pointType = contactInfo.getUpdateTag();

        String tagFlag = contactInfo.getIsPublisher();

        holder.titleText.setText(title);

        final String viewCount = contactInfo.getViewNumber();

        // Example: view number "120" and attention count 8 produce "120浏览 · 8关注".
        holder.reviewText.setText(viewCount + "浏览 · " + contactInfo.getAttentionNum() + "关注");

        // A null value is switched on as an empty string. Values other than "0" and "1"
        // leave whatever visibility the recycled holder had.
        switch (pointType == null ? "" : pointType) {
            case "0":
                holder.pointText.setVisibility(View.GONE);
                break;
            case "1":
                holder.pointText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Only "1" shows the tag; null or any other value hides it.
        if ("1".equals(tagFlag)) {
            holder.tagText.setVisibility(View.VISIBLE);
        } else {
            holder.tagText.setVisibility(View.GONE);
        }

        // With no listener, no handler is attached, so a recycled row may keep the handler set for
        // the row it showed before.
        if (listener != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position, title, update tag and view count go to parameters named tag,
                    // text, type and name, in that order.
                    listener.onTopicClick(position, title, pointType, viewCount);
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        TextView reviewText;

        TextView pointText;

        TextView tagText;

        RelativeLayout itemLayout;

        ViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_topic_all_title);

            reviewText = (TextView) view.findViewById(R.id.tv_topic_all_review);

            pointText = (TextView) view.findViewById(R.id.tv_point);

            tagText = (TextView)view.findViewById(R.id.tv_my_topic_tag);

            itemLayout = (RelativeLayout) view.findViewById(R.id.layout_topic_all);
        }
    }

    public interface OnTopicMyClickListener {
        void onTopicClick(int tag, String text, String type, String name);
    }

    public void setListener(OnTopicMyClickListener listener) {
        this.listener = listener;
    }
}
