/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package com.tencent.common.base;

public interface BackKeyPressDownSensitive {
}
