/*
 * Shows one image from a url in a popup that fills the anchor's window. show builds the image view
 * and the popup, and a tap on the image or a call to dismiss removes it.
 */
package com.tencent.qt.sns.activity.editinfo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;

/**
 * Full-screen preview of one image over the window of the anchor view; a tap closes it.
 */
public class ImageBrowseView {
    private final View anchor;
    private final String imageUrl;
    private PopupWindow popupWindow;

    public ImageBrowseView(View anchor, String imageUrl) {
        this.anchor = anchor;
        this.imageUrl = imageUrl;
    }

    public void show() {
        ImageView imageView = new ImageView(anchor.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        TGPImageLoader.displayImage(imageUrl, imageView, R.drawable.image_default_icon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // MATCH_PARENT in both directions makes the popup cover the window, and the final true
        // makes it focusable, so it takes key input while shown.
        popupWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        popupWindow.setOutsideTouchable(true);
        // The anchor must already be attached to a window at this point; its root view is used
        // only to place the popup at the center.
        popupWindow.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // Called before show, or a second time, this only clears the field.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
