package com.tencent.component.utils.log;

/**
 * The app's log, {@link com.tencent.common.log.TLog}, under this name.
 */
public class LogUtil extends com.tencent.common.log.TLog {
}
