/*
 * Sends app statistics events through the Beacon UserAction SDK and sets up crash reporting
 * through the given handler. init only stores the key, debug flag and context and starts crash
 * reporting at once; Beacon itself is started lazily by the first report or qimei lookup through
 * ensureInitialized. The network report methods build event names from prefixes, IPs, hosts or hex
 * command keys, put their details in a parameter map and all send through reportUserAction. Shared
 * static state (context, key and the two init flags) means init must run before any report for
 * Beacon to start.
 */
package com.tencent.common.beacon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.beacon.event.UserAction;
import com.tencent.beacon.upload.InitHandleListener;
import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NetUtil;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 可以使用Beacon进行统计的模块<br>
 */
public class BeaconHelper {

    private static String appKey;
    private static boolean debugMode = false;

    private static Context appContext;

    /**
     * Both flags are volatile because the SDK callbacks that change them may run on other threads
     * than the callers of ensureInitialized.
     */
    private static volatile boolean initializing = false;
    private static volatile boolean initialized = false;

    /**
     * Must be called before any report; until it runs appContext is null and ensureInitialized
     * keeps returning false.
     */
    public static void init(String userAppKey, boolean debugMode, Context context, QtUncaughtExceptionHandler crashHandler) {
        appKey = userAppKey;
        BeaconHelper.debugMode = debugMode;
        appContext = context;
        crashHandler.initCrashReport(context, debugMode);//初始化 Crash SDK
    }

    /**
     * Returns true only once the SDK callback a() has fired. The first call with a context starts
     * initialization and returns false, and calls made while it is in progress return false as
     * well. If callback b() clears initializing before a() runs, the next call starts
     * initialization again.
     */
    private static synchronized boolean ensureInitialized() {
        if(appContext == null){
            return false;
        } else if(!initialized && !initializing){
            initializing = true;
            initUserAction();
            return false;
        } else {
            TLog.i("BeaconHelper", "hasInit:" + initialized + ", isIniting:" + initializing);
        }
        return initialized;
    }

    /**
     * 统计部分初始化
     */
    private static void initUserAction() {
        // Passes the debug flag twice, then starts the SDK with the app context and whether this
        // is the main process.
        UserAction.a(debugMode, debugMode);
        UserAction.a(appContext, BaseApp.getInstance().isMainProcess(), 0, new InitHandleListener() {
            @Override
            public void a() {
                // Marks the SDK as ready, so that later getQimei calls read the value from it.
                initialized = true;
                initializing = false;
                TLog.i("BeaconHelper", "onInitEnd, qimei:" + UserAction.e());
            }

            @Override
            public void b() {
                TLog.i("BeaconHelper", "onStrategyQuerySuccess");
                initializing = false;
            }
        });
        //设置应用KEY
        UserAction.c(appKey);
    }

    /**
     * chType 0 gives the prefix Proxy_, 1 gives Dir_, and any other value gives Protocol_.
     */
    public static String buildChannelKey(int chType, int cmdId, int subCmdId) {
        String plaintText;

        if (chType == 0) {
            plaintText = "Proxy_";
        } else if (chType == 1) {
            plaintText = "Dir_";
        } else {
            plaintText = "Protocol_";
        }

        return buildKey(plaintText, cmdId, subCmdId);
    }

    /**
     * Command id in at least four hex digits and sub id in at least two; for example, Proxy_ with
     * 418 and 5 gives Proxy_01a2_05.
     */
    public static String buildKey(String prefix, int cmdId, int subCmdId) {
        return prefix + String.format("%04x_%02x", cmdId, subCmdId);
    }

    /**
     * Never returns null: it prefers the SDK value once initialized, then falls back to
     * DeviceUtils.imei, and otherwise returns an empty string. The literal "null" counts as empty.
     */
    public static String getQimei() {
        String imei = "";
        if (ensureInitialized()) {
            try {
                imei = UserAction.e();
                if (!isEmptyValue(imei)) {
                    return imei;
                }
            } catch (Throwable e) {
                TLog.printStackTrace(e);
            }
        }
        imei = DeviceUtils.imei(appContext);
        if (isEmptyValue(imei)) {
            imei = "";
        }
        return imei;
    }

    private static boolean isEmptyValue(String value){
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }

    public static void setUserId(String userId){
        try {
            UserAction.b(userId);
            UserAction.a(userId);
            CrashReport.setUserId(appContext, userId);
        } catch (Exception e){
            TLog.printStackTrace(e);
        }
    }

    /*
     * 统计HTTP请求
     */

    public static void reportHttpSuccess(String suc_url, long elapse, long receivedBytes) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("SUC_URL", suc_url);
        // A negative elapse is not added to the parameters, but it is still passed on as the
        // delay.
        if (elapse >= 0) {
            params.put("param_Elapse", "" + elapse);
        }
        reportUserAction("HTTP", true, elapse, receivedBytes, params);
    }

    public static void reportHttpFailure(String fail_url, int errorCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("FAIL_URL", fail_url);
        params.put("param_FailCode", "" + errorCode);
        reportUserAction("HTTP", false, -1, -1, params);
    }

    public static void reportHttpTimeout(String fail_url, long timeout){
        Map<String, String> params = new HashMap<String, String>();
        params.put("FAIL_URL", fail_url);
        params.put("param_Elapse", timeout+"");
        params.put("net_type", NetUtil.getNetInfo(BaseApp.getInstance()).toString());
        reportUserAction("TIMEOUT", false, timeout, -1, params);
    }

    /**
     * 统计连接服务器
     */
    public static void reportConnectSuccess(String ip, int port, long elapse, boolean isRetry) {
        // Only first attempts also count toward the aggregate ConnectServer success; retries are
        // reported only under their own per-IP event.
        Map<String, String> params = new HashMap<String, String>();
        params.put("SUC_PORT", "" + port);
        String eventName;
        if (isRetry)
            eventName = "Connect_Retry_" + ip;
        else {
            eventName = "Connect_First_" + ip;
            reportSuccess("ConnectServer", elapse, -1);
        }
        reportUserAction(eventName, true, elapse, -1, params);
    }

    /**
     * 统计当前服务器连接失败
     */
    public static void reportConnectFailure(String ip, int port, String errorCode, boolean isRetry) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("FAIL_PORT", "" + port);
        String eventName;
        if (errorCode != null) {
            params.put("param_FailCode", errorCode);
        }
        // As in the success case, only first attempts add an aggregate ConnectServer failure.
        if (isRetry) {
            eventName = "Connect_Retry_" + ip;
        } else {
            eventName = "Connect_First_" + ip;
            reportFailure("ConnectServer", errorCode);
        }
        reportUserAction(eventName, false, -1, -1, params);
    }

    public static void reportHostResolveFailure(String hostname, String errorCode) {
        Map<String, String> params = new HashMap<String, String>();
        if (errorCode != null) {
            params.put("param_FailCode", errorCode);
        }
        reportUserAction("HostResolve_" + hostname, false, -1, -1, params);
    }

    public static void reportHostResolveSuccess(String hostname, String target, long elapse) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("IP_RESULT", target);
        reportUserAction("HostResolve_" + hostname, true, elapse, -1, params);
    }

    public static void reportConnectNoNetwork(String ip, int port) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("IP", ip);
        params.put("PORT", "" + port);
        reportNoNetwork("Connect_NoNetwork", params, "NoNetwork");
    }

    public static void reportChannelSuccess(int chType, int groupId, int cmdId, long elapse,
                                            long reqSize) {
        // Dir channels (chType 1) are not reported; every other channel is counted under its own
        // command key and also under Proxy_all.
        if (chType != 1) {
            reportSuccess(buildChannelKey(chType, groupId, cmdId), elapse, reqSize);
            reportSuccess("Proxy_all", elapse, reqSize);
        }
    }

    public static void reportChannelFailure(int chType, int groupId, int cmdId, String host,
                                            int port, String failReason) {
        if (chType == 1) {
            return;
        }
        String key = buildChannelKey(chType, groupId, cmdId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Host_Port", host + "_" + port);
        // The same map goes to both calls, and both put the same param_FailCode into it.
        reportFailureWithParams(key, failReason, params);
        reportFailureWithParams("Proxy_all", failReason, params);
    }

    public static void reportProtocolNoNetwork(int cmdId, int groupId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("CMD", String.format("%04x_%02x", cmdId, groupId));
        reportNoNetwork("Protocol_NoNetwork", params, "NoNetwork");
    }

    public static void reportSuccess(String eventName, long elapse, long reqSize) {
        Map<String, String> params = new HashMap<String, String>();
        if (elapse >= 0) {
            params.put("param_Elapse", "" + elapse);
        }
        reportUserAction(eventName, true, elapse, reqSize, params);
    }

    public static void reportFailure(String eventName, String errorCode) {
        reportFailureWithParams(eventName, errorCode, null);
    }

    public static void reportFailureWithParams(String eventName, String errorCode, Map<String, String> params) {
        Map<String, String> paramsAll;
        if (params == null) {
            paramsAll = new HashMap<String, String>();
        } else {
            // The caller's map is used directly, so after the call it holds param_FailCode.
            paramsAll = params; // 此处有副作用
        }
        if (errorCode != null) {
            paramsAll.put("param_FailCode", errorCode);
        }
        reportUserAction(eventName, false, -1, -1, paramsAll);
    }

    public static void reportNoNetwork(String eventName, Map<String, String> params, String errorCode) {
        // With a null map the fail code is dropped and the event is sent with no parameters.
        if (params != null) {
            params.put("param_FailCode", errorCode);
        }
        reportUserAction(eventName, true, -1, -1, params);
    }

    public static void reportUserAction(String eventName, boolean returnValue, long delay, long size, Map<String, String> params) {
        try {
            Log.d("BeaconHelper", String.format("onUserAction name:%s success:%b elapse:%d size:%d", eventName, returnValue, delay, size) + " params:"
                    + params);
            // The result is ignored, so the event goes to the SDK even before initialization
            // finishes; the first report is what starts initialization. Exceptions are only
            // logged.
            ensureInitialized();
            UserAction.a(eventName, returnValue, delay, size, params, debugMode);
        } catch (Exception e) {
            Log.e("BeaconHelper", e.toString());
        }
    }
}
