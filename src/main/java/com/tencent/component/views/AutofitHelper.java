/*
 * Binary-searches for the largest size between the minimum and the maximum at which the text fits
 * the inner width, and maxLines when set, then applies it in pixels. It refits on text changes,
 * width changes and changes to either bound. Disabling removes both listeners and restores the
 * size the view had when the helper was made.
 */
package com.tencent.component.views;

import android.content.res.Resources;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size, between a minimum and a maximum, until its text fits the
 * view's width (and its maximum number of lines). Refits whenever the text or the view's size
 * changes.
 */
public class AutofitHelper
{
    /**
     * Default lower bound, converted from sp to pixels in the constructor.
     */
    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8;

    /** Text sizes closer than this (in pixels) end the search. */
    private static final float PRECISION = 0.5f;

    private final TextView textView;
    /**
     * Scratch paint, copied from the view's paint before each measurement, so trial sizes never
     * touch the view itself.
     */
    private final TextPaint paint = new TextPaint();

    /** The size the view had before any fitting; restored when fitting is turned off. */
    private final float originalTextSize;
    private float minTextSize;
    private float maxTextSize;
    private boolean enabled;
    /**
     * Set while autofit changes the view's size, so any callback that change raises returns
     * without refitting.
     */
    private boolean fitting;

    private final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            autofit();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            // Height changes alone are ignored, since only a new width changes how the text wraps.
            if (right - left != oldRight - oldLeft)
            {
                autofit();
            }
        }
    };

    public static AutofitHelper create(TextView textView)
    {
        return new AutofitHelper(textView);
    }

    private AutofitHelper(TextView textView)
    {
        this.textView = textView;
        this.originalTextSize = textView.getTextSize();
        // The starting maximum is the view's own size, so text only shrinks from it unless
        // setMaxTextSize raises it.
        this.maxTextSize = originalTextSize;
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP,
                textView.getResources().getDisplayMetrics());
        // enabled starts false, so this call registers the listeners and runs the first fit.
        setEnabled(true);
    }

    public AutofitHelper setEnabled(boolean enabled)
    {
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            if (enabled)
            {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                autofit();
            }
            else
            {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }
        return this;
    }

    /**
     * @param size the largest text size, in scaled pixels
     */
    public AutofitHelper setMaxTextSize(float size)
    {
        // Unlike the minimum, the maximum is always read as sp.
        maxTextSize = toPixels(TypedValue.COMPLEX_UNIT_SP, size);
        autofit();
        return this;
    }

    /**
     * @param unit a {@link TypedValue} complex unit (0 is pixels)
     */
    public AutofitHelper setMinTextSize(int unit, float size)
    {
        minTextSize = toPixels(unit, size);
        autofit();
        return this;
    }

    private float toPixels(int unit, float size)
    {
        Resources resources = textView.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(unit, size, metrics);
    }

    private void autofit()
    {
        if (!enabled || fitting)
        {
            return;
        }
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Before layout the width is 0 and no fit is done; the layout listener refits once a width
        // arrives.
        if (width <= 0)
        {
            return;
        }
        CharSequence text = textView.getText();
        float size = maxTextSize;
        if (text != null && text.length() > 0 && !fits(text, size, width))
        {
            // min keeps the search sound when the minimum is set above the maximum: low equals
            // high, the loop does not run, and the maximum is used.
            float low = Math.min(minTextSize, maxTextSize);
            float high = maxTextSize;
            // low fits or is the floor, and high does not fit. From 8 to 40 the trials go 24, 16
            // and so on until the two are within 0.5 px, and low is kept. So text too long even at
            // the minimum still gets the minimum.
            while (high - low > PRECISION)
            {
                float mid = (low + high) / 2;
                if (fits(text, mid, width))
                {
                    low = mid;
                }
                else
                {
                    high = mid;
                }
            }
            size = low;
        }
        // Skips setTextSize when the size is unchanged, avoiding a needless relayout.
        if (size != textView.getTextSize())
        {
            fitting = true;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            fitting = false;
        }
    }

    private boolean fits(CharSequence text, float size, int width)
    {
        paint.set(textView.getPaint());
        paint.setTextSize(size);
        int maxLines = textView.getMaxLines();
        // A single-line view only needs the text's full width, and wrapping is not checked.
        if (maxLines == 1)
        {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        // Other views lay the text out at the trial size with the view's line spacing; maxLines of
        // 0 or less sets no line limit.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), true);
        if (maxLines > 0 && layout.getLineCount() > maxLines)
        {
            return false;
        }
        for (int line = 0; line < layout.getLineCount(); line++)
        {
            // A line still wider than the width, such as one long unbreakable word, means the size
            // is too big.
            if (layout.getLineWidth(line) > width)
            {
                return false;
            }
        }
        return true;
    }
}
