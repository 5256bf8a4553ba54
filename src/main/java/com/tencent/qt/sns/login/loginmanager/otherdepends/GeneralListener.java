/*
 * Generic interface with no members, parameterized by a result type.
 */
package com.tencent.qt.sns.login.loginmanager.otherdepends;

public interface GeneralListener<RESULT> {
}
