/*
 * Lays scrolling comments out in horizontal lines and animates them. Items pass through three
 * collections. waiting holds added items in order, running holds placed items that are drawn each
 * frame, and lastOfLine records for each line the latest item placed there, so a newcomer can be
 * checked against it. Each onDraw first places what it can, then draws and retires items that
 * report isOut, and keeps posting frames while shown and anything remains.
 */
package com.tencent.sns.player.uicontroller.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The danmaku layer over the player. Added items wait until a line is free (the new item would
 * not run into the last one on that line), then scroll across it; items that have left the
 * screen are dropped. While shown, the view redraws every frame.
 */
public class DanmakuView extends View {
    private static final int LINE_GAP_PX = 8;

    private final LinkedList<IDanmakuItem> waiting = new LinkedList<IDanmakuItem>();
    private final List<IDanmakuItem> running = new ArrayList<IDanmakuItem>();
    private final List<IDanmakuItem> lastOfLine = new ArrayList<IDanmakuItem>();
    private boolean showing;

    public DanmakuView(Context context) {
        super(context);
    }

    public void show() {
        showing = true;
        postInvalidateOnAnimation();
    }

    public void hide() {
        // Only stops the frame loop; the items stay and resume after show.
        showing = false;
    }

    public void addItem(IDanmakuItem item) {
        if (item != null) {
            waiting.add(item);
            if (showing) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        placeWaitingItems();
        Iterator<IDanmakuItem> it = running.iterator();
        while (it.hasNext()) {
            IDanmakuItem item = it.next();
            item.doDraw(canvas);
            if (item.isOut()) {
                // The line slot is cleared only if this item is still the last on it, which frees
                // the line for any newcomer.
                int line = lastOfLine.indexOf(item);
                if (line >= 0) {
                    lastOfLine.set(line, null);
                }
                item.release();
                it.remove();
            }
        }
        if (showing && (!running.isEmpty() || !waiting.isEmpty())) {
            postInvalidateOnAnimation();
        }
    }

    private void placeWaitingItems() {
        Iterator<IDanmakuItem> it = waiting.iterator();
        while (it.hasNext()) {
            IDanmakuItem item = it.next();
            int lineHeight = item.getHeight() + LINE_GAP_PX;
            // The line count comes from the view height and this item's height plus the gap. A 600
            // px view and a 32 px item give 40 px lines and 15 lines. A taller item later only
            // leaves extra slots unused, since slots are never removed.
            int lines = lineHeight > 0 ? Math.max(1, getHeight() / lineHeight) : 1;
            while (lastOfLine.size() < lines) {
                lastOfLine.add(null);
            }
            // The first free line from the top wins. An item that fits nowhere stays waiting,
            // while later items may still be placed.
            for (int line = 0; line < lines; line++) {
                IDanmakuItem last = lastOfLine.get(line);
                if (last == null || !item.willHit(last)) {
                    item.setStartPosition(getWidth(), line * lineHeight);
                    lastOfLine.set(line, item);
                    running.add(item);
                    it.remove();
                    break;
                }
            }
        }
    }
}
