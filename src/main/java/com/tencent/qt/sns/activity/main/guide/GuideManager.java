/*
 * Records, in a private preferences file, whether a guide key has been seen, through one shared
 * instance. isFirstEnter reports true until markFirstEnterDone stores false for the same key.
 * While a session id exists, it becomes part of the stored key, so flags are kept per session.
 */
package com.tencent.qt.sns.activity.main.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

public class GuideManager {

    /** The guide types. */
    public static enum Type {BATTLE_TEAM};

    /** The instance. */
    private static GuideManager instance = new GuideManager();

    /**
     * Gets the single instance of GuideManager.
     *
     * @return single instance of GuideManager
     */
    public static GuideManager getInstance() {
        return instance;
    }

    /**
     * Instantiates a new guide manager.
     */
    private GuideManager() {
    }

    public synchronized boolean isFirstEnter(Activity activity, String key)
    {
        // A null activity reports "not first", so callers show no guide.
        if(activity == null)
            return false;

        key = buildPrefKey(key);
        SharedPreferences prefer = activity.getSharedPreferences("decopic_prefer_file", Context.MODE_PRIVATE);
        // The default of true means a key that has never been written counts as a first entry.
        return prefer.getBoolean(key, true);
    }

    /**
     * Unlike isFirstEnter, this method has no null check, so the activity must be non-null.
     */
    public synchronized void markFirstEnterDone(Activity activity, String key)
    {
        SharedPreferences prefer = activity.getSharedPreferences("decopic_prefer_file", Context.MODE_PRIVATE);
        Editor editor = prefer.edit();
        editor.putBoolean(buildPrefKey(key), false);
        // commit writes synchronously before returning.
        editor.commit();
    }

    private static String buildPrefKey(String prefix)
    {
        if(prefix == null)
            prefix = "";

        String uuid = AuthorizeSession.getInstance().getSessionId();
        // For session "abc" and key "team", the result is "guide_first_enter_abc_team". With no
        // session id, it is "guide_first_enter_team".
        return uuid != null ? String.format("guide_first_enter_%s_%s", uuid, prefix) : String.format("guide_first_enter_%s", prefix);
    }
}
