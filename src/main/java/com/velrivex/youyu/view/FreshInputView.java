/*
 * Hosts a message input whose text is mirrored into a styled display view and capped at 200
 * characters, with a send button, an @ button and detection of a typed @. A TextWatcher on the
 * EditText keeps the display text, the send icon and its "haveMsg"/"noMsg" tag in step, and the
 * send click reads that tag to decide whether to pass the trimmed text to onSendMessage. The @
 * button records the caret position that setAtMsg later uses to insert a mention into the display
 * text, so onAtClick comes before setAtMsg.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.link.TextLinkUtil;

public class FreshInputView extends ScrollView {
    public interface InputActionListener {
        void onAtClick();

        void onSendMessage(String s);

        void onAtInput();
    }

    private Context context;
    private TextView showMessageView;
    private EditText inputView;
    private ImageView atIcon;
    private ImageView expressIcon;
    private RelativeLayout sendLayout;
    /**
     * Caret end captured when the @ icon is tapped; it stays 0 until then.
     */
    private int cursorPosition = 0;
    private InputActionListener listener;

    public FreshInputView(Context context) {
        super(context);
        initViews(context);
    }

    public FreshInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FreshInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FreshInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.fresh_input_view, this);
        showMessageView = (TextView) findViewById(R.id.amShowEdMessage);
        inputView = (EditText) findViewById(R.id.amInputText);
        atIcon = (ImageView) findViewById(R.id.amAtImageView);
        sendLayout = (RelativeLayout) findViewById(R.id.amSendRelativeLayout);
        expressIcon = (ImageView) findViewById(R.id.amShowExpress);

        bindListeners();
    }

    /**
     * Runs once from initViews, and also asks for the soft keyboard on the input while the view is
     * being constructed.
     */
    private void bindListeners() {
        final int separator = 200;
        inputView.addTextChangedListener(new TextWatcher() {
            // Length of the text just before each edit; afterTextChanged compares against it to
            // tell whether the text grew.
            int lastLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入控制
                if (null != inputView) {
                    // Length is measured on the trimmed text. When it exceeds 200, the first 200
                    // trimmed characters replace the text, which re-enters this watcher at exactly
                    // 200 characters, so the cut happens once. Pasting 250 characters leaves 200
                    // with the caret at the end, and the rewrite also drops leading and trailing
                    // spaces.
                    String content = inputView.getText().toString().trim();
                    if (content.length() > 0) {
                        if (content.length() > separator) {
                            inputView.setText(content.substring(0, separator));
                            inputView.setSelection(content.substring(0, separator).length());
                        }

                        // The send click checks the tag set here, and whitespace-only input counts
                        // as empty.
                        expressIcon.setImageResource(R.mipmap.send_have_image);
                        expressIcon.setTag("haveMsg");
                    } else {
                        expressIcon.setImageResource(R.mipmap.send_no_image);
                        expressIcon.setTag("noMsg");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 生成带样式的显示文本
                SpannableString string = TextLinkUtil.createLinkedText(inputView.getText().toString(), showMessageView, null);
                showMessageView.setText(string);

                // @输入
                String check = showMessageView.getText().toString();
                // Only growth counts, and only the last character of the whole text is checked, so
                // onAtInput fires for an @ typed at the end and only while a non-empty "userId" is
                // stored.
                int currentLen = check.length();
                if (currentLen > lastLength) {
                    String ss = check.substring(currentLen - 1, currentLen);
                    if ("@".equals(ss)) {
                        //判断是否登录
                        String userId = PreferenceUtils.getString3(context, "userId");
                        if (null != userId && userId.length() > 0) {
                            if (null != listener) {
                                listener.onAtInput();
                            }
                        }
                    }
                }
            }
        });

        sendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input only hides the keyboard; a non-empty one hides it and sends the
                // trimmed text.
                String s = (String) expressIcon.getTag();
                if ("noMsg".equals(s)) {
                    DisplayUtil.hideKeyboard(inputView);
                } else if ("haveMsg".equals(s)) {
                    DisplayUtil.hideKeyboard(inputView);
                    if (null != listener) {
                        String content = inputView.getText().toString().trim();
                        listener.onSendMessage(content);
                    }
                }
            }
        });

        atIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != inputView) {
                    // Saved before onAtClick so that setAtMsg inserts the mention at this point.
                    cursorPosition = inputView.getSelectionEnd();
                }
                if (null != listener) {
                    listener.onAtClick();
                }
            }
        });

        DisplayUtil.showKeyboard(inputView);
    }

    /**
     * toggleSoftInput flips the keyboard state, so if the keyboard is already showing this call
     * can hide it.
     */
    public void focusInput() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setAtMsg(String msg) {
        if (" ".equals(msg)) {
            return;
        }
        String content = showMessageView.getText().toString();
        String head = content;
        String tail = "";
        if (content.length() > cursorPosition) {
            head = content.substring(0, cursorPosition);
            tail = content.substring(cursorPosition, content.length());
        }
        String at = "@";
        String result = head + at + msg + " " + tail;
        inputView.setText(result);
        inputView.setSelection(Math.min((head + at + msg + " ").length(), inputView.getText().length()));
    }

    /**
     * Appends the text and a trailing space to the end of the current display text, ignoring a
     * single space; the caret is not moved explicitly.
     */
    public void setInPutMsg(String msg) {
        if (" ".equals(msg)) {
            return;
        }
        String result = showMessageView.getText().toString() + msg + " ";
        inputView.setText(result);
    }

    public void setHindText(String s) {
        if (null != inputView) {
            inputView.setHint(s);
        }
    }

    public EditText getInputView() {
        return inputView;
    }

    public void setOnViewClick(InputActionListener clickListener) {
        this.listener = clickListener;
    }

    /**
     * Only nulls the child references; the action listener stays set, and onTextChanged checks
     * inputView for null.
     */
    public void releaseViews() {
        showMessageView = null;
        inputView = null;
        atIcon = null;
        expressIcon = null;
        sendLayout = null;
    }
}
