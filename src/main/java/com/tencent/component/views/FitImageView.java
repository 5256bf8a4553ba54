/*
 * Image view that sets its own layout size from each bitmap passed to setImageBitmap.
 * setImageBitmap stores the bitmap, caches its width and height through updateImageSize and then
 * calls resizeView. The ready flag covers calls that arrive before the constructor's markReady:
 * updateImageSize then only sets pendingResize, and markReady replays it.
 */
package com.tencent.component.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public class FitImageView extends AsyncRoundedImageView
{
  private Bitmap image;
  private int imageWidth;
  private int imageHeight;
  private boolean ready;
  private boolean pendingResize;

  public FitImageView(Context context)
  {
    super(context);

    markReady();
  }

  public FitImageView(Context context, AttributeSet attributeSet)
  {
    this(context, attributeSet, 0);
  }

  public FitImageView(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);
    markReady();
  }

  private void markReady()
  {
    this.ready = true;
    if (this.pendingResize)
    {
      updateImageSize();
      this.pendingResize = false;
    }
  }

  /**
   * Only bitmaps shorter than the height cap are scaled; taller ones keep their own size. On a
   * 1080x1920 screen the cap is 1536, so a 200x1000 bitmap gets fitScale 5.4. Since 5400 exceeds
   * the cap, fitScale becomes 1.536 and the view is sized 307x1536.
   */
  private void resizeView()
  {
    double scale = 1.0D;
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    int screenWidth = displayMetrics.widthPixels;
    int maxHeight = (int)(displayMetrics.heightPixels * 0.8D);
    int height = this.imageHeight;
    int width = this.imageWidth;

    // scale the image up to the screen width, limited to 80% of the screen height
    if (height < maxHeight)
    {
      double fitScale = screenWidth * 1.0D / width;
      if (height * fitScale > maxHeight)
        fitScale = maxHeight * 1.0D / height;

      // A fitScale under 1 leaves scale at 1, so bitmaps wider than the screen are never shrunk.
      if (!(fitScale < 1.0D))
        scale = fitScale;

      width = (int)(scale * width);
      height = (int)(height * scale);
    }

    // Requires non-null layout params, for example from the view having been added to a parent.
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = height;
    setLayoutParams(layoutParams);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap)
  {
    super.setImageBitmap(bitmap);
    this.image = bitmap;
    updateImageSize();
    resizeView();
  }

  private void updateImageSize()
  {
    if (!this.ready)
    {
      this.pendingResize = true;
    }
    else if (this.image != null)
    {
      this.imageHeight = this.image.getHeight();
      this.imageWidth = this.image.getWidth();

      invalidate();
    }
  }
}
