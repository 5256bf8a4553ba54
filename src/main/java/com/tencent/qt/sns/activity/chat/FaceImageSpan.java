/*
 * Draws a face image span that can be shifted by a fixed vertical offset. draw places the
 * drawable's bottom on the line bottom, or on the baseline when baseline alignment is used, then
 * adds the offset.
 */
package com.tencent.qt.sns.activity.chat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

//带有偏移量的矢量表情
public class FaceImageSpan extends ImageSpan {

    /**
     * A weak cache, so the drawable can be collected and fetched again through getDrawable.
     */
    private WeakReference<Drawable> drawableRef;

    private int verticalOffset;

    public FaceImageSpan(Drawable b, int verticalAlignment, int verticalOffset) {
        super(b, verticalAlignment);
        this.verticalOffset = verticalOffset;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        if (b != null && b.getBounds() != null) {
            canvas.save();
            // Example: line bottom 60, drawable bottom 40 gives 20. Baseline alignment with
            // descent 8 gives 12, and an offset of 3 gives 15. A positive offset moves the image
            // down.
            int transY = bottom - b.getBounds().bottom;
            if (mVerticalAlignment == ALIGN_BASELINE) {
                transY -= paint.getFontMetricsInt().descent;
            }
            transY += verticalOffset;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;
        if (wr != null)
            d = wr.get();
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
