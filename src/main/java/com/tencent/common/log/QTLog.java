package com.tencent.common.log;

/**
 * The app's log, {@link com.tencent.common.log.TLog}, under this name.
 */
public class QTLog extends com.tencent.common.log.TLog {
}
