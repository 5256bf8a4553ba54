/*
 * Builds a share card holding a rounded image and three lines of text, and can render that card
 * into a bitmap without attaching it to a window. createShareBitmap creates a fresh view and fills
 * it through setData. It then measures the view at the screen width and a fixed 385dp height, lays
 * it out, and draws it onto an RGB_565 bitmap over a solid grey-green backdrop. setData splits its
 * description on "&&&" into a title, a subtitle and HTML content.
 */
package com.tencent.qt.sns.activity.user.glory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class GloryShareView extends RelativeLayout {
    @InjectView(viewId = R.id.textView1)
    private TextView titleText;
    @InjectView(viewId = R.id.textView2)
    private TextView subtitleText;
    @InjectView(viewId = R.id.textView3)
    private TextView contentText;
    @InjectView(viewId = R.id.imageView1)
    private RoundedImageView imageView;

    public GloryShareView(Context context) {
        super(context);
        initView(context, null);
    }

    public GloryShareView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    public GloryShareView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context, attributeSet);
    }

    /**
     * Inflation comes first so that the annotated ids exist among the children when injection
     * looks them up.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.view_glory_share, this);
        injectViews();
    }

    /**
     * The image request is issued whatever desc holds. desc must split into exactly three parts:
     * "A&&&B&&&<b>C</b>" gives title A, subtitle B and bold content C. Because String.split drops
     * trailing empty strings, "A&&&B&&&" yields two parts, so all three texts are cleared. A null
     * desc leaves the current texts untouched.
     */
    public void setData(String imageUrl, String desc) {
    	TGPImageLoader.displayImage(imageUrl, imageView, R.drawable.image_default_icon);
        if (desc != null) {
            String[] pieces = desc.split("&&&");
            if (pieces.length != 3) {
	            contentText.setText("");
	            subtitleText.setText("");
	            titleText.setText("");
            } else {
                titleText.setText(pieces[0]);
                subtitleText.setText(pieces[1]);
                contentText.setText(Html.fromHtml(pieces[2]));
            }
        }
    }

    private void injectViews() {
        InjectUtil.injectViews(this, this);
    }

    public static Bitmap createShareBitmap(Activity activity, String imageUrl, String desc) {
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int contentHeight = DeviceManager.dpToPx(activity, 385f);
    	
    	GloryShareView view = new GloryShareView(activity);
    	view.setData(imageUrl, desc);
    	
        // Both specs are EXACTLY, so the view reports screenWidth by 385dp, and getMeasuredHeight
        // below returns that fixed height.
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, screenWidth, view.getMeasuredHeight());

        Bitmap resultBitmap = Bitmap.createBitmap(screenWidth, view.getMeasuredHeight(), Bitmap.Config.RGB_565); 

        Canvas c = new Canvas(resultBitmap);
        // The backdrop is painted before the view draws. RGB_565 has no alpha, so any transparent
        // area of the layout shows this colour instead of the bitmap's blank initial pixels.
        c.drawColor(0xffe2e5e5);

        view.draw(c);
        return resultBitmap;
    }
}
