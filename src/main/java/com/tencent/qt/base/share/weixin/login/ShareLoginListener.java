/*
 * Empty interface taken as the listener argument of WXLogin.login.
 */
package com.tencent.qt.base.share.weixin.login;

public interface ShareLoginListener {
}
