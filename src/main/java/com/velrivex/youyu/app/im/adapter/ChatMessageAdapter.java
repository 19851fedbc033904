/*
 * Turns a list of IM SDK messages into the rows of a one-to-one chat list, with ten row kinds
 * chosen by each message's direction and type. getItemViewType maps outgoing messages to the
 * right-side kinds 1, 3, 5, 7 and 8, and all other messages to the left-side kinds 0, 2, 4, 6 and
 * 9. getView repeats that choice and reuses or builds the matching chat view through a holder kept
 * in the view's tag. It binds the view with that side's account, that side's avatar URL and the
 * previous message's time, then routes head and image taps to a MessageActionListener. The caller
 * sets the messages, accounts, avatar URLs and listener through setters, and clear releases them
 * when done.
 */
package com.velrivex.youyu.app.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrivex.youyu.app.im.view.AudioLeftP2PChatView;
import com.velrivex.youyu.app.im.view.AudioRightP2PChatView;
import com.velrivex.youyu.app.im.view.CustomImageLeftP2PChatView;
import com.velrivex.youyu.app.im.view.CustomImageRightP2PChatView;
import com.velrivex.youyu.app.im.view.ImageLeftP2PChatView;
import com.velrivex.youyu.app.im.view.ImageRightP2PChatView;
import com.velrivex.youyu.app.im.view.TextLeftP2PChatView;
import com.velrivex.youyu.app.im.view.TextRightP2PChatView;
import com.velrivex.youyu.app.im.view.express.sticker.BaseAttachment;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 单聊消息列表适配器
 */
public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list, held by reference and never copied; null means no rows. Setting it does not
     * call notifyDataSetChanged, so the caller must do that.
     */
    private List<IMMessage> messages;
    /**
     * Account and avatar URL passed to every left-side (incoming) row; the right pair below goes
     * to outgoing rows.
     */
    private String leftAccount;
    private String leftAvatarUrl;

    private String rightAccount;
    private String rightAvatarUrl;

    /**
     * May be null: every click handler checks it before calling, so taps before setActionListener
     * do nothing.
     */
    private MessageActionListener actionListener;


    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<IMMessage> messages) {
        this.messages = messages;
    }

    public void setLeftAccount(String leftAccount) {
        this.leftAccount = leftAccount;
    }

    public void setRightAccount(String rightAccount) {
        this.rightAccount = rightAccount;
    }

    public String getLeftAccount() {
        return leftAccount;
    }

    public void setLeftAvatarUrl(String leftAvatarUrl) {
        this.leftAvatarUrl = leftAvatarUrl;
    }

    public void setRightAvatarUrl(String rightAvatarUrl) {
        this.rightAvatarUrl = rightAvatarUrl;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView never calls getView or getItemViewType,
        // both of which read messages directly.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids shift whenever messages are inserted or removed
        // above a row.
        return messages == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = messages.get(position);

        // Each branch re-reads the kind for this position. ListView passes in only a convertView
        // of the same kind, which is what lets each else-branch cast the tag to that kind's
        // holder.
        if (getItemViewType(position) == 0) {
            TextLeftHolder holder;
            if (convertView == null) {
                holder = new TextLeftHolder();
                holder.view = new TextLeftP2PChatView(context);
                // The holder is stored on the chat view itself, and that view is returned as the
                // row, so a recycled convertView carries its holder in getTag.
                holder.view.setTag(holder);
            } else {
                holder = (TextLeftHolder) convertView.getTag();
            }

            // Left rows bind with the left account and avatar. The previous message's time is 0
            // for the first row; see getPreviousMessageTime.
            holder.view.bind(message, leftAccount, leftAvatarUrl, getPreviousMessageTime(position));

            if (holder.view.getShowHead() != null) {
                // A new listener is set on every bind, replacing the one from the row's previous
                // message. Left heads report 1 and right heads report 0 to onHeadClick.
                holder.view.getShowHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(1);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 1) {
            TextRightHolder holder;
            if (convertView == null) {
                holder = new TextRightHolder();
                holder.view = new TextRightP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (TextRightHolder) convertView.getTag();
            }
            holder.view.bindMessage(message, rightAccount, rightAvatarUrl, getPreviousMessageTime(position));

            if (holder.view.getShowHead() != null) {
                holder.view.getShowHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(0);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 2) {
            ImageLeftHolder holder;
            if (convertView == null) {
                holder = new ImageLeftHolder();
                holder.view = new ImageLeftP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (ImageLeftHolder) convertView.getTag();
            }
            holder.view.bind(message, leftAccount, leftAvatarUrl, getPreviousMessageTime(position));

            if (holder.view.getShowHead() != null) {
                holder.view.getShowHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(1);
                        }
                    }
                });
            }

            // Only the two plain image kinds (2 and 3) forward content taps. The captured position
            // is the one this row was bound for, so the listener gets the current index into
            // messages.
            if (holder.view.getShowContent() != null) {
                holder.view.getShowContent().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onContentClick(position);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 3) {
            ImageRightHolder holder;
            if (convertView == null) {
                holder = new ImageRightHolder();
                holder.view = new ImageRightP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (ImageRightHolder) convertView.getTag();
            }
            holder.view.bind(message, rightAccount, rightAvatarUrl, getPreviousMessageTime(position));

            if (holder.view.getShowHead() != null) {
                holder.view.getShowHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(0);
                        }
                    }
                });
            }

            if (holder.view.getShowContent() != null) {
                holder.view.getShowContent().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onContentClick(position);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 4) {
            AudioLeftHolder holder;
            if (convertView == null) {
                holder = new AudioLeftHolder();
                holder.view = new AudioLeftP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (AudioLeftHolder) convertView.getTag();
            }
            holder.view.bind(message, leftAccount, leftAvatarUrl, getPreviousMessageTime(position));

            // Audio views expose their avatar through getShowImageHead rather than getShowHead,
            // but the tap is routed the same way.
            if (holder.view.getShowImageHead() != null) {
                holder.view.getShowImageHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(1);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 5) {
            AudioRightHolder holder;
            if (convertView == null) {
                holder = new AudioRightHolder();
                holder.view = new AudioRightP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (AudioRightHolder) convertView.getTag();
            }
            holder.view.bind(message, rightAccount, rightAvatarUrl, getPreviousMessageTime(position));

            if (holder.view.getShowImageHead() != null) {
                holder.view.getShowImageHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(0);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 6) {
            CustomImageLeftHolder holder;
            if (convertView == null) {
                holder = new CustomImageLeftHolder();
                holder.view = new CustomImageLeftP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (CustomImageLeftHolder) convertView.getTag();
            }
            holder.view.bind(message, leftAccount, leftAvatarUrl, getPreviousMessageTime(position));

            if (holder.view.getShowHead() != null) {
                holder.view.getShowHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(1);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 7) {
            CustomImageRightHolder holder;
            if (convertView == null) {
                holder = new CustomImageRightHolder();
                holder.view = new CustomImageRightP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (CustomImageRightHolder) convertView.getTag();
            }
            holder.view.bind(message, rightAccount, rightAvatarUrl, getPreviousMessageTime(position));

            if (holder.view.getShowHead() != null) {
                holder.view.getShowHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(0);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 9) {
            TextLeftHolder holder;
            if (convertView == null) {
                holder = new TextLeftHolder();
                holder.view = new TextLeftP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (TextLeftHolder) convertView.getTag();
            }

            // Instead of the message's own content, shows a fixed notice that this client version
            // cannot display the message type and the user should try a newer client.
            holder.view.bindWithSubtitle(message, "当前版本不支持的消息类型，请试用新版客户端查看", leftAccount, leftAvatarUrl,
                    getPreviousMessageTime(position));

            if (holder.view.getShowHead() != null) {
                holder.view.getShowHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(1);
                        }
                    }
                });
            }

            convertView = holder.view;
        } else if (getItemViewType(position) == 8) {
            TextRightHolder holder;
            if (convertView == null) {
                holder = new TextRightHolder();
                holder.view = new TextRightP2PChatView(context);
                holder.view.setTag(holder);
            } else {
                holder = (TextRightHolder) convertView.getTag();
            }

            holder.view.bindMessageWithText(message, "当前版本不支持的消息类型，请试用新版客户端查看", rightAccount, rightAvatarUrl,
                    getPreviousMessageTime(position));

            if (holder.view.getShowHead() != null) {
                holder.view.getShowHead().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onHeadClick(0);
                        }
                    }
                });
            }

            convertView = holder.view;
        }


        // Every value from 0 to 9 that getItemViewType can return has a branch above, so
        // convertView here is always the bound chat view.
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Kinds are derived from direction first, then message type. For example, an outgoing
        // image gives 3, an incoming audio gives 4, and an incoming custom message whose
        // attachment is not type 3 gives 9.
        IMMessage message = messages.get(position);
        int viewType;

        // Only MsgDirectionEnum.Out goes right. Any other direction value falls into the left
        // branch.
        if (message.getDirect() == MsgDirectionEnum.Out) {
            if (message.getMsgType() == MsgTypeEnum.text) {
                viewType = 1; // 右侧文本
            } else if (message.getMsgType() == MsgTypeEnum.image) {
                viewType = 3; // 右侧图片
            } else if (message.getMsgType() == MsgTypeEnum.audio) {
                viewType = 5; // 右侧语音
            } else if (message.getMsgType() == MsgTypeEnum.custom) {
                // Attachments that are not BaseAttachment instances (e.g. FileMsgAttachment), like a
                // null attachment, fall back to the unsupported row.
                BaseAttachment baseAttachment = message.getAttachment() instanceof BaseAttachment ? (BaseAttachment) message.getAttachment() : null;
                // Among custom attachments, only type 3 has a dedicated view; any other type shows
                // the unsupported notice.
                if (baseAttachment != null && baseAttachment.getType() == 3) {
                    viewType = 7; // 右侧自定义图片
                } else {
                    viewType = 8; // 未知的右侧文本
                }
            } else {
                viewType = 8; // 未知的右侧文本
            }
        } else {
            if (message.getMsgType() == MsgTypeEnum.text) {
                viewType = 0; // 左侧文本
            } else if (message.getMsgType() == MsgTypeEnum.image) {
                viewType = 2; // 左侧图片
            } else if (message.getMsgType() == MsgTypeEnum.audio) {
                viewType = 4; // 左侧语音
            } else if (message.getMsgType() == MsgTypeEnum.custom) {
                BaseAttachment baseAttachment = message.getAttachment() instanceof BaseAttachment ? (BaseAttachment) message.getAttachment() : null;
                if (baseAttachment != null && baseAttachment.getType() == 3) {
                    viewType = 6; // 左侧自定义图片
                } else {
                    viewType = 9; // 未知的左侧文本
                }
            } else {
                viewType = 9; // 未知的左侧文本
            }
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest kind (9), because ListView keeps a recycle pool per
        // kind index.
        return 10;
    }

    /**
     * Holders wrap only the custom chat view; the row's child views are reached through that
     * view's getters.
     */
    private class TextLeftHolder {
        TextLeftP2PChatView view;
    }

    private class TextRightHolder {
        TextRightP2PChatView view;
    }

    private class ImageLeftHolder {
        ImageLeftP2PChatView view;
    }

    private class ImageRightHolder {
        ImageRightP2PChatView view;
    }

    private class CustomImageLeftHolder {
        CustomImageLeftP2PChatView view;
    }

    private class CustomImageRightHolder {
        CustomImageRightP2PChatView view;
    }

    private class AudioLeftHolder {
        AudioLeftP2PChatView view;
    }

    private class AudioRightHolder {
        AudioRightP2PChatView view;
    }

    private long getPreviousMessageTime(int position) {
        // Returns the time of the message just above this row, or 0 at position 0. For example,
        // position 3 returns messages.get(2).getTime().
        return position > 0 ? messages.get(position - 1).getTime() : 0;
    }

    public void setActionListener(MessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * After this, getCount reports 0 until setMessages is called again. It also calls the shared
     * ImageLoader's clear.
     */
    public void clear() {
        messages = null;
        ImageLoader.builder().clear();
    }

    public interface MessageActionListener {
        /**
         * Receives 1 for a left (incoming) avatar tap and 0 for a right (outgoing) one, as wired
         * in getView.
         */
        void onHeadClick(int leftOrRight);

        /**
         * Called with the adapter position of a tapped plain image, so the receiver can look it up
         * via getMessages or getItem.
         */
        void onContentClick(int position);
    }
}
