/*
 * Draws a solid background color over its bounds, with an icon centered at the icon's own
 * intrinsic size. create uses a fixed color and icon resource. The intrinsic size is twice the
 * icon's size only when enlarged is true; otherwise it is the Drawable superclass value. Alpha and
 * color filters are forwarded to both layers.
 */
package com.tencent.qt.sns.activity.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.qt.sns.R;

@Deprecated
public class EmptyDrawable extends Drawable {

    private boolean enlarged;
    private Drawable background;
    private Drawable icon;

    public static EmptyDrawable create(Context context) {
        return new EmptyDrawable(context, R.color.common_color_6, R.drawable.icon_hollow_cf);
    }

    /**
     * @param context
     * @param backgroundColorResId the color resource identifier
     * @param iconResId            the icon drawable resource identifier
     */
    private EmptyDrawable(Context context, int backgroundColorResId, int iconResId) {
        Resources res = context.getResources();
        background = new ColorDrawable(res.getColor(backgroundColorResId));
        icon = res.getDrawable(iconResId);
        // Fixing the icon's bounds at its intrinsic size lets draw center it without scaling.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }

    @Override
    public int getIntrinsicWidth() {
        if (enlarged) {
            int w = icon.getIntrinsicWidth();
            if (w > 0) {
                // Example: a 24-pixel icon reports 48 when enlarged; a non-positive icon size such
                // as -1 falls through to super.
                return Math.round(w * 2.0F);
            }
        }
        return super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        if (enlarged) {
            int h = icon.getIntrinsicHeight();
            if (h > 0) {
                return Math.round(h * 2.0F);
            }
        }
        return super.getIntrinsicHeight();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds(); // 占满整个 View
        background.setBounds(bounds);
        background.draw(canvas); // 铺满整个画布
        // 把图标居中显示
        Rect iconBounds = icon.getBounds();
        // Example: 200x100 bounds with a 48x48 icon give x=76 and y=26.
        int x = (bounds.width() - iconBounds.width()) / 2;
        int y = (bounds.height() - iconBounds.height()) / 2;
        // getBounds returns the icon's own bounds rect, so offsetTo repositions the icon in place
        // and keeps its size across draws.
        iconBounds.offsetTo(x, y);
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(@IntRange int alpha) {
        background.setAlpha(alpha);
        icon.setAlpha(alpha);
        // Changing alpha on the inner drawables does not redraw this one, so invalidateSelf is
        // needed for the host to repaint.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported whatever alpha has been set.
        return PixelFormat.OPAQUE;
    }
}
