/*
 * Image span that places its drawable vertically against the surrounding text line. getSize
 * reports the drawable's right edge as the span width and, when given font metrics, rewrites them
 * so the line height fits the image. draw then shifts the canvas vertically according to the
 * alignment mode and paints the drawable at x. The constructors only pass through to ImageSpan.
 */
package com.tencent.qt.sns.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignmentImageSpan extends ImageSpan {

	public CenterAlignmentImageSpan(Context context, Bitmap b, int verticalAlignment) {
		super(context, b, verticalAlignment);
	}

	public CenterAlignmentImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public CenterAlignmentImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) { 
		Drawable b = getDrawable(); 
		canvas.save();
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// Default placement puts the drawable's bottom on the line's bottom; e.g. bottom 50 and
		// drawable bottom 20 give transY 30.
		int transY = bottom - b.getBounds().bottom; 
		if (mVerticalAlignment == ALIGN_BASELINE) { 
			// Baseline mode lifts the image further by the font descent, so it rests on the text
			// baseline.
			transY -= fontMetricsInt.descent; 
		} else if (mVerticalAlignment == 2) { 
			// 垂直居中于文字
			transY = (fontMetricsInt.descent +y + (fontMetricsInt.ascent+ y)) / 2 
					- b.getBounds().bottom / 2; 
		} 
		// In mode 2, transY is the midpoint of ascent and descent around baseline y, minus half
		// the drawable height. For example, y 40, ascent -30 and descent 8 give a text middle of
		// 29, so a 20-high drawable gets transY 19.
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		// The width returned is the bounds' right edge, which equals the drawable width when its
		// bounds start at 0.
		Rect rect = d.getBounds();        
		if (fm != null) { 
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt(); 
			// 获取文字的高度
			int fontHeight = fmPaint.bottom - fmPaint.top; 
			// 获取图片高度 
			int drHeight = rect.bottom - rect.top; 
			// The line's metrics are replaced so the line box is centered on the image and raised
			// by a quarter of the font height. For example, a 40-high image with 20-high text
			// gives ascent and top -25, descent and bottom 15.
			int newHeight = drHeight / 2 - fontHeight / 4;
			int originTop = -drHeight / 2 - fontHeight / 4;
			fm.ascent = originTop; fm.top = originTop;
			fm.bottom = newHeight; fm.descent = newHeight;
		} return rect.right;
	}
}
