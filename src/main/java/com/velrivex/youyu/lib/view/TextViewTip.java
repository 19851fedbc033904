/*
 * Adds one null-guarded text setter to a plain TextView. The three constructors pass straight
 * through to TextView.
 */
package com.velrivex.youyu.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewTip extends TextView {

	public TextViewTip(Context context) {
		super(context);
	}

	public TextViewTip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewTip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 传入null时不更新文本
	 */
	public void setMessage(String message) {
		// An empty string is not null, so it still clears the visible text.
		if (message != null) {
			this.setText(message);
		}
	}
}
