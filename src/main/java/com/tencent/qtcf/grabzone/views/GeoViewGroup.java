/*
 * Positions children by map coordinates instead of in rows or columns. Each child's
 * GeoLayoutParams holds a latitude and longitude, which the attached MapView's projection turns
 * into a screen point used as the child's top-left corner; children that implement Shiftable are
 * then moved by their shift values, which lets them centre on that point. Measurement sizes
 * geo-sized children from metres through the same projection and pixel-sized ones from their plain
 * width and height, while the group takes the full size its parent offers.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qtcf.grabzone.CfGrabZoneConfig;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapView;

public class GeoViewGroup extends ViewGroup {
    /**
     * Must be set before the first measure or layout pass, since metersToPixels and toPoint read
     * its projection.
     */
    private MapView mapView;

    public GeoViewGroup(Context context) {
        super(context);
    }

    public GeoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeoViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        CfGrabZoneConfig.log("GeoViewGroup", "onLayout: at start, time=" + System.currentTimeMillis());
        layoutChildren();
        CfGrabZoneConfig.log("GeoViewGroup", "onLayout: at end, time=" + System.currentTimeMillis());
    }

    protected void layoutChildren() {
        for(int i = 0; i < getChildCount(); i++) {
            layoutChild(getChildAt(i));
        }
    }

    protected void layoutChild(View child) {
        GeoLayoutParams layoutParams = (GeoLayoutParams) child.getLayoutParams();
        Point screenPoint = latLngToPoint(layoutParams.latitude, layoutParams.longitude);
        // Uses the measured size from measureChild, so measuring must come before layout.
        Rect childRect = new Rect(screenPoint.x, screenPoint.y, screenPoint.x + child.getMeasuredWidth(), screenPoint.y + child.getMeasuredHeight());
        if(child instanceof Shiftable) {
            Shiftable shiftable = (Shiftable) child;
            // With the default half-size shift, a 40x20 child at point (100, 200) ends at (80,
            // 190)-(120, 210), centred on the point.
            childRect.offset(shiftable.getShiftX(), shiftable.getShiftY());
        }
        child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CfGrabZoneConfig.log("GeoViewGroup", "onMeasure: at start, time=" + System.currentTimeMillis());
        // The size set by super is replaced below by setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever the spec mode, so the group fills the space it is given.
        setMeasuredDimension(contentWidth, contentHeight);
        CfGrabZoneConfig.log("GeoViewGroup", "onMeasure: at end, time=" + System.currentTimeMillis());
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        for(int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        GeoLayoutParams layoutParams = (GeoLayoutParams) child.getLayoutParams();
        int specMode = MeasureSpec.UNSPECIFIED;
        int width, height;
        if(layoutParams.geoSized) {
            // Metre sizes follow the current map scale, so these children grow and shrink with
            // zoom.
            width = metersToPixels(layoutParams.widthMeters);
            height = metersToPixels(layoutParams.heightMeters);
            if (child instanceof ZoneMenuView) {
                // UNSPECIFIED gives menus the metre size only as a hint.
                specMode = MeasureSpec.UNSPECIFIED;
            } else {
                specMode = MeasureSpec.EXACTLY;
            }
        } else {
            // Pixel-sized children are also measured with UNSPECIFIED mode, since specMode stays
            // UNSPECIFIED. The parent specs are not used here.
            width = layoutParams.width;
            height = layoutParams.height;
        }

        child.measure(MeasureSpec.makeMeasureSpec(width, specMode), MeasureSpec.makeMeasureSpec(height, specMode));
    }

    public Point latLngToPoint(double latitude, double longitude) {
        // Converts degrees to the integer microdegrees GeoPoint takes, truncating toward zero;
        // 22.5 becomes 22500000.
        return toPoint(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)));
    }

    public Point toPoint(GeoPoint location) {
        // Delegates to the map view's projection; the result depends on the map's current position
        // and zoom.
        return mapView.getProjection().a(location, null);
    }

    public int metersToPixels(float meters) {
        // Delegates to the projection; the int cast drops any fractional pixel.
        return (int) mapView.getProjection().a(meters);
    }

    /**
     * The overload picked decides the sizing: float sizes select metres and set geoSized, int
     * sizes select pixels, e.g. WRAP_CONTENT.
     */
    public static class GeoLayoutParams extends LayoutParams {
        public boolean geoSized;
        public double latitude, longitude;
        public float widthMeters, heightMeters;

        public GeoLayoutParams(double latitude, double longitude, float widthMeters, float heightMeters) {
            // The pixel width and height are not read for geo-sized children, so zero is passed.
            super(0, 0);
            this.latitude = latitude;
            this.longitude = longitude;
            this.widthMeters = widthMeters;
            this.heightMeters = heightMeters;
            geoSized = true;
        }

        public GeoLayoutParams(double latitude, double longitude, int width, int height) {
            super(width, height);
            this.latitude = latitude;
            this.longitude = longitude;
            this.widthMeters = 0;
            this.heightMeters = 0;
            geoSized = false;
        }
    }
}
