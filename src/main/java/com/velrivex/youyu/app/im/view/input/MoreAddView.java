/*
 * Provides a panel with camera and album buttons that forwards their clicks to an
 * OnMoreViewListener. Every constructor inflates the layout and attaches one click handler per
 * button. The handlers read the listener field only when clicked, so the listener can be set or
 * changed at any time after construction.
 */
package com.velrivex.youyu.app.im.view.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.youyu.app.im.R;

public class MoreAddView extends RelativeLayout
{
	private ImageView cameraButton;
	private ImageView albumButton;
	
	private OnMoreViewListener viewClickListener;
	
	/**
	 * Called from each constructor; the layout must contain both ids.
	 */
	private void initView(Context context)
	{
		View.inflate(context, R.layout.more_add_view, this);
		
		cameraButton = (ImageView)findViewById(R.id.startCamera);
		albumButton = (ImageView)findViewById(R.id.startAlbum);
		
		cameraButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// A click before any listener is set, or after it is set to null, is silently
				// dropped.
				if(viewClickListener != null)
					viewClickListener.onCameraClick();
			}
		});
		albumButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				if(viewClickListener != null)
					viewClickListener.onAlbumClick();
			}
		});
	}

	public MoreAddView(Context context)
	{
		super(context);
		initView(context);
	}

	public MoreAddView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public MoreAddView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("NewApi") 
	public MoreAddView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) 
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}
	
	public interface OnMoreViewListener
	{
		public void onCameraClick();
		public void onAlbumClick();
	}

	/**
	 * Only one listener is kept, and a later call replaces it.
	 */
	public void setOnMoreViewClickListener(OnMoreViewListener listener)
	{
		this.viewClickListener = listener;
	}
	
	public void release()
	{
		// Only the field references are cleared; the click handlers stay on the views and still
		// forward clicks to the listener.
		cameraButton = null;
		albumButton = null;
	}
}
