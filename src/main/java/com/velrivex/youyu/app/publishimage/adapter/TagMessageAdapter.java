/*
 * Lists tag messages, each row showing the message text and a line built from the tag's count.
 * setMessages installs the data and clear drops it. With no list, getCount returns zero, so
 * getView, which reads the list without a null check, only runs while a list is set. A single
 * inflater is made in the constructor and reused for every new row.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.data.table.TagMessageBean;

import java.util.List;

public class TagMessageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TagMessageBean> messages;

    public TagMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        TagMessageViewHolder tagMessageViewHolder;
        // A new row is inflated with the cached inflater and its views are looked up once; a
        // recycled row gets them back from its tag.
        if (convertView == null) {
            tagMessageViewHolder = new TagMessageViewHolder();
            convertView = inflater.inflate(R.layout.tag_message_item, null);
            tagMessageViewHolder.numText = (TextView) convertView.findViewById(R.id.tagMessageNum);
            tagMessageViewHolder.messageText = (TextView) convertView.findViewById(R.id.tagMessageTV);
            convertView.setTag(tagMessageViewHolder);
        } else {
            tagMessageViewHolder = (TagMessageViewHolder) convertView.getTag();
        }
        TagMessageBean messageBean = messages.get(position);
        tagMessageViewHolder.messageText.setText(messageBean.getTagMessage());
        // The count is placed between fixed prefix and suffix text: a count of 7 gives "共有7条超赞时刻".
        tagMessageViewHolder.numText.setText("共有" + String.valueOf(messageBean.getTagNum()) + "条超赞时刻");
        return convertView;
    }

    private class TagMessageViewHolder {
        TextView numText;
        TextView messageText;
    }

    /**
     * Once the list is dropped, getCount returns zero; the list view changes only after it is told
     * to refresh.
     */
    public void clear(){
        messages = null;
    }
}
