package com.tencent.common.util;

/**
 * The device helpers of {@link com.tencent.wegame.common.utils.DeviceUtils} under this package.
 */
public class DeviceUtils extends com.tencent.wegame.common.utils.DeviceUtils {
}
