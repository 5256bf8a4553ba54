/*
 * Wraps one SharedPreferences file, "MANGOD_GLOBAL_SPF", behind a lazily created singleton, with
 * typed get and put helpers that each write through commit(), plus a separate in-memory map of
 * boolean flags that is never written to disk. Every persisted accessor obtains its preferences
 * object from getMGSharedPreferences on each call, so no setup call is needed. ContextHolder must
 * already return an application context, since that method uses it directly.
 */
package com.tencent.wegame.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.wegame.common.context.ContextHolder;
import com.tencent.wegame.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    public static final String KEY_LOGIN_ACCOUNT_TYPE = "key_login_account_type";

    public static final String KEY_LOGIN_ACCOUNT = "key_login_account";

    public static final String KEY_LOGIN_USER_ID = "key_login_user_id";

    public static final String KEY_LOGIN_TID = "key_login_tid";

    public static final String KEY_LOGIN_SERVER_TOKEN = "key_login_server_token";

    public static final String KEY_OPENID = "key_openId";

    public static final String KEY_TOKEN_EXPRIE_TIME = "key_token_exprie_time";

    public static final String KEY_GTKEY = "key_gtkey";

    private static volatile ConfigManager sInstance = null;

    private static volatile ConfigManager sTempInstance = null;

    private SharedPreferences mSharedPreferences;

    private Map<String, Object> mTempValueMap = new HashMap<String, Object>();

    private ConfigManager()
    {
    }

    //以下是公共方法
    public static ConfigManager getInstance()
    {
        // 加锁,确保是单例
        synchronized (ConfigManager.class)
        {
            // The lock is taken on every call, not only the first, so only one instance is built
            // even when threads race on first access.
            if (sInstance == null)
            {
                sInstance = new ConfigManager();
            }
        }
        return sInstance;
    }

    /**
     * Outside the process whose name equals the package name, a fresh MODE_MULTI_PROCESS handle is
     * fetched on every call and never cached, so the framework can reload the file after another
     * process writes it. The main process reuses one cached MODE_PRIVATE handle on the same file.
     */
    private SharedPreferences getMGSharedPreferences()
    {
        Context context = ContextHolder.getApplicationContext();
        try
        {
            String pkgName = context.getPackageName();
            String procName = ProcessUtils.GetCurrentProcessName(context);
            if (!TextUtils.equals(pkgName, procName))
            {
                return context.getSharedPreferences("MANGOD_GLOBAL_SPF", Context.MODE_MULTI_PROCESS);
            }
        } catch (Exception e)
        {
            // If the process-name lookup throws, the exception is only printed and the method
            // falls through to the cached private handle, as in the main process.
            e.printStackTrace();
        }

        if (mSharedPreferences == null)
        {
            mSharedPreferences = context.getSharedPreferences("MANGOD_GLOBAL_SPF",
                    Context.MODE_PRIVATE);
        }

        return mSharedPreferences;
    }

    // ----------------------------------------内部数据存储支持方法----------------------------------------
    public Map<String, ?> getAll()
    {
        return getMGSharedPreferences().getAll();
    }

    public String getStringConfig(String key)
    {
        // A missing key yields an empty string rather than null, so callers cannot tell an absent
        // key from a stored empty one.
        return getMGSharedPreferences().getString(key, "");
    }

    public void putStringConfig(String key, String value)
    {
        // commit() writes synchronously on the calling thread; its success flag is dropped here,
        // while putIntConfig returns it.
        getMGSharedPreferences().edit().putString(key, value).commit();
    }

    public int getIntConfig(String key)
    {
        return getIntConfig(key, 0);
    }

    public int getIntConfig(String key, int defaultValue)
    {
        int result = defaultValue;
        try
        {
            result = getMGSharedPreferences().getInt(key, defaultValue);
        } catch (ClassCastException e)
        {
            // A stored value of another type is removed, and defaultValue is returned.
            getMGSharedPreferences().edit().remove(key).commit();
        }

        return result;
    }

    public boolean putIntConfig(String key, int value)
    {
        return getMGSharedPreferences().edit().putInt(key, value).commit();
    }

    public void putLongConfig(String key, long value)
    {
        getMGSharedPreferences().edit().putLong(key, value).commit();
    }

    public long getLongConfig(String key)
    {
        // Unlike getIntConfig, the long and boolean getters do not catch ClassCastException, so a
        // key stored under another type makes them throw rather than being removed.
        return getMGSharedPreferences().getLong(key, 0);
    }

    public long getLongConfig(String key, long defaultValue)
    {
        return getMGSharedPreferences().getLong(key, defaultValue);
    }

    public void putBooleanConfig(String key, boolean value)
    {
        getMGSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanConfig(String key)
    {
        return getMGSharedPreferences().getBoolean(key, false);
    }

    public boolean getBooleanConfig(String key, boolean defaultValue)
    {
        return getMGSharedPreferences().getBoolean(key, defaultValue);
    }

    public void putTempBooleanConfig(String key, boolean value)
    {
        // Temp values live only in this instance's map, so they are lost when the process ends,
        // are not shared with other processes, and are not touched by resetConfig.
        mTempValueMap.put(key, value);
    }

    public boolean getTempBooleanConfig(String key)
    {
        boolean result = false;
        // An absent key gives false. A present key always holds a Boolean, because
        // putTempBooleanConfig is the only writer and takes a primitive, so the unboxing cast
        // succeeds.
        if(mTempValueMap.containsKey(key))
        {
            result = (Boolean)mTempValueMap.get(key);
        }
        else
        {
            result = false;
        }

        return result;
    }

    public void removeConfig(String key)
    {
        getMGSharedPreferences().edit().remove(key).commit();
    }

    public void resetConfig()
    {
        // clear() removes every key in the shared file, including the login keys declared above,
        // but leaves mTempValueMap as it is.
        getMGSharedPreferences().edit().clear().commit();
    }

    public boolean containsKey(String key)
    {
        return getMGSharedPreferences().contains(key);
    }
}
