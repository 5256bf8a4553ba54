/*
 * An ImageView whose zoom, pan and taps are handled by a PhotoViewAttacher created in its
 * constructor. The public methods forward to that attacher. Each image setter calls update() so
 * the new picture is fitted again and any zoom is reset.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that zooms and pans its picture through a PhotoViewAttacher.
 */
public class PhotoView extends ImageView {

    /**
     * One attacher per view. It is created after the superclass constructor, so it is null during
     * that constructor.
     */
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        // Chains to the three-argument constructor so the attacher is always created.
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher switches the view to MATRIX scale type and sets itself as touch listener.
        // Setting another scale type or touch listener later replaces that handling.
        attacher = new PhotoViewAttacher(this);
    }

    /** Whether the picture can be zoomed. */
    public boolean canZoom() {
        return attacher.canZoom();
    }

    /** Zooms to the given scale around the focal point. */
    public void setScale(float scale, float focalX, float focalY) {
        // The attacher clamps the scale to its min and max and then re-centres or pins the picture
        // inside the view.
        attacher.setScale(scale, focalX, focalY);
    }

    /**
     * This is only the user's zoom over the fitted size, so 1 means fitted.
     */
    public float getScale() {
        return attacher.getScale();
    }

    public float getMinScale() {
        return attacher.getMinScale();
    }

    public float getMaxScale() {
        return attacher.getMaxScale();
    }

    /**
     * This is the full factor from drawable pixels to view pixels, fit and zoom combined.
     */
    public float getDrawScale() {
        return attacher.getDrawScale();
    }

    /**
     * Null without a drawable. The attacher reuses the returned RectF, so copy it before keeping
     * it.
     */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can set a drawable from XML attributes before the attacher field
        // is assigned, hence the null check.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}
