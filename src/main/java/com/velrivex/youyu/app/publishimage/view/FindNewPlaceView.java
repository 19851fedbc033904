/*
 * Compound row that inflates a layout into itself and shows a prompt naming a newly found place,
 * or hides itself entirely when there is nothing to show. Callers feed it text through setText and
 * receive taps through a single no-argument callback registered with setOnItemClickListener.
 */
package com.velrivex.youyu.app.publishimage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;

public class FindNewPlaceView extends LinearLayout {

    private TextView placeText;
    private ItemClickListener clickListener;

    public FindNewPlaceView(Context context) {
        this(context,null);
    }

    public FindNewPlaceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindNewPlaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        final View view = View.inflate(context, R.layout.item_find_new_place_view, FindNewPlaceView.this);
        placeText = (TextView) view.findViewById(R.id.tvFindNewPlace);
    }

    /**
     * Null and empty text both collapse the view with GONE, so it takes no space; any other value
     * makes it visible and prefixes the fixed label, e.g. "Cafe" shows as 发现新地点: Cafe.
     */
    public void setText(String result) {
        if (result==null){
            FindNewPlaceView.this.setVisibility(GONE);
        }else {
            if (result.length()==0){
                FindNewPlaceView.this.setVisibility(GONE);
            }else {
                FindNewPlaceView.this.setVisibility(VISIBLE);
                placeText.setText(String.valueOf("发现新地点: "+result));
                placeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener field is read at click time, so registering it before or
                        // after setText both work.
                        if (null!=clickListener){
                            clickListener.onClick();
                        }
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * After recycle, setText with non-empty text dereferences placeText, so it must not be called
     * again.
     */
    public void recycle(){
        placeText = null;
    }

    public interface ItemClickListener{
        void onClick();
    }
}
