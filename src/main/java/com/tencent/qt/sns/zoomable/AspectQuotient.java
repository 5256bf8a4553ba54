/*
 * Stores the content-to-view aspect ratio as an Observable that zoom logic can watch.
 */
package com.tencent.qt.sns.zoomable;

import java.util.Observable;

/**
 * The quotient of a content's aspect divided by a View's aspect.
 */
public class AspectQuotient extends Observable {
    private float aspect;

    public float getAspect() {
        return aspect;
    }

    public void updateAspect(float viewAspectX, float viewAspectY,
                             float contentAspectX, float contentAspectY) {
        // E.g. content 1000x500 in a 1080x1920 view gives 2 / 0.5625 ≈ 3.56.
        final float newAspect = (contentAspectX / contentAspectY) / (viewAspectX / viewAspectY);
        // Skips changes of 1e-5 or less and never notifies; a caller must call notifyObservers for
        // observers to run.
        if (Math.abs(newAspect - this.aspect) > 1e-5f) {
            this.aspect = newAspect;
            this.setChanged();
        }
    }
}
