package com.tencent.qtcf.common2;

import android.content.Intent;
import android.net.Uri;

public class IntentBuilder {

    /**
     * An intent that opens the app market on the page of the given package.
     */
    public static Intent buildMarketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
