/*
 * Holds a nested listener interface that declares no methods.
 */
package com.tencent.qt.sns.zone.protocol;

public class PCGameRoleLoader {
    public interface OnGameInfoListener {
    }
}
