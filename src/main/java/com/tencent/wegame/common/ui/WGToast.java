/*
 * Shows short toasts through the application context, doing nothing when the context or text is
 * null; the network-error toast takes its text from the module's string resource.
 */
package com.tencent.wegame.common.ui;

import android.content.Context;
import android.widget.Toast;

import com.tencent.wegame.common.component.R;

/**
 * Short messages of the common module.
 */
public class WGToast {

    public static void showToast(Context context, CharSequence text) {
        if (context != null && text != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showNetworkErrorToast(Context context) {
        if (context != null) {
            showToast(context, context.getString(R.string.network_error_prompt));
        }
    }
}
