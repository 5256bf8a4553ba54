/*
 * Base activity that completes token login through TokenManager. A result for request code 1201 or
 * 1202 with RESULT_OK and data goes to TokenManager on a TaskConsumer worker, and the outcome is
 * checked back on the UI thread. Any other result for those codes resets the login state, as does
 * onDestroy. onTokenMissing starts a new login for the platform profile selected in
 * AuthorizeSession, passing this activity.
 */
package com.tencent.qt.sns.base;

import android.content.Intent;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.token.AccountToken;
import com.tencent.qt.sns.login.token.TokenManager;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;

public class CFBaseLoginCheckActivity
  extends QTActivity
  implements TokenManager.LoginListener, TokenManager.TokenListener
{
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    TLog.debug("zoey", "onActivityResult");
    if ((requestCode == 1201) || (requestCode == 1202))
    {
      if ((data != null) && (resultCode == RESULT_OK)) {
        TaskConsumer.getInstance().execute(new Runnable()
        {
          public void run()
          {
            // This runs off the main thread, so the toast must go through runOnUiThread. Every
            // result other than -1001 shows the failure toast.
            final int result = TokenManager.getInstance().onLoginActivityResult(data);
            CFBaseLoginCheckActivity.this.runOnUiThread(new Runnable()
            {
              public void run()
              {
                if (result != -1001) {
                  UIUtil.showToast(CFBaseLoginCheckActivity.this.activity, "获取登录态失败", false);
                }
              }
            });
          }
        });
      } else {
        TokenManager.getInstance().resetLoginState();
      }
    }
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    
    TokenManager.getInstance().resetLoginState();
  }
  
  public void onLoginSuccess(AccountToken token)
  {
    TLog.debug(this.logTag, "onGetToken");
  }
  
  public void onLoginFailed(String message)
  {
    TLog.debug(this.logTag, "onTokenFail");
  }
  
  public void onTokenMissing()
  {
    TLog.debug(this.logTag, "onNeedReLogin");
    AccountRole.PlatProfile profile = AuthorizeSession.getInstance().getSelectedPlatProfile();
    // When no profile is selected, nothing happens.
    if (profile != null) {
      TokenManager.getInstance().login(profile.accountType, this, this);
    }
  }
}
