/*
 * Scales a bitmap to fill a target size exactly, keeping its aspect ratio, then crops the overflow
 * equally from both sides.
 */
package com.tencent.component.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class BitmapScaleUtils {

	public static Bitmap scaleAndCenterCrop(Bitmap bitmap, int width, int height){
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();
		// Taking the larger factor makes the image cover the target; e.g. 200x100 into 100x100
		// gives ratio 1.0 and left -50, trimming 50 pixels per side.
		float ratio = Math.max((float)width/(float)oldWidth, (float)height/(float)oldHeight);
		float newWidth = ratio * oldWidth;
		float newHeight = ratio * oldHeight;
		float left = (width - newWidth)  / 2.0f;
		float top = (height - newHeight ) / 2.0f;
		RectF newRectF = new RectF(left, top, left+newWidth, top+newHeight);
		Bitmap newBmp = Bitmap.createBitmap(width, height, bitmap.getConfig());
		Canvas canvas = new Canvas(newBmp);
		canvas.drawBitmap(bitmap, null, newRectF, null);
		return newBmp;
	}
	
}
