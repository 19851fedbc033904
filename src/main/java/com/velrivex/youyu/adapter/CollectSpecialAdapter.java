/*
 * Shows collected special topics as a RecyclerView of cover images built from PageQuery entries.
 * Each cover address comes from getSortField, which holds either a JSON object with a "url" key or
 * a plain address. Tapping a cover opens SpecialActivity through ARouter, with getCursorToken as
 * the note id and getKeyword as the url.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.PageQuery;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.AppUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectSpecialAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PageQuery> specials;

    public CollectSpecialAdapter(Context context){
        this.context = context;
    }

    public List<PageQuery> getSpecials() {
        return specials;
    }

    public void setSpecials(List<PageQuery> specials) {
        this.specials = specials;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every item uses the same holder.
        return createSpecialHolder(parent,viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSpecialHolder builds every holder.
        bindItem((SpecialViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return specials == null ? 0 : specials.size();
    }

    static class SpecialViewHolder extends RecyclerView.ViewHolder{
        private MImageView coverView;

        SpecialViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivSpecial);
        }
    }

    public SpecialViewHolder createSpecialHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect_special,null);
        SpecialViewHolder holder = new SpecialViewHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    public void bindItem(SpecialViewHolder holder,int position){
        PageQuery pageQuery = specials.get(position);
        String sortField = pageQuery.getSortField();
        // {"url":"x"} yields x. Text that is not JSON is logged and used as it is, and a JSON
        // object without a non-null url keeps the raw JSON text.
        try{
            JSONObject object = new JSONObject(sortField);
            if(!object.isNull("url")){
                sortField = object.getString("url");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // No image request is made when the address is empty.
        if(AppUtil.allNotEmpty(sortField)){
            ImageLoader.builder()
                    .loadResized(holder.coverView, sortField, 600, 600)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .apply();
        }
        // Both values are captured for the click handler; a tap does nothing when the keyword is
        // empty.
        final String noteId = pageQuery.getCursorToken();
        final String url = pageQuery.getKeyword();
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtil.allNotEmpty(url)){
                    ARouter.getInstance().build("/main/SpecialActivity")
                            .withString("noteId",noteId)
                            .withString("url",url)
                            .navigation();
                }
            }
        });
    }

}
