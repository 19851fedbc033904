/*
 * Supplies the rows of a favourites list. setItems hands in FavouriteModel objects, and getView
 * binds each one to a reused row with the poster's avatar, name, first picture, relative time and
 * an extra layout. A null list counts as empty, and clear drops the list and clears the
 * ImageLoader.
 */
package com.velrivex.youyu.app.setinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.model.FavouriteModel;
import com.velrivex.youyu.lib.util.RelativeTimeUtil;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

/**
 * 收藏的列表adapter
 */
public class FavouriteAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored by reference; null counts as zero rows.
	 */
	private List<FavouriteModel> items;

	public FavouriteAdapter(Context context) {
		this.context = context;
	}

	public List<FavouriteModel> getItems() {
		return items;
	}

	public void setItems(List<FavouriteModel> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavouriteModel item = (FavouriteModel) getItem(position);
		ViewHolder viewHolder;

		// A new row has its views looked up once and stored in a ViewHolder on the tag; recycled
		// rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_item_favourite, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (CertifiedHead) convertView
					.findViewById(R.id.sdv_show_head);
			viewHolder.picture = (MImageView) convertView
					.findViewById(R.id.sdv_show_pic);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.show_date);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_show_name);
			viewHolder.startLayout = (RelativeLayout) convertView
					.findViewById(R.id.showStart);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The remark name is shown instead of the user name unless it is empty. It must not be
		// null, since equals is called on it.
		if (item.getRemarkName().equals("")) {
			viewHolder.nameText.setText(item.getUserName());
		} else {
			viewHolder.nameText.setText(item.getRemarkName());
		}

		viewHolder.avatar.setTipSize(DisplayUtil.dpToPx(context, 16.0F));
		// Calling equals on the "0" literal keeps a null user type from throwing, and a null type
		// shows the badge.
		if ("0".equals(item.getUserType())) {
			viewHolder.avatar.setTipVisible(false);
		} else {
			viewHolder.avatar.setTipVisible(true);
		}
		// The avatar loads at 200x200 as a cropped circle, while the picture below loads at
		// 400x400, fitted whole inside its view, with the loader's default placeholders.
		ImageLoader.builder()
				.loadResized(viewHolder.avatar.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(item.getHeadUrl(),"0"), 200, 200)
				.setSourceType(ImageLoader.SourceType.NetWorkUrl)
				.setScaleType(ImageLoader.ScaleType.CENTER_CROP)
				.asCircle()
				.setPlaceholder(R.drawable.user_default_image_shape)
				.apply();
		ImageLoader.builder()
				.loadResized(viewHolder.picture, ImageUrlSuffix.appendShowSuffix(item.getFirstPicUrl(), "0"), 400, 400)
				.setSourceType(ImageLoader.SourceType.NetWorkUrl)
				.setScaleType(ImageLoader.ScaleType.FIT_CENTER)
				.useDefaultPlaceholders()
				.apply();
		viewHolder.dateText.setText(RelativeTimeUtil.formatRelativeTime(item.getTime()));

		// Only type 2 shows startLayout. Setting GONE for every other type keeps a recycled row
		// from showing it.
		if (item.getType() == 2) {
			viewHolder.startLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.startLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void clear() {
		items = null;
		ImageLoader.builder().clear();
	}

	class ViewHolder {
		CertifiedHead avatar;
		MImageView picture;
		TextView nameText;
		TextView dateText;
		RelativeLayout startLayout;
	}

}
