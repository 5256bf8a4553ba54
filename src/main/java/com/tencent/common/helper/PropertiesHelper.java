/*
 * Reads a boolean option from Properties and falls back to the given default when the key is
 * missing or its value is empty.
 */
package com.tencent.common.helper;

import android.text.TextUtils;
import android.util.Log;

import java.util.Properties;

public class PropertiesHelper
{

    public static boolean getBooleanProperty(Properties properties, String key, boolean defaultValue)
    {
        String option = properties.getProperty(key);
        try
        {
            if (!TextUtils.isEmpty(option))
            {
                // parseBoolean gives true only for "true" in any letter case; any other non-empty
                // value such as "yes" gives false, not the default.
                defaultValue = Boolean.parseBoolean(option);
            }
        } catch (Exception e)
        {
            Log.e("PropertiesHelper", e.toString());
        }
        return defaultValue;
    }
}
