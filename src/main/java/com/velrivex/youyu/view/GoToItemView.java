/*
 * Inflates one go-to card with an image and two text lines and sizes the image from the screen
 * width. bindItem then fills the card from a GoToBean and makes the image open a detail screen
 * through ARouter.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.GoToBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;

public class GoToItemView {
    public View rootView;
    private MImageView image;
    private TextView showNameText;
    private TextView fNameText;

    @SuppressLint("InflateParams")
    public GoToItemView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.go_to_item_view, null);
        image = (MImageView) rootView.findViewById(R.id.gotoItemView);
        showNameText = (TextView) rootView.findViewById(R.id.gotoItemShowName);
        fNameText = (TextView) rootView.findViewById(R.id.gotoItemFName);

        // The context must be an Activity because of these casts. The image gets a 2:1 box: its
        // width is 160/360 of the screen width and its height is 80/360. On a screen 1080 pixels
        // wide, that is 480 by 240 pixels.
        ViewSizeUtil.setSize(image, ViewSizeUtil.getScreenWidth((Activity) context) * 160 / 360, ViewSizeUtil.getScreenWidth((Activity) context) * 80 / 360);
    }

    public void bindItem(final GoToBean goToBean) {
        // A null bean leaves the card with its inflated contents and no click handler.
        if (goToBean != null) {
            String url = ImageUrlSuffix.appendShowSuffix(goToBean.getImgUrl(), "2");
            ImageLoader.builder().loadResized(image, url, 400, 400)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .apply();

            // A null name or subtitle leaves that view's text as inflated rather than clearing it.
            if (goToBean.getName() != null) {
                showNameText.setText(goToBean.getName());
            }

            if (goToBean.getAssistantTitle() != null) {
                fNameText.setText(goToBean.getAssistantTitle());
            }

            // Only the image is clickable. The listener captures the bean, so the title, cityId
            // and classifyId extras are read at tap time.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/main/GoodGoDetailActivity")
                            .withString("title", goToBean.getAssistantTitle())
                            .withString("cityId", goToBean.getCityId())
                            .withString("classifyId", goToBean.getClassifyId())
                            .navigation();
                }
            });
        }
    }
}
