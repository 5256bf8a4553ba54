/*
 * Draws a growth chart with eight dashed horizontal grid lines, one column per x label, a filled
 * area under a line through the end values, and a marked point at each start value. It also draws
 * an optional dashed stem and bubble for the current score. The caller must configure the view
 * through the setters before drawing. setXLabelCount allocates xPositions, and setDisplayRange
 * sets yMin, yInterval and yScale. startYValues and baseLabels need xLabelCount+1 entries, and
 * endYValues needs entries up to index xLabelCount. onDraw draws nothing while xLabelCount is 0,
 * and it logs any Throwable rather than letting it escape.
 */
package com.tencent.qt.sns.activity.user.growth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

import java.util.ArrayList;

public class GrowthChartView extends View {
    private Context context;

    private Path linePath = new Path();
    private Path fillPath = new Path();

    private Paint linePaint = new Paint();
    private Paint gridPaint = new Paint();
    private Paint pointPaint = new Paint();

    private int leftMargin, topLabelY;
    /**
     * Pixel values converted from dp in initPaints. yScale is the number of value units per pixel.
     */
    private float labelOffset, yLabelX, gridTop, gridHeight, baseline, yScale, valueOffset, labelOffsetX, bubbleTextOffset;

    private int xLabelCount;
    ArrayList<Integer> startYValues, endYValues;
    ArrayList<String> topLabels, baseLabels;

    /**
     * Filled during onDraw with xLabelCount+1 x-coordinates. Entries 0 to n-1 are column starts,
     * and the last entry is the x of the final line point.
     */
    float[] xPositions;

    /**
     * A borderLevelIndex of 0 disables the current-score marker. Otherwise the marker sits inside
     * column borderLevelIndex-1, interpolated between borderMin and borderMax.
     */
    private int borderMin, borderMax, currentScore, currentScoreValue,borderLevelIndex;
    private int yMin, yInterval;

    public GrowthChartView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public GrowthChartView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initPaints();
    }

    public GrowthChartView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        initPaints();
    }

    /**
     * current positions the marker horizontally within the border range. value sets its height and
     * the number shown in the bubble.
     */
    public void setCurrentScore(int current, int value) {
        currentScore = current;
        currentScoreValue = value;
    }

    public void setBorderLevel(int lowBorder, int highBorder,int index) {
        borderMin = lowBorder;
        borderMax = highBorder;
        borderLevelIndex = index;
    }

    public void setXLabelCount(int xLabelCount) {
        this.xLabelCount = xLabelCount;
        xPositions = new float[this.xLabelCount + 1];
    }

    /**
     * The argument is not used; only yScale is recomputed from the current yInterval and
     * gridHeight.
     */
    public void setYLabelCount(int yLabelCount) {
        yScale = (float) yInterval/gridHeight;
    }

    public void setDisplayRange(int min, int max) {
        yMin = min;
        // Integer division rounds the range into steps of 100, so for max ≥ min the seven rows
        // always span more than max−min. For example, min 1000 and max 2500 give (1500/700+1)*100
        // = 300, so the rows span 2100 and the top label is 3100. max itself is not stored.
        // gridHeight is already set by initPaints during construction.
        yInterval = ((max-min)/700 + 1) * 100;
        yScale = (float) yInterval/gridHeight;

        TLog.info("GrowthChartView", "YInterval: " + yInterval);
    }

    public void setFPointsStartY(ArrayList<Integer> startYF) {
        startYValues = startYF;
    }

    public void setFPointsEndY(ArrayList<Integer> endYF) {
        endYValues = endYF;
    }

    public void setTopLabelTexts(ArrayList<String> topTexts) {
        topLabels = topTexts;
    }

    public void setBaseLabelTexts(ArrayList<String> baseTextes) {
        baseLabels = baseTextes;
    }

    private void initPaints() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2f);

        // Dash pattern of 4px on and 2px off, with a phase of 1.
        DashPathEffect stroke = new DashPathEffect(new float[]{4, 2}, 1);
        gridPaint.setPathEffect(stroke);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xff919191);
        gridPaint.setStrokeWidth(2f);

        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(4f);
        pointPaint.setColor(0xffffaf39);

        leftMargin = DeviceManager.dpToPx(context, 50f);
        topLabelY = DeviceManager.dpToPx(context, 35f);
        // labelOffset is zero, so every "- labelOffset" in onDraw leaves the x-coordinate
        // unchanged.
        labelOffset = DeviceManager.dpToPx(context, 0f);
        yLabelX = DeviceManager.dpToPx(context, 7f);
        gridTop = DeviceManager.dpToPx(context, 60f);
        gridHeight = DeviceManager.dpToPx(context, 25f);
        // The bottom grid line sits seven rows below gridTop, for example 60dp + 7×25dp = 235dp.
        baseline = gridTop + gridHeight * 7f;
        valueOffset = DeviceManager.dpToPx(context, 10f);
        labelOffsetX = DeviceManager.dpToPx(context, -12f);
        bubbleTextOffset = DeviceManager.dpToPx(context, 5f);

        TLog.debug("GrowthChartView", "topX:" + leftMargin + ", topY:" + topLabelY + ", Yscale:" + yScale + ", YBaseline:" + baseline + ", GridHeight:" +  gridHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {

            if (xLabelCount == 0) {
                return;
            }
            TLog.info("GrowthChartView", "call onDraw");
            // Top Labels
            int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            // The width left after leftMargin and yLabelX is divided evenly among the columns as a
            // float. For example, 1080 − 150 − 21 over 3 columns gives 303px each.
            float xpos, xSpace = (getWidth() - leftMargin - yLabelX) / (xLabelCount);
            linePaint.setTextSize(textSize);
            for (int i = 0; i < topLabels.size(); i++) {
                linePaint.setColor(0xff919191);
                canvas.drawText(topLabels.get(i), leftMargin + i * xSpace, topLabelY, linePaint);
                // The first column gets no vertical line because the left edge already starts
                // there.
                if (i != 0) {
                    linePaint.setColor(0xff919191);
                    canvas.drawLine(leftMargin + i * xSpace - labelOffset, gridTop, leftMargin + i * xSpace - labelOffset, gridTop + gridHeight * 7, linePaint);

                }
            }

            // Grid Y Labels
            linePaint.setColor(0xff919191);
            linePaint.setTextSize(textSize);
            linePath.reset();
            gridPaint.setColor(0xff919191);
            // Eight lines for i = 0..7, labelled from the top down. Row i shows yMin +
            // yInterval*(7−i), so the baseline row shows yMin.
            for (int i = 0; i <= 7; i++) {
                canvas.drawText("" + (yMin + yInterval * (7 - i)), yLabelX, gridTop + gridHeight * i, linePaint);
                linePath.moveTo(leftMargin, gridTop + gridHeight * i);
                linePath.lineTo(leftMargin + xLabelCount * xSpace, gridTop + gridHeight * i);
                canvas.drawPath(linePath, gridPaint);
            }

            // Draw Area
            linePath.reset();
            fillPath.reset();

            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4f);

            // Values map to pixels as baseline − (v − yMin)/yScale. For example, yMin 1000,
            // yInterval 300 and a 75px row give a yScale of 4, so v = 1600 lands 150px, or two
            // rows, above the baseline.
            linePath.moveTo(leftMargin, baseline - (startYValues.get(0) - yMin) / yScale);
            fillPath.moveTo(leftMargin, baseline - (startYValues.get(0) - yMin) / yScale);
            TLog.debug("GrowthChartView", "start X:" + leftMargin + ", start Y:" + (baseline - (startYValues.get(0) - yMin) / yScale));
            for (int i = 0; i < xLabelCount; i++) {
                xPositions[i] = (i == 0) ? leftMargin : (leftMargin + i * xSpace - labelOffset);
                // Each segment ends one eleventh of a column short of the next column boundary, at
                // height endYValues[i+1]. endYValues[0] is never read.
                xpos = leftMargin + (i + 1) * xSpace - labelOffset - 1f * xSpace / 11;
                float ypos = (endYValues.get(i + 1) - yMin) / yScale;
                //Path line
                linePath.lineTo(xpos, baseline - ypos);

                if (i == xLabelCount - 1) {
                    xPositions[i + 1] = xpos;
                }
                //Path fill
                fillPath.lineTo(xpos, baseline - ypos);
            }

            // Drops to the baseline under the last point, runs back to the left edge, and returns
            // to the start so the fill encloses the area under the line.
            fillPath.lineTo(leftMargin + (xLabelCount) * xSpace - labelOffset - 1f * xSpace / 11, baseline);
            fillPath.lineTo(leftMargin, baseline);
            fillPath.lineTo(leftMargin, baseline - (startYValues.get(0) - yMin) / yScale);

            // The fill is drawn before the stroke so the orange line stays on top of the
            // translucent area.
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(0x99ffc999);
            canvas.drawPath(fillPath, linePaint);

            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(0xffea643a);
            canvas.drawPath(linePath, linePaint);

            linePath.close();
            fillPath.close();
            //Draw Point
            linePaint.setStrokeWidth(2f);
            // Each point is a white filled circle under an orange ring from pointPaint. Every
            // point except the first also gets a white line down to the baseline. The value is
            // drawn above the point and the base label below the baseline.
            for (int i = 0; i <= xLabelCount; i++) {
                linePaint.setColor(Color.WHITE);
                if (i > 0) {
                    linePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(xPositions[i], baseline - (startYValues.get(i) - yMin) / yScale, xPositions[i], baseline, linePaint);
                }
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(xPositions[i], baseline - (startYValues.get(i) - yMin) / yScale, 5, linePaint);
                canvas.drawCircle(xPositions[i], baseline - (startYValues.get(i) - yMin) / yScale, 5, pointPaint);

                linePaint.setColor(0xffea643a);
                canvas.drawText(startYValues.get(i) + "", xPositions[i] + labelOffsetX, baseline - (startYValues.get(i) - yMin) / yScale - valueOffset, linePaint);
                linePaint.setColor(0xff53514f);
                canvas.drawText(baseLabels.get(i), xPositions[i] + labelOffsetX, baseline + valueOffset * 2, linePaint);
            }

            // Current Score
            if (borderLevelIndex != 0) {
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setColor(0xffea643a);
                // x is interpolated across one column: with borderMin 1000, borderMax 2000 and
                // currentScore 1500, the marker sits half a column past
                // xPositions[borderLevelIndex-1].
                float x = xPositions[borderLevelIndex - 1] + xSpace * (currentScore - borderMin) / (borderMax - borderMin) - labelOffset;
                float y = baseline - (currentScoreValue - yMin) / yScale;
                TLog.debug("GrowthChartView", "current Xpos : " + x +  ", Ypos : " + y);
                canvas.drawCircle(x, y, 4f, linePaint);

                // Draw dash line and bubble for current score
                gridPaint.setColor(0xffea643a);
                gridPaint.setPathEffect(new DashPathEffect(new float[] {4,2}, 1));
                linePath.reset();
                linePath.moveTo(x, y);
                // The dashed stem rises 0.8 of a row above the marker, and the bubble is placed
                // directly above it.
                linePath.lineTo(x, y - gridHeight * 0.8f);
                canvas.drawPath(linePath, gridPaint);
                linePath.close();
                try {
                    // The bubble drawable is decoded on every draw. An OutOfMemoryError here only
                    // skips the bubble and its text.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.growth_bubble);
                    // Centres the bubble horizontally on the marker; the score text starts
                    // bubbleTextOffset in from the bubble's left edge at half its height.
                    float titleX = x - bitmap.getWidth() / 2f;
                    float titleY = y - gridHeight * 0.8f - bitmap.getHeight();
                    canvas.drawBitmap(bitmap, titleX, titleY, null);
                    linePaint.setColor(Color.WHITE);
                    canvas.drawText(currentScoreValue + "", titleX + bubbleTextOffset, titleY + bitmap.getHeight() / 2f, linePaint);
                } catch(OutOfMemoryError oom) {
                    oom.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Throwable e) {
            // Any failure ends the drawing at the step that threw, and only the message is logged.
            TLog.e("GrowthChartView", e.getMessage());
        }
    }

}
