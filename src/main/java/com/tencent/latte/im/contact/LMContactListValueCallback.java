/*
 * Same three-callback shape as LMContactListListener; this is the type
 * LMContactProfile.loadContacts receives for its results.
 */
package com.tencent.latte.im.contact;

import java.util.List;

public abstract class LMContactListValueCallback<T extends LMContact> {

    public void onContactsLoaded(List<T> value, String jsonInfo) {
    }

    public abstract void onContactsChanged(List<T> value, String jsonInfo, boolean isAll);

    public abstract void onError(int errorCode, String errorMsg);
}
