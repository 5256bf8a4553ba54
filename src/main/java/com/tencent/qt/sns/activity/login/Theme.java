/*
 * Downloads a startup background image for the current zone to external storage and applies the
 * cached copy to a view. downloadBackground writes the file, and getCachedBackground and
 * applyBackground later read it. All three build the same path through getZoneId.
 */
package com.tencent.qt.sns.activity.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.tencent.common.downloader.Downloader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.TaskUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;

import java.io.File;

/**
 * 包括下载启动图片等
 */
public class Theme {
    private static final String mRootDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * The zone id fills the %s, so zone 2 gives a file name ending in 480_800_2.
     */
    private static final String LOGO_PATH_FORMAT = mRootDir + "/examplecorp/Gamer/cf/480_800_%s";

    public static void downloadBackground() {
        // The folder creation, download and cleanup are handed to TaskUtil.execute rather than run
        // in the caller.
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;

                int zone = getZoneId();

                String filePath = String.format(LOGO_PATH_FORMAT, zone);
                File logoBg = new File(filePath);

                try {
                    File dir = logoBg.getParentFile();
                    // If the folder is missing and cannot be created, the task ends without
                    // downloading or logging.
                    if (dir == null || (!dir.exists() && !dir.mkdirs()))
                        return;

                    Downloader.Factory.create(String.format("http://static.example/images/cf/act/cfappqidong/480_800_%s.jpg", zone), true).downloadFile(logoBg, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                Log.d("Theme", "Download success ?" + success);
                // A failed download deletes any file it left, so a partial file is not kept for
                // getCachedBackground to read.
                if (!success && logoBg.exists()) {
                    Log.d("Theme", "Delete logoBg " + logoBg.delete());
                }
            }
        });
    }

    /**
     * Returns true only when a cached image was set. Otherwise it uses defaultResId when that is
     * positive and returns false; a null view changes nothing.
     */
    public static boolean applyBackground(View rootView, int defaultResId) {
        if (rootView != null) {
            Bitmap bmp = getCachedBackground();
            if (bmp == null) {
                if (defaultResId > 0)
                    rootView.setBackgroundResource(defaultResId);
            } else {
                rootView.setBackgroundDrawable(new BitmapDrawable(rootView.getResources(), bmp));
                return true;
            }
        }

        return false;
    }

    public static Bitmap getCachedBackground() {
        Bitmap bmp = null;
        String filePath = String.format(LOGO_PATH_FORMAT, getZoneId());
        File logoBg = new File(filePath);
        if (logoBg.exists()) {
            // Throwable is caught so that decode errors, including out-of-memory errors, leave the
            // result null.
            try {
                bmp = BitmapFactory.decodeFile(filePath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return bmp;
    }

    private static int getZoneId() {
        try {
            AuthorizeSession session = CFApplication.getCurrentAuthorizeSession(CFContext.getContext());
            if (session != null)
                return ZoneManager.readLastZone(session.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zone 1 is the fallback when there is no session or reading the last zone throws.
        return 1;
    }
}
