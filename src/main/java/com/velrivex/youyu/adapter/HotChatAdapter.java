/*
 * Shows hot chat topics as a list of cards, each with a cover image, the topic text and a
 * participant count. onCreateViewHolder and onBindViewHolder delegate to createItemHolder and
 * bindItemHolder, which inflate the single card layout and call ChatHolder.bind with the position.
 * Tapping a cover opens the topic screen through ARouter with the topic text as freshContent, or
 * shows a no-network toast when offline.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.HotChatBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.util.List;

/**
 * 该类负责将动态热聊绘制成为列表数据
 */
public class HotChatAdapter extends RecyclerView.Adapter {
    private Context context; //上下文参数
    /**
     * Held by reference and indexed directly in bind and in the click handler; null is counted as
     * an empty list.
     */
    private List<HotChatBean> items; //数据源

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders here are built by createItemHolder as ChatHolder, so the cast matches.
        bindItemHolder((ChatHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * 实例化
     *
     * @param context 上下文参数
     */
    public HotChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置数据源
     *
     * @param items 列表数据
     */
    public void setItems(List<HotChatBean> items) {
        this.items = items;
    }

    /**
     * 创建视图ViewHolder
     *
     * @return ChatHolder
     */
    public ChatHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hot_chat_item_view, null);
        return new ChatHolder(view);
    }

    /**
     * 设置ViewHolder
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    public void bindItemHolder(ChatHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * 获取数据源总数
     *
     * @return 数据源总数
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * ChatHolder 负责绑定一条HotChatBean的数据
     */
    class ChatHolder extends RecyclerView.ViewHolder {

        private MImageView image; //热聊巨图
        private TextView msgText;//热聊文字
        private TextView numText;//热聊人数

        public ChatHolder(View itemView) {
            super(itemView);
            image = (MImageView) itemView.findViewById(R.id.hotChatItemView);
            msgText = (TextView) itemView.findViewById(R.id.hotChatItemMsg);
            numText = (TextView) itemView.findViewById(R.id.hotChatItemNum);
            // Sets the cover to 160/360 of the screen width by 80/360 of it, a 2:1 box; on a
            // 1080-pixel screen that is 480 by 240. The context must be an Activity, or the casts
            // throw.
            ViewSizeUtil.setSize(image, ViewSizeUtil.getScreenWidth((Activity) context) * 160 / 360, ViewSizeUtil.getScreenWidth((Activity) context) * 80 / 360);
        }

        /**
         * 绑定数据
         *
         * @param position 位置
         */
        @SuppressLint("SetTextI18n")
        void bind(final int position) {
            HotChatBean hotChatBean = items.get(position);

            msgText.setText(hotChatBean.getContent());
            numText.setText(hotChatBean.getFreshCount() + "人参与");

            // The cover is requested at 400x400 with center crop after the show suffix is
            // appended, while the view itself keeps the size set in the constructor.
            String imageUrl=ImageUrlSuffix.appendShowSuffix(hotChatBean.getCoverImage(),"2");
            ImageLoader.builder()
                    .loadResized(image, imageUrl, 400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .apply();

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At tap time the topic text is read again from items, using the position
                    // captured at bind time. Without network nothing is opened and a toast is
                    // shown instead.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ARouter.getInstance()
                                .build("/main/TopicActivity")
                                .withString("freshContent",items.get(position).getContent())
                                .navigation();
                    } else {
                        ToastUtil.showNoNetwork(context);
                    }
                }
            });
        }
    }
}
