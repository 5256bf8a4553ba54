/*
 * Abstract class with no members, usable only as a base type.
 */
package com.tencent.qt.sns.login.loginmanager.otherdepends;

public abstract class ReentrySafeState {
}
