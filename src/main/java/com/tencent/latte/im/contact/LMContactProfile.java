/*
 * Abstract contact source for type T. Subclasses must implement loadContacts, which receives an
 * LMContactListValueCallback. The fetch, search and getContact hooks have empty bodies, so unless
 * a subclass overrides them, a call returns at once and the given listener or callback is never
 * invoked.
 */
package com.tencent.latte.im.contact;

import com.tencent.latte.im.LMValueCallBack;

import java.util.List;

public abstract class LMContactProfile<T extends LMContact>  {

    public abstract void loadContacts(int clientConversation, String jsonInfo, LMContactListValueCallback<T> callback);


    public void fetchContacts(int clientConversation, String jsonInfo, LMContactListener listener, Object... obj) {
        // leave to be implemented
    }


    public void fetchContactsByIds(int type, List<String> contactIds, String jsonInfo, LMContactListener listener) {
        // leave to be implemented
    }

    public void searchContacts(int type, String keyArray, String sortfield, String sortorder, LMContactListener listener) {
        // leave to be implemented
    }

    public void getContact(String lmcontactId, LMValueCallBack<T> lmaCallback) {
        // leave to be implemented
    }
}
