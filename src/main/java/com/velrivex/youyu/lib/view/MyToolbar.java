/*
 * Configures a support Toolbar in one call: it becomes the activity's support action bar when an
 * activity is given, then gets a dark title colour, a tinted back arrow wired to the caller's
 * listener, and optionally a menu item listener. The three-argument form passes a null menu
 * listener, which leaves menu handling as it was.
 */
package com.velrivex.youyu.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's title bar: a support Toolbar installed as the activity's action bar, with a back
 * arrow, a title and (optionally) the activity's options menu.
 */
public class MyToolbar extends Toolbar
{
    public MyToolbar(Context context)
    {
        super(context);
    }

    public MyToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Title and back arrow; menu items go to the activity's onOptionsItemSelected.
     */
    public void setupToolbar(AppCompatActivity activity, String title, View.OnClickListener navigationListener)
    {
        setupToolbar(activity, title, navigationListener, null);
    }

    /**
     * Title and back arrow; the menu the activity inflates in onCreateOptionsMenu reports its
     * clicks to menuListener.
     */
    public void setupToolbar(AppCompatActivity activity, String title, View.OnClickListener navigationListener,
                             OnMenuItemClickListener menuListener)
    {
        setTitle(title);
        // With a null activity the toolbar is only styled, not installed as the action bar.
        if (activity != null)
        {
            activity.setSupportActionBar(this);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
        setTitleTextColor(Color.parseColor("#333333"));
        setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setNavigationContentDescription("返回");
        if (getNavigationIcon() != null)
        {
            // The tint is applied after setNavigationIcon, since it colours the drawable the
            // toolbar now holds.
            getNavigationIcon().setColorFilter(Color.parseColor("#333333"), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        setNavigationOnClickListener(navigationListener);
        // Set after setSupportActionBar, so this is the last listener assigned to the toolbar's
        // menu clicks.
        if (menuListener != null)
        {
            setOnMenuItemClickListener(menuListener);
        }
    }
}
