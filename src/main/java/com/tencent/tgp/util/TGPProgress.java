/*
 * A SmartProgress that sets the app's common loading drawable as soon as it is constructed.
 */
package com.tencent.tgp.util;

import android.content.Context;

import com.tencent.common.ui.SmartProgress;
import com.tencent.tgp.yaf.R;

public class TGPProgress extends SmartProgress {

    public TGPProgress(Context context) {
        super(context);

        applyLoadingDrawable();
    }

    private void applyLoadingDrawable() {
        setLoadingDrawable(R.drawable.tgp_common_loading);
    }

}
