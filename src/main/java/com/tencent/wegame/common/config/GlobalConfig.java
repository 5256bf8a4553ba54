package com.tencent.wegame.common.config;

/**
 * Release settings of the common module: whether this is the overseas (global) version, which
 * picks the protocol hosts, and the client type sent in every protocol head.
 */
public class GlobalConfig {

    public static int gClientType;

    private static boolean globalVersion;

    public static boolean isGlobalVersion() {
        return globalVersion;
    }

    public static void setGlobalVersion(boolean global) {
        globalVersion = global;
    }
}
