/*
 * An ImageSpan whose drawing centres the drawable vertically between the line's top and bottom,
 * instead of placing it by the baseline. Each constructor only forwards to the matching ImageSpan
 * constructor.
 */
package com.tencent.qt.qtl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.style.ImageSpan;

/**
 * 需要垂直居中显示的 ImageSpan
 */

public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public VerticalImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public VerticalImageSpan(Drawable d) {
        super(d);
    }

    public VerticalImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public VerticalImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public VerticalImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public VerticalImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public VerticalImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public VerticalImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public VerticalImageSpan(Context context, @DrawableRes int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // A null drawable draws nothing.
        Drawable d = getDrawable();
        if (d != null) {
            // save/restore brackets the translate, so text drawn after the span is not shifted.
            canvas.save();
            // The y offset is the free space split evenly, plus top. Example: top 10, bottom 50,
            // drawable height 20 gives (50 - 10 - 20) / 2 + 10 = 20. The y baseline and the
            // verticalAlignment passed to the constructors are not read here.
            float transY = (bottom - top - d.getBounds().height()) / 2.0F + top;
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        }
    }
}
