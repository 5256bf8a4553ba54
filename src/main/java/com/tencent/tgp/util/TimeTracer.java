/*
 * Holds a debug-mode switch and a map from names to long values. It has no methods.
 */
package com.tencent.tgp.util;

import com.tencent.common.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class TimeTracer {

    private static boolean enabled = AppConfig.isDebugMode();
    private static Map<String, Long> traces = new HashMap<>();

}
