/*
 * Shows a full-screen guide overlay built from a layout and routes its taps to the main activity's
 * navigation fragment. Tapping the bottom image closes the overlay, and tapping the left
 * navigation item opens the score center and then closes it. The sign button starts sign-in but
 * leaves the overlay in place. Touches that no child handles stop at the overlay and do not reach
 * the views beneath it.
 */
package com.tencent.qt.sns.activity.main.guide;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.ViewUtil;

public class GrowthGuideView extends FrameLayout {

    private MainActivity mainActivity;

    @InjectView(viewId = R.id.nav_left_item_root3)
    private View navLeftItemRoot;

    @InjectView(viewId = R.id.image_guide_growth_center)
    private View growthCenterImage;

    @InjectView(viewId = R.id.image_guide_growth_top)
    private View growthTopImage;

    @InjectView(viewId = R.id.btn_user_sign_for_guide)
    private View signButton;

    @InjectView(viewId = R.id.img_guide_bottom)
    private View guideBottomImage;

    public GrowthGuideView(MainActivity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.fragment_main_navigation_left_for_guide, this);
        // Injection must come after inflation, because the annotated ids are looked up among the
        // inflated children, and setupViews dereferences these fields.
        InjectUtil.injectViews(this, this);
        mainActivity = activity;

        setupViews();
    }

    private void setupViews()  {
        guideBottomImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler checks for the fragment at click time, so if no navigation
                // fragment exists yet, a tap does nothing.
                if (mainActivity.navigationFragment != null) {
                    dismiss();
                }
            }
        });

        navLeftItemRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v ) {
                if (mainActivity.navigationFragment != null) {
                    // This calls the fragment before dismissing the overlay.
                    mainActivity.navigationFragment.onScoreCenterClick();
                    dismiss();
                }
            }
        });

        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity.navigationFragment != null) {
                    // Sign-in does not dismiss, so the guide stays visible after this tap.
                    mainActivity.navigationFragment.trySignin();
                }
            }
        });

        ViewUtil.setBackground(growthCenterImage, R.drawable.guide_growth_center, R.color.transparent);
        ViewUtil.setBackground(growthTopImage, R.drawable.guide_growth_top, R.color.transparent);
        ViewUtil.setBackground(guideBottomImage, R.drawable.guide_growth_bottom, R.color.transparent);
    }

    /**
     * Takes the guide off the screen it was added to.
     */
    private void dismiss() {
        // When the view is not attached, getParent is null and the instanceof test fails, so a
        // repeat dismiss is a no-op.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this view, so the screen behind the
        // overlay receives no touches.
        return true;
    }

}
