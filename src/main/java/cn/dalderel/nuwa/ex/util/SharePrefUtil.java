/*
 * Persists one PatchInfo record in the SharedPreferences file "patchInfo" through a single shared
 * instance. getInstance has to be called first, and only the Context from its first call is used
 * to open the file. loadPatchInfo and savePatchInfo use the same set of keys and are both
 * synchronized on that instance. Saving ends in commitEditor, which calls apply() when reflection
 * finds it and commit() otherwise.
 */
package cn.dalderel.nuwa.ex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.dalderel.nuwa.ex.PatchInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharePreferencesUtil to store information about patch
 */
public class SharePrefUtil {

    /**
     * Created lazily by getInstance and never replaced once set.
     */
    private static SharePrefUtil mInstance;
    private SharedPreferences mPreferences;

    private SharePrefUtil(Context context) {
        initPreferences(context);
    }

    /**
     * Static synchronized, so concurrent first calls still build only one instance; a Context
     * passed on any later call is ignored.
     */
    public synchronized static SharePrefUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharePrefUtil(context);
        }
        return mInstance;
    }

    public synchronized PatchInfo loadPatchInfo() {
        PatchInfo info = new PatchInfo();
        // Absent keys fall back to defaults: 0 for the ints, false for enable, and empty strings
        // for the other strings, with md5 as the one string that defaults to null.
        info.version = mPreferences.getInt("version", 0);
        info.reversion = mPreferences.getInt("reversion", 0);
        info.uinRange = mPreferences.getString("uin", "");
        info.md5 = mPreferences.getString("md5", null);
        info.localPath = mPreferences.getString("path", "");
        info.patchUrl = mPreferences.getString("url", "");
        info.desc = mPreferences.getString("desc", "");
        info.appInnerPath = mPreferences.getString("app_inner_path", "");
        info.installedDexBase64Sha1 = mPreferences.getString("installed_dex_sha1", "");
        info.isEnable = mPreferences.getBoolean("enable", false);
        return info;
    }

    /**
     * 保存patch信息及已安装dex的sha1
     */
    public synchronized boolean savePatchInfo(PatchInfo info, String installedDexBase64Sha1) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("version", info.version);
        editor.putInt("reversion", info.reversion);
        editor.putString("uin", info.uinRange);
        editor.putString("path", info.localPath);
        editor.putString("md5", info.md5);
        editor.putString("url", info.patchUrl);
        editor.putString("desc", info.desc);
        editor.putString("app_inner_path", info.appInnerPath);
        editor.putBoolean("enable", info.isEnable);
        // The sha1 comes from the separate argument rather than from info; loadPatchInfo reads it
        // back into info.installedDexBase64Sha1.
        editor.putString("installed_dex_sha1", installedDexBase64Sha1);
        return commitEditor(editor);
    }


    private void initPreferences(Context context) {
        if (mPreferences == null) {
            // The mode depends on Build.VERSION.SDK_INT: MODE_PRIVATE below 11, MODE_MULTI_PROCESS
            // from 11 on.
            mPreferences = context.getSharedPreferences("patchInfo", (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
        }
    }

    /**
     * Looked up once when the class loads; it stays null when Editor has no public apply(), and
     * then every save goes to commit().
     */
    private static Method applyMethod = null;

    static {
        try {
            applyMethod = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
        }
    }

    // Prefers the asynchronous apply() where available, falling back to commit()
    private static boolean commitEditor(SharedPreferences.Editor editor) {

        if (applyMethod != null) {
            try {
                // apply() gives no result, so true is returned as soon as it is invoked; if the
                // reflective call throws, control falls through to commit() below.
                applyMethod.invoke(editor);
                return true;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }

        // commit() writes synchronously and its boolean result is passed to the caller.
        return editor.commit();
    }
}
