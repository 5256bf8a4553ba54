package com.tencent.component.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * The rounded bitmap drawable ({@link com.tencent.uicomponent.RoundedImage.RoundedDrawable})
 * made with its corner radius, border width and border colour at once.
 */
public class RoundedDrawable extends com.tencent.uicomponent.RoundedImage.RoundedDrawable {

    public RoundedDrawable(Bitmap bitmap, int cornerRadius, int borderWidth, int borderColor) {
        super(bitmap);
        setCornerRadius(cornerRadius);
        setBorderWidth(borderWidth);
        setBorderColor(borderColor);
    }

    /**
     * The drawable rounded with these settings: a RoundedDrawable as it is, the layers of a
     * LayerDrawable each rounded, any other drawable drawn into a bitmap first; a drawable
     * without size is returned as it is.
     */
    public static Drawable fromDrawable(Drawable drawable, int cornerRadius, int borderWidth, int borderColor) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            int count = layers.getNumberOfLayers();
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = layers.getId(i);
                layers.setId(i, i);
            }
            for (int i = 0; i < count; i++) {
                layers.setDrawableByLayerId(i,
                        fromDrawable(layers.getDrawable(i), cornerRadius, borderWidth, borderColor));
            }
            for (int i = 0; i < count; i++) {
                layers.setId(i, ids[i]);
            }
            return layers;
        }
        Bitmap bitmap = toBitmap(drawable);
        return bitmap == null ? drawable : new RoundedDrawable(bitmap, cornerRadius, borderWidth, borderColor);
    }

    public static Drawable fromDrawable(Drawable drawable, float cornerRadius, int borderWidth, int borderColor) {
        return fromDrawable(drawable, Math.round(cornerRadius), borderWidth, borderColor);
    }
}
