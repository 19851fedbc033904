/*
 * Feeds a RecyclerView laid out by StaggeredGridLayoutManager. An optional full-width header sits
 * at position 0, followed by topic entries. Each entry shows a cover sized to one of two columns,
 * an optional rank badge with money, the author's avatar and name, and a like state. The caller
 * supplies data through setItems and setHeaderView, and setDisplayType decides whether rank badges
 * can appear. getItemViewType, onCreateViewHolder and onBindViewHolder agree on row kinds through
 * isHeaderPosition and isFooterPosition, and entry indices are shifted by getHeaderCount. Taps on
 * the cover or the user area go to the listener with the entry's fresh id or user id.
 */
package com.velrivex.youyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.TopicDetailBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

public class TopicDetailRecycleAdapter extends RecyclerView.Adapter {
    /**
     * Bound at position 0 and stretched across all columns. When it is null, position 0 is still
     * typed 0 but gets an inflated item holder instead.
     */
    private View headerView;

    /**
     * No method in this class assigns it, so it stays null and the type-2 case in
     * onCreateViewHolder falls through to inflating a normal item view.
     */
    private View footerView;

    /**
     * May be null, in which case getItemCount returns only getHeaderCount.
     */
    private List<TopicDetailBean> items;

    private Context context;

    private OnTopicDetailClickListener listener;

    /**
     * Column width in pixels, computed once in the constructor. Cover heights are clamped between
     * half and twice this value.
     */
    private float itemWidth = 0;
    private float maxItemHeight = 0;
    private float minItemHeight = 0;

    /**
     * "1" lets ranked entries show their badge; any other value hides the badge for every entry.
     */
    private String displayType = "1";

    public TopicDetailRecycleAdapter(Context context) {
        this.context = context;

        int padding = 17;

        // Example: on a 1080 px screen where 34 dp is 102 px, this gives (1080 − 102) / 2 = 489 px
        // per column, so maxItemHeight is 978 and minItemHeight is 244.5.
        itemWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 2 * padding)) / 2;
        maxItemHeight = 2 * itemWidth;
        minItemHeight = itemWidth / 2;
    }

    public void setItems(List<TopicDetailBean> items) {
        // Only the reference is stored and no notify call is made, so the caller must notify the
        // adapter after changing the list.
        this.items = items;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder result = null;

        // The breaks sit inside the ifs. A type-0 row with no header falls into case 2, and with
        // no footer it reaches default, so it gets a normal inflated item view.
        switch (viewType) {
            case 0:
                if (headerView != null) {
                    result = new HeaderViewHolder(headerView);
                    break;
                }
            case 2:
                if (footerView != null) {
                    // The footer is wrapped in ItemViewHolder, so that holder's findViewById
                    // lookups run against the footer's own views.
                    result = new ItemViewHolder(footerView);
                    break;
                }
            default:
                // Inflating with a null parent means the XML root's layout attributes are not
                // applied, and RecyclerView gives the view default layout params.
                View view  = LayoutInflater.from(context).inflate(R.layout.topic_detail_item_view, null);
                result = new ItemViewHolder(view);
                break;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0, position items.size() + 1 is type 2, and every other position is
        // type 1.
        return isHeaderPosition(position) ? 0 : (isFooterPosition(position) ? 2 : 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer positions skip entry binding; of the two, only the header branch below
        // adjusts layout params.
        if (!(isHeaderPosition(position) || isFooterPosition(position))) {
            if (viewHolder instanceof ItemViewHolder) {
                final ItemViewHolder holder = (ItemViewHolder)viewHolder;
                // The index subtracts getHeaderCount, which adds one for headerView and one for
                // footerView when each is set.
                final TopicDetailBean detail = items.get(position - getHeaderCount());
                // The badge shows only for a positive rank while displayType is "1". Both else
                // branches hide it so a recycled holder does not keep an earlier badge.
                if (detail.getUserRand() > 0) {
                    if ("1".equals(displayType)) {
                        holder.rankLayout.setVisibility(View.VISIBLE);
                        holder.rankText.setText("NO." + detail.getUserRand());
                        holder.moneyText.setText("¥" + detail.getUserGetMoney());
                        // Adapter positions 1, 2 and 3, the first rows after the header, each get
                        // their own background; position 1 uses dark text, and every later
                        // position uses the fourth background with white text.
                        if (position == 1) {
                            holder.rankLayout.setBackgroundResource(R.mipmap.ban_dan_1_image);
                            holder.rankText.setTextColor(Color.parseColor("#343434"));
                            holder.moneyText.setTextColor(Color.parseColor("#343434"));
                        } else if (position == 2) {
                            holder.rankLayout.setBackgroundResource(R.mipmap.ban_dan_2_image);
                            holder.rankText.setTextColor(Color.WHITE);
                            holder.moneyText.setTextColor(Color.WHITE);
                        } else if (position == 3) {
                            holder.rankLayout.setBackgroundResource(R.mipmap.ban_dan_3_image);
                            holder.rankText.setTextColor(Color.WHITE);
                            holder.moneyText.setTextColor(Color.WHITE);
                        } else {
                            holder.rankLayout.setBackgroundResource(R.mipmap.ban_dan_4_image);
                            holder.rankText.setTextColor(Color.WHITE);
                            holder.moneyText.setTextColor(Color.WHITE);
                        }
                    } else {
                        holder.rankLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.rankLayout.setVisibility(View.GONE);
                }

                int width = detail.getWidth();
                int height = detail.getHeight();
                int widthParam;
                int heightParam;
                // A zero width means the image size is unknown, so the cover becomes a square one
                // column wide.
                if (width == 0) {
                    widthParam = (int)itemWidth;
                    heightParam = (int)itemWidth;
                } else {
                    widthParam = (int)itemWidth;
                    // Keeps the aspect ratio, because width / itemWidth is a float scale factor.
                    // Example: itemWidth 489 and a 978×2934 image give 2934 / 2.0 = 1467, which is
                    // then clamped down to 978.
                    heightParam = (int)(height / (width / this.itemWidth));
                }
                ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
                params.width = widthParam;
                // Example: a 1000×200 image gives 200 / (1000 / 489) ≈ 97, which is raised to the
                // minimum of 244.
                if (heightParam > this.maxItemHeight) {
                    heightParam = (int)maxItemHeight;
                } else if (heightParam < this.minItemHeight) {
                    heightParam = (int)minItemHeight;
                }

                params.height = heightParam;
                holder.coverImage.setLayoutParams(params);

                String showUrl = ImageUrlSuffix.appendShowSuffix(detail.getFreshImage(), "2");

                ImageLoader.builder()
                        .loadResized(holder.coverImage, showUrl, 300, 300)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP).useDefaultPlaceholders().apply();

                // Fresh type "2" shows the start icon over the cover; any other value hides it.
                if ("2".equals(detail.getFreshType())) {
                    holder.startIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.startIcon.setVisibility(View.GONE);
                }

                holder.publishText.setText(detail.getMessage());
                String headUrl = ImageUrlSuffix.appendAvatarShowSuffix(detail.getUserHeadUrl(), "0");
                ImageLoader.builder()
                        .loadResized(holder.headView.getUserHead(), headUrl, 200, 200)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .useDefaultPlaceholders().apply();

                // User type 0 hides the tip on the avatar; any other value shows it.
                if (detail.getUserType() == 0) {
                    holder.headView.setTipVisible(false);
                }  else {
                    holder.headView.setTipVisible(true);
                }

                holder.nameText.setText(detail.getUserName());
                // Praised value 1 shows the pressed heart; any other value shows the normal one.
                if (detail.getPraised() == 1) {
                    holder.loveIcon.setImageResource(R.mipmap.have_pressed);
                } else {
                    holder.loveIcon.setImageResource(R.mipmap.home_love_novelty_num);
                }

                holder.loveText.setText(detail.getLoveNum());

                // Listeners are replaced on each bind and capture the entry being bound, so a
                // recycled holder reports its current entry. The listener field is read at tap
                // time, so setListener may also be called after binding.
                holder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(detail.getFreshId());
                        }
                    }
                });

                holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUserClick(detail.getUserId());
                        }
                    }
                });
            }
        } else if (isHeaderPosition(position)) {
            if (viewHolder instanceof HeaderViewHolder) {
                // The caller supplies the header view with whatever params it has. Swapping them
                // for StaggeredGridLayoutManager params lets setFullSpan stretch it across all
                // columns.
                if (!(viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    viewHolder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }

                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)viewHolder.itemView.getLayoutParams();
                params.setFullSpan(true);
            }

        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{
        HeaderViewHolder(View itemView){
            super(itemView);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Position one past the last entry, counting the single header row before the entries.
        return position == (items.size() + 1);
    }

    /**
     * Counts the extra non-entry rows: one for the header and one for the footer when each is set.
     */
    private int getHeaderCount() {
        int result = 0;
        if (headerView != null) {
            result++;
        }

        if (footerView != null) {
            result++;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return items==null? getHeaderCount() : items.size() + getHeaderCount();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rankLayout;
        private TextView rankText;
        private TextView moneyText;
        private MImageView coverImage;
        private ImageView startIcon;
        private TextView publishText;
        private CertifiedHead headView;
        private TextView nameText;
        private ImageView loveIcon;
        private TextView loveText;
        private RelativeLayout userInfoLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rankLayout = (RelativeLayout)itemView.findViewById(R.id.userNumAndRank);
            rankText = (TextView)itemView.findViewById(R.id.topRandNum);
            moneyText = (TextView)itemView.findViewById(R.id.userMoneyNum);
            coverImage = (MImageView) itemView.findViewById(R.id.showFirstImageView);
            startIcon = (ImageView)itemView.findViewById(R.id.showImageStart);
            publishText = (TextView)itemView.findViewById(R.id.showPublishMessage);
            headView = (CertifiedHead)itemView.findViewById(R.id.showHead);
            nameText = (TextView)itemView.findViewById(R.id.showName);
            loveIcon = (ImageView)itemView.findViewById(R.id.showLoveImage);
            loveText = (TextView)itemView.findViewById(R.id.showLoveNum);
            userInfoLayout = (RelativeLayout)itemView.findViewById(R.id.showUserInfoRL);
        }
    }

    public interface OnTopicDetailClickListener {
        void onItemClick(String freshId);

        void onUserClick(String userId);
    }

    public void setListener(OnTopicDetailClickListener listener) {
        // The listener is read when a tap happens, not when a row is bound.
        this.listener = listener;
    }

    public void clear() {
        // Drops the list reference without notifying the adapter; getItemCount then falls back to
        // getHeaderCount.
        this.items = null;
        ImageLoader.builder().clear();
    }
}
