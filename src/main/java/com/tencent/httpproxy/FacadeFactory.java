/*
 * Chooses and builds the download back end: a P2P proxy whose facade comes from
 * DownloadFacade.instance(), or a non-P2P implementation reached by reflection through its class
 * name. It also hands out a single lazily created AutoFacade. A static initializer decides once,
 * at class load, whether the P2P proxy counts as present, and the presence flags then gate the
 * factory methods, which return null or fall back rather than throw. Server configuration, the
 * selected type and the battery level live in static fields shared by all callers, and the
 * selection and configuration methods synchronize on the class.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.httpproxy.api.IGetvinfoCGI;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.moduleupdate.n;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.p2pproxy.DownloadRecord;
import com.tencent.p2pproxy.GetvinfoCGI;
import com.tencent.p2pproxy.RecordSwitchHelperWrapper;
import com.tencent.qqlive.mediaplayer.d.e;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeFactory
{
  /**
   * Back-end type codes; getFacade, getvinfo, createRecordSwitchHelper and makeDownloadRecordId
   * act only on 1 and 2, and other codes give null or the default id.
   */
  public static final int ALL = 5;
  public static final int DEFAULT = 2;
  public static final int DRM_PROXY = 4;
  public static final int JAVA_DW_LIB = 3;
  public static final int NONP2P = 2;
  public static final int P2P = 1;
  private static final String TAG = "FacadeFactory.java";
  private static IDownloadFacade mAutoFacade;
  private static int mCurrentBatteryLevel;
  private static boolean mbP2PProxyExist = false;
  private static boolean mbNonP2PProxyExist = false;
  public static boolean mbP2PTest = false;

  /**
   * Starts at 2 and is overwritten by selectType or setCurrentSelectType; getCurrentVersion and
   * getCurrentPlayURL look up the facade for this type, and getMPreferP2P is true only when it is
   * 1.
   */
  private static int mCurrentSelectType = 2;

  private static int mPreferP2P = 0;

  private static int mOfflineUseP2P = 1;

  private static int ckeyVer = 0;
  private static ArrayList<String> mP2PVideos = new ArrayList();
  private static ArrayList<String> mP2PCids = new ArrayList();
  private static int nonp2pVerMin = 28;
  private static int p2pVerMin = 110;

  static
  {
    try
    {
      mbP2PProxyExist = n.a("p2p", "libp2pproxy.so");
      // The P2P proxy is only used when its build number reaches the minimum version
      if ((mbP2PProxyExist) && (getFacade(1) != null))
      {
        // With a version of 1.0.115, getVerNum gives 115, which meets the minimum of 110 and keeps
        // P2P enabled.
        int verNum = getVerNum(getFacade(1).getVersion());
        // Cleared before the comparison so that a version below the minimum leaves P2P disabled.
        mbP2PProxyExist = false;
        if (verNum >= p2pVerMin)
          mbP2PProxyExist = true;
      }
    }
    catch (Throwable ex)
    {
      // Any Throwable while probing, including a non-numeric version, leaves P2P disabled instead
      // of aborting class initialisation.
      mbP2PProxyExist = false;
    }
  }

  public static boolean isP2PExist()
  {
    return mbP2PProxyExist;
  }

  public static boolean isNonP2PExist()
  {
    return mbNonP2PProxyExist;
  }

  public static synchronized void setServerConfig(String serverConfig, String extraConfig, Context context)
  {
    if (extraConfig == null)
      e.a(null, 54, 30, "FacadeFactory.java", "QQLiveDownloader getInstance------m下发配置");
    else
      e.a(null, 57, 30, "FacadeFactory.java", "QQLiveDownloader getInstance------本体存储");
    e.a(null, 61, 30, "FacadeFactory.java", "QQLiveDownloader getInstance------serverConfig" + serverConfig);
    if (serverConfig != null)
    {
      // A null serverConfig leaves every setting as it was; otherwise the preference and both id
      // lists are reset first, so a config that lacks them or fails to parse ends with preference
      // 0 and empty lists, while ckeyVer keeps its old value unless httpproxy_config is present.
      mPreferP2P = 0;
      mP2PVideos.clear();
      mP2PCids.clear();
      try
      {
        JSONObject proxyConfig = new JSONObject(serverConfig).optJSONObject("httpproxy_config");
        // extraConfig is parsed only as a check; if it is not valid JSON, the JSONException skips
        // the reads below and the just-reset values remain.
        if (extraConfig != null)
          new JSONObject(extraConfig);
        if (proxyConfig != null)
        {
          // optInt yields 0 for a missing or non-numeric key, so absent settings read as 0.
          ckeyVer = proxyConfig.optInt("ckey_version");
          mPreferP2P = proxyConfig.optInt("prefer_p2p");
          JSONArray videos = proxyConfig.optJSONArray("p2p_videos");
          if (videos != null)
            for (int i = 0; i < videos.length(); i++)
            {
              String video = videos.optString(i);
              // Entries are appended in array order and duplicates are kept.
              mP2PVideos.add(video);
            }
          JSONArray cids = proxyConfig.optJSONArray("p2p_cids");
          if (cids != null)
            for (int j = 0; j < cids.length(); j++)
            {
              String cid = cids.optString(j);
              mP2PCids.add(cid);
            }
        }
      }
      catch (JSONException ex)
      {
        e.a(null, 0, 10, "FacadeFactory.java", ex.getMessage());
      }
    }
  }

  public static synchronized IDownloadFacade getFacade(int type)
  {
    IDownloadFacade facade = null;
    switch (type)
    {
    case 1:
      if (mbP2PProxyExist)
        facade = DownloadFacade.instance();
      break;
    case 2:
      if (mbNonP2PProxyExist)
      {
        try
        {
          // The non-P2P facade is found by class name and its static no-argument instance method
          // invoked; any reflection failure is swallowed and the result stays null.
          Method method = Class.forName("com.tencent.nonp2pproxy.DownloadFacade").getMethod("instance", new Class[0]);
          facade = (IDownloadFacade)method.invoke(null, new Object[0]);
        }
        catch (Exception ex)
        {
        }
      }
      break;
    // Types 3, 4 and 5 land here and yield null, which is therefore what selectType and
    // selectOfflineType return when they settle on type 3.
    default:
      break;
    }
    return facade;
  }

  public static IGetvinfoCGI getvinfo(int type)
  {
    IGetvinfoCGI cgi = null;
    switch (type)
    {
    case 2:
      if (mbNonP2PProxyExist)
      {
        try
        {
          Method method = Class.forName("com.tencent.nonp2pproxy.GetvinfoCGI").getMethod("GetvinfoCGI", new Class[0]);
          cgi = (IGetvinfoCGI)method.invoke(null, new Object[0]);
        }
        catch (Exception ex)
        {
        }
        // With the non-P2P flag set, a failed reflective lookup still breaks here and returns null
        // instead of trying the P2P class.
        break;
      }
      // Without the non-P2P proxy, fall back to the P2P implementation
    case 1:
      if (mbP2PProxyExist)
        cgi = new GetvinfoCGI();
      break;
    default:
      break;
    }
    return cgi;
  }

  public static IRecordSwitchHelper createRecordSwitchHelper(int type)
  {
    IRecordSwitchHelper helper = null;
    switch (type)
    {
    case 1:
      if (mbP2PProxyExist)
        helper = new RecordSwitchHelperWrapper();
      break;
    case 2:
      if (mbNonP2PProxyExist)
      {
        try
        {
          Method method = Class.forName("com.tencent.nonp2pproxy.RecordSwitchHelper").getMethod("RecordSwitchHelper", new Class[0]);
          helper = (IRecordSwitchHelper)method.invoke(null, new Object[0]);
        }
        catch (Exception ex)
        {
        }
      }
      break;
    default:
      break;
    }
    return helper;
  }

  public static String makeDownloadRecordId(int type, String vid, String format)
  {
    // A null or empty vid or format returns an empty string rather than an id.
    if ((TextUtils.isEmpty(vid)) || (TextUtils.isEmpty(format)))
    {
      Object[] args = new Object[2];
      args[0] = vid;
      args[1] = format;
      e.a("FacadeFactory.java", 377, 10, "FacadeFactory.java", String.format("vid = %s, format = %s", args));
      return "";
    }
    // Fallback id, e.g. vid abc with format mp4 gives abc.mp4; it is returned when the non-P2P
    // lookup throws or when no branch below produces a proxy-made id.
    String defaultId = vid + "." + format;
    switch (type)
    {
    case 2:
      if (mbNonP2PProxyExist)
      {
        try
        {
          Method method = Class.forName("com.tencent.nonp2pproxy.DownloadRecord").getMethod("makeId", new Class[] { String.class, String.class });
          return (String)method.invoke(null, new Object[] { vid, format });
        }
        catch (Exception ex)
        {
          return defaultId;
        }
      }
      // Without the non-P2P proxy, fall back to the P2P implementation
    case 1:
      if (mbP2PProxyExist)
        return DownloadRecord.makeId(vid, format);
      break;
    default:
      break;
    }
    Object[] defaultArgs = new Object[2];
    defaultArgs[0] = vid;
    defaultArgs[1] = format;
    e.a("FacadeFactory.java", 399, 10, "FacadeFactory.java", String.format("default vid = %s, format = %s", defaultArgs));
    return defaultId;
  }

  public static synchronized void setPreferP2P(boolean prefer)
  {
    // Both branches push an event code to the auto facade, creating it first if needed; note that
    // getMPreferP2P reads mCurrentSelectType, not the mPreferP2P set here.
    if (prefer)
    {
      mPreferP2P = 1;
      getAutoFacade().pushEvent(17);
    }
    else
    {
      mPreferP2P = 0;
      getAutoFacade().pushEvent(18);
    }
  }

  public static synchronized boolean getMPreferP2P()
  {
    boolean result = false;
    if (mCurrentSelectType == 1)
      result = true;
    return result;
  }

  public static synchronized void setCurrentSelectType(int selectType)
  {
    mCurrentSelectType = selectType;
  }

  public static synchronized int getCurrentSelectType()
  {
    return mCurrentSelectType;
  }

  public static synchronized String getCurrentVersion()
  {
    String version = "";
    if (getFacade(mCurrentSelectType) != null)
      version = getFacade(mCurrentSelectType).getVersion();
    return version;
  }

  public static synchronized String getCurrentP2PProxyVersion()
  {
    String version = "";
    if (getFacade(1) != null)
      version = getFacade(1).getVersion();
    return version;
  }

  public static synchronized IDownloadFacade selectOfflineType()
  {
    IDownloadFacade facade;
    // Order of preference: P2P when offline P2P use is enabled and the proxy exists, then non-P2P,
    // then P2P regardless of that setting, and last type 3, for which getFacade gives null.
    if ((mOfflineUseP2P == 1) && (mbP2PProxyExist))
      facade = getFacade(1);
    else if (mbNonP2PProxyExist)
      facade = getFacade(2);
    else if (mbP2PProxyExist)
      facade = getFacade(1);
    else
      facade = getFacade(3);
    return facade;
  }

  public static synchronized IDownloadFacade selectType(String first, String second, String third)
  {
    IDownloadFacade facade;
    // The choice depends only on whether P2P exists, and it is stored in mCurrentSelectType so
    // later version and play-URL lookups follow it.
    if (mbP2PProxyExist)
    {
      mCurrentSelectType = 1;
      facade = getFacade(1);
    }
    else
    {
      mCurrentSelectType = 3;
      facade = getFacade(3);
    }
    return facade;
  }

  public static synchronized IDownloadFacade getAutoFacade()
  {
    // Creation happens under the class lock, so concurrent first calls still end up sharing one
    // AutoFacade.
    if (mAutoFacade == null)
      mAutoFacade = new AutoFacade();
    return mAutoFacade;
  }

  public static int getCurrentBatteryLevel()
  {
    return mCurrentBatteryLevel;
  }

  public static void setCurrentBatteryLevel(int batteryLevel)
  {
    mCurrentBatteryLevel = batteryLevel;
  }

  public static int getCkeyVer()
  {
    return ckeyVer;
  }

  public static synchronized String getCurrentPlayURL()
  {
    String url = "";
    if (getFacade(mCurrentSelectType) != null)
      url = getFacade(mCurrentSelectType).getCurrentPlayCDNURL();
    return url;
  }

  private static int getVerNum(String version)
  {
    int verNum = 0;
    if ((version != null) && (version.trim().length() != 0))
    {
      // Splits on a literal dot and parses the last part, e.g. 2.3.120 gives 120; a null or blank
      // string gives 0, and a non-numeric last part throws NumberFormatException to the caller.
      String[] parts = version.split("[.]");
      if ((parts != null) && (parts.length > 0))
        verNum = Integer.parseInt(parts[(-1 + parts.length)]);
    }
    return verNum;
  }

  public static boolean isExistP2pOrNonp2pproxy()
  {
    return (mbP2PProxyExist) || (mbNonP2PProxyExist);
  }
}
