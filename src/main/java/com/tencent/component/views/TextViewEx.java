package com.tencent.component.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text can be painted with a vertical colour gradient.
 */
public class TextViewEx extends TextView {

    private int gradientStart;
    private int gradientEnd;
    private boolean gradient;

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Paints the text from startColor at the top to endColor at the bottom. */
    public void setLinearGradientColor(int startColor, int endColor) {
        gradientStart = startColor;
        gradientEnd = endColor;
        gradient = true;
        applyGradient();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyGradient();
    }

    private void applyGradient() {
        if (gradient) {
            getPaint().setShader(new LinearGradient(0, 0, 0, Math.max(getHeight(), 1), gradientStart, gradientEnd,
                    Shader.TileMode.CLAMP));
        }
    }
}
