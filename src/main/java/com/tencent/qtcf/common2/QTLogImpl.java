/*
 * Forwards each of the four LoggerInterface levels unchanged to the matching TLog static method,
 * so it can be passed to ALog.Accessor.setLogger in place of the logcat default.
 */
package com.tencent.qtcf.common2;

import com.tencent.common.log.TLog;

public class QTLogImpl implements ALog.LoggerInterface {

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
