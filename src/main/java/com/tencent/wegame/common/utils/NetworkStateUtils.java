package com.tencent.wegame.common.utils;

import android.content.Context;

import com.tencent.common.util.NetWorkHelper;

/**
 * Network state of the common module.
 */
public class NetworkStateUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkHelper.isNetworkAvailable(context);
    }
}
