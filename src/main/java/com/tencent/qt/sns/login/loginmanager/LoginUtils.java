/*
 * Holds the package-wide LoginConfig, which LoginManager.setConfig stores through the
 * package-private setter, plus a shared logger tagged CFLogin.
 */
package com.tencent.qt.sns.login.loginmanager;

import com.tencent.qt.sns.login.loginmanager.otherdepends.ALog;

public class LoginUtils
{
    private static LoginConfig config;
    public static final ALog.ALogger logger = new ALog.ALogger("CFLogin");

    static void setConfig(LoginConfig config)
    {
        LoginUtils.config = config;
    }
}
