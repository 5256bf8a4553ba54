package com.tencent.latte.im.contact;

/**
 * Hears changes of contacts, registered with IMManager.addContactListener.
 */
public abstract class ContactListener extends LMContactListener {
}
