/*
 * Image view that shows the artifact drawable on a GeoViewGroup, placed at the same map
 * coordinates as another child of that group.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qt.sns.R;

public class CardView extends ShiftableImageView {
    private View anchorView;

    public CardView(Context context) {
        super(context);
        setImageResource(R.drawable.cfic_artifact);
    }

    public void attachToAnchor(View anchor) {
        anchorView = anchor;
        // The anchor must already sit in a GeoViewGroup with GeoLayoutParams, or this cast fails.
        GeoViewGroup.GeoLayoutParams layoutParams = (GeoViewGroup.GeoLayoutParams) anchorView.getLayoutParams();
        // Copies only the position; the int overload gives the card pixel wrap-content sizing, not
        // metre sizing.
        setLayoutParams(new GeoViewGroup.GeoLayoutParams(layoutParams.latitude, layoutParams.longitude, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup)anchor.getParent()).addView(this);
    }
}
