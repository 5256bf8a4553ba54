/*
 * Button view that stacks an image, a small red dot, a text badge and a text label inside one
 * RelativeLayout; setImage and setText switch between showing the image and showing the text. The
 * dot and badge are both anchored to the image's top-right corner and start hidden. Callers show
 * them through the public badgeView field or the package-visible redPointView. setEnabled, the
 * text color and size setters and setMode act on the inner views, so the whole button behaves as
 * one control.
 */
package com.tencent.common.base.title;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.R;
import com.tencent.wegame.common.utils.DeviceUtils;

/**
 * 显示红点的按钮
 */
public class QTImageButton extends RelativeLayout{
    ImageView imageView;
    ImageView redPointView;
    public TextView badgeView;
    public TextView textView;

    public QTImageButton(Context context){
        // All constructors end in the three-argument form, which builds the child views.
        this(context, null, 0);
    }

    public QTImageButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public QTImageButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        // Children cannot take focus, so focus and key handling stay on the button itself.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        LayoutParams layoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        imageView.setId(R.id.qt_image_button_image_id);
        addView(imageView);

        redPointView = new ImageView(context);
        redPointView.setBackgroundResource(R.drawable.red_point);

        // 8dp square anchored to the image's right and top edges; the -10dp right margin shifts
        // its right edge 10dp past the image's, so it spans from 2dp to 10dp beyond that edge.
        LayoutParams redPointParams= new LayoutParams(DeviceUtils.dp2px(context, 8), DeviceUtils.dp2px(context, 8));
        redPointParams.addRule(ALIGN_RIGHT, R.id.qt_image_button_image_id);
        redPointParams.addRule(ALIGN_TOP, R.id.qt_image_button_image_id);
        redPointParams.rightMargin = -DeviceUtils.dp2px(context, 10.0f);
        redPointView.setVisibility(GONE);
        addView(redPointView, redPointParams);


        badgeView = new TextView(context);
        badgeView.setBackgroundResource(R.drawable.red_point);
        // 16dp square anchored the same way with a -12dp margin, so it spans from 4dp inside to
        // 12dp beyond the image's right edge, overlapping the image by 4dp.
        LayoutParams badgeParams = new LayoutParams(DeviceUtils.dp2px(context, 16.0f), DeviceUtils.dp2px(context, 16.0f));
        badgeParams.addRule(ALIGN_RIGHT, R.id.qt_image_button_image_id);
        badgeParams.addRule(ALIGN_TOP, R.id.qt_image_button_image_id);
        badgeParams.rightMargin = -DeviceUtils.dp2px(context, 12.0f);
        badgeView.setVisibility(GONE);
        // Badge text is 8dip, white and centered, and the 1dp bottom padding shifts it slightly up
        // within the dot background.
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8f);
        badgeView.setPadding(0,0,0, DeviceUtils.dp2px(context,1.0f));
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextColor(0xffffffff);
        addView(badgeView,badgeParams);


        LayoutParams layoutParamsText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsText.addRule(CENTER_IN_PARENT);
        textView = new TextView(context);
        textView.setId(R.id.qt_image_button_text_id);
        textView.setPadding(DeviceUtils.dp2px(context, 8), 0, DeviceUtils.dp2px(context, 8), 0);
        // The single-argument setTextSize is in sp, unlike the badge's explicit dip unit.
        textView.setTextSize(14.0f);
        textView.setLayoutParams(layoutParamsText);
        textView.setTextColor(0xffffffff);
        addView(textView, layoutParamsText);
    }

    public final void setTextColorByResId(int colorResId){
        if(textView!=null){
            textView.setTextColor(getResources().getColor(colorResId));
        }
    }

    public void setRedPointBackgroundRes(int colorResId){
        redPointView.setBackgroundResource(colorResId);
    }

    public final void setTextColor(int color){
        if(textView!=null){
            textView.setTextColor(color);
        }
    }

    public final void setTextColor(ColorStateList color){
        if(textView!=null){
            textView.setTextColor(color);
        }
    }

    public final void setTextSize(float size){
        if(textView!=null){
            textView.setTextSize(size);
        }
    }

    public enum Mode {
        left, right, center
    }

    /**
     * Only center changes anything: it adds CENTER_IN_PARENT to the image's params. Left and right
     * reapply the current params unchanged, so a rule added earlier by center stays.
     */
    public final void setMode(Mode mode){
        if(mode==Mode.left){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageView.setLayoutParams(layoutParams);
        }else if(mode==Mode.center){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Image and text are kept mutually exclusive: setImage shows only the image, and setText shows
     * only the text.
     */
    public final void setImage(int resId){
        imageView.setImageResource(resId);
        imageView.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
    }

    public final void setImage(int imageresId, int bgResId){
        imageView.setImageResource(imageresId);
        setBackgroundResource(bgResId);
        imageView.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
    }

    /**
     * Unlike setImage, this leaves the visibility of image and text as it is.
     */
    public final void setImageDrawable(Drawable resId){
        imageView.setImageDrawable(resId);
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // Enabled state goes to both children, so their state-dependent drawables and colors
        // follow the button.
        textView.setEnabled(enabled);
        imageView.setEnabled(enabled);
    }

    public final void setText(int resId){
        textView.setText(resId);
        textView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }

    public final void setText(String str){
        textView.setText(str);
        textView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }

    public final void setText(String str, int bgResId){
        textView.setText(str);
        setBackgroundResource(bgResId);
        textView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
    }
}
