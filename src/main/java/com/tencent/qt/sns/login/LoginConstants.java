/*
 * Declares LoginConstants, a public class with no declared members.
 */
package com.tencent.qt.sns.login;

public class LoginConstants {
}
