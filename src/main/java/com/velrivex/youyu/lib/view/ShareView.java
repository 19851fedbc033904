/*
 * Bottom sheet that slides a share panel up from below and back down. init inflates the layout and
 * wires three fixed action buttons plus a horizontal RecyclerView of five share entries to one
 * OnItemClickListener. The list reports positions 0 to 4 and the buttons report codes 5, 6 and 7,
 * so a single callback can tell every target apart. setState picks which action rows are shown and
 * how they are labelled. show and hide animate showLayout by layoutHeight, and hide reports its
 * end through OnHideListener. release drops the view references, after which show and hide do
 * nothing.
 */
package com.velrivex.youyu.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.lib.view.animation.AnimatorBuilder;
import com.velrivex.youyu.lib.view.animation.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

public class ShareView extends RelativeLayout {
	private RelativeLayout showLayout;

	public ShareView(Context context) {
		super(context);
		init(context);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("NewApi")
	public ShareView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private View line2View;// 分割线
	private LinearLayout layout1;// 第一排
	private LinearLayout layout2;// 第2排
	private LinearLayout layout3;// 第3排
	private LinearLayout layout4;// 第4排
	private LinearLayout shareLine;// 分享到线
	private ImageView image1;
	private TextView text1;
	private TextView text3;
	private TextView text2;
	private ImageView image2;
	private ImageView image3;

	/**
	 * Slide distance in pixels. This 400 is used only until the post in init replaces it with the
	 * measured height of showLayout.
	 */
	private int layoutHeight = 400;

	private RecyclerView recycler;
	private ShareViewAdapter adapter;

	/**
	 * Every constructor ends here, so all four build the same view tree.
	 */
	private void init(Context context) {
		// With a null context nothing is inflated and every view field stays null.
		if (context == null)
			return;
		inflate(context, R.layout.share_view, this);
		showLayout = (RelativeLayout) findViewById(R.id.showRelativeLayout);
		// A tap on this full-size container, outside the panel's own click targets, slides the
		// panel away.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		image1 = (ImageView) findViewById(R.id.shareImage1);
		image2 = (ImageView) findViewById(R.id.shareImage2);
		image3 = (ImageView) findViewById(R.id.shareImage3);
		line2View = findViewById(R.id.line2);
		layout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		layout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		layout4 = (LinearLayout) findViewById(R.id.linearLayout4);
		shareLine = (LinearLayout) findViewById(R.id.shareLine);
		text1 = (TextView) findViewById(R.id.shareText1);
		text2 = (TextView) findViewById(R.id.shareText2);
		text3 = (TextView) findViewById(R.id.shareText3);
		// Codes 5, 6 and 7 sit just past the five list positions 0 to 4, so the listener can
		// separate button taps from share targets.
		image1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(5);
				}
			}
		});
		image2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(6);
				}
			}
		});
		image3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(7);
				}
			}
		});
		// Fills items before the adapter is built. The adapter keeps this same list, so it sees
		// all five entries.
		addItems();
		recycler = (RecyclerView) findViewById(R.id.recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler.setLayoutManager(layoutManager);
		adapter = new ShareViewAdapter(items);
		recycler.setAdapter(adapter);
		// Forwards the adapter's position (0 to 4) unchanged to the outer listener. Nothing
		// happens when no listener is set.
		adapter.setOnItemClickListener(new ShareViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});
		// Measured sizes are only known after layout, so the height is read in a posted runnable.
		// A show or hide that runs before it still uses 400.
		showLayout.post(new Runnable() {

			@Override
			public void run() {
				layoutHeight = showLayout.getMeasuredHeight();
			}
		});
	}

	/**
	 * Package-visible list shared by reference with the adapter. Its order fixes the positions
	 * that clicks report.
	 */
	List<ShareItem> items = new ArrayList<>();

	/**
	 * Order matters: the first entry is position 0 and the fifth is position 4.
	 */
	private void addItems() {
		ShareItem item = new ShareItem("微信", R.drawable.wechat_selector);
		items.add(item);

		ShareItem friend = new ShareItem("朋友圈",
				R.drawable.wechat_selector_friend);
		items.add(friend);

		ShareItem qq = new ShareItem("QQ", R.drawable.qq_selector);
		items.add(qq);

		ShareItem qq_zone = new ShareItem("QQ空间", R.drawable.qq_friend_selector);
		items.add(qq_zone);

		ShareItem weibo = new ShareItem("微博", R.drawable.share_wb_selector);
		items.add(weibo);
	}

	/**
	 * Each case touches only some views, so icons, texts and image3 visibility left by an earlier
	 * call stay as they were. An unknown state leaves everything unchanged. For example,
	 * setState(2) after setState(1) hides rows 2 to 4 but keeps the earlier texts on them.
	 */
	public void setState(int state) {
		switch (state) {
		// Hides the divider and all four rows but leaves shareLine as it is, so only the share
		// list remains.
		case 0:
			line2View.setVisibility(GONE);
			layout1.setVisibility(GONE);
			layout2.setVisibility(GONE);
			layout3.setVisibility(GONE);
			layout4.setVisibility(GONE);
			break;
		// The only case that shows row 3 and makes image3 visible. It relabels all three buttons.
		case 1:
			line2View.setVisibility(VISIBLE);
			layout1.setVisibility(VISIBLE);
			layout2.setVisibility(VISIBLE);
			layout3.setVisibility(VISIBLE);
			layout4.setVisibility(INVISIBLE);
			image3.setVisibility(VISIBLE);
			image2.setBackgroundResource(R.drawable.remark_selector);
			text1.setText("举报");
			text2.setText("修改备注");
			text3.setText("加入黑名单");
			break;
		// Cases 2 and 3 show only the first row, with a delete or a report label. INVISIBLE keeps
		// the hidden rows' space in the layout.
		case 2:
			line2View.setVisibility(VISIBLE);
			layout1.setVisibility(VISIBLE);
			layout2.setVisibility(INVISIBLE);
			layout3.setVisibility(INVISIBLE);
			layout4.setVisibility(INVISIBLE);
			image1.setBackgroundResource(R.drawable.share_delete_selector);
			text1.setText("删除");
			break;
		case 3:
			line2View.setVisibility(VISIBLE);
			layout1.setVisibility(VISIBLE);
			layout2.setVisibility(INVISIBLE);
			layout3.setVisibility(INVISIBLE);
			layout4.setVisibility(INVISIBLE);
			image1.setBackgroundResource(R.drawable.jubao_selector);
			text1.setText("举报");
			break;
		case 4:
			line2View.setVisibility(VISIBLE);
			layout1.setVisibility(VISIBLE);
			layout2.setVisibility(VISIBLE);
			layout3.setVisibility(INVISIBLE);
			layout4.setVisibility(INVISIBLE);
			image2.setBackgroundResource(R.drawable.heimd_selector);
			text1.setText("举报");
			text2.setText("移出黑名单");
			break;
		// Hides only the share-to line and changes no other rows.
		case 5:
			shareLine.setVisibility(GONE);
			break;
		// Cases 6 to 9 show rows 1 and 2 and pair a delete or report button with a recommend or
		// unrecommend button.
		case 6:
			line2View.setVisibility(VISIBLE);
			layout1.setVisibility(VISIBLE);
			layout2.setVisibility(VISIBLE);
			layout3.setVisibility(INVISIBLE);
			layout4.setVisibility(INVISIBLE);
			image1.setBackgroundResource(R.drawable.share_delete_selector);
			text1.setText("删除");
			image2.setBackgroundResource(R.mipmap.share_recommend);
			text2.setText("加入推荐");
			break;
		case 7:
			line2View.setVisibility(VISIBLE);
			layout1.setVisibility(VISIBLE);
			layout2.setVisibility(VISIBLE);
			layout3.setVisibility(INVISIBLE);
			layout4.setVisibility(INVISIBLE);
			image1.setBackgroundResource(R.drawable.share_delete_selector);
			text1.setText("删除");
			image2.setBackgroundResource(R.mipmap.share_recommend_no);
			text2.setText("取消推荐");
			break;
		case 8:
			line2View.setVisibility(VISIBLE);
			layout1.setVisibility(VISIBLE);
			layout2.setVisibility(VISIBLE);
			layout3.setVisibility(INVISIBLE);
			layout4.setVisibility(INVISIBLE);
			image1.setBackgroundResource(R.drawable.jubao_selector);
			text1.setText("举报");
			image2.setBackgroundResource(R.mipmap.share_recommend);
			text2.setText("加入推荐");
			break;
		case 9:
			line2View.setVisibility(VISIBLE);
			layout1.setVisibility(VISIBLE);
			layout2.setVisibility(VISIBLE);
			layout3.setVisibility(INVISIBLE);
			layout4.setVisibility(INVISIBLE);
			image1.setBackgroundResource(R.drawable.jubao_selector);
			text1.setText("举报");
			image2.setBackgroundResource(R.mipmap.share_recommend_no);
			text2.setText("取消推荐");
			break;
		}
	}

	/**
	 * Receives list positions 0 to 4 and button codes 5 to 7. It may be null, and every caller
	 * checks for that.
	 */
	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Called only when the hide animation ends, not when show runs.
	 */
	private OnHideListener stateListener;

	public interface OnHideListener {
		void onHide();
	}

	public void setOnState(OnHideListener listener) {
		stateListener = listener;
	}

	/**
	 * 显示
	 */
	public void show() {
		// The view is made visible at the start of the 300 ms animation, so the panel is seen
		// sliding from layoutHeight below up to 0.
		if (showLayout != null) {
			ViewAnimator.animate(new View[] { showLayout }).translationY(layoutHeight, 0.0F).duration(300L)
					.onStart(new AnimatorBuilder.AnimationStartListener() {

						@Override
						public void onStart() {
							ShareView.this.setVisibility(VISIBLE);
						}
					}).start();
		}
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		if (showLayout != null) {
			// Slides from 0 down by layoutHeight. Only once it ends is the whole view set to GONE
			// and the hide listener told.
			ViewAnimator.animate(new View[] { showLayout }).translationY(0.0F, layoutHeight).duration(300L)
					.onEnd(new AnimatorBuilder.AnimationEndListener() {

						@Override
						public void onEnd() {
							ShareView.this.setVisibility(GONE);
							if (stateListener != null) {
								stateListener.onHide();
							}
						}
					}).start();
		}
	}

	/**
	 * Clears references for teardown. Later show and hide calls skip their work because showLayout
	 * is null. Detaching the adapter lets the RecyclerView let go of the item list.
	 */
	public void release() {
		if (showLayout != null) {
			showLayout.clearAnimation();
			showLayout = null;
		}
		if (recycler != null) {
			recycler.setAdapter(null);
			recycler = null;
		}
		adapter = null;
		line2View = null;
		layout1 = null;
		layout2 = null;
		layout3 = null;
		layout4 = null;
		shareLine = null;
		image1 = null;
		text1 = null;
		text2 = null;
		image2 = null;
		image3 = null;
		items = null;
	}

}
