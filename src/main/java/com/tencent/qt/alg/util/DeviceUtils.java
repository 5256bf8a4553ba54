package com.tencent.qt.alg.util;

/**
 * The device helpers of {@link com.tencent.wegame.common.utils.DeviceUtils} under this package.
 */
public class DeviceUtils extends com.tencent.wegame.common.utils.DeviceUtils {
}
