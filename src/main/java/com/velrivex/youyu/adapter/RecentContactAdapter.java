/*
 * Binds a list of recent chat contacts to rows that show an avatar, a name, a preview of the last
 * message, its time and an unread badge. Each row is inflated once, and its child views are cached
 * in a ViewHolder stored as the view's tag, so recycled rows skip the lookups. The caller supplies
 * the list through setItems and a ContactClickListener through setOnContactClickListener. Tapping
 * a row's avatar passes that row's user id to the listener.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.emoji.RichTextHelper;
import com.velrivex.youyu.app.im.view.express.sticker.BaseAttachment;
import com.velrivex.youyu.bean.RecentContactBean;
import com.velrivex.youyu.lib.http.AppUrls;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.view.drop.DropFake;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.List;

public class RecentContactAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied. getView indexes it directly, so it must be non-null whenever
     * getCount is above zero.
     */
    private List<RecentContactBean> items;
    /**
     * May stay null, in which case avatar taps are ignored.
     */
    private ContactClickListener listener;

    public RecentContactAdapter(Context context) {
        this.context = context;
    }

    public List<RecentContactBean> getItems() {
        return items;
    }

    public void setItems(List<RecentContactBean> items) {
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
        // The row position doubles as its id, so ids shift whenever the list changes.
        return items == null ? 0 : position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_recent_contact_item, null);

            holder.avatar = convertView.findViewById(R.id.userHead);
            holder.name = convertView.findViewById(R.id.userName);
            holder.lastMessage = convertView.findViewById(R.id.lastMessage);
            holder.lastTime = convertView.findViewById(R.id.lastTime);
            holder.unreadBadge = convertView.findViewById(R.id.unreadTip);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final RecentContactBean contact = items.get(position);

        String headUrl;
        // A missing head URL falls back to the app's default avatar. Both cases then go through
        // the same suffix step before loading at 400x400.
        if (contact.getHeadUrl() == null) {
            headUrl = ImageUrlSuffix.appendAvatarShowSuffix(AppUrls.defaultHeadImageUrl, "0");
        } else {
            headUrl = ImageUrlSuffix.appendAvatarShowSuffix(contact.getHeadUrl(), "0");
        }
        ImageLoader.builder()
                .loadResized(holder.avatar.getUserHead(), headUrl, 400, 400)
                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();

        // The avatar tip follows the bean's own unread count. The badge further down reads the
        // count from the wrapped recent contact instead.
        if (contact.getUnreadCount() == 0) {
            holder.avatar.setTipVisible(false);
        } else {
            holder.avatar.setTipSize(DisplayUtil.dpToPx(context, 16f));
            holder.avatar.setTipVisible(true);
        }

        // Falls back to the account when no display name is set.
        if (contact.getName() == null) {

            holder.name.setText(contact.getAccount());
        } else { holder.name.setText(contact.getName()); }


        // Only text messages are passed through RichTextHelper with their content. Image and audio
        // messages get a fixed bracketed label. Custom messages are checked by attachment type,
        // and every other type gets the same fixed notice text.
        if (contact.getRecentContact().getMsgType() == MsgTypeEnum.text) {
            RichTextHelper.show(context.getApplicationContext(), holder.lastMessage,
                    contact.getRecentContact().getContent(), 0);
        } else if (contact.getRecentContact().getMsgType() == MsgTypeEnum.image) {
            holder.lastMessage.setText("[图片]");
        } else if (contact.getRecentContact().getMsgType() == MsgTypeEnum.audio) {
            holder.lastMessage.setText("[语音]");
        } else if (contact.getRecentContact().getMsgType() == MsgTypeEnum.custom) {
            if (contact.getRecentContact().getAttachment() != null) {
                // A custom message's attachment must be a BaseAttachment, or this cast throws
                // ClassCastException. A null attachment skips the cast and shows the notice text.
                int type = ((BaseAttachment) contact.getRecentContact().getAttachment()).getType();
                // type 3 is a sticker attachment
                if (type == 3) {
                    holder.lastMessage.setText("[贴图]");
                } else {
                    holder.lastMessage.setText("当前版本不支持的消息类型，请试用新版客户端查看");
                }
            } else {
                holder.lastMessage.setText("当前版本不支持的消息类型，请试用新版客户端查看");
            }
        } else {
            holder.lastMessage.setText("当前版本不支持的消息类型，请试用新版客户端查看");
        }

        String days = DateUtil.formatChatTime(contact.getRecentContact().getTime(), true);
        holder.lastTime.setText(days);

        int unReadCount = contact.getRecentContact().getUnreadCount();
        if (unReadCount == 0) {
            holder.unreadBadge.setVisibility(View.GONE);
        } else {
            holder.unreadBadge.setVisibility(View.VISIBLE);

            // Counts from 1 to 99 are shown as digits, and 100 or more are capped. For example, 42
            // shows "42" and 150 shows "99+".
            if (unReadCount < 100) {
                holder.unreadBadge.setText(unReadCount + "");
            } else {
                holder.unreadBadge.setText("99+");
            }
        }

        // A new listener is set on every bind, so a recycled row taps through to the contact it
        // now shows. The listener field is read at tap time, so a later setOnContactClickListener
        // still applies to rows already on screen.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(contact.getUserId());
                }
            }
        });
        return convertView;
    }

    public void setOnContactClickListener(ContactClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {

        CertifiedHead avatar;
        TextView name;
        TextView lastMessage;
        TextView lastTime;
        DropFake unreadBadge;
    }

    /**
     * Receives the user id of the contact whose avatar was tapped.
     */
    public interface ContactClickListener {
        void onClick(String accid);
    }
}
