/*
 * Network checks that pass the Context straight to NetWorkHelper and return its answer, with
 * nothing cached.
 */
package com.tencent.dsutils.misc;

import android.content.Context;

import com.tencent.common.util.NetWorkHelper;

/**
 * Network state.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkHelper.isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return NetWorkHelper.isMobileConnected(context);
    }
}
