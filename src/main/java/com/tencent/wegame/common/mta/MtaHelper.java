/*
 * Static front for the StatService analytics calls. It configures StatConfig, remembers the user
 * id and tags each traced event with a has_account property. Each event method fills in or creates
 * a Properties object and sets has_account to "true" only when a non-empty user id is stored. It
 * then passes the properties on, logging any exception instead of throwing it.
 */
package com.tencent.wegame.common.mta;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Properties;

public class MtaHelper {

  private static final String PARAM_KEY_HAS_ACCOUNT = "has_account";
  /**
   * Last id given to setUserId; while it is null or empty, events carry has_account "false".
   */
  private static String sUserId;

  // CHECKSTYLE:OFF
  public static void init(boolean devMode, String appId) {
    StatConfig.e(appId);
    StatConfig.a(devMode);
    StatConfig.c(false);
    StatConfig.a(10);
  }

  /**
   * Stores the id for has_account tagging and passes it to both StatService and StatConfig; an
   * empty id turns later events back to "false".
   */
  public static void setUserId(Context applicationContext, String userId) {
    sUserId = userId;
    StatService.c(applicationContext, userId);
    StatConfig.a(applicationContext, userId);
  }

  public static void traceEventStart(Context applicationContext, String eventId, Properties props) {
    try {
      // A caller-supplied props object is changed in place, and has_account overwrites any value
      // it already had.
      if (props == null) {
        props = new Properties();
      }
      props.setProperty(PARAM_KEY_HAS_ACCOUNT, TextUtils.isEmpty(sUserId) ? "false" : "true");
      StatService.b(applicationContext, eventId, props);
    } catch (Exception e) {
      TLog.printStackTrace(e);
    }
  }

  public static void traceEventEnd(Context applicationContext, String eventId, Properties props) {
    try {
      if (props == null) {
        props = new Properties();
      }
      props.setProperty(PARAM_KEY_HAS_ACCOUNT, TextUtils.isEmpty(sUserId) ? "false" : "true");
      StatService.c(applicationContext, eventId, props);
    } catch (Exception e) {
      TLog.printStackTrace(e);
    }
  }

  /**
   * The varargs are read as key/value pairs: with ("a", "1", "b") only a=1 is set and the unpaired
   * last key is dropped. has_account is set after the pairs, so it overrides a key of the same
   * name.
   */
  public static void traceEvent(Context applicationContext, String eventId, String... s) {
    try {
      Properties properties = new Properties();
      if (s != null && s.length > 1) {
        for (int i = 0; i + 1 < s.length; i = i + 2) {
          properties.setProperty(s[i], s[i + 1]);
        }
      }
      properties.setProperty(PARAM_KEY_HAS_ACCOUNT, TextUtils.isEmpty(sUserId) ? "false" : "true");
      StatService.a(applicationContext, eventId, properties);
    } catch (Exception e) {
      TLog.printStackTrace(e);
    }
  }

  public static void traceEvent(Context applicationContext, String eventId, Properties props) {
    try {
      if (props == null) {
        props = new Properties();
      }
      props.setProperty(PARAM_KEY_HAS_ACCOUNT, TextUtils.isEmpty(sUserId) ? "false" : "true");
      StatService.a(applicationContext, eventId, props);
    } catch (Exception e) {
      TLog.printStackTrace(e);
    }
  }
}
