package com.tencent.qt.sns.utils;

import android.text.TextUtils;

import com.tencent.sns.im.model.proxyimpl.SNSContact;

/**
 * Texts of a contact's card on the user page.
 */
public class ContactTextUtils {

    /**
     * The contact's place: province and city joined by a space, skipping empty parts; "" when
     * neither is known.
     */
    public static String getCardInfo(SNSContact contact) {
        if (contact == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(contact.province)) {
            builder.append(contact.province);
        }
        if (!TextUtils.isEmpty(contact.city) && !contact.city.equals(contact.province)) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(contact.city);
        }
        return builder.toString();
    }

    /**
     * The contact's signature, "" when it has none.
     */
    public static String getSignature(SNSContact contact) {
        return contact == null || contact.userTips == null ? "" : contact.userTips;
    }
}
