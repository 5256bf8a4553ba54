/*
 * Static helper over the StatService statistics SDK. init must run first, because it stores the
 * Context that every later call passes on. Each event gets an optional "uin" property plus any
 * global properties, and exceptions are printed rather than thrown. Protocol failures are counted
 * while retrying, and one event is sent per interval read from remote config.
 */
package com.tencent.common.mta;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.network.Network;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Mta统计上报
 *
 */
public class MtaHelper {

    /**
     * Only gates the TLog debug lines here. init's debug argument goes to StatConfig and does not
     * set this field.
     */
    public static boolean debug = false;
    /**
     * Failures counted since the last sampled report; it is lowered by the interval each time a
     * report is sent.
     */
    private static int sampleCount;
    private static String uin;
    private static Properties globalProperties;
    /**
     * Stored by init. Calls made before init pass a null context to the SDK.
     */
    private static Context context;

    public static void init(Context context, boolean debug, String appKey) {
        MtaHelper.context = context;
        StatConfig.e(appKey);
        StatConfig.a(debug);
        StatConfig.c(false);
        StatConfig.a(10);
    }

    /**
     * Uses the stored context, so call it after init. Later events read the stored uin.
     */
    public static void setUin(String uin) {
        MtaHelper.uin = uin;
        StatService.c(context, MtaHelper.uin);
        StatConfig.a(context, MtaHelper.uin);
    }

    public static void setGlobalProperties(Properties properties) {
        globalProperties = properties;
    }

    /**
     * Copies each String key from the global set into the event properties, so global values
     * overwrite same-named event keys, "uin" included. Non-String keys are skipped.
     */
    private static void mergeGlobalProperties(Properties properties) {
        if (globalProperties == null) {
            return;
        }
        for (Object key : globalProperties.keySet()) {
            if (key instanceof String) {
                properties.setProperty((String) key, globalProperties.getProperty((String) key));
            }
        }
    }

    /**
     * The overloads chain down to the String-uin form: no properties become null, and needUin
     * defaults to true, which means the stored uin is used.
     */
    public static void traceEvent(String eventId) {
        traceEvent(eventId, (Properties) null);
    }

    public static void traceEvent(String eventId, Properties properties) {
        traceEvent(eventId, properties, true);
    }

    public static void traceEvent(String eventId, Properties properties, boolean needUin) {
        traceEvent(eventId, properties, needUin? uin:null);
    }

    /**
     * Mutates the caller's Properties object. An empty or null uinData leaves out "uin", and
     * globals are merged after it, so they win on clashes.
     */
    public static void traceEvent(String eventId, Properties properties, String uinData) {
        try {
            if (properties == null)
                properties = new Properties();
            if (!TextUtils.isEmpty(uinData))
                properties.setProperty("uin", uinData);
            mergeGlobalProperties(properties);
            if (debug)
                TLog.debug("MtaHelper", "traceEvent eventId:" + eventId + " " + properties);
            StatService.a(context, eventId, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void traceEventStart(String eventID, Properties customProperties) {
        traceEventStart(eventID, true, customProperties);
    }

    /**
     * Unlike traceEvent, an unset uin is still added, as the text "null" produced by
     * String.valueOf.
     */
    public static void traceEventStart(String eventID, boolean needUin, Properties customProperties) {
        try {
            if (customProperties == null)
                customProperties = new Properties();
            if (needUin)
                customProperties.setProperty("uin", String.valueOf(uin));
            mergeGlobalProperties(customProperties);
            if (debug)
                TLog.debug("MtaHelper", "traceEventStart eventId:" + eventID + " " + customProperties);
            StatService.b(context, eventID, customProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void traceEventEnd(String eventID, Properties customProperties) {
        traceEventEnd(eventID, true, customProperties);
    }

    /**
     * Same property handling as traceEventStart. The event is sent through the end-event call.
     */
    public static void traceEventEnd(String eventID, boolean needUin, Properties customProperties) {
        try {
            if (customProperties == null)
                customProperties = new Properties();
            if (needUin)
                customProperties.setProperty("uin", String.valueOf(uin));
            mergeGlobalProperties(customProperties);
            if (debug)
                TLog.debug("MtaHelper", "traceEventEnd eventId:" + eventID + " " + customProperties);
            StatService.c(context, eventID, customProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only failures that are retrying with retryTimes other than -1 are counted; anything else
     * returns without touching sampleCount.
     */
    public static void reportProtocolFailSampled(int cmdMaj, int cmdMin, String serveIp, int port, boolean isRetrying, int retryTimes) {
        if (!isRetrying || retryTimes == -1) {
            return;
        }
        try {
            sampleCount++;
            sampleProtocolFail(cmdMaj, cmdMin, serveIp, port);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The interval is read from config on every call, and an empty or unparsable value means 1.
     * With "5", counts 1 to 4 send nothing; at 5 one report is sent and the count drops to 0. A
     * value of 0 or below sends a report on every counted failure.
     */
    private static void sampleProtocolFail(int cmdMaj, int cmdMin, String serveIp, int port) {
        String interval = getConfig("fail_sample_interval", "");
        TLog.debug("MtaHelper", "Mta fail_sample_interval: " + interval);
        int sampleInterval = 1;
        try {
            if (!TextUtils.isEmpty(interval)) {
                sampleInterval = Integer.parseInt(interval);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (sampleCount >= sampleInterval) {
            reportProtocolFail(cmdMaj, cmdMin, serveIp, port);
            // Subtracting, not resetting, keeps any excess. If the count reached 7 while the
            // interval was lowered to 3, one report is sent and the count becomes 4. Math.max
            // stops it from going negative.
            sampleCount -= sampleInterval;
            sampleCount = Math.max(sampleCount, 0);
        }
    }

    /**
     * Builds one failure event. The command pair is written as 4 and 2 hex digits, so 0x1a2 and 5
     * give 01a2_05. Missing local IP, network type or operator becomes "Unknown". The event is
     * sent through traceEvent, so it also gets the uin and globals.
     */
    private static void reportProtocolFail(int cmdMaj, int cmdMin, String serveIp, int port) {
        Properties properties = new Properties();
        properties.setProperty("protocol", String.format("%04x_%02x", cmdMaj, cmdMin));
        InetAddress ipAddress = Network.getInstance().getLocalAddress();
        String ip = "Unknown";
        if (null == ipAddress) {
            ip = "Unknown";
        } else {
            ip = ipAddress.getHostAddress();
        }
        String apn = Network.getInstance().getNetworkType();
        if (null == apn) {
            apn = "Unknown";
        }
        String service = Network.getInstance().getOperatorName();
        if (null == service) {
            service = "Unknown";
        }
        if (MtaHelper.debug) {
            TLog.debug("MtaHelper", String.format("%s,%s,%s", ip, apn, service));
        }
        properties.setProperty("ip", ip);
        properties.setProperty("apn", apn);
        properties.setProperty("proxy_ip", serveIp + ":" + port);
        properties.setProperty("service", service);
        traceEvent("Protocol_Fail_Multi", properties);
    }

    /**
     * The page event is sent with the context stored by init.
     */
    public static void trackBeginPage(Context context, String pageName) {
        StatConfig.e(false);
        StatService.a(MtaHelper.context, pageName);
        if (debug)
            TLog.debug("MtaHelper", "trackBeginPage pageName:" + pageName);
    }

    /**
     * Same handling as trackBeginPage, for the page-end event.
     */
    public static void trackEndPage(Context context, String pageName) {
        StatConfig.e(false);
        StatService.b(MtaHelper.context, pageName);

        if (debug)
            TLog.debug("MtaHelper", "trackEndPage pageName:" + pageName);
    }

    /**
     * Returns the given default whenever the SDK lookup throws anything. The error message is
     * logged, not rethrown.
     */
    public static String getConfig(String key, String defalt) {
        String value = defalt;
        try {
            value = StatConfig.a(key, defalt);
        } catch (Throwable e) {
            TLog.e("MtaHelper", e.getMessage());
        }
        return value;
    }



}
