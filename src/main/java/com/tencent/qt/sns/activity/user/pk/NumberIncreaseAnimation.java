/*
 * Counts a TextView's number from one integer to another, rewriting the text and making the view
 * visible on every frame, and keeps the end state after the animation finishes.
 */
package com.tencent.qt.sns.activity.user.pk;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class NumberIncreaseAnimation extends Animation {
	 private TextView textView;
	    private int fromValue = 0;
	    private int toValue = 0;
	    private int delta = 0;
	    public NumberIncreaseAnimation(TextView textView, int from,int to) {
	        super();
	        this.fromValue = from;
	        this.toValue = to;
	        this.delta = this.toValue - this.fromValue;
	        this.textView = textView;
	        textView.setAnimation(this);
	        setFillAfter(true);
	        setFillEnabled(true);
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        // Truncates toward zero: going from 10 to 20, an interpolatedTime of 0.55 shows 15.
	        int value = (int) (fromValue + delta * interpolatedTime);
	        textView.setVisibility(View.VISIBLE);
	        textView.setText(value + "");
	    }

}
