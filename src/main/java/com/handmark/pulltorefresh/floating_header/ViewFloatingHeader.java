/*
 * Floats an existing view as a header by moving it upward with setY, optionally capping the offset
 * at maxScroll. Its height is either a fixed value or the view's measured height. When the height
 * is measured, a global layout listener compares it after each layout and calls
 * notifyHeaderHeightChanged only when it differs from the last value seen.
 */
package com.handmark.pulltorefresh.floating_header;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewTreeObserver;

@TargetApi(11)
public class ViewFloatingHeader extends BaseFloatingHeader {

    private View view;
    private int maxScroll;
    private int fixedHeight;
    private int headerHeight ;

    public ViewFloatingHeader(View view) {
        this(view, 0);
    }

    public ViewFloatingHeader(View view, int maxScroll) {
        this(view, maxScroll, 0);
    }

    /**
     * A fixedHeight above zero overrides the measured height and skips the layout listener. A null
     * view leaves every field at its default, so the height and the scroll both read 0.
     */
    public ViewFloatingHeader(View view, int maxScroll, int fixedHeight) {
        super();
        if (view != null) {
            this.view = view;
            this.maxScroll = maxScroll;
            this.fixedHeight = fixedHeight;
            this.headerHeight = view.getHeight();
            if (fixedHeight <= 0) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int newHeight = getHeaderHeight();
                        if (ViewFloatingHeader.this.headerHeight != newHeight) {
                            ViewFloatingHeader.this.headerHeight = newHeight;
                            notifyHeaderHeightChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getHeaderHeight() {
        if (fixedHeight > 0) {
            return fixedHeight;
        } else if (view != null) {
            return view.getHeight();
        }
        return 0;
    }

    @Override
    public void updateFloatHeaderScroll(int scroll) {
        // A maxScroll of 0 or less means no cap. With maxScroll 100, a scroll of 150 moves the
        // view to y = -100.
        if (maxScroll > 0 && scroll > maxScroll) {
            scroll = maxScroll;
        }
        if (view != null) {
            view.setY(-scroll);
        }
    }

    @Override
    public int getScroll() {
        // Reads back the rounded y of the view; updateFloatHeaderScroll sets y to the negated
        // offset, so the result is the opposite sign of the scroll passed there.
        return view != null ? Math.round(view.getY()) : 0;
    }
}
