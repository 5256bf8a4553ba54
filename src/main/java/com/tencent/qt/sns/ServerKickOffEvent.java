package com.tencent.qt.sns;

/**
 * 在身份验证的过程中，服务器返回被挤下线的时候，就广播该事件
 */
public class ServerKickOffEvent {
}
