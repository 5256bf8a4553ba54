/*
 * Draws a progress background as a solid color under a left-to-right gradient. The gradient sits
 * in a horizontal ClipDrawable and is also clipped and squeezed to the bar's progress when it
 * draws. The outer draw clips everything to a rounded rectangle of the drawable's bounds and
 * rotates the canvas 180 degrees before drawing the layers, so the fill grows from the opposite
 * side. The five-argument constructor also rounds the right-hand end of the gradient.
 */
package com.tencent.uicomponent.drawable;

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
     * Reads progress, width and height from the ProgressBar on every draw instead of from its own
     * bounds, so it follows the bar with no further calls.
     */
    private static class ProgressBgClippedGradient extends GradientDrawable {
        private ProgressBar progressBar;
        private Path path;
        private float radius;

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public ProgressBgClippedGradient(Orientation orientation, int[] colors, ProgressBar progressBar) {
            super(orientation, colors);
            this.progressBar = progressBar;
            path = new Path();
        }

        @Override
        public void draw(Canvas canvas) {
            // 按进度裁剪出右侧圆角区域，并横向缩放渐变
            float scaleFactor = (float) progressBar.getProgress() / (float) progressBar.getMax();
            // Both clip and matrix are saved because this method clips and then scales, and
            // restore() below undoes both. Example: progress 30 of max 100 gives scaleFactor 0.3.
            // On a 200 px bar the clip rect is 60 px wide, and the gradient is scaled into those
            // 60 px so all its colors stay visible.
            canvas.save(Canvas.CLIP_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG);
            path.rewind();
            int width = progressBar.getWidth();
            int height = progressBar.getHeight();
            RectF rectF = new RectF(0, 0, width * scaleFactor, height);
            // The radii pairs run top-left, top-right, bottom-right, bottom-left, so only the
            // right end of the filled strip is rounded. If setRadius was never called, radius
            // stays 0 and the strip is a plain rectangle.
            path.addRoundRect(rectF,
                    new float[]{0, 0, radius, radius, radius, radius, 0, 0},
                    Path.Direction.CCW);
            // The clip is applied before the scale, so the path is in the bar's unscaled pixel
            // coordinates and only the gradient itself is compressed.
            canvas.clipPath(path);
            canvas.scale(scaleFactor, 1);
            super.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Layer 0 is the flat color and layer 1 is the gradient inside a left-anchored ClipDrawable,
     * which clips horizontally by its own level. No radius is set here, so the gradient's end
     * stays square.
     */
    private static Drawable[] buildLayers(ProgressBar progressBar, int color, int[] radiusBackgroundColors) {
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(color);
        ProgressBgClippedGradient drawable = new ProgressBgClippedGradient(GradientDrawable.Orientation.LEFT_RIGHT,
                radiusBackgroundColors, progressBar);
        layers[1] = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return layers;
    }

    /**
     * Builds the same two layers as buildLayers, but gives the gradient's right-hand corners the
     * value DeviceManager.dpToPx returns for layerRadius.
     */
    private static Drawable[] buildLayersWithRadius(ProgressBar progressBar, int radius, int color, int[] radiusBackgroundColors) {
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(color);
        ProgressBgClippedGradient drawable = new ProgressBgClippedGradient(GradientDrawable.Orientation.LEFT_RIGHT,
                radiusBackgroundColors, progressBar);
        drawable.setRadius(DeviceManager.dpToPx(progressBar.getContext(), radius));
        layers[1] = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return layers;
    }

    /**
     * Corner radius of the outer clip, taken once at construction from DeviceManager.dpToPx for
     * the radius argument.
     */
    private final int radius;

    /**
     * Reused on every draw. clipPath is rewound before each use so rounded rects from earlier
     * frames do not pile up.
     */
    private RectF bounds;
    private Path clipPath;

    public ProgressBgGradientDrawable(ProgressBar progressBar, int radius,
                                           int color, int[] radiusBackgroundColors) {
        super(buildLayers(progressBar, color, radiusBackgroundColors));
        this.radius = DeviceManager.dpToPx(progressBar.getContext(), radius);
        bounds = new RectF();
        clipPath = new Path();
    }

    public ProgressBgGradientDrawable(ProgressBar progressBar, int radius, int layerRadius,
                                           int color, int[] radiusBackgroundColors) {
        super(buildLayersWithRadius(progressBar, layerRadius, color, radiusBackgroundColors));
        this.radius = DeviceManager.dpToPx(progressBar.getContext(), radius);
        bounds = new RectF();
        clipPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clip and matrix are saved because both the rounded clip and the rotation must be undone.
        // The finally block restores even if drawing throws, which keeps save and restore balanced
        // on the caller's canvas. Exceptions from the layers are logged and not rethrown.
        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG);
        try {
            bounds.set(getBounds());
            clipPath.rewind();
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CCW);
            canvas.clipPath(clipPath);
            // 旋转180度，使进度从另一侧开始绘制
            canvas.rotate(180, bounds.width() / 2, bounds.height() / 2);
            // After the 180-degree turn about the point (width/2, height/2), the left-anchored
            // layers appear to start at the right edge and the color layer is flipped with them.
            super.draw(canvas);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        } finally {
            canvas.restore();
        }
    }
}
