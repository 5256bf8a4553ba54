package com.tencent.qt.sns.activity.info.ex.pc_cf;

/**
 * The current time by the server's clock in milliseconds, or the device's while the server
 * time is not known yet.
 */
public class ServerTime {

    public static long getCurrentTime() {
        long serverTime = ServerTimeUtil.getServerTime();
        return serverTime > 0 ? serverTime : System.currentTimeMillis();
    }
}
