package com.tencent.qt.sns.activity.login;

import com.tencent.qtcf.app.AppContext;

/**
 * Prepares the account sign-in before its screen asks for a session.
 */
public class LoginHelper {

    /**
     * Makes sure the shared session manager, and with it the sign-in library, is set up.
     */
    public static void init() {
        AppContext.getSessionManager();
    }
}
