/*
 * Image view that fetches a URL through the shared ImageLoader instance, using placeholder
 * drawables taken from XML attributes or from setters. Each load overload ends in the
 * three-argument load. When no options are passed it builds them with getOptions, then marks that
 * a load was requested and hands the view to displayImage. getOptions reads highPixel and the
 * placeholders at the moment it is called, so setters affect only later loads, not ones already
 * started.
 */
package com.tencent.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.ImageScaleType;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.sns.R;

public class AsyncImageView extends ImageView
{
  /**
   * Picks the decode config in getOptions: ARGB_8888 when true, otherwise RGB_565, which uses half
   * the memory per pixel.
   */
  private boolean highPixel = false;

  private Drawable emptyUrlImage = null;
  private Drawable loadingImage = null;
  private Drawable failImage = null;

  /**
   * Set by load once a non-null URL is passed and never reset in this class.
   */
  private boolean loadRequested = false;

  public AsyncImageView(Context context)
  {
    super(context);
  }

  public AsyncImageView(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);

    loadAttributes(context, attributeSet);
  }

  public AsyncImageView(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);

    loadAttributes(context, attributeSet);
  }

  /**
   * Index 2 gives the empty-URL image, 0 the loading image and 1 the fail image; an exception
   * leaves the remaining drawables null and skips recycle.
   */
  private void loadAttributes(Context context, AttributeSet attributeSet)
  {
    try
    {
      TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AsyncImageView);
      this.emptyUrlImage = typedArray.getDrawable(2);
      this.loadingImage = typedArray.getDrawable(0);
      this.failImage = typedArray.getDrawable(1);
      typedArray.recycle();
      return;
    }
    catch (Exception exception)
    {
    }
  }

  public void setImageForEmptyUrl(Drawable drawable)
  {
    this.emptyUrlImage = drawable;
  }

  public void setImageOnLoading(Drawable drawable)
  {
    this.loadingImage = drawable;
  }

  public void setImageOnFail(Drawable drawable)
  {
    this.failImage = drawable;
  }

  public void load(String url)
  {
    load(url, null, null);
  }

  public void load(String url, ImageLoadingListener listener)
  {
    load(url, null, listener);
  }

  public void setHighImagePixel(boolean highPixel)
  {
    this.highPixel = highPixel;
  }

  public void load(String url, DisplayImageOptions options, ImageLoadingListener listener)
  {
    DisplayImageOptions displayOptions;
    // A null URL does nothing at all: no options are built, the flag is unchanged and ImageLoader
    // is not called.
    if (url != null)
    {
      // Caller options replace the built ones whole, so the view's placeholders and highPixel are
      // ignored for that call.
      if (options == null)
        displayOptions = getOptions();
      else
        displayOptions = options;

      // Set before displayImage, so every later getOptions call leaves out the loading
      // placeholder.
      this.loadRequested = true;
      ImageLoader.getInstance().displayImage(url, this, displayOptions, listener);
    }
  }

  private DisplayImageOptions getOptions()
  {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    if (this.highPixel)
      builder.bitmapConfig(Bitmap.Config.ARGB_8888);
    else
      builder.bitmapConfig(Bitmap.Config.RGB_565);

    builder.cacheInMemory(true);
    builder.cacheOnDisk(true);
    builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);

    // the loading placeholder is only used until the first load was requested
    if ((this.loadingImage != null) && (!this.loadRequested))
      builder.showImageOnLoading(this.loadingImage);

    if (this.failImage != null)
      builder.showImageOnFail(this.failImage);

    if (this.emptyUrlImage != null)
      builder.showImageForEmptyUri(this.emptyUrlImage);

    DisplayImageOptions options = builder.build();
    return options;
  }
}
