/*
 * Binds notice records to the rows of a list. getView inflates notice_view_item once per recycled
 * row and caches its child views in a ViewHolder. It then picks a layout from the record's type
 * string. Types 7, 10, 11 and 12 become system-style rows with a fixed icon and a label, type 8 is
 * a plain system row, and every other type is a user row with avatar, name, action text and a
 * preview image. Item clicks, head clicks and long clicks all go to the single NoticeClickListener
 * held in a field.
 */
package com.velrivex.youyu.app.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.im.R;
import com.velrivex.youyu.app.im.UrlRouter;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.Md5Utils;
import com.velrivex.youyu.lib.util.PreferenceUtils;

import java.util.List;

/**
 * 消息Adapter
 * */
public class NoticeAdapter extends BaseAdapter {

	/**
	 * Held by reference and not copied; null counts as an empty list for getCount, getItem and
	 * getItemId.
	 */
	private List<NoticeMessageBean> notices;
	private Context context;
	/**
	 * Pixel cap for the user-name width; it stays zero until setMaxWidth is called.
	 */
	private int maxWidth;

	public NoticeAdapter(Context c) {
		context = c;
	}

	public List<NoticeMessageBean> getNotices() {
		return notices;
	}

	/**
	 * Only swaps the list reference and does not notify the list view, so the caller must call
	 * notifyDataSetChanged for new rows to appear.
	 */
	public void setNotices(List<NoticeMessageBean> notices) {
		this.notices = notices;
	}

	/**
	 * Affects only rows inflated after this call, because the width is applied when a row is first
	 * created and not when it is reused.
	 */
	public void setMaxWidth(int maxWidth){
		this.maxWidth = maxWidth;
	}

	@Override
	public int getCount() {
		return notices == null ? 0 : notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices == null ? null : notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable when the list changes.
		return notices == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. Otherwise the holder stored as
		// the tag is reused, so every branch below must reset the visibility, text and listeners
		// that a row of another type may have left behind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_view_item, null);
			holder.userHead = (CertifiedHead) convertView.findViewById(R.id.userHead);
			holder.userName = (TextView) convertView.findViewById(R.id.showUserName);
			holder.typeText = (TextView) convertView.findViewById(R.id.showType);
			holder.contentText = (TextView) convertView.findViewById(R.id.showContent);
			holder.timeText = (TextView) convertView.findViewById(R.id.showTime);
			holder.freshImage = (MImageView) convertView.findViewById(R.id.freshImage);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemRL);
			holder.startLayout = (RelativeLayout) convertView.findViewById(R.id.showStart);
			holder.systemText = (TextView)convertView.findViewById(R.id.tvSystem);
			holder.userName.setMaxWidth(maxWidth);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the list without a null check, so the list must be set whenever rows are bound.
		final NoticeMessageBean notice = notices.get(position);
		String type = notice.getType();

		// These four types share one layout: the content may wrap to 100 lines, the star layout is
		// hidden, the user name is hidden and the avatar is a fixed icon.
		if("7".equals(type) || "10".equals(type) || "11".equals(type) || "12".equals(type)){// 每日精选 || 签到提醒 || 被设为精选 || 话题内容更新
			String info = notice.getContent();
			holder.contentText.setText(info);
			holder.contentText.setMaxLines(100);
			holder.startLayout.setVisibility(View.GONE);
			String freshType = notice.getFreshType();
			// A non-empty freshType from the record wins. Only when it is empty does the type
			// choose the fixed label; for example, type 10 with an empty freshType shows the
			// type-10 label.
			if (TextUtils.isEmpty(freshType)){
				switch (type){
					case "7":
						freshType = "每日精选";
						break;
					case "10":
						freshType = "签到提醒";
						break;
					case "11":
						freshType = "被设为精选";
						break;
					case "12":
						freshType = "话题内容更新";
						break;
				}
			}
			holder.systemText.setText(freshType);
			holder.typeText.setVisibility(View.INVISIBLE);
			holder.systemText.setVisibility(View.VISIBLE);
			holder.userName.setVisibility(View.INVISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(TimeFormatter.formatChatTime(notice.getTime()));
			holder.userHead.getUserHead().setImageResource(R.mipmap.fab_icon_circle);
			holder.userHead.setTipVisible(true);
			holder.userHead.setTipSize(DisplayUtil.dpToPx(context, 16.0F));
			// Only type 11 shows a preview image, requested at 100 by 100 with show suffix "1";
			// the other three types hide it with GONE.
			if ("11".equals(type)){
				holder.freshImage.setVisibility(View.VISIBLE);
				String freshUrl = ImageUrlSuffix.appendShowSuffix(notice.getFreshImagePath(), "1");
				ImageLoader.builder().loadResized(holder.freshImage, freshUrl, 100, 100)
						.setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.FIT_CENTER).apply();
			}else {
				holder.freshImage.setVisibility(View.GONE);
			}
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler uses the type and notice captured at bind time, so a recycled
					// row's click acts on the record it was last bound to.
					switch (type){
						case "7":
							UrlRouter.openUrlWithSuffix(notice.getShipData(), "");
							break;
						case "10":
							// Builds a query from the stored userId and the MD5 of the stored
							// access_token, each falling back to an empty string, and appends it
							// to the record's ship data URL.
							String param = "?userId="+PreferenceUtils.getString2(context,"userId","")+
									"&token="+Md5Utils.md5(PreferenceUtils.getString2(context,"access_token",""));
							UrlRouter.openUrlWithSuffix(notice.getShipData(), param);
							break;
						case "11":
							if (listener != null){
								listener.onItemClick(notice);
							}
							break;
						default:
							if (listener != null){
								listener.onItemClick(notice);
							}
							break;
					}
				}
			});
			// Turning off clickable keeps a head listener left by an earlier user row from firing
			// in this row.
			holder.userHead.setClickable(false);
		}else {
			String titleType = "";
			// User rows show a single content line and restore the name and action-text views that
			// system rows hid.
			holder.contentText.setMaxLines(1);
			holder.userName.setVisibility(View.VISIBLE);
			holder.typeText.setVisibility(View.VISIBLE);
			holder.systemText.setVisibility(View.GONE);
			if ("1".equals(type)){
				// 点赞
				titleType = "赞了你";
				// For like, follow and mention rows the content line shows the formatted time, and
				// the separate time view is hidden.
				holder.contentText.setText(TimeFormatter.formatChatTime(notice.getTime()));
				holder.timeText.setVisibility(View.INVISIBLE);
			} else if ("2".equals(type)) {
				// 评论
				titleType = "评论了你";
				holder.contentText.setText(notice.getContent());
				holder.timeText.setText(TimeFormatter.formatChatTime(notice.getTime()));
				holder.timeText.setVisibility(View.VISIBLE);
			} else if ("3".equals(type) || "9".equals(type)) {
				// Type 9 puts freshType inside the action text, while the star-layout check
				// further down reads the same field.
				if ("9".equals(type)) {
					// 在文章中回复
					titleType = "在文章" + notice.getFreshType() + "中回复了你";
				} else {
					// 回复
					titleType = "回复了你";
				}
				holder.contentText.setText(notice.getContent());
				holder.timeText.setText(TimeFormatter.formatChatTime(notice.getTime()));
				holder.timeText.setVisibility(View.VISIBLE);
			} else if ("4".equals(type)) {
				// 关注
				titleType = "关注了你";
				holder.contentText.setText(TimeFormatter.formatChatTime(notice.getTime()));
				holder.timeText.setVisibility(View.INVISIBLE);
			} else if ("6".equals(type)) {
				// 提到我
				titleType = "提到了你";
				holder.contentText.setText(TimeFormatter.formatChatTime(notice.getTime()));
				holder.timeText.setVisibility(View.INVISIBLE);
			} else if ("8".equals(type)) {
				// 系统
				holder.systemText.setText(notice.getFreshType());
				// Type 8 shows freshType as its label and keeps the content wrapping up to 100
				// lines, like the other system rows.
				holder.typeText.setVisibility(View.INVISIBLE);
				holder.systemText.setVisibility(View.VISIBLE);
				holder.userName.setVisibility(View.INVISIBLE);
				holder.contentText.setText(notice.getContent());
				holder.freshImage.setVisibility(View.GONE);
				holder.timeText.setVisibility(View.INVISIBLE);
				holder.contentText.setMaxLines(100);
				holder.userHead.setTipVisible(true);
			} else {
				// Unknown types show the raw content with an empty action text.
				holder.contentText.setText(notice.getContent());
				holder.timeText.setVisibility(View.INVISIBLE);
			}

			holder.typeText.setText(titleType);

			// Every type except 8 is a user row: certification tip, network avatar, name, head and
			// item listeners, preview image and star layout.
			if (!"8".equals(type)){
				holder.userHead.setTipSize(DisplayUtil.dpToPx(context, 16.0F));
				// A userType of 0 hides the tip, and any other value shows it.
				if (notice.getUserType() == 0){
					holder.userHead.setTipVisible(false);
				}else {
					holder.userHead.setTipVisible(true);
				}
				// The avatar is requested at 60 by 60 and cropped to a circle.
				String headUrl = ImageUrlSuffix.appendAvatarShowSuffix(notice.getHeadPath(), "0");
				ImageLoader.builder().loadResized(holder.userHead.getUserHead(), headUrl, 60, 60)
						.setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
				holder.userName.setText(notice.getUserName());
				
				holder.userHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null){
							listener.onHeadClick(notice);
						}
					}
				});
				
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null){
							listener.onItemClick(notice);
						}
					}
				});

				// Follow and in-article reply rows hide the preview with INVISIBLE, which keeps
				// its space in the layout.
				if ("4".equals(type) || "9".equals(type)){
					holder.freshImage.setVisibility(View.INVISIBLE);
				}else {
					holder.freshImage.setVisibility(View.VISIBLE);
					String freshUrl = ImageUrlSuffix.appendShowSuffix(notice.getFreshImagePath(), "1");
					ImageLoader.builder().loadResized(holder.freshImage, freshUrl, 100, 100)
							.setSourceType(ImageLoader.SourceType.NetWorkUrl).setScaleType(ImageLoader.ScaleType.FIT_CENTER).apply();
				}

				// The star layout is shown only when freshType is "2"; "1", any other value and
				// null all hide it.
				if("1".equals(notice.getFreshType())){
					holder.startLayout.setVisibility(View.GONE);
				} else if("2".equals(notice.getFreshType())){
					holder.startLayout.setVisibility(View.VISIBLE);
				} else{
					holder.startLayout.setVisibility(View.GONE);
				}
			}else {
				// Type 8 loads the bundled fab_icon by resource id instead of a network avatar,
				// and drops the head listener so a recycled avatar does nothing.
				holder.userHead.setTipVisible(true);
				ImageLoader.builder().loadResized(holder.userHead.getUserHead(), R.mipmap.fab_icon, 60, 60)
						.setSourceType(ImageLoader.SourceType.IdUrl).setScaleType(ImageLoader.ScaleType.CENTER_CROP).asCircle().apply();
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null){
							listener.onItemClick(notice);
						}
					}
				});
				holder.userHead.setOnClickListener(null);
				holder.userHead.setClickable(false);
			}
		}

		// Set for every row type. Returning true consumes the long press even with no listener, so
		// no plain click follows it.
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null){
					listener.onItemLongClick(notice);
				}
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	private class ViewHolder {
		private CertifiedHead userHead;
		private TextView userName;
		private TextView typeText;
		private TextView contentText;
		private TextView timeText;
		private TextView systemText;
		private MImageView freshImage;
		private RelativeLayout itemLayout;
		private RelativeLayout startLayout;
	}

	/**
	 * Read when a gesture fires rather than at bind time, so setting or replacing it later also
	 * covers rows already on screen.
	 */
	private NoticeClickListener listener;

	public void setListener(NoticeClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Each callback gets the bound record; onHeadClick comes only from user rows, never from types
	 * 7, 8, 10, 11 or 12.
	 */
	public interface NoticeClickListener{
		void onItemClick(NoticeMessageBean notice);

		void onHeadClick(NoticeMessageBean notice);

		void onItemLongClick(NoticeMessageBean notice);
	}
}
