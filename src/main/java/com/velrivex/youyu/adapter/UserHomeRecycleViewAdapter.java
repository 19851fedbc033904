/*
 * Feeds a RecyclerView on a user's home page: a header view at position 0, then one tile per post
 * image, with a footer slot after the last item. getItemViewType marks rows as header (0), footer
 * (2) or item (1). createHomeViewHolder wraps the header or footer view or inflates a tile, and
 * bindViewHolder fills the tiles. Because item rows start after the header, each tile reads items
 * at position - 1. Taps on a tile's image pass its post id to the listener set with
 * setOnItemClickListener.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.data.table.UserHomeImageBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

/**
 * 用户主页图片列表
 */
public class UserHomeRecycleViewAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<UserHomeImageBean> items;//数据list
    /**
     * Views supplied by the caller and returned as they are for header and footer rows; each one
     * that is not null adds one to the item count.
     */
    private View headerView, footerView;//头部//底部


    public UserHomeRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<UserHomeImageBean> items) {
        this.items = items;
    }

    public List<UserHomeImageBean> getItems() {
        return items;
    }

    public void setHeaderView(View v) {
        headerView = v;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHomeViewHolder(parent, viewType);
    }

    /**
     * When its view is null, case 0 falls through to case 2 and then to default, so a missing
     * header or footer gets an ordinary tile layout instead.
     */
    public HomeViewHolder createHomeViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                if (headerView != null) {//头部
                    return new HomeViewHolder(headerView);
                }
            case 2:
                if (footerView != null) {//底部
                    return new HomeViewHolder(footerView);
                }
            default:
                view = LayoutInflater.from(context).inflate(R.layout.user_home_item, null);
                return new HomeViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindViewHolder((HomeViewHolder) holder, position);
    }

    /**
     * Child views are looked up on each bind, since the holder keeps no references.
     */
    public void bindViewHolder(HomeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (isHeader(position) || isFooter(position)) {//是否是头部or底部
            return;
        }
        MImageView showImage = (MImageView) holder.itemView.findViewById(R.id.showSelectImage);
        ImageView ivType = (ImageView) holder.itemView.findViewById(R.id.videoTip);
        RelativeLayout imageTipLayout = (RelativeLayout) holder.itemView.findViewById(R.id.rlImageTip);
        TextView tvImageTip = (TextView) holder.itemView.findViewById(R.id.tvImageNum);
        TextView tvRecommend = (TextView) holder.itemView.findViewById(R.id.itemJxTip);

        // Position 0 is the header, so position 3 shows items.get(2).
        String showImageUrl = items.get(position - 1).getImageUrl();
        String type = items.get(position - 1).getRemark();
        int imageNum = items.get(position - 1).getImageNum();
        // Remark "2" marks a video, which shows the video tip and hides the image count. Otherwise
        // the count badge shows only for more than one image; e.g. 3 images read "3张".
        if ("2".equals(type)) {//视频
            ivType.setVisibility(View.VISIBLE);
            imageTipLayout.setVisibility(View.GONE);
        } else {
            if (imageNum > 1) {//大于多张
                String num = String.valueOf(imageNum + "张");
                tvImageTip.setText(num);
                imageTipLayout.setVisibility(View.VISIBLE);
            } else {
                imageTipLayout.setVisibility(View.GONE);
            }
            ivType.setVisibility(View.GONE);
        }
        // Sizes the tile image through the screen-ratio helper; the cast requires the context
        // passed to the constructor to be an Activity.
        ViewSizeUtil.setSizeByScreenRatio((Activity) context, showImage, 3);

        // The image loads only for a non-empty URL, with the show suffix added and a 400x400
        // resize.
        if (showImageUrl != null && showImageUrl.length() > 0) {
            ImageLoader.builder().loadResized(showImage, ImageUrlSuffix.
                    appendShowSuffix(showImageUrl, "2"), 400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
        }
        // The listener field is read at click time, so a listener registered after binding still
        // receives taps.
        showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position - 1).getNoveltyId());
                }
            }
        });

        //推荐显示
        if (items.get(position - 1).getStatus() == 1) {
            tvRecommend.setVisibility(View.VISIBLE);
        } else {
            tvRecommend.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return 0;
        } else if (isFooter(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the items plus one for each header or footer that is set; e.g. 5 items with
        // only a header gives 6.
        return items == null ? (getHeaderFooterCount()) : (items.size() + getHeaderFooterCount());
    }

    /**
     * 检查位置是否是头部
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * 检查位置是否是底部
     */
    public boolean isFooter(int position) {
        // The footer sits right after the last item: with 5 items it is at position 6.
        return position == items.size() + 1;
    }

    private int getHeaderFooterCount() {
        int count = 0;
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }
        return count;
    }

    class HomeViewHolder extends RecyclerView.ViewHolder {
        HomeViewHolder(View view) {
            super(view);
        }
    }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the post id of the tapped tile.
     */
    public interface ItemClickListener {
        //图片点击事件
        void onItemClick(String novletyId);
    }

}
