/*
 * Copies the balance of a loaded UserCash into the fragment's cfPointValue and rebinds the
 * warehouse view; a null result is ignored.
 */
package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.transaction.UserCash;

/**
 * Shows the user's CF point balance once it is loaded.
 */
class InfoLoadCallback implements DataLoader.DataListner<UserCash> {
    private final WarehouseFragment fragment;

    InfoLoadCallback(WarehouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(DataLoader.ResultType type, UserCash cash) {
        if (cash == null) {
            return;
        }
        // The cast truncates the balance to an int.
        fragment.cfPointValue = (int) cash.balance;
        fragment.updateWeaponInfo();
    }
}
