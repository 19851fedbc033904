/*
 * Lists recommended users, followed by a footer row that opens the find-new-friend screen.
 * getItemCount adds one row for the footer in every case, and isFooterPosition marks the row at
 * index list size, so a null or empty list shows only the footer at position 0. Each user row
 * shows the avatar, a line of text chosen by user type, the nickname and a follow button whose
 * look depends on the relation value. Follow taps and avatar-area taps go to the
 * OnItemClickListener with the user id, and follow taps also carry the relation seen at bind time.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.FindNewFriendBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

/**
 * 该类负责推荐新朋友列表的适配器，即绘制列表数据
 */
public class RecommendFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CONTENT = 1; //内容布局类型
    private static final int VIEW_TYPE_FOOTER = 2;  //底部布局类型

    /**
     * Null is allowed; getItemCount and isFooterPosition treat it as an empty list.
     */
    private List<FindNewFriendBean> recommends; //返回的列表数据
    private Context context;    //上下文参数
    private OnItemClickListener listener;  //监听


    public RecommendFriendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list reference, not a copy, so changes made through it affect what
     * is bound next.
     */
    public List<FindNewFriendBean> getRecommends() {
        return recommends;
    }

    /**
     * 设置数据
     *
     * @param recommends 返回的列表数据
     */
    public void setRecommends(List<FindNewFriendBean> recommends) {
        this.recommends = recommends;
    }

    /**
     * 根据viewType绘制不同的布局文件
     * @param parent  VIEW
     * @param viewType type
     * @return viewHolder
     */
    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_FOOTER:
                // Each footer holder inflates its own layout; any view type other than the footer
                // gets the user row layout.
                holder = new FooterHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_friend_footer, null));
                break;
            default:
                //列表动态内容
                View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_friend, null);
                holder = new ItemHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer check uses the same rule as getItemViewType, and the instanceof checks skip a
        // holder of the other kind.
        if(isFooterPosition(position)){
            if (holder instanceof FooterHolder) {
                ((FooterHolder) holder).moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The footer needs no data and always opens the same route.
                        ARouter.getInstance().build("/main/FindNewFriendActivity").navigation();
                    }
                });
            }
        }else{
            if (holder instanceof ItemHolder) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                // Content positions map straight to list indexes because there is no header row; a
                // null entry is skipped without binding.
                final FindNewFriendBean bean = recommends.get(position);
                if (bean != null) {
                    String userImg = bean.getImgName();
                    // The avatar is loaded from the network as a circle, with the avatar suffix
                    // appended to the image name.
                    ImageLoader.builder().load(itemHolder.userHead.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(userImg, "1"))
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                            .asCircle()
                            .apply();

                    // Any userType other than 0 shows the badge at 16 dp and the classify name, or
                    // empty text when that name is empty. Type 0 hides the badge and shows the
                    // signature, or a default message when there is none.
                    if (bean.getUserType() != 0) {
                        itemHolder.userHead.setTipSize(DisplayUtil.dpToPx(context, 16));
                        itemHolder.userHead.setTipVisible(true);

                        String className = bean.getClassifyName();
                        if (AppUtil.allNotEmpty(className)) {
                            itemHolder.classifyText.setText(className);
                        } else {
                            itemHolder.classifyText.setText("");
                        }
                    } else {
                        //为个人标记个性签名
                        itemHolder.userHead.setTipVisible(false);
                        String signature = bean.getSignature();
                        if (AppUtil.allNotEmpty(signature)) {
                            itemHolder.classifyText.setText(signature);
                        } else {
                            itemHolder.classifyText.setText("该用户什么都没有留下");
                        }
                    }

                    String nickName = bean.getNickName();
                    // A null nickname leaves the name text unchanged.
                    if (nickName != null) {
                        itemHolder.nameText.setText(nickName);
                    }
                    String userId = bean.getUserId();

                    //关注按钮  relation为空表示未关注
                    final String relation = bean.getRelation();
                    // null, "", "0" (no relation) and "2" (follows me) are not followed. Any other
                    // value shows as followed.
                    if (TextUtils.isEmpty(relation) || "0".equals(relation) || "2".equals(relation)) {
                        // For example, relation "2" still shows the follow button, while a value
                        // such as "1" falls to the else branch and shows the followed state.
                        itemHolder.attentionButton.setBackground(context.getResources().getDrawable(R.drawable.shape_red_bg_radius4));
                        itemHolder.attentionButton.setText("关注");
                    } else {
                        itemHolder.attentionButton.setBackground(context.getResources().getDrawable(R.drawable.gray_shape_attention));
                        itemHolder.attentionButton.setText("已关注");
                    }

                    // The id and relation are captured at bind time, so after a follow or unfollow
                    // the bean must be updated and the row rebound for the button and the next
                    // click to match.
                    final String finalUserId = userId;
                    itemHolder.attentionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAttentionClick(finalUserId, relation);
                            }
                        }
                    });

                    // The separate click area, not the avatar view itself, triggers onAvatarClick.
                    itemHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAvatarClick(finalUserId);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (recommends == null) {
            // The footer is counted even with no data, so the list never has zero rows.
            return 1;
        } else {
            return recommends.size() + 1;
        }
    }

    /**
     * 是否是底部位置
     *
     * @param position 底部位置
     * @return boolean
     */
    private boolean isFooterPosition(int position) {
        // Example: with 5 users, positions 0 to 4 are users and 5 is the footer; with null or
        // empty data, position 0 is the footer.
        return (recommends == null ? 0 : recommends.size()) == position;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? VIEW_TYPE_FOOTER : VIEW_TYPE_CONTENT;
    }

    /**
     * The holders only keep view references; onBindViewHolder reads their private fields directly,
     * which the enclosing class is allowed to do.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        private TextView moreText;

        FooterHolder(View view) {
            super(view);
            moreText = (TextView) view.findViewById(R.id.tvMore);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private CertifiedHead userHead;
        private TextView nameText;
        private TextView classifyText;
        private Button attentionButton;
        private View clickArea;

        ItemHolder(View view) {
            super(view);
            userHead = (CertifiedHead) view.findViewById(R.id.chUserHead);
            nameText = (TextView) view.findViewById(R.id.tvUserName);
            classifyText = (TextView) view.findViewById(R.id.tvClassifyName);
            attentionButton = (Button) view.findViewById(R.id.btnAttention);
            clickArea = view.findViewById(R.id.vClick);
        }
    }

    /**
     * 点击事件
     *
     * @param listener 监听
     */
    public void setOnClickListener(OnItemClickListener listener) {
        // The stored listener is read on each click, so null makes follow and avatar taps do
        // nothing.
        this.listener = listener;
    }

    /**
     * 监听
     */
    public interface OnItemClickListener {
        /**
         * 头像点击事件
         *
         * @param userId 用户id
         */
        void onAvatarClick(String userId);

        /**
         * 关注点击事件
         *  @param userId   用户id
         * @param relation 状态
         */
        void onAttentionClick(String userId, String relation);
    }
}
