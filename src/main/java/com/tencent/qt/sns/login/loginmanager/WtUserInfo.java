/*
 * Holds a user's account and profile data in public fields, with getters for nickname, VIP flag
 * and avatar URL. LoginManager returns it from the SSO service.
 */
package com.tencent.qt.sns.login.loginmanager;

public class WtUserInfo
{
  public String account;
  public long uin;
  public int age;
  public String nickName;
  public int gender;
  public boolean vip;
  public String avatarUrl;
  public long lastLoginTime;

  public String getNickName()
  {
    return this.nickName;
  }

  public boolean isVip() {
    return this.vip;
  }

  public String getAvatarUrl()
  {
    return this.avatarUrl;
  }
}
