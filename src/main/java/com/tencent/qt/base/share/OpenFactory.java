/*
 * Maps a platform code to a share implementation and logs each request. Code 3 yields a new
 * QQZoneShareImpl and any other code yields null, so callers must check the result.
 */
package com.tencent.qt.base.share;

import android.util.Log;

import com.tencent.qt.base.share.interfaces.IShare;
import com.tencent.qt.base.share.qqzone.QQZoneShareImpl;

public class OpenFactory {

    public static IShare createShare(int platform) {
        Log.d("OpenFactory", "produce " + platform);
        IShare share = null;
        switch (platform) {
            case 3:
                share = new QQZoneShareImpl();
                break;
            default:
                break;
        }

        return share;
    }

}
