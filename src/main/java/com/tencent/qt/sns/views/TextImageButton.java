/*
 * Stacks an image view and a single-line text view in one frame and shows only one of them at a
 * time. Every setter that supplies an image or text also switches visibility through showImage, so
 * the last such setter called decides which child is visible. The image fills the frame and is
 * centered inside it. The text is centered, 15sp, light grey, padded 10dp on each side and
 * ellipsized at the end. setEnabled passes the state on to both children.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.sns.utils.CCommonUtil;

public class TextImageButton extends FrameLayout {

    ImageView imageView;
    TextView textView;

    public TextImageButton(Context context) {
        this(context, null);
    }

    public TextImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The image is added first, so the text, added second, draws above it in the frame.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(imageView);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xffe7e7e7);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(CCommonUtil.dpToPx(context, 10), 0, CCommonUtil.dpToPx(context, 10), 0);
        this.addView(textView);

    }

    public final void setImageLayoutParams(LayoutParams params) {
        if (imageView != null)
            imageView.setLayoutParams(params);
    }

    /**
     * true shows the image and hides the text with GONE, so the hidden child takes no space; false
     * does the reverse.
     */
    private void showImage(boolean img) {
        if (img) {
            imageView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public final void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        showImage(true);
    }

    public final void setImage(int resId) {
        imageView.setImageResource(resId);
        showImage(true);
    }

    /**
     * The background goes on the whole button rather than on the image view, so it stays visible
     * when the button later switches to text.
     */
    public final void setImage(int resId, int resIdBg) {
        imageView.setImageResource(resId);
        TextImageButton.this.setBackgroundResource(resIdBg);
        showImage(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        imageView.setEnabled(enabled);
    }

    public final void setText(int resId) {
        textView.setText(resId);
        showImage(false);
    }

    public final void setText(CharSequence text) {
        textView.setText(text);
        showImage(false);
    }

    /**
     * This background belongs to the text view only, so it disappears with the text whenever an
     * image is shown.
     */
    public final void setText(String text, int resId) {
        textView.setText(text);
        textView.setBackgroundResource(resId);
        showImage(false);
    }

    public final ImageView getImageView() {
        return imageView;
    }

    public final TextView getTextView() {
        return textView;
    }

}
