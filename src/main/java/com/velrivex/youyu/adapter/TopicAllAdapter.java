/*
 * Shows a header row followed by one row per topic, built on a base adapter that supplies the
 * inflater and the dataList of ContactInfo. onCreateViewHolder picks the layout by view type, and
 * onBindViewHolder either wires the header click or fills a topic row with title, counts and
 * follow state. All clicks go through TopicItemListener, which gets the adapter position and, for
 * the follow button, the button view itself so it can change the button after a follow request.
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
import com.velrivex.youyu.lib.util.NumberFormatUtil;
import com.velrivex.youyu.lib.view.BaseAdapter.BaseHeaderRecyclerViewAdapter;

public class TopicAllAdapter extends BaseHeaderRecyclerViewAdapter<ContactInfo> {

    /**
     * Read only while binding; rows bound before setListener stay without click handlers until
     * they are bound again.
     */
    private TopicItemListener listener;

    public void setListener(TopicItemListener listener) {
        this.listener = listener;
    }

    public TopicAllAdapter(Context context) {
        super(context);
    }


    // view type 1 is the header, 2 is a topic row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Any view type other than 1 or 2 leaves holder null.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.header_topic_all, viewGroup, false);
                holder = new ViewHolderHeader(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_topic_all, viewGroup, false);
                holder = new ViewHolder(view);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderHeader) {
            // Header click passes the header's own adapter position, normally 0.
            if (listener != null) {
                ((ViewHolderHeader) holder).titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onHeaderClick(position);
                    }
                });
            }
        } else if (holder instanceof ViewHolder) {
            // position 0 is the header
            ContactInfo contactInfo = dataList.get(position - 1);
            // The counts line reads view number then attention number, each passed through
            // NumberFormatUtil with its label appended.
            final String id = contactInfo.getTopicId();
            final String focus = contactInfo.getAttentionFlag();
            final String review = contactInfo.getAttentionNum();
            final String title = contactInfo.getContent();
            ((ViewHolder) holder).titleView.setText(title);
            ((ViewHolder) holder).reviewView.setText(NumberFormatUtil.format(contactInfo.getViewNumber()) + "浏览 · " + NumberFormatUtil.format(review) + "关注");
            // For "2" or any other value the button keeps the text and background it had from its
            // last bind.
            switch (focus) {
                case "0":
                    ((ViewHolder) holder).focusButton.setText("关注");
                    ((ViewHolder) holder).focusButton.setBackgroundResource(R.drawable.selector_button_30dp_rose);
                    break;
                case "1":
                    ((ViewHolder) holder).focusButton.setText("已关注");
                    ((ViewHolder) holder).focusButton.setBackgroundResource(R.drawable.shape_button_30dp_grey_normal);
                    break;
                case "2":
                default:
                    break;
            }
            if (listener != null) {
                ((ViewHolder) holder).focusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position and flag are captured at bind time, so they describe the row as
                        // it was bound, not after a later change.
                        listener.onFocusClick(position, id, focus, ((ViewHolder) holder).focusButton, review);
                    }
                });
                ((ViewHolder) holder).layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position here still includes the header offset, so dataList index is
                        // position minus one.
                        listener.onTitleClick(position, title);
                    }
                });
            }
        }
    }

    /**
     * Looks up its views once in the constructor, unlike binding code that searches on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, reviewView, focusButton;
        RelativeLayout layoutView;

        ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_topic_all_title);
            reviewView = (TextView) view.findViewById(R.id.tv_topic_all_review);
            focusButton = (TextView) view.findViewById(R.id.tv_topic_all_focus);
            layoutView = (RelativeLayout) view.findViewById(R.id.layout_topic_all);
        }
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        TextView titleView;

        ViewHolderHeader(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_topic_my);
        }
    }

    public interface TopicItemListener {
        void onHeaderClick(int position);

        void onTitleClick(int position, String title);

        /**
         * Receives the follow button so the listener can update its text and background in place.
         */
        void onFocusClick(int position, String id, String focus, TextView topicView, String review);
    }
}
