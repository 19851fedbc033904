/*
 * Feeds a list view with rows for LikeBean users, each with an avatar and certification tip, a
 * name, a signature and a follow-state button. getView builds or reuses a row through LikeHolder
 * and fills it from likes. A tap on the button only passes the row's position to the listener set
 * with setAttentionListener; the adapter changes nothing itself. clear drops the list and calls
 * the image loader's clear.
 */
package com.velrivex.youyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.LikeBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.view.AddAttentionView;

import java.util.List;

public class LikeAdapter extends BaseAdapter {
    /**
     * Null until setLikes is called; the count, item and id methods treat null as an empty list.
     */
    private List<LikeBean> likes;
    private Context context;
    public LikeAdapter(Context context){
        this.context = context;
    }

    /**
     * Stores the list by reference without notifying, so call notifyDataSetChanged afterwards.
     */
    public void setLikes(List<LikeBean> likes){
        this.likes = likes;
    }
    public List<LikeBean> getLikes(){
        return likes;
    }
    @Override
    public int getCount() {
        return likes==null?0:likes.size();
    }

    @Override
    public Object getItem(int position) {
        return likes==null?null:likes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return likes==null?0:position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikeHolder likeHolder;
        if(convertView==null){
            likeHolder = new LikeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.like_person_activity_item, null);
            likeHolder.head = (CertifiedHead) convertView.findViewById(R.id.likeHeadUrl);
            likeHolder.name = (TextView)convertView.findViewById(R.id.likeName);
            likeHolder.sign = (TextView)convertView.findViewById(R.id.likeSign);
            likeHolder.attention = (AddAttentionView)convertView.findViewById(R.id.attTip);
            convertView.setTag(likeHolder);
        }else{
            likeHolder = (LikeHolder) convertView.getTag();
        }
        LikeBean likeBean = likes.get(position);
        likeHolder.head.setTipSize(DisplayUtil.dpToPx(this.context, 16));
        // Any userType other than "0", null included, shows the tip; calling equals on the literal
        // avoids a null check.
        if("0".equals(likeBean.getUserType())){
            likeHolder.head.setTipVisible(false);
        }else{
            likeHolder.head.setTipVisible(true);
        }
        String imgUrl = likeBean.getImageName();
        // A missing or empty avatar clears the image, so a recycled row does not keep the previous
        // user's avatar.
        if(imgUrl != null && imgUrl.length()>0) {
            imgUrl = ImageUrlSuffix.appendAvatarShowSuffix(imgUrl, "0");
            ImageLoader.builder().loadResized(likeHolder.head.getUserHead(), imgUrl, 100, 100).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).useDefaultPlaceholders().apply();
        } else {
            likeHolder.head.getUserHead().setImageDrawable(null);
        }

        String remark = likeBean.getRemark();
        // A non-empty remark takes the place of the nickname.
        if(remark != null && remark.length()>0){
            likeHolder.name.setText(remark);
        }else {
            likeHolder.name.setText(likeBean.getUserNickName());
        }


        likeHolder.sign.setText(likeBean.getSignature());
        // The button shows on every row except the one whose userId equals the stored "userId"
        // preference. That row uses INVISIBLE, which keeps the button's space so the text does not
        // shift.
        if(!PreferenceUtils.getString3(this.context,"userId").equals(likeBean.getUserId())) {
            String relation = likeBean.getRelation();
            likeHolder.attention.setVisibility(View.VISIBLE);
            // "0", "2" and any unlisted value show the add image. "-20" only switches to loading
            // and sets no image; "-21" (a failed request) shows the previous image again.
            if ("0".equals(relation)) {
                likeHolder.attention.showImage(R.mipmap.navelty_add_image);
            } else if ("1".equals(relation)) {
                likeHolder.attention.showImage(R.mipmap.navelty_have_image);
            } else if ("2".equals(relation)) {
                likeHolder.attention.showImage(R.mipmap.navelty_add_image);
            } else if ("3".equals(relation)) {
                likeHolder.attention.showImage(R.mipmap.navelty_face_image);
            } else if ("-20".equals(relation)) {
                likeHolder.attention.showLoading();
            }else if("-21".equals(relation)) {
                likeHolder.attention.showAddIcon();
            }
            else {
                likeHolder.attention.showImage(R.mipmap.navelty_add_image);
            }

            // The listener is read at click time, so it may be set after rows are built; position
            // is the row's index into likes.
            likeHolder.attention.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(attentionListener != null){
                        attentionListener.onAttentionClick(position);
                    }
                }
            });
        }else{
            likeHolder.attention.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public interface AttentionClickListener{
        void onAttentionClick(int position);
    }

    public void setAttentionListener(AttentionClickListener l){
        this.attentionListener = l;
    }
    private AttentionClickListener attentionListener;



    private class LikeHolder{
        CertifiedHead head;
        TextView name;
        TextView sign;
        AddAttentionView attention;
    }

    /**
     * After this, getCount returns 0 until setLikes supplies a new list.
     */
    public void clear() {
        likes = null;
        ImageLoader.builder().clear();
    }
}
