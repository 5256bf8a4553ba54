/*
 * Rounded image that overlays a half-transparent black rounded rectangle and a centered percentage
 * while progress lies strictly between 0 and 100. setProgress stores the value and precomputes the
 * text and its size, onLayout sizes the background to the content area, and onDraw paints both
 * over the image.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class ChatImageView extends RoundedImageView{
	private int progress = 0;
	private String text;
	private RectF textRect = new RectF();
	private Paint bgPaint = new Paint();
	private Paint textPaint = new Paint();
	
	private float textWidth = 0.0f;
	private float textHeight = 0.0f;
	
	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(0x80000000);
		textPaint.setColor(context.getResources().getColor(R.color.white));
		textPaint.setTextSize(25);
	}
	
	public void setProgress(int progress){
        TLog.log(ChatActivity.class.getSimpleName(), "setProgress progress = " + progress + ", this = " + this);
		this.progress = progress;
		text = String.valueOf(progress)+"%";
		textWidth = textPaint.measureText(text);
		// top is negative and bottom positive, so textHeight is negative; drawProgressText
		// subtracts it, which puts the baseline half the text height below center. For example,
		// inner height 100 with top -23 and bottom 6 gives a baseline at 64.5.
		textHeight = textPaint.getFontMetrics().top - textPaint.getFontMetrics().bottom;
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//进度为100%停止进度显示
		if(progress>=100 || progress<=0)
			return;
		drawRoundBackground(canvas);
		drawProgressText(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		textRect.set(this.getPaddingLeft(), this.getPaddingTop(), right-left-this.getPaddingRight(),bottom-top-this.getPaddingBottom());
	}

	private void drawRoundBackground(Canvas canvas){
		canvas.drawRoundRect(textRect, this.getCornerRadius(), this.getCornerRadius(), bgPaint);
	}
	
	private void drawProgressText(Canvas canvas){
		float x = this.getPaddingLeft() + (getWidth()-this.getPaddingLeft()-this.getPaddingRight() - textWidth)/2;
		float y = this.getPaddingTop() + (getHeight()-this.getPaddingTop()-this.getPaddingBottom()-textHeight)/2;
		canvas.drawText(text, x, y, textPaint);
	}
}
