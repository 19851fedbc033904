/*
 * Backs a grid of local images, where each cell's look comes from the bean's isSelect string. A
 * value of "0" shows an empty selection mark, "1" a selected mark with the bean's number, and "2"
 * turns the cell into an add-photo button. Views are recycled through a holder stored in the tag,
 * and the context must be an Activity because the image is sized through it. Taps on a cell's
 * click area go to the single ImageClickListener registered with setOnTextClickListener, which
 * receives the position. clearImages drops the list and calls the shared loader's clear.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.ImageBean;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private List<ImageBean> images;											
    private Context context;
    private ImageAdapter.ImageClickListener clickListener;//全局监听事件

    public List<ImageBean> getImages() {
        return images;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public ImageAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null list means zero cells.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        if (images == null) {
            return null;
        }
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ImageBeanViewHolder {
        MImageView image;
        TextView numberText;	
        RelativeLayout clickArea;
    }

    @Override
           public View getView(final int position, View convertView, ViewGroup parent) {
           	
        ImageBean bean = images.get(position);
        ImageBeanViewHolder holder;
        if (convertView == null) {
            holder = new ImageBeanViewHolder();
            
            convertView = LayoutInflater.from(context).inflate(R.layout.image_bean_item, null);
            holder.image = (MImageView) convertView.findViewById(R.id.showOneImage);
            holder.numberText = (TextView) convertView.findViewById(R.id.showImageNum);
            holder.clickArea=(RelativeLayout)convertView.findViewById(R.id.relativeClick);
            
            // The cast requires the adapter to be created with an Activity. Sizing runs once per
            // inflated view, since a recycled view keeps the size it was given.
            ViewSizeUtil.setSizeByScreenRatio((Activity)context, holder.image, 3);
            
            convertView.setTag(holder);
        } else {
            holder = (ImageBeanViewHolder) convertView.getTag();
        }
        
        String imageUrl=bean.getImageUrl();
        
        // A null or empty path skips loading, which leaves the image to whatever the isSelect
        // branch below sets.
        if(imageUrl!=null&&imageUrl.length()>0){
        	ImageLoader.builder().loadResized(holder.image, imageUrl, 400, 400)
            .setSourceType(ImageLoader.SourceType.LocalUrl)
            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
            .apply();
        
        	
        	// Clears the black background that a recycled add-button cell may still carry from the
        	// "2" branch.
        	holder.image.setBackgroundColor(Color.TRANSPARENT);
        }
        
        
    	if("0".equals(bean.getIsSelect())){//未被选中
    		holder.numberText.setVisibility(View.VISIBLE);
    		holder.numberText.setText("");
    		holder.numberText.setBackgroundResource(R.mipmap.picture_no_selector);
    	}else if("1".equals(bean.getIsSelect())){//被选中
    		holder.numberText.setVisibility(View.VISIBLE);
    		holder.numberText.setBackgroundResource(R.mipmap.picture_have_select);
    		// A number of 0 or less leaves the selected mark without text; for example 3 shows "3"
    		// and 0 shows nothing.
    		if (bean.getImageNum() > 0) {
                holder.numberText.setText(String.valueOf(bean.getImageNum()));
            } else {
            	holder.numberText.setText("");
            }
    	}else if("2".equals(bean.getIsSelect())){//添加按钮
    		// The add button hides the mark and replaces any loaded image with the add-photo icon,
    		// centered rather than cropped.
    		holder.numberText.setVisibility(View.GONE);
    		holder.image.setBackgroundColor(Color.BLACK);
    		holder.image.setImageResource(R.mipmap.ic_add_a_photo_black_48dp);
    		holder.image.setScaleType(ImageView.ScaleType.CENTER);
    	}
    	
    	//使用监听事件
    	holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The listener is read at click time, so one registered after binding still
                // receives taps; the position is the one captured when the cell was bound.
                if (clickListener != null) {
                    clickListener.onTextClick(position);
                }
            }

        });
    	

        return convertView;
    }
    
    public void setOnTextClickListener(ImageAdapter.ImageClickListener clickListener){//初始化全局监听事件
        this.clickListener=clickListener;
    }
    
    public interface ImageClickListener{//自定义接口
    	//return position of the item clicked
        public abstract void onTextClick(int position);
    }
    
    /**
     * Leaves the adapter empty until setImages is called again.
     */
    public void clearImages(){
    	images=null;
    	ImageLoader.builder().clear();
    }
}
