package com.tencent.latte.im;

import com.tencent.latte.im.contact.ContactListener;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.latte.im.contact.LMContactProfile;

import java.lang.reflect.Constructor;

/**
 * The contact side of the IM module for screens: stored contacts, loading one contact, and
 * listeners of contact changes. A contact class X is loaded through its profile class
 * XProfile in the same package, made with the relation list type of the given contact map.
 */
public class IMManager {

    private static final IMManager instance = new IMManager();

    public static IMManager getInstance() {
        return instance;
    }

    public void addContactListener(ContactListener listener) {
        LatteContactManager.getInstance().addListener(listener);
    }

    public void removeContactListener(ContactListener listener) {
        LatteContactManager.getInstance().removeListener(listener);
    }

    /** The stored contact of this id, or null. */
    public <T extends LMContact> T getContact(Class<T> clazz, String contactId) {
        return LatteContactManager.getInstance().getContactById(clazz, contactId);
    }

    /**
     * Loads one contact as loadType says (stored, from the network, or stored first). contactMap
     * is an object with an int field "type", the relation list the contact belongs to.
     */
    public <T extends LMContact> void loadContact(Class<T> clazz, Object contactMap, LatteIM.LoadDataType loadType,
                                                  String contactId, String requestId, LoadCallback<T> callback) {
        LMContactProfile<T> profile;
        try {
            int type = contactMap == null ? 0 : contactMap.getClass().getField("type").getInt(contactMap);
            profile = profileOf(clazz, type);
        } catch (ReflectiveOperationException e) {
            if (callback != null) {
                callback.onError(-1, "no profile for " + clazz.getName() + ": " + e);
            }
            return;
        }
        LatteContactManager.getInstance().getContact(clazz, profile, loadType, contactId, requestId, callback);
    }

    @SuppressWarnings("unchecked")
    private static <T extends LMContact> LMContactProfile<T> profileOf(Class<T> clazz, int type)
            throws ReflectiveOperationException {
        Class<?> profileClass = Class.forName(clazz.getName() + "Profile", true, clazz.getClassLoader());
        Constructor<?> constructor = profileClass.getConstructor(int.class);
        return (LMContactProfile<T>) constructor.newInstance(type);
    }
}
