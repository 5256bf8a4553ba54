/*
 * Counts, per process and per patch version, the crashes that happen within five seconds of the
 * start time, and disables the patch once that count has reached two. Counters, the disabled patch
 * id and the applied patch marker are kept in a SharedPreferences file named after the process.
 * The counter key and the patch id are both built from the patch's version and reversion, so each
 * patch version reads its own count.
 */
package cn.dalderel.nuwa.ex;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dalderel.nuwa.ex.util.ProcessUtil;

import java.io.File;

public class CrashProcessor {

    private static final String KEY_FAILED_VERSION = "failed_version";
    private static final String KEY_VERSION = "version";
    private static final String KEY_REVERSION = "reversion";
    private static final String KEY_PATCH_APPLY = "patch_apply";
    private static final String KEY_DISABLED_PATCH = "disabled_patch";

    private long startTime;

    private SharedPreferences statPrefs;
    private Context context;
    private final PatchInfo patchInfo;
    private String countKey;

    /**
     * startTime anchors the five-second window used by detectCrash; a process named com.app:push
     * gets the prefs file com.app_push_stat, so each process keeps separate counters.
     */
    public CrashProcessor(Context context, PatchInfo patchInfo, long startTime) {
        this.startTime = startTime;
        this.context = context;
        this.patchInfo = patchInfo;

        countKey = getCountKey(patchInfo);

        String processName =ProcessUtil.getProcessName(context).replace(":", "_");
        statPrefs = context.getSharedPreferences(processName + "_stat", Context.MODE_PRIVATE);
    }

    public void detectCrash() {
        SharedPreferences.Editor editor = statPrefs.edit();
        PatchInfo patchInfo = this.patchInfo;

        // Empty patch info means there is nothing to count or disable.
        if (patchInfo.isEmpty()) {
            PatchLogger.info("CrashDetector", "patchinfo is null");
            return;
        }

        // Calls more than five seconds after startTime change nothing.
        if ((System.currentTimeMillis() - startTime) < 5 * 1000) {
            int crashTimes = statPrefs.getInt(countKey, 0);
            // With counts going 0, 1, 2 over early crashes, the next early call finds two and
            // writes the patch id to the disabled key, records the failed version and clears the
            // applied marker; nothing here resets the counter.
            if (crashTimes >= 2) {
                // 5s内crash次数已达上限，禁用补丁
                PatchLogger.info("CrashDetector", "detect crash too time, disable patch");
                File file = PatchManager.getPatchFile(context, patchInfo);
                String ret = statPrefs.edit().putString(KEY_DISABLED_PATCH, getPatchId()).commit() ? " success" : " failed";
                PatchLogger.info("CrashDetector", "disable " + file + ret);
                editor.putString(KEY_FAILED_VERSION, patchInfo.version + ":" + patchInfo.reversion);
                editor.putString(KEY_PATCH_APPLY, "");
                editor.putInt(KEY_VERSION, patchInfo.version);
                editor.putInt(KEY_REVERSION, patchInfo.reversion);
                editor.commit();
            } else {
                // 5s内异常+1
                editor.putInt(countKey, crashTimes + 1).commit();
                // 记录应用crash的时间戳
                editor.putLong("PATCH_LAST_CRASH_TIME", System.currentTimeMillis()).commit();
            }
        }

    }

    public boolean isCrashTooFrequent() {
        int crashTimes = statPrefs.getInt(getCountKey(patchInfo), 0);
        return crashTimes >= 2;
    }

    /**
     * Version 3 with reversion 1 gives 3_1_count.
     */
    public static String getCountKey(PatchInfo patchInfo) {
        return patchInfo.version + "_" + patchInfo.reversion + "_count";
    }

    public boolean markPatchApplied() {
        return statPrefs.edit().putString(KEY_PATCH_APPLY, patchInfo.version + ":" + patchInfo.reversion).commit();
    }

    /**
     * Compares against the version:reversion id that detectCrash stores, e.g. 3:1.
     */
    public boolean isPatchDisabled() {
        if (statPrefs.getString(KEY_DISABLED_PATCH, "").equals(getPatchId())) {
            return true;
        }
        return false;
    }

    public String getPatchId() {
        return patchInfo.version + ":" + patchInfo.reversion;
    }

}
