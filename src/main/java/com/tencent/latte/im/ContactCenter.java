package com.tencent.latte.im;

import com.tencent.latte.im.contact.LMContact;

/**
 * Reads stored contacts.
 */
public class ContactCenter {

    private static final ContactCenter instance = new ContactCenter();

    public static ContactCenter getInstance() {
        return instance;
    }

    /** The stored contact of this id, or null. */
    public <T extends LMContact> T getContact(Class<T> clazz, String contactId) {
        return LatteContactManager.getInstance().getContactById(clazz, contactId);
    }
}
