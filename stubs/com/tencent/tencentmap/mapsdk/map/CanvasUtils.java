// Stand-in for the map SDK's CanvasUtils, which cannot be had: draws a tile bitmap into its
// rectangle, filtered.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class CanvasUtils {

	/** How an overlay is rendered; the stand-in renders every overlay the same way. */
	enum DrawMode {
		NONE
	}

	private static final Paint BITMAP_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

	static void drawBitmap(Canvas canvas, Bitmap bitmap, RectF rect) {
		canvas.drawBitmap(bitmap, null, rect, BITMAP_PAINT);
	}
}
