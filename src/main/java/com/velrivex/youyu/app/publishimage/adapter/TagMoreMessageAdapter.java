/*
 * Lists tag messages and shows only each message's text, a simpler row than the one in
 * TagMessageAdapter. setMessages installs the list and clear drops it. getCount returns zero
 * without a list, so getView, which reads the list directly, is not called then. A new row is
 * inflated through LayoutInflater.from on the stored context, and recycled rows reuse the holder
 * kept in their tag.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.data.table.TagMessageBean;

import java.util.List;

public class TagMoreMessageAdapter extends BaseAdapter {
    private Context context;
    private List<TagMessageBean> messages;

    public TagMoreMessageAdapter(Context context) {
        this.context = context;
    }

    public List<TagMessageBean> getMessages() {
        return messages;
    }

    public void setMessages(List<TagMessageBean> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set.
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, or 0 when there is no list.
        return messages == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagMoreMessageViewHolder tagMoreMessageViewHolder;
        // The single text view is looked up only when a row is first inflated; recycled rows read
        // it from their tag.
        if (convertView == null) {
            tagMoreMessageViewHolder = new TagMoreMessageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tag_more_message_item, null);
            tagMoreMessageViewHolder.messageText = (TextView) convertView.findViewById(R.id.showMessageComment);
            convertView.setTag(tagMoreMessageViewHolder);
        } else {
            tagMoreMessageViewHolder = (TagMoreMessageViewHolder) convertView.getTag();
        }
        // No null check is needed here because getCount keeps this method from running without a
        // list.
        TagMessageBean messageBean = messages.get(position);
        tagMoreMessageViewHolder.messageText.setText(messageBean.getTagMessage());
        return convertView;
    }

    private class TagMoreMessageViewHolder {
        TextView messageText;
    }

    public void clear() {
        messages = null;
    }
}
