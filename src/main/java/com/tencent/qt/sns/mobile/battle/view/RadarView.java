/*
 * Draws a radar chart whose axes start at the top and run clockwise. onDraw paints rings, axis
 * lines, titles, a filled data polygon, point markers, value labels and arrowheads, in that order.
 * onSizeChanged fixes the center and radius, and setData turns raw values into scaledValues, which
 * every data layer reads. Every position comes from computeX and computeY, which split a full
 * angle into a quadrant and an angle within it. The drawing steps pass points between each other
 * through the shared curX, curY, prevX and prevY fields.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends View {

    private Paint mainPaint;
    private Paint textPaint;
    private Paint valuePaint;

    private List<String> titles;
    private List<Double> data;

    private int ringCount = 4;// 环灰线数量
    /**
     * Number of axes and polygon vertices; drawTitles and every data layer read this many entries,
     * so titles and data must be set before the first draw.
     */
    private int count = 3;

    private float radius;// 网格最大半径
    private int centerX;// 中心点 X 轴
    private int centerY;// 中心点 Y 轴

    private float maxValue = 100;// 数据最大值
    /**
     * Degrees between neighbouring axes; this initializer divides integers, 360 / 3 = 120, while
     * setCount divides in float.
     */
    private float angleStep = 360 / count;

    /**
     * Scratch coordinates shared by the drawing methods; drawPolygon relies on prevX/prevY holding
     * the vertex from its previous pass.
     */
    private double curX, curY, prevX, prevY;
    /**
     * Floor added to every plotted value, one tenth of maxValue (10 by default); it is fixed when
     * the view is built, and later setMaxValue calls leave it as is.
     */
    private float margin = maxValue / 10;

    /**
     * Values from setData mapped into the margin..maxValue band; drawing divides them by maxValue
     * to get a fraction of radius.
     */
    private List<Double> scaledValues = new ArrayList<>();

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        mainPaint = new Paint();
        mainPaint.setColor(getResources().getColor(R.color.common_color_9));
        mainPaint.setAntiAlias(true);
        mainPaint.setStrokeWidth(DeviceManager.dpToPx(getContext(), 2.0f));
        mainPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.common_color_2));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_text_size_4));
        textPaint.setStrokeWidth(1);
        textPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setColor(getResources().getColor(R.color.common_color_4));
        valuePaint.setAntiAlias(true);
        valuePaint.setStrokeWidth(DeviceManager.dpToPx(getContext(), 1.0f));
        valuePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The chart takes 70% of half the smaller side, leaving room outside for titles, arrows
        // and labels; a 600x400 view gives radius 0.7 * 200 = 140 px.
        radius = Math.min(w, h) / 2.0f * 0.7f;
        centerX = w / 2;
        centerY = h / 2;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * drawTitles runs before drawValues because both share textPaint and each sets its own colour
     * first; the paints carry stroke width and style from one step to the next.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawRings(canvas);
        drawAxes(canvas);
        drawTitles(canvas);
        drawDataArea(canvas);
        drawDataPoints(canvas);
        drawValues(canvas);
        drawArrows(canvas);
    }

    private void drawRings(Canvas canvas) {
        // With ringCount 4 the spacing is radius / 3, so rings sit at 0, 1/3, 2/3 and the full
        // radius; the ring at 0 collapses onto the center.
        float r = radius / (ringCount - 1);
        for (int i = 0; i < ringCount; i++) {
            // Only the outermost ring is drawn 2dp wide; the width is set on each pass because
            // other steps change mainPaint.
            if (i == ringCount - 1) {
                mainPaint.setStrokeWidth(DeviceManager.dpToPx(getContext(), 2.0f));
            } else {
                mainPaint.setStrokeWidth(DeviceManager.dpToPx(getContext(), 1.0f));
            }
            drawPolygon(canvas, angleStep, r * i);
        }
    }

    /**
     * Draws a regular polygon of count vertices at radius curR by joining each vertex to the one
     * before it, then the last vertex back to vertex 0 at angle 0.
     */
    private void drawPolygon(Canvas canvas, double perAngle, double curR) {
        for (int i = 0; i < count; i++) {
            curX = computeX(perAngle * i, curR);
            curY = computeY(perAngle * i, curR);
            // prevX/prevY still hold an older point at i == 0, so no edge is drawn until the
            // second vertex.
            if (i > 0) {
                canvas.drawLine((float) prevX, (float) prevY, (float) curX, (float) curY, mainPaint);
            }
            if (i == count - 1) {
                canvas.drawLine((float) curX, (float) curY, (float) computeX(0, curR), (float) computeY(0, curR), mainPaint);
            }
            prevX = curX;
            prevY = curY;
        }
    }

    private void drawAxes(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            curX = computeX(angleStep * i, radius);
            curY = computeY(angleStep * i, radius);
            mainPaint.setStrokeWidth(DeviceManager.dpToPx(getContext(), 1.0f));
            canvas.drawLine(centerX, centerY, (float) curX, (float) curY, mainPaint);
        }
    }

    private void drawDataArea(Canvas canvas) {
        Path dataPath = new Path();

        double left = 0.0f;
        double right = 0.0f;
        double top = 0.0f;
        double bottom = 0.0f;

        for (int i = 0; i < count; i++) {
            // Fraction of the full radius; a raw 50 stored as 55 lands at 0.55 * radius.
            final double value = scaledValues.get(i) / maxValue;
            double dataR = Double.valueOf(value * radius);
            curX = computeX(angleStep * i, dataR);
            curY = computeY(angleStep * i, dataR);

            if (i == 0) {
                dataPath.moveTo((float) curX, (float) curY);
            } else {
                dataPath.lineTo((float) curX, (float) curY);
            }

            // Each pass overwrites these four, so after the loop they bound only the edge from
            // vertex count-2 to vertex count-1, and the gradient runs across that box.
            left = Math.min(curX, prevX);
            right = Math.max(curX, prevX);
            top = Math.min(curY, prevY);
            bottom = Math.max(curY, prevY);

            prevX = curX;
            prevY = curY;
        }

        dataPath.close();

        int[] colors = new int[]{0xFFFF9801, 0xFFC2792B};
        float[] poses = new float[]{0, 1};

        Shader linearGradient = new LinearGradient((float) left, (float) top, (float) right, (float) bottom, colors, poses, Shader.TileMode.CLAMP);

        valuePaint.setShader(linearGradient);
        // 255 / 5 * 3 is integer math, giving alpha 153, about 60% opacity for the fill.
        valuePaint.setAlpha(255 / 5 * 3);
        valuePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(dataPath, valuePaint);

        // Alpha and shader are reset because valuePaint is reused for the solid 2dp outline and
        // again by drawDataPoints.
        valuePaint.setAlpha(255);
        valuePaint.setShader(null);
        valuePaint.setStrokeWidth(DeviceManager.dpToPx(getContext(), 2.0f));
        valuePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(dataPath, valuePaint);
    }

    /**
     * Marks each data vertex with a square 4dp wide, filled with common_color_12 and then outlined
     * with valuePaint as a 2dp stroke.
     */
    private void drawDataPoints(Canvas canvas) {
        valuePaint.setAlpha(255);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(DeviceManager.dpToPx(getContext(), 2.0f));

        Path dataPath = new Path();
        dataPath.reset();

        Paint dataPointPaint = new Paint();
        dataPointPaint.setColor(getResources().getColor(R.color.common_color_12));
        dataPointPaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < count; i++) {
            final double value = scaledValues.get(i) / maxValue;
            double dataR = Double.valueOf(value * radius);
            curX = computeX(angleStep * i, dataR);
            curY = computeY(angleStep * i, dataR);

            float rectSize = DeviceManager.dpToPx(getContext(), 2.0f);

            canvas.drawRect((float) (curX - rectSize), (float) (curY - rectSize), (float) (curX + rectSize), (float) (curY + rectSize), dataPointPaint);
            canvas.drawRect((float) (curX - rectSize), (float) (curY - rectSize), (float) (curX + rectSize), (float) (curY + rectSize), valuePaint);

            prevX = curX;
            prevY = curY;
        }
    }

    protected void drawTitles(Canvas canvas) {
        // Titles are drawn only when there is exactly one per axis; a mismatch skips them without
        // notice.
        if (count != titles.size()) {
            return;
        }

        textPaint.setColor(getResources().getColor(R.color.common_color_2));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Line height plus 4dp of gap; titles sit this far beyond the outer ring.
        float fontHeight = fontMetrics.descent - fontMetrics.ascent + DeviceManager.dpToPx(getContext(), 4.0f);
        float textRadius = radius + fontHeight;
        for (int i = 0; i < count; i++) {
            int quadrant = getQuadrant(angleStep * i);
            // x uses the ring radius while y uses textRadius, so only the vertical position is
            // pushed outward; with centered alignment the label stays centered on the vertex's x.
            curX = computeX(angleStep * i, radius);
            curY = computeY(angleStep * i, textRadius);
            float adjustX = (float) curX;
            float adjustY = (float) curY;
            // Labels outside quadrant 1 drop one line so their top edge clears the chart, and
            // quadrant 4 labels also move left by their own width; quadrant 1, which holds the top
            // axis, keeps its baseline above the ring.
            switch (quadrant) {
                case 1:
                    break;
                case 2:
                    adjustY += fontHeight;
                    break;
                case 3:
                    adjustY += fontHeight;
                    break;
                case 4:
                    adjustX -= textPaint.measureText(titles.get(i));
                    adjustY += fontHeight;
                    break;
            }
            canvas.drawText(titles.get(i),
                    adjustX,
                    adjustY,
                    textPaint);
        }
    }

    protected void drawValues(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Here the gap is 3dp less than the line height, so values sit closer to their data vertex
        // than titles do to the ring.
        float fontHeight = fontMetrics.descent - fontMetrics.ascent - DeviceManager.dpToPx(getContext(), 3.0f);
        textPaint.setColor(getResources().getColor(R.color.common_color_1));
        for (int i = 0; i < count; i++) {
            final double value = scaledValues.get(i) / maxValue;
            double dataR = Double.valueOf(value * radius);
            int quadrant = getQuadrant(angleStep * i);

            curX = computeX(angleStep * i, dataR);
            curY = computeY(angleStep * i, (float) dataR + fontHeight);
            float adjustX = (float) curX;
            float adjustY = (float) curY;
            // The text shows the raw value from data rounded to a whole number, while the position
            // uses the scaled value; data and scaledValues share indices.
            String text = String.format("%.0f", data.get(i));
            // Shifts depend on the axis quadrant: quadrant 1 moves right by the full text width
            // and down half a line, quadrant 2 moves right by half the width and up a line.
            switch (quadrant) {
                case 1:
                    adjustX += textPaint.measureText(text);
                    adjustY += fontHeight / 2;
                    break;
                case 2:
                    adjustX += textPaint.measureText(text)/2;
                    adjustY -= fontHeight;
                    break;
                case 3:
                    adjustX -= textPaint.measureText(text);
                    adjustY -= fontHeight;
                    break;
                case 4:
                    adjustX -= textPaint.measureText(text);
                    adjustY += fontHeight;
                    break;
            }

            canvas.drawText(text,
                    adjustX,
                    adjustY,
                    textPaint);
        }
    }

    /**
     * Draws a 12dp two-stroke arrowhead 8dp beyond the end of each axis.
     */
    private void drawArrows(Canvas canvas) {
        Path path = new Path();
        mainPaint.setStrokeWidth(DeviceManager.dpToPx(getContext(), 1.0f));

        float spreadRadius = DeviceManager.dpToPx(getContext(), 8.0f);
        float arrowLength = DeviceManager.dpToPx(getContext(), 12.0f);

        for (int i = 0; i < count; i++) {
            path.reset();
            double spreadX = computeX(angleStep * i, radius + spreadRadius);
            double spreadY = computeY(angleStep * i, radius + spreadRadius);

            double quadrantAngle = toQuadrantAngle(angleStep * i);
            // The head's slant comes from angleStep, not the axis angle: with count 3,
            // 12dp·cos120° = −6dp and 12dp·sin120° ≈ 10.4dp. The top axis gets strokes to (∓6dp,
            // +10.4dp), a chevron pointing up, and the 120° and 240° axes each get one slanted and
            // one horizontal stroke, 30° either side of the axis.
            double arrowX = arrowLength * Math.cos(angleStep / 180f * Math.PI);
            double arrowY = arrowLength * Math.sin(angleStep / 180f * Math.PI);
            int quadrant = getQuadrant(angleStep * i);
            // Only quadrants 1 to 3 are handled, so an axis whose angle falls in quadrant 4 gets
            // no arrow.
            switch (quadrant) {
                case 1:
                    canvas.drawLine((float) spreadX, (float) spreadY, (float) spreadX + (float) arrowX, (float) spreadY + (float) arrowY, mainPaint);
                    canvas.drawLine((float) spreadX, (float) spreadY, (float) spreadX - (float) arrowX, (float) spreadY + (float) arrowY, mainPaint);
                    break;
                case 2:
                    canvas.drawLine((float) spreadX, (float) spreadY, (float) spreadX + (float) arrowX, (float) spreadY - (float) arrowY, mainPaint);
                    canvas.drawLine((float) spreadX, (float) spreadY, (float) spreadX - arrowLength, (float) spreadY, mainPaint);
                    break;
                case 3:
                    canvas.drawLine((float) spreadX, (float) spreadY, (float) spreadX - (float) arrowX, (float) spreadY - (float) arrowY, mainPaint);
                    canvas.drawLine((float) spreadX, (float) spreadY, (float) spreadX + arrowLength, (float) spreadY, mainPaint);
                    break;
            }
        }
    }

    /**
     * 以中心点为原点坐标、象限为角度计算点的 X 值
     *
     * @param angle  角度
     * @param radius 半径
     * @return 对应象限坐标
     */
    private double computeX(double angle, double radius) {
        // Across all four branches the result equals centerX + radius·sin(angle), so 0° is
        // straight up and angles grow clockwise; 120° at radius 100 gives centerX + 86.6. An angle
        // outside 0..360 matches no quadrant and returns 0.
        double quadrantAngle = toQuadrantAngle(angle);
        double offset = (Math.cos(quadrantAngle / 180 * Math.PI) * radius);
        double finalX = 0;
        switch (getQuadrant(angle)) {
            case 1:
            case 2:
                finalX = centerX + offset;
                break;
            case 3:
            case 4:
                finalX = centerX - offset;
                break;
        }
        return finalX;
    }

    /**
     * 以中心点为原点坐标、象限为角度计算点的 Y 值
     *
     * @param angle  角度
     * @param radius 半径
     * @return 对应象限坐标
     * @see RadarView#toQuadrantAngle(double)
     */
    private double computeY(double angle, double radius) {
        // Likewise this equals centerY − radius·cos(angle); 120° at radius 100 gives centerY + 50,
        // below the center since screen y grows downward. Out-of-range angles return 0.
        double quadrantAngle = toQuadrantAngle(angle);
        double offset = Math.sin(quadrantAngle / 180 * Math.PI) * radius;
        double finalY = 0;
        switch (getQuadrant(angle)) {
            case 1:
            case 4:
                finalY = centerY - offset;
                break;
            case 2:
            case 3:
                finalY = centerY + offset;
                break;
        }
        return finalY;
    }

    /**
     * 将 完全角度 转换为 象限角度
     * <p>
     * 也就是相对于中心点转换成象限坐标下的角度
     *
     * @param angle 完全角度
     * @return 象限角度
     */
    private double toQuadrantAngle(double angle) {
        // Gives the angle from the horizontal axis within its quadrant, e.g. 120 becomes 30 and
        // 240 becomes 30; values outside 0..360 come back unchanged.
        if (angle >= 0 && angle <= 90) {
            angle = 90 - angle;
        } else if (angle > 90 && angle <= 180) {
            angle = angle - 90;
        } else if (angle > 180 && angle <= 270) {
            angle = 270 - angle;
        } else if (angle > 270 && angle <= 360) {
            angle = angle - 270;
        }
        return angle;
    }

    /**
     * 获取角度对应象限
     *
     * @param angle 角度
     * @return 象限
     */
    private int getQuadrant(double angle) {
        int quadrant = 0;
        // Boundaries belong to the lower quadrant, so 90 is quadrant 1, 180 quadrant 2 and 270
        // quadrant 3; anything outside 0..360 gives 0.
        if (angle >= 0 && angle <= 90) {
            quadrant = 1;
        } else if (angle > 90 && angle <= 180) {
            quadrant = 2;
        } else if (angle > 180 && angle <= 270) {
            quadrant = 3;
        } else if (angle > 270 && angle <= 360) {
            quadrant = 4;
        }
        return quadrant;
    }

    /**
     * 设置雷达图形边数
     *
     * @param count 边数
     */
    public void setCount(int count) {
        this.count = count;
        // Float division keeps uneven steps, e.g. 5 axes give 72 degrees; titles and data must
        // then hold count entries to be drawn.
        angleStep = 360f / count;
        postInvalidate();
    }

    public void setMainPaint(Paint mainPaint) {
        this.mainPaint = mainPaint;
        postInvalidate();
    }

    public void setTextPaint(Paint textPaint) {
        // No redraw is posted here or in setTitles, so the change shows on the next draw.
        this.textPaint = textPaint;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public void setValuePaint(Paint valuePaint) {
        this.valuePaint = valuePaint;
        postInvalidate();
    }

    public void setData(List<Double> data) {
        this.data = data;


        // Each value v becomes v·(maxValue − margin)/maxValue + margin, so with the defaults 0
        // maps to 10, 50 to 55 and 100 to 100, and an all-zero series still draws a small polygon.
        scaledValues.clear();
        for (int i = 0; i < data.size(); i++) {
            final double value = data.get(i);
            scaledValues.add(value
                    * (maxValue - margin)
                    / maxValue
                    + margin);
        }


        postInvalidate();
    }

    /**
     * Returns the list passed to setData, not scaledValues.
     */
    public List<Double> getData() {
        return data;
    }

    /**
     * scaledValues were computed with the maxValue in effect at setData time, so a later call
     * changes only the divisor used at draw time; no redraw is posted.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }
}
