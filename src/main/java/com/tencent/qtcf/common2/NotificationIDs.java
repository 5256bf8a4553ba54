/*
 * Declares an empty interface with no constants or methods.
 */
package com.tencent.qtcf.common2;

public interface NotificationIDs {

}
