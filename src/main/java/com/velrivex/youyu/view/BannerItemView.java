/*
 * Displays one banner page whose image is sized to the screen width minus 5dp on each side, at a
 * 3:1 ratio. `init` computes this size once and `setData` applies it before loading the image. A
 * tap opens the banner's http link in the web view activity or, when there is no link, builds an
 * ARouter navigation from the banner's route JSON.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.view.ViewLayoutUtil;
import com.velrivex.youyu.lib.data.table.BannerDataBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.ErrorLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerItemView extends LinearLayout{

    private MImageView image;
    /**
     * Computed once in `init`; for example, a 1080px screen at density 3 gives 1080 - 15×2 = 1050
     * wide and 350 high.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    public BannerItemView(Context context) {
        super(context);
        init(context);
    }

    public BannerItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.seminar_view_pager_item, this);
        image = findViewById(R.id.newsListImage);
        imageWidth = DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 5.0F) * 2;
        imageHeight = imageWidth / 3;
    }

    /**
     * The banner must be non-null. The click listener captures this banner, so a later call
     * replaces the target.
     */
    public void setData(final BannerDataBean banner) {

        final String imageUrl = banner.getImageUrl();
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner(banner);
            }
        });

        // The exact size is set before loading so that the image, scaled with FIT_CENTER, fits
        // inside the 3:1 box.
        ViewLayoutUtil.setExactSize(image, imageWidth, imageHeight);
        ImageLoader.builder().loadResized(image, imageUrl, 800, 800)
                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                .useDefaultPlaceholders()
                .apply();
    }

    /**
     * A non-empty link takes precedence; one that does not start with "http" is only logged, and
     * the route JSON is not tried.
     */
    private void openBanner(BannerDataBean bannerDataBean) {
        String bannerUrl = bannerDataBean.getLinkUrl();
        if(bannerUrl != null && bannerUrl.length() > 0){
            if(bannerUrl.startsWith("http")){
                int type = 0;
                // "shop" anywhere in the URL sets type 1, otherwise 0, and the type is passed to
                // the web view.
                if(bannerUrl.contains("shop")){
                    type = 1;
                }
                // 跳转详情
                ARouter.getInstance().build("/main/ShowWebViewActivity").withString("url",bannerUrl)
                        .withInt("type", type).navigation();
            }else{
                ErrorLog.logError("BannerItemView+url = " + bannerUrl);
            }

        }else {
            // The route JSON is used only when the link is null or empty.
            String bannerJson = bannerDataBean.getRouteJson();
            if(bannerJson != null && bannerJson.length() > 0){
                try {
                    JSONObject jsonObject = new JSONObject(bannerJson);
                    if(!jsonObject.isNull("url")){
                        String url = jsonObject.getString("url");
                        if(url !=null && url.length() > 0){
                            Postcard postcard = ARouter.getInstance().build(url);

                            // 其余字段作为路由参数
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()){
                                String key = iterator.next();
                                if(!"url".equals(key)){

                                    Object value = jsonObject.get(key);
                                    if(value instanceof Integer){
                                        postcard.withInt(key,(int)value);
                                    }
                                    else if(value instanceof String){
                                        postcard.withString(key,(String) value);
                                    }
                                    else if(value instanceof Boolean){
                                        postcard.withBoolean(key,(boolean) value);
                                    }
                                    else if(value instanceof Float){
                                        postcard.withFloat(key,(float) value);
                                    }
                                    else if(value instanceof Double){
                                        postcard.withDouble(key,(double) value);
                                    }

                                }
                            }
                            // Navigation happens only when "url" is present and non-empty;
                            // malformed JSON ends in the catch with no navigation.
                            postcard.navigation();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
