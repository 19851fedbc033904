/*
 * Shows filter choices in a RecyclerView, each with an icon, a name and a selection tip. The list
 * comes from setFilters, and each row's tip is visible whenever the bean's flag is not 0. Tapping
 * the icon sends the row position to the FilterClickListener set through setClickListener.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.SelectFilterBean;

import java.util.List;

public class ShowFilterAdapter extends RecyclerView.Adapter {

    private List<SelectFilterBean> filters;										
    private Context context;
    private ShowFilterAdapter.FilterClickListener clickListener;//全局监听事件

    public List<SelectFilterBean> getFilters() {
        return filters;
    }

    public void setFilters(List<SelectFilterBean> filters) {
        this.filters = filters;
    }

    public ShowFilterAdapter(Context context) {
        this.context=context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.show_filter_view_item, null);
        FilterViewHolder holder=new FilterViewHolder(view);
        return holder;
    }

    public void bindHolder(final FilterViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final SelectFilterBean bean = filters.get(position);
        holder.nameText.setText(bean.getImageName());
        // getImageId is used directly as a drawable resource id.
        holder.iconView.setImageResource(bean.getImageId());

        // Any nonzero flag, not just 1, shows the tip; both branches set visibility because
        // holders are reused.
        if(bean.getFlag() == 0){
            holder.selectTip.setVisibility(View.GONE);
        } else {
            holder.selectTip.setVisibility(View.VISIBLE);
        }

        // The position is captured at bind time, and the listener is read at click time so it can
        // be set after binding.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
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
        // Zero rows when no list has been set.
        return filters == null ? 0 : filters.size();
    }
	
    /**
     * An inner, non-static class, so each holder refers to its adapter.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        
        ImageView iconView;
        TextView nameText;
        ImageView selectTip;
        
        public FilterViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.showFilterIM);
            selectTip = (ImageView) view.findViewById(R.id.selectTipIM);
            nameText = (TextView) view.findViewById(R.id.showFilterNameTV);
        }
    }
    public void setClickListener(ShowFilterAdapter.FilterClickListener clickListener){//初始化全局监听事件
        this.clickListener=clickListener;
    }
    public interface FilterClickListener{
        //return position of the item clicked
        public abstract void onItemClick(int position);
    }

    public void reset() {

    }

}
