/*
 * Shows stickers from network URLs in a RecyclerView, with a name under each and a tip icon. A
 * bean with a non-empty sticker URL gets a visible cell whose label is the type name for sticker
 * type 1 and the sticker name otherwise. A bean with no URL keeps its space, but all three of its
 * views are invisible. Tapping the image reports the position to the StickerClickListener. The
 * constructor casts the context to Activity, so it must be given one.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.lib.data.table.StickerSaveBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {

    private List<StickerSaveBean> stickers;
    private Context context;
    private StickerAdapter.StickerClickListener clickListener;//全局监听事件
    private Activity activity;

    public List<StickerSaveBean> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerSaveBean> stickers) {
        this.stickers =stickers;
    }

    public StickerAdapter(Context context) {
        this.context=context;
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity)context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindHolder((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.show_sticker_view_item, null);
        StickerViewHolder holder=new StickerViewHolder(view);
        return holder;
    }

    public void bindHolder(final StickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final StickerSaveBean bean =stickers.get(position);
        if(bean.getStickerUrl()!=null&&bean.getStickerUrl().length()>0){
            holder.image.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.tipIcon.setVisibility(View.VISIBLE);


            // The placeholder drawable shows until the network image arrives, and center crop
            // fills the cell.
            ImageLoader.builder().load(holder.image, bean.getStickerUrl())
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .setPlaceholder(R.drawable.shape_drawable)
                    .apply();

            // Only cells with a URL get a click listener in this bind; the position is captured
            // here and the listener is read at click time.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (clickListener != null) {
                        clickListener.onStickerClick(position);
                    }
                }

            });

            // Type 1 shows the bean's getStickerTypeName value; any other type shows its
            // getStickerName value.
            if (bean.getStickerType() == 1) {
                holder.nameText.setText(bean.getStickerTypeName());

            } else {
                holder.nameText.setText(bean.getStickerName());
            }
        }else{
            // INVISIBLE rather than GONE keeps the cell's size, so neighbouring cells do not
            // shift.
            holder.image.setVisibility(View.INVISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.tipIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        MImageView image;
        TextView nameText;
        ImageView tipIcon;


        public StickerViewHolder(View view) {
            super(view);
            image = (MImageView) view.findViewById(R.id.showStickerImageView);
            nameText = (TextView) view.findViewById(R.id.showFilterNameTV);
            tipIcon = (ImageView) view.findViewById(R.id.stickTipImage);
        }
    }

    public void setClickListener(StickerAdapter.StickerClickListener clickListener){//初始化全局监听事件
        this.clickListener=clickListener;
    }

    public interface StickerClickListener{
        public abstract void onStickerClick(int position);
    }

    public void clearStickers(){
        // Drops the list so getItemCount returns 0 until setStickers is called again, then calls
        // the shared loader's clear.
        stickers=null;
        ImageLoader.builder().clear();
    }
}
