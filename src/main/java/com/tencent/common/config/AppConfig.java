/*
 * Provides typed lookups over a static Properties table and rewrites URLs from a replacement
 * table. getValue returns stored values as they are when their class matches the default's class,
 * and otherwise converts their text to the default's boxed type, falling back to the default when
 * conversion fails. applyReplacements first tries a prefix match on the whole URL and then a host
 * match, and it replaces at most once. resolveUrl runs the same rewriting with the private cache
 * map as the table, and getCached reads single entries from that map.
 */
package com.tencent.common.config;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppConfig {

    /**
     * 自定义属性表，读取数据请使用下面的 getValue，不要在其它类中直接读取
     */
    @Deprecated
    public static final Properties properties = new Properties();

    private static Map<String, String> cache = new HashMap<>();

    /**
     * Returns defaultValue when the key is absent. With a null default, the raw stored object is
     * cast unchecked, so a type mismatch only surfaces as a ClassCastException where the caller
     * uses the result. When classes differ, the value's text is converted: stored "1" with default
     * false gives true, while stored "abc" with default 0 throws NumberFormatException, which is
     * caught, and 0 is returned. A null conversion result also keeps the default.
     */
    public static <Type> Type getValue(final String key, final Type defaultValue) {
        Type value = defaultValue;
        Object object = properties.get(key);
        if (object != null) {
            if (defaultValue == null) {
                value = (Type) object;
            } else if (object.getClass() == defaultValue.getClass()) {
                value = (Type) object;
            } else {
                Object convertedObject;
                try {
                    convertedObject = convertValue(object, defaultValue.getClass());
                } catch (NumberFormatException e) {
                    convertedObject = null;
                }
                if (convertedObject != null) {
                    value = (Type) convertedObject;
                }
            }
        }
        return value;
    }

    /**
     * Handles only the boxed primitive types. Booleans accept "true"/"false" in any case and
     * "1"/"0"; other text gives null. The numeric parse methods throw NumberFormatException on bad
     * text, and any other target class gives null.
     */
    private static Object convertValue(Object object, Class<?> targetClass) {
        String text = object.toString();
        if (targetClass == Boolean.class) {
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("1".equals(text)) {
                return true;
            }
            if ("0".equals(text)) {
                return false;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
            return null;
        }
        if (targetClass == Byte.class) {
            return Byte.parseByte(text);
        }
        if (targetClass == Short.class) {
            return Short.parseShort(text);
        }
        if (targetClass == Integer.class) {
            return Integer.parseInt(text);
        }
        if (targetClass == Long.class) {
            return Long.parseLong(text);
        }
        if (targetClass == Float.class) {
            return Float.parseFloat(text);
        }
        if (targetClass == Double.class) {
            return Double.parseDouble(text);
        }
        return null;
    }

    public static boolean isDebugMode() {
        // Thanks to getValue's conversion, a stored "1" or "TRUE" also counts as debug mode.
        return getValue("debug_mode", false);
    }

    /**
     * 对 URL 进行替换
     * 先按前缀匹配替换；没有匹配的前缀时，再按 HOST 匹配替换。只替换一次。
     * params:
     * - replacements: configuration table, format {@code map<"prefix_or_host_wants_to_replace", "prefix_or_host_after replacement"> }
     * - url: the url want to replace
     */
    public static String applyReplacements(Map<String, String> replacements, String url) {
        // A null table or null URL returns the URL unchanged.
        if (replacements != null && url != null) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                // A URL with no host, such as a relative path, gets an empty host, so the host
                // pass can then only match an empty key.
                host = "";
            }
            // 前缀替换
            for (Map.Entry<String, String> entry : replacements.entrySet()) {
                String searchKey = entry.getKey();
                if (url.startsWith(searchKey)) {
                    // Quoting makes regex characters in the key and value literal. Because
                    // startsWith held, the first match is at index 0.
                    url = url.replaceFirst(Pattern.quote(searchKey), Matcher.quoteReplacement(entry.getValue()));
                    return url;
                }
            }
            // HOST 替换
            for (Map.Entry<String, String> entry : replacements.entrySet()) {
                String searchKey = entry.getKey();
                if (host.equals(searchKey)) {
                    url = url.replaceFirst(Pattern.quote(searchKey), Matcher.quoteReplacement(entry.getValue()));
                    break;
                }
            }
        }
        return url;
    }

    public static String resolveUrl(String url) {
        return applyReplacements(cache, url);
    }

    public static String getCached(String key) {
        return cache.get(key);
    }
}
