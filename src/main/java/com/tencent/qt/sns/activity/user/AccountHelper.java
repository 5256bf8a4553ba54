package com.tencent.qt.sns.activity.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

/**
 * Keeps, per signed-in account, the role last chosen on the user page (the account it belongs
 * to, its area id and its role key) and the game area last shown for each user.
 */
final class AccountHelper {
    private static final String PREFS_NAME = "user_role_selection";

    private AccountHelper() {
    }

    private static SharedPreferences prefs() {
        return CFContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The account the saved role belongs to; the account itself when nothing was saved.
     */
    static String getAccountKey(String account) {
        return prefs().getString(account + "_account_key", account);
    }

    /**
     * The saved role's id (its area id), -1 when none was saved.
     */
    static int getRoleId(String account) {
        return prefs().getInt(account + "_role_id", -1);
    }

    static String getRoleKey(String account) {
        return prefs().getString(account + "_role_key", "");
    }

    static void saveSelection(String account, String accountKey, int roleId, String roleKey) {
        prefs().edit()
                .putString(account + "_account_key", accountKey)
                .putInt(account + "_role_id", roleId)
                .putString(account + "_role_key", roleKey)
                .apply();
    }

    /**
     * An account counts as removed when the loaded account group no longer holds it. Before any
     * account is loaded nothing counts as removed.
     */
    static boolean isAccountRemoved(String accountKey, List<AccountRole> accountRoles) {
        if (accountRoles == null || accountRoles.isEmpty()) {
            return false;
        }
        for (AccountRole accountRole : accountRoles) {
            if (accountRole.getAccount().equals(accountKey)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the rest of the app that the role chosen for the current game changed.
     */
    static void notifySelectionChanged() {
        int gameType = ZoneManager.getInstance().getCurrentZone();
        AuthorizeSession.OnSelectedGameRoleUpdateEvent.publish(gameType,
                AuthorizeSession.getInstance().getSelectedGameRole(gameType));
    }

    static int getLastAreaId(String userId, int defaultValue) {
        return prefs().getInt(userId + "_last_area_id", defaultValue);
    }

    static void saveLastAreaId(String userId, int areaId) {
        prefs().edit().putInt(userId + "_last_area_id", areaId).apply();
    }
}
