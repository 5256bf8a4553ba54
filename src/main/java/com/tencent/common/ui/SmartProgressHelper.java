/*
 * Creates one SmartProgress on the first show and reuses it afterwards. hide only dismisses it,
 * while destroy releases it so the next show builds a new one.
 */
package com.tencent.common.ui;

import android.content.Context;

public class SmartProgressHelper {
    private SmartProgress progress;

    public void show(Context context, String message) {
        if (progress == null) {
            progress = new SmartProgress(context);
        }
        progress.showMessage(message);
    }

    /**
     * Does nothing before the first show or after destroy.
     */
    public void updateMessage(String message) {
        if (progress != null) {
            progress.setMessage(message);
            progress.show();
        }
    }

    public void hide() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    public void destroy() {
        if (progress != null) {
            progress.release();
            progress = null;
        }
    }
}
