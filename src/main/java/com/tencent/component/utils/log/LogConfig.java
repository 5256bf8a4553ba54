/*
 * Holds one process-wide wrapper around the private log_config preferences. The wrapper is made on
 * the first getInstance call from ComponentContext's context, so that context must be ready by
 * then. Readers get the file trace mask from getFileTraceLevel.
 */
package com.tencent.component.utils.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.component.ComponentContext;
import com.tencent.component.debug.TraceLevel;

/**
 * The log settings, kept in shared preferences; listeners hear of their changes.
 */
public class LogConfig
{
    private static final String PREFS_NAME = "log_config";

    private static final String KEY_FILE_TRACE_LEVEL = "debug.file.tracelevel";

    private static LogConfig instance;

    private final SharedPreferences preferences;

    private LogConfig(Context context)
    {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LogConfig getInstance()
    {
        if (instance == null)
        {
            instance = new LogConfig(ComponentContext.getContext());
        }
        return instance;
    }

    public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        // SharedPreferences keeps listeners only weakly, so a caller must hold its own reference
        // to go on hearing changes.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public int getFileTraceLevel()
    {
        // With no stored value the mask is ALL, so every level reaches the file.
        return preferences.getInt(KEY_FILE_TRACE_LEVEL, TraceLevel.ALL);
    }
}
