/*
 * Vertical letter index bar for the contacts list: it draws the 27 entries of LETTERS, A to Z and
 * then "#", in equal-height rows and maps touches to a letter. While a finger is down,
 * dispatchTouchEvent picks the row under it, highlights it, shows it in the optional hint TextView
 * and tells the listener each time the letter changes. Lifting or cancelling clears the highlight
 * and hides the hint. currentIndex is the state shared by touch handling and onDraw.
 */
package com.tencent.qt.sns.activity.main.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qt.sns.R;

/**
 * 联系人右侧字母滚动条自定义控件
 */
public class SideBar extends View {
    /**
     * Drawing and touch both index rows into this array, so its length sets the row count.
     */
    public static String[] LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z","#"};

    private OnTouchingLetterChangedListener letterChangedListener;
    private Paint paint = new Paint();
    /**
     * -1 means no letter is highlighted.
     */
    private int currentIndex = -1;
    /**
     * Optional; when null, no letter hint is shown.
     */
    private TextView hintTextView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView){
        hintTextView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text size is an integer resource in dp, converted to pixels for this display.
        int textsizePixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.contacts_sidebar_text_size),
                getResources().getDisplayMetrics()
        );

        int height = getHeight();
        int width =  getWidth();
        // Each letter gets an equal slice of the height; a 540px bar gives 20px rows.
        float singleHeight =  height * 1.0f / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            // All paint attributes are set again for each letter because the paint is reset at the
            // end of every pass.
            paint.setColor(Color.rgb(151,153,161));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(textsizePixels);

            // The highlighted letter is drawn in a darker translucent color with fake bold.
            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#88303232"));
                paint.setFakeBoldText(true);
            }

            // Centers the letter by taking half its measured width off the middle of the view.
            float xPos = width / 2.0f - paint.measureText(LETTERS[i])/2.0f;
            // The baseline sits at the bottom of the row: with 20px rows, index 2 ("C") is drawn
            // at y 60.
            float yPos = (i * singleHeight)  + singleHeight;

            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Clears the highlight color and bold so they do not carry over to the next letter.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldChoose = currentIndex;
        OnTouchingLetterChangedListener listener = letterChangedListener;
        // With a 540px bar, y 130 gives 130/540*27 = 6.5, cast to 6 ("G"); the cast truncates
        // toward zero, so y -10 still maps to 0, while touches further above or at or below the
        // bottom give indexes the range check ignores.
        int c = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                currentIndex = -1;
                invalidate();
                if (hintTextView != null) {
                    hintTextView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Every other action, such as down and move, tints the bar while it is being
                // touched.
                setBackgroundColor(0x33767272);
                // The listener and hint only update when the row changes, so moving within one row
                // sends no repeat callbacks.
                if (oldChoose != c) {
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[c]);
                        }
                        if (hintTextView != null) {
                            hintTextView.setText(LETTERS[c]);
                            hintTextView.setVisibility(View.VISIBLE);
                        }

                        currentIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed, so the bar keeps receiving the rest of the gesture, including
        // up or cancel.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.letterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

}
