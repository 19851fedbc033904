/*
 * Touch-editing layer that draws the stickers attached to one image and lets the user select,
 * drag, scale-rotate and delete them. setImagePath must be called first: it loads that image's
 * id-to-sticker map from StickerManager, and addSticker, onDraw and onTouchEvent all work on that
 * map, while additions and deletions are also reported to StickerManager. Each sticker's visible
 * flag serves as its selection mark, and the static ImageConfig.enabled flag is raised during
 * interaction and lowered when the gesture ends. A tap that selects nothing is forwarded to
 * OnTouchViewListener with the touch coordinates.
 */
package com.velrivex.youyu.app.publishimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivex.youyu.lib.image.ImageConfig;
import com.velrivex.youyu.lib.util.ToastUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StickerView extends View {

	private Context appContext;
	/**
	 * Sticker being dragged or rotated; move events act only on it.
	 */
	private StickerItem activeSticker;
	/**
	 * lastX/lastY hold the previous touch point for per-move deltas; downX/downY hold the press
	 * point for tap detection.
	 */
	private float lastX, lastY, downX, downY;
	private OnTouchViewListener touchListener;
	private boolean movable = true; // 是否可以移动
	/**
	 * Key of the sticker whose delete area was pressed; -1 until one is.
	 */
	private int activeId = -1; // 当前操作的贴图id
	private Paint borderPaint = new Paint(); // 画笔
	private static int MODE_NONE = 0, MODE_DRAG = 1, MODE_DELETE = 2, MODE_ROTATE = 3;

	private String imagePath;

	private LinkedHashMap<Integer, StickerItem> stickers;//编辑图片对应的所有贴纸
	/**
	 * One of the MODE_ values, set on press and reset to MODE_NONE on release.
	 */
	private int mode;
	/**
	 * Working value for picking the next sticker key.
	 */
	private int stickerIndex;//贴纸的自增id

	public StickerView(Context context) {
		super(context);
		init(context);
	}

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		this.appContext = context;
		this.mode = MODE_NONE;
		borderPaint.setColor(Color.RED);
		borderPaint.setAlpha(100);
	}

	public void setImagePath(String imagePath) {
		this.stickers  = StickerManager.getInstance().getStickersByTag(imagePath);
		stickerIndex = stickers.size();//当前贴纸数量
		this.imagePath = imagePath;
		refresh();
	}

	/**
	 * 是否可以移动
	 */
	public void setMove(boolean movable) {
		this.movable = movable;
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		invalidate();
	}

	public void addSticker(Bitmap bitmap) {
		if (null != stickers) {
			StickerItem item = new StickerItem(getContext());
			// At most five stickers: the count must be four or less before adding.
			stickerIndex = stickers.size();//当前贴纸数量

			if (stickerIndex <= 4) {
				item.setBitmap(bitmap, this);
				if (null != activeSticker) {
					activeSticker.visible = false;
				}

				// The new key starts at count plus one and skips keys already taken, e.g. keys 1,
				// 2 and 4 give count 3, so 4 is taken and the sticker gets 5.
				stickerIndex++;

				while(stickers.get(stickerIndex) != null)
					stickerIndex++;

				stickers.put(stickerIndex, item);

				StickerData stickerData = new StickerData();
				stickerData.setPath(imagePath);
				stickerData.setId(stickerIndex);
				stickerData.setSticker(item);

				StickerManager.getInstance().addEntry(stickerData);

				// All stickers, including the new one, are deselected before the redraw.
				Iterator iter = stickers.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					StickerItem entryItem = (StickerItem) entry.getValue();
					entryItem.visible = false;
				}
				invalidate();
			} else {
				ToastUtil.showShort(appContext, "最多添加5个贴纸");
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
		if (null != stickers && stickers.size() > 0) {
			// LinkedHashMap keeps insertion order, so stickers added later are drawn on top.
			for (Integer key : stickers.keySet()) {
				StickerItem item = stickers.get(key);
				item.draw(canvas);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (movable) {
			boolean handled = super.onTouchEvent(event);
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // 单个手指的
				// A press tests every sticker's delete area, then rotate area, then body; when
				// several stickers match, the one later in the map decides the mode and active
				// sticker.
				downX = event.getX();
				downY = event.getY();

				Iterator iter = stickers.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, StickerItem> entry = (Map.Entry<Integer, StickerItem>) iter.next();
					StickerItem item = (StickerItem) entry.getValue();
					if (item.lastDeleteRect.contains(x, y)) {
						activeId = entry.getKey();
						mode = MODE_DELETE;
						ImageConfig.enabled = true;
					} else if (item.lastRotateRect.contains(x, y)) {
						if (null != activeSticker) {
							activeSticker.visible = false;
						}
						activeSticker = item;
						clearSelectedFlags();
						activeSticker.visible = true;
						mode = MODE_ROTATE;
						lastX = x;
						lastY = y;
						ImageConfig.enabled = true;
						handled = true;
					} else if (item.originalBounds.contains(x, y)) {
						if (null != activeSticker) {
							activeSticker.visible = false;
						}
						activeSticker = item;
						clearSelectedFlags();
						activeSticker.visible = true;
						mode = MODE_DRAG;
						lastX = x;
						lastY = y;
						ImageConfig.enabled = true;
						handled = true;
					} else {
						lastX = x;
						lastY = y;
						ImageConfig.enabled = false;
					}
				}

				// An unhandled press with no gesture mode drops the active sticker.
				if (!handled) {
					if (null != activeSticker && mode == MODE_NONE) {
						activeSticker = null;
					}
				}


				break;
			case MotionEvent.ACTION_UP: // 手指离开
			case MotionEvent.ACTION_CANCEL:
				// Deletion happens on release, not on press, and only for a positive key; keys
				// given by addSticker start at 1.
				if (activeId > 0 && mode == MODE_DELETE ) {
					if (null != stickers) {
						stickers.remove(activeId);
					}
					mode = MODE_NONE;
					invalidate();
					StickerManager.getInstance().removeEntry(imagePath, activeId);
				} else {
					mode = MODE_NONE;
					// Movement under 10 pixels in both axes counts as a tap.
					if (Math.abs(x - downX) < 10 && Math.abs(y - downY)<10) {
						// With nothing selected the tap goes to the listener as integer
						// coordinates.
						if (isNoneSelected()) {
							if (null != touchListener) {
								touchListener.onTouch((int) x, (int) y);
								clearSelection();
							}
							handled = false;
						} else {
							// With a sticker selected, a tap outside every sticker's delete,
							// rotate and body areas deselects all.
							boolean touchOtherObject = true;
							Iterator objectIterator = stickers.entrySet().iterator();
							while (objectIterator.hasNext()) {
								Map.Entry<Integer, StickerItem> entry = (Map.Entry<Integer, StickerItem>) objectIterator.next();
								StickerItem item = (StickerItem) entry.getValue();
								if (item.lastDeleteRect.contains(x, y)) {
									touchOtherObject = false;
								} else if (item.lastRotateRect.contains(x, y)) {
									touchOtherObject = false;
								} else if (item.originalBounds.contains(x, y)) {
									touchOtherObject = false;
								}
							}
							if (touchOtherObject) {
								clearSelection();
							}
							handled = false;
						}
					} else {
						handled = false;
					}
				}

				ImageConfig.enabled = false;
				// Tap and drag releases return false; a delete release returns what the superclass
				// reported.
				return handled;
			case MotionEvent.ACTION_MOVE: // 滑动手指的
				break;
			default:
				return handled;
			}

			// 按下和滑动时按当前模式移动或缩放旋转选中的贴纸
			if (this.mode == MODE_DRAG) {
				// Reached on press and on move; on press the last and current points are equal, so
				// the first step moves by zero.
				float dx = x - lastX;
				float dy = y - lastY;
				if (null != activeSticker) {
					activeSticker.moveBy(dx, dy);
					ImageConfig.enabled = true;
					invalidate();
				}
				lastX = x;
				lastY = y;
			} else if (this.mode == MODE_ROTATE) {
				float dx = x - lastX;
				float dy = y - lastY;
				if (null != activeSticker) {
					activeSticker.scaleAndRotate(dx, dy);
					ImageConfig.enabled = true;
					invalidate();
				}
				lastX = x;
				lastY = y;
			}
		}
		else {
			// Returning false when not movable declines the gesture, so its later events are not
			// delivered here.
			ImageConfig.enabled = false;
			result = false;
		}
		return result;
	}

	/**
	 * 设置触摸事件监听
	 *
	 * @param touchListener
	 */
	public void setOnTouchViewListener(OnTouchViewListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * 触摸View接口
	 *
	 */
	public interface OnTouchViewListener {
		void onTouch(int x, int y);
	}

	/**
	 * 清除所有选择项
	 */
	private void clearSelection() {
		if (null != stickers && stickers.size() > 0) {
			Iterator iter = stickers.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				StickerItem item = (StickerItem) entry.getValue();
				item.visible = false;
			}
			invalidate();
		}
	}

	/**
	 * 是否没有选中的贴纸
	 */
	private boolean isNoneSelected() {
		// Any sticker with visible set counts as selected.
		if (null != stickers && stickers.size() > 0) {
			Iterator iter = stickers.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				StickerItem item = (StickerItem) entry.getValue();
				if (item.visible == true) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Unlike clearSelection, this only resets the flags and does not invalidate; the caller
	 * redraws.
	 */
	private void clearSelectedFlags() {
		if (null != stickers && stickers.size() > 0) {
			for (Integer key : stickers.keySet()) {
				StickerItem item = stickers.get(key);
				if (item != null ) {
					item.visible = false;
				}
			}
		}
	}
}
