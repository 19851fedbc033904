/*
 * Shows text with clickable @user and #topic# links, either cut to maxLineCount lines with a
 * toggle or in full. setTextHalf and toggle clicks set pendingUpdate; the next onLayout then posts
 * a message to updateHandler. The handler reads the expanded view's line count from that layout
 * and chooses which view to show and the toggle's label. The state field holds 2 for collapsed, 1
 * for expanded and 0 for text that fits with no toggle.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.RichTextLoader;
import com.velrivex.youyu.lib.util.ErrorLog;
import com.velrivex.youyu.lib.util.link.TextLinkUtil;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    private TextView collapsedView;
    private TextView expandedView;
    private TextView toggleView;
    /**
     * Starts at 2 (collapsed); onClick switches between 1 and 2, and the update handler sets 0
     * when no toggle is needed.
     */
    private int state = 2;
    private String text;
    private OnExpandClickListener litener;
    private int maxLineCount;
    private boolean enabled = true;
    /**
     * Consumed by the first onLayout after a change, so the handler runs once per change and not
     * on every layout pass.
     */
    private boolean pendingUpdate;

    public final void setTextHalf(CharSequence text) {
        pendingUpdate = true;
        // The cast requires a String or null; any other CharSequence throws ClassCastException.
        this.text = (String) text;
        collapsedView.setText(this.text);
        expandedView.setText(this.text);
        // New text always starts collapsed; the handler switches to state 0 if the text fits.
        state = 2;
    }


    private SpannableString buildClickableText(final Context context, String text, TextView textView) {
        return TextLinkUtil.createLinkedText(text, textView, new TextLinkUtil.LinkClickListener() {
            @Override
            public void onClick(String data) {
                // "@abc" opens the user home for "abc"; "#news#" drops both ends and opens the
                // topic "news". Data of one character or less is ignored.
                if (data != null && data.length() > 1) {
                    String symbol = data.substring(0, 1);
                    if ("@".equals(symbol)) {
                        String accId = data.substring(1);
                        RichTextLoader.navigateToUserHome(context, accId);
                    } else if ("#".equals(symbol)) {
                        String topic = data.substring(1, data.length() - 1);
                        ARouter.getInstance().build("/main/TopicActivity").withString("freshContent", topic).navigation();
                    }
                }
            }
        });
    }

    public int getMaxLineCount() {
        return maxLineCount;
    }

    public void setMaxLineCount(int maxLineCount) {
        // Used by the update handler both as the fit threshold and as the number of lines kept
        // when collapsed, so set it before the text is laid out.
        this.maxLineCount = maxLineCount;
    }

    public OnExpandClickListener getLitener() {
        return litener;
    }

    public void setLitener(OnExpandClickListener litener) {
        this.litener = litener;
    }

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    @SuppressLint("NewApi")
    public CollapsibleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public interface OnExpandClickListener {
        void onExpandClick(View view);
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.collapsible_textview, this);
        collapsedView = (TextView) view.findViewById(R.id.desc_tv);
        expandedView = (TextView) view.findViewById(R.id.tv_desc_all);
        toggleView = (TextView) view.findViewById(R.id.desc_op_tv);
        toggleView.setOnClickListener(this);
    }


    public void onClick(View v) {
        pendingUpdate = true;

        // In state 0 the state stays unchanged, but the listener below still fires.
        if (state == 2) {
            state = 1;
            requestLayout();
        } else if (state == 1) {
            state = 2;
            requestLayout();
        }

        if (litener != null)
            litener.onExpandClick(v);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (pendingUpdate) {
            pendingUpdate = false;
            updateHandler.sendMessage(Message.obtain());
        }

    }

    /**
     * Overrides dispatchMessage, so every message sent here runs the update regardless of its
     * contents.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (null != collapsedView) {
                // With maxLineCount 3, two-line text fits: the full text shows, the toggle is
                // hidden and state becomes 0.
                if (expandedView.getLineCount() <= maxLineCount) {
                    expandedView.setVisibility(View.VISIBLE);
                    collapsedView.setVisibility(View.GONE);
                    SpannableString span = buildClickableText(getContext(), text, expandedView);
                    state = 0;
                    expandedView.setMaxLines(Integer.MAX_VALUE);
                    toggleView.setVisibility(View.GONE);
                    expandedView.setText(span);
                } else {
                    switch (state) {
                        // Expanded: the full linked text with the collapse label on the toggle.
                        case 1:
                            expandedView.setVisibility(View.VISIBLE);
                            collapsedView.setVisibility(View.GONE);
                            SpannableString span = buildClickableText(getContext(), text, expandedView);
                            expandedView.setMaxLines(Integer.MAX_VALUE);
                            expandedView.setText(span);
                            toggleView.setVisibility(View.VISIBLE);
                            toggleView.setText("点击收起");
                            ErrorLog.logError(";mTextHalf.getText()2=" + collapsedView.getText());
                            break;
                        case 2:
                            collapsedView.setVisibility(View.VISIBLE);
                            expandedView.setVisibility(View.GONE);
                            // Cuts at the end of the last allowed line and swaps up to its last three
                            // characters for "...". For example, a line end of 120 keeps 117
                            // characters plus the dots.
                            int end = expandedView.getLayout().getLineEnd(maxLineCount - 1);
                            String sub = expandedView.getText().subSequence(0, Math.max(0, end - 3)) + "...";
                            SpannableString spanSpan = buildClickableText(getContext(), sub, collapsedView);
                            collapsedView.setMaxLines(maxLineCount);
                            collapsedView.setText(spanSpan);
                            toggleView.setVisibility(View.VISIBLE);
                            toggleView.setText("点击展开");
                            break;
                        // Reached in state 0 when the text is longer than the limit; the full text
                        // shows with no toggle.
                        default:
                            state = 0;
                            expandedView.setMaxLines(Integer.MAX_VALUE);
                            SpannableString spanString = buildClickableText(getContext(), text, expandedView);
                            expandedView.setText(spanString);
                            toggleView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
}
