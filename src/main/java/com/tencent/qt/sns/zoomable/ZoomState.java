/*
 * Holds the zoom factor and pan position as an Observable; each setter marks a change only when
 * the value differs, and observers run only when a caller invokes notifyObservers.
 */
package com.tencent.qt.sns.zoomable;

import java.util.Observable;

/**
 * 当前的图片缩放状态
 *
 */
public class ZoomState extends Observable {
    private float zoom;  // 缩放比例
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * E.g. zoom 2 gives min(2, 1) = 1 for aspect 0.5 and 2 for aspect 2.
     */
    public float zoomMinBound(float aspect) {
        return Math.min(zoom, zoom * aspect);
    }

    /**
     * Divides by aspect: zoom 2 with aspect 2 gives 1.
     */
    public float zoomMaxBound(float aspect) {
        return Math.min(zoom, zoom / aspect);
    }

    public void setX(float x) {
        if (x != this.x) {
            this.x = x;
            this.setChanged();
        }
    }

    public void setY(float y) {
        if (y != this.y) {
            this.y = y;
            this.setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            this.setChanged();
        }
    }
}
