/*
 * Holds a Context and an integer state that starts at 0, with no methods beyond the constructor.
 */
package com.tencent.qt.sns.login.loginmanager;

import android.content.Context;

public class LoginStateCache
{
  private Context context;
  private int state = 0;

  public LoginStateCache(Context context) {
    this.context = context;
  }
}
