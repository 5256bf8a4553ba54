package com.tencent.sns.im.model.proxyimpl;

/**
 * Names a relation list of the logged-in user (a ContactMapType ordinal, e.g. appSnsFriend) that
 * contacts are loaded into and saved under.
 */
public class ContactMap {

    public final int type;

    public ContactMap(int type) {
        this.type = type;
    }
}
