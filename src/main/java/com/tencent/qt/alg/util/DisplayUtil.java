package com.tencent.qt.alg.util;

/**
 * Density and screen helpers ({@link com.tencent.wegame.common.utils.DeviceUtils}) under this name.
 */
public class DisplayUtil extends com.tencent.wegame.common.utils.DeviceUtils {
}
