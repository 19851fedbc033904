/*
 * Supplies the rows of a blacklist to an AdapterView. The caller hands in a list of BlackListModel
 * through setBlackList, getCount and getView read it, and clear drops it and clears the
 * ImageLoader. Each row shows a circular avatar with an optional badge and the user's name, and
 * inflated views are reused through a ViewHolder kept in each view's tag.
 */
package com.velrivex.youyu.app.setinfo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.youyu.app.setinfo.R;
import com.velrivex.youyu.app.setinfo.model.BlackListModel;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

/**
 * 黑名单adapter
 */
public class BlackListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Stored by reference, not copied; null counts as zero rows.
	 */
	private List<BlackListModel> mBlackList;

	public BlackListAdapter(Context context) {
		this.context = context;
	}

	public void setBlackList(List<BlackListModel> blackList) {
		this.mBlackList = blackList;
	}

	public List<BlackListModel> getBlackList() {
		return mBlackList;
	}

	@Override
	public int getCount() {
		return mBlackList == null ? 0 : mBlackList.size();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	public BlackListModel getUser(int position) {
		// With no list set this returns null, and getCount then reports 0 rows.
		return mBlackList == null ? null : mBlackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mBlackList == null ? 0 : position;
	}

	@SuppressLint("WrongViewCast") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlackListModel item = getUser(position);
		ViewHolder blacklistViewHolder;

		// Inflates the row and looks up its child views only for a new row; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.black_list, parent, false);

			blacklistViewHolder = new ViewHolder();
			blacklistViewHolder.avatar = (CertifiedHead) convertView
					.findViewById(R.id.image_head);
			blacklistViewHolder.nameText = (TextView) convertView
					.findViewById(R.id.text_name);

			convertView.setTag(blacklistViewHolder);
		} else {
			blacklistViewHolder = (ViewHolder) convertView.getTag();
		}

		blacklistViewHolder.avatar.setTipSize(DisplayUtil.dpToPx(context, 14.0F));
		// Both branches set the badge, so a recycled row never keeps the previous user's badge;
		// the badge is hidden only for type 0.
		if (item.getType() == 0) {
			blacklistViewHolder.avatar.setTipVisible(false);
		} else {
			blacklistViewHolder.avatar.setTipVisible(true);
		}
		// The avatar is fetched at 200x200, cropped to a circle, with a default image shown while
		// it loads.
		ImageLoader.builder()
				.loadResized(blacklistViewHolder.avatar.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(item.getHeadImage(),"0"), 200, 200)
				.setSourceType(ImageLoader.SourceType.NetWorkUrl)
				.setScaleType(ImageLoader.ScaleType.CENTER_CROP)
				.asCircle()
				.setPlaceholder(R.drawable.user_default_image_shape)
				.apply();

		blacklistViewHolder.nameText.setText(item.getName());

		return convertView;
	}

	public void clear() {
		mBlackList = null;
		ImageLoader.builder().clear();
	}

	class ViewHolder {
		CertifiedHead avatar;
		TextView nameText;
	}
}
