/*
 * Gives one entry point to login state. setConfig pushes a LoginConfig into LoginUtils and its
 * logger into ALog's accessor. Uin queries read the application's current authorize session, while
 * license, user info and the logged-in check go to the QQ SSO service, which is fetched lazily. It
 * also creates LoginMonitor instances bound to this manager.
 */
package com.tencent.qt.sns.login.loginmanager;

import android.content.Context;
import android.os.Looper;

import com.tencent.qt.sns.login.loginmanager.otherdepends.ALog;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.sso.QQSSOService;
import com.tencent.qt.sns.login.loginservice.sso.WtLicense;
import com.tencent.qtcf.system.CFApplication;

public class LoginManager
{
  private Context context;
  private QQSSOService qqSsoService;

  private static final ALog.ALogger logger = new ALog.ALogger("CFLogin", "LoginManager");

  public LoginManager(Context context, Looper looper)
  {
    this.context = context;
  }

  public void setConfig(LoginConfig config)
  {
    LoginUtils.setConfig(config);
    // The config must be non-null, because its logger is read right after it is stored.
    ALog.Accessor.setLogger(config.getLogger());
  }

  /**
   * Asks the default ConnectorService for the SSO service on first use, then keeps reusing that
   * stored reference.
   */
  private QQSSOService getSsoService()
  {
    if (this.qqSsoService == null) {
      this.qqSsoService = ConnectorService.getDefault().getQQSSOService();
    }
    return this.qqSsoService;
  }

  public LoginMonitor createMonitor()
  {
    return new LoginMonitor(this.context, this);
  }

  /**
   * Both uin methods ask the application for the current authorize session on every call and do
   * not cache it.
   */
  public String getUinString()
  {
    return String.valueOf(CFApplication.getCurrentAuthorizeSession(CFApplication.getInstance()).getUin());
  }

  public long getUin()
  {
    return CFApplication.getCurrentAuthorizeSession(CFApplication.getInstance()).getUin();
  }

  public WtLicense getLicense() {
    return getSsoService().getLicense();
  }

  public WtUserInfo getUserInfo() {
    return getSsoService().getUserInfo();
  }

  public boolean isLoggedIn() {
    return getSsoService().isLoggedIn();
  }
}
