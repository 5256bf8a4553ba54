/*
 * Measures its size from the parent's spec, raised to at least the icon's width and twice its
 * height, then decides which children fit; everything except the icon depends on the highlighted
 * flag, which setHighlight toggles with a relayout. The icon is centered with its bottom on the
 * vertical center, the name just under it, the zone area centered on the view, and the buttons on
 * the circle's edge at 45, 0 and -45 degrees. When buttons fit, the size grows by one button so
 * edge buttons fit inside. Clicks on the icon are forwarded to the zone listener with this view as
 * the source.
 */
package com.tencent.qtcf.grabzone.views;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qtcf.grabzone.CfGrabZoneConfig;

/**
 *
 * ZoneView is something like a self-define node in a map.
 * It shows an icon, with a textview below it showing the zone's name. It may show/hide 3 buttons around,
 * and a circle area around the icon. Name, circle area and buttons are only shown while highlighted.
 *
 */
public class ZoneView extends ViewGroup implements Shiftable {

    /**
     * Gates the name, zone area and buttons; changed only through setHighlight, so each change
     * triggers a new measure and layout.
     */
    private boolean highlighted;

    /**
     * Per-button settings read at the next measure; they matter only while the view is highlighted
     * and buttons fit.
     */
    private boolean buttonTopVisible = true;

    private boolean buttonMiddleVisible;

    private boolean buttonBottomVisible = true;

    /**
     * Results of the last measure, read by onLayout to choose which children to place.
     */
    private boolean nameVisible;

    private boolean zoneAreaVisible;

    private boolean buttonsShown;

    private Button buttonTop;

    private Button buttonMiddle;

    private Button buttonBottom;

    private ImageButton iconButton;

    private TextView nameView;

    private View zoneArea;

    /**
     * Set by the caller; while null, icon clicks do nothing.
     */
    private View.OnClickListener zoneClickListener;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Passes ZoneView.this rather than the icon, so the listener receives the zone itself.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (zoneClickListener != null) {
                zoneClickListener.onClick(ZoneView.this);
            }
        }
    };

    public ZoneView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_zone, this);
        findViews();
    }

    public void setOnZoneClickedListener(View.OnClickListener listener) {
        zoneClickListener = listener;
    }

    public void setName(CharSequence text) {
        nameView.setText(text);
    }

    public View getImageIconView() {
        return iconButton;
    }

    /**
     * The icon's layout-param width; onMeasure never sizes the view narrower than this.
     */
    @Override
    public int getMinimumWidth() {
        return iconButton.getLayoutParams().width;
    }

    /**
     * Twice the icon's height because the icon sits in the upper half above the vertical center,
     * leaving the lower half for the name.
     */
    @Override
    public int getMinimumHeight() {
        return iconButton.getLayoutParams().height * 2;
    }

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
        iconButton = (ImageButton) findViewById(R.id.imageButton_icon);
        nameView = (TextView) findViewById(R.id.textView1);

        buttonTop.setOnClickListener(emptyClickListener);
        buttonMiddle.setOnClickListener(emptyClickListener);
        buttonBottom.setOnClickListener(emptyClickListener);
        iconButton.setOnClickListener(iconClickListener);
    }

    /**
     * Both specs must be UNSPECIFIED or an error is thrown. Their sizes are raised to the
     * minimums, so with a 48 by 48 icon a spec of 0 by 0 becomes 48 by 96. The zone area is then
     * forced to a width by width square, visibility is decided, and when buttons fit one button's
     * layout width and height are added, leaving room for buttons centered on the circle's edge.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CfGrabZoneConfig.log("ZoneView", "onMeasure: at start, time=" + System.currentTimeMillis());
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        // only MeasureSpec.UNSPECIFIED is handled for both dimensions
        if (wMode != MeasureSpec.UNSPECIFIED || hMode != MeasureSpec.UNSPECIFIED) {
            throw new UnsupportedClassVersionError("unsupport this mode currently: MeasureSpec.UNSPECIFIED");
        }
        int minW = getMinimumWidth();
        int minH = getMinimumHeight();
        width = Math.max(width, minW);
        height = Math.max(height, minH);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        zoneArea.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        updateChildVisibility(width, height);
        if (buttonsShown) {
            width += buttonTop.getLayoutParams().width;
            height += buttonTop.getLayoutParams().height;
        }
        setMeasuredDimension(width, height);
        CfGrabZoneConfig.log("ZoneView", "onMeasure: at end, time=" + System.currentTimeMillis());
    }

    /**
     * When the bounds did not change and the view is not highlighted, children keep their earlier
     * positions; a highlighted view relays out on every pass so newly shown children get placed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        CfGrabZoneConfig.log("ZoneView", "onLayout: at start, time=" + System.currentTimeMillis());
        if (changed || highlighted) {
            CfGrabZoneConfig.log("ZoneView", "onLayout: at real start, time=" + System.currentTimeMillis());
            layoutIcon();
            if (zoneAreaVisible) layoutZoneArea();
            if (nameVisible) layoutName();
            if (buttonsShown) {
                layoutButtons();
            }
            CfGrabZoneConfig.log("ZoneView", "onLayout: at end, time=" + System.currentTimeMillis());
        }
    }

    /**
     * 计算子View的可见性
     */
    private void updateChildVisibility(int width, int height) {
        updateNameVisibility(width, height);
        updateZoneAreaVisibility(width, height);
        updateButtonsVisibility(width, height);
    }

    /**
     * Each check below uses layout-param sizes rather than measured ones and depends only on the
     * highlight flag, not on the other children; the name needs the icon height plus its own
     * height plus 2 pixels.
     */
    private void updateNameVisibility(int width, int height) {
        if (!isHighlighted()) {
            nameVisible = false;
        } else {
            int minHeight = iconButton.getLayoutParams().height + nameView.getLayoutParams().height + 2;
            int minWidth = nameView.getLayoutParams().width;
            nameVisible = height >= minHeight && width >= minWidth;
        }
        nameView.setVisibility(nameVisible ? VISIBLE : INVISIBLE);
    }

    private void updateZoneAreaVisibility(int width, int height) {
        if (!isHighlighted()) {
            zoneAreaVisible = false;
        } else {
            // A 48 pixel icon needs the view to be at least 98 by 98.
            int minSide = iconButton.getLayoutParams().height * 2 + 2;
            zoneAreaVisible = height >= minSide && width >= minSide;
        }
        zoneArea.setVisibility(zoneAreaVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * Buttons need a side of at least twice a button's layout height; when not shown all three are
     * forced INVISIBLE regardless of their flags.
     */
    private void updateButtonsVisibility(int width, int height) {
        if (!isHighlighted()) {
            buttonsShown = false;
        } else {
            int minSide = buttonTop.getLayoutParams().height * 2;
            buttonsShown = height >= minSide && width >= minSide;
        }
        if (buttonsShown) {
            buttonTop.setVisibility(buttonTopVisible ? VISIBLE : INVISIBLE);
            buttonMiddle.setVisibility(buttonMiddleVisible ? VISIBLE : INVISIBLE);
            buttonBottom.setVisibility(buttonBottomVisible ? VISIBLE : INVISIBLE);
        } else {
            buttonTop.setVisibility(INVISIBLE);
            buttonMiddle.setVisibility(INVISIBLE);
            buttonBottom.setVisibility(INVISIBLE);
        }
    }

    // 设置高亮状态，决定是否显示外层圆环、名称和按钮
    public void setHighlight(boolean highlight) {
        // Skips requestLayout when the state is unchanged, avoiding a needless measure and layout
        // pass.
        if (this.highlighted != highlight) {
            this.highlighted = highlight;
            requestLayout();
        }
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * The icon's bottom lands on the vertical center; a 96 high view with a 48 high icon puts its
     * top at 0.
     */
    private void layoutIcon() {
        int left = getMeasuredWidth() / 2 - iconButton.getMeasuredWidth() / 2;
        int top = getMeasuredHeight() / 2 - iconButton.getMeasuredHeight();
        int right = left + iconButton.getMeasuredWidth();
        int bottom = top + iconButton.getMeasuredHeight();
        iconButton.layout(left, top, right, bottom);
    }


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
     * Relies on layoutIcon having run earlier in the same pass, since it reads the icon's current
     * left, width and bottom.
     */
    private void layoutName() {
        if (nameView.getVisibility() == VISIBLE) {
            int left = iconButton.getLeft() + iconButton.getWidth() / 2 - nameView.getMeasuredWidth() / 2;
            int top = iconButton.getBottom();
            int right = left + nameView.getMeasuredWidth();
            int bottom = top + nameView.getMeasuredHeight();
            nameView.layout(left, top, right, bottom);
        }
    }

    /**
     * Only VISIBLE buttons are placed; INVISIBLE ones keep their last positions.
     */
    private void layoutButtons() {
        if (buttonTop.getVisibility() == VISIBLE) {
            layoutButtonAt(buttonTop, 45.0);
        }
        if (buttonMiddle.getVisibility() == VISIBLE) {
            layoutButtonAt(buttonMiddle, 0);
        }
        if (buttonBottom.getVisibility() == VISIBLE) {
            layoutButtonAt(buttonBottom, -45.0);
        }
    }

    /**
     * tan holds an angle in degrees and is converted here, so computeButtonCenter works in
     * radians. The result is relative to the zone area, so the area's left and top are added.
     */
    private void layoutButtonAt(View btn, double tan) {
        Point offset = computeButtonCenter(Math.toRadians(tan));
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
     * Radius is half the zone area's measured width; y is negated so positive angles point up,
     * then both are shifted by the radius to the area's top-left. With radius 100 and an angle of
     * pi/4 the center is (170, 30).
     */
    private Point computeButtonCenter(double t) {
        int r = zoneArea.getMeasuredWidth() / 2;
        int x = (int) (r * Math.cos(t));
        int y = -(int) (r * Math.sin(t));
        x += r;
        y += r;
        return new Point(x, y);
    }

    /**
     * Subtracts half the button size from the center to get its top-left corner.
     */
    private Point computeButtonOrigin(Point center, int w, int h) {
        int l = center.x - w / 2;
        int t = center.y - h / 2;
        return new Point(l, t);
    }

}
