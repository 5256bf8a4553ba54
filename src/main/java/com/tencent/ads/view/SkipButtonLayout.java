package com.tencent.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.Utils3;

class SkipButtonLayout extends RelativeLayout {
    private TextView countText;
    private DigitalCounterView progressView;

    private RelativeLayout tipContainer;
    private FrameLayout warnerButton;
    private TextView skipText;
    private ImageView skipIcon;
    private FrameLayout skipContainer;
    private TextView separator;
    /**
     * Set to true only by expand and never reset here; setSkipText and updateSkipCountdown do
     * nothing while it is false.
     */
    private boolean extended;

    /**
     * Right-aligned row with id 1, the anchor that the tip container's LEFT_OF rule points to.
     */
    private LinearLayout bottomBar;

    /**
     * Most flags only choose which children are built and attached; the separator, skip text and
     * skip icon are always built but join the bar only when banner ads are enabled.
     */
    SkipButtonLayout(Context context, boolean showCountText, boolean isFlowAD,
                     boolean showDigitalCounter, boolean showWarnerTip, boolean isCopyRight, boolean isContent,
                     boolean showSkipCountdown, boolean isAlwaysShowSkip) {

        super(context);

        extended = false;

        // Skip position from AdConfig: it picks the initial countdown text, and a value of zero
        // lets expand show the skip icon at once.
        int position = AdConfig.getInstance().getTrueViewSkipPos();

        // Sizes are dp scaled by density; at density 2 this gives a 48 px row, a 24 px corner
        // radius, 16 px icon padding, 10 px inset and 8 px text padding with 12 px vertical
        // padding.
        int height = (int) (24 * Utils3.density);
        int roundSize = height / 2;
        int imgPadding = (int) (8 * Utils3.density);
        int insetPadding = (int) (5 * Utils3.density);
        int textPadding = (int) (4 * Utils3.density);
        int textPaddingVert = (int) (textPadding * 1.5f);

        bottomBar = new LinearLayout(getContext());
        bottomBar.setId(1);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);

        if (showCountText) {

            TextView remainLabel = new TextView(getContext());
            remainLabel.setTextColor(Color.WHITE);
            remainLabel.setText("广告剩余");
            remainLabel.setGravity(Gravity.CENTER);
            remainLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = (int) (4 * Utils3.density);

            bottomBar.addView(remainLabel, layoutParams);
        }

        boolean isShowSkipButtonAtStart = AppAdConfig.getInstance().isBannerAdEnabled();
        boolean isShowSkipButtonAtMiddle = AppAdConfig.getInstance().isFullscreenAdEnabled();

        progressView = new DigitalCounterView(getContext(), 2);
        progressView.setPadding(0, textPaddingVert, 0, textPaddingVert);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // The counter is added INVISIBLE, not GONE, so it keeps its width in the bar until
        // updateCountdown first reveals it; when full-screen ads are disabled it is never
        // attached.
        if (isShowSkipButtonAtMiddle) {
            bottomBar.addView(progressView, layoutParams);
            progressView.setVisibility(INVISIBLE);
        }

        tipContainer = null;
        // The warner tip is built only when there is no count label, the caller asks for it and
        // AppAdConfig allows interruption.
        if (!showCountText &&
                (showWarnerTip
                        && AppAdConfig.getInstance().isInterruptAllowed())) {

            tipContainer = new RelativeLayout(getContext());
            tipContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            TextView warnerTip = new FocusableTextView(this, getContext());
            warnerTip.setId(201);
            // Eight radii, an x/y pair per corner, each half the row height so both ends are fully
            // round.
            float[] rads = {roundSize, roundSize, roundSize, roundSize, roundSize,
                    roundSize, roundSize, roundSize};
            RoundRectShape roundCorners = new RoundRectShape(rads, null, null);
            ShapeDrawable bkg = new ShapeDrawable(roundCorners);
            bkg.getPaint().setColor(0x88000000);
            bkg.getPaint().setStyle(Paint.Style.FILL);
            warnerTip.setBackgroundDrawable(bkg);
            warnerTip.setTextColor(Color.WHITE);
            // If neither flag is set, the tip keeps no text.
            if (isCopyRight) {
                warnerTip.setText("应版权方要求，会员无法跳过该片广告");
            } else if (isContent) {
                warnerTip.setText("应内容方要求，会员无法跳过该片广告");
            }
            warnerTip.setSingleLine();
            warnerTip.setGravity(Gravity.CENTER);
            warnerTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

            warnerTip.setPadding(roundSize, 0, roundSize, 0);
            warnerTip.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    height);
            rl1.addRule(RelativeLayout.LEFT_OF, 101);
            tipContainer.addView(warnerTip, rl1);

            if (isCopyRight) {
                warnerButton = new FrameLayout(getContext());
                warnerButton.setId(101);
                warnerButton.setPadding(insetPadding, 0, insetPadding, 0);

                String pathWarner = "images/ad_warner_tip.png";
                Bitmap imgWarner = Utils3.loadAssetBitmap(getContext(), pathWarner);
                ImageView icon = new ImageView(getContext());
                icon.setImageBitmap(imgWarner);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                        (int) (22 * Utils3.density),
                        (int) (22 * Utils3.density));
                frameLayoutParams.gravity = Gravity.CENTER;
                warnerButton.addView(icon, frameLayoutParams);

                // A height of 0 is replaced by the top and bottom alignment to the tip (id 201),
                // so the button matches the tip's height.
                RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        0);
                rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl2.addRule(RelativeLayout.ALIGN_TOP, 201);
                rl2.addRule(RelativeLayout.ALIGN_BOTTOM, 201);
                tipContainer.addView(warnerButton, rl2);
            }
        }

        separator = new TextView(getContext());
        separator.setTextColor(0x33ffffff);
        separator.setText("|");
        separator.setGravity(Gravity.CENTER);
        separator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        separator.setPadding(textPadding, textPaddingVert, 0, textPaddingVert +
                Math.round(1.5f * Utils3.density));

        skipText = new TextView(getContext());
        skipText.setTextColor(Color.WHITE);
        String skipAdText = "跳过广告";
        // With a countdown, position 5 formats the text with 5 seconds and position 0 or below
        // gives the plain closing text; without one, a non-empty channel setting wins over a
        // non-empty AdConfig skip text, else the default stays.
        if (showSkipCountdown) {
            if (position > 0) {
                skipAdText = String.format("你可在%d秒后关闭广告", position);
            } else {
                skipAdText = "关闭广告";
            }
        } else {
             if (!TextUtils.isEmpty(AppAdConfig.getInstance().getConfigChannel())) {
                 skipAdText = AppAdConfig.getInstance().getConfigChannel();
             } else if (!TextUtils.isEmpty(AdConfig.getInstance().getSkipAdText())) {
                 skipAdText = AdConfig.getInstance().getSkipAdText();
             }
        }

        skipText.setText(skipAdText);

        skipText.setGravity(Gravity.CENTER);
        skipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        // Bottom padding gets an extra 1.5 dp, rounded, as on the separator: at density 2 it is 12
        // + 3 = 15 px.
        skipText.setPadding(textPadding, textPaddingVert, 0, textPaddingVert +
                Math.round(1.5f * Utils3.density));

        // Icon side is three dp less than a counter digit's height, truncated to int.
        int size = (int) (DigitalCounterView.itemHeight - 3 * Utils3.density);
        String skipIconPath = "images/ad_trueview_skip.png";
        Bitmap skipIconImg = Utils3.loadAssetBitmap(getContext(), skipIconPath);
        skipIcon = new ImageView(getContext());
        skipIcon.setImageBitmap(skipIconImg);
        skipIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(size, size);
        frameLayoutParams.gravity = Gravity.CENTER;
        skipContainer = new FrameLayout(getContext());
        skipContainer.setPadding(imgPadding, 0, 0, 0);
        skipContainer.addView(skipIcon, frameLayoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // The separator is attached only together with the counter, and all three skip views start
        // GONE, so the bar first shows at most the counter.
        if (isShowSkipButtonAtStart) {
            if (isShowSkipButtonAtMiddle) {
                bottomBar.addView(separator, layoutParams2);
                separator.setVisibility(GONE);
            }

            bottomBar.addView(skipText, layoutParams2);
            skipText.setVisibility(GONE);

            bottomBar.addView(skipContainer, layoutParams1);
            skipContainer.setVisibility(GONE);
        }

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.rightMargin = Math.round(4 * Utils3.density);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(bottomBar, rl);

        // expand is private and this is its only caller, so the skip views are revealed only when
        // isAlwaysShowSkip is true.
        if (isAlwaysShowSkip) {
            expand();
        }

        if (tipContainer != null) {

            // Width 0 with ALIGN_PARENT_LEFT and LEFT_OF the bar (id 1) stretches the tip
            // container from the left edge to the bar.
            RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT);
            rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl1.addRule(RelativeLayout.LEFT_OF, 1);
            rl1.addRule(RelativeLayout.CENTER_VERTICAL);

            rl1.topMargin = Math.round(4 * Utils3.density);
            // Without the warner button, a 4 dp right margin keeps the tip clear of the bar; with
            // the button, no margin is added.
            if (warnerButton == null) {
                rl1.rightMargin = Math.round(4 * Utils3.density);
            }

            addView(tipContainer, rl1);
        }
    }

    /**
     * Runs its body once. It shows the separator and skip text, and shows the icon only when the
     * skip position is 0; otherwise the icon waits for updateSkipCountdown to reach zero or below.
     */
    private void expand() {

        if (!extended) {

            extended = true;

            separator.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.VISIBLE);

            if (AdConfig.getInstance().getTrueViewSkipPos() == 0) {
                skipContainer.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * CountdownUpdater calls this when the runnable from postCountdown runs. It sets the counter's
     * number and makes it VISIBLE the first time, after it was added INVISIBLE.
     */
    void updateCountdown(int countdown) {

        if (countText != null) {
            countText.setText(String.format("%02d", countdown));
            if (countText.getVisibility() == INVISIBLE) {
                countText.setVisibility(VISIBLE);
            }
        }

        if (progressView != null) {

            progressView.setNumber(countdown);
            if (progressView.getVisibility() == INVISIBLE) {
                progressView.setVisibility(VISIBLE);
            }
        }
    }

    void setWarnerClickListener(OnClickListener warnerClickListener) {

        if (warnerButton != null) {
            warnerButton.setOnClickListener(warnerClickListener);
        }
    }

    /**
     * Text passed before expand has run is dropped, not saved for later.
     */
    void setSkipText(String text) {

        if (!extended) {
            return;
        }

        skipText.setText(text);
    }

    /**
     * isShown is true only when the view and every ancestor are visible and attached to a window,
     * so without immediate a hidden or detached view is left alone; immediate forces both to GONE.
     */
    void hideCountdownViews(boolean immediate) {

        if (separator.isShown() || immediate) {
            separator.setVisibility(GONE);
        }

        if (progressView.isShown() || immediate) {
            progressView.setVisibility(GONE);
        }
    }

    boolean isExtended() {
        return extended;
    }

    /**
     * Posts to this view's message queue, so the update runs later on the UI thread even when
     * called from another thread.
     */
    void postCountdown(int countdown) {
        post(new CountdownUpdater(this, countdown));
    }

    /**
     * The text and the icon container share one listener, so a click on either starts the same
     * skip.
     */
    void setSkipClickListener(OnClickListener clickListener) {
        if (skipText != null) {
            skipText.setOnClickListener(clickListener);
        }
        if (skipContainer != null) {
            skipContainer.setOnClickListener(clickListener);
        }
    }

    /**
     * Does nothing before expand. A countdown of 3 formats the text with 3 seconds; 0 or less
     * switches to the closing text and shows the skip icon.
     */
    void updateSkipCountdown(int countdown) {

        if (extended) {
            if (countdown > 0) {
                String skipAdText = String.format("你可在%d秒后关闭广告", countdown);
                setSkipText(skipAdText);
            } else {
                setSkipText("关闭广告");
                skipContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts a DelayedIntRunnable built with this layout and the value to the view's queue.
     */
    void postDelayedUpdate(int countdown) {
        post(new DelayedIntRunnable(this, countdown));
    }
}
