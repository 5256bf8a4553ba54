/*
 * Draws a single rotated marker icon at the user's current map position. setLocation and
 * setOrientation only store state and invalidate; onDraw then turns the stored coordinates into a
 * screen point through the ZoneController singleton and draws the bitmap centred there, rotated
 * against the orientation. Nothing is drawn until a location with positive accuracy has been set.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qt.location.PointD;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.CCommonUtil;
import com.tencent.qtcf.grabzone.CfGrabZoneConfig;
import com.tencent.qtcf.grabzone.ZoneController;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;

public class LocationView extends View {
    private Bitmap icon;
    /**
     * Static, so every instance shares it and each initView call overwrites it with the same 35dp
     * value.
     */
    public static int iconSize;
    private PointD location;
    private Paint paint;
    private double accuracy;
    private float orientation;

    public LocationView(Context context) {
        super(context);
        initView(context);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.cfic_my_location);
        iconSize = CCommonUtil.dipToPx(context, 35.0f);
        paint = new Paint();
    }

    public PointD getLocation() {
        return location;
    }

    /**
     * An accuracy of zero or less hides the marker in drawLocation.
     */
    public void setLocation(PointD location, double accuracy) {
        this.location = location;
        this.accuracy = accuracy;
        invalidate();
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CfGrabZoneConfig.log("LocationView", "onDraw: at start, time=" + System.currentTimeMillis());
        super.onDraw(canvas);
        drawLocation(canvas);
        CfGrabZoneConfig.log("LocationView", "onDraw: at end, time=" + System.currentTimeMillis());
    }

    private void drawLocation(Canvas canvas) {
        if(location == null || accuracy <= 0) {
            return;
        }
        // location.x goes into the first, latitude, slot and location.y into the second, both
        // scaled to microdegrees.
        Point screenPoint = ZoneController.getInstance().toScreenPoint(new GeoPoint((int) (location.x * 1e6), (int) (location.y * 1e6)));
        drawAtPoint(canvas, screenPoint);
    }

    private void drawAtPoint(Canvas canvas, Point center) {
        drawIcon(canvas, center);
    }

    private void drawIcon(Canvas canvas, Point center) {
        int iconRadius = iconSize / 2;
        // Square centred on the origin; at a 35px icon size the radius is 17 by integer division,
        // giving -17..17.
        Rect dstRect = new Rect(-iconRadius, -iconRadius, iconRadius, iconRadius);
        // save and restore keep the translation and rotation from leaking into later drawing on
        // the same canvas.
        canvas.save();
        canvas.translate(center.x, center.y);
        // Negative angle turns the icon against the stored orientation.
        canvas.rotate(-orientation);
        paint.reset();
        paint.setAntiAlias(true);
        canvas.drawBitmap(icon, null, dstRect, null);
        canvas.restore();
    }
}
