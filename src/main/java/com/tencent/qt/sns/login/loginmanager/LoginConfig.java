/*
 * Holds the login settings: server address, protocol factory, app identity, logger and channel.
 * The constructor is private, so a config is filled only through the nested Builder, and any field
 * not set keeps its initial default.
 */
package com.tencent.qt.sns.login.loginmanager;

import com.tencent.qt.sns.login.loginmanager.otherdepends.ALog;

public class LoginConfig {
    private NetworkAddress address;
    private ProtoFactory factory;
    private int bufferSize = 256;
    private long appId = 16780033L;
    private int appVersion = 1;
    private ALog.LoggerInterface logger;
    private String channelId = "1";

    private LoginConfig()
    {
    }

    public ALog.LoggerInterface getLogger() {
        return this.logger;
    }

    public static class Builder {
        private LoginConfig config = new LoginConfig();

        public void setFactory(ProtoFactory factory) {
            this.config.factory = factory;
        }

        public void setAddress(NetworkAddress address) {
            this.config.address = address;
        }

        public void setAppInfo(long appId, int appVersion) {
            this.config.appId = appId;
            this.config.appVersion = appVersion;
        }

        public void setLogger(ALog.LoggerInterface logger) {
            this.config.logger = logger;
        }

        /**
         * Returns the very instance the setters changed, not a copy, so setter calls made after
         * build still alter the config already handed out.
         */
        public LoginConfig build() {
            return this.config;
        }
    }
}
