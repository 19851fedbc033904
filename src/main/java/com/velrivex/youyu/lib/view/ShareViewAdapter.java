/*
 * RecyclerView adapter that shows share entries as icon-and-name items and reports taps by
 * position. It keeps a reference to the caller's list, so getItemCount and binding always read
 * that list's current contents. onCreateViewHolder always builds an ItemHolder, which makes the
 * cast in onBindViewHolder hold.
 */
package com.velrivex.youyu.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ShareViewAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			@SuppressLint("RecyclerView") final int position) {
		// The cast is valid because createItemHolder is the only source of holders for this
		// adapter.
		bindItem((ItemHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	private List<ShareItem> items;

	ShareViewAdapter(List<ShareItem> items) {
		this.items = items;
	}

	public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(
				R.layout.share_layout, parent, false);
		ItemHolder holder = new ItemHolder(view);
		return holder;
	}

	/**
	 * Only the icon is clickable, not the name. The listener captures the position passed at bind
	 * time, so the list must not change without a rebind, or taps report a stale index.
	 */
	public void bindItem(ItemHolder holder,
			@SuppressLint("RecyclerView") final int position) {
		ShareItem data = items.get(position);
		holder.icon.setImageResource(data.getIconRes());
		holder.name.setText(data.getName());
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens until a listener is set. ShareView sets one right after it
				// builds this adapter.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class ItemHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView name;

		ItemHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.shareImage);
			name = (TextView) itemView.findViewById(R.id.shareName);
		}
	}

	/**
	 * Package-private setter, so only classes in this package can attach a listener.
	 */
	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int pos);
	}

	void setOnItemClickListener(
			OnItemClickListener listener) {
		itemClickListener = listener;
	}
}
