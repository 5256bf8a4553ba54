/*
 * Image view that wraps its image, and its background when roundBackground is on, in
 * RoundedDrawable objects carrying the view's corner radius, border width and border color. Every
 * set-image path copies the current scale type, radius, width and color onto the new wrapper. The
 * setter for each of these updates the field and pushes the value into any current wrapper, so old
 * and new images stay consistent. getScaleType reports the requested type from its own field
 * rather than the type handed to the base class.
 */
package com.tencent.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qt.sns.R;

public class RoundedImageView extends ImageView
{
  private ScaleType scaleType;
  private Drawable backgroundDrawable;
  private Drawable imageDrawable;
  /**
   * When false, setBackgroundDrawable keeps the background unwrapped, and the radius, width and
   * color setters leave it alone.
   */
  private boolean roundBackground;
  private int cornerRadius;
  private int borderWidth;
  private int borderColor;
  /**
   * Maps the XML scale-type value to a type by position, so 6 selects CENTER_CROP; only values 0
   * to 7 fit this array.
   */
  private static final ImageView.ScaleType[] SCALE_TYPES = { ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE };

  public RoundedImageView(Context context)
  {
    super(context);

    // A view built in code starts with no rounding and no border, and roundBackground stays false.
    this.cornerRadius = 0;
    this.borderWidth = 0;
    this.borderColor = 0;
  }

  public RoundedImageView(Context context, AttributeSet attributeSet)
  {
    this(context, attributeSet, 0);
  }

  public RoundedImageView(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);

    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundedImageView, defStyle, 0);
    // -1 means the attribute is absent, which leaves the base class's scale type in place.
    int scaleTypeIndex = typedArray.getInt(1, -1);
    if (scaleTypeIndex >= 0)
      setScaleType(SCALE_TYPES[scaleTypeIndex]);

    // An absent radius or border width reads as -1 and is clamped to 0 below, as is any other
    // negative value.
    this.cornerRadius = typedArray.getDimensionPixelSize(2, -1);
    this.borderWidth = typedArray.getDimensionPixelSize(3, -1);

    if (this.cornerRadius < 0)
      this.cornerRadius = 0;

    if (this.borderWidth < 0)
      this.borderWidth = 0;

    this.borderColor = typedArray.getColor(4, 0);
    this.roundBackground = typedArray.getBoolean(5, false);

    // This runs after the radius, width and color are read, so setImageDrawable wraps the XML
    // image with them rather than with zeros.
    Drawable drawable = typedArray.getDrawable(0);
    if (drawable != null)
      setImageDrawable(drawable);

    typedArray.recycle();
  }

  @Override
  public void setScaleType(ImageView.ScaleType scaleType)
  {
    // A null type is refused rather than stored, so getScaleType returns null only if setScaleType
    // has never been called.
    if (scaleType == null)
      throw new NullPointerException();

    // Setting the current type again returns at once, with no relayout.
    if (this.scaleType != scaleType)
    {
      this.scaleType = scaleType;

      // scaling is done by the rounded drawable, so the view itself only stretches it
      switch (scaleType)
      {
      case CENTER:
      case CENTER_CROP:
      case CENTER_INSIDE:
      case FIT_CENTER:
      case FIT_START:
      case FIT_END:
      case FIT_XY:
        super.setScaleType(ImageView.ScaleType.FIT_XY);
        break;
      default:
        super.setScaleType(scaleType);
        break;
      }

      // A background stored unwrapped, with roundBackground off, does not take the type.
      if ((this.imageDrawable instanceof RoundedDrawable))
      {
        RoundedDrawable drawable = (RoundedDrawable)this.imageDrawable;
        if (drawable.getScaleType() != scaleType)
          drawable.setScaleType(scaleType);
      }

      if ((this.backgroundDrawable instanceof RoundedDrawable))
      {
        RoundedDrawable drawable = (RoundedDrawable)this.backgroundDrawable;
        if (drawable.getScaleType() != scaleType)
          drawable.setScaleType(scaleType);
      }

      setWillNotCacheDrawing(true);

      requestLayout();
      invalidate();
    }
  }

  @Override
  public ScaleType getScaleType()
  {
    return this.scaleType;
  }

  @Override
  public void setImageResource(int resId)
  {
    // Ids of 0 or below clear the image without a resource lookup.
    if (resId <= 0)
    {
      this.imageDrawable = null;
      super.setImageDrawable(null);
    }
    else
    {
      Drawable drawable = getResources().getDrawable(resId);
      if (drawable == null)
      {
        this.imageDrawable = null;
        super.setImageDrawable(null);
      }
      else
      {
        // The result of fromDrawable is cast to RoundedDrawable, so it must return one for any
        // non-null input; the four setters then apply the current values, including the scale
        // type, to it.
        this.imageDrawable = RoundedDrawable.fromDrawable(drawable, this.cornerRadius, this.borderWidth, this.borderColor);
        ((RoundedDrawable)this.imageDrawable).setScaleType(this.scaleType);
        ((RoundedDrawable)this.imageDrawable).setCornerRadius((float)this.cornerRadius);
        ((RoundedDrawable)this.imageDrawable).setBorderWidth(this.borderWidth);
        ((RoundedDrawable)this.imageDrawable).setBorderColor(this.borderColor);
        super.setImageDrawable(this.imageDrawable);
      }
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable)
  {
    if (drawable != null)
    {
      this.imageDrawable = RoundedDrawable.fromDrawable(drawable, this.cornerRadius, this.borderWidth, this.borderColor);
      ((RoundedDrawable)this.imageDrawable).setScaleType(this.scaleType);
      ((RoundedDrawable)this.imageDrawable).setCornerRadius((float)this.cornerRadius);
      ((RoundedDrawable)this.imageDrawable).setBorderWidth(this.borderWidth);
      ((RoundedDrawable)this.imageDrawable).setBorderColor(this.borderColor);
    }
    else
    {
      this.imageDrawable = null;
    }

    super.setImageDrawable(this.imageDrawable);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap)
  {
    if (bitmap != null)
    {
      // Bitmaps go directly to the RoundedDrawable constructor instead of through fromDrawable;
      // null clears the image.
      this.imageDrawable = new RoundedDrawable(bitmap, this.cornerRadius, this.borderWidth, this.borderColor);
      ((RoundedDrawable)this.imageDrawable).setScaleType(this.scaleType);
      ((RoundedDrawable)this.imageDrawable).setCornerRadius((float)this.cornerRadius);
      ((RoundedDrawable)this.imageDrawable).setBorderWidth(this.borderWidth);
      ((RoundedDrawable)this.imageDrawable).setBorderColor(this.borderColor);
    }
    else
    {
      this.imageDrawable = null;
    }

    super.setImageDrawable(this.imageDrawable);
  }

  @Override
  @Deprecated
  public void setBackgroundDrawable(Drawable background)
  {
    // Without roundBackground the argument is stored as is, and null clears the background in
    // either case.
    if ((this.roundBackground) && (background != null))
    {
      this.backgroundDrawable = RoundedDrawable.fromDrawable(background, this.cornerRadius, this.borderWidth, this.borderColor);
      ((RoundedDrawable)this.backgroundDrawable).setScaleType(this.scaleType);
      ((RoundedDrawable)this.backgroundDrawable).setCornerRadius((float)this.cornerRadius);
      ((RoundedDrawable)this.backgroundDrawable).setBorderWidth(this.borderWidth);
      ((RoundedDrawable)this.backgroundDrawable).setBorderColor(this.borderColor);
    }
    else
    {
      this.backgroundDrawable = background;
    }

    super.setBackgroundDrawable(this.backgroundDrawable);
  }

  public int getCornerRadius()
  {
    return this.cornerRadius;
  }

  public int getBorder()
  {
    return this.borderWidth;
  }

  public int getBorderColor()
  {
    return this.borderColor;
  }

  public void setCornerRadius(int radius)
  {
    // Equal values return early; the background wrapper follows only when roundBackground is on.
    if (this.cornerRadius != radius)
    {
      this.cornerRadius = radius;

      if ((this.imageDrawable instanceof RoundedDrawable)) {
        ((RoundedDrawable)this.imageDrawable).setCornerRadius((float)radius);
      }
      if ((this.roundBackground) && ((this.backgroundDrawable instanceof RoundedDrawable)))
        ((RoundedDrawable)this.backgroundDrawable).setCornerRadius((float)radius);
    }
  }

  public void setBorderWidth(int width)
  {
    if (this.borderWidth != width)
    {
      this.borderWidth = width;

      if ((this.imageDrawable instanceof RoundedDrawable)) {
        ((RoundedDrawable)this.imageDrawable).setBorderWidth(width);
      }
      if ((this.roundBackground) && ((this.backgroundDrawable instanceof RoundedDrawable)))
        ((RoundedDrawable)this.backgroundDrawable).setBorderWidth(width);

      invalidate();
    }
  }

  public void setBorderColor(int color)
  {
    if (this.borderColor != color)
    {
      this.borderColor = color;

      if ((this.imageDrawable instanceof RoundedDrawable)) {
        ((RoundedDrawable)this.imageDrawable).setBorderColor(color);
      }
      if ((this.roundBackground) && ((this.backgroundDrawable instanceof RoundedDrawable)))
        ((RoundedDrawable)this.backgroundDrawable).setBorderColor(color);

      // A color change redraws only when a border is visible: with width 0 the new color has
      // nothing to paint.
      if (this.borderWidth > 0)
        invalidate();
    }
  }

  public void setRoundBackground(boolean roundBackground)
  {
    if (this.roundBackground != roundBackground)
    {
      this.roundBackground = roundBackground;

      // Switching off flattens the existing wrapper to radius 0 and border 0 instead of unwrapping
      // it, so backgroundDrawable stays a RoundedDrawable.
      if (!roundBackground)
      {
        if ((this.backgroundDrawable instanceof RoundedDrawable))
        {
          ((RoundedDrawable)this.backgroundDrawable).setBorderWidth(0);
          ((RoundedDrawable)this.backgroundDrawable).setCornerRadius(0.0F);
        }
      }
      else if ((this.backgroundDrawable instanceof RoundedDrawable))
      {
        ((RoundedDrawable)this.backgroundDrawable).setScaleType(this.scaleType);
        ((RoundedDrawable)this.backgroundDrawable).setCornerRadius((float)this.cornerRadius);
        ((RoundedDrawable)this.backgroundDrawable).setBorderWidth(this.borderWidth);
        ((RoundedDrawable)this.backgroundDrawable).setBorderColor(this.borderColor);
      }
      else
      {
        // A plain background is passed through setBackgroundDrawable again, which now wraps it
        // because roundBackground is already true; null stays null.
        setBackgroundDrawable(this.backgroundDrawable);
      }

      invalidate();
    }
  }
}
