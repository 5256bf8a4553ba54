// Stand-in for the map SDK's MapView (com.tencent.tencentmap.mapsdk.map), which cannot be had. No
// map tiles can be fetched, so the view draws a plain background with a grid, but keeps a real
// Web-Mercator camera (center, zoom level 3..20, 256-pixel tiles): positions, spans and distances
// map to pixels as on a real map, a finger drag pans, overlays draw over it, and the children
// (a FrameLayout's) stay where they are put.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {

	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 20;
	private static final double TILE = 256.0;
	private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final Paint gridPaint = new Paint();
	private final MapController controller = new MapController();
	private final Projection projection = new Projection();

	private double centerX = 0.5;
	private double centerY = 0.5;
	private int zoom = 10;
	private boolean resumed;
	private float lastTouchX, lastTouchY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		gridPaint.setColor(Color.rgb(0xC8, 0xC4, 0xB8));
		gridPaint.setStrokeWidth(1f);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return toGeo(centerX, centerY);
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Latitude from the top to the bottom edge, in micro-degrees. */
	public int getLatitudeSpan() {
		double half = getHeight() / 2.0 / worldSize();
		return Math.abs(latE6(centerY - half) - latE6(centerY + half));
	}

	/** Longitude from the left to the right edge, in micro-degrees. */
	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() / worldSize() * 360e6);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		// the stand-in has no built-in controls
	}

	/** Resumes drawing (the screen is shown). */
	public void g() {
		resumed = true;
		invalidate();
	}

	/** Pauses drawing (the screen is hidden). */
	public void h() {
		resumed = false;
	}

	/** Adds an overlay. */
	public void a(Overlay overlay) {
		if (!overlays.contains(overlay)) {
			overlays.add(overlay);
			invalidate();
		}
	}

	/** Removes an overlay. */
	public void b(Overlay overlay) {
		overlays.remove(overlay);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double world = worldSize();
		double left = centerX * world - getWidth() / 2.0;
		double top = centerY * world - getHeight() / 2.0;
		for (double x = -(left % TILE); x < getWidth(); x += TILE) {
			canvas.drawLine((float) x, 0, (float) x, getHeight(), gridPaint);
		}
		for (double y = -(top % TILE); y < getHeight(); y += TILE) {
			canvas.drawLine(0, (float) y, getWidth(), (float) y, gridPaint);
		}
		if (resumed) {
			for (Overlay overlay : overlays) {
				overlay.a(canvas, this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				double world = worldSize();
				centerX = wrap(centerX - (event.getX() - lastTouchX) / world);
				centerY = clamp(centerY - (event.getY() - lastTouchY) / world, 0, 1);
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private double worldSize() {
		return TILE * (1 << zoom);
	}

	private static double toX(GeoPoint p) {
		return (p.b() / 1e6 + 180.0) / 360.0;
	}

	private static double toY(GeoPoint p) {
		double lat = clamp(p.a() / 1e6, -85.05112878, 85.05112878);
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static int latE6(double y) {
		double lat = 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
		return (int) Math.round(lat * 1e6);
	}

	private static GeoPoint toGeo(double x, double y) {
		return new GeoPoint(latE6(y), (int) Math.round((x * 360.0 - 180.0) * 1e6));
	}

	private static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(max, v));
	}

	private static double wrap(double x) {
		x = x % 1.0;
		return x < 0 ? x + 1.0 : x;
	}

	/** Moves and zooms the map. */
	public class MapController {

		/** Sets the zoom level. */
		public void a(int level) {
			zoom = (int) clamp(level, MIN_ZOOM, MAX_ZOOM);
			invalidate();
		}

		/** Centers the map on the point at once. */
		public void a(GeoPoint point) {
			centerX = toX(point);
			centerY = toY(point);
			invalidate();
		}

		/** Moves the map to center the point. */
		public void b(GeoPoint point) {
			a(point);
		}

		/** Zooms in one level. */
		public boolean a() {
			if (zoom >= MAX_ZOOM) {
				return false;
			}
			a(zoom + 1);
			return true;
		}

		/** Zooms out one level. */
		public boolean b() {
			if (zoom <= MIN_ZOOM) {
				return false;
			}
			a(zoom - 1);
			return true;
		}
	}

	/** Turns positions into screen pixels and back. */
	public class Projection {

		/** The screen point of a position (written into out when given). */
		public Point a(GeoPoint point, Point out) {
			double world = worldSize();
			double dx = (toX(point) - centerX);
			if (dx > 0.5) {
				dx -= 1.0;
			} else if (dx < -0.5) {
				dx += 1.0;
			}
			int x = (int) Math.round(dx * world + getWidth() / 2.0);
			int y = (int) Math.round((toY(point) - centerY) * world + getHeight() / 2.0);
			if (out == null) {
				out = new Point();
			}
			out.set(x, y);
			return out;
		}

		/** The position under a screen point. */
		public GeoPoint a(int x, int y) {
			double world = worldSize();
			return toGeo(wrap(centerX + (x - getWidth() / 2.0) / world), clamp(centerY + (y - getHeight() / 2.0) / world, 0, 1));
		}

		/** How many pixels a distance in metres takes at the map center. */
		public float a(float meters) {
			double lat = getMapCenter().a() / 1e6;
			double metersPerPixel = EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(lat)) / worldSize();
			return (float) (meters / metersPerPixel);
		}
	}
}
