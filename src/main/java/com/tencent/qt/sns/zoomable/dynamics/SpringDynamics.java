/*
 * Gives Dynamics spring motion: inside the bounds the value only slows by friction, and past a
 * bound a damped spring pulls it back.
 */
package com.tencent.qt.sns.zoomable.dynamics;

public class SpringDynamics extends Dynamics
{
    private float friction;
    private float stiffness;
    private float damping;

    public void setFriction(float value)
    {
        this.friction = value;
    }

    public void setSpring(float springStiffness, float dampingRatio)
    {
        this.stiffness = springStiffness;
        // Scales the ratio by 2·sqrt(k); stiffness 100 with ratio 1 gives damping 20.
        this.damping = (dampingRatio * (2.0F * (float)Math.sqrt(springStiffness)));
    }

    private float computeAcceleration()
    {
        float f = getOvershoot();
        if (f != 0.0F)
        	f=((f * this.stiffness) - this.damping * this.velocity);
        else
        	f=(-this.friction * this.velocity);
        return f;
    }

    @Override
    protected void advance(int step)
    {
        float dt = step / 1000.0F;
        float acceleration = computeAcceleration();
        // Position uses the acceleration at the start of the step, and velocity then averages it
        // with the acceleration at the new position; a 16 ms step uses dt 0.016 s.
        this.position += this.velocity * dt + 0.5F * acceleration * dt * dt;
   
        this.velocity += 0.5F * acceleration * dt;
        this.velocity += 0.5F * computeAcceleration() * dt;
    }
}
