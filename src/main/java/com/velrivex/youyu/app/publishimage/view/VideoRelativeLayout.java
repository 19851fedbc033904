/*
 * Container that picks children by their tag strings and rearranges them for portrait or
 * landscape. onMeasure runs first, rewriting the tip text and the filter list's scroll direction
 * from the measured spec sizes; onLayout then places every tagged child by hand from the layout's
 * current width and height and the children's measured sizes, and stretches any untagged or
 * unknown-tag child over the whole area. Portrait here means width less than height; equal sizes
 * count as landscape.
 */
package com.velrivex.youyu.app.publishimage.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.lib.util.DisplayUtil;

public class VideoRelativeLayout extends RelativeLayout {

    /**
     * Kept for converting dp values to pixels in onLayout.
     */
    private Context context;

    private void initContext(Context context){
        this.context = context;
    }
    public VideoRelativeLayout(Context context) {
        super(context);
        initContext(context);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    //根据横竖屏调整提示文字和滤镜列表的方向
    @Override
    protected void onMeasure(int width, int height) {

        int childCnt = getChildCount();
        for(int i=0; i<childCnt; i++)
        {
            View child = getChildAt(i);
            // The tip gets one line in portrait and one character per line in landscape, so it
            // reads top to bottom in a narrow column.
            if ("videoTextTip".equals(child.getTag())){
                if (child instanceof TextView){
                    TextView tipText = (TextView) child;
                    if (MeasureSpec.getSize(width)<MeasureSpec.getSize(height)){
                        tipText.setText("  长按开始录像  ");
                    }else {
                        tipText.setText("\n长\n按\n开\n始\n录\n像\n");
                    }
                }
                // The scan stops at the tip, so the filter-list check only applies to children
                // that come before it.
                break;
            }else if ("showFilterRC".equals(child.getTag())){
                if (child instanceof RecyclerView){
                    RecyclerView recyclerView = (RecyclerView) child;
                    // The list must use a LinearLayoutManager, or this cast fails.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (MeasureSpec.getSize(width)<MeasureSpec.getSize(height)){
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    }else {
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    }
                }
            }
        }
        super.onMeasure(width, height);
    }

    //根据横竖屏摆放各个子View的位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Sizes come from getWidth and getHeight; child coordinates are relative to this view.
        int rmHeight = this.getHeight();
        int rmWidth = this.getWidth();

        int marginBottom = DisplayUtil.dpToPx(context, 38f);
        int itemMarginSide = DisplayUtil.dpToPx(context, 58f);
        int rcViewMargin = DisplayUtil.dpToPx(context, 142f);
        int camera_grid_layout_width = DisplayUtil.dpToPx(context, 180f);
        int camera_grid_layout_height = DisplayUtil.dpToPx(context, 140f);

        // Spacing splits what remains after a 180 by 140 dp block into quarters, e.g. with 180 dp
        // converting to 540 px on a 1080 px width, row_space is 135 px.
        int row_space = (rmWidth-camera_grid_layout_width)/4;
        int line_space = (rmHeight-camera_grid_layout_height)/4;

        boolean vertical = rmWidth<rmHeight;

        int childCount = this.getChildCount();
        for (int i=0; i<childCount; i++){
            View child = this.getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if ("camera_close".equals(child.getTag())){
                // The camera_close child: top-left in portrait, bottom-left in landscape.
                if (vertical){
                    child.layout(0, 0, childWidth, childHeight);
                }else {
                    child.layout(0, rmHeight-childHeight, childWidth, rmHeight);
                }
            }else if ("camera_light".equals(child.getTag())){
                // The camera_light child: top-right in portrait, top-left in landscape.
                if (vertical){
                    child.layout(rmWidth-childWidth, 0, rmWidth, childHeight);
                }else {
                    child.layout(0, 0, childWidth, childHeight);
                }
            }else if ("llBeautiful".equals(child.getTag())){
                // Offset by its own size: one child-width left of the top-right corner in
                // portrait, one child-height below the top-left in landscape, so it sits beside
                // the camera_light slot only when both have the same size.
                if (vertical){
                    child.layout(rmWidth-childWidth*2, 0, rmWidth-childWidth, childHeight);
                }else {
                    child.layout(0, childHeight, childWidth, childHeight*2);
                }
            }else if ("img_camera".equals(child.getTag()) || "showVideoImage".equals(child.getTag()) || "showProgressBar".equals(child.getTag())){
                // The img_camera, showVideoImage and showProgressBar children share one slot:
                // centred horizontally 38 dp above the bottom in portrait, centred vertically 38
                // dp from the right edge in landscape.
                if (vertical){
                    child.layout((rmWidth-childWidth)/2, rmHeight-childHeight-marginBottom, childWidth+(rmWidth-childWidth)/2, rmHeight-marginBottom);
                }else {
                    child.layout(rmWidth-childWidth-marginBottom, (rmHeight-childHeight)/2, rmWidth-marginBottom, childHeight+(rmHeight-childHeight)/2);
                }
            }else if ("beautifulImageView".equals(child.getTag())){
                // Portrait puts this row_space from the left and 58 dp above the bottom; landscape
                // puts it 58 dp from the right and line_space above the bottom.
                if (vertical){
                    child.layout(row_space, rmHeight-childHeight-itemMarginSide, childWidth+row_space, rmHeight-itemMarginSide);
                }else {
                    child.layout(rmWidth-childWidth-itemMarginSide, rmHeight-childHeight-line_space, rmWidth-itemMarginSide, rmHeight-line_space);
                }
            }else if ("camera_turn".equals(child.getTag())){
                // Mirror of the slot above: row_space from the right in portrait, line_space from
                // the top in landscape.
                if (vertical){
                    child.layout(rmWidth-childWidth-row_space, rmHeight-childHeight-itemMarginSide, rmWidth-row_space, rmHeight-itemMarginSide);
                }else {
                    child.layout(rmWidth-childWidth-itemMarginSide, line_space, rmWidth-itemMarginSide, childHeight+line_space);
                }
            }else if ("videoTextTip".equals(child.getTag())){
                // The tip sits 142 dp from the bottom in portrait or from the right in landscape,
                // centred on the other axis.
                if (vertical){
                    child.layout((rmWidth-childWidth)/2, rmHeight-childHeight-rcViewMargin, childWidth+(rmWidth-childWidth)/2, rmHeight-rcViewMargin);
                }else {
                    child.layout(rmWidth-childWidth-rcViewMargin, (rmHeight-childHeight)/2, rmWidth-rcViewMargin, childHeight+(rmHeight-childHeight)/2);
                }
            }else if ("videoImageA".equals(child.getTag())){
                // Always centred, regardless of orientation.
                int left = (rmWidth-childWidth)/2;
                int top = (rmHeight-childHeight)/2;
                int bottom = top+childHeight;
                int right = left+childWidth;
                child.layout(left, top, right, bottom);
            }else if ("showFilterRC".equals(child.getTag())){
                // The filter list uses the same 142 dp offset as the tip, left-aligned in portrait
                // and vertically centred in landscape.
                if (vertical){
                    child.layout(0, rmHeight-childHeight-rcViewMargin, childWidth, rmHeight-rcViewMargin);
                }else {
                    child.layout(rmWidth-childWidth-rcViewMargin, (rmHeight-childHeight)/2, rmWidth-rcViewMargin, childHeight+(rmHeight-childHeight)/2);
                }
            }else {
                child.layout(0, 0, rmWidth, rmHeight);
            }
        }
    }
}
