/*
 * Draws a progress foreground as a solid color under a left-to-right gradient. The gradient sits
 * in a horizontal ClipDrawable and is also clipped and squeezed to the bar's progress when it
 * draws. The outer draw only clips everything to a rounded rectangle of the drawable's bounds,
 * with no rotation, so the fill grows from the left edge. The five-argument constructor also
 * rounds the right-hand end of the gradient.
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

import com.tencent.qt.alg.util.DeviceManager;

public class ProgressFgGradientDrawable extends LayerDrawable {

    /**
     * Reads progress, width and height from the ProgressBar at each draw, so it needs no updates
     * when the bar changes.
     */
    private static class ProgressFgClippedGradient extends GradientDrawable {
        private ProgressBar progressBar;
        private Path path;
        private float radius;

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public ProgressFgClippedGradient(Orientation orientation, int[] colors, ProgressBar progressBar) {
            super(orientation, colors);
            this.progressBar = progressBar;
            path = new Path();
        }

        @Override
        public void draw(Canvas canvas) {
            // 按进度裁剪出右侧圆角区域，并横向缩放渐变
            float scaleFactor = (float) progressBar.getProgress() / (float) progressBar.getMax();
            // save() with no flags keeps both clip and matrix, and both are needed since this
            // method clips and scales. Example: progress 75 of max 100 on a 400 px bar clips to
            // 300 px and scales the gradient to 0.75 of its width.
            canvas.save();
            path.rewind();
            int width = progressBar.getWidth();
            int height = progressBar.getHeight();
            RectF rectF = new RectF(0, 0, width * scaleFactor, height);
            // Radii go top-left, top-right, bottom-right, bottom-left, so only the leading right
            // end is rounded. If setRadius was never called the radius is 0 and the end is square.
            path.addRoundRect(rectF,
                    new float[]{0, 0, radius, radius, radius, radius, 0, 0},
                    Path.Direction.CCW);
            canvas.clipPath(path);
            canvas.scale(scaleFactor, 1);
            super.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Layer 0 is the flat color under the whole bounds. Layer 1 is the gradient in a left-anchored
     * horizontal ClipDrawable, with square ends because no radius is set.
     */
    private static Drawable[] buildLayers(ProgressBar progressBar, int color, int[] radiusBackgroundColors) {
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(color);
        ProgressFgClippedGradient drawable = new ProgressFgClippedGradient(GradientDrawable.Orientation.LEFT_RIGHT,
                radiusBackgroundColors, progressBar);
        layers[1] = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return layers;
    }

    /**
     * Same layers as buildLayers, except the gradient's right corners use DeviceManager.dpToPx of
     * layerRadius.
     */
    private static Drawable[] buildLayersWithRadius(ProgressBar progressBar, int radius, int color, int[] radiusBackgroundColors) {
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(color);
        ProgressFgClippedGradient drawable = new ProgressFgClippedGradient(GradientDrawable.Orientation.LEFT_RIGHT,
                radiusBackgroundColors, progressBar);
        drawable.setRadius(DeviceManager.dpToPx(progressBar.getContext(), radius));
        layers[1] = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return layers;
    }

    /**
     * Radius of the outer rounded clip, taken once from DeviceManager.dpToPx of the radius
     * argument.
     */
    private final int radius;

    /**
     * Reused across draws. The path is rewound each time so shapes from earlier frames do not
     * accumulate.
     */
    private RectF bounds;
    private Path clipPath;

    public ProgressFgGradientDrawable(ProgressBar progressBar, int radius,
                                      int color, int[] radiusBackgroundColors) {
        super(buildLayers(progressBar, color, radiusBackgroundColors));
        this.radius = DeviceManager.dpToPx(progressBar.getContext(), radius);
        bounds = new RectF();
        clipPath = new Path();
    }

    public ProgressFgGradientDrawable(ProgressBar progressBar, int radius, int layerRadius,
                                      int color, int[] radiusBackgroundColors) {
        super(buildLayersWithRadius(progressBar, layerRadius, color, radiusBackgroundColors));
        this.radius = DeviceManager.dpToPx(progressBar.getContext(), radius);
        bounds = new RectF();
        clipPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the clip is saved because this draw changes the clip and never the matrix.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        bounds.set(getBounds());
        clipPath.rewind();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
