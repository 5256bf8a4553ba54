/*
 * Shows an image behind a fixed crop frame and renders what lies inside that frame; the user drags
 * the image with one finger and pinch-zooms it with two. drawableRect is the image fitted to the
 * view, outputRect is the frame centered in the view, and cropRect is the image's current
 * on-screen bounds, which touch handling moves and resizes. setDrawable flags updateLayout to
 * recompute all three on the next draw. getCropImage draws the image at cropRect, cuts out
 * outputRect and resizes the cut to the size given to setDrawable.
 */
package com.tencent.qt.sns.activity.photopicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
	/**
	 * Drawn at outputRect as the crop frame.
	 */
	protected FloatDrawable frameDrawable;
	protected Drawable drawable;
	/**
	 * Image width over height, set in updateLayout; pinch scaling keeps cropRect at this ratio.
	 */
	protected float aspectRatio = 0;
	protected Rect drawableRect = new Rect();
	protected Rect cropRect = new Rect();
	protected Rect outputRect = new Rect();
	protected Context context;
	/**
	 * Set by setDrawable so that the next updateLayout recomputes drawableRect, outputRect and
	 * cropRect.
	 */
	protected boolean needsLayout = true;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 使用软件绘制层
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	private void init(Context context) {
		this.context = context;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Forces software rendering for this view on API 11 and later; a failure is only
				// printed.
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		frameDrawable = new FloatDrawable();
	}

	/**
	 * Size of the bitmap getCropImage returns; it also sets the frame's shape, which is a 300dp
	 * square when the two are equal.
	 */
	private int sourceWidth = 300;
	private int sourceHeight = 300;
	public void setDrawable(Drawable drawable, int width, int height) {
		this.drawable = drawable;
		this.sourceWidth = width;
		this.sourceHeight = height;
		needsLayout = true;
		invalidate();
	}
	
	private float startX = 0;
	private float startY = 0;
	private float pinchX1 = 0;
	private float pinchY1 = 0;
	private float pinchX2 = 0;
	private float pinchY2 = 0;
	//1:MOVE
	//2:second pointer down
	//3:SCALE
	private int touchMode = 1;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		// The first event with two pointers moves the mode from 1 to 2 and records their positions
		// as the pinch baseline; the next such event moves it to 3, and only mode 3 scales.
		if(pointerCount > 1) {
			if(touchMode == 1) {
				touchMode = 2;
				pinchX1 = event.getX(0);
				pinchY1 = event.getY(0);
				pinchX2 = event.getX(1);
				pinchY2 = event.getY(1);
			}else if(touchMode == 2) {
				touchMode = 3;
			}
		}else if(touchMode == 2 || touchMode == 3){
			// Back to one pointer: the drag restarts from the current point so the image does not
			// jump by the distance the fingers moved while pinching.
			pinchX1 = pinchY1 = pinchX2 = pinchY2 = 0;
			startX = event.getX();
			startY = event.getY();
			touchMode = 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// On release, the image is pulled back if it has been dragged fully off one side of
			// the view.
			clampCropRect();
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchMode == 3) {
				float x1 = event.getX(0);
				float y1 = event.getY(0);
				float x2 = event.getX(1);
				float y2 = event.getY(1);
				float deltaX = Math.abs(pinchX2 - pinchX1);
				float deltaY = Math.abs(pinchY2 - pinchY1);
				float deltaXNew = Math.abs(x2 - x1);
				float deltaYNew = Math.abs(y2 - y1);
				// Scale follows the axis whose finger spacing changed more, so a spacing of 100
				// that grows to 120 gives 1.2.
				boolean isScaleY = Math.abs(deltaYNew - deltaY) > Math.abs(deltaXNew - deltaX);
				
				float scale = isScaleY ? (deltaYNew / deltaY) : (deltaXNew/deltaX);
				
				
				//进行缩放
				int x = cropRect.centerX();
				int y = cropRect.centerY();
				int width = (int)(scale * cropRect.width());
				// Height is derived from width so the image keeps its aspect ratio, and the new
				// rect stays centered on the old center.
				int height = (int)(width / aspectRatio);
				float scaleB = width / (float)drawableRect.width();
				// Zoom is limited to between 1/3 and 5 times the fitted width; a step past either
				// bound is dropped without changing cropRect or the pinch baseline.
				if(scaleB >= 5f) {
					width = (int) (5f * drawableRect.width());
					height = (int) (width / aspectRatio);
					break;
				}else if(scaleB <= 0.333333f){
					width = (int) (0.333333f * drawableRect.width());
					height = (int) (width/aspectRatio);
					break;
				}
				cropRect.set(x -  width / 2,
						y -  height / 2,
						x +  width / 2,
						y +  (height / 2));
				invalidate();
				Log.v("width():" + drawableRect.width() + "height():" + drawableRect.height(), "new width():" + cropRect.width() + "new height():" + cropRect.height());
				Log.v((float)drawableRect.height() / drawableRect.width() + "", "mDrawableDst:" + (float)cropRect.height() / cropRect.width());
				// The baseline moves to the current fingers, so each step scales relative to the
				// previous one.
				pinchX1 = x1;
				pinchY1 = y1;
				pinchX2 = x2;
				pinchY2 = y2;
			}else if(touchMode == 1) {
				// Deltas are truncated to whole pixels while the start point advances on every
				// event, so sub-pixel motion is lost rather than carried over.
				int deltaX = (int) (event.getX() - startX);
				int deltaY = (int) (event.getY() - startY);
				startX = event.getX();
				startY = event.getY();
				if (deltaX != 0 || deltaY != 0) {
					cropRect.offset(deltaX, deltaY);
					invalidate();
				}
			}
			break;
		}
		
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero intrinsic size would make aspectRatio divide by zero in updateLayout.
		if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
			return;

		updateLayout();
		drawable.draw(canvas);
		canvas.save();
		// Clipping to everything outside outputRect darkens only the area around the frame and
		// leaves the image inside it at full brightness.
		canvas.clipRect(outputRect, Region.Op.DIFFERENCE);
		canvas.drawColor(Color.parseColor("#a0000000"));
		canvas.restore();
		frameDrawable.draw(canvas);
	}

	protected void updateLayout() {
		if (needsLayout) {
			aspectRatio = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
			float density = context.getResources().getDisplayMetrics().density;
			// Width is the intrinsic width times density, capped at the view width; height follows
			// aspectRatio and the rect is centered in the view.
			final int width = Math.min(getWidth(), (int) (drawable.getIntrinsicWidth() * density + 0.5f));
			final int height = (int) (width / aspectRatio);
			final int l = (getWidth() - width) / 2;
			final int t = (getHeight() - height) / 2;
			drawableRect.set(l, t, l + width, t + height);
			
			// A square target gets a 300dp frame; otherwise the frame is as many dp as the target
			// has pixels. A 640x320 target at density 2 asks for 1280x640 px, which a 1080 px wide
			// view cuts to 1080x540.
			float adapt_width = sourceWidth == sourceHeight ? 300f : sourceWidth;
			float adapt_height = sourceWidth == sourceHeight ? 300f : sourceHeight;
			
			int outputWidth = dpToPx(context, adapt_width);
			int outputHeight = dpToPx(context, adapt_height);
			if (outputWidth > getWidth()) {
				outputWidth = getWidth();
				outputHeight = outputWidth * sourceHeight / sourceWidth;
			}
			if (outputHeight > getHeight()) {
				outputHeight = getHeight();
				outputWidth = outputHeight * sourceWidth / sourceHeight;
			}
			int outputL = (getWidth() - outputWidth) / 2;
			int outputT = (getHeight() - outputHeight) / 2;
			outputRect.set(outputL, outputT, outputL + outputWidth, outputT + outputHeight);
			
			
			// Picks a cover fit: when the image is relatively taller than the frame, its width
			// matches the frame width and its height overflows; otherwise its height matches the
			// frame height. Either way the frame starts fully covered, centered on drawableRect.
			if(drawableRect.height() * outputRect.width() > outputRect.height() * drawableRect.width()) {
				int left = outputRect.width() / 2;
				int top = drawableRect.height() * outputRect.width() / drawableRect.width() / 2;
				cropRect.set(drawableRect.centerX() - left,
						drawableRect.centerY() - top,
						drawableRect.centerX() + left,
						drawableRect.centerY() + top);
			}else{
				int left = outputRect.height() * drawableRect.width() / drawableRect.height() / 2;
				int top = outputRect.height() / 2;
				cropRect.set(drawableRect.centerX() - left,
						drawableRect.centerY() - top,
						drawableRect.centerX() + left,
						drawableRect.centerY() + (top));
			}
			
			// If covering the frame needs more than 5 times the fitted width, the image starts at
			// its fitted size instead.
			if((float)cropRect.width() / drawableRect.width() > 5f)
				cropRect.set(drawableRect);
			needsLayout = false;
		}
		
		// The image is always drawn at cropRect, so moving or resizing cropRect moves the image
		// under the frame.
		drawable.setBounds(cropRect);
		frameDrawable.setBounds(outputRect);
	}
	

	
	protected void clampCropRect() {
		boolean needInvalidate = false;
		int newLeft = cropRect.left;
		int newTop = cropRect.top;
		// A left edge below minus the width means the right edge is past 0, so a 500-wide image at
		// left -700 moves to -500 and just touches the view's left edge. The other checks do the
		// same for the top, and for a left or top edge past the view's right or bottom.
		if (cropRect.left + 0 < -cropRect.width()) {
			newLeft = -cropRect.width();
			needInvalidate = true;
		}

		if (cropRect.top + 0 < -cropRect.height()) {
			newTop = -cropRect.height();
			needInvalidate = true;
		}
		if (cropRect.left - 0 > getWidth()) {
			newLeft = getWidth();
			needInvalidate = true;
		}
		if (cropRect.top - 0 > getHeight()) {
			newTop = getHeight();
			needInvalidate = true;
		}
		cropRect.offsetTo(newLeft, newTop);
		
		if (needInvalidate)
			invalidate();
	}

	public Bitmap getCropImage() {
		Bitmap result = null;
		// Drawing at view size puts the image where it appears on screen, so outputRect indexes
		// directly into this bitmap.
		Bitmap srcFrame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
		Canvas temp = new Canvas(srcFrame);
		drawable.draw(temp);
		Matrix matrix = new Matrix();
		// Undoes the user's zoom relative to the fitted size: an image zoomed to twice
		// drawableRect's width gives 0.5, halving the cut region.
		float scale = (float)drawableRect.width() / cropRect.width();
		matrix.postScale(scale, scale);
		result = Bitmap.createBitmap(srcFrame, outputRect.left, outputRect.top, 
				outputRect.width(), outputRect.height(), matrix , true);
		srcFrame.recycle();
		// Final resize to the target size from setDrawable, such as 640x640; both intermediate
		// bitmaps are recycled and the caller owns the returned one.
		Bitmap newBitmap = Bitmap.createScaledBitmap(result, sourceWidth, sourceHeight, false);
		result.recycle();
		return newBitmap;
	}

	public int dpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Rounds to the nearest pixel, so 300dp at density 2.75 gives 825.5 and truncates to 825.
		return (int) (metrics.density * dp + 0.5f);
	}
}
