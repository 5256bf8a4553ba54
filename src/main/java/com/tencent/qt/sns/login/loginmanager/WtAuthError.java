/*
 * Enumerates login failure kinds. Each constant can carry an account plus an error title and
 * content, set from within the package.
 */
package com.tencent.qt.sns.login.loginmanager;

public enum WtAuthError
{
  SEND_REQUEST_ERROR, TIME_OUT, PASSWD_WRONG, ACCOUNT_OTHER_ERROR, IMAGE_VALUE_OTHER_ERROR, REFRESH_IMAGE_FAILED, QUICK_AUTH_UNSUPPORT, QUICK_AUTH_UESR_CANCELED, QUICK_AUTH_FAILED, REQUIRE_ACCOUNT, ILLEGAL_REQUEST, AUTH_BUSY, OTHER_ERROR;

  /**
   * Enum constants are singletons, so these fields are shared by every use of a constant, and
   * setting them for one failure overwrites what earlier holders see.
   */
  private String account;
  private String errotTitle;
  private String errorContent;

  void setAccount(String account)
  {
    this.account = account;
  }

  void setErrorMessage(String errotTitle, String errorContent) {
    this.errotTitle = errotTitle;
    this.errorContent = errorContent;
  }

  public String getAccount() {
    return this.account;
  }

  public String getErrorMessageTitle()
  {
    return this.errotTitle;
  }

  public String getErrorMessageContent()
  {
    return this.errorContent;
  }
}
