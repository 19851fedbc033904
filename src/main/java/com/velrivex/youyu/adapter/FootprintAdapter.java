/*
 * Feeds a list view with rows built from GoToDetailBean items: getView inflates or reuses a row,
 * and its FootprintHolder fills in the image, count, title, message, up to twenty tag labels and a
 * distance and per-person price line, then wires a tap that routes to "/main/TrackInfoActivity"
 * with the item's footId. The item list is shared state, set through setGoods and read by
 * getCount, getItem and bind. It is held by reference, so a changed or new list shows only after
 * the caller asks the view to refresh. The context must be an Activity, because bind casts it to
 * measure the screen width.
 */
package com.velrivex.youyu.adapter;

import am.widget.wraplayout.WrapLayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.GoToDetailBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.util.AppUtil;

import java.util.List;

public class FootprintAdapter extends BaseAdapter {

    /**
     * Null until setGoods is called; the count, item and id methods treat null as an empty list,
     * and bind reads it only for positions below getCount.
     */
    private List<GoToDetailBean> goods;
    /**
     * Used to inflate rows and, cast to Activity, to read the screen width in bind.
     */
    private Context context;

    public FootprintAdapter(Context context){
        this.context = context;
    }

    public List<GoToDetailBean> getGoods(){
        return goods;
    }
    /**
     * Stores the given list itself and does not notify observers, so after setting or changing it
     * the caller must call notifyDataSetChanged before getCount and the rows are read again.
     */
    public void setGoods(List<GoToDetailBean> goods){
        this.goods = goods;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return goods==null?0:goods.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; otherwise position must lie in 0..getCount()-1 or
        // List.get throws.
        return goods==null?null:goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids follow the order of the list and are not tied
        // to an item.
        return goods==null?0:position;
    }

    /**
     * Uses the view-holder pattern: a row is inflated only when the list view has none to recycle,
     * and its holder rides along as the view's tag. A recycled row still shows the previous item's
     * data, so bind must overwrite every field it uses.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FootprintHolder goodHolder;
        if (convertView == null) {
            // Inflated with no parent, so the layout's root parameters are not resolved against
            // one; the lint warning for this is suppressed above.
            convertView = LayoutInflater.from(context).inflate(R.layout.good_to_detail_item_view,null);
            goodHolder = new FootprintHolder(convertView);
            convertView.setTag(goodHolder);
        } else {
            // The tag was set when this row was first inflated, so the cast always finds a
            // FootprintHolder.
            goodHolder = (FootprintHolder)convertView.getTag();
        }
        goodHolder.bind(position);
        return convertView;
    }

    /**
     * 标签最多展示20个，多余的标签不展示
     */
    private class FootprintHolder{
        private MImageView image;
        private TextView showNum;
        private TextView title;
        private TextView message;
        private TextView money;
        private RelativeLayout goodsLayout;
        private WrapLayout tagLayout;
        /**
         * Twenty fixed label slots, filled in order by bindTags: slot n shows tags.get(n-1).
         */
        private TextView tag1,tag2,tag3,tag4,tag5,tag6,tag7,tag8,tag9,tag10,
                tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20;
        /**
         * Looks each child up once per inflated row so later binds skip findViewById; the casts
         * throw ClassCastException if the layout's ids name other view types.
         */
        public FootprintHolder(View view){
            image = (MImageView)view.findViewById(R.id.detailItemView);
            showNum = (TextView)view.findViewById(R.id.showNum);
            title = (TextView)view.findViewById(R.id.detailItemTitle);
            goodsLayout = (RelativeLayout) view.findViewById(R.id.rlGood);
            tagLayout = (WrapLayout)view.findViewById(R.id.detailWrapLayout);
            tag1 = (TextView)view.findViewById(R.id.detailTag1);
            tag2 = (TextView)view.findViewById(R.id.detailTag2);
            tag3 = (TextView)view.findViewById(R.id.detailTag3);
            tag4 = (TextView)view.findViewById(R.id.detailTag4);
            tag5 = (TextView)view.findViewById(R.id.detailTag5);
            tag6 = (TextView)view.findViewById(R.id.detailTag6);
            tag7 = (TextView)view.findViewById(R.id.detailTag7);
            tag8 = (TextView)view.findViewById(R.id.detailTag8);
            tag9 = (TextView)view.findViewById(R.id.detailTag9);
            tag10 = (TextView)view.findViewById(R.id.detailTag10);
            tag11 = (TextView)view.findViewById(R.id.detailTag11);
            tag12 = (TextView)view.findViewById(R.id.detailTag12);
            tag13 = (TextView)view.findViewById(R.id.detailTag13);
            tag14 = (TextView)view.findViewById(R.id.detailTag14);
            tag15 = (TextView)view.findViewById(R.id.detailTag15);
            tag16 = (TextView)view.findViewById(R.id.detailTag16);
            tag17 = (TextView)view.findViewById(R.id.detailTag17);
            tag18 = (TextView)view.findViewById(R.id.detailTag18);
            tag19 = (TextView)view.findViewById(R.id.detailTag19);
            tag20 = (TextView)view.findViewById(R.id.detailTag20);
            message = (TextView)view.findViewById(R.id.detailItemMsg);
            money = (TextView)view.findViewById(R.id.showDMoney);
        }

        @SuppressLint("SetTextI18n")
        void bind(int position) {
            GoToDetailBean good = goods.get(position);
            // The card is the screen width less 32/750 of it, and its height is 320/750 of that
            // width, in integer steps. For a 1080 px wide screen: 1080*718/750 = 1033 (775440/750
            // truncated), then 1033*320/750 = 440, giving 1033 x 440.
            ViewSizeUtil.setSize(goodsLayout, ViewSizeUtil.getScreenWidth((Activity) context) * (750 - 32) / 750, ViewSizeUtil.getScreenWidth((Activity) context) * (750 - 32) / 750 * 320 / 750);
            // Loads the network image resized to 800 x 800 and fits it, centred, inside the image
            // view.
            ImageLoader.builder().loadResized(image, good.getImageUrl(), 800, 800).setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.FIT_CENTER).apply();
            // String.valueOf turns the count into text; an int passed straight to setText would be
            // read as a resource id.
            showNum.setText(String.valueOf(good.getNum()));
            title.setText(good.getTitle());
            message.setText(good.getMsg());
            // bindTags needs a non-null list, since it calls size() before anything else.
            bindTags(good.getTagList());
            // Copied into a final local so the anonymous listener can capture this item's id.
            final String footId = good.getFootId();
            goodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Navigation happens only when AppUtil.allNotEmpty accepts footId;
                        // otherwise the tap does nothing.
                        boolean haveData = AppUtil.allNotEmpty(footId);
                        if(haveData){
                        // Routes through ARouter to the path below and passes footId under the key
                        // "printfootId".
                        ARouter.getInstance()
                                .build("/main/TrackInfoActivity")
                                .withString("printfootId",footId)
                                .navigation();
                                }
                }
            });
            // An empty formatted distance drops both the distance and the separator. With distance
            // "D" and money 35 the text is "D | 人均：35元"; without a distance it is "人均：35元".
            String distance = AppUtil.formatDistance(good.getDistance());
            if(distance.length()>0){
                money.setText(distance+" | 人均："+good.getMoney()+"元");
            }else {
                money.setText("人均："+good.getMoney()+"元");
            }
        }

        /**
         * Makes the tag row visible first, because a recycled row may have been hidden by an
         * earlier item with no tags. It then picks the case by tag count: case n shows tags 0..n-1
         * in slots tag1..tagn and hides the rest, which removes slots left on by an earlier item
         * that had more tags.
         */
        private void bindTags(final List<String> tags){
            int tagCount = tags.size();
            tagLayout.setVisibility(View.VISIBLE);
            switch (tagCount) {
                // With no tags the whole row is gone; the slots keep their old state, but none of
                // them is drawn.
                case 0:
                    tagLayout.setVisibility(View.GONE);
                    break;
                // For example, one tag shows tags.get(0) in tag1 and hides tag2 to tag20.
                case 1:
                    showTag(tag1,tags.get(0));
                    hideTag(tag2,tag3,tag4,tag5,tag6,tag7,tag8,tag9,tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 2:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    hideTag(tag3,tag4,tag5,tag6,tag7,tag8,tag9,tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 3:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    hideTag(tag4,tag5,tag6,tag7,tag8,tag9,tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 4:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    hideTag(tag5,tag6,tag7,tag8,tag9,tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 5:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    hideTag(tag6,tag7,tag8,tag9,tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 6:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    hideTag(tag7,tag8,tag9,tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 7:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    hideTag(tag8,tag9,tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 8:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    hideTag(tag9,tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 9:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    hideTag(tag10,tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 10:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    hideTag(tag11,tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 11:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    hideTag(tag12,tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 12:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    hideTag(tag13,tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 13:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    hideTag(tag14,tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 14:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    showTag(tag14,tags.get(13));
                    hideTag(tag15,tag16,tag17,tag18,tag19,tag20);
                    break;
                case 15:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    showTag(tag14,tags.get(13));
                    showTag(tag15,tags.get(14));
                    hideTag(tag16,tag17,tag18,tag19,tag20);
                    break;
                case 16:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    showTag(tag14,tags.get(13));
                    showTag(tag15,tags.get(14));
                    showTag(tag16,tags.get(15));
                    hideTag(tag17,tag18,tag19,tag20);
                    break;
                case 17:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    showTag(tag14,tags.get(13));
                    showTag(tag15,tags.get(14));
                    showTag(tag16,tags.get(15));
                    showTag(tag17,tags.get(16));
                    hideTag(tag18,tag19,tag20);
                    break;
                case 18:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    showTag(tag14,tags.get(13));
                    showTag(tag15,tags.get(14));
                    showTag(tag16,tags.get(15));
                    showTag(tag17,tags.get(16));
                    showTag(tag18,tags.get(17));
                    hideTag(tag19,tag20);
                    break;
                case 19:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    showTag(tag14,tags.get(13));
                    showTag(tag15,tags.get(14));
                    showTag(tag16,tags.get(15));
                    showTag(tag17,tags.get(16));
                    showTag(tag18,tags.get(17));
                    showTag(tag19,tags.get(18));
                    hideTag(tag20);
                    break;
                // Exactly twenty tags fill every slot, so nothing is hidden.
                case 20:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    showTag(tag14,tags.get(13));
                    showTag(tag15,tags.get(14));
                    showTag(tag16,tags.get(15));
                    showTag(tag17,tags.get(16));
                    showTag(tag18,tags.get(17));
                    showTag(tag19,tags.get(18));
                    showTag(tag20,tags.get(19));
                    break;
                // More than twenty shows only the first twenty: with 25 tags, tags.get(20) to
                // tags.get(24) are never shown.
                default:
                    showTag(tag1,tags.get(0));
                    showTag(tag2,tags.get(1));
                    showTag(tag3,tags.get(2));
                    showTag(tag4,tags.get(3));
                    showTag(tag5,tags.get(4));
                    showTag(tag6,tags.get(5));
                    showTag(tag7,tags.get(6));
                    showTag(tag8,tags.get(7));
                    showTag(tag9,tags.get(8));
                    showTag(tag10,tags.get(9));
                    showTag(tag11,tags.get(10));
                    showTag(tag12,tags.get(11));
                    showTag(tag13,tags.get(12));
                    showTag(tag14,tags.get(13));
                    showTag(tag15,tags.get(14));
                    showTag(tag16,tags.get(15));
                    showTag(tag17,tags.get(16));
                    showTag(tag18,tags.get(17));
                    showTag(tag19,tags.get(18));
                    showTag(tag20,tags.get(19));
                    break;

            }
        }

        /**
         * GONE rather than INVISIBLE, so hidden slots take no space and the WrapLayout packs the
         * labels that are shown.
         */
        private void hideTag(TextView... tags){
            for(TextView tag:tags){
                tag.setVisibility(View.GONE);
            }
        }
        /**
         * Sets VISIBLE each time, since the slot may have been hidden while it was bound to an
         * earlier item.
         */
        private void showTag(TextView tag, String tagName){
            tag.setVisibility(View.VISIBLE);
            tag.setText(tagName);
        }
    }
}
