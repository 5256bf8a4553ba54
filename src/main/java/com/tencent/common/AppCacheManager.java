/*
 * Stores small settings in a private SharedPreferences file named "AppCacheManager" and announces
 * each write through an RxJava stream. Callers build keys with the static helpers, then use the
 * lazily created singleton to set or read values. Each setter writes with apply() and then pushes
 * a (key, value) pair to subscribers of getChanges(). Storage errors are caught and printed: a
 * getter then returns its default, and a setter skips the change event.
 */
package com.tencent.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.tencent.common.base.BaseApp;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * app级别的缓存.
 *
 */
public class AppCacheManager {

    /**
     * Created on the first getInstance() call; the synchronized getter keeps two concurrent first
     * calls from building two instances.
     */
    private static AppCacheManager instance = null;

    /**
     * A PublishSubject delivers only the pairs written after a subscriber attaches, and it emits
     * on whichever thread called the setter.
     */
    private Subject<Pair<String, ?>> changeSubject = PublishSubject.create();

    public static synchronized AppCacheManager getInstance() {
        if (instance == null) {
            instance = new AppCacheManager();
        }
        return instance;
    }

    private AppCacheManager() {
    }

    public Observable<Pair<String, ?>> getChanges() {
        return changeSubject;
    }

    @NonNull
    private static String formatKey(String module, Integer applyScope, Integer roleId, Integer zoneId, @NonNull String key) {
        // String.format prints null parts as the text "null", so buildSimpleKey("chat", "draft")
        // gives "chat|null|null|null|draft".
        return String.format("%s|%s|%s|%s|%s", module, applyScope, roleId, zoneId, key);
    }

    @NonNull
    public static String buildKey(String module, int roleId, int zoneId, @NonNull String key) {
        // The scope part is fixed at 2, so buildKey("chat", 7, 3, "draft") yields
        // "chat|2|7|3|draft".
        return formatKey(module, 2, roleId, zoneId, key);
    }

    @NonNull
    public static String buildSimpleKey(String module, @NonNull String key) {
        return formatKey(module, null, null, null, key);
    }

    @NonNull
    public static String keyOf(@NonNull String simpleKey) {
        return simpleKey;
    }

    public void setBoolean(@NonNull String key, boolean value) {
        try {
            SharedPreferences preferences = BaseApp.getInstance().getSharedPreferences("AppCacheManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
            // apply() updates the in-memory preferences at once and finishes the disk write later,
            // so a subscriber that reads the key back sees the new value.
            changeSubject.onNext(Pair.create(key, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInt(@NonNull String key, int value) {
        try {
            SharedPreferences preferences = BaseApp.getInstance().getSharedPreferences("AppCacheManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
            changeSubject.onNext(Pair.create(key, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getInt(@NonNull String key, int def) {
        int result = def;
        try {
            SharedPreferences preferences = BaseApp.getInstance().getSharedPreferences("AppCacheManager", Context.MODE_PRIVATE);
            // If the key holds a value of another type, getInt throws ClassCastException and the
            // catch returns def. The same happens if BaseApp has not been created yet.
            result = preferences.getInt(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setString(@NonNull String key, String value) {
        try {
            SharedPreferences preferences = BaseApp.getInstance().getSharedPreferences("AppCacheManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // SharedPreferences treats a null string as removal of the key, but the change event
            // still carries the null value.
            editor.putString(key, value);
            editor.apply();
            changeSubject.onNext(Pair.create(key, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(@NonNull String key, String def) {
        String result = def;
        try {
            SharedPreferences preferences = BaseApp.getInstance().getSharedPreferences("AppCacheManager", Context.MODE_PRIVATE);
            result = preferences.getString(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
