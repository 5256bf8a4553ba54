/*
 * Shows the other user's stored contact again whenever the contact store reports a change. It
 * ignores what the change carries and reads the contact afresh in a task on the fragment's
 * handler.
 */
package com.tencent.qt.sns.activity.user;

import com.tencent.latte.im.IMManager;
import com.tencent.latte.im.contact.ContactListener;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

/**
 * On another user's page: when that user's stored contact changes, the page shows the new one.
 */
class ContactChangeListener extends ContactListener {
    private final UserInfoCommonFragment fragment;

    ContactChangeListener(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String masterId, String changedJson, int conversationType) {
        final String userId = fragment.userId;
        if (userId == null) {
            return;
        }
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                SNSContact contact = IMManager.getInstance().getContact(SNSContact.class, SNSContact.transID(userId));
                // The page may have switched to another user between the post and the run; a
                // contact for the old id, or a missing one, is dropped.
                if (contact != null && userId.equals(fragment.userId)) {
                    fragment.contact = contact;
                    fragment.updateUserInfo();
                }
            }
        });
    }
}
