/*
 * Acts as the declared Application. In attachBaseContext it installs the patch, then loads the
 * real application class named in AppInfo by name and attaches it to the same base context. After
 * attaching, it stashes the content providers through MonkeyPatcher. In onCreate it has
 * MonkeyPatcher swap in the real application (and resources below API 23), installs the stashed
 * providers on it, then runs the real onCreate. Most methods here forward to the real instance, so
 * they rely on attachBaseContext having run first.
 */
package cn.dalderel.nuwa.ex.instanrun.runtime;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import cn.dalderel.nuwa.ex.PatchLogger;
import cn.dalderel.nuwa.ex.PatchManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Application entry point: installs the patch, then creates the real application and
 * delegates to it.
 */
public class BootstrapAppV2 extends Application {

  /**
   * After createRealApplication this is either the named class, a plain Application, or startup
   * has already thrown.
   */
  private Application realApplication;

  /**
   * Only ever set to null here, so both onCreate branches pass a null name.
   */
  private String appName;

  /**
   * Content providers stashed in attachBaseContext and installed in onCreate.
   */
  private List<ProviderInfo> stashedContentProviders;

  static {
    // install an empty runtime logger
    Log.logger = new Log.Logging() {};
  }

  public BootstrapAppV2() {
    android.util.Log.i(
        "patch.BootstrapV2",
        String.format("Instant Run Runtime started. Android package is %s, real application class is %s.",
            AppInfo.packageName, AppInfo.realApplicationName));
  }

  /**
   * Creates the real {@link Application} instance.
   */
  private void createRealApplication() {
    if (AppInfo.realApplicationName != null) {
      if (android.util.Log.isLoggable("patch.BootstrapV2", android.util.Log.VERBOSE)) {
        android.util.Log.v("patch.BootstrapV2", "About to create real application of class name = " +
            AppInfo.realApplicationName);
      }
      try {
        Class<?> delegateClass = Class.forName(AppInfo.realApplicationName);
        if (android.util.Log.isLoggable("patch.BootstrapV2", android.util.Log.VERBOSE)) {
          android.util.Log.v("patch.BootstrapV2",
              "Created delegate app class successfully : " + delegateClass +
                  " with class loader " + delegateClass.getClassLoader());
        }
        // The real class needs a public no-argument constructor; any reflection failure is
        // rethrown as IllegalStateException, aborting startup.
        realApplication = (Application) delegateClass.getConstructor().newInstance();
        if (android.util.Log.isLoggable("patch.BootstrapV2", android.util.Log.VERBOSE)) {
          android.util.Log.v("patch.BootstrapV2", "Created real app instance successfully :" + realApplication);
        }
      } catch (Exception e) {

        throw new IllegalStateException(e);
      }
    } else {
      realApplication = new Application();
    }
  }

  @Override
  protected void attachBaseContext(Context context) {
    // Runs before createRealApplication, so the real application class is looked up only after the
    // patch install.
    PatchManager.getInstance().install(context); // patch install

    PatchLogger.info("patch.BootstrapV2", "after inject:" + context.getClassLoader());

    createRealApplication();
    appName = null;
    super.attachBaseContext(context);
    if (realApplication != null) {
      // call realApplication.attachBaseContext - use reflection because it's protected and we
      // don't have access to it from here
      try {
        // attachBaseContext is protected on ContextWrapper, so it is reached by reflection and
        // given the same context this object received.
        Method attachBaseContext =
            ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attachBaseContext.setAccessible(true);
        attachBaseContext.invoke(realApplication, context);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }

    try {
      // A failure here is only logged, leaving the field null for onCreate.
      stashedContentProviders = MonkeyPatcher.getContentProviders();
      if (android.util.Log.isLoggable("patch.BootstrapV2", android.util.Log.VERBOSE)) {
        android.util.Log.v("patch.BootstrapV2", "stashedContentProviders:" + stashedContentProviders);
      }

      } catch (Throwable t) {

      android.util.Log.e("patch.BootstrapV2", "stashedContentProviders:" + stashedContentProviders, t);
    }

  }

  @Override
  public Context createPackageContext(String packageName, int flags) throws
      PackageManager.NameNotFoundException {
    // A null result falls back to the real application itself.
    Context result = realApplication.createPackageContext(packageName, flags);
    if (result == null) {
      // no package context found, fall back to the real application
      result = realApplication;
    }
    return result;
  }

  @Override
  public void registerComponentCallbacks(ComponentCallbacks callback) {
    // Registrations and unregistrations go to the real instance, so both sides of a pair must go
    // through these forwards.
    realApplication.registerComponentCallbacks(callback);
  }

  @Override
  public void registerActivityLifecycleCallbacks(
      ActivityLifecycleCallbacks callback) {
    realApplication.registerActivityLifecycleCallbacks(callback);
  }

  /**
   * This listener API needs API 18.
   */
  @TargetApi(18)
  @Override
  public void registerOnProvideAssistDataListener(
      OnProvideAssistDataListener callback) {
    realApplication.registerOnProvideAssistDataListener(callback);
  }

  @Override
  public void unregisterComponentCallbacks(ComponentCallbacks callback) {
    realApplication.unregisterComponentCallbacks(callback);
  }

  @Override
  public void unregisterActivityLifecycleCallbacks(
      ActivityLifecycleCallbacks callback) {
    realApplication.unregisterActivityLifecycleCallbacks(callback);
  }

  @TargetApi(18)
  @Override
  public void unregisterOnProvideAssistDataListener(
      OnProvideAssistDataListener callback) {
    realApplication.unregisterOnProvideAssistDataListener(callback);
  }

  @Override
  public void onCreate() {
    // Below API 23 both the application and resources are patched; from 23 on only the application
    // is.
    if(!AppInfo.isApi23OrAbove) {
      PatchLogger.info("patch.BootstrapV2", "realApp classloader:" + realApplication.getClassLoader() + "\n" + getClassLoader());
      MonkeyPatcher.monkeyPatchApplication(this, this, realApplication, appName);
      MonkeyPatcher.monkeyPatchResources(this, appName, null);
    }
    else
    {
      MonkeyPatcher.monkeyPatchApplication(this, this, realApplication, null);
    }


    try {
      // Provider installation errors are logged and startup continues.
      MonkeyPatcher.installContentProviders(realApplication, stashedContentProviders);
    } catch (Throwable t) {

      android.util.Log.i("patch.BootstrapV2", "", t);
    }


    // This object's own onCreate runs before the real application's.
    super.onCreate();
    if (realApplication != null) {
      realApplication.onCreate();
    }
  }

}
