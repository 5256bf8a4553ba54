/*
 * Base callback for contact lists: onContactsLoaded does nothing by default, while subclasses must
 * implement the change and error callbacks.
 */
package com.tencent.latte.im.contact;

import java.util.List;

public abstract class LMContactListListener<T extends LMContact> {

    public void onContactsLoaded(List<T> value, String jsonInfo) {
    }

    public abstract void onContactsChanged(List<T> value, String jsonInfo, boolean isAll);

    public abstract void onError(int errorCode, String errorMsg);
}
