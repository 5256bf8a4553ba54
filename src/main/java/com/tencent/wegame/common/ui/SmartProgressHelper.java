package com.tencent.wegame.common.ui;

import android.content.Context;

/**
 * A loading dialog for one screen ({@link com.tencent.common.ui.SmartProgressHelper}) under the
 * common module's names.
 */
public class SmartProgressHelper {

    private final com.tencent.common.ui.SmartProgressHelper helper = new com.tencent.common.ui.SmartProgressHelper();

    public void showProgress(Context context, String message) {
        helper.show(context, message);
    }

    public void dismissProgress() {
        helper.hide();
    }

    public void releaseProgress() {
        helper.destroy();
    }
}
