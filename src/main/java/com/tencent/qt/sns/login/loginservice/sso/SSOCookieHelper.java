/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.tencent.qt.sns.login.loginservice.sso;

public class SSOCookieHelper {
}
