package cn.dalderel.nuwa.ex.instanrun.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static cn.dalderel.nuwa.ex.util.PatchReflectUtil.findField;

/**
 * Swaps the bootstrap application for the real one inside the running ActivityThread (through
 * reflection on its hidden fields), and holds back the app's content providers until the real
 * application exists.
 */
public class MonkeyPatcher {

  private static Object currentActivityThread() throws Exception {
    Class<?> activityThread = Class.forName("android.app.ActivityThread");
    Method current = activityThread.getDeclaredMethod("currentActivityThread");
    current.setAccessible(true);
    return current.invoke(null);
  }

  private static Object readField(Object target, String name) throws Exception {
    return findField(target.getClass(), name).get(target);
  }

  /**
   * Takes the content providers out of the app's bind data, so that the system doesn't install
   * them against the bootstrap application; returns them for installContentProviders.
   */
  @SuppressWarnings("unchecked")
  public static List<ProviderInfo> getContentProviders() throws Exception {
    Object thread = currentActivityThread();
    Object boundApplication = readField(thread, "mBoundApplication");
    if (boundApplication == null) {
      return null;
    }
    Field providersField = findField(boundApplication.getClass(), "providers");
    List<ProviderInfo> providers = (List<ProviderInfo>) providersField.get(boundApplication);
    providersField.set(boundApplication, null);
    return providers;
  }

  /**
   * Installs the providers that getContentProviders took away, now under the real application.
   */
  public static void installContentProviders(Application realApplication, List<ProviderInfo> providers)
      throws Exception {
    if (providers == null || providers.isEmpty()) {
      return;
    }
    Object thread = currentActivityThread();
    Method install = thread.getClass().getDeclaredMethod("installContentProviders", Context.class, List.class);
    install.setAccessible(true);
    install.invoke(thread, realApplication, providers);
  }

  /**
   * Points every reference the ActivityThread and the loaded packages hold to the bootstrap
   * application at the real one. With an external resource file, the packages load their
   * resources from it.
   */
  @SuppressWarnings("unchecked")
  public static void monkeyPatchApplication(Context context, Application bootstrap,
      Application realApplication, String externalResourceFile) {
    if (realApplication == null) {
      return;
    }
    try {
      Object thread = currentActivityThread();

      Field initialApplication = findField(thread.getClass(), "mInitialApplication");
      if (initialApplication.get(thread) == bootstrap) {
        initialApplication.set(thread, realApplication);
      }

      List<Application> allApplications = (List<Application>) readField(thread, "mAllApplications");
      for (int i = 0; i < allApplications.size(); i++) {
        if (allApplications.get(i) == bootstrap) {
          allApplications.set(i, realApplication);
        }
      }

      for (String mapName : new String[] {"mPackages", "mResourcePackages"}) {
        Map<String, WeakReference<?>> packages = (Map<String, WeakReference<?>>) readField(thread, mapName);
        for (WeakReference<?> reference : packages.values()) {
          Object loadedApk = reference.get();
          if (loadedApk == null) {
            continue;
          }
          Field application = findField(loadedApk.getClass(), "mApplication");
          if (application.get(loadedApk) == bootstrap) {
            application.set(loadedApk, realApplication);
          }
          if (externalResourceFile != null) {
            findField(loadedApk.getClass(), "mResDir").set(loadedApk, externalResourceFile);
          }
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Loads the resources of the external resource file into the context's Resources and into
   * those of the given activities. Without such a file there is nothing to load.
   */
  public static void monkeyPatchResources(Context context, String externalResourceFile,
      Collection<Activity> activities) {
    if (externalResourceFile == null) {
      return;
    }
    try {
      AssetManager assets = AssetManager.class.getConstructor().newInstance();
      Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
      addAssetPath.setAccessible(true);
      if (((Integer) addAssetPath.invoke(assets, externalResourceFile)) == 0) {
        throw new IllegalStateException("Could not add the resource file " + externalResourceFile);
      }
      setAssets(context.getResources(), assets);
      if (activities != null) {
        for (Activity activity : activities) {
          setAssets(activity.getResources(), assets);
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("deprecation")
  private static void setAssets(Resources resources, AssetManager assets) throws Exception {
    Object holder = resources;
    Field assetsField;
    try {
      assetsField = findField(Resources.class, "mAssets");
    } catch (NoSuchFieldException e) {
      // newer platforms keep the assets in the Resources' implementation
      holder = readField(resources, "mResourcesImpl");
      assetsField = findField(holder.getClass(), "mAssets");
    }
    assetsField.set(holder, assets);
    resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
  }
}
