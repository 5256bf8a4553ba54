package com.tencent.component.utils;

import android.content.Context;

import com.tencent.common.util.NetWorkHelper;

/**
 * Network state of the component module.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkHelper.isNetworkAvailable(context);
    }
}
