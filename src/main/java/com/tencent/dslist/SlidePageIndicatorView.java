/*
 * Draws a horizontal row of page-indicator bitmaps, using the focus bitmap at the selected index
 * and the unfocus bitmap everywhere else, separated by a fixed gap. The count, gap and both
 * drawables come from XML attributes with built-in defaults, and the drawables are turned into
 * bitmaps once during construction. updateSelection clamps its input and requests a new layout
 * when the count changes, because the measured width depends on it; a selection-only change just
 * redraws.
 */
package com.tencent.dslist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.dslistframework.R;

public class SlidePageIndicatorView extends View {

    private int count;
    private Bitmap focusBitmap;
    private Bitmap unfocusBitmap;
    private int gap;

    private int selectedIndex;

    public SlidePageIndicatorView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SlidePageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SlidePageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        count = 0;
        selectedIndex = 0;
        // The default gap is 6dp, converted to pixels.
        gap = dpToPx(context, 6);
        int focusDrawableId = R.drawable.slide_page_indicator_view_focus_icon;
        int unfocusDrawableId = R.drawable.slide_page_indicator_view_unfocus_icon;
        if (attrs != null){
            // Each XML attribute overrides its default only when present.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidePageIndicatorView);
            count = ta.getInt(R.styleable.SlidePageIndicatorView_drawableCount, count);
            gap = ta.getDimensionPixelSize(R.styleable.SlidePageIndicatorView_drawableGap, gap);
            focusDrawableId = ta.getResourceId(R.styleable.SlidePageIndicatorView_focusIndicatorDrawable, focusDrawableId);
            unfocusDrawableId = ta.getResourceId(R.styleable.SlidePageIndicatorView_unfocusIndicatorDrawable, unfocusDrawableId);
            ta.recycle();
        }
        focusBitmap = toBitmap(getResources().getDrawable(focusDrawableId));
        unfocusBitmap = toBitmap(getResources().getDrawable(unfocusDrawableId));
    }

    private static Bitmap toBitmap(Drawable drawable){
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is used as is. Any other drawable is painted once into a
        // new bitmap of its intrinsic size, so it must report a positive intrinsic width and
        // height.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private static int dpToPx(Context context, float dp){
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. density 2.75 * 6dp =
        // 16.5, which becomes 17.
        return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is sized for one focus bitmap plus count-1 unfocus bitmaps, each with its gap.
        // For example, a 10px focus, 8px unfocus, a 6px gap and a count of 4 give 10 + 3 * 14 =
        // 52. The measure specs are ignored.
        int viewWidth = count > 0 ? focusBitmap.getWidth() + (count - 1 ) * (unfocusBitmap.getWidth() + gap) : 0;
        int viewHeight = Math.max(focusBitmap.getHeight(), unfocusBitmap.getHeight());
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With 0 or 1 pages nothing is drawn, although a count of 1 still measures the width of
        // one focus bitmap.
        if (count > 1){
            int startX = 0;
            for (int i=0; i<count; i++) {
                Bitmap bitmap = (i == selectedIndex) ? focusBitmap : unfocusBitmap;
                // Centers each bitmap vertically within the view's height.
                canvas.drawBitmap(bitmap, startX, (getHeight() - bitmap.getHeight()) / 2f, null);
                startX += bitmap.getWidth() + gap;
            }
        }
    }

    public void updateSelection(int count, int selectedIndex){
        if (count < 0){
            count = 0;
        }
        if (selectedIndex < 0){
            selectedIndex = 0;
        }
        // An out-of-range selection falls back to 0, e.g. count 3 with index 5 becomes 0; a count
        // of 0 always forces index 0.
        if (selectedIndex >= count){
            selectedIndex = 0;
        }
        boolean diffCount = this.count != count;
        boolean diffSelection = this.selectedIndex != selectedIndex;
        if (diffCount || diffSelection){
            this.count = count;
            this.selectedIndex = selectedIndex;
            // A count change alters the measured width, so the view needs a new layout; a
            // selection change alone only needs a redraw.
            if (diffCount){
                requestLayout();
            }
            else {
                invalidate();
            }
        }
    }
}
