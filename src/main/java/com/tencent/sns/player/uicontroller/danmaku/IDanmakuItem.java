package com.tencent.sns.player.uicontroller.danmaku;

import android.graphics.Canvas;

/**
 * One scrolling comment of the danmaku layer: it draws itself and moves on each frame, and
 * tells whether it would run into an item ahead of it on the same line.
 */
public interface IDanmakuItem {
    void doDraw(Canvas canvas);

    boolean willHit(IDanmakuItem item);

    void setTextSize(int size);

    void setTextColor(int color);

    void setTextColorValue(int color);

    void setStartPosition(int currX, int currY);

    float getSpeedFactor();

    void setSpeedFactor(float speedFactor);

    boolean isOut();

    void release();

    int getWidth();

    int getHeight();

    int getCurrX();

    int getCurrY();
}
