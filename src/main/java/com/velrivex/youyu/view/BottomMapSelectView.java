/*
 * A bottom sheet that offers to show one place in a map app, in a web map page, or to close.
 * newInstance writes the place data into static fields, and onClick later reads them to build each
 * map link. onCreateView binds the four text views first, then onActivityCreated sets their
 * visibility and click listeners. Because the fields are static, every instance uses the values
 * from the most recent newInstance call.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.EmptyHelper;

/**
 * 选择地图类型弹窗
 */

public class BottomMapSelectView extends BottomSheetDialogFragment implements View.OnClickListener {
    private TextView gaoDeView, baiDuView, ieView, cancelView;
    /**
     * Static, so every instance shares these flags and place values.
     */
    private static boolean showGaoDe, showBaiDu;
    private static double latitude, longitude;
    private static String poiName, content;
    /**
     * Set only in onActivityCreated and null before that; onClick checks it before using it.
     */
    private Context activity;


    public static BottomMapSelectView newInstance(boolean isGaoDe, boolean isBaiDu, double latitude, double longitude,
                                                  String poiName, String content) {
        showBaiDu = isBaiDu;
        showGaoDe = isGaoDe;
        BottomMapSelectView.content = content;
        BottomMapSelectView.poiName = poiName;
        BottomMapSelectView.latitude = latitude;
        BottomMapSelectView.longitude = longitude;
        return new BottomMapSelectView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_bottom_map_select, container);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initButtons();
    }

    private void bindViews(View view) {
        gaoDeView = (TextView) view.findViewById(R.id.tvGaoDe);
        baiDuView = (TextView) view.findViewById(R.id.tvBaiDu);
        ieView = (TextView) view.findViewById(R.id.tvIE);
        cancelView = (TextView) view.findViewById(R.id.tvCancel);
    }

    private void initButtons() {
        // A hidden option gets no click listener; the web and cancel options are always shown and
        // always clickable.
        if (showGaoDe) {
            gaoDeView.setOnClickListener(this);
            gaoDeView.setVisibility(View.VISIBLE);
        } else {
            gaoDeView.setVisibility(View.GONE);
        }
        if (showBaiDu) {
            baiDuView.setOnClickListener(this);
            baiDuView.setVisibility(View.VISIBLE);
        } else {
            baiDuView.setVisibility(View.GONE);
        }
        ieView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGaoDe:
                if (null != activity) {
                    EmptyHelper.doNothing(activity, "导航");
                }
                // The raw latitude and longitude go into the URI unconverted; when no app handles
                // the androidamap scheme, startActivity throws, the exception is caught and the
                // sheet is still dismissed.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("androidamap://viewMap?" + "sourceApplication=超赞" + "&poiname="
                            + poiName + "&lat=" + latitude + "&lon=" + longitude + "&dev=" + 0));
                    startActivity(intent); //启动调用
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;

            case R.id.tvBaiDu:
                if (null != activity) {
                    EmptyHelper.doNothing(activity, "导航");
                }
                try {
                    Intent intent = new Intent();
                    // Unlike the branch above, the coordinates are converted first, and the link
                    // uses the first entry and then the second as the location.
                    double[] bd = AppUtil.convertCoordinate(latitude, longitude);
                    if (2 != bd.length) {
                        // This break leaves the switch before dismiss, so with a result of any
                        // other length the sheet stays open and nothing is launched.
                        break;
                    }
                    intent.setData(Uri.parse("baidumap://map/marker?location=" + bd[0] + ","
                            + bd[1] + "&title=" + poiName
                            + "&content=" + content + "&traffic=off"));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("intent", e.getMessage());
                }
                dismiss();
                break;

            case R.id.tvIE:
                if (null != activity) {
                    EmptyHelper.doNothing(activity, "导航");
                }
                // Uses the same conversion as the Baidu app link; the web page opens through the
                // routed ShowWebViewActivity with type 1.
                double[] bd = AppUtil.convertCoordinate(latitude, longitude);
                if (2 == bd.length) {
                    String url = "http://api.map.baidu.com/marker?location="
                            + bd[0] + "," + bd[1] + "&title=" + poiName
                            + "&content=" + content + "&output=html&src=超赞";
                    ARouter.getInstance().build("/main/ShowWebViewActivity")
                            .withInt("type", 1).withString("url", url).navigation();
                    // Dismisses only when a page was opened; otherwise the sheet stays up.
                    dismiss();
                }
                break;

            case R.id.tvCancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
