/*
 * Layer drawable for a progress bar: a solid color under a horizontal gradient wrapped in a
 * ClipDrawable anchored on the left. On each draw the gradient reads the bar's progress and
 * squeezes itself horizontally to that fraction. draw then clips all layers to a rounded rectangle
 * and rotates them 180 degrees about the center, so the fill appears from the opposite side. The
 * clip path and the rect are kept as fields and rebuilt from the current bounds on every draw.
 */
package com.tencent.qt.sns.ui;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;

public class ProgressBgGradientDrawable extends LayerDrawable {
    /**
     * Radius in pixels, converted once from the dp value at construction.
     */
    private final int cornerRadius;
    /**
     * Reused on every draw so drawing allocates no new objects.
     */
    private RectF bounds;
    private Path clipPath;

    private static Drawable[] createLayers(ProgressBar progressBar, int color, int[] backgroundColors) {
        Drawable[] progressDrawables = new Drawable[2];

        ColorDrawable solidColorDrawable = new ColorDrawable(color);

        ProgressClipGradientDrawable drawable = new ProgressClipGradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backgroundColors, progressBar);
        ClipDrawable progressDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        progressDrawables[0] = solidColorDrawable;
        progressDrawables[1] = progressDrawable;

        return progressDrawables;
    }

    public ProgressBgGradientDrawable(ProgressBar progressBar, int cornerRadiusDp, int color, int[] colors) {
        super(createLayers(progressBar, color, colors));

        this.cornerRadius = DeviceManager.dpToPx(progressBar.getContext(), cornerRadiusDp);
        bounds = new RectF();
        clipPath = new Path();
    }


    private static class ProgressClipGradientDrawable extends GradientDrawable {
        private ProgressBar progressBar;

        public ProgressClipGradientDrawable(Orientation orientation, int[] colors, ProgressBar progressBar) {
            super(orientation, colors);
            this.progressBar = progressBar;
        }

        @Override
        public void draw(Canvas canvas) {
            // Example: progress 30 of max 100 scales the gradient to 0.3 of its width, anchored at
            // the canvas's left edge.
            float fraction = (float) progressBar.getProgress() / progressBar.getMax();

            // Saving and restoring keeps the scale from leaking into layers drawn later.
            canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
            canvas.scale(fraction, 1f);
            super.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
        try {
            bounds.set(getBounds());
            // rewind clears the old path but keeps its storage; the rounded rect is rebuilt from
            // the current bounds, since they can change between draws.
            clipPath.rewind();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
            canvas.clipPath(clipPath);

            // 内容旋转180度
            canvas.rotate(180f, bounds.width()/2f, bounds.height()/2f);

            // The clip and rotation set above apply to every layer drawn by the LayerDrawable.
            super.draw(canvas);
        } catch (Exception e) {
            // Drawing errors are only logged, and finally restores the canvas in every case, so
            // the clip and rotation never reach later drawing.
            TLog.printStackTrace(e);
        } finally {
            canvas.restore();
        }
    }

}
