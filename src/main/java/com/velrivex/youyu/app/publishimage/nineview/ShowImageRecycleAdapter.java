/*
 * Binds a grid of image thumbnails, where each item is either a NoveltyImageBean or a
 * SelectImageBean, into one shared item layout. For each position the holder loads the image
 * through ImageLoader. It then shows or hides a translucent dark overlay according to the matching
 * entry in checkedFlags, and forwards clicks on the frame to the OnItemClickListener with the
 * bound position. Items and checkedFlags are read with the same position, so checkedFlags needs at
 * least as many entries as items.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

public class ShowImageRecycleAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Receives the adapter position of the clicked thumbnail.
     */
    interface OnItemClickListener{
        void onClick(int index);
    }

    private OnItemClickListener listener;

    /**
     * Per-position flag read during binding: 0 shows the dark overlay and any other value hides
     * it.
     */
    private int[] checkedFlags;

    /**
     * Holds NoveltyImageBean and SelectImageBean objects; an element of any other type is counted
     * but leaves its holder as it was.
     */
    private List<Object> items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }



    /**
     * Holds the clickable frame, the thumbnail view and the overlay view, found by id in the
     * inflated item layout.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout frameLayout;

        MImageView smallImage;

        TextView backgroundView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.imageFrameLayout);
            smallImage = itemView.findViewById(R.id.smallImage);
            backgroundView = itemView.findViewById(R.id.showBackGround);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because onCreateViewHolder only produces ImageViewHolder instances.
        bindViewHolder((ImageViewHolder) holder, position);

    }

    public void bindViewHolder(ImageViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Object obj = items.get(position);
        if(obj instanceof NoveltyImageBean){
            NoveltyImageBean bean = (NoveltyImageBean) obj;
            // Type "0" marks a network image, whose URL gets the show suffix and is loaded at
            // 200x200; any other type is read as a local path and loaded at 100x100.
            if("0".equals(bean.getType())){
                //网络图片
                String url = ImageUrlSuffix.appendShowSuffix(bean.getInternetImageUrl(),"0");
                ImageLoader.builder().loadResized(holder.smallImage,url,200,200).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
            }else{
                String imageUrl = bean.getLocalImageUrl();
                ImageLoader.builder().loadResized(holder.smallImage,imageUrl,100,100).setSourceType(ImageLoader.SourceType.LocalUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
            }
//如果被选中，就添加背景，否则，删除背景

            if(checkedFlags[position]==0){
                // Flag 0 draws black at alpha 150 of 255 over the thumbnail; the else branch hides
                // the overlay explicitly so a recycled holder does not keep it.
                holder.backgroundView.setVisibility(View.VISIBLE);
                holder.backgroundView.setBackgroundColor(Color.argb(150,0,0,0));
            }else{
                holder.backgroundView.setVisibility(View.GONE);
            }


            // The listener is looked up when the click happens, so one set after binding still
            // receives it; the index is the position captured at bind time.
            holder.frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onClick(position);
                    }
                }
            });

        }else if(obj instanceof SelectImageBean){
            SelectImageBean selectImageBean1 = (SelectImageBean) obj;
            String imageUrl = "" ;
            // Type 0 shows the untouched image URL and any other type the processed one; a null or
            // empty result skips loading and leaves whatever the view already showed.
            if(selectImageBean1.getType()==0){//说明是原本的图片
                imageUrl = selectImageBean1.getImageUrl();
            }else{
                imageUrl = selectImageBean1.getProcessImageUrl();
            }
            if(imageUrl!=null && imageUrl.length()>0){
                ImageLoader.builder().loadResized(holder.smallImage,imageUrl,100,100).setSourceType(ImageLoader.SourceType.LocalUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
            }

            //            如果被选中，就添加背景，否则，删除背景

            if(checkedFlags[position]==0){
                holder.backgroundView.setVisibility(View.VISIBLE);
                holder.backgroundView.setBackgroundColor(Color.argb(150,0,0,0));
            }else{
                holder.backgroundView.setVisibility(View.GONE);
            }

            holder.frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onClick(position);
                    }
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so every row inflates the same layout with the adapter's context.
        View view = LayoutInflater.from(context).inflate(R.layout.show_image_recycle_item,null);
        return new ImageViewHolder(view);
    }

}
