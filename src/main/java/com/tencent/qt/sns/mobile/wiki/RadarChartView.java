/*
 * Draws a radar chart: concentric rings, one spoke and one label per vertex, and one closed
 * polygon for each data set added. Each polygon gets an opaque outline and a translucent fill, and
 * later sets are drawn over earlier ones. Nothing is drawn until a positive vertex count and a tag
 * list of exactly that size are both set. Radius, center and label offset are fixed in init from
 * the device screen width, not from the size passed to onSizeChanged.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

public class RadarChartView extends View {

	private int vertexCount;
	/**
	 * Angle in radians between adjacent spokes; for example, 6 vertices give PI/3.
	 */
	private double angleStep;
	private Point center;
	private float radius;
	/**
	 * Subtracted from every vertex angle so that vertex 0 points straight up on the y-down canvas.
	 */
	private double startAngle = Math.PI / 2;
	private Paint linePaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint textPaint = new Paint();
	/**
	 * Number of rings. onDraw also divides the radius by it, so a data value of 0 sits on the
	 * innermost ring, not at the center.
	 */
	private int layerCount = 4;
	private float labelOffset;

	private List<String> vertexTags;
	/**
	 * One color per data set, looked up by the set's key in onDraw.
	 */
	private List<Integer> colors = new ArrayList<Integer>();
	private SparseArray<List<Integer>> dataSets = new SparseArray<List<Integer>>();

	public RadarChartView(Context context) {
		super(context);
		init();
	}

	public RadarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RadarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setLayers(int count) {
		this.layerCount = count;
	}

	public void setVertexCount(int count) {
		// Non-positive counts are ignored, which keeps the previous count and angle step.
		if (count > 0) {
			this.vertexCount = count;
			angleStep = Math.PI * 2 / this.vertexCount;
			TLog.info("RadarChartView", "angle:" + angleStep);
		}
	}

	public void setVertexTags(List<String> tags) {
		this.vertexTags = tags;
	}

	/**
	 * Adds one set of values (0 to 100, one per vertex) under the next key, so keys stay
	 * contiguous from 0.
	 */
	public void addDataSet(List<Integer> values) {
		dataSets.put(dataSets.size(), values);
	}

	private void init() {
		float screenWidth = DeviceManager.getScreenWidth(CFContext.getContext());
		// Example: on a screen 750 px wide, the radius is 240 and the center is at (375, 290).
		radius = 240.0f * screenWidth / 750f;
		center = new Point((int) (screenWidth / 2), (int) (580.0f * screenWidth / 750f / 2));
		labelOffset = DeviceManager.dpToPx(CFContext.getContext(), 20);

		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(0x33ffffff);
		linePaint.setAntiAlias(true);

		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(DeviceManager.dpToPx(CFContext.getContext(), 14));
		textPaint.setAntiAlias(true);

		colors.add(0xffea643a);
		colors.add(0xff84b526);

		// Only the alpha is set here; onDraw later calls setColor, which replaces it, and then
		// sets the alpha again.
		fillPaint.setAlpha(0x66);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(5f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		TLog.debug("RadarChartView", "size: w " + w + ", h " + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (vertexCount == 0) {
			return;
		}

		// Each vertex needs a label, so a missing or mismatched tag list skips drawing entirely.
		if (vertexTags == null || vertexTags.size() != vertexCount) {
			return;
		}

		for (int i = 1; i <= layerCount; i++) {
			// The outermost ring gets a 4 px stroke and the inner rings get 2 px.
			if (i == layerCount) {
				linePaint.setStrokeWidth(4);
			} else {
				linePaint.setStrokeWidth(2);
			}
			// Rings are evenly spaced. With a radius of 240 and 4 layers they fall at 60, 120, 180
			// and 240.
			float layerRadius = radius / layerCount * i;
			canvas.drawCircle(center.x, center.y, layerRadius, linePaint);
		}

		// Resets the stroke width, because the ring loop finished with the outer ring's 4 px.
		linePaint.setStrokeWidth(2);
		Path path = new Path();
		for (int i = 0; i < vertexCount; i++) {
			path.reset();
			path.moveTo(center.x, center.y);
			// Vertex i sits at angle angleStep*i - PI/2. With 4 vertices the spokes point up,
			// right, down and left.
			float x = (float) (center.x + radius * Math.cos(angleStep * i - startAngle));
			float y = (float) (center.y + radius * Math.sin(angleStep * i - startAngle));
			path.lineTo(x, y);
			path.close();
			canvas.drawPath(path, linePaint);

			// 绘制文字
			float tx = (float) (x + labelOffset * Math.cos(angleStep * i - startAngle));
			// The label anchor lies labelOffset beyond the vertex, along the same direction as the
			// spoke.
			float ty = (float) (y + labelOffset * Math.sin(angleStep * i - startAngle));
			String tag = vertexTags.get(i);
			float stringWidth = textPaint.measureText(tag);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float stringHeight = fontMetrics.descent - fontMetrics.ascent;
			TLog.debug("RadarChartView", "position: x " + (tx - stringWidth / 2) + ", y " + (ty + stringHeight / 2));
			// Subtracting half the text width centers the label horizontally. Ascent is negative,
			// so descent minus ascent is the full text height, and adding half of it lowers the
			// baseline below the anchor.
			canvas.drawText(tag, tx - stringWidth / 2, ty + stringHeight / 2, textPaint);
		}

		for (int j = 0; j < dataSets.size(); j++) {
			path.reset();
			List<Integer> values = dataSets.get(j);
			// The number of points follows the size of the value list, not vertexCount.
			for (int i = 0; i < values.size(); i++) {
				int value = values.get(i);
				// Each point starts on the innermost ring and extends outward over the remaining
				// radius in proportion to its value. With a radius of 240 and 4 layers, a value of
				// 0 lands at 60, 50 at 150 and 100 at 240.
				float offsetX = (float) (center.x + radius * Math.cos(angleStep * i - startAngle) / layerCount);
				float offsetY = (float) (center.y + radius * Math.sin(angleStep * i - startAngle) / layerCount);
				float dataRadius = radius - radius / layerCount;
				float x = (float) (offsetX + Math.cos(angleStep * i - startAngle) * dataRadius * (value / 100f));
				float y = (float) (offsetY + Math.sin(angleStep * i - startAngle) * dataRadius * (value / 100f));
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			path.close();
			// setColor replaces the alpha as well, so the alpha is set after it: first an opaque
			// outline, then a fill at 0x66 drawn over the same path.
			fillPaint.setColor(colors.get(j));
			fillPaint.setAlpha(255);
			fillPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, fillPaint);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAlpha(0x66);
			canvas.drawPath(path, fillPaint);

		}

	}
}
