/*
 * Shows reward options in a RecyclerView. Each MediaBean supplies a network thumbnail, a price, a
 * name, an info line and a selected flag, read from its thumbnail, duration, mime type, file path
 * and isSelected accessors. The row whose name equals selectedKey shows a selected tag. Creation
 * and binding are routed through createHolder and bindHolder. A tap on a row passes its name and
 * the selected flag captured at bind time to the RewardClickListener.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.MediaBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.AppUtil;

import java.util.List;

public class PublishRewardAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<MediaBean> rewards;

    private RewardClickListener clickListener;

    /**
     * Name of the row to mark, compared with each bean's getMimeType value; null marks none.
     */
    private String selectedKey;

    public PublishRewardAdapter(Context context) {
        this.context = context;
    }

    public void setRewards(List<MediaBean> rewards) {
        this.rewards = rewards;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RewardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RewardViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_publish_reward, null);
        RewardViewHolder holder = new RewardViewHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(RewardViewHolder holder, int position) {
        // Null entries bind nothing.
        final MediaBean bean = rewards.get(position);
        if (bean != null){
            String url = bean.getThumbnail();
            if (AppUtil.allNotEmpty(new String[]{url})){
                ImageLoader.builder().loadResized(holder.image, url, 400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .apply();
            }
            
            double price = bean.getDuration();
            // Prices from 10000 up are shown in units of ten thousand with one decimal: 12345
            // becomes 12.345, rounds to 12, then 1.2, giving ￥1.2万. Below that the whole part is
            // shown, so 9999.5 gives ￥9999元.
            if (price >= 10000){
                float value = (float) price / 1000;
                value = Math.round(value);
                value = value / 10;
                holder.priceText.setText("￥" + String.valueOf(value) + "万");
            } else {
                holder.priceText.setText("￥" + String.valueOf((int) bean.getDuration()) + "元");
            }

            final String name = bean.getMimeType();
            // A null or empty name leaves the text view's content as it was.
            if (AppUtil.allNotEmpty(new String[]{name})){
                holder.nameText.setText(name);
            }

            // Visibility is set on both branches because holders are reused across rows.
            if (selectedKey != null && selectedKey.equals(name)){
                holder.selectedTag.setVisibility(View.VISIBLE);
            } else {
                holder.selectedTag.setVisibility(View.GONE);
            }

            String info = bean.getFilePath();
            if (AppUtil.allNotEmpty(new String[]{info})){
                holder.infoText.setText(info);
            }

            // Captured now, so the click reports the flag as it was at bind time even if the bean
            // changes later.
            final boolean selected = bean.isSelected();
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null){
                        clickListener.onClick(name, selected);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setRewards supplies a list.
        return rewards == null ? 0 : rewards.size();
    }

    public void setOnItemClickListener(RewardClickListener listener){
        this.clickListener = listener;
    }

    public interface RewardClickListener{
        public abstract void onClick(String mediaTag, boolean isSelected);
    }

    class RewardViewHolder extends RecyclerView.ViewHolder {
        private MImageView image;
        private TextView priceText;
        private TextView nameText;
        private TextView infoText;
        private TextView selectedTag;
        private RelativeLayout rootLayout;

        public RewardViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rlClick);
            image = (MImageView) view.findViewById(R.id.ivReward);
            priceText = (TextView) view.findViewById(R.id.tvMoney);
            nameText = (TextView) view.findViewById(R.id.tvRewardName);
            infoText = (TextView) view.findViewById(R.id.tvRewardInfo);
            selectedTag = (TextView) view.findViewById(R.id.tvSelected);
        }
    }
}
