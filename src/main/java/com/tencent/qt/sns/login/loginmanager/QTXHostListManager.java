/*
 * Holds a Context and a logger tagged with this class, and declares an empty OnQueryProxyListener
 * callback interface.
 */
package com.tencent.qt.sns.login.loginmanager;

import android.content.Context;

import com.tencent.qt.sns.login.loginmanager.otherdepends.ALog;

public class QTXHostListManager
{
  private Context context;
  private static final ALog.ALogger logger = new ALog.ALogger("CFLogin", "QTXHostListManager");

  public QTXHostListManager(Context context)
  {
    this.context = context;
  }

  public static abstract interface OnQueryProxyListener
  {
  }
}
