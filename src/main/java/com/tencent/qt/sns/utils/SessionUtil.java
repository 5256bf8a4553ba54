/*
 * Returns the application's current session when it is an AuthorizeSession. Otherwise it returns a
 * new, unstored AuthorizeSession, so callers never get null.
 */
package com.tencent.qt.sns.utils;

import android.support.annotation.NonNull;

import com.tencent.common.base.ISession;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.system.CFApplication;

public class SessionUtil {

    @NonNull
    public static AuthorizeSession getAuthorizeSession() {
        ISession s = CFApplication.getInstance().getSession();
        if (s instanceof AuthorizeSession) return (AuthorizeSession) s;

        return new AuthorizeSession();
    }
}
