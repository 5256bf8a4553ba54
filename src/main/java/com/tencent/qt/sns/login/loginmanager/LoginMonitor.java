/*
 * Turns local broadcasts about login events into listener callbacks. register stores a
 * LoginAndConnectListener and attaches the receiver to LocalBroadcastManager, using a filter built
 * on first use. onReceive reads the account extra and picks a branch by action. It then calls
 * either that listener or, through the private notify methods, the AuthorizedListener. Wt
 * notifications also pull the current license and user info from the LoginManager. unregister
 * detaches the receiver and drops both listeners, so each register should be paired with one later
 * unregister.
 */
package com.tencent.qt.sns.login.loginmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.login.loginservice.sso.WtLicense;

public class LoginMonitor
{
  private Context context;
  private AuthorizedListener authorizedListener;
  private LoginAndConnectListener loginListener;
  private LoginManager loginManager;
  private IntentFilter intentFilter;
  /**
   * Every branch reads the account extra first, and the uuid and openid extras are read only where
   * they are passed on. Branches test each constant with endsWith against the received action, so
   * the first constant in the chain that ends with that action decides the branch.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      String account = intent.getStringExtra("loginmanger_key_account");

      if ("com.tencent.qtcf.login.wt_associated".endsWith(action))
      {
        LoginMonitor.this.notifyWtAuth(account, false);
      }
      else if ("com.tencent.qtcf.login.wt_authorized".endsWith(action))
      {
        LoginMonitor.this.notifyWtAuth(account, true);
      }
      else if ("com.tencent.qtcf.login.qtx_associated".endsWith(action))
      {
        String uuid = intent.getStringExtra("loginmanger_key_uuid");
        String openId = intent.getStringExtra("loginmanger_key_openid");
        LoginMonitor.this.notifyQtxAuth(account, uuid, openId, false);
      }
      else if ("com.tencent.qtcf.login.qtx_connected".endsWith(action))
      {
        String uuid = intent.getStringExtra("loginmanger_key_uuid");
        String openId = intent.getStringExtra("loginmanger_key_openid");
        LoginMonitor.this.notifyQtxAuth(account, uuid, openId, true);
      }
      else if ("com.tencent.qtcf.login.logged_out".endsWith(action))
      {
        LoginMonitor.this.notifyLoggedOut(account);
      }
      else if ("com.tencent.qtcf.login.authorize_abort".endsWith(action))
      {
        // If the reason extra is missing, the callback receives 0.
        int reason = intent.getIntExtra("loginmanger_key_reason", 0);
        LoginMonitor.this.notifyAuthorizeAbort(reason);
      }
      else if ("com.tencent.qtcf.login.qtx_unbound".endsWith(action))
      {
        String uuid = intent.getStringExtra("loginmanger_key_uuid");
        String openId = intent.getStringExtra("loginmanger_key_openid");
        LoginMonitor.this.notifyQtxUnbound(account, uuid, openId);
      }
      else if ("com.tencent.sns.login.wt_authorized".endsWith(action))
      {
        TLog.log("LoginMonitor", "notify SSO event, account:" + account);
        // The three sns branches check loginListener for null because unregister clears it.
        if (LoginMonitor.this.loginListener != null)
          LoginMonitor.this.loginListener.onSSOEvent(account);
      }
      else if ("com.tencent.sns.login.proxy_connected".endsWith(action))
      {
        String uuid = intent.getStringExtra("loginmanger_key_uuid");
        String openId = intent.getStringExtra("loginmanger_key_openid");

        if (LoginMonitor.this.loginListener != null) {
          LoginMonitor.this.loginListener.onProxyEvent(account, uuid, openId);
          // The log line runs only after a listener was called, and this here prints the anonymous
          // receiver, not the monitor.
          TLog.log("LoginMonitor", "notify Proxy event, uuid:" + uuid + ", openid:" + openId + "," + this);
        }
      }
      else if ("com.tencent.sns.login.log_out".endsWith(action))
      {
        TLog.log("LoginMonitor", "notify Logout event," + this);
        if (LoginMonitor.this.loginListener != null)
          LoginMonitor.this.loginListener.onLogoutEvent();
      }
    }
  };

  public LoginMonitor(Context context, LoginManager loginManager)
  {
    this.context = context;
    this.loginManager = loginManager;
  }

  /**
   * The listener is stored before the null check, so a null argument throws NullPointerException,
   * leaves loginListener null and registers nothing.
   */
  public void register(LoginAndConnectListener listener)
  {
    this.loginListener = listener;
    if (this.loginListener == null) {
      throw new NullPointerException("listener can't be null!");
    }

    // The receiver is registered with the in-process LocalBroadcastManager, so only broadcasts
    // sent through it within this process arrive.
    LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, buildIntentFilter());
  }

  /**
   * After this call, both listener fields are null until register stores a new
   * LoginAndConnectListener.
   */
  public void unregister()
  {
    LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
    this.authorizedListener = null;
    this.loginListener = null;
  }

  /**
   * The filter is built once and cached, so repeated register calls share one IntentFilter that
   * lists the three sns actions.
   */
  private IntentFilter buildIntentFilter()
  {
    if (this.intentFilter == null) {
      this.intentFilter = new IntentFilter();
      this.intentFilter.addAction("com.tencent.sns.login.wt_authorized");
      this.intentFilter.addAction("com.tencent.sns.login.proxy_connected");
      this.intentFilter.addAction("com.tencent.sns.login.log_out");
    }
    return this.intentFilter;
  }

  /**
   * License and user info are read at notification time, so the listener gets the SSO service's
   * values as of this broadcast. The flag separates the authorized action (true) from the
   * associated one (false).
   */
  private void notifyWtAuth(String account, boolean authorized)
  {
    WtLicense license = this.loginManager.getLicense();
    WtUserInfo info = this.loginManager.getUserInfo();
    this.authorizedListener.onWtAuthEvent(account, license, info, authorized);
  }

  private void notifyQtxAuth(String account, String uuid, String openId, boolean authorized)
  {
    this.authorizedListener.onQTXAuthEvent(account, uuid, openId, authorized);
  }

  private void notifyQtxUnbound(String account, String uuid, String openId)
  {
    this.authorizedListener.onQTXUnbound(account, uuid, openId);
  }

  private void notifyLoggedOut(String account)
  {
    this.authorizedListener.onLoggedOut(account);
  }

  private void notifyAuthorizeAbort(int reason)
  {
    this.authorizedListener.onAuthorizeAbort(reason);
  }

  /**
   * Receives the three sns events: SSO authorization with the account, proxy connection with
   * account, uuid and openid, and logout.
   */
  public static abstract interface LoginAndConnectListener
  {
    public abstract void onSSOEvent(String account);

    public abstract void onProxyEvent(String account, String uuid, String openId);

    public abstract void onLogoutEvent();
  }

  /**
   * onWtAuthEvent's flag is true for wt_authorized and false for wt_associated. onQTXAuthEvent's
   * flag is true for qtx_connected and false for qtx_associated.
   */
  public static abstract interface AuthorizedListener
  {
    public abstract void onWtAuthEvent(String paramString, WtLicense paramWtLicense, WtUserInfo paramWtUserInfo, boolean paramBoolean);

    public abstract void onQTXAuthEvent(String account, String uuid, String openId, boolean authorized);

    public abstract void onLoggedOut(String account);

    public abstract void onQTXUnbound(String account, String uuid, String openId);

    public abstract void onAuthorizeAbort(int reason);
  }
}
