/*
 * Lists login operation kinds, from normal and quick authentication through image steps to
 * cancellation and none.
 */
package com.tencent.qt.sns.login.loginmanager;

public enum WtAuthOperation
{
  NORMAL_AUTH, VERIFY, QUICK_AUTH, COMMIT_IMAGE, REFRESH_IMAGE, LAST_ACCOUNT_AUTH, CANCEL_REQUEST, UNKNOW, NONE;
}
