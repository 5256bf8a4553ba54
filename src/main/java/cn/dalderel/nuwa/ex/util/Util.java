/*
 * Answers yes/no questions about a Throwable by checking its message text, its type, its own stack
 * frames and the device manufacturer. Each check looks only at the given throwable, not at its
 * cause chain.
 */
package cn.dalderel.nuwa.ex.util;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Build;

import java.util.concurrent.TimeoutException;

public class Util {
  /**
   * The stack check is a substring match, so any class whose name contains
   * android.app.job.JobService also counts.
   */
  public static boolean isJobSchedulerCrash(Throwable throwable) {
      String msg = throwable.getMessage();
      return (msg != null && msg.contains("com.android.server.job.controllers.JobStatus.getUid"))
          || containsClassInStack(throwable, "android.app.job.JobService");
  }

  public static boolean isOppoServiceIntentError(Throwable throwable) {
      boolean matched = false;
      // Manufacturer is compared ignoring case; on other makers the result is false whatever the
      // message.
      if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
          String msg = throwable.getMessage();
          if (msg != null && msg.contains("Unable to start service Intent")) {
              matched = true;
          }
      }
      return matched;
  }

  public static boolean isRetryableError(Throwable throwable) {
      String msg = throwable.getMessage();
      return throwable instanceof SQLiteDatabaseLockedException
          || throwable instanceof TimeoutException
          || throwable instanceof SecurityException
          || (msg != null && msg.contains("Unable to start service Intent"));
  }

  /**
   * Stops at the first matching frame; an empty stack trace gives false.
   */
  private static boolean containsClassInStack(Throwable throwable, String keyClassName) {
      boolean found = false;
      StackTraceElement[] trace = throwable.getStackTrace();
      for (StackTraceElement element : trace) {
          String className = element.getClassName();
          if (className != null && className.contains(keyClassName)) {
              found = true;
              break;
          }
      }

      return found;
  }
}
