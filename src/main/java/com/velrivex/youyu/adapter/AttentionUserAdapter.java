/*
 * Backs a list of users where each row shows an avatar, a display name, a signature, a follow
 * button and a certification mark on the avatar. The caller hands in the list through setUsers,
 * and getView binds one row per entry using a view holder cached in each row's tag. The signed-in
 * user's id is read from preferences once in the constructor, and their own row hides the follow
 * button. Follow-button taps go to the listener set with setOnAttentionClickListener, together
 * with the tapped user and position. clear drops the list and clears the image loader's cache.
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
import com.velrivex.youyu.app.im.bean.PersonAttentionBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.view.AddAttentionView;

import java.util.List;

/**
 * 用户列表（头像、名称、签名、关注按钮）
 */
public class AttentionUserAdapter extends BaseAdapter {

    private Context context;
    private List<PersonAttentionBean> users;
    private AttentionClickListener attentionClickListener;
    /**
     * Signed-in user's id, compared with each row's user id to hide the follow button on their own
     * row; it is read only in the constructor and not refreshed afterwards.
     */
    private String currentUserId = "";

    public AttentionUserAdapter(Context context) {
        this.context = context;
        this.currentUserId = PreferenceUtils.getString3(context, "userId");
    }

    public List<PersonAttentionBean> getUsers() {
        return users;
    }

    /**
     * Only stores the reference; rows change after the caller asks the list view to refresh.
     */
    public void setUsers(List<PersonAttentionBean> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an entry if the list is reordered.
        return users == null ? 0 : position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View rootView, ViewGroup group) {
        AttentionViewHolder holder;
        // A new row inflates the layout and looks up its child views once; a recycled row gets its
        // holder back from the tag and skips the findViewById calls.
        if (rootView == null) {//保存上一次加载的缓存对象
            holder = new AttentionViewHolder();
            rootView = LayoutInflater.from(context).inflate(R.layout.att_face_view_item, null);
            holder.avatar = (CertifiedHead) rootView.findViewById(R.id.userHeadImageI);
            holder.nameText = (TextView) rootView.findViewById(R.id.userNameI);
            holder.contentText = (TextView) rootView.findViewById(R.id.userContent);
            holder.attentionView = (AddAttentionView) rootView.findViewById(R.id.imageTipI);
            rootView.setTag(holder);
        } else {
            holder = (AttentionViewHolder) rootView.getTag();
        }

        final PersonAttentionBean user = users.get(position);
        if (user != null) {
            // The avatar URL is built from the stored image name with the show suffix. If the
            // result is empty, the default shape is set explicitly, so a recycled row never keeps
            // the previous user's picture.
            String url = ImageUrlSuffix.appendAvatarShowSuffix(user.getImgName(), "0");
            if (AppUtil.allNotEmpty(url)) {
                ImageLoader.builder().loadResized(holder.avatar.getUserHead(), url, 400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .setPlaceholder(R.drawable.user_default_image_shape).apply();
            } else {
                holder.avatar.getUserHead().setImageResource(R.drawable.user_default_image_shape);
            }

            // The display name prefers the remark, then the nickname, then the raw user id; e.g.
            // no remark and nickname "Ann" shows "Ann".
            String remark = user.getRemark();
            if (AppUtil.allNotEmpty(remark)) {
                holder.nameText.setText(remark);
            } else {
                String nickname = user.getNickname();
                if (AppUtil.allNotEmpty(nickname)) {
                    holder.nameText.setText(nickname);
                } else {//默认id
                    holder.nameText.setText(user.getUserId());
                }
            }

            String content = user.getSignature();
            // An empty signature is set to an empty string rather than skipped, which clears text
            // left over from a recycled row.
            if (AppUtil.allNotEmpty(content)) {
                holder.contentText.setText(content);
            } else {
                holder.contentText.setText("");
            }
            //关注or取消关注
            String userId = user.getUserId();
            if (AppUtil.allNotEmpty(userId)) {
                // The own row uses INVISIBLE rather than GONE, so the button still takes its space
                // and the row layout keeps its shape.
                if (!userId.equals(currentUserId)) {
                    holder.attentionView.setVisibility(View.VISIBLE);
                    // Codes 0 to 3 are relations. The negative codes are view states: -2 shows a
                    // loading spinner, and -3 (a failed request) shows the icon again with the
                    // image it had before.
                    // Unknown codes fall back to the add image.
                    switch (user.getRelation()) {
                        case 0:
                            //无关系
                            holder.attentionView.showImage(R.mipmap.navelty_add_image);
                            break;
                        case 1:
                            //我已关注
                            holder.attentionView.showImage(R.mipmap.navelty_have_image);
                            break;
                        case 2:
                            //关注我的
                            holder.attentionView.showImage(R.mipmap.navelty_add_image);
                            break;
                        case 3:
                            //互相关注
                            holder.attentionView.showImage(R.mipmap.navelty_face_image);
                            break;
                        case -2:
                            //loading
                            holder.attentionView.showLoading();
                            break;
                        case -3:
                            holder.attentionView.showAddIcon();
                            break;
                        default:
                            holder.attentionView.showImage(R.mipmap.navelty_add_image);
                            break;
                    }

                    // A new listener is attached on every bind so it captures this row's user and
                    // position. The adapter's listener field is read at click time, so a listener
                    // registered after binding still receives taps.
                    holder.attentionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (attentionClickListener != null) {
                                attentionClickListener.onClick(user, position);
                            }
                        }
                    });
                } else {
                    holder.attentionView.setVisibility(View.INVISIBLE);
                }
            }

            //认证头像
            String userType = user.getType();
            // Only type "0" hides the certification mark; any other value, including null, shows
            // it at 16dp.
            if ("0".equals(userType)) {
                holder.avatar.setTipVisible(false);
            } else {
                holder.avatar.setTipSize(DisplayUtil.dpToPx(context, 16.0F));
                holder.avatar.setTipVisible(true);
            }
        }
        return rootView;
    }

    /**
     * May be called at any time, since the click handlers read this field only when tapped.
     */
    public void setOnAttentionClickListener(AttentionClickListener attentionClickListener) {
        this.attentionClickListener = attentionClickListener;
    }

    /**
     * Keeps one row's looked-up views so that recycled rows can be rebound without searching the
     * layout again.
     */
    private class AttentionViewHolder {
        CertifiedHead avatar;
        TextView nameText;
        TextView contentText;
        AddAttentionView attentionView;
    }

    /**
     * Receives the tapped user and its position in the list; a change to that user's relation
     * shows only when the row is bound again.
     */
    public interface AttentionClickListener {
        void onClick(PersonAttentionBean user, int currentPosition);
    }

    /**
     * Nulling the list makes getCount return 0; the caller still has to refresh the view for the
     * rows to disappear.
     */
    public void clear() {
        users = null;
        //清除缓存
        ImageLoader.builder().clear();
    }

}
