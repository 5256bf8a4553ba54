/*
 * Declares an empty interface with no methods or constants.
 */
package com.tencent.qt.sns.taskRecord;

public interface TaskType {
}
