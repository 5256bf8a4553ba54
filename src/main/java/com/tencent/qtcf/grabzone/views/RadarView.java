/*
 * Radar view that draws a fixed sector for the field of view and dots for artifacts around the
 * centre, rotated by the current heading. Each call to setRadarArtifacts or setRadarRotation
 * reruns updatePresentation, which finds the first artifact whose bearing falls in the sector and
 * tells the listener that its card is present, with a ratio of how far across the sector it lies.
 * When none falls inside, the last reported artifact is reported as absent.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.qt.location.PointD;

import java.util.List;

public class RadarView extends View {
    private List<RadarArtifact> artifacts;
    private Paint paint;
    /**
     * Distance at which an artifact reaches the edge of the view, in the same units as the
     * artifact locations.
     */
    private float range = 1500;
    private float rotation = 0;
    /**
     * Sector width in degrees, centred on straight up.
     */
    private float fieldOfView = 70;
    private OnCardPresentListener cardPresentListener;
    /**
     * -1 means no artifact has been reported present yet.
     */
    private long lastArtifactId = -1;

    public RadarView(Context context) {
        super(context);
        paint = new Paint();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    public void setRadarArtifacts(List<RadarArtifact> artifacts) {
        this.artifacts = artifacts;
        updatePresentation();
        invalidate();
    }

    public void setRadarRotation(float rotation) {
        this.rotation = rotation;
        updatePresentation();
        invalidate();
    }

    public void setOnCardPresentListener(OnCardPresentListener cardPresentListener) {
        this.cardPresentListener = cardPresentListener;
    }

    /**
     * Only the first visible artifact in list order is reported; the loop returns at once after
     * it.
     */
    private void updatePresentation() {
        for(int i = 0; artifacts != null && i < artifacts.size(); i++) {
            RadarArtifact artifact = artifacts.get(i);
            float artfactAngle = getArtifactAngleOffset(artifact);
            boolean artifactVisible = artfactAngle <= fieldOfView;
            if(artifactVisible) {
                // Ratio runs from 0 at the sector's start edge to 1 at its end; an offset of 35
                // with a 70-degree field gives 0.5.
                float alpha = artfactAngle / fieldOfView;
                if(cardPresentListener != null) {
                    cardPresentListener.onCardPresent(artifact.artifactId, true, alpha);
                }
                lastArtifactId = artifact.artifactId;
                return;
            }
        }
        // The id is never cleared, so absence is reported again on each later update that finds
        // nothing visible.
        if(lastArtifactId != -1) {
            if(cardPresentListener != null) {
                cardPresentListener.onCardPresent(lastArtifactId, false, -1);
            }
        }
    }

    private float getArtifactAngleOffset(RadarArtifact artifact) {
        float artfactAngle = getBearing(artifact.location);
        // With rotation 0 the start is (90 - 35) = 55 degrees, so the sector spans 55 to 125,
        // centred on 90; an artifact at (0, 1) has bearing 90 and offset 35.
        float engleStartAngle = ((90 - rotation + 360) % 360 - fieldOfView / 2 + 360) % 360;
        TLog.log("RadarView", "isArtifactVisible: artfactAngle=" + artfactAngle + ", location=" + artifact.location + ", areaStart=" + engleStartAngle + ", mRotation=" + rotation);
        // Adding 360 before the modulo keeps the offset in 0..360 when the bearing is below the
        // start angle.
        return (artfactAngle - engleStartAngle + 360) % 360;
    }

    private float getBearing(PointD location) {
        // Counter-clockwise angle from the positive x axis; a point at (0, -1) gives -90, which
        // the next line maps to 270.
        double dir = Math.atan2(location.y, location.x);

        return (float) (Math.toDegrees(dir) + 360) % 360;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before the translate and rotate, so the sector stays fixed while the artifact dots
        // turn.
        drawSector(canvas, paint);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(-rotation);
        drawArtifacts(canvas, paint);
        canvas.restore();
    }

    private void drawArtifacts(Canvas canvas, Paint paint) {
        if(artifacts == null) {
            return;
        }
        paint.reset();
        paint.setColor(Color.CYAN);
        for(RadarArtifact artifact : artifacts) {
            double x = artifact.location.x * getWidth() / range / 2;
            double y = artifact.location.y * getHeight() / range / 2;
            // y is negated because canvas y grows downward; with range 1500 and a 600px width, x =
            // 1500 lands 300px from the centre, at the edge.
            canvas.drawCircle((int) x, -(int) y, 5, paint);
        }
    }

    private void drawSector(Canvas canvas, Paint paint) {
        // Canvas arc angles start at 3 o'clock and run clockwise, so -90 is straight up; with a
        // 70-degree field the arc runs from -125 to -55.
        float startAngle = -90 - fieldOfView / 2;

        paint.reset();
        paint.setAntiAlias(true);
        int[] color = new int[]{0xEEFFF70F, 0x33FF0000};
        paint.setShader(new LinearGradient(0, 0, - getWidth() / 2.f, -getHeight(), color, null, Shader.TileMode.REPEAT));
        paint.setColor(0x77FFF70F);

        RectF rectf = new RectF();
        rectf.left = 0;
        rectf.top = 0;
        rectf.right = getWidth();
        rectf.bottom = getHeight();
        canvas.drawArc(rectf, startAngle, fieldOfView, true, paint);
    }

    public static class RadarArtifact {
        public PointD location;
        public long artifactId;
    }

    public interface OnCardPresentListener {
        /**
         * present is false with presentRatio -1 when the last artifact leaves the sector.
         */
        void onCardPresent(long artifactId, boolean present, float presentRatio);
    }
}
