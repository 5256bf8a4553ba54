package com.tencent.wegame.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.common.log.TLog;

/**
 * Looks at the answers to runtime permission requests before the screen does.
 */
public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    /**
     * Logs the permissions the user refused. Returns whether the result was handled here; it is
     * left to the screen (false).
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                     int[] grantResults) {
        for (int i = 0; permissions != null && grantResults != null && i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                TLog.w(TAG, activity.getClass().getSimpleName() + " request " + requestCode + ": denied " + permissions[i]);
            }
        }
        return false;
    }
}
