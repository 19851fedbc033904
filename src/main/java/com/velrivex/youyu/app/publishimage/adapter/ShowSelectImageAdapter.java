/*
 * Shows a strip of chosen images in a RecyclerView, each drawn from a local path, with a parallel
 * selectedFlags array deciding which cell gets a highlighted background. A bean of type 1 shows
 * its processed image and any other type its original, and a bean whose path is an empty string
 * becomes an add-image button. Taps go to the ImageClickListener and long presses on image cells
 * to the ImageLongClickListener, both with the position. setImages and setSelectedFlags must both
 * be called before binding, since each bound image cell reads selectedFlags at its position.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.SelectImageBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.ArrayList;

public class ShowSelectImageAdapter extends RecyclerView.Adapter {

    private ArrayList<SelectImageBean> images;											
    private Context context;
    private ShowSelectImageAdapter.ImageClickListener clickListener;//全局监听事件
	private ShowSelectImageAdapter.ImageLongClickListener longClickListener;//全局监听事件
    /**
     * Indexed by the same positions as images; a value of 1 highlights the cell, and anything else
     * leaves it white.
     */
    private int[] selectedFlags=null;
    
    public ArrayList<SelectImageBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<SelectImageBean> images) {
        this.images = images;
    }
    
    public void setSelectedFlags(int[] selectedFlags){
    	this.selectedFlags=selectedFlags;
    }
    
    public int[] getSelectedFlags(){
    	return this.selectedFlags;
    }
    
    public ShowSelectImageAdapter(Context context) {
        this.context=context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindHolder((ImageSelectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImageSelectViewHolder createHolder(ViewGroup parent, int viewType) {
    	
        
        View view = LayoutInflater.from(context).inflate(R.layout.show_select_image_item, null);
        ImageSelectViewHolder holder=new ImageSelectViewHolder(view);
        
        return holder;
    }

    public void bindHolder(final ImageSelectViewHolder holder, @SuppressLint("RecyclerView") final int position) {
    	String showUrl;
    	// Any type other than 1 falls back to the original path.
    	if(images.get(position).getType()==1){
    		showUrl=images.get(position).getProcessImageUrl();//加载处理后的图
    	}else{
    		showUrl=images.get(position).getImageUrl();//加载原图
    	}
    	
    	// Three cases: a non-empty path loads the image, an empty string shows the add button, and
    	// null changes neither the image nor the background.
    	if(showUrl!=null&&showUrl.length()>0){
    	    ImageLoader.builder().loadResized(holder.image, showUrl, 100, 100)
    	    .setSourceType(ImageLoader.SourceType.LocalUrl)
    	    .setScaleType(ImageLoader.ScaleType.CENTER_CROP).apply();
    	    
    	    // selectedFlags must be at least as long as the image list for every position that has
    	    // an image.
    	    if(selectedFlags[position]==1){
    	    	holder.container.setBackgroundColor(Color.parseColor("#ff3d55"));
    	    }else{
    	    	holder.container.setBackgroundColor(Color.WHITE);
    	    }
    	    
    		//长按事件
    	    holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override  
                public boolean onLongClick(View arg0) {
                	if (longClickListener != null) {
                		longClickListener.onItemLongClick(position);
    				}
                	// Returning false does not consume the long press, so the view may still
                	// deliver a normal click afterwards.
                	return false;
                }
            });
            
    	}else if(showUrl!=null&&showUrl.length()==0){
    		holder.image.setImageResource(R.drawable.add_image_selector);
    		holder.container.setBackgroundColor(Color.WHITE);
    		// The add button drops any long-press listener that a reused holder carried from an
    		// image cell.
    		holder.image.setOnLongClickListener(null);
    	}
    	
    	// The click listener is attached in every case, so the add button reports its position the
    	// same way an image does.
    	holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (clickListener != null) {
                	
					clickListener.onItemClick(position);
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }
	
    class ImageSelectViewHolder extends RecyclerView.ViewHolder {
        
        MImageView image;
        LinearLayout container;
      
        public ImageSelectViewHolder(View view) {
            super(view);
            image = (MImageView) view.findViewById(R.id.showSelectImage);
            container=(LinearLayout)view.findViewById(R.id.linearLayout1);
        }
    }
    
    public void setOnItemClickListener(ShowSelectImageAdapter.ImageClickListener clickListener){//初始化全局监听事件
        this.clickListener=clickListener;
    }
	public void setOnItemLongClickListener(ShowSelectImageAdapter.ImageLongClickListener longClickListener){//初始化全局监听事件
        this.longClickListener= longClickListener;
    }
    public interface ImageClickListener{
        //return position of the item clicked
        public abstract void onItemClick(int position);
    }

    public interface ImageLongClickListener{
        //return position of the item long-clicked
        public abstract void onItemLongClick(int position);
    }

    public void clearSelection(){
    	// The flags must be set again before any image cell is bound; the image list itself is
    	// kept.
    	selectedFlags=null;
    	ImageLoader.builder().clear();
    }
    
}
