package com.tencent.qtcf.app;

import com.tencent.qtcf.step.CFContext;
import com.tencent.qtlogin.SessionManager;

/**
 * Holds the process-wide sign-in session manager that the account sign-in screens share. It is
 * created on first use, on the application context.
 */
public class AppContext {
    private static SessionManager sessionManager;

    public static synchronized SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(CFContext.getContext());
        }
        return sessionManager;
    }
}
