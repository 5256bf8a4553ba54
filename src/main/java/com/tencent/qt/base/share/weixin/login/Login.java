/*
 * Marker interface that WXLogin implements, with an empty nested abstract Factory class.
 */
package com.tencent.qt.base.share.weixin.login;

public interface Login {
    abstract class Factory {
    }
}
