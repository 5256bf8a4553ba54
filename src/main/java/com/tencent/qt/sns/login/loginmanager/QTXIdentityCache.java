/*
 * Keeps a uuid and openid pair in memory with a cached flag, and writes the pair to the private
 * CFLogin_config_file preferences when persist is called.
 */
package com.tencent.qt.sns.login.loginmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class QTXIdentityCache
{
  private Context context;
  private String uuid;
  private String openId;
  private boolean cached;
  private SharedPreferences prefs;

  public QTXIdentityCache(Context context)
  {
    this.context = context;
    this.prefs = this.context.getSharedPreferences("CFLogin_config_file", Context.MODE_PRIVATE);
  }

  public boolean isCached()
  {
    return this.cached;
  }

  /**
   * Does nothing if either value is null or empty, leaving any earlier pair in place. It does not
   * persist.
   */
  public void cache(String uuid, String openId)
  {
    if ((TextUtils.isEmpty(uuid)) || (TextUtils.isEmpty(openId))) {
      return;
    }
    this.cached = true;
    this.uuid = uuid;
    this.openId = openId;
  }

  public void clear() {
    this.cached = false;
    this.uuid = null;
    this.openId = null;
  }

  /**
   * Writes the current fields. After clear both are null, and putting null removes each key. apply
   * commits asynchronously.
   */
  public void persist() {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("cache_uuid_key", this.uuid);
    editor.putString("cache_openid_key", this.openId);
    editor.apply();
  }
}
