package com.tencent.qtcf.common2;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentUtils {

    /**
     * An intent that hands the downloaded package file to the system installer.
     */
    public static Intent getInstallIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
