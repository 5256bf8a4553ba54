package com.tencent.qt.alg.display;

/**
 * Density and screen helpers ({@link com.tencent.wegame.common.utils.DeviceUtils}) under this name.
 */
public class DisplayUtils extends com.tencent.wegame.common.utils.DeviceUtils {

    public static int dipToPx(android.content.Context context, float dp) {
        return dp2px(context, dp);
    }
}
