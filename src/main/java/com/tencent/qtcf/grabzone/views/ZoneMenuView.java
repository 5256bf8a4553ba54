/*
 * Shows a circular menu centered on an anchor view: a square zone area, a name label just below
 * its center and up to three buttons placed on the circle's edge at 45, 0 and -45 degrees.
 * attachToAnchor must be called before the first measure, since the visibility checks read the
 * anchor's measured height. Measuring decides which children fit and grows the size by one button
 * so that edge buttons fit inside; layout then places the children around the center. show() plays
 * a scale-in on the whole view, and only when it ends are the buttons revealed and animated out
 * from the center.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.grabzone.CfGrabZoneConfig;

public class ZoneMenuView extends ViewGroup implements Shiftable {

    /**
     * False from show() until the scale-in animation ends; while false, measuring keeps every
     * button INVISIBLE so none appear before the menu has grown.
     */
    private boolean idle = true;

    /**
     * Per-button settings written by the setters; they only take effect on the next measure, and
     * only when buttonsShown and idle are both true.
     */
    private boolean buttonTopVisible = true;
    private boolean buttonMiddleVisible = false;
    private boolean buttonBottomVisible = true;

    /**
     * Results of the last measure pass, read by onLayout to decide which children to place; each
     * is recomputed from scratch in updateChildVisibility.
     */
    private boolean buttonsShown;
    private boolean zoneAreaVisible;
    private boolean nameVisible;

    private Context context;

    private View zoneArea;

    private Button buttonTop;

    private Button buttonMiddle;

    private Button buttonBottom;

    private TextView nameView;

    /**
     * Loaded once and reused by each show(); its listener drives the reveal of the buttons.
     */
    private Animation scaleInAnimation;

    /**
     * Set by attachToAnchor; its measured height sets the minimum size for the zone area.
     */
    private View anchorView;

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Marks the menu idle before placing the buttons, so the measure triggered by
            // requestLayout shows them according to their flags.
            idle = true;
            // onLayout runs only in the later layout pass, so the buttons are placed here
            // directly.
            layoutButtons();
            requestLayout();
            // Runs after layoutButtons so each button's getLeft and getTop already hold its final
            // spot, which the button animation uses as its end point.
            playButtonsAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public ZoneMenuView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_zone_menu, this);
        scaleInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.scale_zoom_in);
        scaleInAnimation.setAnimationListener(animationListener);
        findViews();
    }

    /**
     * Precondition: view must carry GeoViewGroup.GeoLayoutParams and already have a parent. The
     * menu takes the anchor's latitude and longitude with the given width and height, then moves
     * into the anchor's parent; if it is already there only its params change, so repeated calls
     * within one group do not add it twice.
     */
    public void attachToAnchor(View view, float width, float height) {
        anchorView = view;
        GeoViewGroup.GeoLayoutParams anchorLP = (GeoViewGroup.GeoLayoutParams) view.getLayoutParams();
        GeoViewGroup.GeoLayoutParams lp = new GeoViewGroup.GeoLayoutParams(anchorLP.latitude, anchorLP.longitude, width, height);
        setLayoutParams(lp);
        ViewGroup thisParent = (ViewGroup) getParent();
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if (thisParent != null) {
            if (thisParent != viewParent) {
                thisParent.removeView(this);
                viewParent.addView(this);
            }
        } else {
            viewParent.addView(this);
        }
    }

    /**
     * Clearing idle first means any measure during the animation hides the buttons; the animation
     * listener sets idle back and starts the button animations.
     */
    public void show() {
        idle = false;
        startAnimation(scaleInAnimation);
    }

    /**
     * Uses the same flags as measuring, so a button turned off by its setter gets no animation.
     */
    private void playButtonsAnimation() {
        if (buttonTopVisible) playButtonAnimation(buttonTop);
        if (buttonMiddleVisible) playButtonAnimation(buttonMiddle);
        if (buttonBottomVisible) playButtonAnimation(buttonBottom);
    }

    /**
     * Each button slides from where it would sit if centered in this view to its laid-out
     * position, while scaling from 0 to 1 around its own center and fading in, all over 700 ms.
     * Example: a 240 by 240 menu with a 40 by 40 button laid out at left 170, top 30 gives oriX
     * 100 and oriY 100, so the slide starts at delta (-70, 70) and ends at (0, 0).
     */
    private void playButtonAnimation(View btn) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int oriX = centerX - btn.getMeasuredWidth() / 2;
        int oriY = centerY - btn.getMeasuredHeight() / 2;
        int destX = btn.getLeft();
        int destY = btn.getTop();
        float fromXDelta = oriX - destX;
        float fromYDelta = oriY - destY;
        float toXDelta = 0.0f;
        float toYDelta = 0.0f;
        TLog.debug("ZoneMenuView", "playButtonsAnimation: fromXDelta=" + fromXDelta + ", fromYDelta=" +
                fromYDelta + ", centerX=" + centerX + ", oriX=" + oriX + " destX=" + destX +
                ", centerY=" + centerY + ", oriY=" + oriY + " destY=" + destY);
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // false lets each child animation keep its own interpolator; the duration set below
        // applies to all three.
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(700);
        btn.startAnimation(animationSet);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setName(CharSequence text) {
        nameView.setText(text);
    }

    /**
     * Minus half the measured width, so adding it to a point gives the left edge that centers the
     * menu on that point; getShiftY does the same vertically.
     */
    @Override
    public int getShiftX() {
        return -getMeasuredWidth() / 2;
    }

    @Override
    public int getShiftY() {
        return -getMeasuredHeight() / 2;
    }

    public Button getButtonTop() {
        return buttonTop;
    }

    public Button getButtonMiddle() {
        return buttonMiddle;
    }

    public Button getButtonBottom() {
        return buttonBottom;
    }

    public void setButtonTopVisible(boolean visible) {
        this.buttonTopVisible = visible;
    }

    public void setButtonMiddleVisible(boolean visible) {
        this.buttonMiddleVisible = visible;
    }

    public void setButtonBottomVisible(boolean visible) {
        this.buttonBottomVisible = visible;
    }

    private void findViews() {
        zoneArea = findViewById(R.id.zone_area);
        buttonTop = (Button) findViewById(R.id.button1);
        buttonMiddle = (Button) findViewById(R.id.button2);
        buttonBottom = (Button) findViewById(R.id.Button3);
        nameView = (TextView) findViewById(R.id.textView1);

        buttonTop.setOnClickListener(clickListener);
        buttonMiddle.setOnClickListener(clickListener);
        buttonBottom.setOnClickListener(clickListener);
    }

    /**
     * Both specs must be UNSPECIFIED or an error is thrown; their sizes become the menu's base
     * width and height. The zone area is forced to a width by width square, and if buttons fit,
     * one button's layout width and height are added so buttons centered on the circle's edge,
     * half outside it, stay within bounds. Example: width 200 and 40 pixel buttons give a measured
     * width of 240, a 20 pixel margin on each side of the zone area.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CfGrabZoneConfig.log("ZoneMenuView", "onMeasure: at start, time=" + System.currentTimeMillis());
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        // only MeasureSpec.UNSPECIFIED is handled for both dimensions
        if (wMode != MeasureSpec.UNSPECIFIED || hMode != MeasureSpec.UNSPECIFIED) {
            throw new UnsupportedClassVersionError("unsupport this mode currently: MeasureSpec.UNSPECIFIED");
        }
        // Children are measured first because the visibility checks below compare against their
        // measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        zoneArea.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        updateChildVisibility(width, height);
        if (buttonsShown) {
            width += buttonTop.getLayoutParams().width;
            height += buttonTop.getLayoutParams().height;
        }
        setMeasuredDimension(width, height);
        CfGrabZoneConfig.log("ZoneMenuView", "onMeasure: at end, time=" + System.currentTimeMillis());
    }

    /**
     * Places only the children judged visible by the last measure; the passed bounds are ignored
     * and all positions come from the measured size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        CfGrabZoneConfig.log("ZoneMenuView", "onLayout: at start, time=" + System.currentTimeMillis());
        CfGrabZoneConfig.log("ZoneMenuView", "onLayout: at real start, time=" + System.currentTimeMillis());
        if (zoneAreaVisible) {
            layoutZoneArea();
        }
        if (nameVisible) layoutName();
        if (buttonsShown) {
            layoutButtons();
        }
        CfGrabZoneConfig.log("ZoneMenuView", "onLayout: at end, time=" + System.currentTimeMillis());
    }

    /**
     * 计算子View的可见性
     */
    private void updateChildVisibility(int width, int height) {
        updateZoneAreaVisibility(width, height);
        updateNameVisibility(width, height);
        updateButtonsVisibility(width, height);

    }

    /**
     * Needs the anchor to be measured; an anchor 30 pixels high sets minSide to 62, so the zone
     * area hides when the menu is smaller than 62 by 62.
     */
    private void updateZoneAreaVisibility(int width, int height) {
        int minSide = anchorView.getMeasuredHeight() * 2 + 2;
        zoneAreaVisible = height >= minSide && width >= minSide;
        zoneArea.setVisibility(zoneAreaVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * The name can only show inside a visible zone area, and needs room for its own measured width
     * and height.
     */
    private void updateNameVisibility(int width, int height) {
        if (zoneAreaVisible) {
            int minHeight = nameView.getMeasuredHeight();
            int minWidth = nameView.getMeasuredWidth();
            nameVisible = height >= minHeight && width >= minWidth;
        } else {
            nameVisible = false;
        }
        nameView.setVisibility(nameVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * Buttons need both zone area and name visible plus a side of at least twice the button's
     * measured height; even then they stay INVISIBLE until idle, that is until the scale-in
     * animation has ended.
     */
    private void updateButtonsVisibility(int width, int height) {
        if (zoneAreaVisible && nameVisible) {
            int minSide = buttonTop.getMeasuredHeight() * 2;
            buttonsShown = height >= minSide && width >= minSide;
        } else {
            buttonsShown = false;
        }
        if (buttonsShown && idle) {
            buttonTop.setVisibility(buttonTopVisible ? VISIBLE : INVISIBLE);
            buttonMiddle.setVisibility(buttonMiddleVisible ? VISIBLE : INVISIBLE);
            buttonBottom.setVisibility(buttonBottomVisible ? VISIBLE : INVISIBLE);
        } else {
            buttonTop.setVisibility(INVISIBLE);
            buttonMiddle.setVisibility(INVISIBLE);
            buttonBottom.setVisibility(INVISIBLE);
        }

    }

    /**
     * Centers the zone area; a 240 by 240 menu with a 200 wide area puts it at (20, 20).
     */
    private void layoutZoneArea() {
        if (zoneArea.getVisibility() == VISIBLE) {
            int left = getMeasuredWidth() / 2 - zoneArea.getMeasuredWidth() / 2;
            int top = getMeasuredHeight() / 2 - zoneArea.getMeasuredHeight() / 2;
            int right = left + zoneArea.getMeasuredWidth();
            int bottom = top + zoneArea.getMeasuredHeight();
            zoneArea.layout(left, top, right, bottom);
        }
    }

    /**
     * The name starts 3 pixels below the vertical center and is centered horizontally; a 240 high
     * menu gives top 123.
     */
    private void layoutName() {
        if (nameView.getVisibility() == VISIBLE) {
            int left = getMeasuredWidth() / 2 - nameView.getMeasuredWidth() / 2;
            int top = getMeasuredHeight() / 2 + 3;
            int right = left + nameView.getMeasuredWidth();
            int bottom = top + nameView.getMeasuredHeight();
            nameView.layout(left, top, right, bottom);
        }
    }

    /**
     * Checks for GONE rather than VISIBLE, so INVISIBLE buttons are placed too; this class itself
     * only sets VISIBLE or INVISIBLE, which lets onAnimationEnd place buttons that are still
     * hidden.
     */
    private void layoutButtons() {
        if (buttonTop.getVisibility() != View.GONE) {
            layoutButtonAt(buttonTop, 45.0);
        }
        if (buttonMiddle.getVisibility() != View.GONE) {
            layoutButtonAt(buttonMiddle, 0);
        }
        if (buttonBottom.getVisibility() != View.GONE) {
            layoutButtonAt(buttonBottom, -45.0);
        }
    }

    /**
     * tan holds an angle in degrees. The center from computeButtonCenter is relative to the zone
     * area, so the zone area's left and top are added to get menu coordinates; the zone area must
     * already be laid out for this.
     */
    private void layoutButtonAt(View btn, double tan) {
        Point offset = computeButtonCenter(tan);
        offset.x += zoneArea.getLeft();
        offset.y += zoneArea.getTop();
        int btnWidth = btn.getMeasuredWidth();
        int btnHeight = btn.getMeasuredHeight();
        Point topleft = computeButtonOrigin(offset, btnWidth, btnHeight);
        int l = topleft.x;
        int t = topleft.y;
        int r = l + btnWidth;
        int b = t + btnHeight;
        btn.layout(l, t, r, b);
    }

    /**
     * Finds a point on the zone area's circle, radius half its measured width, relative to the
     * area's top-left. y is negated because screen y grows downward, so positive angles point up.
     * Example: radius 100 at 45 degrees gives cos and sin of about 0.707, so x = 70 + 100 = 170
     * and y = -70 + 100 = 30, the upper right; 0 degrees gives (200, 100) and -45 gives (170,
     * 170).
     */
    private Point computeButtonCenter(double t) {
        int r = zoneArea.getMeasuredWidth() / 2;
        int x = (int) (r * Math.cos(Math.toRadians(t)));
        int y = -(int) (r * Math.sin(Math.toRadians(t)));
        x += r;
        y += r;
        return new Point(x, y);
    }

    /**
     * Turns a center into a top-left corner by subtracting half the size; a 40 by 40 button
     * centered at (190, 50) starts at (170, 30).
     */
    private Point computeButtonOrigin(Point center, int w, int h) {
        int l = center.x - w / 2;
        int t = center.y - h / 2;
        return new Point(l, t);
    }

}
