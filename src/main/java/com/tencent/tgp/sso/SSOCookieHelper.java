/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.tgp.sso;

public class SSOCookieHelper {
}
