/*
 * Builds and fills the header of a track detail screen. The constructor inflates a layout and
 * looks up its views, and the context must be a TrackInfoActivity, because it is cast to one and
 * later used for the collect count, the dialer and the map chooser. bind lays tag chips across up
 * to three rows by measuring widths, and shows or hides each info row by whether its text is
 * present. It also parses the praise reason JSON into image and text blocks and wires the address
 * and phone taps. Tapping the address checks for two map packages off the main thread, then shows
 * a map chooser; recycle drops every view reference.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.TrackInfoActivity;
import com.velrivex.youyu.bean.TrackBean;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹详情头部视图
 */

public class TrackInfoHeaderView {
    /**
     * Set by casting the constructor's context, so any other Context type fails with a
     * ClassCastException during construction.
     */
    private TrackInfoActivity activity;

    /**
     * Replaced on each bind; getTrackBean returns the latest bound bean, or null before the first
     * bind and after recycle.
     */
    private TrackBean trackBean;//轨迹详情

    //ll_tag1  轨迹布局1
    private LinearLayout tagLayout1;
    /**
     * Second and third tag rows; both are hidden at the start of each bind and become visible only
     * when the row above overflows.
     */
    private LinearLayout tagLayout2;
    private LinearLayout tagLayout3;
    /**
     * 轨迹布局1满了没
     */
    private boolean tag1HasRoom = true;
    /**
     * Like tag1HasRoom, this only goes from true to false within one bind, so once a row is judged
     * full no later, shorter tag is placed back in it; both flags are reset at the next bind.
     */
    private boolean tag2HasRoom = true;
    /**
     * 头布局总View
     */
    public View rootView;
    // 营业时间
    private TextView businessHoursView;
    // 地址
    private TextView addressView;
    private LinearLayout addressLayout;
    // 联系电话
    private TextView phoneView;
    private LinearLayout phoneLayout;
    // 轨迹信息
    private TextView trackInfoView;
    // 内容文章来源
    private TextView fromView;
    // 虚位以待
    private TextView noPeopleGoView;
    // ？推荐原因
    private ImageView whyImageView;
    // 推荐原因布局
    private LinearLayout contentLayout;
    //消费金额/距离
    private TextView moneyView;

    // 展示轨迹布局最大宽度
    private int maxTagWidth;

    /**
     * Stored when an address is bound and read when the address row is tapped, then passed to the
     * map chooser.
     */
    private double latitude;
    private double longitude;

    /**
     * 是否安装百度地图
     */
    private boolean hasBaiduMap = false;
    /**
     * 是否安装高德地图
     */
    private boolean hasAmapMap = false;

    public TrackInfoHeaderView(Context context) {
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // Inflated with a null parent, so the root carries no parent layout params until the
        // caller attaches it to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.head_view_track_info, null);
        activity = (TrackInfoActivity) context;
        tagLayout1 = rootView.findViewById(R.id.llTag1);
        tagLayout2 = rootView.findViewById(R.id.llTag2);
        tagLayout3 = rootView.findViewById(R.id.llTag3);
        businessHoursView = rootView.findViewById(R.id.tvBusinessHours);
        addressView = rootView.findViewById(R.id.tvAddress);
        addressLayout = rootView.findViewById(R.id.llAddress);
        phoneView = rootView.findViewById(R.id.tvPhone);
        phoneLayout = rootView.findViewById(R.id.llPhone);
        trackInfoView = rootView.findViewById(R.id.tvTrackInfo);
        fromView = rootView.findViewById(R.id.tvFrom);
        noPeopleGoView = rootView.findViewById(R.id.tvNoPeopleGo);
        contentLayout = rootView.findViewById(R.id.llAdd);
        whyImageView = rootView.findViewById(R.id.ivWhy);
        moneyView = rootView.findViewById(R.id.tvDMoney);
        // The full screen width is the limit for each tag row; bind adds fixed 45 and 30
        // allowances on top of a row's measured width before comparing with it.
        maxTagWidth = DisplayUtil.getScreenWidth(activity);
    }

    public TrackBean getTrackBean() {
        return trackBean;
    }

    /**
     * 绑定数据
     *
     * @param trackBean 轨迹详情
     */
    @SuppressLint("")
    public void bind(TrackBean trackBean) {
        // A null bean returns at once, leaving everything from the previous bind on screen.
        if (null == trackBean) {
            return;
        }
        // Resetting both flags and emptying the three rows keeps a re-bind from appending new tags
        // after the old ones.
        tag1HasRoom = true;
        tag2HasRoom = true;
        this.trackBean = trackBean;
        final String name = trackBean.getName();
        // 防止重复刷新布局后添加至同一布局中 先清空数据
        if (tagLayout1.getChildCount() > 0) {
            tagLayout1.removeAllViews();
        }
        if (tagLayout2.getChildCount() > 0) {
            tagLayout2.removeAllViews();
        }
        if (tagLayout3.getChildCount() > 0) {
            tagLayout3.removeAllViews();
        }
        tagLayout2.setVisibility(View.GONE);
        tagLayout3.setVisibility(View.GONE);
        //---------处理标签轨迹布局1-------
        String areaName = trackBean.getAreaName();
        // When present, the area name is always the first chip of row one and is added without any
        // width check.
        if (AppUtil.allNotEmpty(areaName)) {
            TextView tv = new TextView(activity);
            tv.setText(areaName);
            tv.setBackground(activity.getResources().getDrawable(R.drawable.shape_white_bg_radius90));
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 15;
            tv.setLayoutParams(layoutParams);
            tagLayout1.addView(tv);
        }
        //------处理自定义标签-------
        List<String> tagList = trackBean.getClassifyName();
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                // 动态创建TextView展示标签
                TextView tv = new TextView(activity);
                String text = tagList.get(i);
                tv.setText(text);
                tv.setBackground(activity.getResources().getDrawable(R.drawable.shape_white_bg_radius90));
                tv.setTextColor(Color.BLACK);
                tv.setSingleLine();
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Each chip is measured before it is attached, so its width plus the 15 px right
                // margin can be compared with what the row already holds.
                View view = AppUtil.measureView(tv);
                int width = view.getMeasuredWidth();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = 15;
                tv.setLayoutParams(layoutParams);
                width += 15;
                if (tag1HasRoom) {
                    int oldWidth = AppUtil.measureView(tagLayout1).getMeasuredWidth();
                    // Row one accepts a chip while chip width plus current row width plus 45 stays
                    // within maxTagWidth; on a 1080 px screen, a row at 900 and a 120 px chip
                    // gives 135 + 900 + 45 = 1080, which still fits, while one more pixel
                    // overflows and opens row two.
                    if ((width + oldWidth + 45) > maxTagWidth) {
                        // 超过最大长度
                        tag1HasRoom = false;
                        tagLayout2.setVisibility(View.VISIBLE);
                    } else {
                        tagLayout1.addView(tv);
                    }
                }
                // Runs in the same iteration in which row one just overflowed, so the chip that
                // did not fit is tried on row two instead of being dropped; row two uses a 30 px
                // allowance.
                if (!tag1HasRoom && tag2HasRoom) {
                    int oldWidth = AppUtil.measureView(tagLayout2).getMeasuredWidth();
                    if ((width + oldWidth + 30) > maxTagWidth) {
                        // 超过最大长度
                        tag2HasRoom = false;
                        tagLayout3.setVisibility(View.VISIBLE);
                    } else {
                        tagLayout2.addView(tv);
                        // Row three is hidden again each time a chip lands on row two, so it only
                        // stays visible once row two has overflowed.
                        tagLayout3.setVisibility(View.GONE);
                    }
                }
                // Row three takes every remaining chip without any width check.
                if (!tag1HasRoom && !tag2HasRoom) {
                    tagLayout3.addView(tv);
                }
            }
        }
        //---------处理营业时间-------
        String businessTime = trackBean.getBusinessTime();
        // Business hours, phone and description each need more than two characters to be shown;
        // shorter values hide their row.
        if (AppUtil.allNotEmpty(businessTime) && businessTime.length() > 2) {
            businessHoursView.setText("" + businessTime);
            businessHoursView.setVisibility(View.VISIBLE);
        } else {
            businessHoursView.setVisibility(View.GONE);
        }
        //---------处理地址-------
        final String address = trackBean.getAddress();
        if (AppUtil.allNotEmpty(address)) {
            addressLayout.setVisibility(View.VISIBLE);
            addressView.setText(address);
            longitude = trackBean.getLongitude();
            latitude = trackBean.getLatitude();
            // The tap does nothing unless both the name and the address are non-empty; the
            // coordinates are read from the fields at tap time.
            addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.allNotEmpty(name, address)) {
                        showMapDialog(name, address, latitude, longitude);
                    }
                }
            });
        } else {
            addressLayout.setVisibility(View.GONE);
        }
        //---------处理电话-------
        final String phone = trackBean.getContactPhone();
        if (AppUtil.allNotEmpty(phone) && phone.length() > 2) {
            phoneView.setText(phone);
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        EmptyHelper.doNothing(activity, "");
                    }
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("" + phone));
                    activity.startActivity(intent);
                }
            });
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
        //--------处理轨迹信息-------
        String description = trackBean.getDescription();
        if (null != description && description.length() > 2) {
            this.trackInfoView.setText(description);
            this.trackInfoView.setVisibility(View.VISIBLE);
        } else {
            this.trackInfoView.setVisibility(View.GONE);
        }
        //--------处理推荐原因-------
        String extraString = trackBean.getPraiseReason();
        // bindExtra controls the why icon, the reason blocks and the source line.
        bindExtra(extraString);
        //--------处理好奇心-------
        int collectNum = trackBean.getCollectNum();
        boolean curiousness = trackBean.isCollect();
        // The collect count and state are pushed to the activity rather than shown in this header.
        activity.setCollectCount(collectNum, curiousness);
        //--------处理距离-------
        String cost = AppUtil.formatDistance(trackBean.getDistance()) + "" + String.valueOf(trackBean.getCost()) + "";
        if (cost.length() > 0) {
            moneyView.setVisibility(View.VISIBLE);
            moneyView.setText("" + cost);
        } else {
            moneyView.setVisibility(View.GONE);
        }
    }

    /**
     * 处理推荐原因
     */
    @SuppressLint("")
    private void bindExtra(String data) {
        // Null or empty data only hides the why icon; the source line and any reason blocks from
        // an earlier bind keep their state.
        if (data == null || data.length() == 0) {
            this.whyImageView.setVisibility(View.GONE);
            return;
        }
        JSONObject json = null;
        try {
            // Expected shape is an object with an optional content array and an optional author
            // string; a JSON error is printed, and views already changed before the failing step
            // stay changed.
            json = new JSONObject(data);
            if (!json.isNull("content")) {
                JSONArray contentArray = json.getJSONArray("content");
                if (contentArray != null && contentArray.length() > 0) {
                    whyImageView.setVisibility(View.VISIBLE);
                    // Old blocks are removed only here, once a non-empty content array has
                    // arrived, before the new blocks are added.
                    if (contentLayout.getChildCount() > 0) {
                        contentLayout.removeAllViews();
                    }
                    for (int i = 0; i < contentArray.length(); i++) {
                        // Each item reads type, imgUrl, width, height and character, each falling
                        // back to null or 0 when absent; type 1 adds an image block, type 2 a text
                        // block and any other type adds nothing.
                        JSONObject _item = (JSONObject) contentArray.get(i);
                        String imgUrl = null;
                        if (!_item.isNull("imgUrl")) {
                            imgUrl = _item.getString("imgUrl");
                        }
                        int type = 0;
                        if (!_item.isNull("type")) {
                            type = _item.getInt("type");
                        }
                        int height = 0;
                        if (!_item.isNull("height")) {
                            height = _item.getInt("height");
                        }
                        int width = 0;
                        if (!_item.isNull("width")) {
                            width = _item.getInt("width");
                        }
                        String str = null;
                        if (!_item.isNull("character")) {
                            str = _item.getString("character");
                        }
                        if (1 == type) {
                            if (AppUtil.allNotEmpty(imgUrl)) {
                                MImageView imageView = new MImageView(activity);
                                imageView.setBackgroundColor(Color.parseColor(""));
                                contentLayout.addView(imageView);
                                // A zero height is raised to 1 before sizing, so an item with
                                // width 300 and no height is sized 300 by 1.
                                int imgH = height;
                                if (imgH == 0) {
                                    imgH = 1;
                                }
                                ViewSizeUtil.setSize(imageView, width, imgH);
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
                                        .getLayoutParams();
                                linearParams.topMargin = DisplayUtil.dpToPx(activity, 16);
                                imageView.setLayoutParams(linearParams);
                                // The network image is fitted centred, with a placeholder shown
                                // while it loads or if it cannot be loaded.
                                ImageLoader.builder().load(imageView, imgUrl)
                                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                        .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                                        .setPlaceholder(R.mipmap.ic_no_track_small_image)
                                        .apply();
                            }
                        } else if (2 == type) {
                            if (AppUtil.allNotEmpty(str)) {
                                TextView textView = new TextView(activity);
                                textView.setTextSize(16);
                                textView.setTextColor(Color.BLACK);
                                textView.setText(str);
                                contentLayout.addView(textView);
                                // The cast holds because addView on a LinearLayout gives the new
                                // child LinearLayout.LayoutParams, which is why the params are
                                // read only after the view is added.
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) textView
                                        .getLayoutParams();
                                linearParams.topMargin = DisplayUtil.dpToPx(activity, 16);
                                linearParams.leftMargin = DisplayUtil.dpToPx(activity, 16);
                                linearParams.rightMargin = DisplayUtil.dpToPx(activity, 16);
                                textView.setLayoutParams(linearParams);
                            }
                        }
                    }
                } else {
                    this.whyImageView.setVisibility(View.GONE);
                }
            }
            // The author is handled whether or not content was present; a missing or empty author
            // hides the source line.
            if (!json.isNull("author")) {
                String author = json.getString("author");
                if (AppUtil.allNotEmpty(author)) {
                    fromView.setText("" + author);
                    fromView.setVisibility(View.VISIBLE);
                } else {
                    fromView.setVisibility(View.GONE);
                }
            } else {
                fromView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 虚位以待
     *
     * @param show 是否展示
     */
    public void setNoPeopleGoVisible(boolean show) {
        if (show) {
            noPeopleGoView.setVisibility(View.VISIBLE);
        } else {
            noPeopleGoView.setVisibility(View.GONE);
        }
    }

    /**
     * 展示地图选择对话框
     * 先检查手机是否已安装高德、百度到地图
     */
    private void showMapDialog(final String poiName, final String address, final double latitude, final double
            longitude) {
        // A null address returns before any package lookup or dialog.
        if (address == null) {
            return;
        }
        // The two package checks run on an io thread; the single item is then delivered on the
        // main thread, where the chooser reads the flags the background step has just set.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // Both flags are refreshed on every tap, so installing or removing a map app is
                // picked up on the next tap.
                hasBaiduMap = AppUtil.isPackageInstalled(activity, "com.baidu.BaiduMap");
                hasAmapMap = AppUtil.isPackageInstalled(activity, "com.autonavi.minimap");
                emitter.onNext("");
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object o) {
                                   // The chooser is shown through the activity's support fragment
                                   // manager under the tag "Dialog".
                                   BottomMapSelectView.newInstance(hasAmapMap, hasBaiduMap, latitude,
                                           longitude, poiName, address)
                                           .show(activity.getSupportFragmentManager(), "Dialog");
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                               }
                           },
                        new Action() {
                            @Override
                            public void run() {
                            }
                        });
    }

    /**
     * Empties the tag rows and nulls every view, the activity, the bean and rootView; bind and the
     * tap handlers use those references, so nothing else on this header should be called
     * afterwards.
     */
    public void recycle() {
        if (tagLayout1 != null) {
            tagLayout1.removeAllViews();
            tagLayout1 = null;
        }
        if (tagLayout2 != null) {
            tagLayout2.removeAllViews();
            tagLayout2 = null;
        }
        if (tagLayout3 != null) {
            tagLayout3.removeAllViews();
            tagLayout3 = null;
        }
        businessHoursView = null;
        addressLayout = null;
        addressView = null;
        phoneView = null;
        phoneLayout = null;
        trackInfoView = null;
        fromView = null;
        noPeopleGoView = null;
        whyImageView = null;
        contentLayout = null;
        activity = null;
        trackBean = null;
        rootView = null;
    }
}
