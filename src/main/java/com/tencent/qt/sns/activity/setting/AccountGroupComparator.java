/*
 * Sorts AccountRole entries so that a role whose platProfile.account equals the given userId comes
 * before the other role in the pair. All other pairs compare as equal. So does any pair where
 * either role has a null platProfile. The class is Serializable.
 */
package com.tencent.qt.sns.activity.setting;

import com.tencent.qt.sns.zone.AccountRole;

import java.io.Serializable;
import java.util.Comparator;

public class AccountGroupComparator implements Serializable, Comparator<AccountRole> {

    private String userId;

    public AccountGroupComparator(String userId) {
        this.userId = userId;
    }


    @Override
    public int compare(AccountRole lhs, AccountRole rhs) {
        int result = 0;
        if (lhs.platProfile != null && rhs.platProfile != null) {
            if (lhs.platProfile.account.equals(userId)) {
                result = -1;
            } else if (rhs.platProfile.account.equals(userId)) {
                result = 1;
            }
        } else {
            result = 0;
        }
        return result;
    }
}
