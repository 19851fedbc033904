/*
 * Wraps ProgressDialog with a custom style and layout; on creation it sizes the window to its
 * content and applies the cancel flag given to the constructor.
 */
package com.velrivex.youyu.lib.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.velrivex.youyu.lib.view.R;

public class MaterialProgressDialog extends ProgressDialog {
    private String message;
    private Boolean cancelable;
    private Context context;

    public MaterialProgressDialog(Context context, String message, boolean cancelable) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupDialog();
    }

    /**
     * Runs from onCreate after the base setup, so the custom layout replaces the stock progress
     * view. The cancelable flag controls both back-key and outside-touch cancelling.
     */
    public void setupDialog() {
        setContentView(R.layout.layout_md_progress);

        WindowManager.LayoutParams p = getWindow().getAttributes();

        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(p);

        if (cancelable) {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
