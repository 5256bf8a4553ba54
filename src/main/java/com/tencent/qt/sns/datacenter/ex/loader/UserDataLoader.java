/*
 * Wraps IMManager.loadContact to fetch the contact of one user id and reports the outcome to a
 * Listener, passing the user id back with each result. load chooses the source: GET_FROM_NET when
 * fromNet is true, otherwise GET_FROM_HYBRID. The contact is looked up in the app SNS friend
 * contact map under the id produced by SNSContact.transID.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import com.tencent.latte.im.IMManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.LoadCallback;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proxyimpl.ContactMap;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

/**
 * Loads one user's contact (name, head, gender, birthday, signature) for the user page: stored
 * first, or from the network when asked.
 */
public class UserDataLoader {
    /**
     * Each callback carries the user id, so one listener can serve several loaders.
     */
    public interface Listener {
        void onUserLoaded(String userId, SNSContact contact);

        void onUserLoadFailed(String userId, int errorCode, String message);
    }

    private final String userId;

    public UserDataLoader(String userId) {
        this.userId = userId;
    }

    /**
     * Each call starts a new load; with a null listener the load still runs, but nothing is
     * reported.
     */
    public void load(boolean fromNet, final Listener listener) {
        LatteIM.LoadDataType type = fromNet ? LatteIM.LoadDataType.GET_FROM_NET : LatteIM.LoadDataType.GET_FROM_HYBRID;
        // The map is chosen by the ordinal of appSnsFriend, so reordering ContactMapType changes
        // which map is read.
        IMManager.getInstance().loadContact(SNSContact.class, new ContactMap(ContactMapType.appSnsFriend.ordinal()),
                type, SNSContact.transID(userId), userId, new LoadCallback<SNSContact>() {
                    @Override
                    public void onResult(SNSContact contact, boolean isNew) {
                        // The isNew flag is not passed on, so listeners cannot tell a fresh
                        // contact from a stored one.
                        if (listener != null) {
                            listener.onUserLoaded(userId, contact);
                        }
                    }

                    @Override
                    public void onError(int errKey, String errMsg) {
                        // errKey and errMsg are forwarded unchanged as errorCode and message.
                        if (listener != null) {
                            listener.onUserLoadFailed(userId, errKey, errMsg);
                        }
                    }
                });
    }
}
