/*
 * Declares a public class that holds no fields or methods.
 */
package com.tencent.qt.sns.activity.user.freeze;

public class FreezeIdConst {
}
