/*
 * Builds the image to be saved by drawing every item's bitmap, placed by that item's matrix, onto
 * a new transparent ARGB_8888 bitmap of the requested size. Items are drawn in list order, so
 * later ones, such as stickers after the photo, cover earlier ones.
 */
package com.velrivex.youyu.app.publishimage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * 将原图和贴纸信息合成目标图(要保存的图)
 */

public class BitmapComposer {

	/**
	 * 合成图
	 * 
	 * @param width
	 *            要保存的图片的宽
	 * @param height
	 *            要保存的图片的高
	 * @param items
	 *            要合成的元素集，如：原图和所有的贴纸
	 * @return 合成后的图片
	 */
	public static Bitmap composeBitmap(int width, int height, List<StickerItem> items) {
		// 创建一个空的Bitmap（这里作为最终的背景图）
		Bitmap baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// 初始化画布绘制的图像到baseBitmap
		Canvas canvas = new Canvas(baseBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// 绘制贴图
		for (StickerItem item : items) {
			// 将STICKER添加到baseBitmap图片
			canvas.drawBitmap(item.bitmap, item.matrix, paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}

		return baseBitmap;
	}

}
