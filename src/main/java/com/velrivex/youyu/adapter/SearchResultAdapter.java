/*
 * Shows search results that mix tag entries and user entries in one shared row layout. getView
 * checks each item's runtime type. A SearchTagBean row shows an icon chosen by score, the tag text
 * and a post count. A SearchUserBean row loads the avatar, may show a certified tip and a gender
 * icon, and puts the signature where the count goes. Because rows are recycled through a
 * ViewHolder, both branches set all six cached views, so nothing from an earlier item survives.
 * clear() drops the list.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.SearchTagBean;
import com.velrivex.youyu.bean.SearchUserBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Holds SearchTagBean and SearchUserBean entries. Items of any other type are counted by
     * getCount, but neither branch of getView binds them.
     */
    private List<Object> items;
    private Context context;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? 0 : position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder=new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.search_tag_user_item, null);

            viewHolder.headImage = convertView.findViewById(R.id.headImage);

            viewHolder.titleView=convertView.findViewById(R.id.textTitleView);
            viewHolder.showCount=convertView.findViewById(R.id.showCount);
            viewHolder.sexTip=convertView.findViewById(R.id.imageSexTip);
            viewHolder.rewardTip=convertView.findViewById(R.id.tvRewardingTip);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Positions outside the list skip binding and return the row as it is. The list itself
        // must not be null here, since size() is called on it.
        if (position>-1 && position<items.size()) {
            Object item = items.get(position);

            if (item instanceof SearchTagBean) {

                SearchTagBean tagBean = (SearchTagBean) item;

                // A score of 1 selects one icon and hides the reward tip. A score of 3 selects a
                // second icon and shows the tip. Any other score uses the second icon without the
                // tip.
                int score = tagBean.getScore();
                if (1 == score) {

                    viewHolder.headImage.getUserHead().setImageResource(R.mipmap.seminar_image_tag);
                    viewHolder.rewardTip.setVisibility(View.GONE);
                } else if (3 == score) {
                    viewHolder.headImage.getUserHead().setImageResource(R.mipmap.search_topic_tip);

                    viewHolder.rewardTip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.headImage.getUserHead().setImageResource(R.mipmap.search_topic_tip);
                    viewHolder.rewardTip.setVisibility(View.GONE);

                }

                // Null or empty content clears the title, so a recycled row drops its previous
                // text.
                if (!TextUtils.isEmpty(tagBean.getContent())) {

                    viewHolder.titleView.setText(tagBean.getContent());

                } else {
                    viewHolder.titleView.setText("");
                }
                // Tag rows never show the avatar's tip, whatever the previous user row set.
                viewHolder.headImage.setTipVisible(false);

                String numTemp = tagBean.getNum();
                if (!TextUtils.isEmpty(numTemp)) {
                    // Strips a trailing ".0" left by numbers formatted as doubles, so "12.0" becomes
                    // "12". A value of ".0" leaves the first piece empty, so the whole string is
                    // shown.
                    String arrStrings[] = numTemp.split("\\.0$", -1);
                    String tempString;
                    // A value with no trailing ".0", such as "1.50" or "7", comes back as the only
                    // piece and is shown unchanged.
                    if (!TextUtils.isEmpty(arrStrings[0])) {

                        tempString = arrStrings[0];
                    } else {

                        tempString = numTemp;
                    }

                    // The count is shown between fixed text placed before and after it.
                    viewHolder.showCount.setText(String.valueOf("共有" + tempString + "条超赞时刻"));
                } else {
                    viewHolder.showCount.setText("");
                }

                // INVISIBLE keeps the gender icon's space in tag rows. User rows without a gender
                // use GONE and collapse it.
                viewHolder.sexTip.setVisibility(View.INVISIBLE);
            } else if (item instanceof SearchUserBean) {

                SearchUserBean userBean = (SearchUserBean) item;
                viewHolder.rewardTip.setVisibility(View.GONE);
                viewHolder.headImage.setTipVisible(false);

                // Emptiness is checked on the URL after the suffix step. An empty result shows the
                // default shape drawable, which also serves as the placeholder while a URL loads
                // at 60x60.
                String tempHeader = ImageUrlSuffix.appendAvatarShowSuffix(userBean.getImagePath(), "0");
                if (!TextUtils.isEmpty(tempHeader)) {

                    ImageLoader.builder()
                            .loadResized(viewHolder.headImage.getUserHead(), tempHeader, 60, 60)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP).setPlaceholder(R.drawable.user_default_image_shape)
                            .apply();
                } else {
                    viewHolder.headImage.getUserHead().setImageResource(R.drawable.user_default_image_shape);
                }

                // getAltImagePath is compared as a type code after the same ".0" stripping used
                // for tag counts. When it is empty, the tip stays hidden.
                String typeString = userBean.getAltImagePath();
                if (!TextUtils.isEmpty(typeString)) {

                    String arrStrings[] = typeString.split("\\.0$", -1);

                    if (!TextUtils.isEmpty(arrStrings[0])) {

                        typeString = arrStrings[0];
                    }

                    // types "1" and "2" show the certified tip on the head image
                    if (("1").equals(typeString) || ("2").equals(typeString)) {
                        viewHolder.headImage.setTipSize(DisplayUtil.dpToPx(context, 16f));
                        viewHolder.headImage.setTipVisible(true);
                    } else {
                        viewHolder.headImage.setTipVisible(false);
                    }
                }

                if (!TextUtils.isEmpty(userBean.getUserName())) {

                    viewHolder.titleView.setText(userBean.getUserName());

                } else {

                    viewHolder.titleView.setText("");
                }

                // A sex of "0" shows one gender icon, and any other non-empty value shows the
                // other. A null or empty value hides the icon entirely.
                if (!TextUtils.isEmpty(userBean.getSex())) {

                    viewHolder.sexTip.setVisibility(View.VISIBLE);

                    if (("0").equals(userBean.getSex())) {

                        viewHolder.sexTip.setImageResource(R.mipmap.main_girl_image);

                    } else {

                        viewHolder.sexTip.setImageResource(R.mipmap.main_boy_image);
                    }

                } else {
                    viewHolder.sexTip.setVisibility(View.GONE);
                }

                // User rows reuse the count line to show the signature.
                if (!TextUtils.isEmpty(userBean.getSigner())) {

                    viewHolder.showCount.setText(userBean.getSigner());

                } else {

                    viewHolder.showCount.setText("");
                }
            }
        }

        return convertView;
    }

    /**
     * After this call getCount returns 0 until setItems is called again. The adapter does not
     * notify its list view itself.
     */
    public void clear() {
        this.items = null;
        ImageLoader.builder().clear();
    }

    private class ViewHolder {
        CertifiedHead headImage;
        TextView titleView;
        TextView showCount;
        ImageView sexTip;
        TextView rewardTip;
    }
}
