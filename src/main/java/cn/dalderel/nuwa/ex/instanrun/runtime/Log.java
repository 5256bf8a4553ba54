package cn.dalderel.nuwa.ex.instanrun.runtime;

import android.support.annotation.Nullable;

/**
 * Logging classes for the runtime, optional
 *
 */
public class Log {

  @Nullable public static Logging logger = null;

  /**
   * Optional logging interface
   */
  public interface Logging {
  }
}
