/*
 * Frame layout that gives every child an AutofitHelper configured from an enabled flag and from
 * min and max text sizes read once from the AutofitTextView styleable. addView casts each child to
 * TextView, so children must be TextViews or the cast fails after the child has already been
 * added. Helpers sit in a WeakHashMap keyed by the view, so an entry can be dropped once its view
 * is no longer strongly reachable.
 */
package com.tencent.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;

import java.util.WeakHashMap;

public class AutofitLayout extends FrameLayout
{
  private WeakHashMap<View, AutofitHelper> viewHelpers = new WeakHashMap<View, AutofitHelper>();

  private boolean autofitEnabled = true;
  private float maxTextSize = -1.0F;
  private float minTextSize = -1.0F;

  public AutofitLayout(Context context)
  {
    super(context);

    loadAttributes(context, null, 0);
  }

  public AutofitLayout(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);

    loadAttributes(context, attributeSet, 0);
  }

  public AutofitLayout(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);

    loadAttributes(context, attributeSet, defStyle);
  }

  private void loadAttributes(Context context, AttributeSet attributeSet, int defStyle)
  {
    // -1 marks a size as unset; addView applies only sizes above 0, so a missing attribute leaves
    // the helper's own setting untouched.
    int minSize = -1;
    float maxSize = -1.0F;
    boolean enabled = true;
    if (attributeSet != null)
    {
      TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AutofitTextView, defStyle, 0);
      enabled = typedArray.getBoolean(2, true);
      // The min size is read as a dimension converted to whole pixels, while the max size is read
      // as a plain float.
      minSize = typedArray.getDimensionPixelSize(0, -1);
      maxSize = typedArray.getFloat(1, -1.0F);
      typedArray.recycle();
    }

    this.autofitEnabled = enabled;
    this.minTextSize = minSize;
    this.maxTextSize = maxSize;
  }

  @Override
  public void addView(View view, int index, ViewGroup.LayoutParams layoutParams)
  {
    super.addView(view, index, layoutParams);

    TextView textView = (TextView)view;

    AutofitHelper helper = AutofitHelper.create(textView).setEnabled(this.autofitEnabled);
    if (this.maxTextSize > 0.0F)
      helper.setMaxTextSize(this.maxTextSize);

    if (this.minTextSize > 0.0F)
      helper.setMinTextSize(0, this.minTextSize);

    this.viewHelpers.put(textView, helper);
  }
}
