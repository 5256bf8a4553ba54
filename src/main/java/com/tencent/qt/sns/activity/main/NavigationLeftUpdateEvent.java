/*
 * Event object that carries a single SNSContact and has no behavior of its own.
 */
package com.tencent.qt.sns.activity.main;

import com.tencent.sns.im.model.proxyimpl.SNSContact;

public class NavigationLeftUpdateEvent {
    public SNSContact contact;
}
