/*
 * Binds a list of recommended users into a RecyclerView, optionally preceded by one header view
 * that spans every column of a StaggeredGridLayoutManager. Callers set the header and the user
 * list, then notify the adapter; a user row's list index is its adapter position minus the header
 * count, which is 0 or 1. While binding, the adapter records the first bound row whose list type
 * is "1" and the first bound row whose list type is "3", and shows a section title only at those
 * positions until setUsers clears them. Taps on the user area, the follow button and up to three
 * post thumbnails are passed to the registered OnFriendActionListener.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.FindNewFriendBean;
import com.velrivex.youyu.bean.FindNewFriendFreshBean;
import com.velrivex.youyu.app.im.view.ViewLayoutUtil;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.view.AddAttentionView;

import java.util.List;

public class FindNewFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_HEADER = 0;  //说明是带有Header的
    private final int TYPE_ITEM = 1;  //说明是不带有header的
    /**
     * Used to inflate rows, and cast to Activity in onBindViewHolder to size the thumbnails, so it
     * must be an Activity.
     */
    private Context context;
    /**
     * Held by reference and only assigned in setUsers, so changes made to this list through
     * getUsers appear on the next bind once the adapter is notified.
     */
    private List<FindNewFriendBean> users;
    /**
     * When non-null it takes position 0 and moves every user row down by one.
     */
    private View headerView;
    private int interestTitlePosition; //可感兴趣的人标题位置
    private int superUserTitlePosition; //超级用户标题位置
    /**
     * Cleared after the first matching row is bound and set back to true by setUsers, so each title
     * position stays fixed once recorded until a new list is set.
     */
    private boolean showInterestTitle = true;
    private boolean showSuperUserTitle = true;

    /**
     * Optional: every click handler checks it for null, so taps are ignored while it is unset.
     */
    private OnFriendActionListener listener;

    public FindNewFriendAdapter(Context context) {
        this.context = context;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Returns the same list the adapter binds from, not a copy.
     */
    public List<FindNewFriendBean> getUsers() {
        return users;
    }

    /**
     * Stores the reference and clears recorded title positions. The caller must notify the adapter
     * after changing the list.
     */
    public void setUsers(List<FindNewFriendBean> users) {
        this.users = users;
        // -1 matches no adapter position, so no title shows until a later bind records a matching
        // row.
        interestTitlePosition = -1;
        superUserTitlePosition = -1;
        showInterestTitle = true;
        showSuperUserTitle = true;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which reports TYPE_HEADER for position 0 whether or
        // not a header is set. With no header view the header case falls through and inflates an
        // ordinary row, so position 0 becomes a user row.
        switch (viewType) {
            case TYPE_HEADER: {
                if (headerView != null) return new HeaderViewHolder(headerView);
            }
            case TYPE_ITEM:
            default: {
                return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.find_new_friend_item, null));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Position 0 is the header slot only when a header view is set. Only a HeaderViewHolder
        // is bound here.
        if (position < getHeaderCount()) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header view may carry layout params of another type; they are replaced with
                // staggered-grid params because setFullSpan exists only on that type and the cast
                // below needs it.
                if (!(headerViewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    headerViewHolder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                ((StaggeredGridLayoutManager.LayoutParams)headerViewHolder.
                        itemView.getLayoutParams()).setFullSpan(true);  //说明该视图占据一行的宽度
            }
        } else {
            if (holder instanceof FriendViewHolder) {
                FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
                // Example: with a header, adapter position 1 reads users.get(0); without one,
                // position 0 does.
                final FindNewFriendBean bean = users.get(position - getHeaderCount());
                String signTypeStr = bean.getListType();
                // Because of the else-if, one bind records at most one title position. Example
                // with a header and list types "3", "1": binding position 1 records
                // superUserTitlePosition = 1, and binding position 2 records interestTitlePosition
                // = 2. The recorded row is the first matching row to be bound, and it stays fixed
                // until setUsers.
                if (showInterestTitle && "1".equals(signTypeStr)) {
                    interestTitlePosition = position;
                    showInterestTitle = false;
                } else if (showSuperUserTitle && "3".equals(signTypeStr)) {
                    superUserTitlePosition = position;
                    showSuperUserTitle = false;
                }

                // Visibility is set in every case, hidden as well as shown, because holders are
                // recycled and would otherwise keep the title of an earlier row.
                if (position == interestTitlePosition) {
                    friendViewHolder.titleText.setVisibility(View.VISIBLE);
                    friendViewHolder.titleLayout.setVisibility(View.VISIBLE);
                    friendViewHolder.titleText.setText("可能感兴趣的人");
                } else if (position == superUserTitlePosition) {
                    friendViewHolder.titleText.setVisibility(View.VISIBLE);
                    friendViewHolder.titleLayout.setVisibility(View.VISIBLE);
                    friendViewHolder.titleText.setText(R.string.day_super_user);
                } else {
                    friendViewHolder.titleText.setVisibility(View.GONE);
                    friendViewHolder.titleLayout.setVisibility(View.GONE);
                }
                String avatarUrl = ImageUrlSuffix.appendAvatarShowSuffix(bean.getImgName(), "1");
                // The tip size is converted from 16 dp to pixels for the current screen density.
                friendViewHolder.headImage.setTipSize(DisplayUtil.dpToPx(context, 16.0F));
                int userType = bean.getUserType();
                // User types 1, 2 and 3 show the tip on the avatar, and any other value hides it;
                // it is set on every bind so recycled holders are reset.
                if (userType == 1 || userType == 2 || userType == 3) {
                    friendViewHolder.headImage.setTipVisible(true);
                } else {
                    friendViewHolder.headImage.setTipVisible(false);
                }
                // The avatar loads at 60 by 60, center-cropped and drawn as a circle, with the
                // default user shape shown until the image arrives.
                ImageLoader.builder()
                        .loadResized(friendViewHolder.headImage.getUserHead(), avatarUrl, 60, 60)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .setPlaceholder(R.drawable.user_default_image_shape)
                        .apply();

                friendViewHolder.nickNameText.setText(bean.getNickName());
                friendViewHolder.timeText.setText(bean.getSignature());

                // Relations "0" and "2", and any unlisted value including null, show the add
                // image. "1" and "3" each show their own image, "-2" shows a loading state and
                // "-3" shows the add icon.
                if ("0".equals(bean.getRelation())) {
                    friendViewHolder.addAttentionView.showImage(R.mipmap.navelty_add_image);
                } else if ("1".equals(bean.getRelation())) {
                    friendViewHolder.addAttentionView.showImage(R.mipmap.navelty_have_image);
                } else if ("2".equals(bean.getRelation())) {
                    friendViewHolder.addAttentionView.showImage(R.mipmap.navelty_add_image);
                } else if ("3".equals(bean.getRelation())) {
                    friendViewHolder.addAttentionView.showImage(R.mipmap.navelty_face_image);
                } else if ("-2".equals(bean.getRelation())) {
                    friendViewHolder.addAttentionView.showLoading();
                } else if ("-3".equals(bean.getRelation())) {
                    friendViewHolder.addAttentionView.showAddIcon();
                } else {
                    friendViewHolder.addAttentionView.showImage(R.mipmap.navelty_add_image);
                }

                // List type "1" names another user who also follows this one; every other type
                // shows the total like count.
                if ("1".equals(bean.getListType())) {
                    friendViewHolder.loveTipText.setText(bean.getRecommendNickname() + "也关注了ta");
                } else {
                    friendViewHolder.loveTipText.setText("超赞时刻被赞" + bean.getTotalLikeNum() + "次");
                }

                // Read once to lay out the thumbnails below; the click handlers call getFreshList
                // again on each tap.
                final List<FindNewFriendFreshBean> list = bean.getFreshList();

                // The cast throws unless context is an Activity. Each of the three thumbnails is
                // sized square through ViewLayoutUtil.
                ViewLayoutUtil.setSquareSize((Activity) context, friendViewHolder.image1, 3);
                ViewLayoutUtil.setSquareSize((Activity) context, friendViewHolder.image2, 3);
                ViewLayoutUtil.setSquareSize((Activity) context, friendViewHolder.image3, 3);

                // Listeners are set again on every bind so a recycled holder reports the final
                // bean of the row it now shows, not the one it showed before.
                friendViewHolder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onUserClick(bean.getUserId());
                        }
                    }
                });

                friendViewHolder.addAttentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onFollowClick(bean);
                        }
                    }
                });

                // Each thumbnail reports the post at its own index and returns early when the list
                // is too short; for example image3 needs at least three entries.
                friendViewHolder.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bean.getFreshList() == null || bean.getFreshList().size() <= 0) {
                            return;
                        }
                        if (listener != null)
                            listener.onImageClick(((FindNewFriendFreshBean) bean.getFreshList().get(0)).getFreshId());
                    }
                });

                friendViewHolder.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bean.getFreshList() == null || bean.getFreshList().size() <= 1) {
                            return;
                        }
                        if (listener != null)
                            listener.onImageClick(((FindNewFriendFreshBean) bean.getFreshList().get(1)).getFreshId());
                    }
                });

                friendViewHolder.image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bean.getFreshList() == null || bean.getFreshList().size() <= 2) {
                            return;
                        }
                        if (listener != null)
                            listener.onImageClick(((FindNewFriendFreshBean) bean.getFreshList().get(2)).getFreshId());
                    }
                });


                // Tags are hidden first so a recycled holder never keeps a tag from its previous
                // row; each branch below shows only the tags it needs.
                friendViewHolder.tagImage1.setVisibility(View.GONE);
                friendViewHolder.tagImage2.setVisibility(View.GONE);
                friendViewHolder.tagImage3.setVisibility(View.GONE);

                if (list != null && list.size() > 0) {
                    ErrorLog.logError("testname=" + bean.getNickName());
                    ErrorLog.logError("testsize=" + list.size());
                    int size = list.size();
                    // With one or two posts the unused slots are INVISIBLE, which keeps their
                    // space, so the filled thumbnails keep the same size and place as in a full
                    // row.
                    if (size == 1) {
                        friendViewHolder.image1.setVisibility(View.VISIBLE);
                        friendViewHolder.image2.setVisibility(View.INVISIBLE);
                        friendViewHolder.image3.setVisibility(View.INVISIBLE);

                        // Thumbnails load at 300 by 300 and are center-cropped; a post with fresh
                        // type "2" shows the tag icon of its slot.
                        String url = ImageUrlSuffix.appendShowSuffix(list.get(0).getFreshImgName(), "2");
                        ImageLoader.builder()
                                .loadResized(friendViewHolder.image1, url, 300, 300)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP).useDefaultPlaceholders()
                                .apply();

                        if ("2".equals(list.get(0).getFreshType())) {
                            friendViewHolder.tagImage1.setVisibility(View.VISIBLE);
                        } else {
                            friendViewHolder.tagImage1.setVisibility(View.GONE);
                        }

                    } else if (size == 2) {
                        friendViewHolder.image1.setVisibility(View.VISIBLE);
                        friendViewHolder.image2.setVisibility(View.VISIBLE);
                        friendViewHolder.image3.setVisibility(View.INVISIBLE);

                        String url = ImageUrlSuffix.appendShowSuffix(list.get(0).getFreshImgName(), "2");
                        ImageLoader.builder()
                                .loadResized(friendViewHolder.image1, url, 300, 300)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP).useDefaultPlaceholders()
                                .apply();

                        url = ImageUrlSuffix.appendShowSuffix(list.get(1).getFreshImgName(), "2");
                        ImageLoader.builder()
                                .loadResized(friendViewHolder.image2, url, 300, 300)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP).useDefaultPlaceholders()
                                .apply();

                        if ("2".equals(list.get(0).getFreshType())) {
                            friendViewHolder.tagImage1.setVisibility(View.VISIBLE);
                        } else {
                            friendViewHolder.tagImage1.setVisibility(View.GONE);
                        }
                        if ("2".equals(list.get(1).getFreshType())) {
                            friendViewHolder.tagImage2.setVisibility(View.VISIBLE);
                        } else {
                            friendViewHolder.tagImage2.setVisibility(View.GONE);
                        }

                    } else {
                        // Three or more posts fill all three slots; entries after index 2 are not
                        // shown.
                        friendViewHolder.image1.setVisibility(View.VISIBLE);
                        friendViewHolder.image2.setVisibility(View.VISIBLE);
                        friendViewHolder.image3.setVisibility(View.VISIBLE);

                        String url = ImageUrlSuffix.appendShowSuffix(list.get(0).getFreshImgName(), "2");
                        ImageLoader.builder()
                                .loadResized(friendViewHolder.image1, url, 300, 300)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP).useDefaultPlaceholders()
                                .apply();

                        url = ImageUrlSuffix.appendShowSuffix(list.get(1).getFreshImgName(), "2");
                        ImageLoader.builder()
                                .loadResized(friendViewHolder.image2, url, 300, 300)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP).useDefaultPlaceholders()
                                .apply();

                        url = ImageUrlSuffix.appendShowSuffix(list.get(2).getFreshImgName(), "2");
                        ImageLoader.builder()
                                .loadResized(friendViewHolder.image3, url, 300, 300)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP).useDefaultPlaceholders()
                                .apply();

                        if ("2".equals(list.get(0).getFreshType())) {
                            friendViewHolder.tagImage1.setVisibility(View.VISIBLE);
                        } else {
                            friendViewHolder.tagImage1.setVisibility(View.GONE);
                        }
                        if ("2".equals(list.get(1).getFreshType())) {
                            friendViewHolder.tagImage2.setVisibility(View.VISIBLE);
                        } else {
                            friendViewHolder.tagImage2.setVisibility(View.GONE);
                        }
                        if ("2".equals(list.get(2).getFreshType())) {
                            friendViewHolder.tagImage3.setVisibility(View.VISIBLE);
                        } else {
                            friendViewHolder.tagImage3.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // A null or empty list makes all three thumbnails GONE, which removes the
                    // space of the image row.
                    friendViewHolder.image1.setVisibility(View.GONE);
                    friendViewHolder.image2.setVisibility(View.GONE);
                    friendViewHolder.image3.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list still counts the header, so a header alone gives one item.
        return users == null ? getHeaderCount() : users.size() + getHeaderCount();
    }

    private int getHeaderCount() {
        // This 0 or 1 sets both the item count and the offset from adapter position to list index.
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position is checked, not whether a header exists; onCreateViewHolder and
        // onBindViewHolder treat position 0 as a user row when there is no header.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Each header holder that is created wraps the same headerView instance.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds each row view once when the holder is created, so binding reads fields instead of
     * searching the view tree.
     */
    private class FriendViewHolder extends RecyclerView.ViewHolder {

        View titleLayout;
        TextView titleText; //标题
        CertifiedHead headImage; //头像
        TextView nickNameText;
        TextView timeText;
        AddAttentionView addAttentionView;
        TextView loveTipText;
        MImageView image1;
        MImageView image2;
        MImageView image3;
        ImageView tagImage1;
        ImageView tagImage2;
        ImageView tagImage3;
        RelativeLayout userInfoLayout;


        FriendViewHolder(View view) {
            super(view);
            titleLayout = view.findViewById(R.id.viewTitle);
            titleText = (TextView) view.findViewById(R.id.title);
            headImage = (CertifiedHead) view.findViewById(R.id.showHeadImage);
            nickNameText = (TextView) view.findViewById(R.id.showNickName);
            timeText = (TextView) view.findViewById(R.id.showTime);
            addAttentionView = (AddAttentionView) view.findViewById(R.id.addActionImageView);
            loveTipText = (TextView) view.findViewById(R.id.loveTipNum);
            image1 = (MImageView) view.findViewById(R.id.imageView1);
            image2 = (MImageView) view.findViewById(R.id.imageView2);
            image3 = (MImageView) view.findViewById(R.id.imageView3);
            tagImage1 = (ImageView) view.findViewById(R.id.ivImage1);
            tagImage2 = (ImageView) view.findViewById(R.id.ivImage2);
            tagImage3 = (ImageView) view.findViewById(R.id.ivImage3);
            userInfoLayout = (RelativeLayout) view.findViewById(R.id.userInfoRL);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops clicks from being passed on.
     */
    public void setOnFriendActionListener(OnFriendActionListener listener) {
        this.listener = listener;
    }

    /**
     * onFollowClick receives the bound bean itself, while the other two receive only an id string
     * read from the bean or from one of its posts.
     */
    public interface OnFriendActionListener {
        void onFollowClick(FindNewFriendBean bean); //关注
        void onUserClick(String userId);
        void onImageClick(String freshId);
    }
}
