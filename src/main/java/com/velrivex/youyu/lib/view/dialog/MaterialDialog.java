/*
 * Builds a styled dialog on top of AlertDialog in two phases. Before the first show, the setters
 * only record the title, message, button texts, listeners and cancel behaviour in fields. The
 * first show creates a DialogController, which creates and shows the AlertDialog, swaps in a
 * custom layout and applies everything recorded. Later shows reopen that same dialog. Once the
 * controller exists, setTitle, setMessage and setCancelable also update the live views, while the
 * button setters only store their values. The controller reads the outer fields and writes dialog,
 * positiveButton and negativeButton back into them.
 */
package com.velrivex.youyu.lib.view.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.lib.view.R;

public class MaterialDialog {

    /**
     * All of its work happens in its constructor, which show() runs once; its setters act on the
     * views that constructor looked up.
     */
    private class DialogController {
        private Window window;
        private TextView titleView;
        private TextView messageView;
        private ViewGroup contentRoot;
        private LinearLayout buttonLayout;

        @TargetApi(21)
        private DialogController() {
            if (context != null) {
                // The dialog is shown before its window is configured, so the window exists and
                // setContentView replaces AlertDialog's own content.
                dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                // Clearing these flags lets views in the custom content take focus and bring up
                // the soft keyboard.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
                window = dialog.getWindow();
                // This transparent drawable is replaced by the resource drawable set a few lines
                // below, which decides the window's look.
                window.setBackgroundDrawable(new ColorDrawable(0));
                final View contentView = LayoutInflater.from(context).inflate(R.layout.layout_material_dialog2, null);
                contentView.setFocusable(true);
                contentView.setFocusableInTouchMode(true);
                window.setBackgroundDrawableResource(R.drawable.material_dialog_window);
                window.setContentView(contentView);
                titleView = (TextView) window.findViewById(R.id.title);
                messageView = (TextView) window.findViewById(R.id.message);
                buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
                positiveButton = (Button) buttonLayout.findViewById(R.id.btn_p);
                negativeButton = (Button) buttonLayout.findViewById(R.id.btn_n);
                contentRoot = (ViewGroup) window.findViewById(R.id.message_content_root);
                // A customView, when set, replaces everything in the contentView container.
                if (customView != null) {
                    LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.contentView);
                    linearLayout.removeAllViews();
                    linearLayout.addView(customView);
                }
                // The resource title is applied first and the text title second, so the text wins
                // when both are set; with neither, the title view is hidden.
                if (titleResId != 0) {
                    setTitle(titleResId);
                }
                if (title != null) {
                    setTitle(title);
                }
                if (title == null && titleResId == 0) {
                    titleView.setVisibility(View.GONE);
                }
                // The message uses the same order, so text overrides a resource id; with neither,
                // the message view keeps what the layout gives it.
                if (messageResId != 0) {
                    setMessage(messageResId);
                }
                if (message != null) {
                    setMessage(message);
                }
                // -1 marks an unset button text id. Ids are applied first and strings after, so a
                // non-empty string overrides an id. setElevation needs API 21, hence the version
                // check.
                if (positiveTextResId != -1) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setText(positiveTextResId);
                    positiveButton.setOnClickListener(positiveListener);
                    if (isLollipop()) {
                        positiveButton.setElevation(0);
                    }
                }
                if (negativeTextResId != -1) {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(negativeTextResId);
                    negativeButton.setOnClickListener(negativeListener);
                    if (isLollipop()) {
                        negativeButton.setElevation(0);
                    }
                }
                if (!isEmpty(positiveText)) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setText(positiveText);
                    positiveButton.setOnClickListener(positiveListener);
                    if (isLollipop()) {
                        positiveButton.setElevation(0);
                    }
                }
                if (!isEmpty(negativeText)) {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(negativeText);
                    negativeButton.setOnClickListener(negativeListener);
                    if (isLollipop()) {
                        negativeButton.setElevation(0);
                    }
                }
                // A button is hidden only when it has neither a string nor an id, which is how a
                // single-button dialog comes out.
                if (isEmpty(positiveText) && positiveTextResId == -1) {
                    positiveButton.setVisibility(View.GONE);
                }
                if (isEmpty(negativeText) && negativeTextResId == -1) {
                    negativeButton.setVisibility(View.GONE);
                }
                // A drawable in background overrides backgroundResId because it is applied second.
                if (backgroundResId != -1) {
                    ((LinearLayout) window.findViewById(R.id.material_background)).setBackgroundResource(backgroundResId);
                }
                if (background != null) {
                    ((LinearLayout) window.findViewById(R.id.material_background)).setBackground(background);
                }

                // backgroundView takes precedence over backgroundLayoutResId, where 0 means no
                // layout.
                if (backgroundView != null) {
                    setCustomView(backgroundView);
                } else if (backgroundLayoutResId != 0) {
                    setBackgroundLayout(backgroundLayoutResId);
                }
                // cancelable defaults to false, so unless setCancelable(true) was called, the
                // dialog ignores outside taps and the back key.
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.setCancelable(cancelable);
                // dismissListener is read only here, when the controller is built on the first
                // show.
                if (dismissListener != null) {
                    dialog.setOnDismissListener(dismissListener);
                }
            }
        }

        public void setTitle(int titleId) {
            titleView.setText(titleId);
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public void setMessage(int messageId) {
            if (messageView != null) {
                messageView.setText(messageId);
            }
        }

        public void setMessage(CharSequence message) {
            if (messageView != null) {
                messageView.setText(message);
            }
        }

        public void setCustomView(View v) {
            // Layout params are set before fitListViewHeight, which reads and edits them.
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (v instanceof ListView) {
                fitListViewHeight((ListView)v);
            }
            // After addView, the pane holds only v, so the loop below checks v alone and acts only
            // if it is an AutoCompleteTextView; a missing pane skips both steps.
            LinearLayout pane = (LinearLayout) window.findViewById(R.id.message_content_view);
            if (pane != null) {
                pane.removeAllViews();
                pane.addView(v);
            }
            //让内容中的 AutoCompleteTextView 获得焦点
            int ly_count = pane != null ? pane.getChildCount() : 0;
            for (int i = 0; i < ly_count; i++) {
                if (pane.getChildAt(i) instanceof AutoCompleteTextView) {
                    AutoCompleteTextView editText = (AutoCompleteTextView) pane.getChildAt(i);
                    editText.setFocusable(true);
                    editText.requestFocus();
                    editText.setFocusableInTouchMode(true);
                }
            }
        }

        public void setBackgroundLayout(int btnResId) {
            // Replaces all of contentRoot's children with the inflated layout, attached directly
            // to contentRoot.
            contentRoot.removeAllViews();
            LayoutInflater.from(contentRoot.getContext()).inflate(btnResId, contentRoot);
        }

        public void setCancelable(boolean cancelable) {
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
        }
    }

    private static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private Context context;
    private AlertDialog dialog;
    private String positiveText;
    private String negativeText;
    /**
     * Tells the first show, which builds the controller, apart from later shows; dismiss does not
     * reset it.
     */
    private boolean shown = false;
    private DialogController controller;
    private int backgroundResId = -1;
    /**
     * -1 means no text id here, while backgroundLayoutResId, titleResId and messageResId use 0 for
     * unset.
     */
    private int positiveTextResId = -1;
    private int negativeTextResId = -1;
    private Button positiveButton;
    private Button negativeButton;
    private int backgroundLayoutResId;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean cancelable;
    private int titleResId;
    private CharSequence title;
    private View backgroundView;
    private View customView;
    private int messageResId;
    private CharSequence message;
    private Drawable background;
    /**
     * These listeners are attached only when the controller shows a button, so one set after the
     * first show is not picked up.
     */
    View.OnClickListener positiveListener;
    View.OnClickListener negativeListener;

    public MaterialDialog(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the controller, which shows the dialog itself; later calls show the
     * existing dialog again without reapplying the fields.
     */
    public void show() {
        if (!shown) {
            controller = new DialogController();
        } else {
            dialog.show();
        }
        shown = true;
    }

    /**
     * Hides the dialog but keeps it, so show() can bring it back with the same views.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public MaterialDialog setTitle(CharSequence title) {
        this.title = title;
        if (controller != null) {
            controller.setTitle(title);
        }
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        this.message = message;
        if (controller != null) {
            controller.setMessage(message);
        }
        return this;
    }

    /**
     * Only stores the text and listener; unlike setTitle, it does not touch an existing
     * controller.
     */
    public MaterialDialog setPositiveButton(String text, View.OnClickListener mPositiveListener) {
        this.positiveText = text;
        this.positiveListener = mPositiveListener;
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener mNegativeListener) {
        this.negativeText = text;
        this.negativeListener = mNegativeListener;
        return this;
    }

    public MaterialDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (controller != null) {
            controller.setCancelable(cancelable);
        }
        return this;
    }

    private boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
    /**
     * 把 ListView 的高度设为完整显示所有子项所需的高度
     */
    private void fitListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Measuring with spec 0, which is UNSPECIFIED, gives each row its natural height. Example:
        // three rows of 48 px with a 2 px divider give 144 + 2 * 2 = 148 px.
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }

            // On the setCustomView path, these are the params set just before the call, so they
            // are not null.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }
}
