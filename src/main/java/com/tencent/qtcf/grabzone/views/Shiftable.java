package com.tencent.qtcf.grabzone.views;

/**
 * This interface defines a conventional way for views (in GeoViewGroup) to shift themselves from their geo center point(anchor point)
 */
public interface Shiftable {
    /**
     * Pixel offsets added to the child's top-left after it is placed on its geo point.
     */
    int getShiftX();
    int getShiftY();
}
