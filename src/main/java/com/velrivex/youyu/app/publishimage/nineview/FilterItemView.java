/*
 * One cell of the filter picker: it inflates its own layout and, from a FilterBean, shows either
 * the filter's name and preview image or just a background tile.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.FilterBean;

public class FilterItemView extends RelativeLayout {
    private ImageView bgImage;
    private TextView nameText;
    private ImageView resultImage;

    /**
     * Called by every constructor so the three child views exist before setData.
     */
    private void initView(Context context) {
        inflate(context, R.layout.filter_selector_item, this);
        nameText = (TextView) findViewById(R.id.showName);
        bgImage = (ImageView) findViewById(R.id.bgTip);
        resultImage = (ImageView) findViewById(R.id.showResult);
    }

    public FilterItemView(Context context) {
        super(context);
        initView(context);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Expects a non-null bean, since its type is read at once.
     */
    public void setData(FilterBean bean) {
        // Type 1 shows the label and sets the preview from the bean's image resource.
        if (bean.getType() == 1) {
            nameText.setVisibility(VISIBLE);
            bgImage.setVisibility(GONE);

            nameText.setText(bean.getShowName());
            resultImage.setVisibility(VISIBLE);
            resultImage.setImageResource(bean.getImageRes());
        } else {
            nameText.setVisibility(GONE);
            bgImage.setVisibility(VISIBLE);

            nameText.setVisibility(GONE);
            resultImage.setVisibility(GONE);
        }
    }
}
