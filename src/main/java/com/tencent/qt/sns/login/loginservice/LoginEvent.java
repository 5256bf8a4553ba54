/*
 * Event types for login: KickOutEvent carries the message text for a kick-out, while PlatAuthInfo
 * and ProxySuccessEvent have no fields and mark platform login and service proxy success.
 */
package com.tencent.qt.sns.login.loginservice;

/**
 * 登录相关的事件
 *
 */
public class LoginEvent {
    /**
     * qt被踢下线
     *
     */
    public static class KickOutEvent {
        public String message;

        public KickOutEvent(String message) {
            this.message = message;
        }
    }

    /**
     * 平台登录成功
     *
     */
    public static class PlatAuthInfo {
    }

    /**
     * ServiceProxy成功
     *
     */
    public static class ProxySuccessEvent {
    }
}
