/*
 * Shows a number as a row of zero-padded digit images. Every digit view shows the same strip
 * image, shifted left so only the wanted digit lies inside its 10 by 15 dp frame, and image views
 * are cached by position and reused on each update.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;

import java.util.ArrayList;

/**
 * 数字控件
 */
class DigitalCounterView extends LinearLayout {

    /**
     * Sizes are read from Utils3.density once, when the class is initialized.
     */
    public static final float itemWidth = 10.0f * Utils3.density;
    public static final float itemHeight = 15.0f * Utils3.density;

    private final ArrayList<ImageView> digitViews = new ArrayList<ImageView>();
    private final String digitFormat;

    DigitalCounterView(Context context, int digitCount) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // "%%" escapes the percent sign, so a digitCount of 3 produces the format "%03d".
        digitFormat = String.format("%%0%dd", digitCount);

        setNumber(0);
    }

    void setNumber(int number) {
        this.removeAllViews();

        // With "%03d", 7 gives "007" and 1234 gives "1234"; longer numbers simply add more views.
        String text = String.format(digitFormat, number);
        float scale = Utils3.density / 2.0f;

        int idx = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int value = ch - '0';

            ImageView imageView;
            if (idx < digitViews.size()) {
                imageView = digitViews.get(idx);
            } else {
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new LayoutParams((int) itemWidth,
                        (int) itemHeight));
                imageView.setImageDrawable(Utils3.loadDrawable(
                        "images/ad_digital.png", scale));
                imageView.setScaleType(ImageView.ScaleType.MATRIX);

                digitViews.add(imageView);
            }

            Matrix matrix = new Matrix();
            // Each digit shifts the strip left by its value times itemWidth; for digit 3 at
            // density 2.0 that is -60 px.
            float offset = -(value * itemWidth);
            SLog.verbose("offset:"+offset);
            matrix.postTranslate(offset, 0);
            imageView.setImageMatrix(matrix);

            // Views taken off by removeAllViews have no parent again, so each reused view is
            // re-added in order.
            if (imageView.getParent() == null) {
                addView(imageView);
            }

            idx++;
        }
    }
}
