/*
 * Builds a Dialog entirely in the ActionDialog constructor: it inflates the builder's layout, sets
 * it as content, applies the cancel rules, then adjusts the window's size, gravity, dimming and
 * animation before handing the root view to the ViewBinder. The dialog is created but not shown;
 * show, hide and dismiss forward straight to it. Each build call makes a new Dialog and inflates
 * the layout again, so the binder runs once per build.
 */
package com.velrivex.youyu.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velrivex.youyu.lib.view.R;

/**
 * Dialog showing a caller's layout (an action menu such as reply / copy / delete / cancel); the
 * caller binds the views in a ViewBinder. Made with {@link Builder}.
 */
public class ActionDialog
{
    public interface ViewBinder
    {
        void onBindView(View rootView);
    }

    private final Dialog dialog;

    private ActionDialog(Builder builder)
    {
        dialog = new Dialog(builder.context, R.style.CustomDialog);
        // Inflated with no parent, so the root's own layout width and height are dropped and the
        // window parameters below decide the size; layoutId must have been set, since the default
        // 0 names no layout.
        View rootView = LayoutInflater.from(builder.context).inflate(builder.layoutId, null);
        dialog.setContentView(rootView);
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null)
        {
            WindowManager.LayoutParams params = window.getAttributes();
            // With the builder defaults this gives a full-width, wrap-height dialog centred on
            // screen.
            params.width = builder.fullWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = builder.fullHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            if (builder.dimEnabled)
            {
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.5f;
            }
            else
            {
                // The flag is cleared explicitly, since the window may already carry it from its
                // style.
                params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            }
            window.setAttributes(params);
            if (builder.animation)
            {
                window.setWindowAnimations(android.R.style.Animation_Dialog);
            }
            else
            {
                // Zero sets no window animation, so the dialog appears and disappears at once.
                window.setWindowAnimations(0);
            }
        }
        if (builder.viewBinder != null)
        {
            // Runs last, after the window is set up and before the dialog has been shown.
            builder.viewBinder.onBindView(rootView);
        }
    }

    public void show()
    {
        dialog.show();
    }

    /**
     * Takes the dialog off the screen; show() brings it back.
     */
    public void hide()
    {
        // Unlike dismiss, hide keeps the dialog so show can bring the same one back.
        dialog.hide();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    public static class Builder
    {
        private final Context context;
        /**
         * There is no default layout; setLayoutId must be called before build.
         */
        private int layoutId;
        private ViewBinder viewBinder;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * The defaults give a cancelable, full-width, wrap-height, animated and dimmed dialog.
         */
        private boolean fullWidth = true;
        private boolean fullHeight = false;
        private boolean animation = true;
        private boolean dimEnabled = true;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setLayoutId(int layoutId)
        {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * Called once with the inflated layout, during build().
         */
        public Builder setViewBinder(ViewBinder viewBinder)
        {
            this.viewBinder = viewBinder;
            return this;
        }

        public Builder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
        {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setFullWidth(boolean fullWidth)
        {
            this.fullWidth = fullWidth;
            return this;
        }

        public Builder setFullHeight(boolean fullHeight)
        {
            this.fullHeight = fullHeight;
            return this;
        }

        /**
         * Whether the dialog fades in and out.
         */
        public Builder setAnimation(boolean animation)
        {
            this.animation = animation;
            return this;
        }

        /**
         * Whether the screen behind the dialog is dimmed.
         */
        public Builder setDimEnabled(boolean dimEnabled)
        {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public ActionDialog build()
        {
            return new ActionDialog(this);
        }
    }
}
