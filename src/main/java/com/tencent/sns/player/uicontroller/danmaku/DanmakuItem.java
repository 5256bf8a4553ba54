/*
 * Models one scrolling comment drawn over video. measure() turns the text, size and colour into
 * two single-line layouts, a black stroke outline and a fill. Each doDraw paints both at the
 * current position, then shifts the item left by the shared base speed times its own factor.
 * willHit predicts whether this item would catch an item already in the lane, and isOut reports
 * when the item has left the screen on the left. The container size is static, refreshed by
 * whichever item drew last, and read by willHit.
 */
package com.tencent.sns.player.uicontroller.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.tencent.common.base.BaseApp;
import com.tencent.wegame.common.utils.DeviceUtils;

public class DanmakuItem implements IDanmakuItem {
    /**
     * 20dp is converted to pixels once, at class load; willHit keeps at least this gap between
     * items.
     */
    private static final int MIN_SPACE_BETWEEN_ITEM_IN_PX = DeviceUtils.dp2px(BaseApp.getInstance(), 20);
    private Context mContext;
    private SpannableString mContent;
    private int mContentWidth;
    private int mContentHeight;

    /**
     * -1 is 0xFFFFFFFF, opaque white; it stays in place when the constructor gets colour 0.
     */
    private int mTextColor = -1;
    private int mTextSize;

    /**
     * Static, so setBaseSpeed changes the pace of every item at once; each frame an item moves
     * sBaseSpeed times mFactor pixels.
     */
    private static int sBaseSpeed = 3;
    private float mFactor;
    private StaticLayout staticLayout;
    private StaticLayout borderStaticLayout;
    private int mCurrX;
    private int mCurrY;

    private static int sContainerWidth;
    private static int sContainerHeight;

    /**
     * Template shared by every item; each measure() copies it and sets the text size on the copy.
     */
    private static TextPaint strokePaint = new TextPaint();

    // black outline drawn behind the text
    static {
        strokePaint.setARGB(255, 0, 0, 0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4.0F);
        strokePaint.setAntiAlias(true);
    }

    public DanmakuItem(Context context, CharSequence content, int currX) {
        this(context, new SpannableString(content), currX, 0, 0, 0, 1f);
    }

    public DanmakuItem(Context context, CharSequence content, int currX, int currY) {
        this(context, new SpannableString(content), currX, currY, 0, 0, 1f);
    }

    /**
     * The setters may re-measure early. The final measure() makes sure the layouts exist even when
     * size and colour are 0 and neither setter measured.
     */
    public DanmakuItem(Context context, SpannableString content, int currX, int currY,
                       int textColor, int textSize, float factor) {
        mContext = context;
        mContent = content;
        mCurrX = currX;
        mCurrY = currY;
        setTextColor(textColor);
        setTextSize(textSize);
        mFactor = factor;
        measure();
    }


    public static int getBaseSpeed() {
        return sBaseSpeed;
    }

    public static void setBaseSpeed(int baseSpeed) {
        sBaseSpeed = baseSpeed;
    }

    private static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up: 12dp at density 2.0 gives 24.5, which truncates to 24.
        return (int) (dipValue * scale + 0.5f);
    }

    private static int getFontHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: a top of -11.2 and a descent of 3.0 give 14.2, ceil 15, plus 2 padding, so 17
        // px.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    private void measure() {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(mTextColor);
        paint.setTextSize(mTextSize);

        TextPaint itemStrokePaint = new TextPaint(strokePaint);
        itemStrokePaint.setTextSize(mTextSize);

        mContentHeight = getFontHeight(paint);
        // The width is the measured text width plus one, so the truncating int cast cannot force a
        // line break.
        staticLayout = new StaticLayout(mContent, paint,
                (int) (Layout.getDesiredWidth(mContent, 0, mContent.length(), paint) + 1),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        mContentWidth = staticLayout.getWidth();


        borderStaticLayout = new StaticLayout(mContent, itemStrokePaint,
                (int) (Layout.getDesiredWidth(mContent, 0, mContent.length(), paint) + 1),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    }

    @Override
    public void doDraw(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if (w != sContainerWidth || h != sContainerHeight) {
            sContainerWidth = w;
            sContainerHeight = h;
        }

        canvas.save();
        canvas.translate(mCurrX, mCurrY);

        // The outline is drawn first so the fill paints over its inner half.
        borderStaticLayout.draw(canvas);
        staticLayout.draw(canvas);
        canvas.restore();


        // The compound assignment narrows to int: at x 100 with factor 1.5 and base speed 3, 100 -
        // 4.5 = 95.5 becomes 95.
        mCurrX -= sBaseSpeed * mFactor;
    }

    @Override
    public boolean willHit(IDanmakuItem item) {
        boolean ret = true;
        // sContainerWidth is 0 before any draw, so at that point any item whose right edge is past
        // x=0 counts as a hit. An item not yet fully on screen always blocks.
        if (item.getWidth() + item.getCurrX() > sContainerWidth
                ) {
            return true;
        }
        // A leader at least as fast never gets closer, so only the current gap matters.
        if (item.getSpeedFactor() >= mFactor) {
            if (getCurrX() >= item.getCurrX() + item.getWidth() + MIN_SPACE_BETWEEN_ITEM_IN_PX) {
                ret = false;
            }
        } else {
            // Frames until the slower leader's right edge reaches x=0; for example, x 100, width
            // 50, factor 1 and base 3 give 150/3 = 50 frames.
            float timeToJumpScreen = (item.getCurrX() + item.getWidth())
                    / (item.getSpeedFactor() * sBaseSpeed);
            // In that time, factor 2 covers 50*2*3 = 300 px. A start at 320 with a 40 px gap
            // leaves 280, which is less than 300, so it counts as a hit.
            if (timeToJumpScreen * mFactor * sBaseSpeed
                    > getCurrX() - MIN_SPACE_BETWEEN_ITEM_IN_PX) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void setTextSize(int size) {
        if (size > 0) {
            // The size arrives in dp and is stored in px; a non-positive size falls back to 12dp.
            mTextSize = dip2px(mContext, size);
            measure();
        } else {
            mTextSize = dip2px(mContext, 12);
        }
    }

    @Override
    public void setTextColor(int color) {
        // A positive value is resolved as a colour resource id; use setTextColorValue for a raw
        // ARGB value.
        if (color > 0) {
            int colorValue = mContext.getResources().getColor(color);
            setTextColorValue(colorValue);
        }

    }

    @Override
    public void setTextColorValue(int color) {
        mTextColor = color;
        measure();
    }

    @Override
    public void setStartPosition(int currX, int currY) {
        mCurrX = currX;
        mCurrY = currY;
    }

    @Override
    public float getSpeedFactor() {
        return mFactor;
    }

    @Override
    public void setSpeedFactor(float speedFactor) {
        mFactor = speedFactor;
    }

    @Override
    public boolean isOut() {
        // True once the right edge passes the left border: with width 80, x -81 is out and x -80
        // is not.
        return (mCurrX < 0) && (Math.abs(mCurrX) > mContentWidth);
    }

    @Override
    public void release() {
        // Later size or colour changes read resources through mContext, so call this only once the
        // item is finished.
        mContext = null;
    }

    @Override
    public int getWidth() {
        return mContentWidth;
    }

    @Override
    public int getHeight() {
        return mContentHeight;
    }

    @Override
    public int getCurrX() {
        return mCurrX;
    }

    @Override
    public int getCurrY() {
        return mCurrY;
    }
}
