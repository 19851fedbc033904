/*
 * Draws bitmaps onto new ARGB_8888 canvases in two ways: a watermark placed at an offset from the
 * source's bottom-right corner, or one bitmap stretched to another's size with the second drawn
 * over it. addWatermark converts dp margins with dpToPx and passes the resulting top-left corner
 * to drawWatermark.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapUtils {
	
	/**
	 * 合成位图
	 */
	private static Bitmap drawWatermark(Bitmap src, Bitmap watermark, int x, int y) {
        if (src != null) {
            Bitmap dst = Bitmap.createBitmap(src.getWidth(),src.getHeight(),
            		Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            canvas.drawBitmap(src, 0, 0, null);
            canvas.drawBitmap(watermark, x, y, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return dst;
        }
        return null;
    }
    
    /**
     * 在右下角添加水印，right、bottom 为距边缘的 dp 值
     */
    public static Bitmap addWatermark(Context ctx, Bitmap src, Bitmap gif, int right, int bottom) {
        // Example: a 1080-pixel-wide source, a 200-pixel-wide watermark and right = 10 dp at
        // density 3 give x = 1080 - 200 - 30 = 850; negative results put the watermark partly past
        // the left or top edge.
        int x = src.getWidth() - gif.getWidth() - dpToPx(ctx, right);
        int y = src.getHeight() - gif.getHeight() - dpToPx(ctx, bottom);
        return drawWatermark(src, gif, x, y);
    }

    /**
     * Convert Dp to Pixel
     */
    public static int dpToPx(Context ctx, float dp){
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * density + 0.5f);

    }
    
    /**
 	 * 合并位图 原文: Combine two bitmaps
 	 */
  	public static Bitmap combineBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
		if (bitmap1 == null) {
			return null;
		}

		if (bitmap2 == null) {
			return null;
		}

		// The result takes bitmap2's size, and bitmap1 is stretched on each axis separately to
		// fill it, so bitmap1's aspect ratio is not kept.
		float width = bitmap2.getWidth();
		float height = bitmap2.getHeight();
		int bitmap1Width = bitmap1.getWidth();
		int bitmap1Height = bitmap1.getHeight();
		Bitmap result = Bitmap.createBitmap((int) width, (int) height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		// Compute the scale
		float scaleW = bitmap1Width != 0 ? (width * 1.0f) / bitmap1Width : 1f;
		float scaleH = bitmap1Height != 0 ? (height * 1.0f) / bitmap1Height
				: 1f;

		scaleW = scaleW == 0 ? 1 : scaleW;
		scaleH = scaleH == 0 ? 1 : scaleH;

		// Scale the bitmap1 to fill the canvas and draw it
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		Bitmap background = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1Width,
				bitmap1Height, matrix, true);
		canvas.drawBitmap(background, 0, 0, null);

		// Draw bitmap 2 at the top of bitmap 1
		canvas.drawBitmap(bitmap2, 0, 0, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return result;
	}
}
