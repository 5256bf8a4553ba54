/*
 * Shows a guide overlay configured through Intent extras: a highlight drawable with optional size,
 * its x/y position, and a custom layout id. setupHighLight hands the drawable and position to the
 * HighLightView and inflates the custom layout into a mount point, pushed down below the
 * highlight. A touch at least 500 ms after the first start finishes with RESULT_OK.
 */
package com.tencent.uicomponent;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;

/**
 * Wizard Activity
 */

public class WizardActivity extends QTActivity {
    private long startTime;

    @Override
    protected int getLayoutId() {
        return R.layout.wizard_activity;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        final Intent intent = getIntent();

        // Missing extras default to 0, placing the highlight at the top-left corner.
        float x = intent.getFloatExtra("x", 0);
        float y = intent.getFloatExtra("y", 0);

        setupHighLight(intent.getIntExtra("highLightDrawable", 0),
                intent.getIntExtra("highLightWidth", 0),
                intent.getIntExtra("highLightHeight", 0),
                x, y,
                intent.getIntExtra("custom_layout", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recorded only on the first start, so returning from the background does not restart the
        // delay.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a touch 300 ms after start is only logged; one at 600 ms sets RESULT_OK and
        // closes. The event goes to super in both cases.
        if (startTime > 0 && System.currentTimeMillis() - startTime > 500) {
            setResult(RESULT_OK);
            finish();
        } else {
            TLog.d(logTag,"Too fast to finish !");
        }
        return super.onTouchEvent(event);
    }

    private void setupHighLight(int drawableId,
                                int drawableWidth,
                                int drawableHeight,
                                float x,
                                float y,
                                int layoutId) {
        // An id of 0 means no drawable, which becomes a transparent ColorDrawable below.
        Drawable drawable = drawableId != 0 ? getResources().getDrawable(drawableId) : null;

        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }

        // Intrinsic size is used only when both sizes are 0; if just one is 0, explicit bounds
        // with that side zero are used.
        if (drawableWidth == 0 && drawableHeight == 0) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        }

        RelativeLayout customView = (RelativeLayout) findViewById(R.id.custom_layout_mount_point);
        // Passing the mount point as root attaches the inflated layout to it.
        LayoutInflater.from(this).inflate(layoutId, customView);

        // Push the custom view down below the highlight
        {
            // The newly attached layout is the last child; its params are RelativeLayout ones
            // because the mount point is a RelativeLayout.
            View child = customView.getChildAt(customView.getChildCount()-1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            // Example: a highlight 200 px high at y = 300 gives (int)(100 + 300) = 400 px top
            // margin.
            int topMargin = (int) (drawable.getBounds().height() / 2F + y);
            params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        }

        HighLightView highLightView = (HighLightView) findViewById(R.id.high_light);
        // The highlight view is optional in the layout; without it only the custom layout is
        // shown.
        if (highLightView != null) {
            highLightView.setHighLightPosition(x, y);
            highLightView.setHighLightDrawable(drawable);
        }
    }
}
