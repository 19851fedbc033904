/*
 * Header view for writing a post that shows up to three recent tags from a list of TagMessageBean
 * plus a link to the full tag history. setData decides which tag rows and the "more" link are
 * visible from the list size, fills in the text and wires each row's click to the
 * OnTagClickListener. The layout is inflated and the child views are looked up in initViews, which
 * every constructor calls. Other methods use those children until releaseViews clears them.
 */
package com.velrivex.youyu.app.publishimage.nineview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.util.ViewSizeUtil;
import com.velrivex.youyu.lib.data.table.TagMessageBean;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

public class EditMessageHeadView extends LinearLayout {
    private LinearLayout historyLayout, tag1Layout, tag2Layout, tag3Layout;
    private TextView tag1Text, tag2Text, tag3Text, moreTagText;

    /**
     * Screen width captured once at construction and reused by adjustHistoryWidth.
     */
    private int screenWidth;

    /**
     * Inflates the layout into this view and caches its children; it must run before setData or
     * setHistoryVisibility, which use those fields without null checks.
     */
    private void initViews(final Context context) {
        inflate(context, R.layout.head_view_edit_message, this);
        screenWidth = DisplayUtil.getScreenWidth(context);

        moreTagText = (TextView) findViewById(R.id.tvMoreHistoryTag);
        historyLayout = (LinearLayout) findViewById(R.id.llHistory);

        tag1Layout = (LinearLayout) findViewById(R.id.llTag1);
        tag2Layout = (LinearLayout) findViewById(R.id.llTag2);
        tag3Layout = (LinearLayout) findViewById(R.id.llTag3);

        tag1Text = (TextView) findViewById(R.id.tagMessageTV1);
        tag2Text = (TextView) findViewById(R.id.tagMessageTV2);
        tag3Text = (TextView) findViewById(R.id.tagMessageTV3);
        // The "more" link opens the history tag page for a result with request code 100, which
        // casts the view's context to Activity, so this view must be created with an Activity
        // context.
        moreTagText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入历史标签页面
                ARouter.getInstance()
                        .build("/publishImage/HistoryTagMessageActivity")
                        .navigation((Activity) context, 100);
            }
        });
    }

    /**
     * Each constructor runs initViews after super so the children exist before any setter is
     * called.
     */
    public EditMessageHeadView(Context context) {
        super(context);
        initViews(context);
    }

    public EditMessageHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EditMessageHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * 0 显示历史标签区域, 其他值隐藏
     */
    public void setHistoryVisibility(int visibility) {
        // Only 0, which equals View.VISIBLE, shows the area; INVISIBLE and every other value
        // collapse it to GONE, so no empty space is left.
        if (visibility == 0) {
            historyLayout.setVisibility(VISIBLE);
        } else {
            historyLayout.setVisibility(GONE);
        }
    }


    /**
     * The list last given to setData, returned as is by getList.
     */
    private List<TagMessageBean> tagMessages;

    public List<TagMessageBean> getList() {
        return tagMessages;
    }

    /**
     * Null or empty input hides the history area; otherwise visibility is set per row and the
     * history area itself is left as it was, so after an empty list a caller must call
     * setHistoryVisibility(0) to show it again.
     */
    public void setData(final List<TagMessageBean> messages) {
        this.tagMessages = messages;

        if (null == messages) {
            setHistoryVisibility(1);
        } else {
            int num = messages.size();
            if (0 == num) {
                setHistoryVisibility(1);
            } else {
                // With 1 to 3 tags, exactly that many rows are shown and the "more" link is
                // hidden; for example 2 tags show rows 1 and 2 only.
                if (1 == num) {
                    tag1Layout.setVisibility(VISIBLE);
                    tag2Layout.setVisibility(GONE);
                    tag3Layout.setVisibility(GONE);
                    moreTagText.setVisibility(GONE);
                } else if (2 == num) {
                    tag1Layout.setVisibility(VISIBLE);
                    tag2Layout.setVisibility(VISIBLE);
                    tag3Layout.setVisibility(GONE);
                    moreTagText.setVisibility(GONE);
                } else if (3 == num) {
                    tag1Layout.setVisibility(VISIBLE);
                    tag2Layout.setVisibility(VISIBLE);
                    tag3Layout.setVisibility(VISIBLE);
                    moreTagText.setVisibility(GONE);
                } else {
                    tag1Layout.setVisibility(VISIBLE);
                    tag2Layout.setVisibility(VISIBLE);
                    tag3Layout.setVisibility(VISIBLE);
                    moreTagText.setVisibility(VISIBLE);
                }

                // A row whose tag text is null keeps whatever text and click listener it had
                // before, although the row is still made visible by the branches above.
                if (num > 0 && messages.get(0).getTagMessage() != null) {
                    tag1Text.setText(messages.get(0).getTagMessage());
                    tag1Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click reads messages.get(0) and tagClickListener when tapped,
                            // not when bound, so a listener set after setData still receives taps,
                            // and later changes to the caller's list change the tag reported.
                            if (tagClickListener != null) {
                                tagClickListener.onTagClick(messages.get(0).getTagMessage());
                            }
                        }
                    });
                }

                if (num > 1 && messages.get(1).getTagMessage() != null) {
                    tag2Text.setText(messages.get(1).getTagMessage());
                    tag2Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tagClickListener != null) {
                                tagClickListener.onTagClick(messages.get(1).getTagMessage());
                            }
                        }
                    });
                }

                if (num > 2 && messages.get(2).getTagMessage() != null) {
                    tag3Text.setText(messages.get(2).getTagMessage());
                    tag3Layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tagClickListener != null) {
                                tagClickListener.onTagClick(messages.get(2).getTagMessage());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Passes the stored screen width and the given value to ViewSizeUtil; the null check lets this
     * run safely after releaseViews.
     */
    public void adjustHistoryWidth(int width) {
        if (historyLayout != null) {
            ViewSizeUtil.setSize(historyLayout, screenWidth, width);
        }
    }

    /**
     * Optional; each row's click skips the callback while this is null.
     */
    private OnTagClickListener tagClickListener;

    public void setOnTagClick(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * Drops references to the child views; afterwards setData and setHistoryVisibility would throw
     * NullPointerException, so call this only when the view is finished.
     */
    public void releaseViews() {
        historyLayout = null;
        tag1Layout = null;
        tag2Layout = null;
        tag3Layout = null;
        tag1Text = null;
        tag2Text = null;
        tag3Text = null;
        moreTagText = null;
    }

    /**
     * Receives the tag text of the row that was tapped.
     */
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }
}
