/*
 * Adapts the login library's logger interface to TLog, forwarding each of the four levels with tag
 * and message unchanged. This lets login logs land in the app's common log.
 */
package com.tencent.qtcf.step;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.login.loginmanager.otherdepends.ALog;

public class LoginLogImpl implements ALog.LoggerInterface {
    @Override
    public void verbose(String tag, String message) {
        TLog.verbose(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        TLog.info(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        TLog.warn(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        TLog.error(tag, message);
    }
}
