/*
 * Pinch-zoom image view that adds tap-to-click and recomputes its zoom limits whenever the image
 * or the view size changes. A GestureDetector sees each touch before the pinch handling and
 * reports single taps to the stored click listener. updateZoom needs both an image and a laid-out
 * size, so it runs from setImage and onSizeChanged and returns early until both exist. It then
 * sets min and max zoom on zoomControl and writes a fitted zoom into the ZoomState, notifying its
 * observers.
 */
package com.tencent.qt.sns.ui.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.zoomable.ImageZoomView;
import com.tencent.qt.sns.zoomable.PinchZoomListener;
import com.tencent.qt.sns.zoomable.ZoomState;

public class ImageZoomViewEx extends ImageZoomView {

    private OnClickListener clickListener;

    public ImageZoomViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageZoomViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageZoomViewEx(Context context) {
        super(context);
    }

    /**
     * Wraps the pinch listener so taps are detected without stopping pinch handling.
     */
    private class ZoomTouchListener extends PinchZoomListener {
        private GestureDetector gestureDetector = new GestureDetector(ImageZoomViewEx.this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(ImageZoomViewEx.this);
                }
                return true;
            }
        });

        public ZoomTouchListener(Context context) {
            super(context);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Detector errors are logged and swallowed so the pinch-zoom handling below still
            // runs.
            if (gestureDetector != null) {
                try {
                    gestureDetector.onTouchEvent(event);
                } catch (Exception e) {
                    TLog.e("ImageZoomViewEx", e.getMessage());
                }

            }

            return super.onTouch(v, event);
        }
    }

    @Override
    protected PinchZoomListener createZoomListener() {
        return new ZoomTouchListener(getContext());
    }

    /**
     * The listener is stored here instead of being passed to View, so clicks are raised by the
     * gesture detector's single-tap callback.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setImage(Bitmap bitmap) {
        super.setImage(bitmap);
        updateZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateZoom();
    }

    private void updateZoom() {
        if (image == null)
            return;

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0)
            return;

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        setMinZoom(imageWidth, imageHeight, viewWidth, viewHeight);
        setMaxZoom(imageWidth, imageHeight, viewWidth, viewHeight);
        updateZoomState(imageWidth, imageHeight, viewWidth, viewHeight);
        invalidate();
    }

    /**
     * 设置最小缩放比例
     */
    private void setMinZoom(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        // Example, image 600x400 in a 300x400 view: the 60x60 floor gives 60/300 = 0.2, and the
        // quarter-size image 150x100 gives 150/300 = 0.5; the larger, 0.5, is then capped at 1.0.
        float scaleW = fitScale(60, 60, viewWidth, viewHeight);
        float scaleI = fitScale(Math.round(imageWidth * 0.25f), Math.round(imageHeight * 0.25f), viewWidth, viewHeight);
        float scale = Math.min(1.0f, Math.max(scaleW, scaleI));

        if (null != zoomControl) {
            zoomControl.setMinZoom(scale);
        }
    }

    /**
     * 最大缩放比例
     */
    private void setMaxZoom(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        // Same example: 4096/300 is about 13.65, and the 4x image 2400x1600 gives 2400/300 = 8.0;
        // the smaller, 8.0, becomes the maximum.
        float scaleW = fitScale(4096, 4096, viewWidth, viewHeight);
        float scaleI = fitScale(Math.round(imageWidth * 4.0f), Math.round(imageHeight * 4.0f), viewWidth, viewHeight);
        float scale = Math.min(scaleW, scaleI);

        if (null != zoomControl) {
            zoomControl.setMaxZoom(scale);
        }
    }

    /**
     * 根据大小和控件大小计算最佳的缩放尺寸
     */
    private void updateZoomState(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        // Same example: fitSize returns 300x200, and fitScale of that against 300x400 is 300/300 =
        // 1.0; the result is capped at 3.0.
        int[] zoomSize = fitSize(imageWidth, imageHeight, viewWidth, viewHeight);
        float scale = fitScale(zoomSize[0], zoomSize[1], viewWidth, viewHeight);
        scale = Math.min(3.0f, scale);

        if (null != zoomControl) {
            ZoomState state = zoomControl.getZoomState();
            if (null != state) {
                state.setZoom(scale);
                state.notifyObservers();
            }
        }
    }

    /**
     * 适配控件的比例
     */
    private float fitScale(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        // Compares aspect ratios to pick the limiting side: an image wider than the view divides
        // widths, any other divides heights. Example: 600x400 in 300x400 has 1.5 > 0.75, so the
        // result is 600/300 = 2.0.
        return ((float) imageWidth / imageHeight) > ((float) viewWidth / viewHeight) ? (float) imageWidth / viewWidth : (float) imageHeight
                / viewHeight;
    }

    /**
     * 适配控件的尺寸
     */
    int[] fitSize(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        int[] size = new int[2];
        float imageRatio = (float) imageWidth / imageHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        // Keeps the image's aspect ratio and shrinks one view side: 600x400 in 300x400 has 1.5,
        // which is not below 0.75, so the height becomes round(300/1.5) = 200, giving 300x200.
        if (imageRatio < viewRatio) {
            viewWidth = Math.round(viewHeight * imageRatio);
        } else {
            viewHeight = Math.round(viewWidth / imageRatio);
        }
        size[0] = viewWidth;
        size[1] = viewHeight;
        return size;
    }
}
