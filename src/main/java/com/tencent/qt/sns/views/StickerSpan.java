/*
 * Draws a drawable inline with text, aligned to the bottom of the line. The drawable is either set
 * directly or built from a bitmap whose bounds match its intrinsic size. draw shifts the canvas so
 * the drawable's bottom meets the line's bottom. When the spanned text holds a letter or digit, it
 * then moves the drawable up by half the font descent.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class StickerSpan extends DynamicDrawableSpan {

    Drawable drawable;

    public StickerSpan(Drawable drawable) {
        super(ALIGN_BASELINE);
        this.drawable = drawable;
    }

    public StickerSpan(Context context, Bitmap bitmap) {
        super(ALIGN_BASELINE);
        setBitmap(context, bitmap);
    }

    /**
     * Bounds start at the origin and use the bitmap's intrinsic size, with negative sizes clamped
     * to zero. draw computes its vertical offset from these bounds.
     */
    public void setBitmap(Context context, Bitmap bitmap){
        this.drawable = new BitmapDrawable(context.getResources(), bitmap);
        int width = this.drawable.getIntrinsicWidth();
        int height = this.drawable.getIntrinsicHeight();
        this.drawable.setBounds(0, 0, width > 0 ? width : 0,
                height > 0 ? height : 0);
    }

    @Override
    public Drawable getDrawable() {
        return this.drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = this.drawable;
        canvas.save();
        // Example: a line bottom of 40 and a drawable bounds bottom of 30 give transY 10, which
        // puts the drawable flush on the line bottom.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // Shift up by half the descent when the text holds a letter or digit
            int length = text.length();
            for(int i = 0; i < length; i++){
                if(Character.isLetterOrDigit(text.charAt(i))){
                    // The compound assignment narrows back to int. With a descent of 9 the shift
                    // is 4.5, so transY 10 becomes 5.5 and is truncated to 5.
                    transY -= paint.getFontMetricsInt().descent / 2f;
                    break;
                }
            }
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
