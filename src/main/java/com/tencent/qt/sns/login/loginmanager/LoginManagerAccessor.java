/*
 * Declares an empty public class with no members or behaviour.
 */
package com.tencent.qt.sns.login.loginmanager;

public class LoginManagerAccessor
{
}
