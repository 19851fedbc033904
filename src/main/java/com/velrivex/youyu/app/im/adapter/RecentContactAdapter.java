/*
 * Fills a simple contact list from PersonAttentionBean items, with each row showing an avatar that
 * may carry a certification mark, plus a display name. getView inflates a row or reuses one
 * through a holder tag. It then sets the mark from the contact's type, loads the avatar URL
 * through ImageLoader, and shows the remark name or else the nickname.
 */
package com.velrivex.youyu.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

public class RecentContactAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; a null list means zero rows.
     */
    private List<PersonAttentionBean> contacts;


    public RecentContactAdapter(Context context) {
        this.context = context;
    }

    public List<PersonAttentionBean> getContacts() {
        return contacts;
    }

    public void setContacts(List<PersonAttentionBean> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts == null ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return contacts == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentContactHolder holder;

        if (convertView == null) {
            holder = new RecentContactHolder();
            // The row is inflated with no parent, so the layout root's own layout params are not
            // applied by the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_to_chat_item, null);
            holder.avatarView = (CertifiedHead) convertView.findViewById(R.id.userHeadView);
            holder.nameView = (TextView) convertView.findViewById(R.id.showUserName);

            convertView.setTag(holder);
        } else {
            holder = (RecentContactHolder) convertView.getTag();
        }

        PersonAttentionBean contact = contacts.get(position);

        // The mark size is converted from 13 dp to pixels on every bind.
        holder.avatarView.setTipSize(DisplayUtil.dpToPx(context, 13));

        // "0" 或 "0.0" 时不显示认证标记
        String certifyStatus = contact.getType();
        if (!"0.0".equals(certifyStatus) && !"0".equals(certifyStatus)) {
            holder.avatarView.setTipVisible(true);
        } else {
            holder.avatarView.setTipVisible(false);
        }

        // Builds the image URL from the contact's image name with the avatar suffix helper and the
        // "0" argument.
        String url = ImageUrlSuffix.appendAvatarShowSuffix(contact.getImgName(), "0");

        // Requests a 60 by 60 resize, center-cropped, with the default-user drawable shown until
        // the network image arrives.
        ImageLoader.builder().loadResized(holder.avatarView.getUserHead(), url, 60, 60)
                .setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                .useDefaultPlaceholders().setPlaceholder(R.drawable.user_default_image_shape).apply();

        // 优先显示备注名，没有时显示昵称
        String remarkName = contact.getRemark();
        if (remarkName == null || remarkName.length() <= 0) {
            remarkName = contact.getNickname();
        }

        holder.nameView.setText(remarkName);


        return convertView;
    }

    /**
     * Drops the list so getCount returns 0 until setContacts is called again, and calls the shared
     * ImageLoader's clear.
     */
    public void clear() {
        contacts = null;
        ImageLoader.builder().clear();
    }

    private class RecentContactHolder {
        CertifiedHead avatarView;
        TextView nameView;
    }
}
