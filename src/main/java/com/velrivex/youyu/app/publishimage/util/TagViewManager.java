/*
 * Keeps a process-wide list of tag records, each tied to an image path and a numeric flag, and
 * draws them as PictureTagView labels over a scaled image. The list exists only between
 * initTagViews and releaseTagViews; while it is null, adds are dropped and lookups return null or
 * do nothing. Records are matched by image path plus flag: updates stop at the first match, while
 * removals and path replacement act on every match. The layout methods turn each record's stored
 * position into pixel offsets with ImageScaleUtils.computeOffsets. They pass those offsets to
 * addTagLabel or addTagLabelWithTag, which place a view by margins inside a RelativeLayout.
 */
package com.velrivex.youyu.app.publishimage.util;

import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.tagview.ImageScaleUtils;
import com.velrivex.youyu.app.publishimage.tagview.PictureTagLayout;
import com.velrivex.youyu.app.publishimage.tagview.PictureTagView;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagViewManager {
    /**
     * Shared by every caller through the static methods; null means not yet initialised or already
     * released.
     */
    private static List<TagViewBean> tagViews = null;

    /**
     * 初始化tagViews列表
     */
    public static void initTagViews() {
        // Checked again inside the class lock because another thread may have created the list
        // between the first check and taking the lock.
        if (tagViews == null) {
            synchronized (TagViewManager.class) {
                if (tagViews == null) {
                    tagViews = new ArrayList<>();
                }
            }
        }
    }

    /**
     * 销毁tagViews列表
     */
    public static void releaseTagViews() {
        // The list is cleared before the reference is dropped, so anyone still holding it from
        // getTagViews sees it empty.
        if (tagViews != null) {
            tagViews.clear();
            tagViews = null;
        }
    }

    /**
     * 根据图片路径解绑定的标签
     * @param imagePath 图片地址
     */
    public static void removeTagViewsByPath(String imagePath) {
        // imagePath must be non-null because equals is called on it. Every record for that image
        // is removed through the iterator, which allows removal during the loop.
        if (tagViews != null && tagViews.size() > 0) {
            Iterator<TagViewBean> it = tagViews.iterator();
            while (it.hasNext()) {
                if (imagePath.equals(it.next().getImagePath())) {
                    it.remove();
                }
            }
        }
    }






    /**
     * 往tagViews列表中添加一个标签实体类
     * @param tagViewBean 某个图片位置上的标签实体类
     */
    public static void addTagView(TagViewBean tagViewBean) {
        // Before initTagViews, or after releaseTagViews, the bean is silently dropped.
        if (tagViewBean != null && tagViews != null) {
            tagViews.add(tagViewBean);
        }
    }

    /**
     * 获得tagViews列表
     * @return tagViews列表
     */
    public static List<TagViewBean> getTagViews() {
        // Returns the live shared list, or null when not initialised.
        return tagViews;
    }

    /**
     * 移除某张图片上的某个标签实体类
     * @param imagePath 某张图片的路径
     * @param tagViewFlag 标签标识
     */
    public static void removeTagView(String imagePath, int tagViewFlag) {
        if (tagViews != null && tagViews.size() != 0) {
            Iterator<TagViewBean> it = tagViews.iterator();
            while (it.hasNext()) {
                TagViewBean tagViewBeanIT = it.next();
                // Unlike updateTagView, this keeps scanning and removes every record with the same
                // flag and path.
                if (tagViewFlag == tagViewBeanIT.getTagViewFlag()) {
                    if (tagViewBeanIT.getImagePath().equals(imagePath)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * 更新某张图片上的某个标签实体类(只更新第一个匹配项)
     * @param xPercent x在总图片宽度的百分比
     * @param yPercent y在总图片高度的百分比
     * @param imagePath 某张图片的路径
     * @param tagViewFlag 标签标识
     * @param direction 标签方向
     */
    public static void updateTagView(float xPercent, float yPercent, String imagePath, int tagViewFlag, int direction) {
        // Sets the direction and both position fractions of the first record matching flag and
        // path, then returns; with no match the list is unchanged.
        if (tagViews != null && tagViews.size() != 0) {
            for (TagViewBean tagViewBean : tagViews) {
                if (tagViewFlag == tagViewBean.getTagViewFlag()) {
                    if (imagePath.equals(tagViewBean.getImagePath())) {
                        tagViewBean.setDirection(direction);
                        tagViewBean.setXFloat(xPercent);
                        tagViewBean.setYFloat(yPercent);
                        return;
                    }
                }
            }
        }
    }






    /**
     * 某张图片上的标签换位置了(只更新第一个匹配项)
     * @param path 图片路径
     * @param tagViewFlag 标签标识
     * @param xPercent x在总图片宽度的百分比
     * @param yPercent y在总图片高度的百分比
     */
    public static void setTagViewPosition(String path, int tagViewFlag, float xPercent, float yPercent) {
        // Matches the same way as updateTagView but only moves the tag, leaving its direction as
        // it was.
        if (tagViews != null && tagViews.size() != 0) {
            for (TagViewBean item : tagViews) {
                if (tagViewFlag == item.getTagViewFlag()) {
                    if (path.equals(item.getImagePath())) {
                        item.setXFloat(xPercent);
                        item.setYFloat(yPercent);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 获得某张图片上绑定的标签集合
     * @param path 某张图片的路径
     * @return 某张图片上绑定的标签集合
     */
    public static List<TagViewBean> getTagViewsByPath(String path) {
        // Returns null both when the list is absent and when nothing matches, never an empty list.
        // The result is a new list, but it holds the same record objects, so editing them changes
        // the shared list.
        if (tagViews != null && tagViews.size() > 0) {
            List<TagViewBean> items = new ArrayList<>();
            for (TagViewBean item : tagViews) {
                if (item.getImagePath().equals(path)) {
                    items.add(item);
                }
            }
            if (items.size() > 0) {
                return items;
            }
        }
        return null;
    }

    /**
     * 添加标签
     * @param tagLayout 标签容器
     * @param path 图片路径
     * @param tagViewFlag 标签标识
     * @param scaleImageWidth 宽度
     * @param scaleImageHeight 高度
     */
    public static void layoutSingleTag(PictureTagLayout tagLayout, String path, int tagViewFlag, int scaleImageWidth, int scaleImageHeight) {
        // Each bad input is logged and ends the method, so a zero width or height is rejected
        // before offsets are computed from it.
        if (tagViews == null) {
            LogUtils.log(null, "tagViewBeanList 为空");
        } else if (tagLayout == null) {
            LogUtils.log(null, "tagView 为空");
        } else if (scaleImageWidth == 0) {
            LogUtils.log(null, "width == 0");
        } else if (scaleImageHeight == 0) {
            LogUtils.log(null, "height == 0");
        } else {
            // Only the first record matching path and flag is drawn, through PictureTagLayout's
            // own addTagView, which also receives the flag.
            for (TagViewBean tagViewBean : tagViews) {
                if (tagViewBean.getImagePath().equals(path)) {
                    if (tagViewBean.getTagViewFlag() == tagViewFlag) {
                        // computeOffsets maps the stored fractions and the record's width and
                        // height onto the current scaled image size; element 0 is used as x and
                        // element 1 as y.
                        int[] offsets = ImageScaleUtils.computeOffsets(tagViewBean.getXFloat(), tagViewBean.getYFloat(), tagViewBean.getWidth(), tagViewBean.getHeight(), scaleImageWidth, scaleImageHeight);
                        tagLayout.addTagView(offsets[0], offsets[1], tagViewBean.getTabMessage(), tagViewBean.getTagViewFlag(), tagViewBean.getDirection());
                        return;
                    }
                }
            }
        }
    }



    /**
     * 添加标签
     * @param rlContainer 标签容器
     * @param tagViewBeanList tagViewBean集合
     * @param scaleImageWidth 宽度
     * @param scaleImageHeight 高度
     * @param isLinkActivity 点击标签是否跳转标签页
     */
    public static void layoutTagViews(RelativeLayout rlContainer, List<TagViewBean> tagViewBeanList, int scaleImageWidth, int scaleImageHeight, boolean isLinkActivity) {
        if (rlContainer != null) {
            // The container is hidden first, so it ends up hidden whenever the list is null or
            // empty; in that case its old children are not removed.
            rlContainer.setVisibility(View.GONE);
            if (tagViewBeanList != null && tagViewBeanList.size() != 0) {
                rlContainer.setVisibility(View.VISIBLE);
                // Old labels are removed before redrawing, so repeated calls do not stack
                // duplicates.
                rlContainer.removeAllViews();
                for (TagViewBean tagViewBean : tagViewBeanList) {
                    int[] offsets = ImageScaleUtils.computeOffsets(tagViewBean.getXFloat(), tagViewBean.getYFloat(), tagViewBean.getWidth(), tagViewBean.getHeight(), scaleImageWidth, scaleImageHeight);
                    addTagLabel(rlContainer, offsets[0], offsets[1], tagViewBean.getTabMessage(), tagViewBean.getDirection(), scaleImageWidth, scaleImageHeight, isLinkActivity);
                }
            }
        }
    }

    /**
     * 添加标签
     * @param container 标签容器
     * @param tagViewBeanList tagViewBean集合
     * @param scaleImageWidth 宽度
     * @param scaleImageHeight 高度
     * @param isLinkActivity 点击标签是否跳转标签页
     */
    public static void layoutTagViewsIn(RelativeLayout container, List<TagViewBean> tagViewBeanList, int scaleImageWidth, int scaleImageHeight, boolean isLinkActivity) {
        // Same steps as layoutTagViews: hide, then show and rebuild only for a non-empty list.
        if (container != null) {
            container.setVisibility(View.GONE);
            if (tagViewBeanList != null && tagViewBeanList.size() != 0) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                for (TagViewBean tagViewBean : tagViewBeanList) {
                    int[] offsets = ImageScaleUtils.computeOffsets(tagViewBean.getXFloat(), tagViewBean.getYFloat(), tagViewBean.getWidth(), tagViewBean.getHeight(), scaleImageWidth, scaleImageHeight);
                    addTagLabel(container, offsets[0], offsets[1], tagViewBean.getTabMessage(), tagViewBean.getDirection(), scaleImageWidth, scaleImageHeight, isLinkActivity);
                }
            }
        }
    }

    /**
     * 重新布局标签
     * @param container 标签容器
     * @param tagViewBeanList tagViewBean集合
     * @param scaleImageWidth 宽度
     * @param scaleImageHeight 高度
     * @param isLinkActivity 点击标签是否跳转标签页
     */
    public static void relayoutTagViews(RelativeLayout container, List<TagViewBean> tagViewBeanList, int scaleImageWidth, int scaleImageHeight, boolean isLinkActivity) {
        // There is no null or visibility handling here, so container and tagViewBeanList must be
        // non-null, and the container keeps its current visibility.
        container.removeAllViews();
        for (TagViewBean tagViewBean : tagViewBeanList) {
            int[] offsets = ImageScaleUtils.computeOffsets(tagViewBean.getXFloat(), tagViewBean.getYFloat(), tagViewBean.getWidth(), tagViewBean.getHeight(), scaleImageWidth, scaleImageHeight);
            addTagLabel(container, offsets[0], offsets[1], tagViewBean.getTabMessage(), tagViewBean.getDirection(), scaleImageWidth, scaleImageHeight, isLinkActivity);
        }
    }

    /**
     * 添加标签
     * @param container 标签容器
     * @param x 标签横坐标
     * @param y 标签纵坐标
     * @param tag 标签文字
     * @param direction 标签方向,0为左
     * @param scaleImageWidth 宽度
     * @param scaleImageHeight 高度
     * @param isLinkActivity 点击标签是否跳转标签页
     */
    private static void addTagLabel(RelativeLayout container, int x, int y, final String tag, int direction, final int scaleImageWidth, final int scaleImageHeight, boolean isLinkActivity) {
        PictureTagView tagView = null;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Direction 0 builds a left-pointing view whose text goes in the right-hand label; any
        // other value builds a right-pointing view that uses the left-hand label.
        if (direction == 0) {
            tagView = new PictureTagView(container.getContext(), PictureTagView.Direction.Left);
        } else {
            tagView = new PictureTagView(container.getContext(), PictureTagView.Direction.Right);
        }
        int textWidth = 0;
        TextView textView = null;
        if (direction == 0) {
            textView = (TextView) tagView.findViewById(R.id.tvPictureTagLabelRight);
            if (textView != null) {
                textView.setText(tag);
                // The text is measured with a fresh Paint at the label's text size because the
                // newly built view has not been laid out and has no measured width yet.
                Paint paint = new Paint();
                paint.setTextSize(textView.getTextSize());
                textWidth = (int)paint.measureText(tag);
            }
        } else {
            textView = (TextView) tagView.findViewById(R.id.tvPictureTagLabelLeft);
            if (textView != null) {
                textView.setText(tag);
                Paint paint = new Paint();
                paint.setTextSize(textView.getTextSize());
                textWidth = (int)paint.measureText(tag);
            }
        }
        // Full label width is the measured text plus the view's fixed extra width, converted from
        // dp to pixels.
        int textViewWidth = textWidth + DisplayUtil.dpToPx(container.getContext(), tagView.getViewWidth());
        int tagViewHeight = tagView.getViewHeight();
        // Direction 0 puts the label's left edge at x; otherwise the label's right edge ends at x.
        // Example: x = 300, text 80 px and extra 20 px give a left margin of 200.
        if (direction == 0) {
            params.leftMargin = x;
        } else {
            params.leftMargin = x - textViewWidth;
        }
        // Centres the label vertically on y: a height of 40 with y = 100 gives a top margin of 80.
        // The division is integer, so an odd height rounds down.
        params.topMargin = y - (int)(tagViewHeight / 2);
        // When enabled, a click opens the "/main/TagActivity" route through ARouter, passing the
        // tag text as "content".
        if (isLinkActivity) {
            final String finalTag2 = tag;
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickLabelView) {
                    ARouter.getInstance()
                            .build("/main/TagActivity")
                            .withString("content", finalTag2)
                            .navigation();
                }
            });
        }
        container.addView(tagView, params);
    }







    /**
     * PictureTagLayout 适配标签
     * @param container 标签容器
     * @param tagViewBeanList 标签集合
     * @param scaleImageWidth 宽度
     * @param scaleImageHeight 高度
     */
    public static void layoutPictureTags(PictureTagLayout container, List<TagViewBean> tagViewBeanList, int scaleImageWidth, int scaleImageHeight) {
        // Unlike layoutTagViews, a null or empty list leaves the container untouched: old labels
        // stay and visibility is not changed.
        if (container != null && tagViewBeanList != null && tagViewBeanList.size() != 0) {
            container.removeAllViews();
            for (TagViewBean tagViewBean : tagViewBeanList) {
                int[] offsets = ImageScaleUtils.computeOffsets(tagViewBean.getXFloat(), tagViewBean.getYFloat(), tagViewBean.getWidth(), tagViewBean.getHeight(), scaleImageWidth, scaleImageHeight);
                addTagLabelWithTag(container, offsets[0], offsets[1], tagViewBean.getTabMessage(), tagViewBean.getDirection(), scaleImageWidth, scaleImageHeight, tagViewBean.getTagViewFlag());
            }
        }
    }

    /**
     * 添加标签
     * @param container 标签容器
     * @param x 标签横坐标
     * @param y 标签纵坐标
     * @param tag 标签文字
     * @param direction 标签方向,0为左
     * @param scaleImageWidth 宽度
     * @param scaleImageHeight 高度
     * @param tagFlag 标签标识
     */
    private static void addTagLabelWithTag(RelativeLayout container, int x, int y, final String tag, int direction, final int scaleImageWidth, final int scaleImageHeight, int tagFlag) {
        // Places the label exactly as addTagLabel does, but adds no click listener.
        PictureTagView tagView = null;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (direction == 0) {
            tagView = new PictureTagView(container.getContext(), PictureTagView.Direction.Left);
        } else {
            tagView = new PictureTagView(container.getContext(), PictureTagView.Direction.Right);
        }
        int textWidth = 0;
        TextView textView = null;
        if (direction == 0) {
            textView = (TextView) tagView.findViewById(R.id.tvPictureTagLabelRight);
            if (textView != null) {
                textView.setText(tag);
                Paint paint = new Paint();
                paint.setTextSize(textView.getTextSize());
                textWidth = (int) paint.measureText(tag);
            }
        } else {
            textView = (TextView) tagView.findViewById(R.id.tvPictureTagLabelLeft);
            if (textView != null) {
                textView.setText(tag);
                Paint paint = new Paint();
                paint.setTextSize(textView.getTextSize());
                textWidth = (int) paint.measureText(tag);
            }
        }
        int textViewWidth = textWidth + DisplayUtil.dpToPx(container.getContext(), tagView.getViewWidth());
        int tagViewHeight = tagView.getViewHeight();
        if (direction == 0) {
            params.leftMargin = x;
        } else {
            params.leftMargin = x - textViewWidth;
        }
        params.topMargin = y - (int)(tagViewHeight / 2);
        // Stores the flag on the view with setTag, so each drawn label carries its record's flag.
        tagView.setTag(tagFlag);
        container.addView(tagView, params);
    }

    /**
     * 替换图片
     * @param oldPath 原图
     * @param newPath 新图
     */
    public static void replaceImagePath(String oldPath, String newPath) {
        // Every record for oldPath is moved to newPath, so its tags follow the image to the new
        // path.
        if (tagViews != null && tagViews.size() > 0) {
            for (TagViewBean item : tagViews) {
                if (item.getImagePath().equals(oldPath)) {
                    item.setImagePath(newPath);
                }
            }
        }
    }
}
