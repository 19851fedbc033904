/*
 * Binds a list of posts into equal-width cards whose image height follows the first image's aspect
 * ratio, for a two-column grid. The constructor derives one column width plus height bounds from
 * the screen, and onBindViewHolder applies them to every card before loading the image, text,
 * author and like state. Clicks on the image or message report the whole post, while the author
 * row reports only the user id through ItemClickListener. Items are held by reference: setItems
 * only swaps the list, and release drops it so getItemCount falls to 0.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

public class TagDetailRecycleViewAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflation and image loading, so it must outlive the adapter.
     */
    private Context context;
    private List<NoveltyTableBean> items;
    private ItemClickListener listener;
    /**
     * Shared by every card; computed once in the constructor and never recomputed on rotation.
     */
    private float itemWidth = 0;
    private int maxHeight = 0, minHeight = 0;

    public void setItems(List<NoveltyTableBean> items) {
        this.items = items;
    }

    public List<NoveltyTableBean> getItems() {
        return items;
    }

    /**
     * Two columns minus 17 dp of margin on each side: with a 1080 px screen and 102 px for 34 dp,
     * itemWidth is 489, maxHeight 978 and minHeight 244, so image height is held between half and
     * double the width.
     */
    @SuppressLint("UseSparseArrays")
    public TagDetailRecycleViewAdapter(Context context) {
        this.context = context;
        itemWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 17 * 2)) / 2 * 1f ;
        maxHeight = (int) (itemWidth * 2);
        minHeight = (int) (itemWidth / 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Inflated without a parent; each card is sized by its image rather than by a row
        // template.
        v = LayoutInflater.from(context).inflate(R.layout.tag_detial_item,null);
        TagViewHolder viewHolder = new TagViewHolder(v);
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TagViewHolder) {
            TagViewHolder myHolder = (TagViewHolder) holder;
            // Requires setItems to have been called; after release the count is 0, so no position
            // reaches this line.
            final NoveltyTableBean noveltyTableBean = items.get(position);
            MImageView showImageView = myHolder.itemView.findViewById(R.id.showFirstImageView);
            TextView showPublishMessage = myHolder.itemView.findViewById(R.id.showPublishMessage);
            CertifiedHead showUserHead = myHolder.itemView.findViewById(R.id.showHead);
            TextView showName = myHolder.itemView.findViewById(R.id.showName);
            ImageView showLovePic = myHolder.itemView.findViewById(R.id.showLoveImage);
            TextView showLoveNum = myHolder.itemView.findViewById(R.id.showLoveNum);
            ImageView showImageStartImage = myHolder.itemView.findViewById(R.id.showImageStart);
            RelativeLayout showUserMessageRl = myHolder.itemView.findViewById(R.id.showUserInfoRL);
            // Only the first entry of the image list is read, so every post needs at least one
            // image.
            String type = noveltyTableBean.getImageBeanList().get(0).getType();
            int imageWidth = noveltyTableBean.getImageBeanList().get(0).getImageWidth();
            int imageHeight = noveltyTableBean.getImageBeanList().get(0).getImageHeight();
            int width;
            int height;
            // A zero width makes a square card; otherwise height scales by width, e.g. 1000x1500
            // at itemWidth 489 gives 733, and 1000x3000 gives 1467, which the clamp below cuts to
            // 978.
            if (imageWidth == 0) {
                width= (int) itemWidth;
                height= (int) itemWidth;
            } else {
                width = (int) itemWidth;
                height = (int) (imageHeight /(imageWidth /itemWidth));
            }
            ViewGroup.LayoutParams para1 = showImageView.getLayoutParams();
            if(height > maxHeight){
                height = maxHeight;
            }else if(height < minHeight){
                height = minHeight;
            }
            para1.width = width;
            para1.height = height;
            showImageView.setLayoutParams(para1);
            // Type "0" loads from the network with the "2" show suffix at 400x400; any other type
            // loads the local path at 600x600.
            if ("0".equals(type)){
                String url = noveltyTableBean.getImageBeanList().get(0).getInternetImageUrl();
                ImageLoader.builder()
                        .loadResized(showImageView , ImageUrlSuffix.appendShowSuffix(url,"2") , 400 ,400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .useDefaultPlaceholders()
                        .apply();
            }else{
                String url = noveltyTableBean.getImageBeanList().get(0).getLocalImageUrl();
                ImageLoader.builder()
                        .loadResized(showImageView , url , 600 ,600)
                        .setSourceType(ImageLoader.SourceType.LocalUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .useDefaultPlaceholders()
                        .apply();
            }

            // Hidden when null or empty, which also decides below whether the message gets a click
            // listener.
            String publishMessage = noveltyTableBean.getPublishMessage();
            if (publishMessage != null && publishMessage.length() > 0) {
                showPublishMessage.setVisibility(View.VISIBLE);
                showPublishMessage.setText(publishMessage);
            } else {
                showPublishMessage.setVisibility(View.GONE);
            }




            //以下为头部数据填充
            ImageLoader.builder()
                    .loadResized(showUserHead.getUserHead() ,ImageUrlSuffix.appendAvatarShowSuffix(noveltyTableBean.getUserHeadUrl() ,"-1") ,400 ,400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .asCircle()
                    .setPlaceholder(R.drawable.user_default_image_shape)
                    .apply();
            String userType = noveltyTableBean.getUserType();
            // Both "0.0" and "0" count as the same type, so a value that passed through a
            // floating-point conversion is still matched.
            if ("0.0".equals(userType) || "0".equals(userType)) {
                showUserHead.setTipVisible(false);
            } else {
                showUserHead.setTipVisible(true);
            }
            // Name falls back from remark name to nickname to user id, skipping null or empty
            // values.
            if (noveltyTableBean.getUserRemarkName() != null && noveltyTableBean.getUserRemarkName().length() > 0) {
                showName.setText(noveltyTableBean.getUserRemarkName());
            } else if (noveltyTableBean.getUserNickName() != null && noveltyTableBean.getUserNickName().length() > 0) {
                showName.setText(noveltyTableBean.getUserNickName());
            } else {
                showName.setText(noveltyTableBean.getUserId());
            }
            // Only "0" shows the grey icon and text; every other value, including null, shows the
            // highlighted state.
            if ("0".equals(noveltyTableBean.getNoveltyFlag())){
                showLovePic.setImageResource(R.mipmap.home_love_novelty_num);
                showLoveNum.setTextColor(Color.parseColor("#c8c8c8"));
            }else{
                showLovePic.setImageResource(R.mipmap.have_pressed);
                showLoveNum.setTextColor(Color.parseColor("#ff3d55"));
            }
            // A missing or empty count shows "0" instead of blank text.
            String fabulousNum = noveltyTableBean.getFabulousNum();
            if (fabulousNum != null && fabulousNum.length() > 0) {
                showLoveNum.setText(fabulousNum);
            } else {
                showLoveNum.setText("0");
            }
            String contentType = noveltyTableBean.getContentType();
            // Only contentType "2" shows the start overlay; "1", null and all other values hide
            // it.
            if ("1".equals(contentType)){
                showImageStartImage.setVisibility(View.GONE);
            }else if ("2".equals(contentType)){
                showImageStartImage.setVisibility(View.VISIBLE);
            }else {
                showImageStartImage.setVisibility(View.GONE);
            }

            // The listener field is read at click time, so one set after binding still receives
            // clicks.
            showImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(noveltyTableBean);
                    }
                }
            });

            // Checked after the visibility update above, so only cards with a message get this
            // listener.
            if (showPublishMessage.getVisibility() == View.VISIBLE){
                showPublishMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onItemClick(noveltyTableBean);
                        }
                    }
                });
            }
            // Author clicks pass just the user id, not the post.
            showUserMessageRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onUserClick(noveltyTableBean.getUserId());
                    }
                }
            });
        }

    }


    @Override
    public int getItemViewType(int position) {
        // One constant type, so every holder is a TagViewHolder and the instanceof check always
        // passes.
        return 1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds no view references; onBindViewHolder looks up every child by id on each bind.
     */
    class TagViewHolder extends RecyclerView.ViewHolder {

        TagViewHolder(View itemView) {
            super(itemView);
        }
    }


    public void setOnItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Drops the list and clears the shared image loader; the caller must trigger a refresh, since
     * nothing here notifies the RecyclerView.
     */
    public void release() {
        this.items = null;
        ImageLoader.builder().clear();
    }

    public interface ItemClickListener{
        void onUserClick(String userId);

        void onItemClick(NoveltyTableBean messageInfo);
    }
}
