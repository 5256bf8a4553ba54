/*
 * Raises the text it covers by a fixed distance. The dp value is converted to pixels once in the
 * constructor and subtracted from the paint's baselineShift both when drawing and when measuring.
 */
package com.tencent.wegame.comment.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.SubscriptSpan;

import com.tencent.dsutils.misc.DeviceUtils;

public class ChangeBaseLineSpan extends SubscriptSpan {

  private final int baselineOffset;

  public ChangeBaseLineSpan(Context context, int dpOffset) {
    super();

    baselineOffset = DeviceUtils.dp2px(context, dpOffset);
  }

  @Override
  public void updateDrawState(TextPaint tp) {
    // Neither override calls super, so SubscriptSpan's own shift is not applied; only this offset
    // moves the baseline, and subtracting moves it up.
    tp.baselineShift -= baselineOffset;
  }

  @Override
  public void updateMeasureState(TextPaint textPaint) {
    textPaint.baselineShift -= baselineOffset;
  }

}
