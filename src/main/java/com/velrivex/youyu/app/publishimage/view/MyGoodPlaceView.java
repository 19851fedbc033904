/*
 * Compound view that shows up to three place entries under a title, each as a clickable row with a
 * name and an address. bindPlaces fills rows 1 to 3 from the front of a list, optionally after
 * inserting the user's own place at the top with a selected marker, and hides rows it has no data
 * for. Each row's click hands its bean to the one ItemClickListener set by setOnItemClickListener,
 * read when the tap happens. recycle drops all view references, after which bindPlaces can no
 * longer be called.
 */
package com.velrivex.youyu.app.publishimage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.SearchBean;
import com.velrivex.youyu.lib.util.AppUtil;

import java.util.List;

public class MyGoodPlaceView extends LinearLayout {

    private TextView titleView;
    private RelativeLayout place1Layout,place2Layout,place3Layout;
    private TextView name1View,name2View,name3View;
    private TextView address1View,address2View,address3View;
    private ImageView selectedIcon;

    /**
     * Single receiver for row taps; while it is null, taps are ignored.
     */
    private ItemClickListener itemClickListener;

    public MyGoodPlaceView(Context context) {
        this(context,null);
    }

    public MyGoodPlaceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGoodPlaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is inflated with this view as parent, so its rows become children of this
     * LinearLayout; an ID missing from item_good_place_view leaves its field null.
     */
    private void initView(Context context) {
        View view = View.inflate(context, R.layout.item_good_place_view, MyGoodPlaceView.this);
        titleView = (TextView) view.findViewById(R.id.tvGoodPlace);
        place1Layout = (RelativeLayout) view.findViewById(R.id.rlPlace1);
        place2Layout = (RelativeLayout) view.findViewById(R.id.rlPlace2);
        place3Layout = (RelativeLayout) view.findViewById(R.id.rlPlace3);
        name1View = (TextView) view.findViewById(R.id.tvPlace1);
        name2View = (TextView) view.findViewById(R.id.tvPlace2);
        name3View = (TextView) view.findViewById(R.id.tvPlace3);
        address1View = (TextView) view.findViewById(R.id.tvGeographic1);
        address2View = (TextView) view.findViewById(R.id.tvGeographic2);
        address3View = (TextView) view.findViewById(R.id.tvGeographic3);
        selectedIcon = (ImageView) view.findViewById(R.id.ivSelected1);
    }

    public void bindPlaces(List<SearchBean> beans,SearchBean mySearchBean){
        // A null or empty list hides the title and all three rows, and the selected marker's
        // visibility is left unchanged.
        if (beans==null){
            titleView.setVisibility(GONE);
            place1Layout.setVisibility(GONE);
            place2Layout.setVisibility(GONE);
            place3Layout.setVisibility(GONE);
        }else {
            if (beans.size()==0){
                titleView.setVisibility(GONE);
                place1Layout.setVisibility(GONE);
                place2Layout.setVisibility(GONE);
                place3Layout.setVisibility(GONE);
            }else {
                // The caller's list is modified: the user's place is inserted at index 0, shifting
                // the others down, so a list of three search results plus this place fills the
                // rows with the place and the first two results, and the third result is not
                // shown.
                if (mySearchBean!=null){
                    beans.add(0, mySearchBean);
                    // The marker belongs to the first row only, which now holds the user's place.
                    selectedIcon.setVisibility(VISIBLE);
                }else {
                    selectedIcon.setVisibility(GONE);
                }

                if (beans.size()>0){
                    titleView.setVisibility(VISIBLE);
                    place1Layout.setVisibility(VISIBLE);
                    final SearchBean bean1 = beans.get(0);
                    String name1 = bean1.getName();
                    // A name or address is written only when the AppUtil check passes; otherwise
                    // the row keeps the text it showed from an earlier bind or from the layout.
                    if (AppUtil.allNotEmpty(name1)){
                        name1View.setText(name1);
                    }
                    String address1 = bean1.getAddress();
                    if (AppUtil.allNotEmpty(address1)){
                        address1View.setText(address1);
                    }
                    // Each bind installs a new listener capturing this row's bean, replacing the
                    // earlier one, so a tap always reports the bean bound most recently.
                    place1Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener!=null){
                                itemClickListener.onClick(bean1);
                            }
                        }
                    });
                }else {
                    titleView.setVisibility(GONE);
                    place1Layout.setVisibility(GONE);
                    place2Layout.setVisibility(GONE);
                    place3Layout.setVisibility(GONE);
                }

                if (beans.size()>1){
                    place2Layout.setVisibility(VISIBLE);
                    final SearchBean bean2 = beans.get(1);
                    String name2 = bean2.getName();
                    if (AppUtil.allNotEmpty(name2)){
                        name2View.setText(name2);
                    }
                    String address2 = bean2.getAddress();
                    if (AppUtil.allNotEmpty(address2)){
                        address2View.setText(address2);
                    }
                    place2Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener!=null){
                                itemClickListener.onClick(bean2);
                            }
                        }
                    });
                }else {
                    // With only one entry both lower rows are hidden here; row 3's own check below
                    // hides it again.
                    place2Layout.setVisibility(GONE);
                    place3Layout.setVisibility(GONE);
                }

                if (beans.size()>2){
                    place3Layout.setVisibility(VISIBLE);
                    final SearchBean bean3 = beans.get(2);
                    String name3 = bean3.getName();
                    if (AppUtil.allNotEmpty(name3)){
                        name3View.setText(name3);
                    }
                    String address3 = bean3.getAddress();
                    if (AppUtil.allNotEmpty(address3)){
                        address3View.setText(address3);
                    }
                    place3Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener!=null){
                                itemClickListener.onClick(bean3);
                            }
                        }
                    });
                }else {
                    // Fewer than three entries leave row 3 hidden; entries beyond the third are
                    // never shown.
                    place3Layout.setVisibility(GONE);
                }

            }
        }
    }

    public void recycle(){
        titleView = null;
        place1Layout = null;
        place2Layout = null;
        place3Layout = null;
        name1View = null;
        name2View = null;
        name3View = null;
        address1View = null;
        address2View = null;
        address3View = null;
        selectedIcon = null;
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public interface ItemClickListener{
        void onClick(SearchBean bean);
    }
}
