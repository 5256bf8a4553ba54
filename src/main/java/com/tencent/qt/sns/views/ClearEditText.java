/*
 * EditText that shows a clear icon as its right compound drawable while it has focus and text, and
 * empties the field when a touch is released over that icon. The touch, text and focus listeners
 * installed in init all call updateClearIcon. Unless hintDisappearOnEnter is set, the focus
 * listener also stores the hint in the view tag and blanks it while focused, restoring it on focus
 * loss.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qt.sns.R;

public class ClearEditText extends EditText {

    /**
     * False by default; when false the hint is hidden during focus, when true it is left alone.
     */
    private boolean hintDisappearOnEnter = false;
    private int clearIconRes = R.drawable.close_icon_normal;
    public void setHintDispearedWhenEntering(boolean disappear){
        hintDisappearOnEnter = disappear;
    }

    Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        hintDisappearOnEnter = a.getBoolean(0, false);
        // The icon resource must be read before init, which loads the drawable from clearIconRes.
        clearIconRes = a.getResourceId(1, R.drawable.close_icon_normal);// 默认小图标
        init();
        a.recycle();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads only index 0, so this constructor keeps the default clear icon.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        hintDisappearOnEnter = a.getBoolean(0, false);
        init();
        a.recycle();
    }

    public void setClearDrawable(Drawable draw) {
        clearDrawable = draw;
        // setCompoundDrawables draws using the drawable's own bounds, so they are set here; the
        // new icon appears at the next updateClearIcon.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
    }

    private void init() {
        // 设置清除图标
        clearDrawable = getResources().getDrawable(clearIconRes);
        // 首次文字时，设置光标位置
        updateSelection();
        // 设置图标边框
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // 设置清除图标是否要显示
        updateClearIcon();

        // 观察触屏事件
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCompoundDrawables()[2] != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Only the x position is checked: width 300, right padding 10 and a
                        // 40-pixel icon mean a release beyond x 250 clears the text.
                        boolean isInnerWidth = (event.getX() <= (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()));
                        if (!isInnerWidth) { // 清除图标被按下时，清空text
                            setText("");
                            updateClearIcon();
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch normally.
                return false;
            }
        });

        // 文字改变时的处理
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文字改变时，设置清除图标
                updateClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Android keeps one focus listener per view, so a later setOnFocusChangeListener call
        // replaces this one and stops icon and hint updates.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon();
                if (!hintDisappearOnEnter) {
                    if (hasFocus) {
                        if (getHint() != null) {
                            String h = getHint().toString();
                            // The view tag holds the hint while focused, so any other setTag on
                            // this view changes the hint restored on focus loss.
                            ClearEditText.this.setTag(h);
                            ClearEditText.this.setHint("");
                        }
                    } else {
                        if (ClearEditText.this.getTag() != null) {
                            String h = ClearEditText.this.getTag().toString();
                            ClearEditText.this.setHint(h);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Every setText, including the clear action, moves the cursor to the end.
        updateSelection();
    }

    private void updateSelection() {
        // 首次文字时，设置光标位置
        setSelection(getText().length());
    }

    // 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
    private void updateClearIcon() {
        if (!getText().toString().equals("") && isFocused()) {
            // 有文字时显示
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearDrawable,
                    getCompoundDrawables()[3]);
        } else {
            // 否则隐藏
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null,
                    getCompoundDrawables()[3]);
        }
    }

}
