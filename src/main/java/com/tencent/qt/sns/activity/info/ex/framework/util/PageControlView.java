/*
 * Draws a row of dot bitmaps, one per page, with the current page in the focus image. The two
 * bitmaps are made once at construction, from defaults or from the PageControlView styleable
 * attributes. The width is the sum of dot widths and spacing. setPage asks for a new layout when
 * the count changes, and only a redraw when just the current dot moves.
 */
package com.tencent.qt.sns.activity.info.ex.framework.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qt.sns.R;
import com.tencent.wegame.common.utils.DeviceUtils;

/**
 * This view can be used for page control of <code>ViewPager</code>. You can
 * change focus image and normal image in XML layout.
 */
public class PageControlView extends View {

    /**
     * Static, so it is shared by all instances. It is filled from DeviceUtils.dp2px of 0 dp, and
     * only while it still holds 0.
     */
    private static int dotSpacing=0;
    private int count;
    private int current;

    private Bitmap focusBitmap;
    private Bitmap normalBitmap;

    public PageControlView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PageControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }
    
    private void initAttributes(Context context, AttributeSet atteset){
    	int focusResid = R.drawable.news_slideshow_focus;
		int normalResid = R.drawable.news_slideshow;
		
		if(dotSpacing==0){
        	dotSpacing=DeviceUtils.dp2px(getContext(), 0);
        }
		
		if(atteset!=null){
	    	TypedArray shadowTyped = context.obtainStyledAttributes(atteset, R.styleable.PageControlView);
	    	// Index 0 is read as the focus image and index 1 as the normal image. Missing
	    	// attributes fall back to the defaults, and the TypedArray must be recycled after
	    	// reading.
	    	focusResid = shadowTyped.getResourceId(0, R.drawable.news_slideshow_focus);
	    	normalResid = shadowTyped.getResourceId(1, R.drawable.news_slideshow);
	    	shadowTyped.recycle();
    	}
		
    	Resources res = getResources();
    	focusBitmap = drawableToBitmap(res.getDrawable(focusResid));
    	normalBitmap = drawableToBitmap(res.getDrawable(normalResid));
    }
    
    /**
     * Opaque drawables get RGB_565 at 2 bytes per pixel. All others get ARGB_8888 to keep alpha.
     * The drawable needs a positive intrinsic size, because createBitmap throws for zero or
     * negative sizes, such as the -1 of a plain color drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {  
	    Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;  
	    Bitmap	bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        //注意，下面三行代码要用到，否则在View或者SurfaceView里的canvas.drawBitmap会看不到图
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
        drawable.draw(canvas);	
    	return bitmap;  
    } 

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. For example, 5 dots 12 px wide with spacing 0 measure 60
        // × 12. The focus bitmap stands in for both images, so the normal dot must be the same
        // size.
        int w = count * focusBitmap.getWidth() + (count - 1) * dotSpacing;
        int h = focusBitmap.getHeight();
        setMeasuredDimension(w, h);
    }

    public void setPage(int count, int current) {
        // An out-of-range current page is reset to the first dot, so setPage(3, 5) highlights dot
        // 0.
        if (current >= count) {
            current = 0;
        }

        boolean needLayout = this.count != count;
        if (!needLayout && this.current == current) {
            return;
        }
        this.count = count;
        this.current = current;

        if (needLayout) {
            requestLayout();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap current;
        // Nothing is drawn for zero or one page, though a single page is still measured one dot
        // wide.
        if (count <= 1) {
            return;
        }
        int h = focusBitmap.getHeight();
        int w = focusBitmap.getWidth();
        // Dots are centred vertically and start at x 0, so the row is left-aligned within the
        // view.
        int offset = (getHeight()-h)/2;
        int position =0;

        for (int i = 0; i < count; i++) {
            current = i == this.current ? focusBitmap : normalBitmap;
            canvas.drawBitmap(current, position,offset,  null);

                position += w;
                position += dotSpacing;
        }
    }
}
