/*
 * Layer drawable for a progress bar: a solid color under a left-to-right gradient wrapped in a
 * horizontal ClipDrawable anchored on the left. On each draw the gradient reads the bar's current
 * progress and scales itself horizontally to that fraction. The full color range is therefore
 * compressed into the filled part rather than cut off. It adds no rounded clip or rotation; draw
 * only defers to LayerDrawable.
 */
package com.tencent.qt.sns.ui;

import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

public class ProgressFgGradientDrawable extends LayerDrawable {

    private static Drawable[] createLayers(ProgressBar progressBar, int color, int[] backgroundColors) {
        Drawable[] progressDrawables = new Drawable[2];
        ColorDrawable solidColorDrawable = new ColorDrawable(color);

        ProgressFillGradientDrawable drawable = new ProgressFillGradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backgroundColors, progressBar);
        ClipDrawable progressDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        progressDrawables[0] = solidColorDrawable;
        progressDrawables[1] = progressDrawable;

        return progressDrawables;
    }

    public ProgressFgGradientDrawable(ProgressBar progressBar, int cornerRadius, int color, int[] colors) {
        super(createLayers(progressBar, color, colors));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    private static class ProgressFillGradientDrawable extends GradientDrawable {
        private ProgressBar progressBar;

        public ProgressFillGradientDrawable(Orientation orientation, int[] colors, ProgressBar progressBar) {
            super(orientation, colors);
            this.progressBar = progressBar;
        }

        @Override
        public void draw(Canvas canvas) {
            // Example: progress 25 of max 50 gives fraction 0.5, so the gradient is drawn at half
            // width from the left edge.
            float fraction = (float) progressBar.getProgress() / progressBar.getMax();

            // Only the matrix is saved because only a scale is applied; restore undoes it before
            // other layers draw.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.scale(fraction, 1f);
            super.draw(canvas);
            canvas.restore();
        }
    }
}
