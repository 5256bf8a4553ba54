package com.tencent.qt.sns;

/**
 * 当用户退出登录时, 广播该事件给所有监听者.
 */
public class LogoutEvent {
}
