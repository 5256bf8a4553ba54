/*
 * Models one-dimensional motion with a position, velocity and optional bounds, and leaves the
 * force law to subclasses. Callers seed the state with setState and then call update with the
 * current time. update turns the elapsed time into a step for advance, which subclasses combine
 * with getOvershoot to pull the position back inside the bounds.
 */
package com.tencent.qt.sns.zoomable.dynamics;

public abstract class Dynamics
{
    protected float position;
    protected float velocity;
    /**
     * The bounds default to the whole float range, so getOvershoot stays zero until setMaxValue or
     * setMinValue narrows them.
     */
    protected float maxValue = Float.MAX_VALUE;
    protected float minValue = -Float.MAX_VALUE;

    protected long lastTimeMillis = 0;

    public void setState(float newPosition, float newVelocity, long timeMillis)
    {
        this.velocity = newVelocity;
        this.position = newPosition;
        this.lastTimeMillis = timeMillis;
    }
	
    public float getPosition()
    {
        return this.position;
    }

    /**
     * True when the speed is below velocityTolerance and the position lies within
     * positionTolerance of the range; with max 100 and tolerance 1, a position of 100.5 still
     * counts as inside.
     */
    public boolean isAtRest(float velocityTolerance, float positionTolerance)
    {
        boolean atRest = false;
        boolean slowEnough = Math.abs(this.velocity) < velocityTolerance;
        boolean withinBounds = (this.position - positionTolerance < this.maxValue) && (this.position + positionTolerance > this.minValue);
        if (slowEnough && withinBounds)
            atRest = true;
        return atRest;
    }

    public void setMaxValue(float value)
    {
        this.maxValue = value;
    }

    public void setMinValue(float value)
    {
        this.minValue = value;
    }

    public void update(long timeMillis)
    {
        // the time step is capped at 50 ms
        int i = (int)(timeMillis - this.lastTimeMillis);
        // A 120 ms gap between calls yields advance(50), so a long pause never becomes one large
        // step.
        if (i > 50)
        	i = 50;
        
        advance(i);
        this.lastTimeMillis = timeMillis;
    }

    /**
     * Returns the signed distance back into range: max 100 with position 110 gives -10, min 0 with
     * position -5 gives 5, and any position inside the bounds gives 0.
     */
    protected float getOvershoot()
    {
        float f;
        if (this.position > this.maxValue)
            f = this.maxValue - this.position;
        else if (this.position < this.minValue)
           f = this.minValue - this.position;
        else
        	f=0.0f;
        return f;
    }

    protected abstract void advance(int step);
}
