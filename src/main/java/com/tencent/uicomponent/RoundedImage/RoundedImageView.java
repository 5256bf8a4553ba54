package com.tencent.uicomponent.RoundedImage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.uicomponent.R;

/**
 * support both round and rectangle image
 */
public class RoundedImageView extends ImageView {

    /**
     * Order must match the integer values of android:scaleType, since the attribute value indexes
     * this array.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private float cornerRadius = 5;
    private float borderWidth = 0;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);

    private boolean oval = false;
    private boolean mutateBackground = false;

    private int imageResource;
    private Drawable roundedDrawable;
    private Drawable backgroundDrawable;

    private ScaleType scaleType;

    private boolean onlyRoundTop;
    private boolean onlyRoundBottom;

    private boolean cornerRadiusFill;

    public RoundedImageView(Context context) {
        super(context);
        // Views built in code get the 5dp default radius; all other settings keep their field
        // defaults.
        initCornerRadius(-1);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);

        // -1 means the attribute is absent, which falls back to FIT_CENTER.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            // default scaletype to FIT_CENTER
            setScaleType(ScaleType.FIT_CENTER);
        }

        // Border width is in pixels; a missing or negative value becomes 0.
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);

        // don't allow negative values for border
        if (borderWidth < 0) {
            borderWidth = 0;
        }

        borderColors = a.getColorStateList(R.styleable.RoundedImageView_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }

        mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);

        // -1 marks "not given" and is replaced by 5dp in initCornerRadius(); an explicit 0 keeps
        // square corners.
        int attrCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
        onlyRoundTop = a.getBoolean(R.styleable.RoundedImageView_only_round_top, false);
        onlyRoundBottom = a.getBoolean(R.styleable.RoundedImageView_only_round_bottom, false);
        cornerRadiusFill = a.getBoolean(R.styleable.RoundedImageView_corner_radius_fill, false);
        a.recycle();

        initCornerRadius(attrCornerRadius);

        // The superclass constructor may already have set an image or background before these
        // fields were assigned, so current settings are re-applied and the background is wrapped
        // here.
        updateDrawable();
        updateBackgroundDrawable(true);
    }

    private void initCornerRadius(int radius) {
        cornerRadius = radius;
        if (radius < 0) {
            cornerRadius = DeviceManager.dpToPx(getContext(), 5);
        }
    }

    /**
     * Redraws so a state-dependent border color follows pressed or selected state.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Return the current scale type in use by this ImageView.
     *
     * @attr ref android.R.styleable#ImageView_scaleType
     */
    @Override
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Controls how the image should be resized or moved to match the size
     * of the ImageView. Any scaling or panning will happen within the confines
     * of the ImageView.
     *
     * @param scaleType The desired scaling mode.
     * @attr ref android.R.styleable#ImageView_scaleType
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // A null value also fails at the switch below with NullPointerException.
        assert scaleType != null;

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            // Every type except MATRIX is passed to the platform as FIT_XY. The requested type is
            // kept in this.scaleType and handed to the rounded drawable.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }
            updateDrawable();
            updateBackgroundDrawable(false);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the id makes a later setImageResource() with the same id reload it.
        this.imageResource = 0;
        roundedDrawable = RoundedDrawable.fromDrawable(drawable);
        updateDrawable();
        super.setImageDrawable(roundedDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.imageResource = 0;

        roundedDrawable = RoundedDrawable.fromBitmap(bitmap);

        updateDrawable();
        super.setImageDrawable(roundedDrawable);
    }

    /**
     * load image from resource, and will not call @method setImageDrawable()
     *
     * @param resId
     */
    @Override
    public void setImageResource(int resId) {
        // The same id reuses the cached drawable.
        if (this.imageResource != resId) {
            this.imageResource = resId;
            roundedDrawable = createDrawableFromResource();
            updateDrawable();
        }
        super.setImageDrawable(roundedDrawable);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // Re-wraps the drawable the platform loaded so rounding applies to it too.
        setImageDrawable(getDrawable());
    }

    private Drawable createDrawableFromResource() {
        Drawable d = null;

        try {
            Resources resources = getResources();
            if (resources == null) {
                return d;
            }

            if (imageResource != 0) {
                try {
                    d = resources.getDrawable(imageResource);
                } catch (Exception e) {
                    Log.w("RoundedImageView", "Unable to find resource: " + imageResource, e);
                    // Don't try again.
                    imageResource = 0;
                }
            }

            d = RoundedDrawable.fromDrawable(d);
        } catch (Throwable e) {
            TLog.printStackTrace(e);
            d = null;
        }


        return d;
    }

    private void updateDrawable() {
        applyRoundingParams(roundedDrawable);
    }

    /**
     * onlyCreate wraps the current background; otherwise the parameters are only re-applied. With
     * mutateBackground off, the background is left untouched.
     */
    private void updateBackgroundDrawable(boolean onlyCreate) {
        if (mutateBackground) {
            if (onlyCreate) {
                backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
                super.setBackgroundDrawable(backgroundDrawable);
            }
            applyRoundingParams(backgroundDrawable);
        }
    }

    /**
     * Recurses into LayerDrawable layers; other drawable types are ignored.
     */
    private void applyRoundingParams(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof RoundedDrawable) {
                ((RoundedDrawable) drawable)
                        .setScaleType(scaleType)
                        .setCornerRadius(cornerRadius)
                        .setBorderWidth(borderWidth)
                        .setBorderColor(borderColors)
                        .setOval(oval)
                        .setOnlyRoundTop(onlyRoundTop)
                        .setOnlyRoundBottom(onlyRoundBottom);
            } else if (drawable instanceof LayerDrawable) {
                // loop through layers and set drawable parameters
                LayerDrawable ld = (LayerDrawable) drawable;
                int layers = ld.getNumberOfLayers();

                for (int i = 0; i < layers; i++) {
                    Drawable childDrawable = ld.getDrawable(i);
                    applyRoundingParams(childDrawable);
                }
            }
        }
    }

    /**
     * @deprecated use {@link #setBackground(Drawable)} instead
     */
    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        backgroundDrawable = background;
        updateBackgroundDrawable(true);
        super.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * return corner radius in pixels
     *
     * @return corner radius
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Set the corner radius of the image from a dimension resource.
     *
     * @param resId dimension resource of the corner radius
     */
    public void setCornerRadius(int resId) {
        setCornerRadius(getResources().getDimension(resId));
    }

    /**
     * Set the corner radius of the image in pixels .
     *
     * @param radius corner radius
     */
    public void setCornerRadius(float radius) {
        if (this.cornerRadius != radius) {
            this.cornerRadius = radius;
            updateDrawable();
            updateBackgroundDrawable(false);
        }
    }

    /**
     * return border width in pixels
     *
     * @return border width
     */
    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set the width of the border from a dimension resource.
     *
     * @param resId dimension resource of the width
     */
    public void setBorderWidth(int resId) {
        setBorderWidth(getResources().getDimension(resId));
    }

    /**
     * Set the width of the border in pixels.
     *
     * @param width width
     */
    public void setBorderWidth(float width) {
        if (this.borderWidth != width) {
            this.borderWidth = width;
            updateDrawable();
            updateBackgroundDrawable(false);
            invalidate();
        }
    }

    public int getBorderColor() {
        return borderColors.getDefaultColor();
    }

    /**
     * Set the color of the border.
     *
     * @param color color
     */
    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    /**
     * Sets the colors that will be used to draw the selected state of the border.
     *
     * @param colors colors
     */
    public void setBorderColor(ColorStateList colors) {
        // equals(null) is false, so a null argument resets the border to black.
        if (!this.borderColors.equals(colors)) {
            this.borderColors = (colors != null) ? colors : ColorStateList.valueOf(Color.BLACK);
            updateDrawable();
            updateBackgroundDrawable(false);
            // With no visible border, a color change needs no redraw.
            if (borderWidth > 0) {
                invalidate();
            }
        }
    }

    /**
     * Set image oval to be displayed
     *
     * @param oval whether the image is oval
     */
    public void setOval(boolean oval) {
        this.oval = oval;
        updateDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    /**
     * Set if the background should be mutated to apply the image shape or left the same.
     *
     * @param mutate mutate background
     */
    public void setMutateBackground(boolean mutate) {
        if (this.mutateBackground != mutate) {
            this.mutateBackground = mutate;
            updateBackgroundDrawable(true);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured width of 120 px gives radius 120. setCornerRadius() skips the update
        // when the value is unchanged.
        if (cornerRadiusFill) {
            // 以测量宽度作为圆角半径
            setCornerRadius(getMeasuredWidth() * 1.0f);
        }
    }
}
