/*
 * Lists topic entries as city cards in a RecyclerView laid out by a StaggeredGridLayoutManager,
 * followed by one extra trailing slot for an optional footer view. getItemCount always counts that
 * slot and getItemViewType marks it as type 2. onCreateViewHolder wraps the view given to
 * setHeaderView for that slot or, without one, makes an ordinary card. Card text comes from
 * FreshTopicBean accessors: getImageUrl gives the shown name, getTag the second line and
 * getSubtitle the picture address. Tapping the picture reports the name to the
 * OnCityClickListener.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.FreshTopicBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.util.AppUtil;

import java.util.List;

public class CitySelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Null counts as no cities, leaving only the trailing slot.
     */
    private List<FreshTopicBean> cities;
    private OnCityClickListener clickListener;
    /**
     * Shown in the trailing slot through FooterViewHolder.
     */
    private View headerView;

    public CitySelectAdapter(Context context){
        this.context = context;
    }

    public void setHeaderView(View view){
        this.headerView = view;
    }

    public List<FreshTopicBean> getCities() {
        return cities;
    }

    public void setCities(List<FreshTopicBean> cities) {
        this.cities = cities;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType){
            // Without a header view, case 2 falls through to the card branch, so the trailing slot
            // gets an ordinary card that onBindViewHolder leaves unfilled.
            case 2:{
                if(headerView != null){
                    holder = new FooterViewHolder(headerView);
                    return holder;
                }
            }
            case 1:
            default:{
                holder = new CityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_city_select,null));
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //最后一项底部视图占满整行
        if(headerView != null && getItemCount() - 1 == position){
            if(holder instanceof FooterViewHolder){
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // The given view may carry another kind of layout params; these are replaced with
                // staggered-grid ones (full width, wrap height) so that setFullSpan can apply and
                // the footer spans every column.
                if(!(footerHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)){
                    footerHolder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) footerHolder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
            }
        }

        // The bounds check keeps the trailing slot, whose position equals cities.size(), from
        // reading the list.
        if(holder instanceof CityViewHolder && cities != null && position < cities.size()){
            CityViewHolder cityHolder = (CityViewHolder) holder;
            FreshTopicBean city = cities.get(position);
            if(city != null){
                String name = city.getImageUrl();
                if(AppUtil.allNotEmpty(name)){
                    cityHolder.nameView.setText(name);
                }

                String englishName = city.getTag();
                if(AppUtil.allNotEmpty(englishName)){
                    cityHolder.englishNameView.setText(englishName);
                }

                String imageUrl = city.getSubtitle();
                if(AppUtil.allNotEmpty(imageUrl)){
                    // The image is sized to the screen width at a 360:154 ratio, so a 1080 px wide
                    // screen gives 462 px of height; context must be an Activity for the cast.
                    ViewSizeUtil.setSize(cityHolder.imageView, ViewSizeUtil.getScreenWidth((Activity)context), ViewSizeUtil.getScreenWidth((Activity)context) * 154 / 360);
                    ImageLoader.builder().loadResized(cityHolder.imageView, imageUrl, 800, 800)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.FIT_CENTER).apply();
                } else {
                    // Clearing the drawable stops a recycled card from showing an earlier city's
                    // picture.
                    cityHolder.imageView.setImageDrawable(null);
                }

                // The listener is set on every bind and captures this entry's name, which may be
                // empty.
                cityHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener != null){
                            clickListener.onClick(name);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return cities == null ? 1 : cities.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer slot even when there are no cities, in which case
        // position 0 is type 2.
        if (getItemCount() - 1 == position) {
            return 2;
        }
        return 1;
    }

    public void setOnClickListener(OnCityClickListener listener){
        this.clickListener = listener;
    }

    public interface OnCityClickListener{
        void onClick(String city);
    }

    static class CityViewHolder extends RecyclerView.ViewHolder{

        private TextView nameView;
        private TextView englishNameView;
        private MImageView imageView;

        CityViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvCity);
            englishNameView = itemView.findViewById(R.id.tvCityE);
            imageView = itemView.findViewById(R.id.ivCityImage);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder{

        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
