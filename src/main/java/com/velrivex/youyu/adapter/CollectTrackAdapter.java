/*
 * Lists collected places from TrackBean entries in a RecyclerView. Each row shows a cover image,
 * the name, a place line and an average cost, and opens TrackInfoActivity with the track id when
 * tapped. bindTrack chooses the cover by coverMode and builds the place line by joining the area
 * name, the first classification and the formatted distance. For any non-null entry, missing
 * values fall back to empty text or a placeholder image, so a recycled row does not keep an
 * earlier entry's content.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.AppUtil;

import java.util.List;

public class CollectTrackAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TrackBean> tracks;
    private boolean coverMode;


    public CollectTrackAdapter(Context context) {
        this.context = context;
        // By default the single cover image is used. With coverMode off, the first entry of
        // getCoverImgUrl is used (none for a place without pictures).
        this.coverMode = true;
    }

    public List<TrackBean> getTracks() {
        return tracks;
    }

    public void setTracks(List<TrackBean> tracks) {
        this.tracks = tracks;
    }

    public void setCoverMode(boolean coverMode) {
        this.coverMode = coverMode;
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        private MImageView coverView;
        private TextView nameView;
        private TextView placeView;
        private TextView costView;
        private RelativeLayout rootLayout;

        TrackViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivTrack);
            nameView = itemView.findViewById(R.id.tvTrackName);
            placeView = itemView.findViewById(R.id.tvTrackPlace);
            costView = itemView.findViewById(R.id.tvSuperNum);
            rootLayout = itemView.findViewById(R.id.rlView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTrackHolder(parent,viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createTrackHolder builds every holder.
        bindTrack((TrackViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }


    public TrackViewHolder createTrackHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect_track,null);
        TrackViewHolder holder = new TrackViewHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    public void bindTrack(TrackViewHolder holder,int position){
        final TrackBean bean = tracks.get(position);
        // A null entry leaves the row's views untouched.
        if(bean != null){
            String cover;
            if(coverMode){
                cover = bean.getCoverImage();
            }
            else{
                // With coverMode off the first URL in the list is used, so [a, b] gives a; a null
                // or empty list gives an empty cover and so the placeholder below.
                cover = bean.getCoverImgUrl() != null && bean.getCoverImgUrl().size() > 0 ? bean.getCoverImgUrl().get(0) : "";
            }
            if(AppUtil.allNotEmpty(cover)){
                ImageLoader.builder()
                        .loadResized(holder.coverView, cover, 400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .apply();
            }
            else{
                holder.coverView.setImageResource(R.mipmap.ic_no_track_small_image);
            }

            String name = bean.getName();
            if(AppUtil.allNotEmpty(name)){
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }

            //地址，领域，距离
            String place = bean.getAreaName();
            if(!AppUtil.allNotEmpty(place)){
                place = "";
            }
            List<String> classNames = bean.getClassifyName();
            if(classNames != null && classNames.size() > 0){
                // Parts are joined with " | ": area A, classes [F, G] and distance text D give "A
                // | F | D", and with no area the first class starts the line.
                if(place.length() > 0){
                    place = place + " | " + classNames.get(0);
                }
                else{
                    place = classNames.get(0);
                }
            }
            // The distance text comes from AppUtil.formatDistance and is appended only when it is
            // non-empty.
            String distance = AppUtil.formatDistance(bean.getDistance());
            if(AppUtil.allNotEmpty(distance)){
                place = place + " | " + distance;
            }
            if(AppUtil.allNotEmpty(place)){
                holder.placeView.setText(place);
            } else {
                holder.placeView.setText("");
            }

            //人均价格
            double costAver = bean.getCost();
            // Zero and negative costs both show 0; a positive cost prints as a double, so 35 shows
            // as "人均: 35.0元".
            if(costAver > 0.00){
                holder.costView.setText("人均: "+String.valueOf(costAver) + "元");
            }
            else{
                holder.costView.setText("人均: 0元");
            }

            // The track id is sent under the key printfootId.
            final String trackId = bean.getTrackId();
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/main/TrackInfoActivity")
                            .withString("printfootId",trackId)
                            .navigation();
                }
            });
        }
    }

}
