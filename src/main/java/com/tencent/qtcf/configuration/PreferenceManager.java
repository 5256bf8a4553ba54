/*
 * Keeps one BoundPreference per nick and names each one's file after the nick plus the logged-in
 * account, or a guest suffix when nobody is logged in. start registers a local broadcast receiver.
 * On authorization it first migrates guest configs into the account's names, then rebinds every
 * cached preference. On logout it rebinds all of them to guest names. Nicks created while logged
 * out are recorded in an inner preferences file as a slash-joined list, so guest configs from an
 * earlier process can still be migrated at a later login.
 */
package com.tencent.qtcf.configuration;

import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.common2.ArrayEmptyUtils;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.step.CFContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PreferenceManager
{
    private static final ALog.ALogger LOG = new ALog.ALogger("CFPreference", PreferenceManager.class.getSimpleName());

    private Context context;
    private Map<String, BoundPreference> preferences;
    private BoundPreference globalPreference;
    private Set<String> unassociatedNames;
    private boolean unassociatedLoaded;
    private SharedPreferences innerPrefs;

    public PreferenceManager(Context context)
    {
        this.unassociatedNames = new HashSet<>();
        this.preferences = new HashMap<>();
        this.context = context;
    }

    /**
     * Must be called before login or logout events arrive; without it no preference follows the
     * account.
     */
    public void start()
    {

        // register login & logout receiver.
        registerLoginReceiver();
    }

    private void registerLoginReceiver()
    {
        BroadcastReceiver loginReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent data)
            {
                String action = data.getAction();
                String account = data.getStringExtra("loginmanger_key_account");

                if ("com.tencent.qtcf.login.wt_authorized".endsWith(action))
                {
                    // Migration runs only while the session does not yet report a login; otherwise
                    // the receiver just rebinds.
                    if (!isLoggedIn())
                    {
                        migrateUnassociated(account);
                    }

                    // Runs after migration, so migrated preferences already carry the account name
                    // and are skipped by rebindPreferences.
                    rebindPreferences(account);
                }
                else if ("com.tencent.qtcf.login.logged_out".endsWith(action))
                {
                    // No account is passed here. buildConfigName gives the guest name for a null
                    // account.
                    rebindPreferences(null);
                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qtcf.login.logged_out");
        filter.addAction("com.tencent.qtcf.login.wt_authorized");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(loginReceiver, filter);
    }

    /**
     * get preference by nick.
     *
     * @param nick
     *         unique name.
     *
     * @return preference bound with nick.
     */
    public BoundPreference getPreference(String nick)
    {
        // Cached per nick, so repeated calls share one object. The first call builds the file name
        // from the current account; when logged out the nick is also recorded and saved so a later
        // login can migrate it.
        BoundPreference preference = preferences.get(nick);
        if (preference == null)
        {
            String configName = buildConfigName(getCurrentAccount(), nick);
            preference = new BoundPreference(this.context, configName);
            preferences.put(nick, preference);
            if (!isLoggedIn())
            {
                unassociatedNames.add(nick);
                saveUnassociated();
            }
        }

        return preference;
    }

    private String getCurrentAccount()
    {
        return isLoggedIn() ? AuthorizeSession.getInstance().getSessionId() : null;
    }

    private boolean isLoggedIn()
    {
        return AuthorizeSession.getInstance().isLoggedIn();
    }

    public void setGlobalBoolean(String key, boolean value)
    {
        BoundPreference gp = getGlobalPreference();
        gp.setBoolean(key, value);
    }

    public boolean getGlobalBoolean(String key, boolean defaultValue)
    {
        BoundPreference gp = getGlobalPreference();
        return gp.getBoolean(key, defaultValue);
    }

    /**
     * Merges the persisted names into those of this process, then moves each guest config to
     * newAccount. Nicks with no in-memory preference get one built on the guest name so that its
     * file can be copied. Afterwards the list is emptied and saved, leaving an empty string in the
     * inner file.
     */
    private void migrateUnassociated(String newAccount)
    {
        LOG.info("migrate configs to assoicated account: " + newAccount);

        loadUnassociated();

        if (Utils2.isEmpty(unassociatedNames))
        {
            LOG.info("null unassociated configs, end job easily!");
            return;
        }

        BoundPreference preference;

        for (String unassociatedName : unassociatedNames)
        {
            if (preferences.containsKey(unassociatedName))
            { // existing
                preference = preferences.get(unassociatedName);
            }
            else
            {
                preference = new BoundPreference(context, buildConfigName(null, unassociatedName));
                preferences.put(unassociatedName, preference);
            }

            String newConfigName = buildConfigName(newAccount, unassociatedName);
            if (!(newConfigName.equals(preference.getConfigName())))
            {
                preference.migrateConfig(newConfigName);
            }
        }

        unassociatedNames.clear();
        saveUnassociated();
    }

    /**
     * Switches, without copying, every cached preference whose name differs from the one for
     * newAccount; a null account gives guest names, so logout returns each nick to its own guest
     * file.
     */
    private void rebindPreferences(String newAccount)
    {
        for (Map.Entry<String, BoundPreference> entry : preferences.entrySet())
        {
            String nick = entry.getKey();
            BoundPreference preference = entry.getValue();
            String newConfigName = buildConfigName(newAccount, nick);
            if (!preference.getConfigName().equals(newConfigName))
            {
                preference.switchConfig(newConfigName);
            }
        }
    }

    /**
     * The account is used only when one is given. For example, nick "settings" with account "123"
     * gives "settings_123"; with no account it gives "settings_guest".
     */
    private String buildConfigName(String newAccount, String nick)
    {
        if (newAccount != null)
        {
            return nick + "_" + newAccount;
        }
        else
        {
            return nick + "_guest";
        }
    }

    /**
     * Lazily opened fixed file, not bound to any account, where the unassociated list is kept.
     */
    private SharedPreferences getInnerPreferences()
    {
        if (this.innerPrefs == null)
        {
            this.innerPrefs = this.context.getSharedPreferences("cf_configuration_inner_preference", Context.MODE_PRIVATE);
        }

        return this.innerPrefs;
    }

    /**
     * Same path as getPreference under the nick cf_global_config; putting it in the map lets
     * rebindPreferences and migration move it with the rest.
     */
    private BoundPreference getGlobalPreference()
    {
        if (globalPreference == null)
        {
            String configName = buildConfigName(getCurrentAccount(), "cf_global_config");
            globalPreference = new BoundPreference(this.context, configName);
            preferences.put("cf_global_config", globalPreference);
            if (!isLoggedIn())
            {
                unassociatedNames.add("cf_global_config");
                saveUnassociated();
            }
        }

        return globalPreference;
    }

    /**
     * Reads the list at most once per instance, adding to the in-memory set rather than replacing
     * it. For example "settings/cf_global_config/" splits into two names; split drops the trailing
     * empty piece, and empty pieces in the middle are skipped.
     */
    private void loadUnassociated()
    {
        if (unassociatedLoaded)
        { // load once
            return;
        }

        // Set before reading so that saveUnassociated, which calls this, never reloads names that
        // migration has just cleared from memory.
        unassociatedLoaded = true;

        final String UNASSOCIATED_CONFIG_NAMES = "unassociated_config_names";
        final String UNASSOCIATED_DIV = "/";

        SharedPreferences innerPrefs = getInnerPreferences();
        String names = innerPrefs.getString(UNASSOCIATED_CONFIG_NAMES, null);
        if (TextUtils.isEmpty(names))
        {
            LOG.info("There is no config that not assoicated, null input");
            return;
        }

        String[] arr = names.split(UNASSOCIATED_DIV);
        if (ArrayEmptyUtils.isEmpty(arr))
        {
            LOG.info("There is no config that not assoicated, null array");
            return;
        }

        for (String name : arr)
        {
            if (!TextUtils.isEmpty(name))
            {
                unassociatedNames.add(name);
            }
        }
    }

    /**
     * Loads first so names persisted by an earlier process are kept, then writes each name
     * followed by a slash, e.g. {a, b} gives "a/b/" in set iteration order; an empty set writes an
     * empty string.
     */
    private void saveUnassociated()
    {
        final String UNASSOCIATED_CONFIG_NAMES = "unassociated_config_names";
        final String UNASSOCIATED_DIV = "/";
        SharedPreferences innerPrefs = getInnerPreferences();

        StringBuilder sb = new StringBuilder();
        this.loadUnassociated();
        for (String name : unassociatedNames)
        {
            sb.append(name + UNASSOCIATED_DIV);
        }

        String savedString = sb.toString();
        innerPrefs.edit().putString(UNASSOCIATED_CONFIG_NAMES, savedString).apply();
    }

}
