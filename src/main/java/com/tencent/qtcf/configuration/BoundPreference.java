/*
 * Wraps one SharedPreferences file whose name can change at runtime, so callers keep a single
 * object while the file behind it follows the account. Reads go straight to the current file.
 * Writes go through a cached editor that is applied on each set call. A listener registered on the
 * current file forwards key changes to each OnPreferenceChangeListener. migrateConfig copies every
 * entry into a new file before rebinding, while switchConfig rebinds without copying and reports
 * onConfigSwitched. ConfigEditor buffers edits in a map and replays them through writeEntries onto
 * whichever file is current when it commits or applies.
 */
package com.tencent.qtcf.configuration;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.tencent.qtcf.common2.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * account bound preference.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BoundPreference
{

    private static final ALog.ALogger LOG = new ALog.ALogger("CFPreference", BoundPreference.class.getSimpleName());

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private List<ConfigEditor> configEditors = new ArrayList<>();
    private List<OnPreferenceChangeListener> changeListeners = new ArrayList<>();
    private String configName;
    /**
     * Held in a field because the same instance must be passed to register and unregister, and
     * because the platform holds these listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            notifyConfigChanged(key);
        }
    };

    BoundPreference(Context ctx, String name)
    {
        this.context = ctx;
        this.configName = name;
        this.prefs = this.context.getSharedPreferences(this.configName, Context.MODE_PRIVATE);
        registerListener();
    }

    /**
     * One editor is created lazily and reused by every set call; migrateConfig and switchConfig
     * replace it so later writes reach the new file.
     */
    private SharedPreferences.Editor getEditor()
    {
        if (editor == null)
        {
            editor = this.prefs.edit();
        }

        return editor;
    }

    /**
     * Does nothing for a null name or the current name. Otherwise every entry of the current file
     * is copied into newConfigName and applied, then the listener, prefs, editor and name all move
     * to the new file. The old file keeps its entries, and no onConfigSwitched is sent.
     */
    void migrateConfig(String newConfigName)
    {
        if (newConfigName == null || configName.equals(newConfigName))
        {
            LOG.info("do not need migrate, newConfigName=" + newConfigName);
            return;
        }

        LOG.info("start migrate config: " + configName + "-->" + newConfigName);
        Map<String, ?> allPreferences = this.prefs.getAll();
        SharedPreferences newPrefs = this.context.getSharedPreferences(newConfigName, Context.MODE_PRIVATE);
        Editor newEditor = newPrefs.edit();
        if (newEditor != null)
        {
            writeEntries(allPreferences, newEditor);
            newEditor.apply();
        }

        // Unregister before prefs is replaced, since unregistering afterwards would target the new
        // file and leave the old one still forwarding changes.
        unregisterListener();
        this.prefs = newPrefs;
        registerListener();
        this.editor = newEditor;
        this.configName = newConfigName;
    }

    /**
     * Unlike migrateConfig, nothing is copied: the object simply reads whatever file already
     * exists for newName, which may be empty.
     */
    void switchConfig(String newName)
    {
        LOG.info("start switch config: " + configName + "-->" + newName);
        this.configName = newName;
        // These run while prefs still points at the old file, so edits buffered in a ConfigEditor
        // land in the old config, not the one being switched to.
        for (ConfigEditor configEditor : configEditors)
        {
            configEditor.apply();
        }

        SharedPreferences newPrefs = this.context.getSharedPreferences(newName, Context.MODE_PRIVATE);
        Editor newEditor = newPrefs.edit();

        unregisterListener();
        this.prefs = newPrefs;
        registerListener();
        this.editor = newEditor;
        // Listeners hear about the switch only after prefs and editor point at the new file, so a
        // listener reading values in onConfigSwitched sees the new config.
        notifyConfigSwitched();
    }

    /**
     * A null map writes nothing; otherwise each entry goes through writeEntry on the same editor,
     * which the caller must still commit or apply.
     */
    private void writeEntries(Map<String, ?> entries, Editor editor)
    {
        if (entries == null)
        {
            return;
        }

        for (Map.Entry<String, ?> entry : entries.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            writeEntry(key, value, editor);
        }
    }

    /**
     * Dispatches on the runtime type of value. A null is logged and skipped, an Editor value is
     * the removal marker set by ConfigEditor.remove, and any other type, for example a Double,
     * throws RuntimeException, leaving earlier puts on the editor unapplied.
     */
    private void writeEntry(String key, Object value, Editor editor)
    {
        if (value == null)
        {
            LOG.info("ignore null value for key: " + key);
        }
        else if (value instanceof String)
        {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Integer)
        {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Long)
        {
            editor.putLong(key, (Long) value);
        }
        else if (value instanceof Float)
        {
            editor.putFloat(key, (Float) value);
        }
        else if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Set<?>)
        {
            Set<String> stringSet = (Set<String>) value;
            editor.putStringSet(key, stringSet);
        }
        else if (value instanceof Editor)
        {
            // this entry should be clear, i.e., remove in another config.
            editor.remove(key);
        }
        else
        {
            throw new RuntimeException("writeConfig: unsupport this type " + value);
        }
    }

    String getConfigName()
    {
        return this.configName;
    }

    /**
     * Each setter puts one value and applies at once, so consecutive calls each schedule a
     * separate asynchronous write.
     */
    public void setString(String key, String value)
    {
        Editor editor = this.getEditor();
        if (editor != null)
        {
            editor.putString(key, value);
            editor.apply();
        }
    }

    public void setInt(String key, int value)
    {
        Editor editor = this.getEditor();
        if (editor != null)
        {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public void setLong(String key, long value)
    {
        Editor editor = this.getEditor();
        if (editor != null)
        {
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public void setBoolean(String key, boolean value)
    {
        Editor editor = this.getEditor();
        if (editor != null)
        {
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Getters read the current prefs directly, so after a switch they return values from the new
     * file, or the default when the key is absent there.
     */
    public String getString(String key, String defaultValue)
    {
        return this.prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue)
    {
        return this.prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long value)
    {
        return this.prefs.getLong(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return this.prefs.getBoolean(key, defaultValue);
    }

    private void registerListener()
    {
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefChangeListener);
    }

    private void unregisterListener()
    {
        this.prefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    private void notifyConfigChanged(String key)
    {
        for (OnPreferenceChangeListener listener : changeListeners)
        {
            listener.onConfigChanged(this, key);
        }
    }

    private void notifyConfigSwitched()
    {
        for (OnPreferenceChangeListener listener : changeListeners)
        {
            listener.onConfigSwitched(this);
        }
    }

    /**
     * Buffers puts in values until commit or apply, then writes them onto prefs as it stands at
     * that moment, so a switch in between redirects the buffered edits.
     */
    public class ConfigEditor implements Editor
    {

        private Map<String, Object> values = new HashMap<>();
        private boolean clearFlag;

        @Override
        public Editor putString(String key, String value)
        {
            this.values.put(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values)
        {
            this.values.put(key, values);
            return this;
        }

        @Override
        public Editor putInt(String key, int value)
        {
            this.values.put(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value)
        {
            this.values.put(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value)
        {
            this.values.put(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value)
        {
            this.values.put(key, value);
            return this;
        }

        @Override
        public Editor remove(String key)
        {
            // the editor itself marks a removed key
            this.values.put(key, this);
            return this;
        }

        /**
         * Only sets a flag; the file itself is cleared at commit or apply time.
         */
        @Override
        public Editor clear()
        {
            this.clearFlag = true;
            return this;
        }

        /**
         * With the clear flag set, the whole current file is cleared and that result returned;
         * buffered puts are not written in that call and stay in values for the next commit or
         * apply. Otherwise the buffer is written, emptied, and the commit result returned.
         */
        @Override
        public boolean commit()
        {
            if (this.clearFlag)
            {
                LOG.info("ConfigEditor-commit: clear flag is set, all entry will remove");
                this.clearFlag = false;
                return prefs.edit().clear().commit();
            }

            Editor editor = prefs.edit();
            writeEntries(values, editor);
            values.clear();

            return editor.commit();
        }

        @Override
        public void apply()
        {
            if (this.clearFlag)
            {
                LOG.info("ConfigEditor-apply: clear flag is set, all entry will remove");
                prefs.edit().clear().apply();
                this.clearFlag = false;
            }
            else
            {
                Editor editor = prefs.edit();
                writeEntries(values, editor);
                values.clear();
                editor.apply();
            }
        }

    }

    public interface OnPreferenceChangeListener
    {
        void onConfigChanged(BoundPreference prefs, String key);

        void onConfigSwitched(BoundPreference prefs);
    }

}
