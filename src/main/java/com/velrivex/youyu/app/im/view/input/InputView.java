/*
 * Provides a chat input bar that switches between a text box and a hold-to-record button. It also
 * swaps the more and send buttons depending on whether the typed text is blank. Every constructor
 * inflates the layout, looks up the views and wires listeners. onClick changes visibility and then
 * forwards the click to the OnInputViewListener. The text watcher drives the send/more swap on
 * every edit. release drops the view references, after which both getters return null.
 */
package com.velrivex.youyu.app.im.view.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.aduioplay.RecordButton;

public class InputView extends RelativeLayout implements TextWatcher, View.OnClickListener
{
	private ImageView buttonAudio;
	private ImageView buttonText;
	private RecordButton audioRecord;
	private EditText editText; 
	private ImageView buttonEmoji;
	private ImageView buttonMore;
	private ImageView buttonSend;
	private OnInputViewListener viewClickListener;
	
	/**
	 * Each constructor runs this, so the layout must contain every id looked up here or the casts
	 * and setupListeners fail.
	 */
	private void initView(Context context)
	{
		// Passing this as root attaches the inflated children directly to this RelativeLayout.
		View.inflate(context, R.layout.input_message_view, this);
		
		buttonAudio = (ImageView)findViewById(R.id.buttonAudioMessage);
		buttonText = (ImageView)findViewById(R.id.buttonTextMessage);
		audioRecord = (RecordButton)findViewById(R.id.audioRecord);
		editText = (EditText)findViewById(R.id.editTextMessage);
		buttonEmoji = (ImageView)findViewById(R.id.emoji_button);
		buttonMore = (ImageView)findViewById(R.id.buttonMoreFuntionInText);
		buttonSend = (ImageView)findViewById(R.id.buttonSendMessage);
		
		// Runs last because it dereferences every view field found above.
		setupListeners();
	}
	
	public EditText getEditTextMessage()
	{
		return editText;
	}
	
	public RecordButton getAudioRecord()
	{
		return audioRecord;
	}
	
	private void setupListeners()
	{
		buttonAudio.setOnClickListener(this);
		buttonText.setOnClickListener(this);
		buttonEmoji.setOnClickListener(this);
		buttonMore.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
		
		// Starts in text mode: audio toggle visible, record button hidden, send hidden until
		// non-blank text is typed.
		buttonAudio.setVisibility(VISIBLE);
		buttonText.setVisibility(GONE);
		audioRecord.setVisibility(GONE);
		editText.setVisibility(VISIBLE);
		buttonMore.setVisibility(VISIBLE);
		buttonSend.setVisibility(GONE);

		editText.addTextChangedListener(this);

	}
	
	public InputView(Context context)
	{
		super(context);
		initView(context);
	}

	public InputView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public InputView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("NewApi") 
	public InputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) 
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.buttonAudioMessage)
		{
			// Clearing the text fires onTextChanged, which hides send and shows more before the
			// box is hidden, so no send button lingers in audio mode.
			editText.setText("");
			editText.setVisibility(GONE);
			audioRecord.setVisibility(VISIBLE);
			buttonAudio.setVisibility(GONE);
			buttonText.setVisibility(VISIBLE);
			if(viewClickListener != null)
				viewClickListener.onAudioClick();
		}
		else if(v.getId() == R.id.buttonTextMessage)
		{
			editText.setVisibility(VISIBLE);
			audioRecord.setVisibility(GONE);
			buttonAudio.setVisibility(VISIBLE);
			buttonText.setVisibility(GONE);
			if(viewClickListener != null)
				viewClickListener.onTextClick();
		}
		else if(v.getId() == R.id.emoji_button)
		{
			// Emoji and more both switch back to text mode, in the same way as the text toggle,
			// before notifying the listener.
			editText.setVisibility(VISIBLE);
			audioRecord.setVisibility(GONE);
			buttonAudio.setVisibility(VISIBLE);
			buttonText.setVisibility(GONE);
			if(viewClickListener != null)
				viewClickListener.onEmojiClick();
		}
		else if(v.getId() == R.id.buttonMoreFuntionInText)
		{
			editText.setVisibility(VISIBLE);
			audioRecord.setVisibility(GONE);
			buttonAudio.setVisibility(VISIBLE);
			buttonText.setVisibility(GONE);
			if(viewClickListener != null)
				viewClickListener.onMoreClick();
		}
		else if(v.getId() == R.id.buttonSendMessage)
		{
			// Send neither reads nor clears the text; the listener can reach it through
			// getEditTextMessage.
			if(viewClickListener != null)
				viewClickListener.onSendClick();
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// release nulls editText but leaves this watcher attached, and this guard skips any later
		// callback.
		if (editText != null){
			// Text is trimmed, so "  " counts as empty and shows more. After the first edit send
			// toggles INVISIBLE, which keeps its space, while the initial state uses GONE.
			if (editText.getText().toString().trim().length() > 0){
				buttonSend.setVisibility(VISIBLE);
				buttonMore.setVisibility(INVISIBLE);
			}else {
				buttonSend.setVisibility(INVISIBLE);
				buttonMore.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	public interface OnInputViewListener
	{
		public void onAudioClick();
		public void onTextClick();
		public void onEmojiClick();
		public void onMoreClick();
		public void onSendClick();
	}
	
	/**
	 * Holds a single listener, so a new call replaces the old one. Null is allowed, since every
	 * callback is null-checked.
	 */
	public void setOnViewClickListener(OnInputViewListener listener)
	{
		this.viewClickListener = listener;
	}
	
	public void release()
	{
		buttonAudio = null;
		buttonText = null;
		audioRecord = null;
		editText = null;
		buttonEmoji = null;
		buttonMore = null;
		buttonSend = null;
		audioRecord = null;
	}
}
