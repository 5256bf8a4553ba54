/*
 * Manages updatable native libraries for a media player: it reads stored switches for update
 * checking and for loading updated libraries, starts a SystemLoadFactory with a cache directory
 * and a server endpoint, then loads libraries through it and asks for update checks when on Wi-Fi.
 * init must succeed before loadLibrary takes the update path; until then loadLibrary falls back to
 * the system copy of the file. All methods share static state: the chosen Context, the switch and
 * network flags, and moduleMap, which ties each module name to the .so files it ships.
 * applyServerConfig only writes switches to SharedPreferences, and a later init attempt reads them
 * back.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.appinfo.AppInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLibHelper {
    private static final int sdkLevelMode;
    private static UpdateLibHelper updateLibHelper = null;
    /**
     * Default endpoint handed to SystemLoadFactory.init; these fields are public and non-final, so
     * changes made before init take effect, and the host is passed twice.
     */
    public static String defaultHost = "commdata.example";
    public static int defaultPort = 80;
    public static String defaultPath = "/commdatav2?cmd=51";
    /**
     * Both switches start true and are overwritten from SharedPreferences by loadUpdateLibConfig
     * on each init attempt that has a context.
     */
    private static boolean soUpdateEnabled = true;
    private static boolean soLoadEnabled = true;
    /**
     * Set by applyServerConfig only when the key is present; init forwards whatever value it holds
     * at that moment to ReportInfoFactory.
     */
    private static int randomMtaReport = 0;
    /**
     * Only ever set to true, in init, when the network type reported is 1.
     */
    private static boolean isWifi = false;
    /**
     * Holds the first non-null context chosen by init; outerContext is consulted only as a
     * fallback when no argument was given.
     */
    private static Context context = null;
    private static Context outerContext = null;
    /**
     * Result of the most recent SystemLoadFactory.init; it gates loadLibrary's update path and
     * both update-check helpers.
     */
    private static boolean loadSuccess = false;
    /**
     * Set only after a successful factory init, so a failed or context-less init is retried in
     * full on the next call.
     */
    private static boolean hasInitialized = false;
    private static HashMap<String, List<String>> moduleMap = new HashMap();

    static {
        // Evaluates to 4 on SDK levels above 10 (for example 11 or later) and to 0 otherwise; it
        // is fixed once when the class loads.
        sdkLevelMode = Build.VERSION.SDK_INT > 10 ? 4 : 0;
    }

    /**
     * Calls init(null), which does nothing but log unless a context was already stored by an
     * earlier init call.
     */
    private UpdateLibHelper() {
        init(null);
    }

    /**
     * Lazily creates the single instance under the class lock, the same lock that init and
     * checkPlayerModules use.
     */
    public static synchronized UpdateLibHelper getInstance() {
        if (updateLibHelper == null) {
            updateLibHelper = new UpdateLibHelper();
        }
        return updateLibHelper;
    }

    /**
     * Expects the real settings as a JSON string nested under "moduleupdate_config"; without that
     * key nothing is saved. Any parse or other failure is logged and swallowed, leaving the stored
     * switches as they were.
     */
    public static void applyServerConfig(String json, Context ictx) {
        try {
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "json:" + json);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("moduleupdate_config")) {
                json = jsonObject.optString("moduleupdate_config");
                JSONObject updateConfig = new JSONObject(json);
                ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "json:" + json);
                // A key set to 1 means true, any other integer means false, and an absent key
                // means true; for example {"autoUpdateLib":2} gives updateLib false and loadLib
                // true.
                boolean updateLib = updateConfig.has("autoUpdateLib") ? 1 == updateConfig.optInt("autoUpdateLib") : true;
                boolean loadLib = updateConfig.has("autoLoadUpdateLib") ? 1 == updateConfig.optInt("autoLoadUpdateLib") : true;
                if (updateConfig.has("randomMTAReport")) {
                    randomMtaReport = updateConfig.optInt("randomMTAReport");
                }
                // Only persists the switches; the in-memory soUpdateEnabled and soLoadEnabled
                // change when loadUpdateLibConfig next runs.
                saveUpdateLibConfig(ictx, updateLib, loadLib);
            }
        } catch (JSONException e) {
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "设置下发配置错误：" + e.toString());
            e.printStackTrace();
        } catch (Throwable error) {
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "设置下发配置错误：" + error.toString());
            error.printStackTrace();
        }
    }

    /**
     * Wrapper that logs the file name before delegating; mode 0 is passed by every caller.
     */
    private static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        Log.i("UpdateLibHelper", "getSharedPreferences, name = " + name);
        return context.getSharedPreferences(name, mode);
    }

    /**
     * Reads both switches from a preferences file whose name may carry a GUID prefix, defaulting
     * each to true when missing; a null context leaves the current flags untouched.
     */
    private static void loadUpdateLibConfig(Context context) {
        if (context != null) {
            String tencentVideoGUID = GlobalInfo.getGuid(context);
            String configName;
            // With no GUID the unprefixed name is used, so settings saved under one GUID are not
            // seen under another.
            if (TextUtils.isEmpty(tencentVideoGUID)) {
                configName = "TencentVideo_Android_UpdateLibConfig";
            } else {
                configName = tencentVideoGUID + "_TencentVideo_Android_UpdateLibConfig";
            }
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[getUpdateLibConfig] configName = " + configName);
            soUpdateEnabled = getSharedPreferences(context, configName, 0).getBoolean("TencentVideo_Android_UpdateLibConfig_checkUpdate", true);
            soLoadEnabled = getSharedPreferences(context, configName, 0).getBoolean("TencentVideo_Android_UpdateLibConfig_soLoad", true);
        }
    }

    /**
     * Must build exactly the same file name as loadUpdateLibConfig so saved values are read back;
     * each switch is written with its own synchronous commit.
     */
    private static void saveUpdateLibConfig(Context context, boolean isAutoCheck, boolean isAutoInstall) {
        if (context != null) {
            String tencentVideoGUID = GlobalInfo.getGuid(context);
            String configName;
            if (TextUtils.isEmpty(tencentVideoGUID)) {
                configName = "TencentVideo_Android_UpdateLibConfig";
            } else {
                configName = tencentVideoGUID + "_TencentVideo_Android_UpdateLibConfig";
            }
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[setUpdateLibConfig] configName = " + configName);
            getSharedPreferences(context, configName, 0).edit().putBoolean("TencentVideo_Android_UpdateLibConfig_checkUpdate", isAutoCheck).commit();
            getSharedPreferences(context, configName, 0).edit().putBoolean("TencentVideo_Android_UpdateLibConfig_soLoad", isAutoInstall).commit();
        }
    }

    /**
     * Order matters: stored switches are loaded first, reporting is set up, the module map is
     * filled, network state is sampled, and only then is the factory configured and started.
     */
    public static synchronized void init(Context ictx) {
        if (!hasInitialized) {
            // The first context accepted sticks; later calls cannot replace it.
            if (context == null && ictx != null) {
                context = ictx;
            }
            if (context == null && outerContext != null) {
                context = outerContext;
            }
            if (context == null) {
                ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[initUpdateLib] context is null");
            } else {
                loadUpdateLibConfig(context);
                long initModuleMapTime = System.currentTimeMillis();
                // Reporting setup errors are ignored so they cannot stop library loading.
                try {
                    ReportInfoFactory.getInstance().init(context);
                    ReportInfoFactory.getInstance().setRandomReport(randomMtaReport);
                } catch (Throwable ignored) {
                }
                // Must run before checkPlayerModules and any getModuleFiles lookup; on a retry it
                // simply puts the same keys again.
                initModuleMap();
                File cacheDir = getCacheDirectory(context);
                ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "升级模块 initModuleMap():耗时  :" + (System.currentTimeMillis() - initModuleMapTime));
                long initTime = System.currentTimeMillis();
                // network type 1 means wifi
                if (1 == DeviceUtils.getNetworkType(context)) {
                    isWifi = true;
                }
                ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "soUpdate = " + soUpdateEnabled + "; isWifi = " + isWifi + "; soLoad = " + soLoadEnabled + "; app_id = " + AppInfo.getAppId());
                // Passed before factory init so the factory starts with the stored switches.
                SystemLoadFactory.getInstance().setUpdateConfig(soUpdateEnabled, soLoadEnabled);
                // A null cache directory is passed on as a null path rather than aborting.
                if (SystemLoadFactory.getInstance().init(cacheDir == null ? null : cacheDir.getAbsolutePath(), defaultHost, defaultPort, defaultHost, defaultPath, context)) {
                    loadSuccess = true;
                    ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "升级模块 InitTSystemLoad():耗时  :" + (System.currentTimeMillis() - initTime));
                    // Runs before hasInitialized is set, while loadSuccess is already true so the
                    // update helpers proceed.
                    checkPlayerModules();
                    hasInitialized = true;
                } else {
                    loadSuccess = false;
                }
            }
        }
    }

    /**
     * Chooses one player core module from the CPU arch code and always adds p2p, each with a
     * baseline version; it does nothing unless update, load and Wi-Fi flags are all true.
     */
    private static synchronized void checkPlayerModules() {
        if (soUpdateEnabled && isWifi && soLoadEnabled) {
            long t = System.currentTimeMillis();
            if (DeviceUtils.getCpuArch() == 1) {
                moduleUpdateIfInExistence("player_core_x86", "V_X860.0.0.0");
            } else if (DeviceUtils.getCpuArch() == 2) {
                moduleUpdateIfInExistence("player_core_mips", "V_MIPS0.0.0.0");
            } else if (DeviceUtils.getCpuArch() < 6) {
                moduleUpdateIfInExistence("player_core_c", "V0.0.0.0");
            } else if (DeviceUtils.getCpuArch() == 7) {
                if (MediaPlayerConfig.PlayerConfig.is_use_neonso_for_arch64) {
                    moduleUpdateIfInExistence("player_core_neon", "V0.0.0.0");
                } else {
                    moduleUpdateIfInExistence("player_core_64", "V0.0.0.0");
                }
            } else {
                moduleUpdateIfInExistence("player_core_neon", "V0.0.0.0");
            }
            moduleUpdateIfInExistence("p2p", "V0.0.0.0");
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "升级模块 moduleUpdateIfInExistence():耗时  :" + (System.currentTimeMillis() - t));
        }
    }

    /**
     * Returns whether the file was loaded; empty arguments return false without logging.
     */
    public static boolean loadLibrary(String moduleName, String fileName) {
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean loadLibraryFlag = false;
        ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[LoadLibrary] module = " + moduleName + " fileName = " + fileName);
        // The update path loads through the factory, then, on Wi-Fi with updates enabled, asks for
        // an update check based on what actually loaded.
        if (loadSuccess && soLoadEnabled) {
            loadLibraryFlag = SystemLoadFactory.getInstance().loadLibrary(moduleName, fileName);
            if (soUpdateEnabled && isWifi) {
                updateIfModuleDelegate(moduleName, fileName, loadLibraryFlag);
            } else {
                ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", fileName + "不需要做检测升级 。检测升级开关：" + soUpdateEnabled + ", wifi:" + isWifi);
            }
            return loadLibraryFlag;
        }
        ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[LoadLibrary] 模块升级未初始化,或者不load升级的模块 moduleName =" + moduleName + ", fileName =" + fileName + ", soload:" + soLoadEnabled);
        // Fallback when init has not succeeded or loading updated libraries is off; a missing
        // local copy is reported as event 294 before returning false.
        boolean hasLocalSo = SystemLoadFactory.getInstance().loadSystemLibrary(fileName);
        if (hasLocalSo) {
            return true;
        }
        ReportInfoFactory.getInstance().reportEvent(294, 2, 3, 0, "", "", moduleName, 0);
        return false;
    }

    /**
     * Returns null when the context is null or getCacheDir throws.
     */
    public static File getCacheDirectory(Context ctx) {
        File file = null;
        try {
            file = ctx.getCacheDir();
        } catch (Throwable ignored) {
        }
        return file;
    }

    /**
     * Public entry that requests a check directly, without the Wi-Fi, switch or loadSuccess checks
     * the private helpers apply; unknown modules are ignored.
     */
    public static void checkModuleUpdate(String moduleName, String version) {
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(version)) {
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[checkModuleUpdate] param error, moduleName: " + moduleName + "version: " + version);
            return;
        }
        List<String> fileListTemp = getModuleFiles(moduleName);
        if (fileListTemp != null && !fileListTemp.isEmpty()) {
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[checkModuleUpdate] moduleName = " + moduleName);
            SystemLoadFactory.getInstance().checkUpdate(moduleName, version, (String[]) fileListTemp.toArray(new String[0]));
        }
    }

    /**
     * Works out the version actually running for a known module and file pair; if loading failed
     * or the native call gives an empty version, a baseline version is used so the server sees it
     * as outdated.
     */
    private static void updateIfModuleDelegate(String module, String fileName, boolean loadLibraryFlag) {
        if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(fileName)) {
            String version = "";
            try {
                if ("p2p".equals(module)) {
                    if (FactoryManager.getPlayManager() != null) {
                        version = FactoryManager.getPlayManager().getCurrentVersion();
                    }
                    // For p2p the version comes from the play manager when one exists, otherwise
                    // it stays empty and falls to the baseline.
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V0.0.0.0";
                    }
                } else if ("omx_hw_dec_9".equals(module) && "libHWDec9.so".equals(fileName)) {
                    version = PlayerNative.getPlayerHWDecVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V0.0.0.0";
                    }
                } else if ("omx_hw_dec_14".equals(module) && "libHWDec14.so".equals(fileName)) {
                    version = PlayerNative.getPlayerHWDecVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V0.0.0.0";
                    }
                } else if ("omx_hw_dec_16".equals(module) && "libHWDec16.so".equals(fileName)) {
                    version = PlayerNative.getPlayerHWDecVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V0.0.0.0";
                    }
                } else if ("omx_hw_dec_17".equals(module) && "libHWDec17.so".equals(fileName)) {
                    version = PlayerNative.getPlayerHWDecVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V0.0.0.0";
                    }
                } else if ("player_core_c".equals(module) && "libPlayerCore.so".equals(fileName)) {
                    version = PlayerNative.getPlayerVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V0.0.0.0";
                    }
                } else if ("player_core_neon".equals(module) && "libPlayerCore_neon.so".equals(fileName)) {
                    version = PlayerNative.getPlayerVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V0.0.0.0";
                    }
                } else if ("player_core_64".equals(module) && "libPlayerCore_64.so".equals(fileName)) {
                    version = PlayerNative.getPlayerVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V0.0.0.0";
                    }
                } else if ("player_core_x86".equals(module) && "libPlayerCore_x86.so".equals(fileName)) {
                    version = PlayerNative.getPlayerVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V_X860.0.0.0";
                    }
                } else if ("player_core_mips".equals(module) && "libPlayerCore_mips.so".equals(fileName)) {
                    version = PlayerNative.getPlayerVersion();
                    if (TextUtils.isEmpty(version) || !loadLibraryFlag) {
                        version = "V_MIPS0.0.0.0";
                    }
                }
            } catch (Throwable e) {
                ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[updateIfModuleDelegate] moduleName =" + module + ", 错误：" + e.toString());
                return;
            }
            // Pairs with no branch, such as the wasabi module, keep the empty version and skip
            // both the report and the check.
            if (!TextUtils.isEmpty(version)) {
                ReportInfoFactory.getInstance().reportEvent(20480, 2, 3, 0, version, "", module, 0);
                moduleUpdateIfExistence(module, version);
            }
        }
    }

    /**
     * Requests a check only when the factory finds no local path for the module's files, that is,
     * when nothing is installed yet.
     */
    private static void moduleUpdateIfInExistence(String moduleName, String version) {
        if (!loadSuccess || !soUpdateEnabled) {
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[initUpdateLib] loadSuccess is false");
        } else if (context != null && !TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(version) && 1 == DeviceUtils.getNetworkType(context)) {
            List<String> fileListTemp = getModuleFiles(moduleName);
            if (fileListTemp == null || fileListTemp.isEmpty()) {
                return;
            }
            if (TextUtils.isEmpty(SystemLoadFactory.getInstance().getModuleFilePath(context, moduleName, fileListTemp)) && fileListTemp != null) {
                ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[moduleUpdateIfInExistence] 检测升级 module = " + moduleName + "version = " + version);
                SystemLoadFactory.getInstance().checkUpdate(moduleName, version, (String[]) fileListTemp.toArray(new String[0]));
            }
        }
    }

    /**
     * Unlike the helper above, requests a check whether or not the files exist locally, and an
     * empty file list is still passed on.
     */
    private static void moduleUpdateIfExistence(String moduleName, String version) {
        if (!loadSuccess || !soUpdateEnabled) {
            ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[initUpdateLib] loadSuccess is false");
        } else if (context != null && !TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(version) && 1 == DeviceUtils.getNetworkType(context)) {
            List<String> fileListTemp = getModuleFiles(moduleName);
            if (fileListTemp != null) {
                ModuleUpdateLog.log("UpdateLibHelper.java", 0, 4, "ModuleUpdate", "[moduleUpdateIfExistence] 检测升级 module = " + moduleName + " version = " + version);
                SystemLoadFactory.getInstance().checkUpdate(moduleName, version, (String[]) fileListTemp.toArray(new String[0]));
            }
        }
    }

    /**
     * The order of file names in each list is the order passed to checkUpdate; the p2p-named
     * hardware decoder lists each hold one library.
     */
    private static void initModuleMap() {
        List<String> p2p = new ArrayList();
        p2p.add("libp2pproxy.so");
        List<String> p2p9 = new ArrayList();
        p2p9.add("libHWDec9.so");
        List<String> p2p14 = new ArrayList();
        p2p14.add("libHWDec14.so");
        List<String> p2p16 = new ArrayList();
        p2p16.add("libHWDec16.so");
        List<String> p2p17 = new ArrayList();
        p2p17.add("libHWDec17.so");
        List<String> neon = new ArrayList();
        neon.add("libPlayerCore_neon.so");
        neon.add("libTxCodec_neon.so");
        List<String> so64 = new ArrayList();
        so64.add("libPlayerCore_64.so");
        so64.add("libTxCodec_64.so");
        List<String> c = new ArrayList();
        c.add("libTxCodec.so");
        c.add("libPlayerCore.so");
        List<String> wasabi = new ArrayList();
        wasabi.add("libWasabiJni.so");
        List<String> x86 = new ArrayList();
        x86.add("libPlayerCore_x86.so");
        x86.add("libTxCodec_x86.so");
        List<String> mips = new ArrayList();
        mips.add("libPlayerCore_mips.so");
        mips.add("libTxCodec_mips.so");
        moduleMap.put("p2p", p2p);
        moduleMap.put("omx_hw_dec_9", p2p9);
        moduleMap.put("omx_hw_dec_14", p2p14);
        moduleMap.put("omx_hw_dec_16", p2p16);
        moduleMap.put("omx_hw_dec_17", p2p17);
        moduleMap.put("player_core_neon", neon);
        moduleMap.put("player_core_64", so64);
        moduleMap.put("player_core_c", c);
        moduleMap.put("wasabi", wasabi);
        moduleMap.put("player_core_x86", x86);
        moduleMap.put("player_core_mips", mips);
    }

    /**
     * Returns null for an empty name or a name not in the map, and callers treat null as nothing
     * to check.
     */
    private static List<String> getModuleFiles(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        return moduleMap.get(moduleName);
    }
}
