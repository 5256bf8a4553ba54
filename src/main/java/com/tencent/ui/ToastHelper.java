/*
 * Builds and shows a new centered, short toast on every call, from a layout with a message and an
 * optional icon.
 */
package com.tencent.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.uicomponent.R;

public class ToastHelper {

    public static void showToast(Context context, CharSequence tips) {
        showToastWithIcon(context, 0, tips);
    }

    public static void showToastWithIcon(Context context, int iconResId, CharSequence tips) {
        // The context must be non-null, because getApplicationContext is called on it directly.
        Context appicationContext = context.getApplicationContext();
        Toast toast = new Toast(appicationContext);
        LayoutInflater inflater = (LayoutInflater) appicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway FrameLayout is passed as the parent with attach false, so the layout's
        // root parameters are resolved without adding the view anywhere.
        View toastView = inflater.inflate(R.layout.toast, new FrameLayout(appicationContext), false);
        ((TextView) toastView.findViewById(R.id.tv_toast_msg)).setText(tips);
        ImageView iconIv = (ImageView) toastView.findViewById(R.id.iv_toast_icon);
        iconIv.setImageResource(iconResId);
        // An icon id of 0 hides the icon view. Any other id shows it.
        iconIv.setVisibility(iconResId == 0 ? View.GONE : View.VISIBLE);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
