package com.tencent.wegame.common.config;

/**
 * Build settings of the common module: gDebug turns on debug checks and logs; the test
 * environment flag makes the protocols use the test servers.
 */
public class AppConfig {

    public static boolean gDebug;

    private static boolean testEnv;

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static void setTestEnv(boolean test) {
        testEnv = test;
    }
}
