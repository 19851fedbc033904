/*
 * Builds a title bar in code: init, run by every constructor, adds a back image on the left, a
 * centred single-line title, and an overflow icon and a hidden text menu that both align to the
 * right edge. Both right-hand views share one click handler, and every click reads clickListener
 * at the moment it happens, so the listener can be set or replaced at any time after construction.
 * The public setters only change the text, colour or visibility of the views made in init.
 */
package com.velrivex.youyu.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.lib.util.DisplayUtil;

/**
 * Title bar built from plain views: back arrow on the left, centred title, and on the right a
 * menu icon and a text menu (each can be shown or hidden).
 */
public class BaseToolBar extends RelativeLayout
{
    public interface ToolBarClickListener
    {
        void onBackClick();

        void onMenuClick();
    }

    private ImageView backView;
    private TextView titleView;
    private ImageView menuView;
    private TextView menuTextView;
    private ToolBarClickListener clickListener;

    public BaseToolBar(Context context)
    {
        super(context);
        init(context);
    }

    public BaseToolBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BaseToolBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        int padding = DisplayUtil.dpToPx(context, 12);
        int darkText = Color.parseColor("#333333");
        // Runs after the super constructor has applied XML attributes, so a background set in
        // layout is kept and only a missing one becomes white.
        if (getBackground() == null)
        {
            setBackgroundColor(Color.WHITE);
        }
        setMinimumHeight(DisplayUtil.dpToPx(context, 48));

        backView = new ImageView(context);
        backView.setImageResource(R.drawable.abc_ic_ab_back_material);
        backView.setColorFilter(darkText, PorterDuff.Mode.SRC_ATOP);
        backView.setContentDescription("返回");
        backView.setPadding(padding, padding, padding, padding);
        // Back and menu icons get the same fixed square bounds, with padding on all sides
        // insetting the drawn image.
        LayoutParams backParams = new LayoutParams(DisplayUtil.dpToPx(context, 48), DisplayUtil.dpToPx(context, 48));
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setTextColor(darkText);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar rather than between the side views, so a long title can run
        // under the icons; setSingleLine keeps it to one line.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        menuView = new ImageView(context);
        menuView.setImageResource(R.drawable.abc_ic_menu_overflow_material);
        menuView.setColorFilter(darkText, PorterDuff.Mode.SRC_ATOP);
        menuView.setContentDescription("更多");
        menuView.setPadding(padding, padding, padding, padding);
        LayoutParams menuParams = new LayoutParams(DisplayUtil.dpToPx(context, 48), DisplayUtil.dpToPx(context, 48));
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        menuParams.addRule(CENTER_VERTICAL);
        addView(menuView, menuParams);

        menuTextView = new TextView(context);
        menuTextView.setTextColor(darkText);
        menuTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        menuTextView.setGravity(Gravity.CENTER);
        menuTextView.setPadding(padding, padding, padding, padding);
        // The text menu starts hidden and takes the same right-hand spot as the menu icon, so when
        // both are visible they overlap.
        menuTextView.setVisibility(GONE);
        LayoutParams menuTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuTextParams.addRule(ALIGN_PARENT_RIGHT);
        menuTextParams.addRule(CENTER_VERTICAL);
        addView(menuTextView, menuTextParams);

        backView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickListener != null)
                {
                    clickListener.onBackClick();
                }
            }
        });
        // One listener object serves both right-hand views, so tapping either the icon or the text
        // ends in onMenuClick.
        OnClickListener menuClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickListener != null)
                {
                    clickListener.onMenuClick();
                }
            }
        };
        menuView.setOnClickListener(menuClick);
        menuTextView.setOnClickListener(menuClick);
    }

    public void setTitleText(String title)
    {
        titleView.setText(title);
    }

    /**
     * @param color the text colour as hex digits without '#', e.g. "ff3d55"
     */
    public void setMenuText(String text, String color)
    {
        // Setting the text does not show the text menu; setMenuViewVisible(true) does.
        menuTextView.setText(text);
        // A null or empty colour leaves the current colour; the text is set either way.
        if (color != null && color.length() > 0)
        {
            try
            {
                // A leading '#' is added only when missing, so "ff3d55" and "#ff3d55" give the
                // same colour; a string Color.parseColor rejects is logged and the old colour
                // stays.
                menuTextView.setTextColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows or hides the menu icon.
     */
    public void setMenuVisible(boolean visible)
    {
        menuView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the text menu.
     */
    public void setMenuViewVisible(boolean visible)
    {
        menuTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnClickViewListener(ToolBarClickListener listener)
    {
        this.clickListener = listener;
    }
}
